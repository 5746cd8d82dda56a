/*
 * Routes events to handlers and runs each handler on a thread pool chosen by its priority.
 * Handlers are registered under the key built from source, type and id, either directly or from an
 * XML config. Each new priority gets its own pool in ThreadPools the first time it is seen.
 * broadcastEvent looks up the event's key and, for every registered entry, submits a new handler
 * from create with the event attached.
 */
package com.lorvazo.android.pool.event;

import com.lorvazo.android.pool.thread.ThreadPools;
import com.lorvazo.base.xml.XmlParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EventPools {
	public static final int PRIORITY_COMMON = 5 ;
	private static EventPools instance = new EventPools() ;
	/**
	 * Maps an event key to its handler entries in registration order.
	 */
	private Map<String,List<EventHandlerInfo>> maps = new HashMap<String,List<EventHandlerInfo>>() ;
	/**
	 * Maps a priority to its pool name. It is filled only when that pool is created, so
	 * broadcastEvent can find the pool for each entry.
	 */
	private Map<Integer,String> priorityThreadPools = new HashMap<Integer,String>() ;
	private final int THREAD_POOL_MIN = 10 ;
	private final int THREAD_POOL_MAX = 10 ;
	private final long THREAD_POOL_ALIVE = 2000L ;
	
	private EventPools(){}
	
	public static EventPools getInstance(){
		return instance ;
	}
	
	public void init(String config) throws Exception{
		InputStream in = new FileInputStream(config) ;
		try {
			readConfigFile(in) ;
		} finally {
			in.close() ;
		}
	}
	
	public void init(InputStream in) throws Exception{
		readConfigFile(in) ;
	}
	
	/**
	 * Each event element needs source, type, id, handler and priority attributes. A missing one
	 * throws and stops the read, and entries registered before it stay in place.
	 */
	private void readConfigFile(InputStream in) throws Exception{
		Element doc = XmlParser.parse(in) ;
		
		NodeList events = doc.getElementsByTagName("event") ;
		for(int i = 0 ; i < events.getLength() ; i ++){
			Node event = events.item(i) ;
			NamedNodeMap atts = event.getAttributes() ;
			String source = atts.getNamedItem("source").getTextContent() ;
			String type = atts.getNamedItem("type").getTextContent() ;
			String id = atts.getNamedItem("id").getTextContent() ;
			String handler = atts.getNamedItem("handler").getTextContent() ;
			int priority = Integer.parseInt(atts.getNamedItem("priority").getTextContent()) ;
			
			Class c = Class.forName(handler) ;
			
			EventHandler handlerObj = (EventHandler)c.newInstance() ;
			registerEventHandler(source, type, id, priority, handlerObj) ;
		}
	}
	
	/**
	 * Registering the same handler twice adds two entries, so it runs twice per event.
	 */
	public void registerEventHandler(Object source,Object type,Object id,int priority,EventHandler handler){
		String priorityThreadPoolName = priorityThreadPools.get(priority) ;
		if(priorityThreadPoolName == null){
			// Priority 5, for example, gives the pool name eventpool-5.
			priorityThreadPoolName = priorityThreadPoolName(priority) ;
			ThreadPools.getInstance().createPool(priorityThreadPoolName, THREAD_POOL_MIN, THREAD_POOL_MAX, THREAD_POOL_ALIVE, priority) ;
			priorityThreadPools.put(priority, priorityThreadPoolName) ;
		}
		String key = Event.key(source, type, id) ;
		EventHandlerInfo info = new EventHandlerInfo() ;
		info.handler = handler ;
		info.priority = priority ;
		
		List<EventHandlerInfo> list ;
		synchronized(maps){
			list = maps.get(key) ;
			if(list == null){
				list = new ArrayList<EventHandlerInfo>() ;
				maps.put(key, list) ;
			}
			list.add(info) ;
		}
	}
	
	public void removeEventHandler(Object source,Object type,Object id,int priority,EventHandler handler){
		String key = Event.key(source, type, id) ;
		EventHandlerInfo info = new EventHandlerInfo() ;
		info.handler = handler ;
		info.priority = priority ;
		
		List<EventHandlerInfo> list ;
		synchronized(maps){
			list = maps.get(key) ;
			if(list != null){
				// Matching uses EventHandlerInfo.equals, which compares only the handler
				// reference. Priority is therefore ignored, and only the first matching entry is
				// removed.
				list.remove(info) ;
			}
		}
	}
	
	private String priorityThreadPoolName(int priority){
		return new StringBuffer().append("eventpool").append("-").append(priority).toString() ;
	}
	
	public void broadcastEvent(Event event){
		if(event == null){
			return ;
		}
		// An event whose key has no entries is only logged. For example, a SystemEvent with id X
		// needs a handler registered under source system, the empty type and id X.
		List<EventHandlerInfo> list = maps.get(event.key()) ;
		if(list == null || list.size() == 0){
			System.out.println("No handler register for this event: " + event) ;
			return ;
		}
		for(int i = 0 ; i < list.size() ; i ++){
			EventHandlerInfo info = list.get(i) ;
			EventHandler handler = info.handler ;
			String threadPoolName = priorityThreadPools.get(info.priority) ;
			ThreadPools.getInstance().addTask(threadPoolName, handler.create(event)) ;
		}
	}
	
	/**
	 * Pairs a handler with its priority. Equality is by handler identity, so removal can match an
	 * entry without its priority.
	 */
	private class EventHandlerInfo{
		private EventHandler handler ;
		private int priority ;
		
		public boolean equals(Object obj){
			if(obj instanceof EventHandlerInfo){
				EventHandlerInfo o = (EventHandlerInfo)obj ;
				return this.handler == o.handler ;
			}
			return false ;
		}
	}
}
