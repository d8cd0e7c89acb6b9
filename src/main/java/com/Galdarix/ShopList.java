/*
 * Lists the shops of one city, taken from a province-to-city-to-shops table loaded by ShopParser.
 * onCreate chooses the city: when the application holds non-zero coordinates, CityParser matches
 * them against the known city names; otherwise the intent extras, the values kept from an earlier
 * instance, and then built-in defaults are tried in that order. The city can be changed through
 * the CityList activity result or the SelectCity dialog, and both swap the adapter's vector and
 * notify it. Each row's call icon carries its phone text as a tag, and onCallClick turns that into
 * a confirmation dialog that places an ACTION_CALL.
 */
package com.galdarix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.data.CityParser;
import com.data.Mymap;
import com.data.Shop;
import com.data.ShopParser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ShopList extends Activity {
	/**
	 * Activity to return to, resolved from the parentClass extra; also passed on to the help and
	 * map screens.
	 */
	private Class<?> lastClass;
	private String lastClassName;
	private static final int SelectCity = 1;
	private static final int ITEMSELECTED = 2;
	private static final int DialHint = 3;
	/**
	 * Static, so the last chosen city and province outlive this activity and act as fallbacks when
	 * the extras carry none.
	 */
	private static String city;
	private static String province;
	private String phoneNum;

	/**
	 * Outer key is the province, inner key is the city name, value is that city's shops.
	 */
	private Hashtable<String, Hashtable<String, Vector<Shop>>> shops;
	private ListView lv;
	private MyListAdapter mla;
	static final String PROVINCE = "province";
	static final String CITY = "city";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			lastClass = Class.forName(this.getIntent().getStringExtra("parentClass"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		shops = ShopParser.getShops(this);
		setContentView(R.layout.shop_list);
		String tcity = null;
		// Every city name across all provinces, for CityParser to match the location against.
		Vector<String> names = new Vector<String>();
		Enumeration<String> outerKeys = shops.keys();
		while (outerKeys.hasMoreElements()) {
			String key = outerKeys.nextElement();
			Hashtable<String, Vector<Shop>> ht = shops.get(key);
			Enumeration<String> keys = ht.keys();
			while (keys.hasMoreElements()) {
				String key2 = keys.nextElement();
				names.add(key2);
			}
		}
		Mymap mymap = ((Mymap) this.getApplication());
		// A location of exactly (0,0) counts as no location, and city detection is skipped.
		if (!(mymap.getx() == 0 && mymap.gety() == 0)) {
			GeoPoint gp = new GeoPoint((int) mymap.getx(), (int) mymap.gety());
			tcity = CityParser.getInCity(this, gp, names);
		}
		if (tcity != null) {
			// Second pass finds which province owns the matched city name; if two provinces held
			// the same name, the one enumerated last would win.
			outerKeys = shops.keys();
			while (outerKeys.hasMoreElements()) {
				String key = outerKeys.nextElement();
				Hashtable<String, Vector<Shop>> ht = shops.get(key);
				Enumeration<String> keys = ht.keys();
				while (keys.hasMoreElements()) {
					String key2 = keys.nextElement();
					if (key2.equals(tcity)) {
						city = key2;
						province = key;
					}
				}
			}
		} else {
			// Fallback order for each value: intent extra, then the static value from an earlier
			// instance, then the hard-coded default.
			tcity = this.getIntent().getExtras().getString(CITY);
			if (tcity != null)
				city = tcity;
			if (city == null)
				city = "青岛"; // default city
			tcity = this.getIntent().getExtras().getString(PROVINCE);
			if (tcity != null)
				province = tcity;
			if (province == null)
				province = "Q"; // default province
		}
		((TextView) this.findViewById(R.id.textView_citySelect)).setText(city);
		lv = (ListView) findViewById(R.id.listView1);
		mla = new MyListAdapter();
		// The province and city pair must exist in the table, since the lookup is chained without
		// checks.
		mla.setArray(shops.get(province).get(city));
		lv.setSelector(R.drawable.shop_item_selector);
		// A transparent cache colour hint lets the list draw over its background without a solid
		// fill when scrolling.
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setItemsCanFocus(false);
		lv.setAdapter(mla);
	}

	public void citySelect(View v) {
		Intent intent = new Intent(this, CityList.class);
		// The request code is matched in onActivityResult to apply the picked city.
		startActivityForResult(intent, ITEMSELECTED);
	}

	public void helpClick(View v) {
		Intent intent = new Intent(this, TakePhotoInstr.class);
		intent.putExtra("parentClass", this.getClass().getName());
		// Sends both this class and the original parent so the help screen can rebuild the return
		// chain.
		intent.putExtra("lastClassName", lastClass.getName());
		startActivity(intent);
		finish();
	}

	public void onBackClick(View v) {
		Intent intent = new Intent(this, lastClass);
		startActivity(intent);
		finish();
	}

	public void mapClick(View v) {
		Intent intent = new Intent(this, MapScreen.class);
		// The map screen gets the original parent rather than this class, together with the
		// current city and province.
		intent.putExtra("parentClass", lastClass.getName());
		intent.putExtra("city", city);
		intent.putExtra("province", province);
		startActivity(intent);
		finish();
	}

	/**
	 * Adapter over one city's Shop vector; setArray stores the given vector itself, so callers
	 * must call notifyDataSetChanged afterwards.
	 */
	class MyListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Vector<Shop> items;

		public MyListAdapter() {
			mInflater = LayoutInflater.from(ShopList.this);
			items = new Vector<Shop>();
		}

		public void clear() {
			items.clear();
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			// The id comes from the Shop's hashCode, so it is only as unique as that hash.
			return items.get(position).hashCode();
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused, and every field is set again below so a reused row never
			// shows an old shop.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.shop_list_item,
						null);
			}
			TextView tv = (TextView) convertView
					.findViewById(R.id.textView_name);
			tv.setText(items.get(position).getName());
			tv = (TextView) convertView.findViewById(R.id.textView_address);
			tv.setText(items.get(position).getAddress());
			tv = (TextView) convertView.findViewById(R.id.textView_tel);
			tv.setText(items.get(position).getTel());
			View v = convertView.findViewById(R.id.imageView_call);
			// The raw phone text is stored on the call icon for onCallClick to read.
			v.setTag(items.get(position).getTel());
			return convertView;
		}

		public void setArray(Vector<Shop> cityShops) {
			items = cityShops;
		}
	}

	public Dialog onCreateDialog(int id) {
		Dialog result = null;
		final String[] ts;
		// Gathers every city of every province into one list, in Hashtable enumeration order, for
		// the picker.
		if (id == SelectCity) {
			Vector<String> names = new Vector<String>();
			Iterator<Hashtable<String, Vector<Shop>>> iterator = shops.values()
					.iterator();
			while (iterator.hasNext()) {
				Hashtable<String, Vector<Shop>> ht = iterator.next();
				Enumeration<String> keys = ht.keys();
				while (keys.hasMoreElements())
					names.add(keys.nextElement());
			}
			ts = new String[names.size()];
			names.copyInto(ts);
			result = new AlertDialog.Builder(ShopList.this)
					.setTitle(R.string.STR_YOUR_CITY)
					.setItems(ts, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							((TextView) ShopList.this
									.findViewById(R.id.textView_citySelect))
									.setText(ts[which]);
							Enumeration<String> outerKeys = shops.keys();
							while (outerKeys.hasMoreElements()) {
								String key = outerKeys.nextElement();
								Hashtable<String, Vector<Shop>> ht = shops.get(key);
								Enumeration<String> keys = ht.keys();
								while (keys.hasMoreElements()) {
									String key2 = keys.nextElement();
									// Searches for the province that holds the picked name and
									// swaps the list to that city's shops.
									if (key2.equals(ts[which])) {
										((TextView) ShopList.this
												.findViewById(R.id.textView_citySelect))
												.setText(key2);
										mla.setArray(shops.get(key).get(key2));
										mla.notifyDataSetChanged();
									}
								}
							}
						}
					}).create();
		}
		// The message is fixed to phoneNum at creation time, which is why onCallClick removes the
		// dialog before showing it.
		if (id == DialHint)
			result = new AlertDialog.Builder(ShopList.this)
					.setTitle(R.string.STR_DIAL)
					.setMessage(phoneNum)
					.setPositiveButton(R.string.STR_OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent it = new Intent(
											Intent.ACTION_CALL,
											Uri.parse("tel:" + phoneNum));
									startActivity(it);
								}
							}).setNegativeButton(R.string.STR_CANCEL, null)
					.create();
		return result;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns to lastClass through onBackClick, and the event is still passed on to
			// the superclass.
			onBackClick(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onCallClick(View v) {
		phoneNum = null;
		// Only the first space-separated part is dialled; for example "12345 67890" gives "12345".
		String mobile = v.getTag().toString();
		if (mobile != null && !(mobile.length() == 0)) {
			phoneNum = mobile.split(" ")[0];
			// Dropping the cached dialog forces onCreateDialog to run again so the new number is
			// shown.
			removeDialog(DialHint);
			showDialog(DialHint);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		switch (resultCode) {
		// Only a successful result for the ITEMSELECTED request applies the province and city sent
		// back by CityList.
		case RESULT_OK:
			if (requestCode == ITEMSELECTED) {
				Bundle bundle = data.getExtras();
				province = bundle.getString(PROVINCE);
				city = bundle.getString(CITY);
				((TextView) this.findViewById(R.id.textView_citySelect))
						.setText(city);
				mla.setArray(shops.get(province).get(city));
				mla.notifyDataSetChanged();
			}
		}
	}

	public void homeClick(View v) {
		Intent intent = new Intent(this, Haier.class);
		startActivity(intent);
		finish();
	}
}
