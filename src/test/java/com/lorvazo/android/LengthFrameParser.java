package com.lorvazo.android;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.lorvazo.android.connection.ByteADecoder;
import com.lorvazo.android.connection.ByteAEncoder;
import com.lorvazo.android.connection.IProtocolXMLMapping;
import com.lorvazo.android.connection.Message;
import com.lorvazo.android.connection.MessageHeader;
import com.lorvazo.android.connection.MessageTail;
import com.lorvazo.android.connection.ProtocolXMLMapping;
import com.lorvazo.android.connection.TransformProtocolParser;
import com.lorvazo.android.exception.IllegallyMessageException;

/**
 * Test parser: each frame is a one-byte length followed by that many bytes, decoded and encoded
 * through the framework's mapping-driven codec.
 */
public class LengthFrameParser extends TransformProtocolParser<byte[]> {

	private ByteADecoder decoder;
	private ByteAEncoder encoder;

	@Override
	public void initial(IProtocolXMLMapping pmapping) {
		ProtocolXMLMapping mapping = (ProtocolXMLMapping) pmapping;
		decoder = new ByteADecoder(mapping) {
			protected ByteOrder getByteOrder() {
				return ByteOrder.BIG_ENDIAN;
			}

			protected int getTailLength() {
				return 0;
			}

			protected byte[] getStringBytes(ByteBuffer buf, int len) {
				byte[] b = new byte[len];
				buf.get(b);
				return b;
			}
		};
		encoder = new ByteAEncoder(mapping) {
			protected ByteOrder getByteOrder() {
				return ByteOrder.BIG_ENDIAN;
			}

			protected ByteBuffer putString(String value) {
				return ByteBuffer.wrap(value.getBytes());
			}
		};
	}

	protected byte[] combine(byte[] excessData, byte[] data) {
		if (excessData == null) {
			return data;
		}
		byte[] all = Arrays.copyOf(excessData, excessData.length + data.length);
		System.arraycopy(data, 0, all, excessData.length, data.length);
		return all;
	}

	protected SplitResult split(byte[] data) throws IllegallyMessageException {
		List<byte[]> frames = new ArrayList<byte[]>();
		int i = 0;
		while (i < data.length && i + 1 + (data[i] & 0xff) <= data.length) {
			frames.add(Arrays.copyOfRange(data, i, i + 1 + (data[i] & 0xff)));
			i += 1 + (data[i] & 0xff);
		}
		return new SplitResult(frames.toArray(new byte[0][]), Arrays.copyOfRange(data, i, data.length));
	}

	protected byte[] reverseTransform(byte[] data) {
		return Arrays.copyOfRange(data, 1, data.length);
	}

	protected byte[] encode0(Message message) {
		return encoder.encode(message);
	}

	protected byte[] transform(byte[] data) {
		byte[] frame = new byte[data.length + 1];
		frame[0] = (byte) data.length;
		System.arraycopy(data, 0, frame, 1, data.length);
		return frame;
	}

	public MessageHeader parseHeader(byte[] data) throws IllegallyMessageException {
		return decoder.parseHeader(data);
	}

	public Message parseBody(byte[] data, MessageHeader header) throws IllegallyMessageException {
		return decoder.parseBody(data, header.getValue("messageId"), (Integer) header.getValue("bodyStartIndex"));
	}

	public MessageTail parseTail(byte[] data, MessageHeader header, Message message) throws IllegallyMessageException {
		return decoder.parseTail(data, (Integer) message.getValue("tailStartIndex"));
	}
}
