/*
 * Creates non-daemon threads with a fixed priority and names like common-1-thread-1, where the
 * middle number counts factories across the process and the last counts threads per factory.
 */
package com.lorvazo.android.pool.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class PriorityThreadFactory implements ThreadFactory {

	static final AtomicInteger poolNumber = new AtomicInteger(1);
	String poolName;
	final ThreadGroup group;
	final AtomicInteger threadNumber = new AtomicInteger(1);
	final String namePrefix;
	int priority = Thread.NORM_PRIORITY;

	PriorityThreadFactory(String poolName,int priority) {
		this.priority = priority;
		SecurityManager s = System.getSecurityManager();
		group = (s != null) ? s.getThreadGroup() : Thread.currentThread()
				.getThreadGroup();
		namePrefix = poolName + "-" + poolNumber.getAndIncrement() + "-thread-";
	}
	
	PriorityThreadFactory(String poolName) {
		this(poolName,Thread.NORM_PRIORITY);
	}

	public Thread newThread(Runnable r) {
		// Stack size 0 lets the JVM pick its default.
		Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
		// New threads inherit daemon status from their creator, so it is cleared here.
		if (t.isDaemon())
			t.setDaemon(false);
		t.setPriority(priority);
		return t;
	}
};
