/*
 * Shows the shops of one city as pins on a Baidu map and lets the user pick a pin, change city or
 * leave for other screens. onCreate loads the province-to-city-to-shop table from ShopParser and
 * starts the map manager kept on the application object. It then picks a city from the stored
 * location, the intent extras or a default, and builds a MapOverlay from that city's shops. The
 * static city and province persist across instances and are handed on to the list screen. Each
 * navigation handler starts another activity and finishes this one.
 */
package com.galdarix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.data.CityParser;
import com.data.Mymap;
import com.data.Shop;
import com.data.ShopParser;
import com.brivevik.TouchPoint;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MapScreen extends MapActivity {
	private static final int SelectCity = 1;
	private static final int ITEMSELECTED = 2;

	private MapView mv;
	private MapController mapController;
	private static String city;
	private static String province;
	private MapOverlay mapOverlay;
	/**
	 * Keyed by province, then by city name; onCreate, onActivityResult and the dialog all look
	 * shops up as shops.get(province).get(city).
	 */
	private static Hashtable<String, Hashtable<String, Vector<Shop>>> shops;
	/**
	 * Screen to return to on back, loaded from the "parentClass" extra; it stays null if that
	 * class name cannot be found.
	 */
	private Class<?> lastClass = null;

	/**
	 * Turns a decimal degree string into an integer scaled by one million, the unit GeoPoint
	 * takes. It pads the integer part to three digits, drops the dot, pads with zeros and keeps
	 * nine digits, so "36.12" becomes "036120000" = 36120000 and "120.5" becomes 120500000. The
	 * input needs a '.' for deleteCharAt to find.
	 */
	private int getGeoPointInt(String str) {
		StringBuffer sb = new StringBuffer(str);
		if (sb.indexOf(".") < 3) {
			for (int i = 0, n = 3 - sb.indexOf("."); i < n; i++) {
				sb.insert(0, '0');
			}
		}
		sb.deleteCharAt(sb.indexOf("."));
		sb.append("0000000000");
		sb.delete(9, 100);
		return Integer.parseInt(sb.toString());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			lastClass = Class.forName(getIntent().getStringExtra("parentClass"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// The map manager below is created once and stored on the application, so later instances
		// reuse it and only call start.
		shops = ShopParser.getShops(this);
		setContentView(R.layout.map_view);
		Mymap mymap = (Mymap) getApplication();
		if (mymap.mBMapMan == null) {
			mymap.mBMapMan = new BMapManager(getApplication());
			mymap.mBMapMan.init("YOUR_BAIDU_MAP_KEY",
					new Mymap.MyGeneralListener());
		}
		mymap.mBMapMan.start();
		super.initMapActivity(mymap.mBMapMan);
		// Gathers every city name across all provinces so CityParser can match the stored location
		// against them.
		Vector<String> names = new Vector<String>();
		for (Enumeration<String> enu1 = shops.keys(); enu1.hasMoreElements();) {
			String key = enu1.nextElement();
			Hashtable<String, Vector<Shop>> ht = shops.get(key);
			for (Enumeration<String> enu = ht.keys(); enu.hasMoreElements();) {
				String key2 = enu.nextElement();
				names.add(key2);
			}
		}
		String name = null;
		// A stored position of (0,0) counts as no fix, and city detection is skipped.
		if (mymap.getx() != 0 || mymap.gety() != 0) {
			GeoPoint gp = new GeoPoint((int) mymap.getx(), (int) mymap.gety());
			name = CityParser.getInCity(this, gp, names);
		}
		// A detected name is mapped back to its province by scanning every province's cities; if
		// none match, city and province keep their earlier values.
		if (name != null) {
			for (Enumeration<String> enu1 = shops.keys(); enu1
					.hasMoreElements();) {
				String key = enu1.nextElement();
				Hashtable<String, Vector<Shop>> ht = shops.get(key);
				for (Enumeration<String> enu = ht.keys(); enu.hasMoreElements();) {
					String key2 = enu.nextElement();
					if (key2.equals(name)) {
						city = key2;
						province = key;
					}
				}
			}
		} else {
			// Intent extras take priority, then whatever the static fields held from an earlier
			// instance, then the fixed defaults.
			String tcity = getIntent().getExtras().getString("city");
			if (tcity != null) {
				city = tcity;
			}
			if (city == null) {
				city = "青岛";
			}
			String tprovince = getIntent().getExtras().getString("province");
			if (tprovince != null) {
				province = tprovince;
			}
			if (province == null) {
				province = "Q";
			}
		}
		// 初始化地图组件
		mv = (MapView) findViewById(R.id.mapView);
		mv.setBuiltInZoomControls(false);
		mv.setDrawOverlayWhenZooming(true);
		mapController = mv.getController();
		((TextView) findViewById(R.id.textView_citySelect)).setText(city);
		// The chosen province and city must both exist as keys in the shop table for this lookup.
		mapOverlay = new MapOverlay(shops.get(province).get(city));
		mv.getOverlays().add(mapOverlay);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Centers the map at zoom 11 on the first shop that has coordinates; when the city has
		// none, the map is left as it is.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mapOverlay.places.size() != 0) {
						mapController.setZoom(11);
						mapController.animateTo(mapOverlay.places.get(0).getGP());
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Pairs one shop with its converted map position so the overlay can draw and hit-test it.
	 */
	class SuppotPlace {
		private GeoPoint point;
		private Shop shop;

		public SuppotPlace(int x, int y, Shop shop) {
			point = new GeoPoint(x, y);
			this.shop = shop;
		}

		public String getID() {
			return shop.getName();
		}

		public String getAddress() {
			return shop.getAddress();
		}

		public String getTel() {
			return shop.getTel();
		}

		public String getName() {
			return shop.getName();
		}

		public GeoPoint getGP() {
			return point;
		}

		public Bitmap getBitmap() {
			return getPushpin(0);
		}

		/**
		 * Decodes the map icon resource again on every call; draw and onTouchEvent use its width
		 * and height to place and hit-test pins.
		 */
		private Bitmap getPushpin(int id) {
			return BitmapFactory.decodeResource(getResources(),
					R.drawable.map_icon);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onResume() {
		Mymap mymap = (Mymap) getApplication();
		// Starting the shared manager here and stopping it in onPause ties map updates to the time
		// this screen is in front.
		mymap.mBMapMan.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		Mymap mymap = (Mymap) getApplication();
		mymap.mBMapMan.stop();
		super.onPause();
	}

	/**
	 * 返回键监听事件
	 * 
	 * @param v
	 */
	public void backClick(View v) {
		Intent intent = new Intent(this, lastClass);
		startActivity(intent);
		finish();
	}

	/**
	 * 点击帮助图标监听事件
	 */
	public void helpClick(View v) {
		Intent intent = new Intent(this, TakePhotoInstr.class);
		intent.putExtra("parentClass", this.getClass().getName());
		// Sends both this screen's class name and the back target's name.
		intent.putExtra("lastClassName", lastClass.getName());
		startActivity(intent);
		finish();
	}

	/**
	 * 点击HOME图标监听事件
	 * 
	 * @param v
	 */
	public void homeClick(View v) {
		Intent intent = new Intent(this, Haier.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 点击列表按钮,跳转到列表界面
	 * 
	 * @param v
	 */
	public void toList(View v) {
		Intent intent = new Intent(this, ShopList.class);
		// The list screen gets the back target, not this class, together with the current city and
		// province.
		intent.putExtra("parentClass", lastClass.getName());
		intent.putExtra("city", city);
		intent.putExtra("province", province);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// Only a result from citySelect is handled; the overlay list is cleared first so the
			// old city's pins are not drawn under the new ones.
			if (requestCode == ITEMSELECTED) {
				Bundle b = data.getExtras();
				province = b.getString("province");
				city = b.getString("city");
				((TextView) findViewById(R.id.textView_citySelect))
						.setText(city);
				mapOverlay = new MapOverlay(shops.get(province).get(city));
				mv.getOverlays().clear();
				mv.getOverlays().add(mapOverlay);
			}
			break;
		}
	}

	public void citySelect(View v) {

		Intent intent = new Intent(this, CityList.class);
		startActivityForResult(intent, ITEMSELECTED);
	}

	/**
	 * 对返回键的监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes to lastClass and finishes this screen, and the key is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Draws each shop as a pin and a popup for the one the user tapped, which stays selected until
	 * another pin is tapped.
	 */
	class MapOverlay extends Overlay {

		private static final int bound = 4;
		private ArrayList<SuppotPlace> places = new ArrayList<SuppotPlace>();
		private SuppotPlace selected;

		public MapOverlay(Vector<Shop> shopList) {
			super();
			for (Shop shop : shopList) {
				// Shops with no latitude or no longitude are left out, so places can hold fewer
				// entries than the shop list.
				if (shop.getLat() == null||shop.getLon()==null) {
					continue;
				}
				int lat =  getGeoPointInt(shop.getLat());
				int lon = getGeoPointInt(shop.getLon());
				places.add(new SuppotPlace(lat, lon, shop));
			}
		}

		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
				long when) {
			super.draw(canvas, mapView, shadow);
			Point screenPts = new Point();
			// Unselected pins are drawn first and the selected one last so it sits on top; each
			// pin's bottom center rests on its point, at (x - width/2, y - height).
			for (SuppotPlace sp : places) {
				if (selected != sp) {
					mapView.getProjection().toPixels(sp.getGP(), screenPts);
					Bitmap bmp = sp.getBitmap();
					canvas.drawBitmap(bmp, screenPts.x - (bmp.getWidth() >> 1),
							screenPts.y - bmp.getHeight(), null);
				}
			}
			if (selected != null) {
				mapView.getProjection().toPixels(selected.getGP(), screenPts);
				Bitmap bmp = selected.getBitmap();
				canvas.drawBitmap(bmp, screenPts.x - (bmp.getWidth() >> 1),
						screenPts.y - bmp.getHeight(), null);
				

				Drawable dr = getResources().getDrawable(R.drawable.map_popbg);
				Bitmap popbg = BitmapFactory.decodeResource(getResources(),
						R.drawable.map_popbg);
				Paint p = new Paint();
				p.setTextAlign(Paint.Align.LEFT);
				Rect r = new Rect();
				int w = popbg.getWidth();
				// The popup rectangle is the background bitmap's width plus bound*2 on each side,
				// shifted left by w/13. With w = 260 that gives left = x - 158 and right = x +
				// 118. Its bottom sits 10 px above the pin top plus bound*2.
				r.left = screenPts.x - (w >> 1) - bound * 2 - w / 13;
				r.right = screenPts.x - (w >> 1) + w + bound * 2 - w / 13;
				int h = popbg.getHeight();
				r.top = screenPts.y - bmp.getHeight() - h - bound-10;
				r.bottom = screenPts.y - bmp.getHeight() + bound*2-10;
				dr.setBounds(r);
				dr.draw(canvas);
				Rect c = new Rect();
				p.setColor(Color.RED);
				// Text sizes and offsets are given in dp and turned into pixels as value * density
				// + 0.5; the name is drawn in red 30 dp below the popup top, the address at 70 dp
				// and the phone at 90 dp.
				p.setTextSize(15 * getResources().getDisplayMetrics().density + 0.5f);
				p.getTextBounds(selected.getName(), 0, selected.getName().length(), c);
				canvas.drawText(selected.getName(),
						r.left
								+ (20 * getResources()
										.getDisplayMetrics().density + 0.5f), r.top
								+ (30 * getResources()
										.getDisplayMetrics().density + 0.5f),
						p);
				String s = getResources().getString(R.string.STR_ADDRESS)
						+ selected.getAddress();
				Paint p1 = new Paint();
				Rect c1 = new Rect();
				p1.setTextAlign(Paint.Align.LEFT);
				p1.setColor(0xff3f3f3f);
				p1.setTextSize(15 * getResources()
						.getDisplayMetrics().density + 0.5f);
				p1.getTextBounds(s, 0, s.length(), c1);
				canvas.drawText(s,
						r.left
								+ (15 * getResources()
										.getDisplayMetrics().density + 0.5f), r.top
								+ (70 * getResources()
										.getDisplayMetrics().density + 0.5f),
						p1);
				s = getResources().getString(R.string.STR_TEL)
						+ selected.getTel();
				Paint p2 = new Paint();
				Rect c2 = new Rect();
				p2.setTextAlign(Paint.Align.LEFT);
				p2.setColor(0xff3f3f3f);
				p2.setTextSize(15 * getResources()
						.getDisplayMetrics().density + 0.5f);
				p2.getTextBounds(s, 0, s.length(), c2);
				canvas.drawText(s,
						r.left
								+ (15 * getResources()
										.getDisplayMetrics().density + 0.5f), r.top
								+ (90 * getResources()
										.getDisplayMetrics().density + 0.5f),
						p2);
			}
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {
			// On release, the first pin in list order whose icon rectangle holds the touch becomes
			// selected; a release outside every pin keeps the current selection.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Point screenPts = new Point();
				// 选中第一个被点中的标记
				for (SuppotPlace sp : places) {
					mapView.getProjection().toPixels(sp.getGP(), screenPts);
					Bitmap bmp = sp.getBitmap();
					if (TouchPoint.pointIn((int) event.getX(),
							(int) event.getY(), screenPts.x
									- (bmp.getWidth() >> 1), screenPts.y
									- bmp.getHeight(), bmp.getWidth(),
							bmp.getHeight())) {
						if (selected != sp) {
							selected = sp;
						}
						break;
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (selected != null) {
					Point screenPts = new Point();
					mapView.getProjection().toPixels(selected.getGP(),
							screenPts);
					// 点击空白处不取消选中
					TouchPoint.pointIn((int) event.getX(),
							(int) event.getY(), screenPts.x
									- (selected.getBitmap().getWidth() >> 1),
							screenPts.y - selected.getBitmap().getHeight(),
							selected.getBitmap().getWidth(), selected
									.getBitmap().getHeight());
				}
			}
			return super.onTouchEvent(event, mapView);
		}

	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Only SelectCity builds a dialog, listing every city of every province; any other id
		// returns null.
		switch (id) {
		case SelectCity: {
			final Vector<String> s = new Vector<String>();
			for (Hashtable<String, Vector<Shop>> ht : shops.values()) {
				for (Enumeration<String> enu = ht.keys(); enu.hasMoreElements();) {
					s.add(enu.nextElement());
				}
			}
			final String[] ts = new String[s.size()];
			s.copyInto(ts);
			Dialog dialog = new AlertDialog.Builder(MapScreen.this)
					.setTitle(R.string.STR_YOUR_CITY)
					.setItems(ts, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((TextView) findViewById(R.id.textView_citySelect))
									.setText(ts[which]);
							for (Enumeration<String> enu1 = shops.keys(); enu1
									.hasMoreElements();) {
								String key = enu1.nextElement();
								Hashtable<String, Vector<Shop>> ht = shops
										.get(key);
								for (Enumeration<String> enu = ht.keys(); enu
										.hasMoreElements();) {
									String key2 = enu.nextElement();
									if (key2.equals(ts[which])) {
										((TextView) findViewById(R.id.textView_citySelect))
												.setText(key2);
										Vector<Shop> v = shops.get(key).get(
												key2);
									}
								}
							}
						}
					}).create();
			return dialog;
		}
		}
		return null;
	}
}
