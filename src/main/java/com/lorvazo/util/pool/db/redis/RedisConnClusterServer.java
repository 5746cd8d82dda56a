/*
 * Wraps a JedisCluster in the BasicServer lifecycle and offers key/value access, hash-backed
 * record tables, an expiring lock and pattern pub/sub. startServer reads the pool settings and the
 * node list and builds the cluster. It then creates a ten-worker pool that parses bulk query
 * results and a single-worker pool that runs the JedisObserver subscription loop. rebuildObserver
 * merges the patterns of the registered observers and hands them to JedisObserver, which
 * resubscribes. Incoming messages come back through triggerMsg to every observer whose isObserve
 * accepts the pattern. Locks are kept in lockMapping under the caller's name and stored in the
 * cluster under a "lock_" prefix.
 */
package com.lorvazo.util.pool.db.redis;

import com.lorvazo.server.BasicServer;
import com.lorvazo.util.pool.thread.BasicTask;
import com.lorvazo.util.pool.thread.ThreadPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisPubSub;

import server.threadgroup.PoolInfo;
import server.threadgroup.ThreadPoolGroupServer;

public class RedisConnClusterServer extends BasicServer {
	private static RedisConnClusterServer singleInstance=null;
	private JedisCluster cluster=null;
	private String poolName=null;
	private ThreadPool tPool=null;//工作text线程池
	private JedisObserver jedisObserver=null;
	/**
	 * Name of the pool that runs the subscription loop; stopServer uses it to remove that pool.
	 */
	private String subscribeThreadName=null;
	/**
	 * Used by every one-argument table method as the dbIndex it passes on.
	 */
	private int defaultDbIndex=0;
	
	/**
	 * Changed and iterated only inside synchronized methods, so triggerMsg never walks it while it
	 * is being changed.
	 */
	private List observerList=new LinkedList();
	/**
	 * Held locks, keyed by the caller's unprefixed name. It is a Hashtable because the lock
	 * methods themselves are not synchronized.
	 */
	private Hashtable lockMapping=new Hashtable();
	
	/**
	 * The second null check, made inside the class lock, stops two racing first callers from each
	 * building an instance.
	 */
	public static RedisConnClusterServer  getSingleInstance(){
		if(singleInstance==null){
			synchronized(RedisConnClusterServer.class){
				if(singleInstance==null){
					singleInstance=new RedisConnClusterServer ();
				}
			}
		}
		return singleInstance;
	}
	
	/*
	 * maxIdle
	 * minIdle
	 * testOnBorrow
	 * testWhileIdle
	 * default_db_index
	 * 
	 * @see com.lorvazo.server.BasicServer#startServer()
	 */
	public boolean startServer()
	{
		// Each setting is applied only when its parameter is present and non-blank; otherwise the
		// JedisPoolConfig default stays. A non-numeric maxIdle or minIdle throws
		// NumberFormatException out of startServer.
		JedisPoolConfig config = new JedisPoolConfig();

		String tempStr=null;
	    // 最大能够保持idel状态的对象数
		tempStr=this.getStringPara("maxIdle");
		if(tempStr!=null&&tempStr.trim().length()>0)
		{
			config.setMaxIdle(Integer.parseInt(tempStr.trim()));
		}
		
		tempStr=this.getStringPara("minIdle");
		if(tempStr!=null&&tempStr.trim().length()>0)
		{
			config.setMinIdle(Integer.parseInt(tempStr.trim()));
		}
		
		// 在borrow一个jedis实例时，是否提前进行validate操作；如果为true，则得到的jedis实例均是可用的；
		tempStr=this.getStringPara("testOnBorrow");
		if(tempStr!=null&&tempStr.trim().length()>0)
		{
			// Boolean.parseBoolean gives true only for "true", in any case; "yes" gives false.
			config.setTestOnBorrow(Boolean.parseBoolean(tempStr.trim()));
		}
		// 在空闲时检查有效性, 默认false  
		tempStr=this.getStringPara("testWhileIdle");
		if(tempStr!=null&&tempStr.trim().length()>0)
		{
			// Unlike testOnBorrow, any value other than exactly "false" enables this check, so
			// "FALSE" or "no" both give true.
			config.setTestWhileIdle(tempStr.trim().equals("false")==true?false:true);
		}
		
		tempStr=this.getStringPara("default_db_index");
		if(tempStr!=null&&tempStr.trim().length()>0)
		{
			this.defaultDbIndex=Integer.parseInt(tempStr.trim());
		}
		
		// In milliseconds, and passed to JedisCluster together with a limit of 3 attempts per
		// command.
		int timeout=60000;
		if(this.getIntegerPara("timeout")!=null)
		{
			timeout=this.getIntegerPara("timeout");
		}
		
		
		// A single String is wrapped in a one-element list and anything else is cast to List. A
		// missing node parameter therefore fails with NullPointerException at the iteration.
		Object obj=this.getPara("node");
		List nodeList=null;
		if( obj instanceof String ){
			nodeList=new LinkedList();
			nodeList.add(obj);
		}
		else
		{
			nodeList=(List)obj;
		}
		
		Set<HostAndPort> node =new HashSet();
		Iterator itr=nodeList.iterator();
		while(itr.hasNext())
		{
			String tp=itr.next().toString();
			// Each entry must be host:port; "h:7000" becomes HostAndPort("h", 7000). An entry
			// without a colon throws ArrayIndexOutOfBoundsException, and the HashSet drops
			// repeated entries.
			String[] arr=tp.split(":");
			node.add(new HostAndPort(arr[0],Integer.parseInt(arr[1])));
		}
		
		cluster = new JedisCluster (node, timeout,3, config);
		
		//创建text线程池
		PoolInfo pInfo = new PoolInfo();
		// This pool parses whole-table query results in parallel. If creating it fails, the error
		// is only printed and tPool stays null.
		pInfo.poolType = ThreadPool.SINGLE_TASK_LIST_POOL;
		pInfo.taskCapacity = 10000000;
		pInfo.workersNumber = 10;
		pInfo.isDaemo = true;
		poolName = this.getServerName() + "[redis_data_change]"; 
		try {
			tPool=ThreadPoolGroupServer.getSingleInstance().createThreadPool(poolName,pInfo);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		// Set before the subscription task starts, because JedisObserver.execute leaves its loop
		// as soon as isRunning() is false.
		isRunning=true;
		
		subscribeThreadName="subscribeThreadName_"+this.getServerName();
		PoolInfo pInfo1 = new PoolInfo();
		// One worker with room for one task, holding the JedisObserver loop for the server's
		// lifetime.
		pInfo1.taskCapacity = 1;
		pInfo1.workersNumber = 1;
		try
		{
			ThreadPool pool = ThreadPoolGroupServer.getSingleInstance().createThreadPool(subscribeThreadName,pInfo1);
			jedisObserver=new JedisObserver();
			pool.addTask(jedisObserver);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Reports failure, although isRunning has already been set to true above.
			return false;
		}
		
		return isRunning();
	}
	
	/**
	 * Ignored when not running, for null, or for an observer already added. Each change rebuilds
	 * the merged patterns and resubscribes. Synchronized with triggerMsg, which walks the list.
	 */
	public synchronized void addListener(IRedisObserver observer)
	{
		if(this.isRunning())
		{
			if(observer!=null&&!this.observerList.contains(observer))
			{
				observerList.add(observer);
				rebuildObserver();
			}
		}
	}
	
	/**
	 * Merges every observer's patterns, keeping the first occurrence in order: [a,b] and [b,c]
	 * give [a,b,c]. A fresh list is built on each call, and JedisObserver detects a change by
	 * comparing list identity.
	 */
	private void rebuildObserver()
	{
		ArrayList tempList=new ArrayList();
		Iterator itr=observerList.iterator();
		while(itr.hasNext())
		{
			IRedisObserver observer=(IRedisObserver)itr.next();
			List patternList=observer.getPatternList();
			Iterator itr1=patternList.iterator();
			while(itr1.hasNext())
			{
				String pattern=(String)itr1.next();
				if(!tempList.contains(pattern))
				{
					tempList.add(pattern);
				}
			}
		}
		this.jedisObserver.rebuild(tempList);
	}
	
	public boolean requestLock(String lockName, long expireDurationSeconds)
	{
		if (!this.isRunning())
		{
			return false;
		}
		// Seconds become milliseconds, so 30 becomes 30000.
		LockInfo lock = new LockInfo(lockName, 1000 * expireDurationSeconds);
		boolean isLock = lock.request();
		if (isLock)
		{
			// Only successful requests are recorded, so activeLock and releaseLock can find only
			// locks won through this instance.
			this.lockMapping.put(lockName, lock);
		}
		return isLock;
	}
	
	public boolean activeLock(String lockName)
	{
		LockInfo lock = (LockInfo)this.lockMapping.get(lockName);
		// Returns false for a name this instance never locked or has already released.
		return lock != null ? lock.active() : false;
	}
	
	public boolean releaseLock(String lockName)
	{
		// Removing the entry first means an unknown name returns false without any cluster call.
		LockInfo lock = (LockInfo)this.lockMapping.remove(lockName);
		return lock != null ? lock.release() : false;
	}
	
	/**
	 * Runs on the subscription thread through onPMessage. Each observer's exception is caught and
	 * printed, so one failing observer does not stop delivery to the rest.
	 */
	private synchronized void triggerMsg(String pattern,String channel,String msg)
	{
		Iterator itr=this.observerList.iterator();
		while(itr.hasNext())
		{
			IRedisObserver observer=(IRedisObserver)itr.next();
			// Observers are asked about the matched pattern, not the concrete channel.
			if(observer.isObserve(pattern))
			{
				try{
					observer.msgArrived(pattern,channel,msg);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	public synchronized void removeListener(IRedisObserver observer)
	{
		if(this.isRunning())
		{
			if(observer!=null&&this.observerList.remove(observer))
			{
				rebuildObserver();
			}
		}
	}
	
	public void publish(String channel,String msg)
	{
		if(this.isRunning())
		{
			cluster.publish(channel,msg);
		}
	}
	
	public Set<String> getAllIdsForTable(RedisTableBean record)throws Exception
	{
		return this.getAllIdsForTable(record, this.defaultDbIndex);
	}
	
	/**
	 * A table is one hash named after the table, with one field per uid; this returns the field
	 * names. A null record gives null.
	 */
	public Set<String> getAllIdsForTable(RedisTableBean record,int dbIndex)throws Exception
	{
		return record==null?null:cluster.hkeys(record.getTableName());
	}

	public void clearTableRecord(RedisTableBean record)throws Exception
	{
		this.clearTableRecord(record, this.defaultDbIndex);
	}
	
	public void clearTableRecord(RedisTableBean record,int dbIndex)throws Exception
	{
		if(record!=null)
		{
			// Deletes the whole hash, which removes every record of the table.
			cluster.del(record.getTableName());
		}
	}
	
	public void deleteTableRecord(RedisTableBean[] recordArr)throws Exception
	{
		this.deleteTableRecord(recordArr, this.defaultDbIndex);
	}
	
	public void deleteTableRecord(RedisTableBean[] recordArr,int dbIndex)throws Exception
	{
		if(recordArr==null||recordArr.length==0)
		{
			return;
		}
		for(int i=0;i<recordArr.length;i++)
		{
			RedisTableBean record=recordArr[i];
			if(record!=null)
			{
				// Null entries are skipped, and each record costs a separate HDEL.
				cluster.hdel(record.getTableName(),record.getUid());
			}
		}
	}
	
	public void saveTableRecord(RedisTableBean[] recordArr)throws Exception
	{
		this.saveTableRecord(recordArr, this.defaultDbIndex);
	}
	
	public void saveTableRecord(RedisTableBean[] recordArr,int dbIndex)throws Exception
	{
		if(recordArr==null||recordArr.length==0)
		{
			return;
		}
		for(int i=0;i<recordArr.length;i++)
		{
			RedisTableBean record=recordArr[i];
			if(record!=null)
			{
				// Stores the record's JSON under its uid and overwrites any earlier value.
				cluster.hset(record.getTableName(),record.getUid(),record.toJSONString());
			}
		}
	}
	
	public List queryTableRecord(RedisTableBean[] recordArr)throws Exception
	{
		return queryTableRecord(recordArr,this.defaultDbIndex );
	}
	
	/**
	 * A record with a uid is fetched alone and filled in place, and only records found in the hash
	 * are returned. The first non-null record with a null uid switches to whole-table mode, ends
	 * the scan and discards what was collected. Null or empty input gives null.
	 */
	public List queryTableRecord(RedisTableBean[] recordArr,int dbIndex)throws Exception
	{
		if(recordArr==null||recordArr.length==0)
		{
			return null;
		}

		LinkedList tempList=new LinkedList();
		Map<String,String> dataMap=null;
		boolean isAll=false;
		RedisTableBean tRecord=null;
		for(int i=0;i<recordArr.length;i++)
		{
			RedisTableBean record=recordArr[i];
			if(record!=null)
			{
				tRecord=record;
				if(record.getUid()==null)
				{
					dataMap=cluster.hgetAll(record.getTableName());
					isAll=true;
					break;
				}
				else
				{
					String dataStr=cluster.hget(record.getTableName(), record.getUid());
					if(dataStr!=null)
					{
						record.parseJSONString(dataStr);
						tempList.add(record);	
					}
				}
			}
		}
		
		if(isAll)
		{
			// In whole-table mode each hash value is parsed on tPool into its own clone of the
			// template record. The workers append to tempList under redisDataChk's lock.
			tempList.clear();
			int objSize=dataMap.size();
			redisDataListCheck redisDataChk=new redisDataListCheck(tempList,objSize);
			Iterator<String> itr=dataMap.values().iterator();
			while(itr.hasNext())
			{
				RedisTableBean record=tRecord.clone();
				tPool.addTask(new RedisDataChangeTask(record,itr.next(),redisDataChk));
			}
			// isFinished is checked under the same lock the workers add under, so the final notify
			// cannot slip in between the check and the wait. An empty hash has objSize 0 and
			// returns an empty list at once.
			synchronized(redisDataChk)
			{
				if(!redisDataChk.isFinished())
				{
					// Waits up to 10000 ms. With 500 values it returns once the 500th record is
					// added, or with whatever has arrived when the time runs out.
					redisDataChk.wait(10000);
				}
				return tempList;
			}
			
		}
		else
		{
			 return tempList;
		}
	}
	
	public void stopServer()
	{
		// Removes both pools by the names stored in startServer and then closes the cluster; an
		// IOException from close is only printed.
		super.stopServer();
		ThreadPoolGroupServer.getSingleInstance().removeThreadPool(subscribeThreadName);
		ThreadPoolGroupServer.getSingleInstance().removeThreadPool(poolName);
		if ( this.cluster != null )
		{
			try
			{
				cluster.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on the single subscription worker. Each round borrows a connection from a cluster node
	 * and blocks in psubscribe with the current patterns until punsubscribe ends it, then loops to
	 * subscribe again.
	 */
	private class JedisObserver extends BasicTask
	{
		private JedisPubSub observer=null;
		/**
		 * Replaced as a whole by rebuild and never edited after the handoff, so comparing identity
		 * is enough to spot a new list.
		 */
		private List patternList=null;
		// the list the current psubscribe was made with, or was already ended for
		private List subscribedList=null;
		
		public JedisObserver()
		{
			this.observer=new JedisPubSub()
			{
				// Ignored, since only pattern subscriptions are ever made.
				public void onMessage(String channel,String msg){}

				public void onPMessage(String pattern,String channel,String msg)
				{
					// Observers run on this thread, so slow msgArrived work holds back the next
					// message.
					triggerMsg(pattern,channel,msg);
				}

				public void onPSubscribe(String pattern, int subscribedChannels)
				{
					System.out.println("PSubscribe:"+pattern+" "+subscribedChannels);
					// rebuild ran after the copy but before this subscription, so it could not
					// unsubscribe: end it here and resubscribe with the new list
					synchronized(JedisObserver.this)
					{
						if(patternList!=subscribedList)
						{
							subscribedList=patternList;
							punsubscribe();
						}
					}
				}

				public void onPUnsubscribe(String pattern, int subscribedChannels)
				{
					System.out.println("PUnsubscribe:"+pattern+" "+subscribedChannels);
				}

				public void onSubscribe(String channel, int subscribedChannels)
				{
					System.out.println("Subscribe:"+channel+" "+subscribedChannels);
				}

				public void onUnsubscribe(String channel, int subscribedChannels)
				{
					System.out.println("Unsubscribe:"+channel+" "+subscribedChannels);
				}
			};
		}
		
		public synchronized void rebuild(List patternList)
		{
			this.patternList=patternList;
			// ends the blocking psubscribe so execute() resubscribes with the new patterns
			if(observer.isSubscribed()){
				subscribedList=patternList;
				observer.punsubscribe();
			}
			// Wakes execute when it is waiting on an empty list (10 s) or on no reachable node (5
			// s). Setting subscribedList above marks the new list as handled, so later
			// onPSubscribe callbacks of the old subscription do not unsubscribe again.
			this.notifyAll();
		}

		public boolean execute() throws Exception
		{
			while(true)
			{
				if(!isRunning())
				{
					break;
				}
				// With no patterns the loop sleeps until rebuild notifies it or 10 s pass.
				if(patternList==null||patternList.size()==0)
				{
					synchronized(this)
					{
						try
						{
							wait(10000);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					continue;
				}
				
				Jedis jedis=null;
				// Redis Cluster broadcasts pub/sub messages across nodes, so a connection to any
				// one node is enough. Nodes whose getResource throws are skipped, and the first
				// connection obtained is used.
				Iterator<Map.Entry<String,JedisPool>> itr= RedisConnClusterServer.this.cluster.getClusterNodes().entrySet().iterator();
				while(itr.hasNext())
				{
					try
					{
						Map.Entry<String,JedisPool> entry=itr.next();
						JedisPool jPool=entry.getValue();
						
						jedis=jPool.getResource();
						if(jedis!=null)
						{
							break;
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				// No node gave a connection, so the loop waits 5 s and tries again.
				if(jedis==null)
				{
					synchronized(this)
					{
						try
						{
							wait(5000);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					continue;
				}
				try
				{
					String[] patternArr;
					// The snapshot and the subscribedList marker are taken under rebuild's lock,
					// so a rebuild lands either before the copy or is caught by onPSubscribe.
					synchronized(this)
					{
						if(patternList==null||patternList.size()==0)
						{
							// The continue still runs the finally below, so the borrowed
							// connection gets closed.
							continue;
						}
						patternArr=new String[this.patternList.size()];
						this.patternList.toArray(patternArr);
						subscribedList=this.patternList;
					}
					// blocks until punsubscribe is called
					jedis.psubscribe(observer,patternArr);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					
				}finally{
					
					try{
						
					// Ends a subscription still open after an exception before the connection is
					// closed.
					if(observer.isSubscribed()){
						observer.punsubscribe();
					}
					}catch(Exception e1){
						e1.printStackTrace();
					}
					// closed even when punsubscribe fails on a broken connection
					try{
					if(jedis!=null){
						jedis.close();
					}
					
					}catch(Exception e1){
						e1.printStackTrace();
					}
				}
				// A 100 ms pause between rounds, for example after each unsubscribe forced by
				// rebuild.
				Thread.sleep(100);
			}
			return true;
		}
	}
	
	/**
	 * Stores the lock's absolute expiry time in milliseconds as the key's value; the key gets no
	 * Redis TTL of its own.
	 */
	private class LockInfo {
		private String lockName = null;
		private long expireDuration = 0;

		public LockInfo(String lockName, long expireDuration) {
			this.lockName = "lock_" + lockName;
			this.expireDuration = expireDuration;
		}

		/**
		 * SETNX returning 1 means the lock was free. Otherwise, if the stored expiry has passed,
		 * GETSET writes a new one, and only the caller whose GETSET returns the stale value it
		 * read wins. If two callers both read "1000" after it expired, the first gets "1000" back
		 * and wins, while the second gets the first caller's value and loses. Any exception,
		 * including a non-numeric stored value, gives false.
		 */
		public boolean request() {
			boolean result = true;
			long expireAtTime = System.currentTimeMillis() + this.expireDuration;
			String expiresStr = String.valueOf(expireAtTime);
			try {
				long setResult = RedisConnClusterServer.this.cluster.setnx(this.lockName,expiresStr);
				if ( setResult == 1 ) {
					return result;
				}

				String currentValueStr = RedisConnClusterServer.this.cluster.get(this.lockName);
				if ( (currentValueStr != null) && (Long.parseLong(currentValueStr) < System.currentTimeMillis()) ) {
					String oldValueStr = RedisConnClusterServer.this.cluster.getSet(this.lockName,expiresStr);
					if ( (oldValueStr != null) && (oldValueStr.equals(currentValueStr)) ) {
						return result;
					}
				}
			}
			catch ( Exception e ) {
				e.printStackTrace();
			}
			return false;
		}

		public boolean release() {
			boolean result=false;
			try {
				// True whenever DEL raises no exception, whether or not the key existed.
				cluster.del(this.lockName);
				result = true;
			}
			catch ( Exception e ) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * A plain SET pushes the expiry to now plus the duration whatever the current value is;
		 * the result is true only on an "OK" reply.
		 */
		public boolean active() {
			boolean result = false;
			long expireAtTime = System.currentTimeMillis() + this.expireDuration;
			String expiresStr = String.valueOf(expireAtTime);
			String resultStr=null;
			try {
				resultStr = RedisConnClusterServer.this.cluster.set(this.lockName,expiresStr);
			}
			catch ( Exception e ) {
				e.printStackTrace();
				return result;
			}
			
			if ( (resultStr != null) && (resultStr.equals("OK")) ) {
				result = true;
			}
			return result;
		}
	}
	
	/**
	 * The worker side of a whole-table query: it parses one JSON value into its own clone and
	 * appends it to the shared list. If parsing fails the record is never added, so the count is
	 * not reached and the caller waits the full 10 s.
	 */
	private class RedisDataChangeTask extends BasicTask
	{
		private RedisTableBean recordBean=null;
		private String recordJSON=null;
		private redisDataListCheck rServer=null;
		public RedisDataChangeTask(RedisTableBean recordBean,String recordJSON,redisDataListCheck rServer){
			this.recordBean=recordBean;
			this.recordJSON=recordJSON;
			this.rServer=rServer;
		}
		
		public boolean execute(){
			try
			{
				recordBean.parseJSONString(recordJSON);
				rServer.bulidDataObjectlist(recordBean);
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			return true;
		}
	}
	
	/**
	 * Counts arriving records against the expected total and notifies the waiting query thread on
	 * its own monitor when the counts match.
	 */
	private class redisDataListCheck
	{
		private LinkedList dataList=null;
		private int objSize=0;
		
		public redisDataListCheck(LinkedList dataList,int objSize)
		{
			this.dataList=dataList;
			this.objSize=objSize;
		}
		
		private void bulidDataObjectlist(RedisTableBean record)
		{
			synchronized(this)
			{
				dataList.add(record);
				if(dataList.size()==objSize)
				{
					synchronized(this)
					{
						this.notify();
					}
				}
			}
			
		}
		
		public boolean isFinished()
		{
			// The caller in queryTableRecord reads this while holding this object's lock.
			return dataList.size()==objSize;
		}
	}
	
	/**
	 * Starts the server with node parameters taken from the redis.nodes property or a built-in
	 * list, then prints the reply to one SET.
	 */
	public static void main(String[] argv) throws Exception{

		// -Dredis.nodes=host:port,... points the demo at another cluster
		String nodes = System.getProperty("redis.nodes");
		if (nodes != null) {
			for (String node : nodes.split(",")) {
				RedisConnClusterServer.getSingleInstance().addPara("node", node);
			}
		} else {
		RedisConnClusterServer.getSingleInstance().addPara("node", "192.168.0.118:5660");
		RedisConnClusterServer.getSingleInstance().addPara("node", "192.168.0.118:5661");
		RedisConnClusterServer.getSingleInstance().addPara("node", "192.168.0.118:5662");
		
		
		RedisConnClusterServer.getSingleInstance().addPara("node", "192.168.0.119:5660");
		RedisConnClusterServer.getSingleInstance().addPara("node", "192.168.0.119:5661");
		RedisConnClusterServer.getSingleInstance().addPara("node", "192.168.0.119:5662");
		RedisConnClusterServer.getSingleInstance().addPara("node", "192.168.0.129:5660");
		RedisConnClusterServer.getSingleInstance().addPara("node", "192.168.0.129:5661");
		RedisConnClusterServer.getSingleInstance().addPara("node", "192.168.0.129:5662");
		}
		
		RedisConnClusterServer.getSingleInstance().startServer();
	
		System.out.println(RedisConnClusterServer.getSingleInstance().cluster.set("11","1231gj"));
	}

    public void setValue(String key, String value,Date expiredTime){
    	long duration=0;
    	if(expiredTime!=null){
    		// Converts to whole seconds left, truncating: 2500 ms ahead gives 2. A null or past
    		// date gives 0 or less, so no expiry is set.
    		duration=(expiredTime.getTime()-System.currentTimeMillis())/1000;
    	}
    	setValue(key,value,(int)duration);
    }
	
	public void setValue(String key, String value, int existDurationWithSeconds){
		// SET and EXPIRE are two separate commands. SET clears any earlier TTL, so a non-positive
		// duration leaves the key with no expiry.
		cluster.set(key,value);
		this.expire(key, existDurationWithSeconds);
	}
    
    public void expire(String key,int existDurationWithSeconds){
    	// Non-positive durations are ignored, so the key keeps whatever TTL it already has.
    	if(existDurationWithSeconds > 0)
		{
			cluster.expire(key,existDurationWithSeconds);
		}
    }

	public String getValue(String key){
		return cluster.get(key);
	}
	
	public void removeKey(String key){
		cluster.del(key);
	}

	public boolean existKey(String key){
		return cluster.exists(key);
	}
}
