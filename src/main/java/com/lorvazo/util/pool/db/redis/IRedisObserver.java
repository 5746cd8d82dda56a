/*
 * Subscriber contract: the patterns to subscribe, a match test, and delivery of each message.
 */
package com.lorvazo.util.pool.db.redis;

import java.util.List;

public interface IRedisObserver {
	public List getPatternList();
	public boolean isObserve(String channelOrPattern);
	public void msgArrived(String pattern,String channel,String msg)throws Exception;
}
