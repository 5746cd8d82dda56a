/*
 * Keeps one shared registry of named connections, built from an XML configuration. For each
 * connection element, readConfigFile creates a protocol mapping, a parser and a connection by
 * reflection, wires them in that order and registers those whose initial call succeeds. Entries
 * marked auto_connect are scheduled at once on the common thread pool; the others wait in
 * optionList until autoContent. send, reconnect and disconnect look connections up by name, and
 * send also falls back to virtualConnections.
 */
package com.lorvazo.android.connection;

import android.content.Context;

import com.lorvazo.android.exception.EmptyTargetException;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.android.pool.thread.ThreadPools;
import com.lorvazo.base.xml.XmlParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Connections {

	protected static Connections instance = new Connections();
	
	private Connections() {
	};

	public static Connections getInstance() {
		return instance;
	}

	private Map<String, Connection<Object>> connections = new HashMap<String, Connection<Object>>();

	private Context context = null;

	/**
	 * Connections not started during configuration; autoContent starts them later.
	 */
	private List<Connection<Object>> optionList = new ArrayList<Connection<Object>>();

	/**
	 * send consults this map when a name is not among the configured connections; the getter hands
	 * out the live map.
	 */
	protected Map<String, Connection<Object>> virtualConnections = new HashMap<String, Connection<Object>>();


	public Map<String, Connection<Object>> getVirtualConnections() {
		return virtualConnections;
	}

	public void init(String config) throws Exception {
		InputStream in = new FileInputStream(config);
		readConfigFile(in);
	}

	public void init(InputStream in, Context c) throws Exception {
		// The context must be set before parsing, because protocol files are opened from its
		// assets.
		this.context = c;
		readConfigFile(in);
	}

	private void readConfigFile(InputStream in) throws Exception {

		Element doc = XmlParser.parse(in);

		NodeList conns = doc.getElementsByTagName("connection");
		for (int i = 0; i < conns.getLength(); i++) {
			Node conn = conns.item(i);
			NamedNodeMap atts = conn.getAttributes();
			// Every attribute read here is required: a missing one makes getNamedItem return null
			// and parsing stops with an exception.
			String name = atts.getNamedItem("name").getTextContent();
			String connClass = atts.getNamedItem("class").getTextContent();
			String parser = atts.getNamedItem("parser").getTextContent();
			String protocol = atts.getNamedItem("protocol").getTextContent();
			String xmlMapping = atts.getNamedItem("xml_mapping").getTextContent();

			String autoConnect = atts.getNamedItem("auto_connect").getTextContent();
			String autoReConnect = atts.getNamedItem("auto_reconnect").getTextContent();

			Map<Object, Object> parameters = new HashMap<Object, Object>();

			NodeList paras = conn.getChildNodes();

			// Only direct para children become parameters, passed to the connection's initial as
			// name-to-value strings.
			for (int j = 0; j < paras.getLength(); j++) {
				Node para = paras.item(j);
				if (para.getNodeName().equals("para")) {
					NamedNodeMap paraAtts = para.getAttributes();
					String paraName = paraAtts.getNamedItem("name").getTextContent();
					String paraValue = paraAtts.getNamedItem("value").getTextContent();
					parameters.put(paraName, paraValue);
				}
			}

			// 获取协议XML 的映射关系
			Class<?> xmlMappingCls = Class.forName(xmlMapping);
			ProtocolXMLMapping xmlMappingObj = (ProtocolXMLMapping) xmlMappingCls.newInstance();
			InputStream inputStream = context.getAssets().open(protocol);
			// The mapping is loaded before the parser receives it, and the parser is ready before
			// the connection, so each step gets a prepared dependency.
			xmlMappingObj.initXML(inputStream);

			// 根据映射的协议解码工具类
			Class<?> parserCls = Class.forName(parser);
			ProtocolParser<Object> parserObj = (ProtocolParser<Object>) parserCls.newInstance();
			parserObj.initial(xmlMappingObj);


			// 连接类
			Class<?> connectionCls = Class.forName(connClass);
			Connection<Object> connectionObj = (Connection<Object>) connectionCls.newInstance();

			boolean initSuccess = connectionObj.initial(name, parserObj, parameters);

			if (initSuccess) {
				// auto_reconnect also controls the scheduled connect, because conn only connects
				// when isAutoReConnect is true.
				connectionObj.autoReConnect(Boolean.parseBoolean(autoReConnect));
				System.out.println("Connections...add:" + name + ", obj:" + connectionObj);
				connections.put(name, connectionObj);
				if (Boolean.parseBoolean(autoConnect)) {
					conn(connectionObj);
				} else {
					// The connection named certification is registered but never queued for
					// autoContent.
					if (!"certification".equals(name)) {
						optionList.add(connectionObj);
					}
				}
			} else {
				System.out.println("initial connection " + name + " fail");
			}
		}
	}

	public void autoContent() {
		for (Connection<Object> obj : optionList) {
			conn(obj);
		}
	}

	/** 连接服务器 */
	private void conn(final Connection<Object> obj) {
		// Connecting runs on the common pool rather than the configuring thread, and failures are
		// only printed.
		ThreadPools.getInstance().addTask("common", new NoDatabaseOperationTask() {
			@Override
			public String name() {
				return "auto connect";
			}

			public ExecuteResult execute() {
				try {
					if (obj.isAutoReConnect()) {
						obj.connect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			};

		});

	}

	public void send(Message message) throws Exception {
		if (message == null) {
			throw new NullPointerException();
		}

		// A message must name at least one target, and targets receive it in array order.
		if (message.getConnectionName() == null || message.getConnectionName().length == 0) {
			throw new EmptyTargetException();
		}

		for (int i = 0; i < message.getConnectionName().length; i++) {
			Connection<Object> conntion = connections.get(message.getConnectionName()[i]);
			if (conntion == null) {
				conntion = virtualConnections.get(message.getConnectionName()[i]);
			}

			// A missing name throws after the earlier targets have already been sent the message.
			if (conntion == null) {
				throw new NullPointerException();
			}

			conntion.send(message);
		}
	}

	public void reconnect(String name) throws Exception {
		if (name == null) {
			throw new NullPointerException();
		}

		Connection<?> conntion = connections.get(name);
		if (conntion == null) {
			throw new NullPointerException();
		}

		// A live connection is restarted through reConnect; one that is down just connects.
		if (conntion.connected()) {
			conntion.reConnect();
		} else {
			conntion.connect();
		}
	}

	public void disconnect(String name) throws Exception {
		if (name == null) {
			throw new NullPointerException();
		}

		Connection<?> conntion = connections.get(name);
		if (conntion == null) {
			throw new NullPointerException();
		}

		if (conntion.connected()) {
			conntion.disconnect();
		}
	}

	public void disconnectAll() throws Exception {
		Iterator<Connection<Object>> conns = connections.values().iterator();
		while (conns.hasNext()) {
			Connection<?> conntion = conns.next();
			// Stops at the first null entry, leaving later connections open.
			if (conntion == null) {
				throw new NullPointerException();
			}

			if (conntion.connected()) {
				conntion.disconnect();
			}
		}
	}

	public Map<String, Connection<Object>> getConnections() {
		return connections;
	}

	public void setConnections(Map<String, Connection<Object>> connections) {
		this.connections = connections;
	}

}
