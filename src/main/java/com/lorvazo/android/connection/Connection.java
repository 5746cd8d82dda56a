/*
 * One named link: set up with a name, a protocol parser and properties, then connected, used to
 * send messages, and reconnected or closed.
 */
package com.lorvazo.android.connection;

import java.util.Map;

public interface Connection<E> {


    public void connect() throws Exception;

	public void disconnect() throws Exception;
	

	public int send(Message e) throws Exception;

	public void reConnect() throws Exception;

	public boolean connected();

	public boolean initial(String connectionName, ProtocolParser<E> parser, Map<Object, Object> properties);

	public boolean isAutoReConnect();

	public void autoReConnect(boolean autoReConnect);

}
