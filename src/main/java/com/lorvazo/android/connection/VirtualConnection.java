/*
 * Connection with no real transport: connect only marks it connected and creates a two-thread
 * pool, skipping connect0, and read yields null.
 */
package com.lorvazo.android.connection;

import com.lorvazo.android.pool.thread.ThreadPools;

import java.io.IOException;
import java.util.Map;

public abstract class VirtualConnection<E> extends BaseConnection<E>
{

	@Override
	protected boolean initParas(Map params)
	{
		System.out.println("initParas");
		return false;
	}

	@Override
	protected void connect0() throws Exception
	{

	}

	@Override
	public void connect() throws Exception {
		connected = true;
		ThreadPools.getInstance().createPool(this.streamThreadPoolName,2);
	}

	@Override
	protected void disconnect0() throws Exception
    {

		System.out.println("disconnect0");
	}

	@Override
	protected E read() throws IOException
    {
		System.out.println("read null");
		return null;
	}
	
}
