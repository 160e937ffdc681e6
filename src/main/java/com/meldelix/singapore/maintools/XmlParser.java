package com.meldelix.singapore.maintools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import timber.log.Timber;

/**
 * Reads the server's XML replies (&lt;info&gt;&lt;p1&gt;...&lt;/p1&gt;...&lt;/info&gt;) with DOM.
 */
public class XmlParser {
    private static XmlParser instance;

    private XmlParser() {
    }

    public static synchronized XmlParser getInstance() {
        if (instance == null)
            instance = new XmlParser();
        return instance;
    }

    // The whole reply as a document; null when it is not XML.
    public Document getDomElement(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            Timber.e("getDomElement: %s", e.getMessage());
            return null;
        }
    }

    // The text of the first element with this tag inside item; "" when there is none.
    public String getValue(Element item, String tag) {
        NodeList list = item.getElementsByTagName(tag);
        if (list.getLength() == 0)
            return "";
        StringBuilder text = new StringBuilder();
        for (Node child = list.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
                text.append(child.getNodeValue());
        }
        return text.toString();
    }
}
