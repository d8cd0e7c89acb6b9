/*
 * Holds a city name fixed at construction plus a latitude and longitude that are set later; both
 * stay 0 until their setters run.
 */
package com.data;

/**
 * A city of city.xml, its position in degrees * 1E6.
 */
public class City {
	private String name;
	private int lat;
	private int lon;

	public City(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getLat() {
		return lat;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}

	public int getLon() {
		return lon;
	}

	public void setLon(int lon) {
		this.lon = lon;
	}
}
