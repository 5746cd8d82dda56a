/*
 * Plain TCP transport for BaseConnection: initParas reads the ip and port parameters, connect0
 * opens a blocking socket and keeps its streams for subclasses such as TCPByteAConnection, and
 * disconnect0 closes them. initParas must return true before connect0 runs.
 */
package com.lorvazo.android.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;

public abstract class TCPConnection <E> extends BaseConnection<E>
{
	private final String PARA_IP = "ip";
	private final String PARA_PORT = "port";

	protected String ipAddress;
	protected int port;
	protected Socket socket;
	protected InputStream inputStream;
	protected OutputStream outputStream;

	@Override
	protected boolean initParas(Map<Object, Object> params) {
		// A missing key or a non-numeric port is caught and reported as false.
		boolean result = false;
		try
        {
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
			socket = new Socket(ipAddress, port);
			// Connections whose name contains "gateway" turn off Nagle's algorithm so small frames
			// go out at once.
			if (connectionName.contains("gateway"))
            {
				socket.setTcpNoDelay(true);
			}
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
		} catch (IOException e)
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
			// Streams are closed before the socket; with no socket nothing is closed.
			inputStream.close();
			outputStream.close();
			socket.close();
			System.out.println(" disconnected  " + ipAddress +","+port+" success");
		}
		
	}
	
	
	
}
