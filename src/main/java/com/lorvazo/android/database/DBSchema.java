/*
 * Reads an XML schema description into a process-wide singleton map of Table objects keyed by
 * table name, and records the schema's overall version. The root element's version attribute
 * becomes the database version; each table element gives a name and version, its col children
 * become Column definitions, and each initial child becomes one seed row of name/value columns. A
 * load must finish before the database helper is built, since that helper reads the version and
 * the table list from this singleton.
 */
package com.lorvazo.android.database;

import com.lorvazo.base.xml.XmlParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DBSchema {
	private Map<String,Table> tableMap = new HashMap<String,Table>();
	private static DBSchema instance = new DBSchema();
	/**
	 * Stays 0 until a document is loaded; the helper opens version 0 as version 1.
	 */
	private int version;
	
	private DBSchema() {}
	
	public static DBSchema getInstance() {
		return instance;
	}
	
	public int getVersion(){
		return this.version;
	}
	
	public Table getTableFromSchema(String tableName) {
		return tableMap.get(tableName);
	}
	
	public List<Table> getAllTables() {
		// Returns a new list, in HashMap iteration order rather than document order, so tables are
		// created in that order.
		return new ArrayList<Table>(tableMap.values());
	}
	
	public void init(String xml) throws Exception {
		// This variant opens the file itself and closes it even when parsing fails; the stream
		// variant leaves closing to the caller.
		InputStream in = new FileInputStream(xml);
		try {
			loadXML(in);
		} finally {
			in.close();
		}
	}
	
	public void init(InputStream in) throws Exception{
		loadXML(in);
	}
	
	public void loadXML(InputStream in) throws Exception {
		try {
			Element root = XmlParser.parse(in);
			// getAttribute gives an empty string for a missing attribute, which makes parseInt
			// throw NumberFormatException.
			version = Integer.parseInt(root.getAttribute("version"));
			
			// getElementsByTagName matches table elements at any depth, not only direct children
			// of the root.
			NodeList nodeList = root.getElementsByTagName("table");
			int lenght = nodeList.getLength();
			for(int i = 0; i < lenght; i++) {
				Node node = nodeList.item(i);
				
				Table table = new Table();
				// name and version are required: a missing one makes getNamedItem return null and
				// this call throws.
				table.setName(node.getAttributes().getNamedItem("name").getTextContent());
				table.setVersion(Integer.parseInt(node.getAttributes().getNamedItem("version").getTextContent()));
				
				NodeList children = node.getChildNodes();
				int childrenLenght = children.getLength();
				for(int j =0; j< childrenLenght; j++) {
					Node childNode = children.item(j);
					
					// Only direct children are checked; whitespace text nodes have names like
					// #text and match neither branch.
					if("col".equalsIgnoreCase(childNode.getNodeName())) {
						Column column = new Column();
						NamedNodeMap atts = childNode.getAttributes();
						Node att = atts.getNamedItem("name");
						column.setName(att.getTextContent());
						column.setType(atts.getNamedItem("type").getTextContent());
						column.setVersion(Integer.parseInt(atts.getNamedItem("version").getTextContent()));
						
						// primary, unique, notNull and default are optional and leave the Column's
						// own defaults when absent.
						att = atts.getNamedItem("primary");
						if(att != null){
							column.setPrimary(Boolean.parseBoolean(att.getTextContent()));
						}
						
						att = atts.getNamedItem("unique");
						if(att != null) {
							column.setUnique(Boolean.parseBoolean(att.getTextContent()));
						}
						
						att = atts.getNamedItem("notNull");
						if(att != null) {
							column.setNotNull(Boolean.parseBoolean(att.getTextContent()));
						}
						att = atts.getNamedItem("default");
						if(att != null){
							column.setDefaultValue(att.getTextContent());
						}
						table.addColumn(column);
					} else if("initial".equalsIgnoreCase(childNode.getNodeName())){
						NodeList cols = childNode.getChildNodes();
						List<Column> row = new ArrayList<Column>();
						for(int k=0;k<cols.getLength();k++) {
							Column init = new Column();
							Node c = cols.item(k);
							if("col".equalsIgnoreCase(c.getNodeName())) {
								init.setName(c.getAttributes().getNamedItem("name").getTextContent());
								init.setValue(c.getAttributes().getNamedItem("value").getTextContent());
								row.add(init);
							}
						}
						table.addInitialData(row);
					}
				}
				// A table with the same name replaces the earlier entry; tables from earlier loads
				// stay in the map.
				tableMap.put(table.getName(), table);
			}
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
