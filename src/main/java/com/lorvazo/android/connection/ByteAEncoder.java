/*
 * Builds the outgoing byte array for a Message from the protocol mapping, in the opposite
 * direction to the decoder. encode writes the mapping version into the header. put then walks the
 * head, the upstream body list for the message id and the tail, and put0 turns each plain field
 * into its own ByteBuffer whose capacities are summed. The pieces are copied in order into one
 * buffer of that total size. Loops, conditional branches and references recurse with the same
 * index-suffixed field names the decoder produces.
 */
package com.lorvazo.android.connection;

import com.lorvazo.android.util.CommonUtil;
import com.lorvazo.android.util.MapedValues;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ByteAEncoder {

	protected ProtocolXMLMapping mapping;

	protected String getStringCharset() {
		return this.mapping.encode;
	}

	public ByteAEncoder(ProtocolXMLMapping mapping) {
		this.mapping = mapping;
	}

	public byte[] encode(Message message) {

		MessageHeader header = message.getHeader();
		// The version is set before the head is encoded, so a head column named version picks it
		// up.
		header.putValue("version", mapping.version);
		MessageTail tail = message.getTail();

		int totallength = 0;
		List<ByteBuffer> values = new ArrayList<ByteBuffer>();

		totallength += put(mapping.headMapping, header, values, null);

		// Only "up" layouts are used here; a message id with no list adds no body bytes.
		Map<Object, List<ProtocolColumn>> typeMap = mapping.bodyMapping.get("up");
		List<ProtocolColumn> cs = typeMap.get(message.getMessageId());
		if (cs != null) {
			totallength += put(cs, message, values, null);
		}

		totallength += put(mapping.tailMapping, tail, values, null);

		ByteBuffer buf = createByteBuffer(totallength);

		for (int i = 0; i < values.size(); i++) {
			// Each piece is added whole through its backing array, which matches the capacity
			// counted into totallength.
			buf.put(values.get(i).array());
		}

		return buf.array();
	}

	/**
	 * 根据报文协议规则，按顺序将字段编码至ByteBuffer
	 */
	protected int put(List<ProtocolColumn> cs, MapedValues ht, List<ByteBuffer> bufs, String prefix) {
		int size = 0;
		for (int i = 0; i < cs.size(); i++) {

			ProtocolColumn c = cs.get(i);
			if (c.isLoopNode) {
				int loopNumber;

				if (c.referenceName != null && c.referenceName.equals("endSymbol")) {
					// An endSymbol loop has no count field on the wire, so its pass count is read
					// from the loop's own name, where the decoder stores it.
					loopNumber = Integer.parseInt(ht.getValue(prefix == null ? c.name : c.name + prefix).toString());
				} else {
					// A counted loop looks up its count under the same prefix, as the decoder does.
					loopNumber = Integer.parseInt(ht.getValue(prefix == null ? c.referenceName : c.referenceName + prefix).toString());
				}
				for (int j = 0; j < loopNumber; j++) {
					// Index suffixes match the decoder: pass 1 nested in pass 0 uses suffix 01.
					size += put(c.loopList, ht, bufs, prefix == null ? String.valueOf(j) : prefix + j);
				}
			} else if (c.isConditionKey) {

				ByteBuffer b = put0(c, ht, prefix);
				size += b.capacity();
				bufs.add(b);

				// Unlike the decoder, the message id is taken from the values. For a Message this
				// lookup falls through to the header's messageId entry.
				String conditionKey = mapping.conditionKey(ht.getValue("messageId"), c.keyColumnName, ht.getValue(prefix == null ? c.keyColumnName
						: c.keyColumnName + prefix));
				List<ProtocolColumn> con = mapping.conditionMap.get(conditionKey);
				if (con != null) {
					size += put(con, ht, bufs, prefix == null ? null : prefix);
				} else {
					System.out.println("can not find the condition list of key when encoder:" + conditionKey);
				}
			} else if (c.isReference) {
				List<ProtocolColumn> cl = mapping.referenceMapping.get(c.referenceName);
				size += put(cl, ht, bufs, prefix);
			} else if ("crc".equalsIgnoreCase(c.name)) {
				continue;
			} else {
				ByteBuffer b = put0(c, ht, prefix);
				size += b.capacity();
				bufs.add(b);
			}

		}
		return size;
	}

	/**
	 * 根据 ProtocolColumn中的length 和 type 确定要放入 BYTEBUFFER中byte的数量和类型, 并从ht
	 * 中根据ProtocolColumn的name获取放入ByteBuffer中的值
	 */
	private ByteBuffer put0(ProtocolColumn c, MapedValues ht, String prefix) {

		// The buffer sized here is replaced for BYTEA without a length and for every STRING form,
		// so the returned capacity is the real byte count.
		int len = c.length; // reall length
		if (c.isReferenceLength) {
			String referenceName = c.referenceName;
			if (prefix != null) {
				referenceName = referenceName + prefix;
			}
			len = Integer.parseInt(ht.getValue(referenceName).toString());
		}

		ByteBuffer buf = createByteBuffer(len);
		String name = c.name;
		try {
			if (prefix != null) {
				name = name + prefix;
			}
			if ("INT8".equals(c.type)) {
				buf.put(((Byte) ht.getValue(name)).byteValue());
			} else if ("UINT8".equals(c.type)) {
				// Unsigned types expect wider boxed values: Integer for UINT8 and UINT16, Long for
				// UINT32. Any other type fails the cast, which is reported and rethrown.
				buf.put(CommonUtil.toSignByte((Integer) ht.getValue(name)));
			} else if ("BYTEA".equals(c.type)) {
				Object d = ht.getValue(name);
				if (d instanceof String) {
					buf.put(d.toString().getBytes(mapping.encode));
				} else {
					byte[] b = (byte[]) d;
					// A length of zero or less lets the raw array set the size; otherwise the
					// field is padded with zero bytes up to len.
					if (len <= 0) {
						buf = ByteBuffer.wrap(b);
					} else {
						buf = ByteBuffer.allocate(len);
						buf.put(b);
					}
				}
			} else if ("INT16".equals(c.type)) {
				buf.putShort(((Short) ht.getValue(name)).shortValue());
			} else if ("UINT16".equals(c.type)) {
				buf.putShort(CommonUtil.toSignShort((Integer) ht.getValue(name)));
			} else if ("INT32".equals(c.type)) {

				buf.putInt(((Integer) ht.getValue(name)).intValue());
			} else if ("UINT32".equals(c.type)) {
				buf.putInt(CommonUtil.toSignInt((Long) ht.getValue(name)));
			} else if ("STRING".equals(c.type)) {
				try {

					// "unknown" hands the string to the subclass's putString, "yes" adds a
					// terminating zero byte, and any other value writes the bytes alone.
					if (c.stringEndWithEmpty.equals("unknown")) {
						buf = putString(ht.getValue(name).toString());
					} else if (c.stringEndWithEmpty.equals("yes")) {
						buf = putStringEndWithEmpty(ht.getValue(name).toString(), len);
					} else {
						buf = putStringEndWithEmptyNo(ht.getValue(name).toString(), len);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("BCD".equals(c.type)) {
				byte[] bs = (byte[]) ht.getValue(name);
				buf.put(bs);
			}
		} catch (java.lang.ClassCastException e) {
			e.printStackTrace();
			System.out.println("class cast problem column:" + c.name);
			throw e;
		} catch (Exception e) {
			System.out.println("problem column:" + c.name);
			e.printStackTrace();
		}
		return buf;
	}

	protected abstract ByteOrder getByteOrder();

	protected abstract ByteBuffer putString(String value);

	protected ByteBuffer createByteBuffer(int size) {
		ByteBuffer buf = ByteBuffer.allocate(size);
		buf.order(this.getByteOrder());
		return buf;
	}

	protected ByteBuffer putStringEndWithEmpty(String v, int len) {
		ByteBuffer buf;
		if (v == null) {
			buf = this.createByteBuffer(0);
		} else {
			try {
				// len cuts the string by characters before encoding, and 0 keeps the whole string:
				// abcdef with len 4 becomes abcd plus a zero byte, 5 bytes.
				String str = (len == 0 || len >= v.length()) ? v : v.substring(0, len);
				byte[] bs = str.getBytes(this.getStringCharset());
				buf = this.createByteBuffer(bs.length + 1);
				buf.put(bs);
				buf.put((byte) 0);
			} catch (UnsupportedEncodingException e) {
				buf = this.createByteBuffer(0);
			}
		}

		return buf;
	}

	protected ByteBuffer putStringEndWithEmptyNo(String v, int len) {
		ByteBuffer buf;
		if (v == null) {
			buf = this.createByteBuffer(0);
		} else {
			try {
				// Same cut as above without the terminator, so abcdef with len 4 gives 4 bytes
				// under a single-byte charset.
				String str = (len == 0 || len >= v.length()) ? v : v.substring(0, len);
				byte[] bs = str.getBytes(this.getStringCharset());
				buf = this.createByteBuffer(bs.length);
				buf.put(bs);

			} catch (UnsupportedEncodingException e) {
				buf = this.createByteBuffer(0);
			}
		}

		return buf;
	}

}
