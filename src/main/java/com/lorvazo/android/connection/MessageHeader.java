/*
 * Header values whose message id lives both in a field and under the messageId key; getMessageId
 * falls back to that key when the field is unset.
 */
package com.lorvazo.android.connection;

import com.lorvazo.android.util.MapedValues;

public class MessageHeader extends MapedValues {

	private Object messageId;

	public Object getMessageId() {
		return messageId == null ? this.getValue("messageId") : messageId;
	}

	public void setMessageId(Object messageId) {
		this.messageId = messageId;
		this.putValue("messageId", messageId);
	}
}
