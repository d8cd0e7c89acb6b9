/*
 * Lets the user pick one item through three levels: a horizontal gallery of six categories, then
 * up to five sub-buttons for the chosen category, then a grid of thumbnails for the chosen
 * sub-button. A gallery click highlights that category and fills the sub-button row from
 * itemDetailTitle0. A sub-button click (one of the five sbtnNClick handlers) highlights that
 * button from itemDetailTitle1, slides the top panel out and binds a GridAdapter for the pair
 * (category, sub-button). Every level indexes the same static tables by the gallery position, so
 * their outer lengths must stay matched. Tapping a thumbnail returns its three indexes to the
 * caller as the activity result and finishes.
 */
package com.galdarix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

public class SelectObject extends Activity 
{
		
	/**
	 * Gallery of category buttons; its selected position is the category index that every
	 * sub-button handler reads.
	 */
	private Gallery gallery;
	/**
	 * Top panel that each sub-button click toggles: it slides in when hidden, and slides out and
	 * then goes GONE when shown.
	 */
	private View view;
	/**
	 * The five sub-button images; only the first itemDetailTitle0[category].length of them are
	 * left visible.
	 */
	private ImageView[] detailImages;
	private GridView gridView;	
	/**
	 * Container of the sub-button row; it is shown on a gallery click and hidden as soon as the
	 * gallery is touched.
	 */
	private View view_level2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_item);

		// Slot i is the sub-button whose handler passes i as the second group index to
		// GridAdapter.
		detailImages = new ImageView[5];
		detailImages[0] = (ImageView) findViewById(R.id. imageView_detail1);
		detailImages[1] = (ImageView) findViewById(R.id. imageView_detail2);
		detailImages[2] = (ImageView) findViewById(R.id. imageView_detail3);
		detailImages[3] = (ImageView) findViewById(R.id. imageView_detail4);
		detailImages[4] = (ImageView) findViewById(R.id. imageView_detail5);
		
		gridView = (GridView)findViewById(R.id.gridView_detail);
		
		// The grid stays hidden until a sub-button is pressed while the top panel is showing.
		gridView.setVisibility(GridView.GONE);
		view = findViewById(R.id.linearLayout1); 
		view_level2 = findViewById(R.id.relativeLayout_level2);
		gallery = (Gallery) findViewById(R.id.gallery_select);
		ImageAdapter adImg = new ImageAdapter(this);
		gallery.setAdapter(adImg);
		gallery.setSpacing(10);
		
		// 添加click事件监听器
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			// Restores every gallery child to its unselected image, using the position stored in
			// its tag, then marks the clicked one as selected. Only views currently laid out are
			// reset, since getChildCount counts attached children.
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				for(int i=0, size=parent.getChildCount(); i<size ; i++){
					ImageView image = (ImageView)parent.getChildAt(i);
					image.setImageResource(arrImg0[(Integer)image.getTag()]);
				}
				
				((ImageView)view).setImageResource(arrImg1[position]);
				if(gridView.getVisibility() != GridView.GONE){
					gridView.setVisibility(GridView.GONE);
				}
				
				
				// i is declared outside the loop so the second loop continues from the first slot
				// without an image. Example: category 1 has two titles, so slots 0 and 1 get
				// images and slots 2 to 4 are hidden.
				int i;
				
				for(i=0; i<itemDetailTitle0[position].length; i++){
					detailImages[i].setImageResource(itemDetailTitle0[position][i]);
					detailImages[i].setVisibility(ImageView.VISIBLE);
				}
				
				while(i<detailImages.length){
					detailImages[i].setVisibility(ImageView.GONE);
					i++;
				}
				view_level2.setVisibility(View.VISIBLE);

			}
		});
		
		// Any touch on the gallery, including the start of a scroll, hides the sub-button row.
		// Returning false lets the gallery still handle the touch, so clicks and flings keep
		// working.
		gallery.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				view_level2.setVisibility(View.GONE);
				return false;
			}
        });

	}

	/**
	 * Handler for the first sub-button. If the top panel is hidden, it only brings the panel back
	 * and hides the grid. Otherwise it slides the panel out, highlights slot 0 and shows the
	 * thumbnails for (selected category, 0). The other four handlers differ only in which slot is
	 * highlighted and which index goes to GridAdapter.
	 */
	public void sbtn1Click(View v)
	{
		
		if(view.getVisibility() == View.GONE){
			view.setVisibility(View.VISIBLE);
			findViewById(R.id. imageView_text).setVisibility(View.VISIBLE);
			gridView.setVisibility(GridView.GONE);
			view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top));
		}else{
			// The panel is set GONE only when the slide-out ends, so the animation stays visible;
			// until then the panel still reads VISIBLE.
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}  
				public void onAnimationRepeat(Animation animation) {
				} 
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(animation);
			
			// Slot 0 gets the highlighted image and the others the plain one. A category with
			// fewer than five sub-buttons throws at its first missing index, and the catch skips
			// the remaining slots, which the gallery click has already hidden.
			detailImages[0].setImageResource(itemDetailTitle1[gallery.getSelectedItemPosition()][0]);
			try{
				detailImages[1].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][1]);
				detailImages[2].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][2]);
				detailImages[3].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][3]);
				detailImages[4].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][4]);
			}catch(ArrayIndexOutOfBoundsException e){
			}
			
			// Group {category, 0} selects itemDetail[category][0]; GridAdapter turns an index pair
			// with no row into an empty grid.
			gridView.setAdapter(new GridAdapter(this, new int[]{gallery.getSelectedItemPosition(),0}));
			// INVISIBLE rather than GONE keeps the text image's space in the layout while the grid
			// shows.
			findViewById(R.id. imageView_text).setVisibility(View.INVISIBLE);
			gridView.setVisibility(GridView.VISIBLE);
			gridView.setFocusable(false);
			
		}
		
	}
	/**
	 * Same flow as the first handler, with slot 1 highlighted and group index 1. Only slots 2 to 4
	 * are guarded, because every category has at least two sub-buttons.
	 */
	public void sbtn2Click(View v){
		
		if(view.getVisibility() == View.GONE){
			view.setVisibility(View.VISIBLE);
			findViewById(R.id. imageView_text).setVisibility(View.VISIBLE);
			gridView.setVisibility(GridView.GONE);
			view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top));
		}else{
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}  
				public void onAnimationRepeat(Animation animation) {
				} 
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(animation);
			
			detailImages[0].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][0]);
			detailImages[1].setImageResource(itemDetailTitle1[gallery.getSelectedItemPosition()][1]);
			try{
				detailImages[2].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][2]);
				detailImages[3].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][3]);
				detailImages[4].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][4]);
			}catch(ArrayIndexOutOfBoundsException e){
			}
			
			gridView.setAdapter(new GridAdapter(this, new int[]{gallery.getSelectedItemPosition(),1}));
			findViewById(R.id. imageView_text).setVisibility(View.INVISIBLE);
			gridView.setVisibility(GridView.VISIBLE);
			gridView.setFocusable(false);
			
		}
	}
	
	/**
	 * Slot 2 version. Slot 2 is read outside the try, so this relies on the button being reachable
	 * only for categories with at least three sub-buttons; the gallery click hides every slot past
	 * the row length.
	 */
	public void sbtn3Click(View v){
		
		if(view.getVisibility() == View.GONE){
			view.setVisibility(View.VISIBLE);
			findViewById(R.id. imageView_text).setVisibility(View.VISIBLE);
			gridView.setVisibility(GridView.GONE);
			view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top));
		}else{
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}  
				public void onAnimationRepeat(Animation animation) {
				} 
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(animation);
			
			detailImages[0].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][0]);
			detailImages[1].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][1]);
			detailImages[2].setImageResource(itemDetailTitle1[gallery.getSelectedItemPosition()][2]);
			try{
				detailImages[3].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][3]);
				detailImages[4].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][4]);
			}catch(ArrayIndexOutOfBoundsException e){
			}
			
			gridView.setAdapter(new GridAdapter(this, new int[]{gallery.getSelectedItemPosition(),2}));
			findViewById(R.id. imageView_text).setVisibility(View.INVISIBLE);
			gridView.setVisibility(GridView.VISIBLE);
			gridView.setFocusable(false);
			
		}
	}


	/**
	 * Slot 3 version. Only category 0 has a fourth title entry, and it is the only row long enough
	 * to leave this button visible.
	 */
	public void sbtn4Click(View v){
		
		if(view.getVisibility() == View.GONE){
			view.setVisibility(View.VISIBLE);
			findViewById(R.id. imageView_text).setVisibility(View.VISIBLE);
			gridView.setVisibility(GridView.GONE);
			view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top));
		}else{
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}  
				public void onAnimationRepeat(Animation animation) {
				} 
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(animation);
			
			detailImages[0].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][0]);
			detailImages[1].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][1]);
			detailImages[2].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][2]);
			detailImages[3].setImageResource(itemDetailTitle1[gallery.getSelectedItemPosition()][3]);
			try{
				detailImages[4].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][4]);
			}catch(ArrayIndexOutOfBoundsException e){	
			}
			
			gridView.setAdapter(new GridAdapter(this, new int[]{gallery.getSelectedItemPosition(),3}));
			findViewById(R.id. imageView_text).setVisibility(View.INVISIBLE);
			gridView.setVisibility(GridView.VISIBLE);
			gridView.setFocusable(false);
			
		}
	}

	/**
	 * Slot 4 version with no guard. Only category 0 has five sub-buttons, and for every other
	 * category the gallery click hides this button.
	 */
	public void sbtn5Click(View v){
		
		if(view.getVisibility() == View.GONE){
			view.setVisibility(View.VISIBLE);
			findViewById(R.id. imageView_text).setVisibility(View.VISIBLE);
			gridView.setVisibility(GridView.GONE);
			view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top));
		}else{
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}  
				public void onAnimationRepeat(Animation animation) {
				} 
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(animation);
			
			detailImages[0].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][0]);
			detailImages[1].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][1]);
			detailImages[2].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][2]);
			detailImages[3].setImageResource(itemDetailTitle0[gallery.getSelectedItemPosition()][3]);
			detailImages[4].setImageResource(itemDetailTitle1[gallery.getSelectedItemPosition()][4]);	
			
			gridView.setAdapter(new GridAdapter(this, new int[]{gallery.getSelectedItemPosition(),4}));
			findViewById(R.id. imageView_text).setVisibility(View.INVISIBLE);
			gridView.setVisibility(GridView.VISIBLE);
			gridView.setFocusable(false);

		}
	}
	
	public void backClick(View v){
		finish();
	}

	/**
	 * Opens the home activity and finishes this one, so this screen is not left on the back stack.
	 */
	public void homeClick(View v){
		Intent intent = new Intent(this, Haier.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Opens another activity on top of this one without finishing it, so pressing back returns
	 * here with the current selection intact.
	 */
	public void qeustionClick(View v){
		Intent intent = new Intent(this, TakePhotoInstr.class);
		startActivity(intent);
	}

	/**
	 * Only reopens the top panel. Unlike the sub-button handlers, it never hides the panel and
	 * leaves the text image as it is.
	 */
	public void onBarClick(View v){
		if(view.getVisibility() == View.GONE){
			view.setVisibility(View.VISIBLE);
			gridView.setVisibility(GridView.GONE);
			view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top));
		}
	}
	
	/**
	 * Supplies the gallery with one unselected image per category, in arrImg0 order.
	 */
	public class ImageAdapter extends BaseAdapter{
		
		private Context _context;
		
		public ImageAdapter(Context context) {
			_context= context;
		}
		
		public int getCount(){
			return arrImg0.length;
		}
		
		public Object getItem(int position){
			return arrImg0[position];
		}
		
		public long getItemId(int position){
			return position;
		}
		
		/**
		 * Reused views get their tag and image reset on every call, so a recycled view that showed
		 * the selected image returns to the unselected one. The Integer tag is what the gallery
		 * click listener reads back.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView imageView;
	
			if (convertView == null) {
				imageView = new ImageView(_context);
			} else {
				imageView = (ImageView) convertView;
			}
			
			imageView.setTag(new Integer(position));
			imageView.setImageResource(arrImg0[position]);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			return imageView;
		}
		
	}
	
	/**
	 * Fills the grid with the thumbnails of one sub-button; group holds {category index,
	 * sub-button index}.
	 */
	public class GridAdapter extends BaseAdapter {
		private Context mContext;
		private int[] group;
		
		public GridAdapter(Context c, int[] group) {
			mContext = c;
			this.group = group;
		}
		

		/**
		 * Returns 0 instead of throwing when either index has no row. Example: {3, 2} fails
		 * because itemDetail[3] has only two rows, so the grid is empty.
		 */
		public int getCount() {
			int count = 0;
			try{
				count = itemDetail[group[0]][group[1]].length;
			}catch(ArrayIndexOutOfBoundsException e){
			}
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}



		/**
		 * Scale type, bounds and selector background are set only on new views. Image, tag,
		 * padding and click listener are set on every call, so recycled cells show the right
		 * thumbnail and return the right indexes.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setBackgroundResource(R.drawable.pbg_selector);
			} else {
				imageView = (ImageView) convertView;
			}	
			
			imageView.setImageResource(itemDetail[group[0]][group[1]][position]);
			// The tag carries the full path to this thumbnail; for example, {0, 1, 2} is the third
			// thumbnail of sub-button 1 in category 0.
			imageView.setTag(new int[]{group[0], group[1], position});
			imageView.setPadding(5, 5, 5, 5);
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					int[] item = (int[])v.getTag();
					// The tag array is written into the intent that started this activity under
					// the key "itemKey" and returned with RESULT_OK. The caller receives it only
					// if it started this activity for a result.
					Intent intent = getIntent();
			        Bundle bundle = new Bundle();
			        bundle.putIntArray("itemKey", item);
			        intent.putExtras(bundle);
			        setResult(RESULT_OK,intent);
					finish();
				}			    
			});
			return imageView;
		}
	}
	
	/**
	 * Unselected gallery image per category; its length sets the gallery item count.
	 */
	private static final int[] arrImg0 = {
		R.drawable.btn_frige0, 
		R.drawable.btn_washingmachine0,
		R.drawable.btn_aircondition0,
		R.drawable.btn_tv0,
		R.drawable.btn_heater0,
		R.drawable.btn_kitchenappliance0
	};

	
	/**
	 * Selected gallery image per category, in the same order as arrImg0.
	 */
	private static final int[] arrImg1 = {
		R.drawable.btn_frige1, 
		R.drawable.btn_washingmachine1,
		R.drawable.btn_aircondition1,
		R.drawable.btn_tv1,
		R.drawable.btn_heater1,
		R.drawable.btn_kitchenappliance1
	};
	
	/**
	 * Plain sub-button images: each row is a category and each entry a sub-button slot. The row
	 * lengths 5, 2, 3, 2, 2, 3 decide how many slots are shown.
	 */
	private static final int[][] itemDetailTitle0 = {
		{R.drawable.frige_sbtn1_0, R.drawable.frige_sbtn2_0, R.drawable.frige_sbtn3_0, R.drawable.frige_sbtn4_0, R.drawable.frige_sbtn5_0},//frige
		{R.drawable.sbtn1_0, R.drawable.sbtn2_0},//mechine
		{R.drawable.aircondition_sbtn1_0, R.drawable.aircondition_sbtn2_0, R.drawable.aircondition_sbtn3_0},
		{R.drawable.tv_sbtn1_0, R.drawable.tv_sbtn2_0},
		{R.drawable.heater_sbtn1_0, R.drawable.heater_sbtn2_0},
		{R.drawable.cooker_sbtn1_0, R.drawable.cookerhoods_sbtn1_0, R.drawable.roaster_sbtn1_0}
	};

	/**
	 * Highlighted counterparts of itemDetailTitle0, with the same shape, used for the pressed
	 * sub-button.
	 */
	private static final int[][] itemDetailTitle1 = {
		{R.drawable.frige_sbtn1_1, R.drawable.frige_sbtn2_1,R.drawable.frige_sbtn3_1, R.drawable.frige_sbtn4_1, R.drawable.frige_sbtn5_1},//frige
		{R.drawable.sbtn1_1, R.drawable.sbtn2_1},//mechine
		{R.drawable.aircondition_sbtn1_1, R.drawable.aircondition_sbtn2_1, R.drawable.aircondition_sbtn3_1},
		{R.drawable.tv_sbtn1_1, R.drawable.tv_sbtn2_1},
		{R.drawable.heater_sbtn1_1, R.drawable.heater_sbtn2_1},
		{R.drawable.cooker_sbtn1_1, R.drawable.cookerhoods_sbtn1_1, R.drawable.roaster_sbtn1_1}
	};
	
	/**
	 * Thumbnails indexed [category][sub-button][position]. Each category has as many rows as its
	 * itemDetailTitle0 row has entries, and a thumbnail's three indexes form the returned result.
	 */
	private static final int[][][] itemDetail = {
		{	
			{R.drawable.bcd_628wabv_th, R.drawable.bcd_628wacv_th, R.drawable.bcd_628wacz_th},
	        {R.drawable.bcd_268wbcs_th, R.drawable.bcd_268wbcz_th, R.drawable.bcd_268wsv_th},
	        {R.drawable.bcd_206tcx_g_th, R.drawable.bcd_206tcx_r_th, R.drawable.bcd_206tcx_w_th},
	        {R.drawable.lc_122e_th},
	        {R.drawable.bcd_331wbcz_th, R.drawable.bcd_339wba_th, R.drawable.bcd_356wbs_th}
		},
		{	
			{R.drawable.xqg70_b10266_th, R.drawable.xqg70_hbd1426_th, R.drawable.xqg70_hbd1428_th},
	        {R.drawable.xqy80_b228_th, R.drawable.xqy80_by228_th, R.drawable.xqy70_b228_th, R.drawable.xqy70_by228_th}
		},
		{	
			{R.drawable.qdw23_1_th, R.drawable.qdw23_2_th}, 
	        {R.drawable.qaf_black_th, R.drawable.qaf_white_th}, 
	        {R.drawable.kfr_72lw07eaq22_th, R.drawable.kfr_72lw07gac22_low_th, R.drawable.dizun_wine_red_th} 
		},
		{	
			{R.drawable.le32a700p_th, R.drawable.le48a700k_th}, 
	        {R.drawable.le55h5r3d_th}
		},
		{	
			{R.drawable.jsq24_e2_12t__th, R.drawable.jsq24_t_12t__th}, 
	        {R.drawable.es60h_e5_th, R.drawable.es60h_e7_th, R.drawable.es60h_v1_e__th, R.drawable.es60h_v1_qe__th}
		},
		{	
			{R.drawable.qha910_th, R.drawable.qha913_th, R.drawable.qha913a_th}, 
	        {R.drawable.cxw_200_dc93_th, R.drawable.cxw_200_dc93a_th, R.drawable.cxw_200_dc93b_th},
	        {R.drawable.obt600_10g_th, R.drawable.obt600_10s_th}
		}
	};

}
