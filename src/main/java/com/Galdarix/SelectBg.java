/*
 * Lets the user choose a background from seven thumbnails in a grid and opens the editor with that
 * choice. Clicking a thumbnail stores an image rectangle in ImageData and passes the thumbnail's
 * index on. The other buttons and the back key move to other screens and finish this one.
 */
package com.galdarix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.data.ImageData;

public class SelectBg extends Activity {

	private GridView gdv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_bg);
		gdv = (GridView) findViewById(R.id.gridView_detail);
		gdv.setAdapter(new GridAdapter(this));
	}

	private static final int[] bgThumbnails = { R.drawable.choosebg_th1,
			R.drawable.choosebg_th2, R.drawable.choosebg_th3,
			R.drawable.choosebg_th4, R.drawable.choosebg_th5,
			R.drawable.choosebg_th6, R.drawable.choosebg_th7, };

	public class GridAdapter extends BaseAdapter {

		private Context mContext;

		public GridAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return bgThumbnails.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(15, 15, 15, 15);
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setImageResource(bgThumbnails[position]);
			// The position is kept in the view's tag because a recycled view's click handler must
			// read the index it shows now.
			imageView.setTag(new Integer(position));
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int bgIndex = (Integer) v.getTag();
					// Reuses the editor intent kept in Editview.unityIntent when there is one, and
					// builds a new intent only if it is null.
					Intent intent = Editview.unityIntent;
					if (intent == null) {
						intent = new Intent(SelectBg.this, Editview.class);
					}
					// The image rectangle is 4:3 at full screen height, centered horizontally. On
					// a 1280 x 720 display w = 720*4/3 = 960 and left = (1280 - 960)/2 = 160,
					// giving (160, 0, 1120, 720).
					int w = getWindowManager().getDefaultDisplay().getHeight() << 2;
					w = w / 3;
					int h = getWindowManager().getDefaultDisplay().getHeight();
					ImageData.ImgRect = new Rect((getWindowManager().getDefaultDisplay().getWidth() - w) >> 1, 0, ((getWindowManager().getDefaultDisplay().getWidth() - w) >> 1) + w, h);
					intent.putExtra("parentClass", SelectBg.this.getClass().getName());
					intent.putExtra("selectedBg", bgIndex);
					startActivity(intent);
					finish();
				}
			});

			return imageView;
		}
	}

	/**
	 * 点击查找店铺按钮监听事件
	 * 
	 * @param v
	 */
	public void findShop(View v) {
		Intent intent = new Intent(this, ShopList.class);
		// Passes this class as parentClass; MapScreen, for one, reads that extra as its back
		// target.
		intent.putExtra("parentClass", this.getClass().getName());
		startActivity(intent);
		finish();
	}

	/**
	 * 点击BACK图标监听事件
	 * 
	 * @param v
	 */
	public void backClick(View v) {
		Intent intent = new Intent(this, Haier.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 点击帮助图标监听事件
	 */
	public void helpClick(View v) {
		Intent intent = new Intent(this, TakePhotoInstr.class);
		intent.putExtra("parentClass", this.getClass().getName());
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
	 * 对返回键的监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back leads to the home activity, the same as backClick, and the key is still passed on
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick(null);
		}
		return super.onKeyDown(keyCode, event);
	}

}
