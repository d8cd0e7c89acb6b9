/*
 * Lets the user pick a category from a horizontal gallery of six icons, then one of its sub-groups
 * through up to five sub-buttons, then an entry from a grid of thumbnails, and opens ItemDetail
 * with the chosen indices. Tapping a gallery icon highlights it, fills the sub-buttons for that
 * category and hides the grid. Tapping a sub-button while the top panel is shown slides the panel
 * out, highlights that sub-button and loads a GridAdapter for {category, sub-group}. Tapping one
 * while the panel is hidden slides it back in and hides the grid. The sub-button handlers read the
 * category from the gallery's selected position, not from a stored field.
 */
package com.galdarix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

public class SelectItemDetail extends Activity {

	/**
	 * Shows one icon per category; its adapter tags each icon with its position so the click
	 * handler can restore the normal image.
	 */
	private Gallery gallery;
	private GridView gdv;
	/**
	 * Five sub-button images, matching the longest row of itemDetailTitle0 (the first category,
	 * with five entries); slots past a category's row length are set to GONE.
	 */
	private ImageView[] sbn;
	/**
	 * view is the top panel that the sub-buttons slide in and out; view_level2 is shown after a
	 * category tap and hidden as soon as the gallery is touched.
	 */
	private View view, view_level2;

	/**
	 * Intent extra key under which the grid passes an int[3] of {category, sub-group, item} to
	 * ItemDetail.
	 */
	public static final String SELECTEDITEM = "selectedItem";

	/**
	 * Normal gallery icons, one per category; its length (6) sets the gallery's item count.
	 */
	private static final int[] arrImg0 = { R.drawable.btn_frige0,
			R.drawable.btn_washingmachine0, R.drawable.btn_aircondition0,
			R.drawable.btn_tv0, R.drawable.btn_heater0,
			R.drawable.btn_kitchenappliance0 };

	/**
	 * Highlighted gallery icons, index-aligned with arrImg0, used for the tapped category.
	 */
	private static final int[] arrImg1 = { R.drawable.btn_frige1,
			R.drawable.btn_washingmachine1, R.drawable.btn_aircondition1,
			R.drawable.btn_tv1, R.drawable.btn_heater1,
			R.drawable.btn_kitchenappliance1 };

	/**
	 * Normal sub-button images, one row per category; row lengths are 5, 2, 3, 2, 2, 3 and decide
	 * how many of sbn stay visible.
	 */
	private static final int[][] itemDetailTitle0 = {

	{ R.drawable.frige_sbtn1_0, R.drawable.frige_sbtn2_0,
			R.drawable.frige_sbtn3_0, R.drawable.frige_sbtn4_0,
			R.drawable.frige_sbtn5_0 },

	{ R.drawable.sbtn1_0, R.drawable.sbtn2_0 },

	{ R.drawable.aircondition_sbtn1_0, R.drawable.aircondition_sbtn2_0,
			R.drawable.aircondition_sbtn3_0 },

	{ R.drawable.tv_sbtn1_0, R.drawable.tv_sbtn2_0 },

	{ R.drawable.heater_sbtn1_0, R.drawable.heater_sbtn2_0 },

	{ R.drawable.cooker_sbtn1_0, R.drawable.cookerhoods_sbtn1_0,
			R.drawable.roaster_sbtn1_0 } };

	/**
	 * Highlighted sub-button images, the same shape as itemDetailTitle0; a handler shows exactly
	 * one entry from here, at its own sub-button index.
	 */
	private static final int[][] itemDetailTitle1 = {

	{ R.drawable.frige_sbtn1_1, R.drawable.frige_sbtn2_1,
			R.drawable.frige_sbtn3_1, R.drawable.frige_sbtn4_1,
			R.drawable.frige_sbtn5_1 },

	{ R.drawable.sbtn1_1, R.drawable.sbtn2_1 },

	{ R.drawable.aircondition_sbtn1_1, R.drawable.aircondition_sbtn2_1,
			R.drawable.aircondition_sbtn3_1 },

	{ R.drawable.tv_sbtn1_1, R.drawable.tv_sbtn2_1 },

	{ R.drawable.heater_sbtn1_1, R.drawable.heater_sbtn2_1 },

	{ R.drawable.cooker_sbtn1_1, R.drawable.cookerhoods_sbtn1_1,
			R.drawable.roaster_sbtn1_1 } };

	/**
	 * Grid thumbnails indexed [category][sub-group][item]; each category has as many sub-groups as
	 * its row in the title tables, so any visible sub-button maps to an existing sub-group.
	 */
	private static final int[][][] itemDetail = {

	{
			// 冰箱
			{ R.drawable.bcd_628wabv_th, R.drawable.bcd_628wacv_th,
					R.drawable.bcd_628wacz_th },

			{ R.drawable.bcd_268wbcs_th, R.drawable.bcd_268wbcz_th,
					R.drawable.bcd_268wsv_th },

			{ R.drawable.bcd_206tcx_g_th, R.drawable.bcd_206tcx_r_th,
					R.drawable.bcd_206tcx_w_th },

			{ R.drawable.lc_122e_th },

			{ R.drawable.bcd_331wbcz_th, R.drawable.bcd_339wba_th,
					R.drawable.bcd_356wbs_th } },

	{
			// 洗衣机
			{ R.drawable.xqg70_b10266_th, R.drawable.xqg70_hbd1426_th,
					R.drawable.xqg70_hbd1428_th },

			{ R.drawable.xqy80_b228_th, R.drawable.xqy80_by228_th,
					R.drawable.xqy70_b228_th, R.drawable.xqy70_by228_th } },

	{
			// 空调
			{ R.drawable.qdw23_1_th, R.drawable.qdw23_2_th },

			{ R.drawable.qaf_black_th, R.drawable.qaf_white_th },

			{ R.drawable.kfr_72lw07eaq22_th, R.drawable.kfr_72lw07gac22_low_th,
					R.drawable.dizun_wine_red_th } },

	{
			// 彩电
			{ R.drawable.le32a700p_th, R.drawable.le48a700k_th },

			{ R.drawable.le55h5r3d_th } },

	{
			// 电热水器
			{ R.drawable.jsq24_e2_12t__th, R.drawable.jsq24_t_12t__th },

			{ R.drawable.es60h_e5_th, R.drawable.es60h_e7_th,
					R.drawable.es60h_v1_e__th, R.drawable.es60h_v1_qe__th } },

	{
			// 厨房电器
			{ R.drawable.qha910_th, R.drawable.qha913_th, R.drawable.qha913a_th },

			{ R.drawable.cxw_200_dc93_th, R.drawable.cxw_200_dc93a_th,
					R.drawable.cxw_200_dc93b_th },

			{ R.drawable.obt600_10g_th, R.drawable.obt600_10s_th } } };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_item);

		// Filled in the same order as the title rows, so sbn[i] always shows entry i of the
		// current category's row.
		sbn = new ImageView[5];

		sbn[0] = (ImageView) findViewById(R.id.imageView_detail1);
		sbn[1] = (ImageView) findViewById(R.id.imageView_detail2);
		sbn[2] = (ImageView) findViewById(R.id.imageView_detail3);
		sbn[3] = (ImageView) findViewById(R.id.imageView_detail4);
		sbn[4] = (ImageView) findViewById(R.id.imageView_detail5);

		view = findViewById(R.id.linearLayout1);
		view_level2 = findViewById(R.id.relativeLayout_level2);
		// 选择项目
		gdv = (GridView) findViewById(R.id.gridView_detail);
		// The grid starts hidden and only appears once a sub-group is chosen.
		gdv.setVisibility(View.GONE);

		// 滚动条
		gallery = (Gallery) findViewById(R.id.gallery_select);
		gallery.setAdapter(new ImageAdapter(this));
		gallery.setSpacing(10);

		// For example, tapping position 3 shows arrImg1[3], sets sbn[0] and sbn[1] from the
		// two-entry row itemDetailTitle0[3], and hides sbn[2] to sbn[4].
		gallery.setOnItemClickListener(new OnItemClickListener() {
			// 选中某个Item
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 把所有原来的图片还原
				for (int i = 0; i < parent.getChildCount(); i++) {
					// Only the gallery's current child views are reset; the tag holds the adapter
					// position, because the child index differs from the position once the gallery
					// scrolls.
					ImageView im = (ImageView) parent.getChildAt(i);
					im.setImageResource(arrImg0[(Integer) im.getTag()]);
				}

				// view 是选中的ImageView
				((ImageView) view).setImageResource(arrImg1[position]);

				// A new category invalidates the grid built for the previous one.
				if (gdv.getVisibility() != View.GONE)
					gdv.setVisibility(View.GONE);

				int i;
				for (i = 0; i < itemDetailTitle0[position].length; i++) {
					sbn[i].setImageResource(itemDetailTitle0[position][i]);
					sbn[i].setVisibility(View.VISIBLE);
				}

				// i continues from the row length, hiding the slots this category does not use.
				for (; i < sbn.length; i++) {
					sbn[i].setVisibility(View.GONE);
				}

				// Reveals the sub-button area that the touch listener below hides.
				view_level2.setVisibility(View.VISIBLE);

			}
		});

		// gallery ontouch
		gallery.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the sub-buttons on any touch, including the start of a tap; onItemClick
				// then shows them again.
				view_level2.setVisibility(View.GONE);
				// Returning false leaves the event to the gallery, so scrolling and item clicks
				// still work.
				return false;
			}
		});

	}

	/**
	 * Handles the first sub-button; the four handlers below follow the same pattern for their own
	 * index. The panel's visibility acts as a toggle: if it is GONE, the first branch brings it
	 * back and discards the grid.
	 */
	public void sbtn1Click(View v) {

		if (view.getVisibility() == View.GONE) {
			view.setVisibility(View.VISIBLE);
			gdv.setVisibility(View.GONE);
			findViewById(R.id.imageView_text).setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_top));
		} else {

			// GONE is set only when the slide-out animation ends, so the panel stays drawn while
			// it moves; until then the next tap still finds it visible.
			Animation an = AnimationUtils.loadAnimation(this,
					R.anim.slide_top_out);
			an.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(an);

			// Only the tapped slot takes its highlighted image; the others revert to normal,
			// clearing a highlight left by an earlier choice.
			sbn[0].setImageResource(itemDetailTitle1[gallery
					.getSelectedItemPosition()][0]);
			// A category row can be shorter than five, so reading past its end throws; the empty
			// catch stops the remaining assignments, and those slots are already hidden by
			// onItemClick.
			try {
				sbn[1].setImageResource(itemDetailTitle0[gallery
						.getSelectedItemPosition()][1]);
				sbn[2].setImageResource(itemDetailTitle0[gallery
						.getSelectedItemPosition()][2]);
				sbn[3].setImageResource(itemDetailTitle0[gallery
						.getSelectedItemPosition()][3]);
				sbn[4].setImageResource(itemDetailTitle0[gallery
						.getSelectedItemPosition()][4]);
			} catch (ArrayIndexOutOfBoundsException e) {
			}

			// The second element is this button's sub-group index; GridAdapter reads
			// itemDetail[category][0] with it.
			gdv.setAdapter(new GridAdapter(this, new int[] { gallery
					.getSelectedItemPosition(), 0 }));
			// INVISIBLE keeps the view's space in the layout while the grid is shown, unlike GONE.
			findViewById(R.id.imageView_text).setVisibility(View.INVISIBLE);
			gdv.setVisibility(View.VISIBLE);
			// Leaves focus to the thumbnails and buttons rather than the grid itself.
			gdv.setFocusable(false);
		}
	}

	public void sbtn2Click(View v) {

		if (view.getVisibility() == View.GONE) {
			view.setVisibility(View.VISIBLE);
			gdv.setVisibility(View.GONE);
			findViewById(R.id.imageView_text).setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_top));
		} else {

			Animation an = AnimationUtils.loadAnimation(this,
					R.anim.slide_top_out);
			an.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(an);

			sbn[0].setImageResource(itemDetailTitle0[gallery
					.getSelectedItemPosition()][0]);
			// Every category row has at least two entries, so index 1 can be read outside the try
			// block.
			sbn[1].setImageResource(itemDetailTitle1[gallery
					.getSelectedItemPosition()][1]);

			try {
				sbn[2].setImageResource(itemDetailTitle0[gallery
						.getSelectedItemPosition()][2]);
				sbn[3].setImageResource(itemDetailTitle0[gallery
						.getSelectedItemPosition()][3]);
				sbn[4].setImageResource(itemDetailTitle0[gallery
						.getSelectedItemPosition()][4]);
			} catch (ArrayIndexOutOfBoundsException e) {
			}

			gdv.setAdapter(new GridAdapter(this, new int[] { gallery
					.getSelectedItemPosition(), 1 }));
			findViewById(R.id.imageView_text).setVisibility(View.INVISIBLE);
			gdv.setVisibility(View.VISIBLE);
			gdv.setFocusable(false);
		}
	}

	public void sbtn3Click(View v) {

		if (view.getVisibility() == View.GONE) {
			view.setVisibility(View.VISIBLE);
			gdv.setVisibility(View.GONE);
			findViewById(R.id.imageView_text).setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_top));
		} else {

			Animation an = AnimationUtils.loadAnimation(this,
					R.anim.slide_top_out);
			an.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(an);

			sbn[0].setImageResource(itemDetailTitle0[gallery
					.getSelectedItemPosition()][0]);
			sbn[1].setImageResource(itemDetailTitle0[gallery
					.getSelectedItemPosition()][1]);
			// Index 2 is read outside the try; sbn[2] is visible only for rows with three or more
			// entries, which covers this handler's button.
			sbn[2].setImageResource(itemDetailTitle1[gallery
					.getSelectedItemPosition()][2]);

			try {
				sbn[3].setImageResource(itemDetailTitle0[gallery
						.getSelectedItemPosition()][3]);
				sbn[4].setImageResource(itemDetailTitle0[gallery
						.getSelectedItemPosition()][4]);
			} catch (ArrayIndexOutOfBoundsException e) {
			}

			gdv.setAdapter(new GridAdapter(this, new int[] { gallery
					.getSelectedItemPosition(), 2 }));
			findViewById(R.id.imageView_text).setVisibility(View.INVISIBLE);
			gdv.setVisibility(View.VISIBLE);
			gdv.setFocusable(false);
		}
	}

	public void sbtn4Click(View v) {

		if (view.getVisibility() == View.GONE) {
			view.setVisibility(View.VISIBLE);
			gdv.setVisibility(View.GONE);
			findViewById(R.id.imageView_text).setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_top));
		} else {

			Animation an = AnimationUtils.loadAnimation(this,
					R.anim.slide_top_out);
			an.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(an);

			sbn[0].setImageResource(itemDetailTitle0[gallery
					.getSelectedItemPosition()][0]);
			sbn[1].setImageResource(itemDetailTitle0[gallery
					.getSelectedItemPosition()][1]);
			sbn[2].setImageResource(itemDetailTitle0[gallery
					.getSelectedItemPosition()][2]);
			// Index 3 exists only in the five-entry first row, the only category in which sbn[3]
			// is visible.
			sbn[3].setImageResource(itemDetailTitle1[gallery
					.getSelectedItemPosition()][3]);

			try {
				sbn[4].setImageResource(itemDetailTitle0[gallery
						.getSelectedItemPosition()][4]);
			} catch (ArrayIndexOutOfBoundsException e) {
			}

			gdv.setAdapter(new GridAdapter(this, new int[] { gallery
					.getSelectedItemPosition(), 3 }));
			findViewById(R.id.imageView_text).setVisibility(View.INVISIBLE);
			gdv.setVisibility(View.VISIBLE);
			gdv.setFocusable(false);
		}
	}

	public void sbtn5Click(View v) {

		if (view.getVisibility() == View.GONE) {
			view.setVisibility(View.VISIBLE);
			gdv.setVisibility(View.GONE);
			findViewById(R.id.imageView_text).setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_top));
		} else {

			Animation an = AnimationUtils.loadAnimation(this,
					R.anim.slide_top_out);
			an.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(an);

			sbn[0].setImageResource(itemDetailTitle0[gallery
					.getSelectedItemPosition()][0]);
			sbn[1].setImageResource(itemDetailTitle0[gallery
					.getSelectedItemPosition()][1]);
			sbn[2].setImageResource(itemDetailTitle0[gallery
					.getSelectedItemPosition()][2]);
			sbn[3].setImageResource(itemDetailTitle0[gallery
					.getSelectedItemPosition()][3]);
			// No try block: sbn[4] is visible only for the first category, whose row has five
			// entries.
			sbn[4].setImageResource(itemDetailTitle1[gallery
					.getSelectedItemPosition()][4]);

			gdv.setAdapter(new GridAdapter(this, new int[] { gallery
					.getSelectedItemPosition(), 4 }));
			findViewById(R.id.imageView_text).setVisibility(View.INVISIBLE);
			gdv.setVisibility(View.VISIBLE);
			gdv.setFocusable(false);
		}
	}

	/**
	 * Starts the activity named in the intent and finishes this one, so it is not left on the back
	 * stack.
	 */
	public void backClick(View v) {
		Intent intent = new Intent(this, Haier.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Passes this class's name as "parentClass", which the help screen can use to know where it
	 * was opened from, then finishes this activity.
	 */
	public void helpClick(View v) {

		Intent intent = new Intent(this, TakePhotoInstr.class);
		intent.putExtra("parentClass", getClass().getName());
		startActivity(intent);
		finish();
	}

	/**
	 * The back key takes the same route as the back button; the event is then still passed to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only reopens the top panel and hides the grid; unlike the sub-button handlers it never
	 * closes the panel or changes imageView_text.
	 */
	public void onBarClick(View v) {
		if (view.getVisibility() == View.GONE) {
			view.setVisibility(View.VISIBLE);
			gdv.setVisibility(View.GONE);
			view.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_top));
		}

	}

	/**
	 * Same navigation as helpClick.
	 */
	public void qeustionClick(View v) {
		Intent intent = new Intent(this, TakePhotoInstr.class);
		intent.putExtra("parentClass", getClass().getName());
		startActivity(intent);
		finish();
	}

	/* ImageAdapter 控制Gallery的图片显示的类 */
	public class ImageAdapter extends BaseAdapter {
		/* context 上下文 */
		private Context _context;

		/* 构造函数 ImageAdapter */
		public ImageAdapter(Context _c) {

			/* 赋值操作，用_context存储_c */
			_context = _c;
		}

		/**
		 * One gallery icon per category.
		 */
		public int getCount() {
			return arrImg0.length;
		}

		/**
		 * Item and id are just the position; the click handler uses the position directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/* getView() 重载BaseAdapter的getView方法，在其中定义每一个项的view */
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView i;

			/* 当convertView不存在时，创建一个ImageView给convertView */
			if (convertView == null)
				i = new ImageView(_context);

			else
				i = (ImageView) convertView;

			// 记录这个ImageView原来的图片
			i.setTag(new Integer(position));
			/* 设置imageView的图片资源 */
			i.setImageResource(arrImg0[position]);
			/* android.widget.Gallery.LayoutParams */
			/* LayoutParams 布局参数 */
			i.setLayoutParams(new Gallery.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			/* FIT_CENTER 为适合的中心 */
			i.setScaleType(ImageView.ScaleType.FIT_CENTER);

			/* 将创建的图像组件返回给Gallery显示。 */
			return i;
		}

	}

	/**
	 * Fills the grid with the thumbnails of one sub-group, given as {category, sub-group}.
	 */
	public class GridAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * group[0] is the category and group[1] the sub-group, as passed by the sub-button
		 * handlers.
		 */
		private int[] group;

		public GridAdapter(Context c, int[] gp) {
			mContext = c;
			group = gp;
		}

		public int getCount() {
			// For example, {1, 1} yields the four-entry second sub-group of the second category.
			return itemDetail[group[0]][group[1]].length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView imageView;
			// Setup that does not depend on the position is done only for new views; recycled
			// views keep it.
			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				imageView = new ImageView(mContext);
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setBackgroundResource(R.drawable.pbg_selector);
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageResource(itemDetail[group[0]][group[1]][position]);
			// The tag carries the full index path so the shared click logic works even when the
			// view is recycled for another position.
			imageView
					.setTag(new int[] { group[0], group[1], position });
			imageView.setPadding(15, 15, 15, 15);

			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Tapping the third thumbnail of group {1, 1} gives {1, 1, 2}.
					int[] item = (int[]) v.getTag();

					Intent intent = new Intent(SelectItemDetail.this,
							ItemDetail.class);
					intent.putExtra(SELECTEDITEM, item);
					startActivity(intent);
					// Finishing here means leaving ItemDetail does not return to this selection
					// screen.
					finish();
				}
			});

			return imageView;
		}

	}

}
