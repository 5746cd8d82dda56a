package server.socket.help;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedChannelException;
import java.util.LinkedList;
import java.util.List;

import server.socket.inter.CmdInfo;
import server.socket.inter.ConnectSocketInfo;
import server.socket.inter.ICmdReader;

public class DefaultCmdReader implements ICmdReader {
	private static final Object HEAD_BUFF_FLAG = new Object();
	private static final Object DATA_BUFF_FLAG = new Object();
	// Initial capacity of a data buffer; it grows as the data arrives.
	private static final int DATA_BUFF_CHUNK = 8192;

	public void init(Object caller) {
	}

	public CmdInfo[] readCmd(ConnectSocketInfo connInfo) throws Exception {

		ByteBuffer head = (ByteBuffer) connInfo.getInfo(HEAD_BUFF_FLAG);
		ByteBuffer data = (ByteBuffer) connInfo.getInfo(DATA_BUFF_FLAG);

		if (head == null) {
			head = ByteBuffer.allocate(5);
			head.order(ByteOrder.LITTLE_ENDIAN);
			connInfo.setInfo(HEAD_BUFF_FLAG, head);
		}

		CmdInfo cmdInfo = null;
		List cmdList = null;

		while (true) {
			cmdInfo = null;
			if (head.remaining() == 0) {
				// Head has read complete,just read remain data.
				int readNum = connInfo.read(data);
				if (readNum < 0 && cmdList == null) {
					throw new ClosedChannelException();
				}

				int expectLen = head.getInt(1);
				if (data.remaining() == 0 && data.capacity() < expectLen) {
					// Buffer is full but the data is not complete yet.
					data = growDataBuffer(data, expectLen);
					if (readNum > 0) {
						connInfo.setInfo(DATA_BUFF_FLAG, data);
						continue;
					}
				}

				if (data.remaining() != 0) {
					connInfo.setInfo(DATA_BUFF_FLAG, data);
					// These are still remain data to read.
					break;
				} else {
					// Has read complete the cmd and it's data if exists.
					// save this to cmd info list.
					byte[] headByteArr = head.array();
					cmdInfo = new CmdInfo();
					cmdInfo
							.setInfo(CmdInfo.CMD_FLAG, (headByteArr[0] & 0xFF)
									+ "");
					cmdInfo.setInfo(CmdInfo.SOCKET_FLAG, connInfo);
					((Buffer) data).position(0);
					cmdInfo.setInfo(CmdInfo.DATA_FLAG, data);
				}
			} else {
				// Read command to finish one command.
				int readNum = connInfo.read(head);
				if (readNum < 0 && cmdList == null) {
					throw new ClosedChannelException();
				}
				if (head.remaining() != 0) {
					// There are still cmd need to read.
					break;
				}

				// Head is 1 byte cmd followed by a 4 byte data length.
				int dataLen = head.getInt(1);
				if (dataLen < 0) {
					throw new IOException("Invalid data length: " + dataLen);
				}
				if (dataLen == 0) {
					// Has no data,so the command is complete now.
					cmdInfo = new CmdInfo();
					cmdInfo.setInfo(CmdInfo.CMD_FLAG, (head.get(0) & 0xFF)
							+ "");
					cmdInfo.setInfo(CmdInfo.SOCKET_FLAG, connInfo);
				} else {
					// Initialize the data buffer for this cmd.
					data = ByteBuffer.allocate(Math.min(dataLen, DATA_BUFF_CHUNK));
				}
			}

			// Save the cmd info to list.
			if (cmdInfo != null) {
				((Buffer) head).position(0);
				connInfo.removeInfo(DATA_BUFF_FLAG);
				if (cmdList == null) {
					cmdList = new LinkedList();
				}
				cmdList.add(cmdInfo);
			}
		}

		CmdInfo[] allCmd = null;
		if (cmdList != null) {
			allCmd = new CmdInfo[cmdList.size()];
			cmdList.toArray(allCmd);
		}

		return allCmd;
	}

	private static ByteBuffer growDataBuffer(ByteBuffer data, int dataLen) {
		int newCap = (int) Math.min((long) data.capacity() * 2, dataLen);
		ByteBuffer grown = ByteBuffer.allocate(newCap);
		grown.order(data.order());
		((Buffer) data).flip();
		grown.put(data);
		return grown;
	}
}
