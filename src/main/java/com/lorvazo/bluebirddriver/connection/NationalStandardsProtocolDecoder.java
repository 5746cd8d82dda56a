/*
 * Decodes frames of the protocol as big-endian, with a two-byte tail. A string field either has a
 * fixed length or ends at a zero byte.
 */
package com.lorvazo.bluebirddriver.connection;

import com.lorvazo.android.connection.ByteADecoder;
import com.lorvazo.android.connection.ProtocolXMLMapping;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

class NationalStandardsProtocolDecoder extends ByteADecoder {

    public NationalStandardsProtocolDecoder(ProtocolXMLMapping protocolXMLMapping) {
        super(protocolXMLMapping);
    }

    @Override
    protected byte[] getStringBytes(ByteBuffer buf, int length) {
        // A length of zero or less means read up to a zero byte, which is consumed but left out of
        // the result. Example: 41 42 00 43 yields {41,42}, and the buffer stops before 43. Without
        // a zero byte, the rest of the buffer is returned.
        if (length <= 0) {
            List<Byte> l = new ArrayList<Byte>();

            while (buf.hasRemaining()) {
                Byte b = buf.get();
                if (b == 0) {
                    break;
                }
                l.add(b);
            }
            byte[] data = new byte[l.size()];
            for (int i = 0; i < data.length; i++) {
                data[i] = l.get(i);
            }

            return data;
        } else {
            // A fixed length needs that many bytes remaining; otherwise ByteBuffer.get throws.
            byte[] data = new byte[length];
            buf.get(data);
            return data;
        }
    }

    @Override
    protected ByteOrder getByteOrder() {
        return ByteOrder.BIG_ENDIAN;
    }

    @Override
    protected int getTailLength() {
        return 2;
    }
}
