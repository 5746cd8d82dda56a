/*
 * Holds running statistics for one task name: how many runs, their summed time and the longest
 * single time, updated by the pool after each task.
 */
package com.lorvazo.android.pool.thread;

public class ExecuteInfo {
	private String taskName;
	private int executeTimes;
	private long executeTotalTime;
	private long executeMaxTime;
	
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public int getExecuteTimes() {
		return executeTimes;
	}
	public void setExecuteTimes(int executeTimes) {
		this.executeTimes = executeTimes;
	}
	public long getExecuteTotalTime() {
		return executeTotalTime;
	}
	public void setExecuteTotalTime(long executeTotalTime) {
		this.executeTotalTime = executeTotalTime;
	}
	public long getExecuteMaxTime() {
		return executeMaxTime;
	}
	/**
	 * Keeps the larger value only, so it records a maximum; e.g. with 50 stored, passing 30 leaves
	 * 50 and passing 70 sets 70.
	 */
	public void setExecuteMaxTime(long excuteMaxTime) {
		if ( excuteMaxTime > this.executeMaxTime ){
			this.executeMaxTime = excuteMaxTime;
		}
	}	
}
