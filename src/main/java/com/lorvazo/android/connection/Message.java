/*
 * An event that carries a protocol message. Body values live in the event itself, and separate
 * header and tail objects hold their own values. The message id is kept in the header and copied
 * into the event's identification, and the first target connection name becomes the event source.
 */
package com.lorvazo.android.connection;

import com.lorvazo.android.pool.event.Event;

@SuppressWarnings("serial")
public class Message extends Event {
	private String[] connectionName;
	/**
	 * Joins target names in getConnectionNameString, so {a, b} becomes a##b.
	 */
	public static final String CONNECTION_NAME_SPLITER = "##";

	public Object getMessageId() {
		return this.getHeader().getMessageId();
	}

	public void setMessageId(Object messageId) {
		// Creates a header when none exists, so the id can be set before any header is attached.
		MessageHeader header = this.getHeader();
		if (header == null) {
			header = new MessageHeader();
			this.setHeader(header);
		}
		header.setMessageId(messageId);
		this.setIdentification(messageId);
	}

	public String[] getConnectionName() {
		return connectionName;
	}

	public String getConnectionNameString() {
		StringBuffer buffer = new StringBuffer();
		if (this.connectionName != null) {
			for (int i = 0; i < this.connectionName.length; i++) {
				if (i != 0) {
					buffer.append(CONNECTION_NAME_SPLITER);
				}
				buffer.append(this.connectionName[i]);
			}
		}
		return buffer.toString();
	}

	public void setConnectionName(String[] connectionName) {
		this.connectionName = connectionName;
		// An empty array leaves the source unchanged.
		if (connectionName.length > 0) {
			this.setSource(connectionName[0]);
		}
	}

	/* ********************************************以下为消息处理的扩展属性********************************************************* */

	private MessageHeader header;
	private MessageTail tail;

	public MessageHeader getHeader() {
		return header;
	}

	public void setHeader(MessageHeader header) {
		this.header = header;
		this.setIdentification(header.getMessageId());
	}

	public MessageTail getTail() {
		return tail;
	}

	public void setTail(MessageTail tail) {
		this.tail = tail;
	}

	/**
	 * 获得属性值
	 */
	public Object getValue(String key) {
		// Lookup order is body, then header, then tail, and the first non-null value wins, so a
		// body key hides a header key with the same name.
		Object obj = super.getValue(key);

		if (obj == null && this.getHeader() != null)
			obj = this.getHeader().getValue(key);

		if (obj == null && this.getTail() != null)
			obj = this.getTail().getValue(key);

		return obj;
	}

	public void copyValues(Message message) {
		if (message != null) {
			// Copies only this message's body values into the given message; header and tail
			// values are not copied.
			message.values.putAll(this.values);
		}
	}

	public String getHeadValues() {
		MessageHeader header = this.getHeader();
		return (header != null ? header.getAllValues() : "");
	}

	public String getBodyValues() {
		return this.getAllValues();
	}

	public String getTailValues() {
		MessageTail tail = this.getTail();
		return (tail != null ? tail.getAllValues() : "");
	}
}
