/*
 * Byte-array UDP transport over the socket from UDPConnection: read returns one received datagram
 * and send sends one datagram to the address fixed at connect time.
 */
package com.lorvazo.android.connection;

import android.util.Log;

import com.lorvazo.android.util.ByteBufferUtil;

import java.io.IOException;
import java.net.DatagramPacket;

public class UDPByteAConnection extends UDPConnection<byte[]>
{

	@Override
	protected byte[] read() throws IOException
    {
		// One datagram per call, up to 2048 bytes; DatagramSocket drops the rest of a longer
		// datagram.
		byte[] data = new byte[2048];
		DatagramPacket dp = new DatagramPacket(data,data.length);
		try
        {
			if(socket != null)
            {
				socket.receive(dp);
			} else {
				throw new IOException("not connected");
			}
		}catch (Exception e)
        {
			// Any failure, including having no socket, is rethrown as the same IOException message
			// TCPByteAConnection uses at end of stream.
			e.printStackTrace();
			throw new IOException("Read Stream Tail! -1 Length!");
		}

		byte[] result= new byte[dp.getLength()];
		System.arraycopy(dp.getData(),0,result,0,result.length);
		Log.d("UDPByteAConnection","receive data from " + ipAddress + ":" + ByteBufferUtil.printlnByteArrayToUnsignHexString(result));
		return result;
	}

	@Override
	protected int send(Message message, byte[] data) throws IOException
    {
		if (socket == null)
        {
			throw new IOException("can not send data to " + ipAddress + ":"+ ByteBufferUtil.printlnByteArrayToUnsignHexString(data));
		}
		// The returned 0 does not reflect the number of bytes sent.
		DatagramPacket packet = new DatagramPacket(data,data.length,socketAddress);
		socket.send(packet);
		Log.d("UDPByteAConnection","send data to " + ipAddress + ":" + ByteBufferUtil.printlnByteArrayToUnsignHexString(data));
		return 0;
	}

}
