/*
 * Frames bytes from a connection into at most one command per call, keeping the partial head and
 * body buffers in the connection's info map so a read can stop mid-message and resume on a later
 * call. The head is read in stages: first two bytes, then a size chosen by a 0xf0f0 prefix and the
 * message byte's low nibble. Its length field then sizes the body. A finished message becomes a
 * CmdInfo under the keys below, and the head is reset for the next one.
 */
package server.util.lorvazo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import server.socket.inter.CmdInfo;
import server.socket.inter.ConnectSocketInfo;
import server.socket.inter.ICmdReader;

public class LorvazoCmdReader implements ICmdReader {
	/**
	 * The longest head is 12 bytes: a 6-byte 0xf0f0 prefix plus a 6-byte head.
	 */
	private final static int HEAD_MAX_LENGTH = 16;
	private final static int FLAG_LENGTH = 2;
	private final static int BIG_MDT_HEAD_LENGTH = 6;
	/**
	 * Head sizes counted after any 0xf0f0 prefix.
	 */
	private final static int HEAD_LENGTH_0 = 3;
	private final static int HEAD_LENGTH_1 = 5;
	private final static int HEAD_LENGTH_2 = 6;	
	
	
	/**
	 * Values stored under SOFT_MDT_TYPE_FLAG_OBJ: type 4 for heads with the prefix, type 2 for
	 * heads without it.
	 */
	public final static Object ENUM_SOFT_MDT_TYPE_2 = new Object();
	public final static Object ENUM_SOFT_MDT_TYPE_4 = new Object();
	
	/**
	 * Fresh objects act as unique keys for CmdInfo values, so consumers must read fields through
	 * these constants.
	 */
	public final static Object CMD_FLAG_INT = new Object();
	public final static Object MDT_FLAG_INT = new Object();
	public final static Object EX_BYTE_FLAG_INT = new Object();
	public final static Object MDT_STATUS_FLAG_INT = new Object();
	public final static Object MDT_RESERVED_FLAG_INT = new Object();
	public final static Object MDT_SPEED_TYPE_FLAG_INT = new Object();
	public final static Object MDT_GPS_STATUS_FLAG_INT = new Object();
	public final static Object SEQ_FLAG_INT = new Object();
	public final static Object SOFT_MDT_TYPE_FLAG_OBJ = new Object();
	
	/**
	 * Keys for the per-connection head and body buffers that survive between calls.
	 */
	private static Object HEAD_FLAG = new Object();
	private static Object DATA_FLAG = new Object();

	public void init(Object caller) {
	}

	public CmdInfo[] readCmd(ConnectSocketInfo connInfo) throws Exception {
		ByteBuffer head = (ByteBuffer)connInfo.getInfo(HEAD_FLAG);
		ByteBuffer data = (ByteBuffer)connInfo.getInfo(DATA_FLAG);
		if(head == null){
			head = ByteBuffer.allocate(HEAD_MAX_LENGTH);
			head.order(ByteOrder.LITTLE_ENDIAN);
			((Buffer)head).limit(FLAG_LENGTH);
			connInfo.setInfo(HEAD_FLAG, head);
		}
		if(head.hasRemaining())
		    connInfo.read(head);
		// Once the first two bytes are in, the limit widens to the head length; with the 0xf0f0
		// prefix this is 8, just enough to reach the message byte that follows.
		if(head.limit() == FLAG_LENGTH){
			if(!head.hasRemaining())
			    ((Buffer)head).limit(getMsgHeadLength(head));
			else
				return null;
		    if(head.hasRemaining())
				connInfo.read(head);			
		}
		if(head.hasRemaining()) return null;
		// With limit 8 the message byte at offset 6 is present, so the limit becomes 6 plus that
		// head's size, e.g. 6+5=11.
		if(isBigMdt(head)){//是soft4
			((Buffer)head).limit(getMsgHeadLength(head));
			connInfo.read(head);
			if(head.hasRemaining()) return null;
		}
		
		if(data == null){
			int dataLen = this.getMsgDataLength(head);
			// A length outside 0..10240 is treated as broken framing; the exception lists the head
			// bytes read so far in hex.
			if(dataLen < 0 || dataLen > 10240){
				StringBuffer buff = new StringBuffer(128);
				for(int i = 0;i < head.position();i ++){
					buff.append(Integer.toHexString(head.get(i) & 0xff)).append(" ");
				}
				throw new Exception("Error Data["+connInfo.getSocketDesc()+"]:" + buff);
			}
			data = ByteBuffer.allocate(dataLen);
			data.order(ByteOrder.LITTLE_ENDIAN);
			connInfo.setInfo(DATA_FLAG,data);
		}
		connInfo.read(data);
		if(data.hasRemaining()) return null;
		CmdInfo cmdInfo = new CmdInfo();

		int msg = 0;
		String msgStr = null;
		Object mdtType = ENUM_SOFT_MDT_TYPE_2;
		int upMdtId = 0;
		int mdtId = 0;
		int exFlag = 0;
		int seq = -1;
		int pos = 0;
		int len = head.limit();
		// Prefix layout: 0xf0f0, a sequence number at offset 2, and the upper 16 bits of the
		// terminal id at offset 4; the other fields start at offset 6.
		if(isBigMdt(head)){
			seq = head.getShort(2) & 0xffff;
			upMdtId = head.getShort(4);
			mdtType = ENUM_SOFT_MDT_TYPE_4;
			pos = BIG_MDT_HEAD_LENGTH;
			len -= BIG_MDT_HEAD_LENGTH;
		}
		// In 3- and 5-byte heads the first byte is both the message id (low nibble) and the
		// extension byte; every head ends with the low 16 bits of the terminal id.
		if(len == HEAD_LENGTH_0){
			msg = head.get(pos) & 0xff;
			msgStr = "f_or_" + changeMsgIdToHexStr(msg & 0xf);
			exFlag = head.get(pos) & 0xff;
			mdtId = (upMdtId << 16) | (head.getShort(head.limit() - 2) & 0xffff);
		}else if(len == HEAD_LENGTH_1){
			msg = head.get(pos) & 0xff;
			msgStr = "f_or_" + changeMsgIdToHexStr(msg & 0xf);
			exFlag = head.get(pos) & 0xff;
			mdtId = (upMdtId << 16) |(head.getShort(head.limit() - 2)& 0xffff);
		}else if(len == HEAD_LENGTH_2){
			msg = head.get(pos + 1) & 0xff;
			msgStr = "f_ex_" + changeMsgIdToHexStr(msg);
			exFlag = head.get(pos) & 0xff;
			mdtId = (upMdtId << 16) |(head.getShort(head.limit() - 2)& 0xffff);
		}
		((Buffer)data).flip();
		cmdInfo.setInfo(CmdInfo.CMD_FLAG, msgStr);	
		cmdInfo.setInfo(CMD_FLAG_INT, new Integer(msg));
		cmdInfo.setInfo(MDT_FLAG_INT, new Integer(mdtId));
		// Extension bits: 7-6 status, 5-4 reserved, bit 5 speed type, bit 4 GPS status; a zero
		// byte adds none of these keys.
		if(exFlag > 0){
			cmdInfo.setInfo(EX_BYTE_FLAG_INT, new Integer(exFlag));			
			cmdInfo.setInfo(MDT_STATUS_FLAG_INT, new Integer((exFlag & 0xc0) >> 6));
			cmdInfo.setInfo(MDT_RESERVED_FLAG_INT, new Integer((exFlag & 0x30) >> 4));
			cmdInfo.setInfo(MDT_SPEED_TYPE_FLAG_INT, new Integer((exFlag & 0x20) >> 5));
			cmdInfo.setInfo(MDT_GPS_STATUS_FLAG_INT, new Integer((exFlag & 0x10) >> 4));
		}
		if(seq >= 0)
			cmdInfo.setInfo(SEQ_FLAG_INT, new Integer(seq));
		cmdInfo.setInfo(SOFT_MDT_TYPE_FLAG_OBJ, mdtType);
		cmdInfo.setInfo(CmdInfo.DATA_FLAG, data);
		cmdInfo.setInfo(CmdInfo.SOCKET_FLAG, connInfo);
		((Buffer)head).position(0);
		((Buffer)head).limit(2);
		connInfo.removeInfo(DATA_FLAG);
		return new CmdInfo[] { cmdInfo };

	}

	private boolean isBigMdt(ByteBuffer head){
		return (head.getShort(0) & 0xffff) == 0xf0f0;
	}
	/**
	 * Called with limit 2 and, for prefixed heads, again with limit 8.
	 */
	private int getMsgHeadLength( ByteBuffer head){
		if((head.getShort(0) & 0xffff) == 0xf0f0){
			return head.limit() == 2 ? 8 : getLittleMdtHeadLength(head,BIG_MDT_HEAD_LENGTH) + BIG_MDT_HEAD_LENGTH;
		}else{
			return getLittleMdtHeadLength(head,0);
		}			
	}
	/**
	 * Low nibble 0xf gives 6, 1 gives 3, and anything else gives 5.
	 */
	private int getLittleMdtHeadLength( ByteBuffer head,int pos){
		return (head.get(pos) & 0xf) == 0xf? 6 : (head.get(pos) & 0xf) == 1 ? 3 : 5;			
	}
	/**
	 * The body is 10 bytes for 3-byte heads; otherwise it is the 16-bit field four bytes before
	 * the head's end, minus 2, so a field of 9 gives a 7-byte body.
	 */
	public int getMsgDataLength(ByteBuffer head) {
		int pos = 0;
		if(isBigMdt(head))
			pos = BIG_MDT_HEAD_LENGTH;
		return (head.get(pos) & 0xf) != 0xf && (head.get(pos) & 0xf) == 1 ? 10: (head.getShort(head.limit() - 4)& 0xffff) - 2;					
	}
	/**
	 * Pads to two hex digits: 11 gives "0x0B" and 26 gives "0x1A".
	 */
	private String changeMsgIdToHexStr(int msgId) {
		String hexStr = Integer.toHexString(msgId).toUpperCase();
		return hexStr.length() == 1 ? ("0x0" + hexStr) : ("0x" + hexStr);
	}	
}
