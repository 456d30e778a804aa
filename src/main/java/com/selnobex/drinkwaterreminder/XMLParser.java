package com.selnobex.drinkwaterreminder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the ad server's banner.xml with the platform's DOM parser. A malformed document throws.
 */
public class XMLParser {

    public Document getDomElement(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Returns the text of e's first element named tag.
     */
    public String getValue(Element e, String tag) {
        return e.getElementsByTagName(tag).item(0).getTextContent();
    }
}
