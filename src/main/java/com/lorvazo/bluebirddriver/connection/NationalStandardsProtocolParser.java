/*
 * Parses and builds delimited byte frames. combine prepends leftover bytes from the previous read,
 * and split cuts the stream at 0x7E delimiters. reverseTransform undoes escaping and transform
 * applies it. The header, body and tail are decoded by the decoder, which passes start indexes
 * through the header and message values. initial must run first; it builds the decoder and encoder
 * and requires a NationalStandardsProtocolXMLMapping.
 */
package com.lorvazo.bluebirddriver.connection;

import com.lorvazo.android.connection.BaseProtocolParser;
import com.lorvazo.android.connection.IProtocolXMLMapping;
import com.lorvazo.android.connection.Message;
import com.lorvazo.android.connection.MessageHeader;
import com.lorvazo.android.connection.MessageTail;
import com.lorvazo.android.connection.ProtocolXMLMapping;
import com.lorvazo.android.connection.TransformProtocolParser;
import com.lorvazo.android.exception.IllegallyMessageException;

import java.util.ArrayList;
import java.util.List;

public class NationalStandardsProtocolParser extends
        TransformProtocolParser<byte[]> {

    protected NationalStandardsProtocolDecoder decoder;
    protected NationalStandardsProtocolEncoder encoder;
    public static String charset = null;
    private ProtocolXMLMapping xmlMapping;

    @Override
    public void initial(IProtocolXMLMapping xmlMapping) {

        this.xmlMapping = (ProtocolXMLMapping) xmlMapping;

        this.decoder = new NationalStandardsProtocolDecoder(
                this.xmlMapping);
        this.encoder = new NationalStandardsProtocolEncoder(
                (NationalStandardsProtocolXMLMapping) this.xmlMapping);
        this.charset = this.xmlMapping.getEncode();
    }

    @Override
    protected byte[] encode0(Message message) {
        return this.encoder.encode(message);
    }

    @Override
    protected byte[] transform(byte[] before) {
        byte[] returnData = null;

        if (before == null) {

        } else {
            // Inner bytes are escaped, 0x7E becoming 7D 02 and 0x7D becoming 7D 01, while the
            // first and last bytes stay raw. Example: 7E 30 7E 7D 7E becomes 7E 30 7D 02 7D 01 7E.
            // Inputs of two bytes or fewer come back unchanged.
            if (before.length > 2) {
                List<Byte> temp = new ArrayList<Byte>();
                temp.add(before[0]);
                byte b;
                int i = 1;
                int lastIndex = before.length - 1;
                for (i = 1; i < lastIndex; i++) {
                    b = before[i];
                    if (b == 126) {
                        temp.add((byte) 125);
                        temp.add((byte) 2);
                    } else if (b == 125) {
                        temp.add((byte) 125);
                        temp.add((byte) 1);
                    } else {
                        temp.add(b);
                    }
                }

                temp.add(before[lastIndex]);

                returnData = new byte[temp.size()];
                for (i = 0; i < returnData.length; i++) {
                    returnData[i] = temp.get(i);
                }

                before = returnData;
            }
        }

        return before;
    }

    @Override
    protected byte[] reverseTransform(byte[] before) {
        byte[] returnData = null;

        if (before == null) {

        } else {
            // The loop stops before the last two bytes. If an escape pair consumed the
            // second-to-last byte, the flag keeps it from being copied again. Example: 7E 7D 02 7E
            // decodes to 7E 7E 7E, not 7E 7E 02 7E.
            if (before.length > 2) {
                List<Byte> temp = new ArrayList<Byte>();

                temp.add(before[0]);
                byte b, b1;
                int i = 1;
                int lastIndex = before.length - 2;
                boolean addLastTwo = true;
                for (i = 1; i < lastIndex; i++) {
                    b = before[i];
                    b1 = before[i + 1];
                    if (b == 0x7D && b1 == 0x02) {
                        temp.add((byte) 0x7E);
                        i++;
                        if (i == lastIndex) {
                            addLastTwo = false;
                        }
                    } else if (b == 0x7D && b1 == 0x01) {
                        temp.add((byte) 0x7D);
                        i++;
                        if (i == lastIndex) {
                            addLastTwo = false;
                        }
                    } else {
                        temp.add(b);
                    }
                }

                if (addLastTwo) {
                    temp.add(before[before.length - 2]);
                }
                temp.add(before[before.length - 1]);

                returnData = new byte[temp.size()];
                for (i = 0; i < returnData.length; i++) {
                    returnData[i] = temp.get(i);
                }
                before = returnData;
            }
        }

        return before;
    }

    @Override
    public MessageHeader parseHeader(byte[] data) throws IllegallyMessageException {
        return this.decoder.parseHeader(data);
    }

    @Override
    public MessageTail parseTail(byte[] data, MessageHeader header, Message message) throws IllegallyMessageException {
        // tailStartIndex must already be an Integer on the message; a missing value fails on
        // unboxing. bodyStartIndex below has the same rule on the header.
        int tailStartIndex = (Integer) message.getValue("tailStartIndex");
        return this.decoder.parseTail(data, tailStartIndex);
    }

    @Override
    public Message parseBody(byte[] data, MessageHeader header) throws IllegallyMessageException {
        int bodyStartIndex = (Integer) header.getValue("bodyStartIndex");
        return this.decoder.parseBody(data, header.getMessageId(),
                bodyStartIndex);
    }

    @Override
    protected byte[] combine(byte[] oldData, byte[] data) {
        // Leftover bytes from the previous split come first. With no leftover, the new data is
        // returned as is.
        if (oldData != null) {
            byte[] wholeData = new byte[oldData.length + data.length];
            System.arraycopy(oldData, 0, wholeData, 0, oldData.length);
            System.arraycopy(data, 0, wholeData, oldData.length, data.length);

            data = wholeData;
        }
        return data;
    }

    @Override
    protected BaseProtocolParser<byte[]>.SplitResult split(byte[] data) throws IllegallyMessageException {
        BaseProtocolParser<byte[]>.SplitResult result = new SplitResult();

        int i = 0;

        if (data != null && data.length > 0) {

            // A buffer must begin at a delimiter, or the whole buffer is rejected.
            if (data[0] != 0x7E) {
                throw new IllegallyMessageException();
            }

            i = 0;
            byte b, b1;
            int startIndex = 0;

            List<byte[]> datas = new ArrayList<byte[]>();
            for (i = 1; i < data.length; i++) {
                b = data[i];
                // Each 0x7E after the start closes a frame that includes both delimiters. Skipping
                // one index lands on the next frame's opening 0x7E, which must be there, and the
                // loop's own step then stops that byte from counting as a closer.
                if (b == 0x7E) {
                    byte[] oneData = new byte[i + 1 - startIndex];
                    System.arraycopy(data, startIndex, oneData, 0,
                            oneData.length);
                    datas.add(oneData);
                    i++;
                    startIndex = i;
                    if (startIndex < data.length) {
                        b1 = data[startIndex];
                        if (b1 != 0x7E) {
                            throw new IllegallyMessageException();
                        }
                    } else {
                        // 说明跳出循环了
                        break;
                    }
                }
            }

            byte[][] resultData = new byte[datas.size()][];
            for (i = 0; i < datas.size(); i++) {
                resultData[i] = datas.get(i);
            }
            result.datas = resultData;

            // Bytes after the last closed frame are kept as excess. Example: 7E 01 7E 7E 02 gives
            // the frame 7E 01 7E and the excess 7E 02. Null or empty input leaves datas unset.
            if (startIndex < data.length) {
                byte[] excessData = new byte[data.length - startIndex];

                System.arraycopy(data, startIndex, excessData, 0, excessData.length);
                result.excessData = excessData;
            }
        }

        return result;
    }

}
