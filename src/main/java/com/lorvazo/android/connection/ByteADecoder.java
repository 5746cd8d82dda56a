/*
 * Turns a received byte array into header, body and tail values, driven by column lists from the
 * protocol mapping. parseHeader reads the head columns from offset 0 and stores where the body
 * begins. parseBody takes that offset and the message id, picks the downstream column list and
 * stores where the tail begins, and parseTail reads from that offset. All three go through read,
 * which walks the columns with readNode; readNode handles loops, conditional branches and
 * references by recursion and passes plain fields to readColumnNode. Subclasses set the byte order
 * and the tail length, and decide how string bytes are taken.
 */
package com.lorvazo.android.connection;

import com.lorvazo.android.exception.IllegallyMessageException;
import com.lorvazo.android.util.CommonUtil;
import com.lorvazo.android.util.MapedValues;
import com.lorvazo.base.Util;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;

public abstract class ByteADecoder {

	protected ProtocolXMLMapping mapping;

	public ByteADecoder(ProtocolXMLMapping mapping) {
		this.mapping = mapping;
	}

	/**
	 * 新建消息头，并将消息体第一个字段所在的位置放入消息头，属性名为bodyStartIndex
	 */
	public MessageHeader parseHeader(byte[] data) throws IllegallyMessageException {
		MessageHeader header = new MessageHeader();
		int startIndex = 0;
		try {
			// Any failure while reading, including buffer underflow, is rethrown as
			// IllegallyMessageException. Example: head columns UINT16 then UINT32 give
			// bodyStartIndex 6.
			startIndex = read(mapping.headMapping, header, data, startIndex, null);
			header.putValue("bodyStartIndex", startIndex);
		} catch (Exception e) {
			throw new IllegallyMessageException(e);
		}
		return header;
	}

	/**
	 * 从指定位置解析消息尾
	 */
	public MessageTail parseTail(byte[] data, int tailStartIndex) throws IllegallyMessageException {
		MessageTail tail = new MessageTail();
		try {
			read(mapping.tailMapping, tail, data, tailStartIndex, null);
		} catch (Exception e) {
			throw new IllegallyMessageException(e);
		}
		return tail;
	}

	/**
	 * 解析消息体，并将消息尾的起始位置放入消息对象，属性名为tailStartIndex
	 */
	public Message parseBody(byte[] data, Object messageId, int bodyStartIndex) throws IllegallyMessageException {
		Message message = new Message();
		// Body layouts for received messages sit under the "down" key. An id with no list makes
		// read return bodyStartIndex unchanged, so tailStartIndex equals it.
		Map<Object, List<ProtocolColumn>> typeMap = mapping.bodyMapping.get("down");
		List<ProtocolColumn> bc = typeMap.get(messageId);
		try {
			int tailStartIndex = read(bc, message, data, bodyStartIndex, messageId);
			message.putValue("tailStartIndex", tailStartIndex);
		} catch (Exception e) {
			throw new IllegallyMessageException(e);
		}
		return message;
	}

	/**
	 * 从给定的字节数组的指定位置提取 指定的字段数据,
	 * 
	 * @param list
	 *            需要提取的字段
	 * @param ht
	 *            存放值的ht
	 * @param data
	 *            进行提取的字节数组
	 * @param startIndex
	 *            提取开始的下标
	 */
	protected int read(List<ProtocolColumn> list, MapedValues ht, byte[] data, int startIndex, Object messageId) {
		// Copying the rest of the array puts buffer position 0 at data[startIndex]. The offset is
		// made absolute again by adding each column's length to startIndex.
		byte[] t = new byte[data.length - startIndex];
		System.arraycopy(data, startIndex, t, 0, t.length);
		ByteBuffer buf = ByteBuffer.wrap(t);
		buf.order(this.getByteOrder());

		int endIndex = startIndex;
		ProtocolColumn c = null;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				c = list.get(i);
				// Top-level columns get no prefix; the loop branches below add index suffixes to
				// field names.
				int len = readNode(c, ht, buf, null, messageId);
				endIndex += len;
			}
			return endIndex;
		} else {
			return endIndex;
		}
	}

	protected int readNode(ProtocolColumn c, MapedValues ht, ByteBuffer buf, String prefix, Object messageId) {
		int len = 0;
		if (c.isLoopNode) {
			String referenceName = c.referenceName;
			if (referenceName != null && referenceName.equals("endSymbol")) {
				int index = 0;
				// Open-ended loop: the loop columns repeat while more bytes than the tail length
				// remain. It stops early if a pass consumed nothing, so an empty loop list cannot
				// spin forever.
				while (buf.remaining() > this.getTailLength()) {
					int loopStart = buf.position();
					for (int i = 0; i < c.loopList.size(); i++) {
						ProtocolColumn lc = c.loopList.get(i);

						String newPrefix = null;
						if (prefix != null) {
							// Indexes are appended to any outer prefix, so field amount in inner
							// pass 2 of outer pass 1 is stored as amount12.
							newPrefix = prefix + String.valueOf(index);
						} else {
							newPrefix = String.valueOf(index);
						}

						len += readNode(lc, ht, buf, newPrefix, messageId);
					}
					index++;
					if (buf.position() == loopStart) {
						break;
					}
				}
				// The pass count is stored under the loop's own name plus prefix. The encoder
				// reads it back from there to repeat the loop.
				if (prefix != null) {
					ht.putValue(c.name + prefix, index);
				} else {
					ht.putValue(c.name, index);
				}

			} else {
				if (prefix != null) {
					referenceName = referenceName + prefix;
				}
				// Counted loop: the count is a field decoded earlier, looked up with the same
				// prefix as this loop.
				int loopNumber = Integer.parseInt(ht.getValue(referenceName).toString());
				for (int k = 0; k < loopNumber; k++) {
					// Running out of bytes before all passes are read propagates as an underflow,
					// which the parse methods turn into IllegallyMessageException.
					if (!buf.hasRemaining()) {
						throw new BufferUnderflowException();
					}
					for (int i = 0; i < c.loopList.size(); i++) {
						ProtocolColumn lc = c.loopList.get(i);

						String newPrefix = null;
						if (prefix != null) {
							newPrefix = prefix + String.valueOf(k);
						} else {
							newPrefix = String.valueOf(k);
						}

						len += readNode(lc, ht, buf, newPrefix, messageId);
					}

				}
			}

		} else if (c.isConditionKey) {

			// The key field is read first so that its value can select branch columns from
			// conditionMap. With no match, only the key field is consumed.
			len += readColumnNode(c, ht, buf, prefix);

			String conditionKey = mapping.conditionKey(messageId, c.keyColumnName, ht.getValue(prefix == null ? c.keyColumnName
					: c.keyColumnName + prefix));
			List<ProtocolColumn> cs = mapping.conditionMap.get(conditionKey);
			if (cs != null) {
				for (int i = 0; i < cs.size(); i++) {
					ProtocolColumn lc = cs.get(i);
					len += readNode(lc, ht, buf, prefix, messageId);
				}
			} else {
				System.out.println("can not find the condition list of key:" + conditionKey);
			}
		} else if (c.isReference) {
			// Shared column groups are expanded in place with the current prefix, so their fields
			// land beside the caller's.
			List<ProtocolColumn> cs = mapping.referenceMapping.get(c.referenceName);
			for (int i = 0; i < cs.size(); i++) {
				ProtocolColumn lc = cs.get(i);
				len += readNode(lc, ht, buf, prefix, messageId);
			}
		} else {

			len = readColumnNode(c, ht, buf, prefix);
		}
		return len;
	}

	protected int readColumnNode(ProtocolColumn c, MapedValues ht, ByteBuffer buf, String loopIndex) {
		// The returned length is the configured one unless the length is referenced. Callers add
		// it to the offset even when reading fails below.
		int len = c.length; // reall length

		try {
			if (c.isReferenceLength) {
				String referenceName = c.referenceName;
				if (referenceName != null && referenceName.equals("endSymbol")) {
					// An endSymbol length takes every byte before the tail: 20 bytes remaining
					// with a 4-byte tail gives 16.
					len = buf.remaining() - this.getTailLength();
				} else {
					if (loopIndex != null) {
						referenceName = referenceName + loopIndex;
					}
					len = Integer.parseInt(ht.getValue(referenceName).toString());
					// This underflow is caught by the handler at the end of the method, which
					// prints it and leaves the field unset.
					if (len < 0 || len > buf.remaining()) {
						throw new BufferUnderflowException();
					}
				}
			}
			String name = c.name;
			if (loopIndex != null) {
				name = name + loopIndex;
			}
			if ("INT8".equals(c.type)) {
				ht.putValue(name, buf.get());
			} else if ("UINT8".equals(c.type)) {
				ht.putValue(name, CommonUtil.toUnsign(buf.get()));
			} else if ("BYTEA".equals(c.type)) {
				byte[] t = new byte[len];
				buf.get(t);
				ht.putValue(name, t);
			} else if ("INT16".equals(c.type)) {
				ht.putValue(name, buf.getShort());
			} else if ("UINT16".equals(c.type)) {
				ht.putValue(name, CommonUtil.toUnsign(buf.getShort()));
			} else if ("INT32".equals(c.type)) {
				ht.putValue(name, buf.getInt());
			} else if ("UINT32".equals(c.type)) {
				ht.putValue(name, CommonUtil.toUnsign(buf.getInt()));
			} else if ("STRING".equals(c.type)) {

				try {
					// A referenced length of zero gives an empty string without asking the
					// subclass for bytes.
					if (c.isReferenceLength && len == 0) {
						ht.putValue(name, "");
					} else {
						ht.putValue(name, new String(getStringBytes(buf, len), mapping.encode));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if ("BCD".equals(c.type)) {
				byte[] t = new byte[len];
				buf.get(t);
				ht.putValue(name, Util.byteArr2BcdStr(t, 0, len));
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error when read column:" + c.name);
		}
		return len;
	}

	protected abstract ByteOrder getByteOrder();

	protected abstract int getTailLength();

	protected abstract byte[] getStringBytes(ByteBuffer buf, int len);

}
