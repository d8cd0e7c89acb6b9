/*
 * Checks the data rules the shop screens depend on. These are how ShopParser groups the plist's
 * shops and how CityParser picks the nearest city from a candidate list. The checks also cover how
 * degree strings become integer microdegrees, and that NoSortHashTable lists keys in insertion
 * order.
 */
package com.galdarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.baidu.mapapi.GeoPoint;
import com.brivevik.NoSortHashTable;
import com.data.CityParser;
import com.data.Shop;
import com.data.ShopParser;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the shops jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShopsRulesTest {

	@Test
	@SuppressWarnings("unchecked")
	public void shopParserReadsThePlist() {
		// Top-level keys keep the plist order Q, B, J, and each value maps a city name to its
		// shops in file order.
		NoSortHashTable shops = ShopParser.getShops(RuntimeEnvironment.getApplication());
		assertEquals(Arrays.asList("Q", "B", "J"), Collections.list(shops.keys()));
		Vector<Shop> jinan = ((Hashtable<String, Vector<Shop>>) shops.get("J")).get("济南");
		assertEquals(2, jinan.size());
		Shop s = jinan.get(0);
		assertEquals("泉城路店", s.getName());
		assertEquals("0531-86011234", s.getTel());
		assertEquals("36.6653", s.getLat());
		assertEquals("117.0224", s.getLon());
		assertEquals("经十路店", jinan.get(1).getName());
		// A shop with no coordinates keeps a null latitude rather than a default.
		assertNull(jinan.get(1).getLat());
	}

	@Test
	public void nearestCityAmongCitiesWithShops() {
		Context c = RuntimeEnvironment.getApplication();
		// GeoPoint takes microdegrees, so 37460000 is 37.46 degrees.
		GeoPoint yantai = new GeoPoint(37460000, 121440000);
		// getInCity returns the candidate nearest the point, which is the point's own city when
		// that is listed. For a list holding only the last city shown it returns null.
		assertEquals("烟台", CityParser.getInCity(c, yantai, new Vector<String>(Arrays.asList("烟台", "青岛"))));
		assertEquals("青岛", CityParser.getInCity(c, yantai, new Vector<String>(Arrays.asList("北京", "青岛", "济南"))));
		assertEquals("济南", CityParser.getInCity(c, yantai, new Vector<String>(Arrays.asList("北京", "济南"))));
		assertNull(CityParser.getInCity(c, yantai, new Vector<String>(Arrays.asList("广州"))));
	}

	private static int convert(Object o, String s) throws Exception {
		// getGeoPointInt is private, so it is called by reflection; the same conversion is checked
		// on both classes that declare it.
		Method m = o.getClass().getDeclaredMethod("getGeoPointInt", String.class);
		m.setAccessible(true);
		return (Integer) m.invoke(o, s);
	}

	@Test
	public void degreeStringsToE6() throws Exception {
		// get() only constructs MapScreen without running onCreate, which is all the reflective
		// call needs.
		Object map = Robolectric.buildActivity(MapScreen.class, new Intent()).get();
		for (Object o : new Object[] { new CityParser(), map }) {
			assertEquals(36070000, convert(o, "36.07"));
			assertEquals(120382600, convert(o, "120.3826"));
			// Digits past the sixth decimal are dropped, not rounded: 36.1234567 gives 36123456.
			assertEquals(36123456, convert(o, "36.1234567"));
			assertEquals(5500000, convert(o, "5.5"));
		}
	}

	@Test
	public void noSortHashTableKeepsPutOrder() {
		NoSortHashTable t = new NoSortHashTable();
		for (String k : new String[] { "Q", "B", "J", "S" })
			t.put(k, k);
		// Putting an existing key replaces its value but keeps its position, and remove drops the
		// key from the order.
		t.put("B", "b");
		t.remove("J");
		assertEquals(Arrays.asList("Q", "B", "S"), Collections.list(t.keys()));
		t.clear();
		assertEquals(0, Collections.list(t.keys()).size());
	}
}
