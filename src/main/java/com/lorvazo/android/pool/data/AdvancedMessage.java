package com.lorvazo.android.pool.data;

import com.lorvazo.android.connection.Message;

/**
 * A sent message together with its encoded form.
 */
public class AdvancedMessage<E> {

	private Message message;
	private E data;

	public AdvancedMessage(Message message, E data) {
		this.message = message;
		this.data = data;
	}
}
