/*
 * Loads a protocol mapping definition from an input stream.
 */
package com.lorvazo.android.connection;

import java.io.InputStream;

public interface IProtocolXMLMapping {

	public void initXML(InputStream input);

}
