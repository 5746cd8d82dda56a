package com.lorvazo.android.util;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A bounded blocking queue that can also put at its head.
 */
public class AdvancedLinkedBlockingQueue<T> extends LinkedBlockingDeque<T> {

	private static final long serialVersionUID = 1L;

	public AdvancedLinkedBlockingQueue(int capacity) {
		super(capacity);
	}
}
