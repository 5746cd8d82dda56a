/*
 * Builds a fresh DOM parser on each call and returns the parsed document's root element, with
 * comment nodes dropped.
 */
package com.lorvazo.base.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * DOM parsing of the configuration files: returns the document's root element.
 */
public class XmlParser {

	public static Element parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringComments(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The caller's stream is left open; only the File overload closes a stream, the one it
		// opened itself.
		return builder.parse(in).getDocumentElement();
	}

	public static Element parse(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			return parse(in);
		} finally {
			// Runs even when parsing throws.
			in.close();
		}
	}
}
