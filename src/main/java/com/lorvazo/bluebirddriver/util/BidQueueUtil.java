/*
 * A process-wide first-in, first-out queue of ConciseListItem backed by a LinkedList. peek and
 * poll return null when the queue is empty, whereas element and remove throw
 * NoSuchElementException; empty reports whether anything is queued.
 */
package com.lorvazo.bluebirddriver.util;

import com.lorvazo.bluebirddriver.data.ConciseListItem;

import java.util.LinkedList;
import java.util.Queue;

public class BidQueueUtil {
	private static BidQueueUtil instance = new BidQueueUtil();
	private Queue<ConciseListItem> storage = new LinkedList<ConciseListItem>();
	
	private BidQueueUtil(){
	}
	public static BidQueueUtil getInstance(){
		return instance;
	}
	
	public void offer(ConciseListItem v){
		storage.offer(v);
	}
	public ConciseListItem peek(){
		return storage.peek();
	}
	public ConciseListItem element(){
		return storage.element();
	}
	
	public ConciseListItem poll(){
		return storage.poll();
	}
	public ConciseListItem remove(){
		return storage.remove();
	}
	
	public boolean empty(){
		return storage.isEmpty();
	}
	
	public void clear(){
		storage.clear();
	}
	
}
