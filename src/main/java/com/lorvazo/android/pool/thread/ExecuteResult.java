/*
 * Records a task's name together with its execution time as a plain mutable pair; the time's unit
 * is whatever the caller stores.
 */
package com.lorvazo.android.pool.thread;

public class ExecuteResult {

	private String taskName;
	private long executeTime;

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public long getExecuteTime() {
		return executeTime;
	}

	public void setExecuteTime(long executeTime) {
		this.executeTime = executeTime;
	}
}
