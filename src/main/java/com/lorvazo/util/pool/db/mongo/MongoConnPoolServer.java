/*
 * Lends out a fixed set of ten MongoClient connections, which startServer creates from the ip,
 * port and default_db parameters. getMongoHandle marks the first idle pooled entry as used and
 * returns a separate handle that shares its client. releaseMongoHandle finds the pooled entry by
 * client identity, marks it idle and clears the returned handle's client. Both methods are
 * synchronized on the server, so the used flags change under one lock. startServer must run first,
 * because until then the pool is empty and every request gets null.
 */
package com.lorvazo.util.pool.db.mongo;

import com.lorvazo.server.BasicServer;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MongoConnPoolServer extends BasicServer
{
	private static MongoConnPoolServer singleInstance=new MongoConnPoolServer();
	private String ip=null;
	private int port=0;
	private String defaultDB=null;
	private List connList=new LinkedList();
	
	public static MongoConnPoolServer getSingleInstance(){
		return singleInstance;
	}
	
	//ip,port,default_db
	public boolean startServer(){
		ip=this.getStringPara("ip");
		port=this.getIntegerPara("port");
		defaultDB=this.getStringPara("default_db");
		init(10);
		isRunning=true;
		return isRunning();
	}
	
	private void init(int initNum){
		for(int i=0;i<initNum;i++){
			connList.add(new MongoHandle());
		}
	}
	
	/**
	 * Scans the pool in insertion order. The caller gets a new wrapper rather than the pooled
	 * entry, so only the pool ever touches the entry's used flag.
	 */
	public synchronized MongoHandle getMongoHandle(){
		Iterator itr=connList.iterator();
		while(itr.hasNext()){
			MongoHandle temp=(MongoHandle)itr.next();
			if(temp.isUsed==false){
				temp.isUsed=true;
				return new MongoHandle(temp.getClient());
			}
		}
		// Returns null when all ten clients are lent out, so callers must check for it.
		return null;
	}
	
	public synchronized void releaseMongoHandle(MongoHandle releaseHandle){
		if(releaseHandle!=null){
			Iterator itr=connList.iterator();
			while(itr.hasNext()){
				MongoHandle temp=(MongoHandle)itr.next();
				// Matching is by reference. Because the released handle's client is then set to
				// null, releasing the same handle a second time matches nothing and changes
				// nothing.
				if(temp.client==releaseHandle.client){
					temp.isUsed=false;
					releaseHandle.client=null;
					break;
				}
			}
		}
	}
	
	public class MongoHandle{
		private boolean isUsed=false;
		private MongoClient client=null;
		private MongoHandle(){
			client=new MongoClient(ip,port);
		}
		private MongoHandle(MongoClient client){
			this.client=client;
		}
		public MongoClient getClient(){
			return client;
		}
		public MongoDatabase getMongoDatabase(){
			return getMongoDatabase(defaultDB);
		}
		public MongoDatabase getMongoDatabase(String db){
			return client.getDatabase(db);
		}
	}
	
	public class DatabaseHandle{
		private MongoHandle client=null;
		private MongoDatabase db=null;
		private DatabaseHandle(MongoHandle client,MongoDatabase db){
			this.client=client;
			this.db=db;
		}
		public MongoDatabase getDb(){
			return db;
		}
		public MongoCollection createCollection(String collectionName){
			MongoCollection coll=db.getCollection(collectionName);
			if(coll==null){
				db.createCollection(collectionName);
				coll=db.getCollection(collectionName);
			}
			return coll;
		}
	}
}
