/*
 * Keeps a process-wide registry of named thread pools, filled from an XML config or by createPool
 * calls, and routes BaseTask submissions to them. addTask wraps each task in BaseFutureTask so
 * ThreadPool can gather timing statistics, and falls back to the common pool when a name is
 * unknown. TaskInfo is a TimerTask that logs each pool's counters and queued task names. The
 * registry is a plain HashMap shared by all these methods.
 */
package com.lorvazo.android.pool.thread;

import android.util.Log;

import com.lorvazo.android.exception.NoSuchTargetException;
import com.lorvazo.android.util.CommonUtil;
import com.lorvazo.android.util.LogManager;
import com.lorvazo.base.xml.XmlParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ThreadPools {
	public static final String COMMON_POOL = "common";
	/**
	 * Created eagerly with the class, so getInstance needs no locking.
	 */
	private static ThreadPools instance = new ThreadPools();

	private Map<String, ThreadPool> threadPools = new HashMap<String, ThreadPool>();

	private ThreadPools() {
	}

	public static final ThreadPools getInstance() {
		return instance;
	}

	public void init(String config) throws Exception {
		readConfigFile(config);
	}

	/**
	 * Expects threadpool elements with name, min, max and alive attributes; e.g. min=2 max=8
	 * alive=60 gives a pool of 2 to 8 threads with a 60 s keep-alive, while min=4 max=4 gives a
	 * fixed pool of 4.
	 */
	private void readConfigFile(String config) throws Exception {
		InputStream in;
		in = new FileInputStream(config);
		NodeList threadpools;
		try {
			threadpools = XmlParser.parse(in).getElementsByTagName("threadpool");
		} finally {
			in.close();
		}
		NamedNodeMap atts;
		for (int i = 0; i < threadpools.getLength(); i++) {
			Node conn = threadpools.item(i);
			atts = conn.getAttributes();
			String name = atts.getNamedItem("name").getTextContent();
			int min = Integer.parseInt(atts.getNamedItem("min")
					.getTextContent());
			int max = Integer.parseInt(atts.getNamedItem("max")
					.getTextContent());
			long alive = Long.parseLong(atts.getNamedItem("alive")
					.getTextContent());
			// A blank name skips the entry, but its numeric attributes are parsed first, so a
			// missing or non-numeric one still throws.
			if (CommonUtil.isBlankString(name))
				continue;
			if (min == max) {
				createPool(name, min);
			} else {
				createPool(name, min, max, alive);
			}
		}
	}

	public void createPool(String name, int minSize, int maxSize,
			long keepAliveTime) {
		ThreadPool pool = new ThreadPool(name, minSize, maxSize, keepAliveTime,
				TimeUnit.SECONDS);
		// put replaces any earlier pool registered under the same name.
		threadPools.put(name, pool);
	}

	public void createPool(String name, int minSize, int maxSize,
			long keepAliveTime, int priority) {
		ThreadPool pool = new ThreadPool(name, minSize, maxSize, keepAliveTime,
				TimeUnit.SECONDS, priority);
		threadPools.put(name, pool);
	}

	/**
	 * Fixed-size pool: core and maximum are equal, so the zero keep-alive never retires core
	 * threads.
	 */
	public void createPool(String name, int size) {
		ThreadPool pool = new ThreadPool(name, size, size, 0,
				TimeUnit.MILLISECONDS);
		threadPools.put(name, pool);
	}

	public void createPool(String name, int size, int priority) {
		ThreadPool pool = new ThreadPool(name, size, size, 0,
				TimeUnit.MILLISECONDS, priority);
		threadPools.put(name, pool);
	}

	public List<Runnable> destoryPool(String name) throws NoSuchTargetException {
		ThreadPool tp = threadPools.remove(name);
		if (tp == null) {
			throw new NoSuchTargetException(name);
		}
		// shutdownNow interrupts running tasks and returns the queued ones that never started.
		return tp.shutdownNow();
	}

	public void addTask(String poolName, BaseTask task) {
		ThreadPool pool = threadPools.get(poolName);
		
		if (pool == null) {
			pool = threadPools.get(COMMON_POOL);
			if ( pool == null ){
				System.out.println("Common pool is null,create it");
				createPool(COMMON_POOL,10);
				pool = threadPools.get(COMMON_POOL);
				// The fallback pool has 10 threads, started up front.
				pool.prestartAllCoreThreads();
			}
			System.out.println("No pool register as " + poolName + ",excute it in common pool");
		}
		pool.execute(new BaseFutureTask(task));
		// Queue depth is reported only for pools whose name contains both markers, once five or
		// more tasks wait.
		if ( poolName.contains("streamThreadpool") && poolName.contains("PJBOX")){
			if ( pool.getQueue().size() >= 5){
				System.out.println("ThreadPools " + poolName + " current blocking " + pool.getQueue().size() + " messages. ");
			}
		}
	}

	public TaskInfo getTaskInfo(){
		return new TaskInfo();
	}
	class TaskInfo extends TimerTask{

		@Override
		public void run() {
			Set<Map.Entry<String,ThreadPool>> s =  threadPools.entrySet();
			for ( Map.Entry<String, ThreadPool> e : s ){
				ThreadPool pool = e.getValue();
				String log = "pool " + e.getKey() + " task count is " + pool.getTaskCount() + " , active count is " + pool.getActiveCount() + " , pool size is , " + pool.getPoolSize();
				Log.d("task",log);
				LogManager.addLog(log);
				if (pool.getQueue().size()>0){
					for ( Runnable r : pool.getQueue()){
						// The cast relies on queue entries coming from addTask, which wraps every
						// task in BaseFutureTask.
						BaseFutureTask ft = (BaseFutureTask) r; 
						Log.d("task","pool " + e.getKey() + " , task name is: " + ft.getTask().name());
					}
					Log.d("pool","pool " + e.getKey() + "pool size is , " + pool.getPoolSize() + " , Queue size is " + pool.getQueue().size());
				}
			}
		}
	}
}
