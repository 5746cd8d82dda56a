/*
 * Times each task's execute call, always runs closeAllDAO afterwards, and stamps the result with
 * the task name and elapsed milliseconds for the pool's statistics.
 */
package com.lorvazo.android.pool.thread;

import com.lorvazo.android.database.BaseDatabase;

import java.util.concurrent.Callable;

public abstract class BaseTask implements Callable<ExecuteResult>{

	private long executeTime;
	
	public ExecuteResult call() throws Exception {
		
		long sTime = System.currentTimeMillis();
		ExecuteResult w;
		try {
			w = execute();
		} finally {
			this.closeAllDAO();
		}
		long eTime = System.currentTimeMillis();
		executeTime = eTime - sTime;
		
		// A null result is replaced so callers always get a named, timed result.
		if ( w == null ){
			w = new ExecuteResult();
		}
		w.setTaskName(name());
		w.setExecuteTime(executeTime);
		
		return w;
	}
	
	public abstract ExecuteResult execute();
	public abstract String name();
	protected abstract void closeAllDAO();
	protected abstract BaseDatabase createDAO(Class<?> theclass);
}
