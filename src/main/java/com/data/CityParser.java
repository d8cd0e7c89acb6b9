/*
 * Loads cities and their coordinates from an XML asset with SAX, then finds which of a given set
 * of city names lies nearest a map point. startElement and endElement build City objects into the
 * static citys vector. getInCity triggers the parse on first use and reuses the vector afterwards.
 * Coordinates are held as integer degrees times one million so they can be rebuilt into GeoPoints
 * for getDistance.
 */
package com.data;

import android.content.Context;

import com.baidu.mapapi.GeoPoint;
import com.brivevik.FuguUtils;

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

public class CityParser extends DefaultHandler {
	private static final String CITYLIST = "citylist";
	private static final String CITY = "city";
	private static final String NAME = "name";
	/**
	 * Attribute y carries the longitude and x the latitude.
	 */
	private static final String LON = "y";
	private static final String LAT = "x";
	private City city;
	/**
	 * Static, so every parse adds to one shared list; it stays null until a citylist element is
	 * seen.
	 */
	private static Vector<City> citys;

	/**
	 * The returned handler holds no cities itself, since they land in the static citys. Any
	 * failure opening or parsing the asset is printed and gives null, and the reader is closed
	 * only after a successful parse.
	 */
	public static CityParser parseXMLFile(Context context, String xmlFilename) {

		try {

			// obtain SAX Parser Factory
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			// the handler matches elements by localName, which only namespace processing fills
			saxFactory.setNamespaceAware(true);

			// get new SAX Parser
			SAXParser saxParser = saxFactory.newSAXParser();

			// obtain reader object to connect handler with reader
			XMLReader reader = saxParser.getXMLReader();

			InputStream is = context.getResources().getAssets().open(xmlFilename);

			BufferedReader in = new BufferedReader(new InputStreamReader(is));

			CityParser xmlHandler = new CityParser();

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
	 * Returns null when the asset could not be loaded or when no city name appears in names.
	 */
	public static String getInCity(Context context, GeoPoint gp, Vector<String> names) {
		if (citys == null)
			parseXMLFile(context, "city.xml");
		if (citys == null)
			return null;
		String name = null;
		long min = 999999999999999l;
		for (int i = 0; i < citys.size(); i++) {
			long distance = getDistance(new GeoPoint(citys.get(i).getLat(), citys.get(i).getLon()), gp);
			long nearest = FuguUtils.minLong(min, distance);
			// A city is weighed only when FuguUtils.minLong hands back its own distance, and min
			// moves only for names also in names, so unlisted cities never tighten the bound.
			if (nearest == distance) {
				String tname = citys.get(i).getName();
				if (names.contains(tname)) {
					min = nearest;
					name = tname;
				}
			}
		}
		return name;
	}

	public static long getDistance(GeoPoint gp1, GeoPoint gp2) {
		// Coordinates are cut to hundredths of a degree by integer division before subtracting,
		// giving a squared planar distance with no square root, fit only for ranking. Example:
		// latitudes 39900000 and 31230000 become 3990 and 3123, so x = 867 * 867 = 751689.
		long x = (gp1.getLatitudeE6() / 10000 - gp2.getLatitudeE6() / 10000)
				* (gp1.getLatitudeE6() / 10000 - gp2.getLatitudeE6() / 10000);
		long y = (gp1.getLongitudeE6() / 10000 - gp2.getLongitudeE6() / 10000)
				* (gp1.getLongitudeE6() / 10000 - gp2.getLongitudeE6() / 10000);
		return x + y;
	}

	public void startDocument() {

	}

	public void endDocument() throws SAXException {
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (CITYLIST.compareTo(localName) == 0) {
			if (citys == null)
				citys = new Vector<City>();
		} else if (CITY.compareTo(localName) == 0) {
			city = new City(attributes.getValue(NAME));
			city.setLat(this.getGeoPointInt(attributes.getValue(LAT)));
			city.setLon(this.getGeoPointInt(attributes.getValue(LON)));
		}
	}

	public void endElement(String uri, String elementName, String qName) throws SAXException {
		if (CITY.compareTo(elementName) == 0) {
			// Relies on an enclosing citylist element having created citys.
			citys.add(city);
			city = null;
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {

	}

	public void error(SAXParseException e) {

	}

	public void fatalError(SAXParseException e) {

	}

	// Converts a decimal degree string into degrees * 1E6
	private int getGeoPointInt(String text) {
		// A missing attribute passes null here, which makes the StringBuffer constructor throw.
		StringBuffer sb = new StringBuffer(text);
		if (sb.indexOf(".") != -1) {
			if (sb.indexOf(".") < 3) {
				int padding = 3 - sb.indexOf(".");
				for (int i = 0; i < padding; i++)
					sb.insert(0, '0');
			}
			sb.deleteCharAt(sb.indexOf("."));
		}
		// Padding and then cutting leaves exactly nine characters: three integer digits and six
		// decimals. Example: "39.9" becomes "039.9", then "0399", then "039900000", parsed as
		// 39900000.
		sb.append("0000000000");
		sb.delete(9, 100);
		return Integer.parseInt(sb.toString());
	}
}
