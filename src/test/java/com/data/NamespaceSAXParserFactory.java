package com.data;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Test host only: Android's SAX parser processes namespaces by default, so handlers get localName;
 * the JDK's does not. Registered in META-INF/services so ShopParser and CityParser read as on
 * Android.
 */
public class NamespaceSAXParserFactory extends SAXParserFactory {
	private SAXParserFactory f = SAXParserFactory.newDefaultInstance();

	public NamespaceSAXParserFactory() {
		f.setNamespaceAware(true);
	}

	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return f.newSAXParser();
	}

	public void setFeature(String name, boolean value) throws ParserConfigurationException,
			SAXNotRecognizedException, SAXNotSupportedException {
		f.setFeature(name, value);
	}

	public boolean getFeature(String name) throws ParserConfigurationException,
			SAXNotRecognizedException, SAXNotSupportedException {
		return f.getFeature(name);
	}
}
