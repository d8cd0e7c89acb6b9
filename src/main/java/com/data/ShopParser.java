/*
 * Reads a plist-style XML asset of shops into nested tables. A province name maps to a table of
 * city names, and each city maps to a Vector of Shop objects filled from key and value pairs.
 * startElement opens a container according to which levels are already open, and endElement files
 * finished containers one level up. The isProvinceKey, isCityKey and isShopKey flags decide which
 * slot the next key text fills.
 */
package com.data;

import android.content.Context;

import com.brivevik.NoSortHashTable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ShopParser extends DefaultHandler {
	private static final String PLIST = "plist";
	private static final String DICT = "dict";
	private static final String ARRAY = "array";
	private static final String KEY = "key";
	private static final String REAL = "real";
	private static final String STRING = "string";
	/**
	 * Stack of text buffers: one is pushed for each key, real or string element and popped when
	 * that element closes.
	 */
	private Vector<StringBuffer> textDataArray = new Vector<StringBuffer>();
	private boolean isText;
	private boolean isProvinceKey;
	private boolean isCityKey;
	private boolean isShopKey;
	private Shop shop;
	private Vector<Shop> shopInCity;
	private NoSortHashTable cityInProvince;
	/**
	 * Static result table; it stays null until a parse reaches the root dict.
	 */
	private static NoSortHashTable shops;
	private String parseringKey;
	private String cityKey;
	private String provinceKey;

	public static ShopParser parseXMLFile(Context context, String xmlFilename) {

		try {

			// obtain SAX Parser Factory
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			// the handler matches elements by localName, which only namespace processing fills
			saxFactory.setNamespaceAware(true);

			// get new SAX Parser
			SAXParser saxParser = saxFactory.newSAXParser();

			// obtain reader object
			XMLReader reader = saxParser.getXMLReader();

			InputStream is = context.getResources().getAssets().open(xmlFilename);

			BufferedReader in = new BufferedReader(new InputStreamReader(is));

			ShopParser xmlHandler = new ShopParser();

			reader.setContentHandler(xmlHandler);

			reader.parse(new InputSource(in));
			in.close();

			return xmlHandler;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Parses only while shops is null; if the asset cannot be opened it stays null and null is
	 * returned.
	 */
	public static NoSortHashTable getShops(Context context) {
		if (shops == null)
			ShopParser.parseXMLFile(context, "shop.xml");
		return shops;
	}

	public void startDocument() {

	}

	public void endDocument() throws SAXException {
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (PLIST.compareTo(localName) != 0) {
			// The first dict is the root, the next one inside it is a province's city table, and a
			// dict opened while both exist is a shop. Because the root is recognised only while
			// shops is null, the static table must still be empty when a parse starts.
			if (DICT.compareTo(localName) == 0) {
				if (shops == null) {
					shops = new NoSortHashTable();
					isProvinceKey = true;
				} else {
					if (cityInProvince == null) {
						cityInProvince = new NoSortHashTable();
						isCityKey = true;
					} else {
						if (shop == null) {
							shop = new Shop();
							isShopKey = true;
						}
					}
				}
			} else if (KEY.compareTo(localName) == 0) {
				textDataArray.add(new StringBuffer());
				isText = true;
			} else if (ARRAY.compareTo(localName) == 0) {
				shopInCity = new Vector<Shop>();
			} else if (REAL.compareTo(localName) == 0) {
				textDataArray.add(new StringBuffer());
				isText = true;
			} else if (STRING.compareTo(localName) == 0) {
				textDataArray.add(new StringBuffer());
				isText = true;
			}
		}
	}

	public void endElement(String uri, String elementName, String qName) throws SAXException {
		if (PLIST.compareTo(elementName) != 0) {
			if (DICT.compareTo(elementName) == 0) {
				// A closing dict with an open shop ends that shop. Otherwise, one with an open
				// city table files it under provinceKey and waits for the next province key. The
				// root's close matches neither case.
				if (shop != null) {
					shopInCity.add(shop);
					shop = null;
					isShopKey = false;
				} else {
					if (cityInProvince != null) {
						shops.put(provinceKey, cityInProvince);
						provinceKey = null;
						cityInProvince = null;
						isProvinceKey = true;
						isCityKey = false;
					}
				}
			} else if (KEY.compareTo(elementName) == 0) {
				// Shop is checked first, then city, then province, so the slot waiting innermost
				// takes the text. Example: inside a shop dict, key "name" sets parseringKey, and a
				// following string "X" becomes setVaule("name", "X").
				if (isShopKey){
					parseringKey = textDataArray.get(textDataArray.size() - 1).toString();
					isShopKey=false;
				}
				else if(isCityKey){
					cityKey = textDataArray.get(textDataArray.size() - 1).toString();
					isCityKey=false;
				}
				else if(isProvinceKey){
					provinceKey = textDataArray.get(textDataArray.size() - 1).toString();
					isProvinceKey=false;
				}
				textDataArray.remove(textDataArray.size() - 1);
				isText = false;
			} else if (ARRAY.compareTo(elementName) == 0) {
				// Filing the city's shop list re-arms isCityKey, so the next key in the province
				// dict names another city.
				cityInProvince.put(cityKey, shopInCity);
				cityKey = null;
				shopInCity = null;
				isCityKey = true;
			} else if (REAL.compareTo(elementName) == 0) {
				if (shop != null) {
					shop.setVaule(parseringKey, textDataArray.get(textDataArray.size() - 1).toString());
					parseringKey = null;
				}
				textDataArray.remove(textDataArray.size() - 1);
				isText = false;
				// After each value the shop waits for its next key.
				isShopKey = true;
			} else if (STRING.compareTo(elementName) == 0) {
				if (shop != null) {
					shop.setVaule(parseringKey, textDataArray.get(textDataArray.size() - 1).toString());
					parseringKey = null;
				}
				textDataArray.remove(textDataArray.size() - 1);
				isText = false;
				isShopKey = true;
			}
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (isText) {
			// SAX may split one text run across several calls, so the pieces are appended; text
			// outside key, real and string elements is dropped.
			textDataArray.get(textDataArray.size() - 1).append(ch, start, length);
		}
	}

	public void error(SAXParseException e) {

	}

	public void fatalError(SAXParseException e) {

	}
}
