/*
 * Loads a protocol description from XML into column lists that a parser can walk. parseXML, also
 * reached through initXML, reads the root's encode and version attributes, optional named
 * reference blocks, then the header, the tail and every message under body. parseNode turns each
 * element into a ProtocolColumn and recurses into loops; condition elements are not returned as
 * columns but stored in conditionMap under a key built by conditionKey. Body messages are grouped
 * by their type attribute and then by id, and a message may reuse an earlier message's columns
 * through copyId.
 */
package com.lorvazo.android.connection;

import android.util.Log;

import com.lorvazo.android.util.CommonUtil;
import com.lorvazo.base.xml.XmlParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProtocolXMLMapping implements IProtocolXMLMapping
{
    protected List<ProtocolColumn> headMapping = new ArrayList<ProtocolColumn>();
    protected List<ProtocolColumn> tailMapping = new ArrayList<ProtocolColumn>();
    /**
     * Message type attribute to message id to columns; an id written with a 0x prefix is an
     * Integer key, any other id stays the String from the XML.
     */
    public Map<String, Map<Object, List<ProtocolColumn>>> bodyMapping = new HashMap<String, Map<Object, List<ProtocolColumn>>>();
    /**
     * Reference name to the columns of that block; parseXML never clears it, so names from an
     * earlier load stay unless redefined.
     */
    public Map<String, List<ProtocolColumn>> referenceMapping = new HashMap<String, List<ProtocolColumn>>();
    /**
     * Condition key to the columns used when that key column holds that value; filled as a side
     * effect of parseNode and not cleared between loads.
     */
    public Map<Object, List<ProtocolColumn>> conditionMap = new HashMap<Object, List<ProtocolColumn>>();
    public String encode;
    protected byte version;

    public String getEncode() {
        return encode;
    }

    public byte getVersion() {
        return version;
    }

    /**
     * Keeps the non-null results in order; whitespace text nodes and condition elements both come
     * back null, so only column, loop and reference entries remain.
     */
    private List<ProtocolColumn> parseByParent(Node parent, Object messageId)
    {
        List<ProtocolColumn> list = new ArrayList<ProtocolColumn>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            ProtocolColumn c = parseNode(nodes.item(i), messageId);
            if (c != null)
            {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * Returns null for any node not handled below; messageId is passed down so conditions nested
     * in loops get the same key prefix.
     */
    private ProtocolColumn parseNode(Node node, Object messageId)
    {
        ProtocolColumn column = null;
        if ("column".endsWith(node.getNodeName()))
        {
            column = parseColumnNode(node);
        } else if (ProtocolColumn.LOOP_NODE_NAME.equals(node.getNodeName()))
        {
            NodeList loop = node.getChildNodes();

            column = new ProtocolColumn();
            column.isLoopNode = true;
            // name and number are required; substring(1) drops the first character of number, so
            // "$count" becomes "count".
            column.name = node.getAttributes().getNamedItem("name").getTextContent();
            column.referenceName = node.getAttributes().getNamedItem("number").getTextContent().substring(1);


            for (int k = 0; k < loop.getLength(); k++)
            {
                Node loopCol = loop.item(k);
                ProtocolColumn ic = parseNode(loopCol, messageId);
                if (ic != null)
                {
                    column.loopList.add(ic);
                }
            }
        } else if(ProtocolColumn.CONDITION_NODE_NAME.equals(node.getNodeName()))
        {
            // column1 only carries the name and key column; it is never returned.
            ProtocolColumn column1 = new ProtocolColumn();
            column1.name = node.getAttributes().getNamedItem("name").getTextContent();
            column1.referenceName = node.getAttributes().getNamedItem("keyColumn").getTextContent().substring(1);

            // keyValueType picks the key form: INT8 and UINT8 become a byte, UINT16 a short,
            // UINT32 an int, BCD and BYTEA stay text; any other type leaves conditionKey null, so
            // the list is stored under the null key.
            String keyValueType = node.getAttributes().getNamedItem("keyValueType").getTextContent();
            String keyValue = node.getAttributes().getNamedItem("keyValue").getTextContent();
            String conditionKey = null;
            if("INT8".equals(keyValueType))
            {
                byte keyVlaue0 = CommonUtil.OX2Byte(keyValue.toString());
                conditionKey = conditionKey(messageId, column1.referenceName, keyVlaue0);
            }
            if("UINT8".equals(keyValueType)){
                byte keyVlaue0 = CommonUtil.OX2Byte(keyValue.toString());
                conditionKey = conditionKey(messageId, column1.referenceName, keyVlaue0);
            }
            if("UINT16".equals(keyValueType)){
                short keyVlaue0 = CommonUtil.OX2Short(keyValue.toString());
                conditionKey = conditionKey(messageId, column1.referenceName, keyVlaue0);
            }
            if("UINT32".equals(keyValueType))
            {
                int keyVlaue0 = CommonUtil.OX2Int(keyValue.toString());
                conditionKey = conditionKey(messageId, column1.referenceName, keyVlaue0);
            }
            if("BCD".equals(keyValueType)){
                String keyVlaue0 = keyValue.toString();
                conditionKey = conditionKey(messageId, column1.referenceName, keyVlaue0);
            }
            if("BYTEA".equals(keyValueType)){
                String keyVlaue0 = keyValue.toString();
                conditionKey = conditionKey(messageId, column1.referenceName, keyVlaue0);
                System.out.println("save conditionKey: " + conditionKey);
            }
            NodeList conditions = node.getChildNodes();

            List<ProtocolColumn> conditionList =new ArrayList<ProtocolColumn>();
            for (int k = 0; k <conditions.getLength() ; k++)
            {
                Node conditionCol = conditions.item(k);
                ProtocolColumn ic = parseNode(conditionCol, messageId);
                if (ic != null)
                {
                    conditionList.add(parseNode(conditionCol, messageId));
                }

            }
            // The key holds the message id, so the same pair under two messages keeps two entries.
            conditionMap.put(conditionKey, conditionList);
            // Returning null keeps the condition out of the surrounding list; its columns exist
            // only in conditionMap.
            return null;
        }else if(ProtocolColumn.REFERENCE_NODE_NAME.equals(node.getNodeName()))
        {
            // A reference entry carries only the block name; its columns are those in
            // referenceMapping under that name.
            column = new ProtocolColumn();
            column.isReference = true;
            column.referenceName = node.getAttributes().getNamedItem("name").getTextContent();
        }
        return column;
    }

    private ProtocolColumn parseColumnNode(Node aColumn)
    {
        ProtocolColumn c = new ProtocolColumn();
        NamedNodeMap atts = aColumn.getAttributes();
        c.name = atts.getNamedItem("name").getTextContent();
        if (atts.getNamedItem("type") != null)
        {
            c.type = atts.getNamedItem("type").getTextContent();
        }
        if (atts.getNamedItem("length") != null)
        {
            String len = atts.getNamedItem("length").getTextContent();
            // A length "$len" sets isReferenceLength and referenceName "len" and leaves length 0;
            // otherwise the text must parse as a decimal int, e.g. "4" gives 4.
            if (len.startsWith("$")) {
                c.isReferenceLength = true;
                c.referenceName = len.substring(1);
            }
            else {
                c.length = Integer.parseInt(len);
            }
        }

        if (atts.getNamedItem("conditionKey") != null)
        {
            // keyColumn is read only when conditionKey is present; Boolean.parseBoolean treats any
            // text but "true", in any case, as false.
            c.isConditionKey = Boolean.parseBoolean(atts.getNamedItem(
                    "conditionKey").getTextContent());
            Node keyc = atts.getNamedItem("keyColumn");
            if (keyc != null)
            {
                c.keyColumnName = keyc.getTextContent();
            }
        }

        if (atts.getNamedItem("isVirtual") != null)
        {
            c.isVirtual = Boolean.parseBoolean(atts.getNamedItem("isVirtual").getTextContent());
        }
        if (atts.getNamedItem("stringEndWithEmpty") != null)
        {
            c.stringEndWithEmpty = atts.getNamedItem("stringEndWithEmpty").getTextContent();
        }
        return c;
    }

    /**
     * BCD and BYTEA values keep the attribute text, so message 0x9C01 with keyColumn "$type" and
     * keyValue "12" gives "39937:type:12".
     */
    public String conditionKey(Object messageId, String keyColumnName, Object keyColumnValue)
    {
        // Values are appended in their toString form, so numeric ids and keys appear in decimal;
        // header, tail and reference conditions get the prefix from (byte) 0, e.g. "0:type:12".
        StringBuffer buffer = new StringBuffer();
        buffer.append(messageId).append(":").append(keyColumnName).append(":").append(keyColumnValue);
        return buffer.toString();
    }

    @Override
    public void initXML(InputStream in){
        parseXML(in);
    }

    public void parseXML(InputStream in)
    {
        // If the XML fails to parse, the method returns after this reset, leaving these three
        // empty while encode, version and the other maps keep earlier values.
        headMapping.clear();
        tailMapping.clear();
        bodyMapping.clear();
        Element doc;
        try
        {
            doc = XmlParser.parse(in);
        } catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        // Subclass hook run before any section or root attribute is read.
        read(doc);
        NamedNodeMap atts = doc.getAttributes();
        encode = atts.getNamedItem("encode").getTextContent();
        version = CommonUtil.OX2Byte(atts.getNamedItem("version").getTextContent());
        // reference_body is optional and read before the other sections; only its reference
        // children count.
        Node reference_body = doc.getElementsByTagName("reference_body").item(0);
        if(null!=reference_body) {
            NodeList references = reference_body.getChildNodes();
            for (int i = 0; i < references.getLength(); i++) {
                Node reference = references.item(i);
                if (ProtocolColumn.REFERENCE_NODE_NAME.equals(reference.getNodeName())) {
                    String referenceName = reference.getAttributes().getNamedItem("name").getTextContent();
                    // Reference blocks, header and tail all pass id (byte) 0, so condition keys
                    // inside them start with "0:".
                    List<ProtocolColumn> cs = parseByParent(reference, (byte) 0);
                    Log.d("XML", referenceName);
                    referenceMapping.put(referenceName, cs);
                }
            }
        }
        // header, tail and body must each exist; only the first element of each name is read.
        Node header = doc.getElementsByTagName("header").item(0);
        headMapping = parseByParent(header, (byte) 0);
        Node tail = doc.getElementsByTagName("tail").item(0);
        tailMapping = parseByParent(tail, (byte) 0);
        Node body = doc.getElementsByTagName("body").item(0);

        NodeList bodys = body.getChildNodes();
        for (int i = 0; i < bodys.getLength(); i++)
        {
            Node aMessage = bodys.item(i);
            if ("message".equals(aMessage.getNodeName()))
            {
                String messageIdStr = aMessage.getAttributes().getNamedItem("id").getTextContent();
                Object o = messageIdStr;
                // The prefix check ignores case; an id such as "12" stays the String "12".
                if (messageIdStr.toLowerCase().startsWith("0x"))
                {
                    o = CommonUtil.OX2Int(messageIdStr);
                }
                String type = aMessage.getAttributes().getNamedItem("type").getTextContent();
                // Messages of one type share an inner map, created when the type is first seen and
                // registered by the put below.
                Map<Object, List<ProtocolColumn>> typeMap = bodyMapping.get(type);
                if (typeMap == null)
                {
                    typeMap = new HashMap<Object, List<ProtocolColumn>>();
                }
                Node copy = aMessage.getAttributes().getNamedItem("copyId");
                if (copy != null)
                {
                    // copyType is required with copyId. The source must already be in bodyMapping,
                    // so it has to appear earlier in body, and as the lookup key is an Integer it
                    // must have been declared with a 0x id.
                    String copyType = aMessage.getAttributes().getNamedItem("copyType").getTextContent();
                    // message ids are stored as Integer keys, so look the copy source up the same way
                    int copyId = CommonUtil.OX2Int(copy.getTextContent());
                    Map<Object, List<ProtocolColumn>> copyFrom = bodyMapping.get(copyType);
                    if (copyFrom != null && copyFrom.containsKey(copyId))
                    {
                        List<ProtocolColumn> cs = copyFrom.get(copyId);
                        // Both ids now map to the same List instance, so a later change to it
                        // shows under both.
                        typeMap.put(o, cs);
                        bodyMapping.put(type, typeMap);
                    } else
                    {
                        // A missing source is only logged; this message gets no entry.
                        System.out.println(
                                "Can not find message id " + copy.getTextContent()
                                        + " from loaded container for message id "
                                        + messageIdStr
                                        + ",please confirm the announce order");
                    }
                } else
                {
                    List<ProtocolColumn> cs = parseByParent(aMessage, o);
                    typeMap.put(o, cs);
                    bodyMapping.put(type, typeMap);
                }
            }
        }
        System.out.println();
    }

    protected void read(Element root)
    {

    }

    public List<ProtocolColumn> getHeadMapping() {
        return headMapping;
    }

    /**
     * Keeps the given list itself; the next parseXML clears it and then replaces it.
     */
    public void setHeadMapping(List<ProtocolColumn> headMapping) {
        this.headMapping = headMapping;
    }

    public Map<String, Map<Object, List<ProtocolColumn>>> getBodyMapping() {
        return bodyMapping;
    }

    /**
     * The next parseXML clears and refills the given map in place.
     */
    public void setBodyMapping(Map<String, Map<Object, List<ProtocolColumn>>> bodyMapping) {
        this.bodyMapping = bodyMapping;
    }

    public Map<String, List<ProtocolColumn>> getReferenceMapping() {
        return referenceMapping;
    }

    /**
     * parseXML never clears the given map; later loads add to it.
     */
    public void setReferenceMapping(Map<String, List<ProtocolColumn>> referenceMapping) {
        this.referenceMapping = referenceMapping;
    }

    public Map<Object, List<ProtocolColumn>> getConditionMap() {
        return conditionMap;
    }

    public void setConditionMap(Map<Object, List<ProtocolColumn>> conditionMap) {
        this.conditionMap = conditionMap;
    }




}
