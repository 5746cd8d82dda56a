/*
 * Task that runs one byte array through a parser, printing any IllegallyMessageException; the
 * returned messages are not used or broadcast, and the task reports a null name.
 */
package com.lorvazo.android.connection;

import com.lorvazo.android.exception.IllegallyMessageException;
import com.lorvazo.android.pool.thread.ExecuteResult;

public class ByteADecodeBroadcastTask extends NoDatabaseOperationTask {
	private ProtocolParser<byte[]> parser;
	private byte[] data;

	public ByteADecodeBroadcastTask(ProtocolParser<byte[]> parser, byte[] data) {
		this.parser = parser;
		this.data = data;
	}

	@Override
	public ExecuteResult execute() {
		try {
			parser.parse(data);
		} catch (IllegallyMessageException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String name() {
		return null;
	}

}
