/*
 * Holds a shop's fields, all as strings, including lat and lon. setVaule ignores keys it does not
 * know, so unknown plist entries leave the shop unchanged, and any field never set stays null.
 */
package com.data;

/**
 * One shop of shop.xml; setVaule takes the plist key and its text.
 */
public class Shop {
	private String name;
	private String address;
	private String tel;
	private String lat;
	private String lon;

	public void setVaule(String key, String value) {
		if ("name".equals(key))
			name = value;
		else if ("address".equals(key))
			address = value;
		else if ("tel".equals(key))
			tel = value;
		else if ("lat".equals(key))
			lat = value;
		else if ("lon".equals(key))
			lon = value;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}
}
