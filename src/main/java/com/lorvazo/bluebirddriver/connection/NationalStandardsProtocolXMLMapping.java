/*
 * Extends the XML protocol mapping with the frame start byte. It defaults to 0x7E and is replaced
 * by the root element's required start attribute.
 */
package com.lorvazo.bluebirddriver.connection;

import com.lorvazo.android.connection.ProtocolXMLMapping;
import com.lorvazo.android.util.CommonUtil;

import org.w3c.dom.Element;

public class NationalStandardsProtocolXMLMapping extends ProtocolXMLMapping {

    byte startSymbol = 0x7E;

    @Override
    protected void read(Element main) {
        super.read(main);
        this.startSymbol = CommonUtil.OX2Byte(main.getAttributes().getNamedItem("start").getTextContent());
    }
}
