/*
 * Reads an XML stream into a flat map of the root's direct child elements, each element name
 * mapped to its trimmed text.
 */
package com.renbenix.obtenix.update;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 *    功能：解析服务器上的版本文件(version.xml)
 *    根元素下的每个子元素: 元素名 -> 文本, 如 version, name, url, plugin_version ...
 */
public class ParseXmlService {

    public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
        HashMap<String, String> hashMap = new HashMap<String, String>();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        // A malformed stream makes parse throw, and the exception passes to the caller.
        Document document = builder.parse(inStream);
        Element root = document.getDocumentElement();

        NodeList childNodes = root.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            // Text, comment and whitespace nodes between elements are skipped; attributes are
            // ignored.
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Element childElement = (Element) childNode;
                // getTextContent joins all nested text, and a repeated name keeps the last value;
                // for example <name> app </name> gives "name" -> "app".
                hashMap.put(childElement.getNodeName(), childElement.getTextContent().trim());
            }
        }
        return hashMap;
    }
}
