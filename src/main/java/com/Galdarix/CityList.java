/*
 * Builds a flat list of every city that has shops from the province-to-city-to-shops table that
 * ShopParser returns, shows it, and hands the tapped entry back to the caller. The two vectors are
 * filled together, so index i of cities and index i of provinces describe the same entry, and the
 * list position indexes both directly. Hashtable enumeration order is unspecified, so the list is
 * not sorted.
 */
package com.galdarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.data.Shop;
import com.data.ShopParser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Lists the cities that have shops; a pick returns its province and city with RESULT_OK.
 */
public class CityList extends Activity {
	private Vector<String> cities = new Vector<String>();
	private Vector<String> provinces = new Vector<String>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);
		Hashtable<String, Hashtable<String, Vector<Shop>>> shops = ShopParser.getShops(this);
		Enumeration<String> outerKeys = shops.keys();
		while (outerKeys.hasMoreElements()) {
			String key = outerKeys.nextElement();
			// A city name that occurs under two provinces is added twice, once with each province.
			Enumeration<String> keys = shops.get(key).keys();
			while (keys.hasMoreElements()) {
				cities.add(keys.nextElement());
				provinces.add(key);
			}
		}
		ListView lv = (ListView) findViewById(R.id.listView1);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position is the adapter row, and it matches the vector index because the adapter
				// shows cities unchanged and in order.
				data.putExtra(ShopList.PROVINCE, provinces.get(position));
				data.putExtra(ShopList.CITY, cities.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
