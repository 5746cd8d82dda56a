/*
 * UDP transport for BaseConnection: initParas reads ip and port, connect0 builds the target
 * address and an unconnected DatagramSocket, and disconnect0 closes it; UDPByteAConnection sends
 * and receives through these fields.
 */
package com.lorvazo.android.connection;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Map;

public abstract class UDPConnection <E> extends BaseConnection<E>
{
	private final String PARA_IP = "ip";
	private final String PARA_PORT = "port";

	protected String ipAddress;
	protected int port;
	protected DatagramSocket socket = null;
	protected InetSocketAddress socketAddress = null;

	@Override
	protected boolean initParas(Map<Object, Object> params) {
		// A missing key or a non-numeric port is reported as false.
		boolean result = false;
		try{
			ipAddress = params.get(PARA_IP).toString();
			port = Integer.parseInt(params.get(PARA_PORT).toString());
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void connect0() throws Exception
    {
		try
        {
			// No packet is exchanged here, so success only means the address was built and a local
			// socket opened.
			socketAddress = new InetSocketAddress(ipAddress,port);
			socket = new DatagramSocket();
		} catch (Exception e)
        {
			System.err.println("connect to " + ipAddress +","+port+" fail");
			e.printStackTrace();
			throw e;
		}
		System.out.println("connect to " + ipAddress +","+port+" success");
	}

	@Override
	protected void disconnect0() throws Exception
    {
		System.out.println(" disconnecting  " + ipAddress +","+port);
		if (socket != null)
        {
			socket.close();
			System.out.println(" disconnected  " + ipAddress +","+port+" success");
		}
	}
	
}
