/*
 * Pushes a fixed parameter block to terminals. init encodes the server's "setup" entries once into
 * paraBuff. releaseCmd, for each parsed message other than connect and disconnect events, calls
 * setupPara with the terminal id and head type that LorvazoCmdReader stored. setupPara wraps the
 * block in a 0x0b message, adding the 0xf0f0 prefix for type-4 terminals, and writes it at most
 * once a minute per connection.
 */
package server.util.lorvazo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import server.socket.inter.CmdInfo;
import server.socket.inter.ConnectSocketInfo;
import server.socket.inter.ICmdReleaser;
import server.socket.serversocket.FleetySocketServer;

public class LorvazoParaUpdateReleaser implements ICmdReleaser {
	private ByteBuffer paraBuff = null;
	private FleetySocketServer server = null;

	public void init(Object caller) {
		server = (FleetySocketServer) caller;
		Object para = server.getPara("setup");
		if (para != null) {
			List paraList;
			if (para instanceof List)
				paraList = (List) para;
			else {
				paraList = new LinkedList();
				paraList.add(para.toString());
			}
			paraBuff = ByteBuffer.allocate(1024);
			paraBuff.order(ByteOrder.LITTLE_ENDIAN);
			try {
				String paraInfo = "";
				for (Iterator itr = paraList.iterator(); itr.hasNext();) {
					String[] infoArr = ((String) itr.next()).split(";");
					int key = Integer.parseInt(infoArr[0]);
					String type = infoArr[1];
					String val = infoArr[2];
					if (type.equals("I")) {
						paraBuff.put((byte) key);
						paraBuff.put((byte) 4);
						paraBuff.putInt(Integer.parseInt(val));
					} else {
						paraBuff.put((byte) key);
						paraBuff.put((byte) (val.getBytes("GB2312").length));
						paraBuff.put(val.getBytes("GB2312"));
					}
					if (paraInfo.length() > 0)
						paraInfo += ";";
					paraInfo += key + "=" + val;
				}
				((Buffer) paraBuff).flip();
				System.out.println("UpdatePara:" + paraInfo);
			} catch (Exception e) {
				e.printStackTrace();
				paraBuff = null;
			}
		}

	}

	public void releaseCmd(CmdInfo info) {
		Object msg = info.getInfo(CmdInfo.CMD_FLAG);
		ConnectSocketInfo connInfo = (ConnectSocketInfo) info
				.getInfo(CmdInfo.SOCKET_FLAG);
		if (msg == "connect") {
			System.out.println("Connect:" + connInfo.getSocketDesc());
		} else if (msg == "disconnect") {
			System.out.println("DisConnect:" + connInfo.getSocketDesc());
		} else {
			int mdtId = info.getInteger(LorvazoCmdReader.MDT_FLAG_INT);
			Object softMdtType = info
					.getInfo(LorvazoCmdReader.SOFT_MDT_TYPE_FLAG_OBJ);
			// A type that is neither 2 nor 4 sends nothing.
			if (softMdtType == LorvazoCmdReader.ENUM_SOFT_MDT_TYPE_2) {
				this.setupPara(connInfo, mdtId, false);
			} else if (softMdtType == LorvazoCmdReader.ENUM_SOFT_MDT_TYPE_4) {
				this.setupPara(connInfo, mdtId, true);
			}
		}
	}

	private void setupPara(ConnectSocketInfo connInfo, int mdtId,
			boolean isBigMdtId) {
		if (this.paraBuff == null)
			return;
		// The time is stored only after a successful write, so a failed send is retried on the
		// next message.
		Long lastTime = connInfo.getLong("sendTime");
		if (lastTime == null
				|| (System.currentTimeMillis() - lastTime) >= 60000) {
			ByteBuffer sBuff = ByteBuffer.allocate(2048);
			sBuff.order(ByteOrder.LITTLE_ENDIAN);
			// The prefix matches what LorvazoCmdReader expects: 0xf0f0, sequence 0, then the upper
			// half of the terminal id.
			if (isBigMdtId) {
				sBuff.putShort((short) 0xf0f0);
				sBuff.putShort((short) 0);
				sBuff.putShort((short) ((mdtId >> 16) & 0xffff));
			}
			// Message 0x0b makes LorvazoCmdReader expect a 5-byte head. The length counts the
			// params, the trailing zero and 2, so 6 param bytes give 9.
			sBuff.put((byte) 0x0b);
			sBuff.putShort((short) (paraBuff.limit() + 2 + 1));
			sBuff.putShort((short) (mdtId & 0xffff));
			sBuff.put(paraBuff.array(), 0, paraBuff.limit());
			sBuff.put((byte) 0);
			((Buffer) sBuff).flip();
			try {
				connInfo.writeData(sBuff);
				System.out.println(connInfo.getSocketDesc() + ":mdtId["
						+ mdtId + "] setup para.");
				connInfo.setInfo("sendTime", new Long(System
						.currentTimeMillis()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
