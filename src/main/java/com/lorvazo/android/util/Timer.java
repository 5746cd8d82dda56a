/*
 * A thread that runs TimerTasks on its own schedule, started by its constructor. The
 * delay-plus-period schedule adds a TaskCon to taskList; run copies that list under the timer's
 * lock and checks each entry about every 100 ms. Delay-only scheduling starts a separate one-shot
 * thread instead. cancel sets isStop, which ends the polling loop and stops one-shot tasks that
 * have not yet fired.
 */
package com.lorvazo.android.util;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.TimerTask;

public class Timer extends Thread {
	/**
	 * This flag is read both by the polling loop and by every one-shot thread.
	 */
	private 	boolean		isStop		= false;
	private		LinkedList	taskList	= null;
	public Timer(){
		taskList = new LinkedList();
		// The thread starts inside the constructor, so polling begins at once; with an empty list
		// it only waits.
		this.start();
	}
	public Timer(String name){
		taskList = new LinkedList();
		this.setName(name);
		this.start();
	}
	public void cancel(){
		isStop = true;
	}
	
	public synchronized void schedule(TimerTask task,long delay,long period){
		TaskCon taskCon = new TaskCon(task,delay,period);
		taskList.add(taskCon);
		// notify wakes the wait(100) in run, so a new task is checked without waiting out the rest
		// of the interval.
		notify();
	}
	
	public synchronized void schedule(final TimerTask task,final long delay){
		// Each delayed task gets its own thread, named after this timer. It is never added to
		// taskList, so polling does not affect it.
		Thread thread = new Thread(getName()){
			public void run(){
				try {
					sleep(delay);
					if(isStop == false){
						task.run();
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	public void run(){
		while(isStop == false){
			try {
				TaskCon[] arr = null;
				// The list is copied under the lock and the tasks then run outside it, so schedule
				// is not blocked while tasks execute.
				synchronized(this){
					arr = new TaskCon[taskList.size()];
					taskList.toArray(arr);
				}
				
				if(arr.length > 0){
					for(int i=0;i<arr.length;i++){
						arr[i].execute();
					}
				}
				
				synchronized(this){
					// wait releases the monitor. A task can therefore fire up to about 100 ms
					// late, plus the time the other tasks take to run.
					wait(100);//100毫秒处理一次任务队列
				}
			}catch(Exception e) {e.printStackTrace();}
		}
	}
	
	
	/**
	 * Counts down each task's time until its next run, using the real time that passes between
	 * checks.
	 */
	private class TaskCon {
		private		TimerTask	task				= null;
		private 	long 		delay				= 0;
		private		long		period				= 0;
		private 	long		remainDuration		= 0;
		private		long		executeTime			= 0;
		public TaskCon(TimerTask task,long delay,long period){
			this.task		= task;
			this.delay		= delay;
			this.period		= period;
			
			remainDuration	= this.delay;
			executeTime		= System.currentTimeMillis();
		}
		
		/**
		 * Each check subtracts the elapsed time and fires once the remainder reaches zero or less,
		 * then resets it to the full period. For example, with delay 250 and checks every 100 ms
		 * the remainder goes 150, 50, -50, so the task fires at about 300 ms. If the clock goes
		 * backwards, the base time is only reset.
		 */
		private boolean needExecute(){
			boolean isNeed = false;
			long skipTime 	= System.currentTimeMillis()-executeTime;
			if(skipTime < 0){
				executeTime = System.currentTimeMillis();
			}else {
				remainDuration -= skipTime;
				executeTime = System.currentTimeMillis();
				if(remainDuration <= 0){
					remainDuration = period;
					isNeed = true;
				}
			}
			return isNeed;
		}
		
		public void execute(){
			if(needExecute() == true){
				boolean isTaskCancelled = false;
				try {
					// Looks for a field named "cancelled" among the fields declared by the task's
					// direct superclass. If no such field exists, or reflection fails, the task
					// counts as not cancelled and runs.
					Field[] fields = task.getClass().getSuperclass().getDeclaredFields();
					for (int i = 0; i < fields.length; i++) {
				        Field f = fields[i];
				        if("cancelled".equals(f.getName())){
					        f.setAccessible(true); 
					        isTaskCancelled = (Boolean)f.get(task);
				        }
				    } 
				}catch(Exception e) {
					e.printStackTrace();
				}
				if(isTaskCancelled == false){
					task.run();
				}
			}
		}
	}
}
