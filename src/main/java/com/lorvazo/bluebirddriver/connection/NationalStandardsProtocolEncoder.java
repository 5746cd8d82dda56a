/*
 * Encodes messages into protocol frames. It first fills the fixed header and tail fields, then
 * lets the base encoder build the bytes. encode afterwards writes the length field and an XOR
 * check byte into the finished array. encodePass stops before those two steps.
 */
package com.lorvazo.bluebirddriver.connection;

import com.lorvazo.android.connection.ByteAEncoder;
import com.lorvazo.android.connection.Message;
import com.lorvazo.base.Util;
import com.lorvazo.bluebirddriver.data.UserInfo;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NationalStandardsProtocolEncoder extends ByteAEncoder {

    public NationalStandardsProtocolEncoder(NationalStandardsProtocolXMLMapping mapping) {
        super(mapping);
    }

    @Override
    public byte[] encode(Message message) {
        putCertainInfos(message);
        byte[] result = super.encode(message);
        putLength(result);
        putValidation(result);
        return result;
    }

    public byte[] encodePass(Message message) {
        putCertainInfos(message);
        return super.encode(message);
    }

    private void putCertainInfos(Message message) {
        // The same mapping byte is used as start and end symbol, so every frame is bracketed by
        // one delimiter.
        message.getHeader().putValue("startSymbol", ((NationalStandardsProtocolXMLMapping) this.mapping).startSymbol);
        message.getHeader().putValue("bodyProperty", 0);
        // Device id is 6 bytes: 0x10, then two zero bytes, then the first three bytes of the
        // converted driver id.
        byte[] deviceId = new byte[6];
        deviceId[0] = 0x10;
        byte[] copyBytes = null;
        // A driver id longer than 6 keeps its last 6 characters, and a shorter one is left-padded
        // with '0'. Example: "1234" becomes "001234".
        if (UserInfo.getInstance().getDriverId().length() > 6) {
            copyBytes = Util.bcdStr2ByteArr(UserInfo.getInstance().getDriverId().substring(UserInfo.getInstance().getDriverId().length() - 6));
        } else if (UserInfo.getInstance().getDriverId().length() < 6) {
            StringBuffer temp = new StringBuffer(UserInfo.getInstance().getDriverId());
            while (temp.length() != 6)
                temp.insert(0, "0");

            copyBytes = Util.bcdStr2ByteArr(temp.toString());
        } else {
            copyBytes = Util.bcdStr2ByteArr(UserInfo.getInstance().getDriverId());
        }
        System.arraycopy(copyBytes, 0, deviceId, 3, 3);
        message.getHeader().putValue("deviceId", deviceId);

        // Zero placeholder; encode overwrites it after the frame bytes exist.
        message.getTail().putValue("validation", 0);
        message.getTail().putValue("endSymbol", ((NationalStandardsProtocolXMLMapping) this.mapping).startSymbol);
    }

    private void putLength(byte[] result) {
        ByteBuffer buf = this.createByteBuffer(2);
        // Example: a 40-byte frame stores 25 as 0x00 0x19 in bytes 3 and 4.
        buf.putShort((short) (result.length - 15));
        buf.flip();
        System.arraycopy(buf.array(), 0, result, 3, 2);
    }

    private void putValidation(byte[] result) {
        // XORs bytes 1 through length-3 into byte length-2. The start byte and the final end byte
        // are excluded. Example: for 7E a b c ? 7E the check is a^b^c.
        int endIndex = result.length - 2;
        byte valCode = result[1];
        for (int i = 2; i < endIndex; i++) {
            valCode ^= result[i];
        }
        result[endIndex] = valCode;
    }

    @Override
    protected ByteBuffer putString(final String str) {
        // Strings are zero-terminated. Null, or a charset the platform lacks, encodes as nothing.
        if (str == null) {
            return this.createByteBuffer(0);
        } else {
            try {
                final byte[] buf = str.getBytes(this.getStringCharset());
                ByteBuffer data = this.createByteBuffer(buf.length + 1);
                data.put(buf);
                data.put((byte) 0);
                return data;
            } catch (UnsupportedEncodingException e) {
                return this.createByteBuffer(0);
            }
        }
    }

    @Override
    protected ByteOrder getByteOrder() {
        return ByteOrder.BIG_ENDIAN;
    }
}
