/*
 * Holds key/value settings read from XML in a single shared HashMap. Each "ele" child of the root
 * adds its "name" and "value" attributes. The file-path and stream variants use the same parser.
 * Repeated init calls merge: same names are overwritten and other entries remain.
 */
package com.lorvazo.bluebirddriver;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 读取配置类
 */
public class Config {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static Config INSTANCE = new Config();

    private Config() {

    }

    public static Config getInstance() {
        return INSTANCE;
    }

    private Map<String, String> configMapping = new HashMap<String, String>();

    public void init(String config) throws Exception {
        // Opens the path as a FileInputStream and hands it to the same parser as the stream
        // variant.
        InputStream in = new FileInputStream(config);
        readConfigFile(in);
    }

    public void init(InputStream in) throws Exception {
        readConfigFile(in);
    }

    @SuppressWarnings("unchecked")
    private void readConfigFile(InputStream in) throws Exception {
        SAXReader reader = new SAXReader();
        // 禁止DOCTYPE，防止外部实体注入
        reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = reader.read(in);
        Element settings = doc.getRootElement();
        // Only direct children of the root named "ele" are read; other elements are ignored.
        List<Element> list = settings.elements("ele");
        for (Element ele : list) {
            String name = ele.attributeValue("name");
            String value = ele.attributeValue("value");
            // A missing attribute yields null, which HashMap stores as is; a repeated name keeps
            // the last value read.
            configMapping.put(name, value);
        }
    }

    /**
     * Returns the live map, not a copy, so changes made by a caller are seen by every other
     * reader.
     */
    public Map<String, String> getConfigMapping() {
        return configMapping;
    }
}
