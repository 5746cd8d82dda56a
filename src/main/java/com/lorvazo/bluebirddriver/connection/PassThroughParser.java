/*
 * Parses and encodes pass-through messages with rules loaded from the protocol_pass_through.xml
 * asset, through one instance created at class load. It skips the framing of its parent: input is
 * one frame with no escaping, encoding adds no length or check byte, and every parsed message is
 * tagged with the connection name passThrough. If the asset fails to load, initial never runs and
 * the decoder and encoder stay null.
 */
package com.lorvazo.bluebirddriver.connection;

import com.lorvazo.android.connection.BaseProtocolParser;
import com.lorvazo.android.connection.Message;
import com.lorvazo.android.exception.IllegallyMessageException;
import com.lorvazo.bluebirddriver.AppApplication;

import java.io.IOException;
import java.util.List;

public class PassThroughParser extends NationalStandardsProtocolParser {

    /**
     * Created during class initialization, so the application's assets must already be reachable.
     */
    private static PassThroughParser passThroughParser = new PassThroughParser();
    private String protocolFile = "protocol_pass_through.xml";

    private PassThroughParser() {
        NationalStandardsProtocolXMLMapping mapping = new NationalStandardsProtocolXMLMapping();
        try {
            mapping.initXML(AppApplication.getApplication().getAssets().open(protocolFile));
            this.initial(mapping);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static PassThroughParser getInstance() {
        return passThroughParser;
    }

    @Override
    protected byte[] encode0(Message message) {
        return this.encoder.encodePass(message);
    }

    @Override
    public List<Message> parse(byte[] data) throws IllegallyMessageException {
        System.out.println("pass through dataLen=" + data.length);
        List<Message> list = super.parse(data);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setConnectionName(
                        new String[]{"passThrough"});
            }

            return list;
        } else {
            return list;
        }
    }

    @Override
    protected BaseProtocolParser<byte[]>.SplitResult split(byte[] data) throws IllegallyMessageException {
        BaseProtocolParser<byte[]>.SplitResult result = new SplitResult();

        // The whole input is one frame, so nothing is held back as excess.
        result.datas = new byte[1][];
        result.datas[0] = data;
        return result;
    }

    @Override
    protected byte[] transform(byte[] before) {
        return before;
    }

    @Override
    protected byte[] reverseTransform(byte[] before) {
        return before;
    }

    @Override
    public byte[] encode(Message message) {
        return super.encode(message);
    }

}
