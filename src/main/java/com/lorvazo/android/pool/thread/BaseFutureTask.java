/*
 * Wraps a BaseTask in a FutureTask and keeps the task so pool code can read its name.
 */
package com.lorvazo.android.pool.thread;

import java.util.concurrent.FutureTask;

public class BaseFutureTask extends FutureTask<ExecuteResult> {

	private BaseTask task = null;
	public BaseFutureTask(BaseTask callable) {
		super(callable);
		this.task = callable;
	}
	public BaseTask getTask(){
		return this.task;
	}

}
