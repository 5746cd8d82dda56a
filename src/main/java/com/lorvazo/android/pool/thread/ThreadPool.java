/*
 * A ThreadPoolExecutor that, after each task, reads the task's ExecuteResult and adds the run to
 * per-name statistics in executeInfos. Tasks wait in an unbounded queue, and threads come from
 * PriorityThreadFactory for naming and priority.
 */
package com.lorvazo.android.pool.thread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ThreadPool extends ThreadPoolExecutor {

	private Map<String,ExecuteInfo> executeInfos = new HashMap<String,ExecuteInfo>();
	
	ThreadPool(String name, int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit,
				new LinkedBlockingQueue<Runnable>(),new PriorityThreadFactory(name));		
	}
	
	ThreadPool(String name, int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,int priority) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit,
				new LinkedBlockingQueue<Runnable>(),new PriorityThreadFactory(name,priority));		
	}

	// Synchronized: the pool's threads finish tasks at the same time and share executeInfos.
	protected synchronized void afterExecute(Runnable r,Throwable t){
		super.afterExecute(r,t);
		// The cast assumes every submitted Runnable is a FutureTask, as ThreadPools.addTask wraps
		// each task in BaseFutureTask; get returns at once because the task has already run.
		FutureTask<ExecuteResult> futureTask = (FutureTask<ExecuteResult>) r;
		try {
			ExecuteResult er = futureTask.get();
			ExecuteInfo ei = executeInfos.get(er.getTaskName());
			if ( ei == null ){
				ei = new ExecuteInfo();
				ei.setTaskName(er.getTaskName());
				executeInfos.put(er.getTaskName(), ei);
			}
			
			// E.g. two runs of one name taking 30 and 50 ms give count 2, total 80, max 50.
			ei.setExecuteTimes(ei.getExecuteTimes()+1);
			ei.setExecuteTotalTime(ei.getExecuteTotalTime()+er.getExecuteTime());
			ei.setExecuteMaxTime(er.getExecuteTime());
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}	
}
