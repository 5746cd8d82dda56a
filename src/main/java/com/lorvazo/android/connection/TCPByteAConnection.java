/*
 * Byte-array TCP transport: read returns what one blocking stream read delivers, and send writes a
 * whole encoded message to the socket opened by TCPConnection.
 */
package com.lorvazo.android.connection;

import android.os.SystemClock;
import android.util.Log;

import com.lorvazo.android.util.ByteBufferUtil;

import java.io.IOException;

public class TCPByteAConnection extends TCPConnection<byte[]>
{
	protected long readTime = 0l;

	@Override
	protected byte[] read() throws IOException {
		byte[] data = new byte[2048];

		// At most 2048 bytes per call, so a longer frame arrives over several calls; -1 means the
		// peer closed the stream.
		int readSize = inputStream.read(data);
		if (readSize < 0)
			throw new IOException("Read Stream Tail! -1 Length!");

		byte[] resultData = new byte[readSize];
		// Time of the last successful read, on the clock counting since boot.
		readTime = SystemClock.elapsedRealtime();
		System.arraycopy(data, 0, resultData, 0, resultData.length);
		Log.d("GateWayConnection","receive data from " + ipAddress + ":" + ByteBufferUtil.printlnByteArrayToUnsignHexString(resultData));
		return resultData;
	}

	@Override
	protected int send(Message message, byte[] data) throws IOException
    {
		if (outputStream == null)
        {
			throw new IOException("can not send data to " + ipAddress + ":"+ ByteBufferUtil.printlnByteArrayToUnsignHexString(data));
		}
		outputStream.write(data);
		Log.d("GateWayConnection","send data to " + ipAddress + ":" + ByteBufferUtil.printlnByteArrayToUnsignHexString(data));
		return 0;
	}

}
