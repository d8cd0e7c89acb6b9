/*
 * Walks the shop screens from the home screen. ShopList picks its city from a simulated GPS fix
 * and lists that city's shops with a call button. CityList returns a chosen province to ShopList.
 * MapScreen draws a pin for each shop and a text popup for the one tapped. Fixes are set before
 * the screens open, because the city is chosen when ShopList starts, and the map checks replace
 * Canvas drawing methods to count pins and capture popup text.
 */
package com.galdarix;

import static com.galdarix.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.data.Mymap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Shops jobs: shop list, city picker and map, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

	/**
	 * Reports a GPS fix at lat, lon through Robolectric's LocationManager, stamped with the
	 * current time; it must run before ShopList opens.
	 */
	private static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Taps the call icon in a list row and returns the message of the confirm dialog it raised,
	 * which holds the number to be called.
	 */
	private static String callDialog(ListView lv, int row) {
		lv.getChildAt(row).findViewById(R.id.imageView_call).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return text(d.getWindow().getDecorView(), android.R.id.message);
	}

	@Test
	public void shopListNearestCityAndCall() throws Exception {
		// A fix at Yantai, which has no shops: the nearest city that has shops is Qingdao.
		fix(37.46, 121.44);
		ShopList a = follow(open(intent(Haier.class)), "Shops");
		assertEquals("青岛", text(a.getWindow().getDecorView(), R.id.textView_citySelect));
		ListView lv = (ListView) a.findViewById(R.id.listView1);
		View row = lv.getChildAt(0);
		assertEquals("香港中路专卖店", text(row, R.id.textView_name));
		assertEquals("青岛市市南区香港中路69号", text(row, R.id.textView_address));
		// The tel field may hold two numbers separated by a space.
		assertEquals("0532-85938888 0532-85939999", text(row, R.id.textView_tel));

		// The dialog offers only the row's first number, and confirming it starts ACTION_CALL for
		// that number.
		assertEquals("0532-85938888", callDialog(lv, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent call = next(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0532-85938888", call.getDataString());
		// The next call asks about its own number.
		assertEquals("0532-83651234", callDialog(lv, 1));
	}

	@Test
	public void cityPickerChangesTheList() throws Exception {
		ShopList a = follow(open(intent(Haier.class)), "Shops");
		a.findViewById(R.id.textView_citySelect).performClick();
		// The city label starts CityList for a result, and the recorded intent is then opened as
		// its own activity.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		CityList c = open(pick);
		ListView lv = (ListView) c.findViewById(R.id.listView1);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("北京", lv.getAdapter().getItem(1));
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		Intent result = shadowOf(c).getResultIntent();
		// Row 1 returns province code "B", the second key of the shop data.
		assertEquals("B", result.getStringExtra("province"));

		// Hands the result back to ShopList, which relabels the city and reloads its list with
		// that city's single shop.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, result);
		assertEquals("北京", text(a.getWindow().getDecorView(), R.id.textView_citySelect));
		ListView list = (ListView) a.findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("西单旗舰店", text(list.getAdapter().getView(0, null, list), R.id.textView_name));
	}

	@Test
	public void mapPinsTapAndPopup() throws Exception {
		// A fix inside Qingdao, so the map opens on that city's shops.
		fix(36.07, 120.38);
		MapScreen m = follow(follow(open(intent(Haier.class)), "Shops"), "Map");
		Mymap app = (Mymap) m.getApplication();
		// The map manager is kept on the application object.
		assertNotNull(app.mBMapMan);
		MapView mv = (MapView) m.findViewById(R.id.mapView);
		// onStart centres the map on the first shop, on the main thread.
		GeoPoint first = new GeoPoint(36063500, 120385100);
		Point centre = new Point(mv.getWidth() / 2, mv.getHeight() / 2);
		assertEquals(centre, mv.getProjection().toPixels(first, null));
		ShadowLooper.idleMainLooper();

		final List<String> texts = new ArrayList<String>();
		final int[] pins = new int[1];
		// Overrides drawText to collect popup strings and drawBitmap to count pins, so one draw
		// pass shows what the map overlay paints.
		Canvas canvas = new Canvas(Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888)) {
			public void drawText(String t, float x, float y, Paint p) {
				texts.add(t);
			}

			public void drawBitmap(Bitmap b, float x, float y, Paint p) {
				pins[0]++;
			}
		};
		mv.draw(canvas);
		// Two shops give two pins and, before any tap, no popup text.
		assertEquals(2, pins[0]);
		assertTrue(texts.isEmpty());

		// A tap on the first pin, drawn with its bottom centre on the shop's point, selects it.
		Point p = mv.getProjection().toPixels(first, null);
		Bitmap icon = BitmapFactory.decodeResource(m.getResources(), R.drawable.map_icon);
		long t = SystemClock.uptimeMillis();
		// Half the icon's height above the shop's point is the middle of the pin, so the tap lands
		// inside its drawn icon.
		float y = p.y - icon.getHeight() / 2;
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, y, 0));
		// A down and an up 50 ms apart at one point make a tap on the map.
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, y, 0));
		mv.draw(canvas);
		// The popup draws the shop name first, then the address and phone lines with their labels.
		assertEquals("香港中路专卖店", texts.get(0));
		assertEquals("Address: 青岛市市南区香港中路69号", texts.get(1));
		assertEquals("Tel: 0532-85938888 0532-85939999", texts.get(2));

		tap(m, "List");
		Intent list = next(m);
		assertEquals(ShopList.class.getName(), list.getComponent().getClassName());
		assertEquals("青岛", list.getStringExtra("city"));
		// ShopList reopens for the same city and keeps Haier as its parent, not MapScreen.
		assertEquals(Haier.class.getName(), list.getStringExtra("parentClass"));
		MapScreen again = follow(open(list), "Map");
		// Opening the map a second time reuses the same map manager instead of creating another.
		assertSame(app.mBMapMan, ((Mymap) again.getApplication()).mBMapMan);
	}
}
