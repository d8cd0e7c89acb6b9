/*
 * Runs an editing screen where up to five models are placed over a background inside a Unity
 * player, steered only through UnityPlayer.UnitySendMessage calls to "Main Camera". Each non-null
 * entry of slots is a [category][group][item] triple, and its index is the one sent as the Unity
 * array index. That triple selects rows in the parallel static tables. Items enter through
 * onActivityResult or through the "exp" extra at STARTEDIT, public methods such as
 * didLoadedAssetBundleWithFileName update the same fields, and marker and toolbar changes run
 * through the Handler hd. Colour buttons map to another triple that is either retextured or
 * swapped, and finishing frames a screenshot and opens ShareScreen.
 */
package com.galdarix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Region;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.data.ImageData;
import com.brivevik.FuguUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extends UnityPlayerActivity, so the Unity view is the base content and onCreate stacks editView
 * over it with addContentView.
 */
public class Editview extends UnityPlayerActivity{

	/**
	 * Root of R.layout.edit. Its touch listener starts every selection round trip, and STARTEDIT
	 * inserts MyCoverView at child index 0 so the cover sits beneath the other children.
	 */
	private RelativeLayout editView;
	
	/**
	 * Hidden by the layout until the STARTEDIT message makes it visible.
	 */
	private View floatView;
	/**
	 * Loading overlay. nextScreenCallBack acts only while this view is not GONE, and STARTEDIT
	 * sets it to GONE, so the start-up sequence is not repeated once editing has begun.
	 */
	private View loading;
	private ImageView hintText;
	
	/**
	 * Extras key under which SelectObject's result carries the chosen item as an int[] of
	 * [category, group, item].
	 */
	public static final String ITEMKEY = "itemKey";
	/**
	 * Request code passed to startActivityForResult in addClick and checked again in
	 * onActivityResult.
	 */
	public static final int ITEMSELECTED = 1;
	
	private ImageView addBtn;	
	private static Editview ev;
	/**
	 * Static reference to the Intent this activity was started with, assigned in onCreate.
	 */
	public static Intent unityIntent = null;
	
	/**
	 * Marker positioned by padding in the SHOWPOINT branch of hd. It stays GONE until a valid
	 * coordinate arrives.
	 */
	private ImageView pointMarker;	
	/**
	 * Width in pixels of R.drawable.status. SHOWPOINT subtracts half of it from x so that the
	 * marker is centred on the reported point.
	 */
	private int pointW;	
	/**
	 * Toolbar for the selected model. It slides in on SHOWPOINT and slides out on HIDDENPOINT or
	 * when colorClick swaps it for the colour panel.
	 */
	private View tools;	
	/**
	 * Static, so the help overlay opens by itself only for the first item chosen while the process
	 * lives. closeSelf ends the process through System.exit, which resets it.
	 */
	public static boolean hint = false;
	
	/**
	 * Colour panel. setColorPanel fills it, and a touch on editView, SHOWPOINT or HIDDENPOINT
	 * hides it again.
	 */
	private View colorPanel;	 

	/**
	 * Popup shared by photoClick, which uses a translucent backdrop with a gallery, and
	 * rulerClick, which uses an opaque backdrop with one image. While it is visible, backClick
	 * closes it before doing anything else.
	 */
	private RelativeLayout popup;
	private ImageView ruler_img;
	private Gallery gallery;

	/**
	 * Whether the last coordinate reply showed the marker. When it is true, the next reply hides
	 * the marker whatever its coordinates are, so successive taps alternate between show and hide.
	 */
	private boolean markerShown;
	/**
	 * One-shot flag set by onActivityResult and infoClick. When it is true, onStart skips
	 * resending the background once and clears it.
	 */
	private boolean resulted;
	
	/**
	 * Index of the selected slot. It is set when an item is added and by
	 * giveMeCurrentSelectedModuleIndexInArray, and every tool action reads it. Those actions need
	 * slots[selectId] to be non-null.
	 */
	private int selectId;
	/**
	 * Five slots, indexed like the Unity model array. A non-null entry is the item triple shown at
	 * that index. The X placement formulas divide by a literal 5, so changing the slot count also
	 * means changing those formulas.
	 */
	private int[][] slots;
	
	/**
	 * Activity class to return to when the user gives up, named by the "parentClass" string extra.
	 */
	private Class<?> lastClass;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Class.forName needs a fully qualified class name in the extra. On
			// ClassNotFoundException the trace is printed and lastClass stays null.
			lastClass = Class.forName(getIntent().getStringExtra("parentClass"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// Static reference to the running instance.
		ev = this;
		
		// Inflated with no parent and then added with MATCH_PARENT parameters, so the overlay
		// covers the whole Unity view.
		editView = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.edit, null);
		addContentView(editView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		loading = findViewById(R.id.relativeLayout_loading);
		floatView = findViewById(R.id.relativeLayout_editorView);
		unityIntent = this.getIntent();
		
		pointMarker = (ImageView) findViewById(R.id.imageView_point);
		// Decodes the drawable only to read its width. The bitmap itself is not kept.
		pointW = BitmapFactory.decodeResource(getResources(),
				R.drawable.status).getWidth();
		colorPanel = findViewById(R.id.linearLayout_color_panel);
		pointMarker.setVisibility(View.GONE);
		tools = findViewById(R.id.linearLayout_tools);
		popup = (RelativeLayout) findViewById(R.id.relativeLayout_popup);
		ruler_img = (ImageView) findViewById(R.id.imageView_ruler);
		gallery = (Gallery) findViewById(R.id.gallery_image);
		// Spaces gallery pages by a third of the screen width, for example 480 px on a 1440 px
		// wide display, so neighbouring photos stay mostly off screen.
		gallery.setSpacing(getWindowManager().getDefaultDisplay().getWidth() / 3);
		
		// All five slots start null, meaning empty. addClick and every placement loop look for the
		// first null entry.
		slots = new int[5][];

		
		// Each press on the overlay starts a selection round trip with Unity: the colour panel is
		// dismissed, then the selected index and its screen coordinate are requested.
		editView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){// color panel
					
					// The slide-out animation only moves pixels, so the listener sets GONE when it
					// ends. Without it, the panel would reappear after the animation.
					if(colorPanel.getVisibility() == View.VISIBLE){
						Animation animation=AnimationUtils.loadAnimation(Editview.this, R.anim.slide_left_out);
						
						animation.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {}
							public void onAnimationRepeat(Animation animation) {}
							public void onAnimationEnd(Animation animation) {colorPanel.setVisibility(View.GONE);}							
						});		
						colorPanel.startAnimation(animation);
					}
					
					// Index first and coordinate second. The selected-index request is sent before
					// the coordinate request, which is the order the selectId and coordinate
					// handlers rely on.
					UnityPlayer.UnitySendMessage("Main Camera", "giveMeSelectedModuleIndexInArray", "");
					UnityPlayer.UnitySendMessage("Main Camera", "GiveMeSelectedCoordinateInScreen", "");
					
				}				
				// Returning false leaves the event unconsumed by this listener.
				return false;
			}
		});

		
	}
	

	
	/**
	 * Opens the item picker unless every slot is taken. The loop breaks at the first null slot,
	 * and it reaches the CANNOT_ADD check at i == 4 only if slots 0 to 3 are full and slot 4 is
	 * full too. So {a, b, null, ...} breaks at 2 and opens the picker, while five filled slots
	 * show the dialog and return.
	 */
	public void addClick(View v){
		for (int i = 0; i < slots.length; i++) {
			if(slots[i]==null) break;
			if(i==slots.length-1){
				 showDialog(CANNOT_ADD);
				 return;
			}
		}
		
		// The result comes back through onActivityResult with ITEMSELECTED and the ITEMKEY triple.
		Intent intent = new Intent(Editview.this,SelectObject.class);
		startActivityForResult(intent, ITEMSELECTED);
	}
	
	/**
	 * Shows the help overlay on demand. continueClick and backClick hide it again.
	 */
	public void editviewhelp(View v){
		findViewById(R.id.relativeLayout2).setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if(!resulted){
			
			// getIntExtra defaults to -1, so a missing "selectedBg" extra also takes the temp.png
			// branch.
			if(getIntent().getIntExtra("selectedBg", -1)==-1 || getIntent().getIntExtra("selectedBg", -1)==-2){
				UnityPlayer.UnitySendMessage("Main Camera", "changeBgUseImageFileOnIOS", "temp.png");
			}else if((this.getWindowManager().getDefaultDisplay().getHeight()*this.getWindowManager().getDefaultDisplay().getWidth())==153600){
	    		UnityPlayer.UnitySendMessage("Main Camera", "changeBg", ""+getIntent().getIntExtra("selectedBg", -1));
	    	}else if((this.getWindowManager().getDefaultDisplay().getHeight()*this.getWindowManager().getDefaultDisplay().getWidth())==384000 
	    			|| (this.getWindowManager().getDefaultDisplay().getHeight()*this.getWindowManager().getDefaultDisplay().getWidth())==864000){
	    		UnityPlayer.UnitySendMessage("Main Camera", "changeBg",""+(getIntent().getIntExtra("selectedBg", -1)+7));
	    	}else if((this.getWindowManager().getDefaultDisplay().getHeight()*this.getWindowManager().getDefaultDisplay().getWidth())==409920 
	    			|| (this.getWindowManager().getDefaultDisplay().getHeight()*this.getWindowManager().getDefaultDisplay().getWidth())==921600){
	    		UnityPlayer.UnitySendMessage("Main Camera", "changeBg",""+(getIntent().getIntExtra("selectedBg", -1)+14));
	    	}else{
	    		UnityPlayer.UnitySendMessage("Main Camera", "changeBg",""+getIntent().getIntExtra("selectedBg", -1));
	    	}
			
		}else{
			// Consumes the one-shot flag, so the start after this one sends the background again.
			resulted = false;
		}
	}

	/**
	 * Created as a field, so it binds to the Looper of the thread constructing the activity, which
	 * is the main thread. Messages carry their kind in arg1 (SHOWPOINT, HIDDENPOINT, STARTEDIT),
	 * and callbacks post here instead of touching views directly.
	 */
	private Handler hd = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// obj is the float[2] {x, y} built in giveMeSelectedCoordinateInScreenCallback. Left
			// padding is x minus half the marker width, and top padding is half the screen height
			// minus y. With x = 400, y = 100, pointW = 40 and a 720 px tall screen, the padding is
			// left 380 and top 260, so a larger y moves the marker up.
			if (msg.arg1==SHOWPOINT) {
				float[] temp = (float[])msg.obj;
				int y = (int)temp[1];
				int x = (int)temp[0];
				
				pointMarker.setPadding(x-(pointW>>1), (getWindowManager().getDefaultDisplay().getHeight()>>1)-y, 0, 0);
				pointMarker.setVisibility(View.VISIBLE);
				
				// If the colour panel is open, the toolbar slides in only after the panel has
				// finished sliding out, so the two never animate at the same time.
				if(colorPanel.getVisibility() == View.VISIBLE){
					Animation animation=AnimationUtils.loadAnimation(Editview.this, R.anim.slide_left_out);
					
					animation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationEnd(Animation animation) {
							colorPanel.setVisibility(View.GONE);
							
							Animation animation2=AnimationUtils.loadAnimation(Editview.this, R.anim.slide_right);
							tools.startAnimation(animation2);
							tools.setVisibility(View.VISIBLE);
						}							
					});		
					colorPanel.startAnimation(animation);
				}else{
					Animation animation2=AnimationUtils.loadAnimation(Editview.this, R.anim.slide_right);
					tools.startAnimation(animation2);
					tools.setVisibility(View.VISIBLE);
				}
				
			}else if (msg.arg1==HIDDENPOINT){
				// Hides the marker at once. The toolbar animates out only if it is visible, which
				// avoids playing the slide-out on a view that is already gone.
				pointMarker.setVisibility(View.GONE);
				
				if(tools.getVisibility() == View.VISIBLE){
					Animation animation=AnimationUtils.loadAnimation(Editview.this, R.anim.slide_left_out);
					
					animation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationEnd(Animation animation) {tools.setVisibility(View.GONE);}							
					});		
					tools.startAnimation(animation);
				}
				// The colour panel is dropped without animation here, unlike the toolbar.
				colorPanel.setVisibility(View.GONE);
				
			}else if (msg.arg1==STARTEDIT){
				
				// Adds the cover at index 0 so it draws under the buttons already in editView. It
				// is created only now because its scale factors read editView's laid-out size in
				// the constructor.
				editView.addView(new MyCoverView(Editview.this), 0);
				floatView.setVisibility(View.VISIBLE);
				// addBtn and hintText are first looked up here, so they are null before STARTEDIT,
				// and onActivityResult dereferences both.
				addBtn = (ImageView) findViewById(R.id.ImageView_add);
				hintText = (ImageView) findViewById(R.id.imageView_txt);
				loading.setVisibility(View.GONE);
				
				// An "exp" extra pre-selects an item in the same way onActivityResult does. The
				// difference is that X is spread over the full screen width rather than over
				// ImageData.ImgRect.
				if(getIntent().getIntArrayExtra("exp") != null){
					hintText.setVisibility(View.GONE);
					addBtn.setImageResource(R.drawable.btn_spread_selector);
					int[] itemSelect = getIntent().getIntArrayExtra("exp");
					
					// The Y rule is applied before the bundle load is requested. "-1" sends two
					// thirds of the height and "-2" sends half, so a 720 px tall screen gives 480
					// or 360. "0" sends nothing.
					if(itemPositionY[itemSelect[0]][itemSelect[1]][itemSelect[2]].equals("-1")){	
						UnityPlayer.UnitySendMessage("Main Camera", "setCustomized2DCoordinateY",new StringBuilder().append(getWindowManager().getDefaultDisplay().getHeight() * 2 / 3).toString());								
					}else if(itemPositionY[itemSelect[0]][itemSelect[1]][itemSelect[2]].equals("-2")){
						UnityPlayer.UnitySendMessage("Main Camera", "setCustomized2DCoordinateY", new StringBuilder().append(getWindowManager().getDefaultDisplay().getHeight() >> 1).toString());
					}
					
					
					// "-1" turns the model by 180 before it loads. Every other value leaves the
					// angle untouched.
					if(itemRotateY[itemSelect[0]][itemSelect[1]][itemSelect[2]].equals("-1")){
						UnityPlayer.UnitySendMessage("Main Camera", "setCustomizedModuleAngle", "180");
					}
					
					
					// Takes the first free slot and sends its X. With margin = width / 6 and width
					// 1280, margin is 213 and X = (1280 - 426) * i / 5 + 213, which gives 213 for
					// slot 0, 383 for slot 1 and 896 for slot 4.
					for (int i = 0; i < slots.length; i++) {
						if(slots[i]!=null) continue;
						int margin = getWindowManager().getDefaultDisplay().getWidth()/6;
						UnityPlayer.UnitySendMessage("Main Camera", "setCustomized2DCoordinateX", new StringBuilder().append((getWindowManager().getDefaultDisplay().getWidth() - (margin<<1)) * i / 5 + margin).toString());
																
						// The slot index becomes selectId, so didLoadedAssetBundleWithFileName
						// finds this triple when the load reports back.
						slots[i] = itemSelect;
						selectId = i;
						break;
					}
			
					// Only one bundle load is requested at a time. The flag is cleared in
					// didLoadedAssetBundleWithFileName.
					if(!loadingBundle){
			    		loadingBundle = true;
			    		UnityPlayer.UnitySendMessage("Main Camera", "loadAssetBundleUseFileName", itemsObject[itemSelect[0]][itemSelect[1]][itemSelect[2]]);        					
			    	}	
				}            				
			} 
			
		}
	};
	
	
	
	
	/**
	 * Dialog ids (3, 5, 6, 7) and Handler arg1 codes (1, 2, 4) are separate sets that never
	 * collide. Each dialog id is used by showDialog and matched in onCreateDialog.
	 */
	private static final int CANNOT_ADD = 6;
	private static final int GIVEUPTOMAIN = 7;
	private static final int GIVEUP = 5;	
	private static final int HIDDENPOINT = 2;
	private static final int SHOWPOINT = 1;
	private static final int STARTEDIT = 4;
	private static final int DELETEDIALOG = 3;	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				
		switch (resultCode) {
		case RESULT_OK:			
			
			if (requestCode == ITEMSELECTED) {
				resulted = true;
				// The help overlay opens automatically only the first time in the process, tracked
				// by the static hint.
				if (!hint) {
					findViewById(R.id.relativeLayout2).setVisibility(View.VISIBLE);
					hint = true;
				}
				hintText.setVisibility(View.GONE);
				addBtn.setImageResource(R.drawable.btn_spread_selector);
				// The triple from SelectObject must index every parallel table. itemPositionY,
				// itemRotateY and itemsObject are read with it straight away.
				int[] itemSelect = data.getExtras().getIntArray(ITEMKEY);
				
					
				if(itemPositionY[itemSelect[0]][itemSelect[1]][itemSelect[2]].equals("-1")){	
					UnityPlayer.UnitySendMessage("Main Camera", "setCustomized2DCoordinateY",new StringBuilder().append(getWindowManager().getDefaultDisplay().getHeight() * 2 / 3).toString());								
				}else if(itemPositionY[itemSelect[0]][itemSelect[1]][itemSelect[2]].equals("-2")){
					UnityPlayer.UnitySendMessage("Main Camera", "setCustomized2DCoordinateY", new StringBuilder().append(getWindowManager().getDefaultDisplay().getHeight() >> 1).toString());
				}
				
				
				if(itemRotateY[itemSelect[0]][itemSelect[1]][itemSelect[2]].equals("-1")){
					UnityPlayer.UnitySendMessage("Main Camera", "setCustomizedModuleAngle", "180");
				}
				
				
				// Same slot search as STARTEDIT, except that X is spread across ImageData.ImgRect
				// instead of the screen. If no slot is free, nothing is placed.
				for (int i = 0; i < slots.length; i++) {
					if(slots[i]!=null) continue;
					
					
					
					// With ImgRect left = 0 and right = 1200, margin is 200 and X = (1200 - 400) *
					// i / 5 + 200, so slots 0, 1 and 4 sit at 200, 360 and 840.
					int margin = (ImageData.ImgRect.right-ImageData.ImgRect.left)/6+ImageData.ImgRect.left;
					UnityPlayer.UnitySendMessage("Main Camera", "setCustomized2DCoordinateX", new StringBuilder().append((ImageData.ImgRect.right-ImageData.ImgRect.left - (margin<<1)) * i / 5 + margin).toString());
											
					slots[i] = itemSelect;
					selectId = i;
					break;
				}
				
				// If a load is already pending, no new load is requested here, although the slot
				// and selectId have already been set.
				if(!loadingBundle){
		    		loadingBundle = true;
		    		UnityPlayer.UnitySendMessage("Main Camera", "loadAssetBundleUseFileName", itemsObject[itemSelect[0]][itemSelect[1]][itemSelect[2]]);        					
		    	}
			}
			break;
	
		default:
			break;
		}
	}

	/**
	 * Full-screen view drawing R.drawable.choosebg over the Unity scene everywhere except inside
	 * ImageData.ImgRect, which frames the editable area.
	 */
	class MyCoverView extends View{

        /**
         * Decoded once per view and drawn on every onDraw.
         */
        private Bitmap bg;
        private float xScale;
    	private float yScale;   	
		
		public MyCoverView(Context context) {
			super(context);
			
			this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			bg = BitmapFactory.decodeResource(getResources(), R.drawable.choosebg);
			// These scale factors stretch choosebg to the size of editView. For example, a
			// 1280x720 view and a 640x360 bitmap give xScale = yScale = 2. editView must already be
			// laid out: at zero size both factors are 0 and nothing is drawn.
			yScale = (float)editView.getHeight() / (float)bg.getHeight();
			xScale = (float)editView.getWidth() / (float)bg.getWidth();
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			
			// The clip is set before the matrix, so ImageData.ImgRect stays in view pixels while
			// the bitmap is drawn scaled. DIFFERENCE keeps everything outside the rect, so that
			// rect is left undrawn.
			canvas.clipRect(ImageData.ImgRect,Region.Op.DIFFERENCE);
			Matrix matrix = new Matrix();
			matrix.postScale(xScale, yScale);
			canvas.setMatrix(matrix);
			
			canvas.drawBitmap(bg, 0, 0, null);
		}
		
	}

	
	 
	
	/**
	 * Back has three levels. An open popup closes first and the toolbar container relativeLayout1
	 * returns. Next the help overlay is hidden. Only when neither is showing does the GIVEUP
	 * dialog open.
	 */
	public void backClick(View v){
		if (popup.getVisibility() == View.VISIBLE) {
			popup.setVisibility(View.GONE);
			findViewById(R.id.relativeLayout1).setVisibility(View.VISIBLE);
			return;
		}
		
		if (findViewById(R.id.relativeLayout2).getVisibility() == View.VISIBLE) {
			findViewById(R.id.relativeLayout2).setVisibility(View.GONE);
		}else{
			showDialog(GIVEUP);
		}		
	} 
	
	/**
	 * Asks for confirmation before clearing all models and leaving for the home screen.
	 */
	public void homeClick(View v){
		showDialog(GIVEUPTOMAIN);
	}
	
	/**
	 * Starts the finish sequence. The stale screenshot is deleted, then Unity is asked to write a
	 * new one, and screenshotTooken later reads the same path.
	 */
	public void completeClick(View v){
		// Disabling the button stops repeated taps from requesting further screenshots while one
		// is pending.
		findViewById(R.id.imageView3).setClickable(false);
		File oldFile;
		// getExternalFilesDir returns null when shared storage is unavailable, so the file falls
		// back to internal storage. setSignalResource and screenshotTooken use the same rule and
		// so resolve the same path.
		if (getExternalFilesDir(null) == null) {
			oldFile = new File(getFilesDir().getAbsolutePath() + "/screenshot.png");
		} else {
			oldFile = new File(getExternalFilesDir(null).getAbsolutePath() + "/screenshot.png");
		}		
		// Deleting first means a screenshot.png found later must be new.
		if (oldFile.exists()) {
			oldFile.delete();
		}
		UnityPlayer.UnitySendMessage("Main Camera", "screenshot", "screenshot.png");
	}	
	
	/**
	 * Copies screenshot.png into a file named name in the same storage directory, passing the
	 * bytes through FuguUtils.reflushCRC on the way. It returns the absolute path whether or not
	 * the copy succeeded.
	 */
	public String setSignalResource(String name){
		
		File file;
		
		if (getExternalFilesDir(null) == null) {
			file = new File(getFilesDir().getAbsolutePath() + "/" + name);
		} else {
			file = new File(getExternalFilesDir(null).getAbsolutePath() + "/" + name);			
		}
		// The target is removed first, so the !file.exists() test below is true unless the delete
		// failed.
		if (file.exists()) {
			file.delete();
		}
		
		if (!file.exists()) {
			OutputStream out = null;
			InputStream in = null;
			try {
				file.createNewFile();					
				out = new FileOutputStream(file);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				File tempFile;
				if (getExternalFilesDir(null) == null) {
					tempFile = new File(getFilesDir().getAbsolutePath() + "/screenshot.png");
				} else {
					tempFile = new File(getExternalFilesDir(null).getAbsolutePath() + "/screenshot.png");
				}
				in = new FileInputStream(tempFile);
				// Reads in 512-byte chunks into memory, so the whole image is buffered before it
				// is written.
				byte[] buffer = new byte[512];
				int len;
				while ((len = in.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				in.close();
				
				byte[] baosbuff = baos.toByteArray();
				FuguUtils.reflushCRC(baosbuff);
				// The source is deleted once its bytes are in memory, so each screenshot can be
				// copied by this method only once.
				tempFile.delete();				
				
				out.write(baosbuff);
				baos.close();
				out.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs after the normal path as well. Closing a FileInputStream or
				// FileOutputStream that is already closed has no effect, so the second close is
				// harmless and ensures both streams are closed on the error path.
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
					System.gc();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		
		return file.getAbsolutePath();
	}
	
	

	/**
	 * Each row pairs a swatch drawable at index 0 with its highlighted form at index 1. findInvert
	 * and findNoneInvert scan it row by row, and every swatch in the colour tables must appear
	 * here, or the lookups return -1 and the click is ignored.
	 */
	private static final int[][] color_btn = {
		
		{R.drawable.bcd_206tcx_g_color1, R.drawable.bcd_206tcx_g_color1a},
		{R.drawable.bcd_206tcx_r_color1, R.drawable.bcd_206tcx_r_color1a},
		{R.drawable.bcd_206tcx_w_color1, R.drawable.bcd_206tcx_w_color1a},	
		
		{R.drawable.bcd_268wbcs_color1, R.drawable.bcd_268wbcs_color1a},
		{R.drawable.bcd_268wbcs_color2, R.drawable.bcd_268wbcs_color2a},
		{R.drawable.bcd_268wbcz_color1, R.drawable.bcd_268wbcz_color1a},
		{R.drawable.bcd_268wbcz_color2, R.drawable.bcd_268wbcz_color2a},
		{R.drawable.bcd_268wsv_color1, R.drawable.bcd_268wsv_color1a},
		{R.drawable.bcd_268wsv_color2, R.drawable.bcd_268wsv_color2a},
		
		{R.drawable.bcd_331wbcz_color1, R.drawable.bcd_331wbcz_color1a},
		{R.drawable.bcd_331wbcz_led1, R.drawable.bcd_331wbcz_led1a},
		
		{R.drawable.bcd_339wba_color1, R.drawable.bcd_339wba_color1a},
		{R.drawable.bcd_339wba_led1, R.drawable.bcd_339wba_led1a},
		
		{R.drawable.bcd_356wbs_color1, R.drawable.bcd_356wbs_color1a},
		{R.drawable.bcd_356wbs_led1, R.drawable.bcd_356wbs_led1a},
		
		{R.drawable.bcd_628wabv_color1, R.drawable.bcd_628wabv_color1a},
		{R.drawable.bcd_628wabv_color2, R.drawable.bcd_628wabv_color2a},
		{R.drawable.bcd_628wacv_color1, R.drawable.bcd_628wacv_color1a},
		{R.drawable.bcd_628wacv_color2, R.drawable.bcd_628wacv_color2a},
		{R.drawable.bcd_628wacz_color1, R.drawable.bcd_628wacz_color1a},
		{R.drawable.bcd_628wacz_color2, R.drawable.bcd_628wacz_color2a},
		
		{R.drawable.cxw_200_dc93a_color1, R.drawable.cxw_200_dc93a_color1a},
		{R.drawable.cxw_200_dc93b_color1, R.drawable.cxw_200_dc93b_color1a},
		{R.drawable.cxw_200_dc93b_color2, R.drawable.cxw_200_dc93b_color2a},
		{R.drawable.cxw_200_dc93_color1, R.drawable.cxw_200_dc93_color1a},
		
		{R.drawable.qdw23_led_color1, R.drawable.qdw23_led_color1a},
		{R.drawable.qdw23_led_color2, R.drawable.qdw23_led_color2a},
		{R.drawable.qdw23_led_color3, R.drawable.qdw23_led_color3a},
		
		{R.drawable.es60h_e5_color_1, R.drawable.es60h_e5_color_1a},
		{R.drawable.es60h_e7_color_1, R.drawable.es60h_e7_color_1a},
		{R.drawable.es60h_v1_e__color1, R.drawable.es60h_v1_e__color1a},
		{R.drawable.es60h_v1_qe__color1, R.drawable.es60h_v1_qe__color1a},
		{R.drawable.heater_led1, R.drawable.heater_led1a},
		
		{R.drawable.jsq24_e2_12t__color1, R.drawable.jsq24_e2_12t__color1a},
		{R.drawable.jsq24_t_12t__color1, R.drawable.jsq24_t_12t__color1a},
		{R.drawable.jsq24_t_12t__color2, R.drawable.jsq24_t_12t__color2a},
		
		{R.drawable.hbqkfr_72lw03hbq23_color1, R.drawable.hbqkfr_72lw03hbq23_color1a},
		{R.drawable.kfr_72lw03hbq23_1_color1, R.drawable.kfr_72lw03hbq23_1_color1a},
		{R.drawable.kfr_72lw03hbq23_2_color1, R.drawable.kfr_72lw03hbq23_2_color1a},
		{R.drawable.kfr_72lw03hbq23_3_color1, R.drawable.kfr_72lw03hbq23_3_color1a},

		{R.drawable.kfr_72lw61bbw21_b_color1, R.drawable.kfr_72lw61bbw21_b_color1a},
		{R.drawable.kfr_72lw61bbw21_w_color1, R.drawable.kfr_72lw61bbw21_w_color1a},
		
		{R.drawable.le32a700p_color1, R.drawable.le32a700p_color1a},
		{R.drawable.le48a700k_color1, R.drawable.le48a700k_color1a},
		
		{R.drawable.obt600_10g_color1, R.drawable.obt600_10g_color1a},
		{R.drawable.obt600_10s_color1, R.drawable.obt600_10s_color1a},
		{R.drawable.obt600_texture1, R.drawable.obt600_texture1a},
		
		{R.drawable.qaf_black_color1, R.drawable.qaf_black_color1a},
		{R.drawable.qaf_white_color1, R.drawable.qaf_white_color1a},
		
		{R.drawable.qha9_color1, R.drawable.qha9_color1a},
		{R.drawable.qha9_color2, R.drawable.qha9_color2a},
		{R.drawable.qha9_color3, R.drawable.qha9_color3a},
		{R.drawable.qha9_color4, R.drawable.qha9_color4a},
		
		{R.drawable.washingmachine_bodycolor1, R.drawable.washingmachine_bodycolor1a},
		{R.drawable.washingmachine_bodycolor2, R.drawable.washingmachine_bodycolor2a},
		
		{R.drawable.washingmachine_top1, R.drawable.washingmachine_top1a},
		
		{R.drawable.xqg70_hb1286_1, R.drawable.xqg70_hb1286_1a},
		{R.drawable.xqg70_hb1486_1, R.drawable.xqg70_hb1486_1a},
	
		{R.drawable.lcd_color1, R.drawable.lcd_color1a},
		{R.drawable.led_color1, R.drawable.led_color1a},
		{R.drawable.red_color1, R.drawable.red_color1a},
		{R.drawable.silver_color1, R.drawable.silver_color1a},
	
		{R.drawable.ac_surface1, R.drawable.ac_surface1a},
		
		{R.drawable.dz_red_color1, R.drawable.dz_red_color1a},
		{R.drawable.goldren_color1, R.drawable.goldren_color1a},
		{R.drawable.white_color1, R.drawable.white_color1a},
		
	};
	
	
	/**
	 * Title images per item, indexed like itemsObject. Two ids show both titles and one id shows
	 * only the first. An empty row makes setColorPanel return false, so colorClick does not open
	 * the panel.
	 */
	private static final int[][][][] color_panel = {
		{
			    {
				    {R.drawable.fridge_color_txt1,R.drawable.fridge_color_txt3},
				    {R.drawable.fridge_color_txt1,R.drawable.fridge_color_txt3},
				    {R.drawable.fridge_color_txt1,R.drawable.fridge_color_txt3}
			    },
			    {
				    {R.drawable.fridge_color_txt1,R.drawable.fridge_color_txt3},
				    {R.drawable.fridge_color_txt1,R.drawable.fridge_color_txt3},
				    {R.drawable.fridge_color_txt1,R.drawable.fridge_color_txt3}
			    },
			    {
				    {R.drawable.fridge_color_txt1,R.drawable.fridge_color_txt3},
				    {R.drawable.fridge_color_txt1,R.drawable.fridge_color_txt3},
				    {R.drawable.fridge_color_txt1,R.drawable.fridge_color_txt3}
			    },		
				{
					{}
				},
				{
				    {R.drawable.fridge_color_txt1,R.drawable.fridge_color_txt3},
				    {R.drawable.fridge_color_txt1,R.drawable.fridge_color_txt3},
				    {R.drawable.fridge_color_txt1,R.drawable.fridge_color_txt3}
			    },
				
		},
		{
			{
				{R.drawable.wm_color_txt1,R.drawable.wm_color_txt2},
				{R.drawable.wm_color_txt1,R.drawable.wm_color_txt2},
				{R.drawable.wm_color_txt1,R.drawable.wm_color_txt2}
			},
			{
				{R.drawable.washingmachine_color_txt1,R.drawable.washingmachine_color_txt2},
				{R.drawable.washingmachine_color_txt1,R.drawable.washingmachine_color_txt2},
				{R.drawable.washingmachine_color_txt1,R.drawable.washingmachine_color_txt2},
				{R.drawable.washingmachine_color_txt1,R.drawable.washingmachine_color_txt2}
			},
		},
		{
			{
			    {R.drawable.ac_color_txt1,R.drawable.ac_color_txt3},
			    {R.drawable.ac_color_txt1,R.drawable.ac_color_txt3}
			    
			},
			{
			    {R.drawable.ac_color_txt1,R.drawable.ac_color_txt2},
			    {R.drawable.ac_color_txt1,R.drawable.ac_color_txt2}    
			},
			{
			    {R.drawable.ac_color_txt1,R.drawable.ac_color_txt2},
			    {R.drawable.ac_color_txt1,R.drawable.ac_color_txt2},
			    {R.drawable.ac_color_txt1,R.drawable.ac_color_txt2}
			},
		},
		{
			{
				{R.drawable.tv_color_txt1},
				{R.drawable.tv_color_txt1}
			},			
			{
				{}
			},
		},
		{
			{				
			    {R.drawable.heater_color_txt1,R.drawable.heater_color_txt2},
			    {R.drawable.heater_color_txt1,R.drawable.heater_color_txt2}	
			},
			{
			    {R.drawable.heater_color_txt1,R.drawable.heater_color_txt2},
			    {R.drawable.heater_color_txt1,R.drawable.heater_color_txt2},
			    {R.drawable.heater_color_txt1,R.drawable.heater_color_txt2},
			    {R.drawable.heater_color_txt1,R.drawable.heater_color_txt2}	
			},			
		},
		{
			{
				{R.drawable.range_hood_color_txt1,R.drawable.range_hood_color_txt2},
				{R.drawable.range_hood_color_txt1,R.drawable.range_hood_color_txt2},
				{R.drawable.range_hood_color_txt1,R.drawable.range_hood_color_txt2}
			},
			{
				{R.drawable.range_hood_color_txt1,R.drawable.range_hood_color_txt2},
				{R.drawable.range_hood_color_txt1,R.drawable.range_hood_color_txt2},
				{R.drawable.range_hood_color_txt1,R.drawable.range_hood_color_txt2}
			},
			{
				{R.drawable.range_hood_color_txt1,R.drawable.range_hood_color_txt2},
				{R.drawable.range_hood_color_txt1,R.drawable.range_hood_color_txt2},
				
			},			
		},		
		
	};
	
	
	/**
	 * Upper swatch row per item, indexed like itemsObject. In an item's own row its current choice
	 * is highlighted, and findTextureUpbtn reverses this, turning a row back into a triple. Where
	 * two items share an identical row, the lookup returns the first in i, j, k order.
	 */
	private static final int[][][][] color_up_btn = {
		
		
		{
			
		   {	
			   {R.drawable.bcd_628wabv_color1a,R.drawable.bcd_628wacv_color1,R.drawable.bcd_628wacz_color1},
			   {R.drawable.bcd_628wabv_color1,R.drawable.bcd_628wacv_color1a,R.drawable.bcd_628wacz_color1},
			   {R.drawable.bcd_628wabv_color1,R.drawable.bcd_628wacv_color1,R.drawable.bcd_628wacz_color1a}
		   },
		   
		   {	
			   {R.drawable.bcd_268wbcs_color1a,R.drawable.bcd_268wbcz_color1,R.drawable.bcd_268wsv_color1},
			   {R.drawable.bcd_268wbcs_color1,R.drawable.bcd_268wbcz_color1a,R.drawable.bcd_268wsv_color1},
			   {R.drawable.bcd_268wbcs_color1,R.drawable.bcd_268wbcz_color1,R.drawable.bcd_268wsv_color1a}
		   },
			
		   {	
			   {R.drawable.bcd_206tcx_g_color1a,R.drawable.bcd_206tcx_r_color1,R.drawable.bcd_206tcx_w_color1},
			   {R.drawable.bcd_206tcx_g_color1,R.drawable.bcd_206tcx_r_color1a,R.drawable.bcd_206tcx_w_color1},
			   {R.drawable.bcd_206tcx_g_color1,R.drawable.bcd_206tcx_r_color1,R.drawable.bcd_206tcx_w_color1a}
		   },
		   
		   {
			   {}
		   },
		   
		   {	
			   {R.drawable.bcd_331wbcz_color1a,R.drawable.bcd_339wba_color1,R.drawable.bcd_356wbs_color1},
			   {R.drawable.bcd_331wbcz_color1,R.drawable.bcd_339wba_color1a,R.drawable.bcd_356wbs_color1},
			   {R.drawable.bcd_331wbcz_color1,R.drawable.bcd_339wba_color1,R.drawable.bcd_356wbs_color1a}
		   },
		   
		}, 
		{		 
 
		  {
			  {R.drawable.silver_color1a,R.drawable.red_color1},
			  {R.drawable.silver_color1a,R.drawable.red_color1},
			  {R.drawable.silver_color1,R.drawable.red_color1a}
		  },
		   
		  {	
			  {R.drawable.washingmachine_bodycolor1a,R.drawable.washingmachine_bodycolor2},
			  {R.drawable.washingmachine_bodycolor1a,R.drawable.washingmachine_bodycolor2},
			  {R.drawable.washingmachine_bodycolor1,R.drawable.washingmachine_bodycolor2a},
			  {R.drawable.washingmachine_bodycolor1,R.drawable.washingmachine_bodycolor2a}
		  }
		   
		},
		{
		 { 
		  {R.drawable.qdw23_led_color1a}, 
		  {R.drawable.qdw23_led_color1a}     
		 },
		 {
		  {R.drawable.qaf_black_color1a,R.drawable.qaf_white_color1},
		  {R.drawable.qaf_black_color1,R.drawable.qaf_white_color1a}
		 },
		 { 
		  {R.drawable.goldren_color1a,R.drawable.white_color1,R.drawable.dz_red_color1},
		  {R.drawable.goldren_color1,R.drawable.white_color1a,R.drawable.dz_red_color1},
		  {R.drawable.goldren_color1,R.drawable.white_color1,R.drawable.dz_red_color1a}
		 }
		},
		{
			{
			    {R.drawable.le32a700p_color1a,R.drawable.le48a700k_color1},
			    {R.drawable.le32a700p_color1,R.drawable.le48a700k_color1a}
			},
			{}
		},
	    
	    {
	        {	
	            {R.drawable.jsq24_e2_12t__color1a,R.drawable.jsq24_t_12t__color1},
	            {R.drawable.jsq24_e2_12t__color1,R.drawable.jsq24_t_12t__color1a}  
	        }, 		
	        
	        {
	            {R.drawable.es60h_e5_color_1a,R.drawable.es60h_e7_color_1},
	            {R.drawable.es60h_e5_color_1,R.drawable.es60h_e7_color_1a},
	            {R.drawable.es60h_v1_e__color1a,R.drawable.es60h_v1_qe__color1},
	            {R.drawable.es60h_v1_e__color1,R.drawable.es60h_v1_qe__color1a}
	        }
	    },
	    
	    {         
		  {
			  {R.drawable.qha9_color3a,R.drawable.qha9_color4},
			  {R.drawable.qha9_color3,R.drawable.qha9_color4a},
			  {R.drawable.qha9_color3,R.drawable.qha9_color4a}  
		  }, 
		  
		  {
			  {R.drawable.cxw_200_dc93_color1a,R.drawable.cxw_200_dc93a_color1,R.drawable.cxw_200_dc93b_color1},
			  {R.drawable.cxw_200_dc93_color1,R.drawable.cxw_200_dc93a_color1a,R.drawable.cxw_200_dc93b_color1},
			  {R.drawable.cxw_200_dc93_color1,R.drawable.cxw_200_dc93a_color1,R.drawable.cxw_200_dc93b_color1a}
		  },
		  
		  {
			  {R.drawable.obt600_10g_color1a,R.drawable.obt600_10s_color1},
			  {R.drawable.obt600_10g_color1,R.drawable.obt600_10s_color1a}
		  }
		  
			
		},
		
		
	};
	
	/**
	 * Lower swatch row per item. Where several items share one single-button lower row,
	 * setColorPanel also matches the upper row through findTextureBtn to tell them apart.
	 */
	private static final int[][][][] color_down_btn = {
		
		{	
			
		   {
			   {R.drawable.bcd_628wabv_color2a,R.drawable.bcd_628wacv_color2,R.drawable.bcd_628wacz_color2},
			   {R.drawable.bcd_628wabv_color2,R.drawable.bcd_628wacv_color2a,R.drawable.bcd_628wacz_color2},
			   {R.drawable.bcd_628wabv_color2,R.drawable.bcd_628wacv_color2,R.drawable.bcd_628wacz_color2a}
		   },
		   
		   {	
			   {R.drawable.bcd_268wbcs_color2a,R.drawable.bcd_268wbcz_color2,R.drawable.bcd_268wsv_color2},
			   {R.drawable.bcd_268wbcs_color2,R.drawable.bcd_268wbcz_color2a,R.drawable.bcd_268wsv_color2},
			   {R.drawable.bcd_268wbcs_color2,R.drawable.bcd_268wbcz_color2,R.drawable.bcd_268wsv_color2a}
		   },
			
		   {	
			   {R.drawable.bcb_206tcx_led1a},
			   {R.drawable.bcb_206tcx_led1a},
			   {R.drawable.bcb_206tcx_led1a},  
		   },
		   
		   {
			   {}
		   }, 
		   
		   {	
			   {R.drawable.bcd_331wbcz_led1a,R.drawable.bcd_339wba_led1,R.drawable.bcd_356wbs_led1},
			   {R.drawable.bcd_331wbcz_led1,R.drawable.bcd_339wba_led1a,R.drawable.bcd_356wbs_led1},
			   {R.drawable.bcd_331wbcz_led1,R.drawable.bcd_339wba_led1,R.drawable.bcd_356wbs_led1a}  
		   },
		   
		},
		
		{		
			   {	
				   {R.drawable.lcd_color1,R.drawable.led_color1a}, 
				   {R.drawable.lcd_color1a,R.drawable.led_color1},
				   {R.drawable.lcd_color1a,R.drawable.led_color1}	
			   },
			   
			   {	
				   {R.drawable.washingmachine_top1},
				   {R.drawable.washingmachine_top1a},
				   {R.drawable.washingmachine_top1},
				   {R.drawable.washingmachine_top1a}	
			   }
	   },
	   
	   
	   {
		   
		   {	
			    {R.drawable.qdw23_led_color2a,R.drawable.qdw23_led_color3}, 
			    {R.drawable.qdw23_led_color2,R.drawable.qdw23_led_color3a}     
		   },
		   {		
			   {R.drawable.ac_led_color1a},
			   {R.drawable.ac_led_color1a},
		   },
		   {		
			   {R.drawable.ac_surface1a},
			   {R.drawable.ac_surface1a},
			   {R.drawable.ac_surface1a}
		   },
		   	   
	   },
	   
	   {			
			{new int[0],new int[0]},
			{}       
	   },
	   
	   {		
		   {  
			   {R.drawable.jsq24_t_12t__color2a},
			   {R.drawable.jsq24_t_12t__color2a}  			
		   }, 
		   {
			   {R.drawable.heater_led1a},			   	
			   {R.drawable.heater_led1a},
			   {R.drawable.heater_led1a},
			   {R.drawable.heater_led1a}
		   }
					
	   },
	   
	   {		
		   {
			   {R.drawable.qha9_color2a,R.drawable.qha9_color1},
			   {R.drawable.qha9_color2a,R.drawable.qha9_color1},
			   {R.drawable.qha9_color2,R.drawable.qha9_color1a}  
		   },
		   
		   {
			   {R.drawable.cxw_200_dc93b_color2a},
			   {R.drawable.cxw_200_dc93b_color2a},
			   {R.drawable.cxw_200_dc93b_color2a}	
		   },			  

		   {
			   {R.drawable.obt600_texture1a},
			   {R.drawable.obt600_texture1a}
		   }			  
	   },
	   
		
	};
	
	
	
	
	
	/**
	 * Photo drawables per item, shown in the gallery by photoClick. The row length also sets how
	 * many page dots are drawn.
	 */
	private static final int[][][][] image_th = {
		{
		    {
			    {
				    R.drawable.bcd_628wabv_p_1,
				    R.drawable.bcd_628wabv_p_2,
				    R.drawable.bcd_628wabv_p_3,
				    R.drawable.bcd_628wabv_p_4,
				    R.drawable.bcd_628wabv_p_5
			    },
			    {
			    	R.drawable.bcd_628wacv_p_1,
					R.drawable.bcd_628wacv_p_2,
					R.drawable.bcd_628wacv_p_3,
					R.drawable.bcd_628wacv_p_4,
					R.drawable.bcd_628wacv_p_5
			    },
			    {
			    	R.drawable.bcd_628wacz_p_1,
					R.drawable.bcd_628wacz_p_2,
					R.drawable.bcd_628wacz_p_3,
					R.drawable.bcd_628wacz_p_4,
			    }
		    },
		    {
		    	{
					R.drawable.bcd_268wbcs_p_1,
					R.drawable.bcd_268wbcs_p_2,
					R.drawable.bcd_268wbcs_p_3,
					R.drawable.bcd_268wbcs_p_4,
					R.drawable.bcd_268wbcs_p_5
					},
					{
					R.drawable.bcd_268wbcz_p_1,
					R.drawable.bcd_268wbcz_p_2,
					R.drawable.bcd_268wbcz_p_3,
					R.drawable.bcd_268wbcz_p_4
					},
					{
					R.drawable.bcd_268wsv_p_1
					},    			
		    },
		    {
				{
				R.drawable.bcd_206tcx_g_p_1,
				R.drawable.bcd_206tcx_g_p_2,
				R.drawable.bcd_206tcx_g_p_3
				},
				{
				R.drawable.bcd_206tcx_r_p_1,
				R.drawable.bcd_206tcx_r_p_2,
				R.drawable.bcd_206tcx_r_p_3
				},
				{
				R.drawable.bcd_206tcx_w_p_1,
				R.drawable.bcd_206tcx_w_p_2,
				R.drawable.bcd_206tcx_w_p_3
				},    			
			},	
	    
			{
			   {
			   	R.drawable.lc_122e_p_1
			   },
			 
			},   
		    
			{
				{
				R.drawable.bcd_331wbcz_p_1,
				R.drawable.bcd_331wbcz_p_2,
				R.drawable.bcd_331wbcz_p_3
				},
				{
				R.drawable.bcd_339wba_p_1,
				R.drawable.bcd_339wba_p_2,
				R.drawable.bcd_339wba_p_3,
				R.drawable.bcd_339wba_p_4
				},  
				{
				R.drawable.bcd_356wbs_p_1,
				R.drawable.bcd_356wbs_p_2,
				R.drawable.bcd_356wbs_p_3
				},  			
			},		
		},
		{
			{
			   {
					R.drawable.xqg70_b10266_p_1,
					R.drawable.xqg70_b10266_p_2,
					R.drawable.xqg70_b10266_p_3
			   },
			   {
					R.drawable.xqg70_hbd1426_p_1,
					R.drawable.xqg70_hbd1426_p_2,
					R.drawable.xqg70_hbd1426_p_3
			   },
			   {
					R.drawable.xqg70_hbd1428_p_1,
					R.drawable.xqg70_hbd1428_p_2,
					R.drawable.xqg70_hbd1428_p_3
			   },			  		
			},					
			
			
			{
				{
					 R.drawable.xqy80_b228_p_1,
					 R.drawable.xqy80_b228_p_2,
					 R.drawable.xqy80_b228_p_3,
					 R.drawable.xqy80_b228_p_4
				},
				{
					 R.drawable.xqy80_by228_p_1,
					 R.drawable.xqy80_by228_p_2,
					 R.drawable.xqy80_by228_p_3,
					 R.drawable.xqy80_by228_p_4
				},
				{
					 R.drawable.xqy70_b228_p_1,
					 R.drawable.xqy70_b228_p_2,
					 R.drawable.xqy70_b228_p_3,
					 R.drawable.xqy70_b228_p_4,
					 R.drawable.xqy70_b228_p_5
				},
				{
					 R.drawable.xqy70_by228_p_1,
					 R.drawable.xqy70_by228_p_2,
					 R.drawable.xqy70_by228_p_3
				},
			},		
		},
		{
			{
			   {
					R.drawable.qdw23_1_p_1,
					R.drawable.qdw23_1_p_2,
					R.drawable.qdw23_1_p_3,					
				},
				{
					R.drawable.qdw23_2_p_1,
					R.drawable.qdw23_2_p_2,
					R.drawable.qdw23_2_p_3,					
				},
			},
			
			
			{
			   {
					R.drawable.qaf_black_p_1,
					R.drawable.qaf_black_p_2,
					R.drawable.qaf_black_p_3,
					R.drawable.qaf_black_p_4
			   },
			   {
					R.drawable.qaf_white_p_1,
					R.drawable.qaf_white_p_2,
					R.drawable.qaf_white_p_3,
					R.drawable.qaf_white_p_4
			   },
			},
			
			
			{
				 {
				 	R.drawable.kfr_72lw07eaq22_p_1,				 	
				},
				 {
				 	R.drawable.kfr_72lw07gac22_low_p_1,				 	
				},
				 {
				 	R.drawable.dizun_wine_red_p_1,				 	
				},
			},
			
		},
		{
			{
			   {
			   	 R.drawable.le32a700_p_1,
				 R.drawable.le32a700_p_2,
				 R.drawable.le32a700_p_3
			   },
			   {
			   	 R.drawable.le48a700k_p_1,
				 R.drawable.le48a700k_p_2,
			   },				 
			},
			{
				   {
					   R.drawable.le47h5r3d_p_1,
					   R.drawable.le47h5r3d_p_2,					   
					},					 
			},
						
		},
		{
			{
			   {
					R.drawable.jsq24_e2_12t__p_1,
					R.drawable.jsq24_e2_12t__p_2,
					R.drawable.jsq24_e2_12t__p_3,
					R.drawable.jsq24_e2_12t__p_4,				
			   },
			   {
					R.drawable.jsq24_t_12t__p_1,
					R.drawable.jsq24_t_12t__p_2,
					R.drawable.jsq24_t_12t__p_3,
			   }
			},
			
			
			{
				{
					R.drawable.es60h_e5_p_1,
					R.drawable.es60h_e5_p_2,
					R.drawable.es60h_e5_p_3,
					R.drawable.es60h_e5_p_4,
				},
				 {
					R.drawable.es60h_e7_p_1,
					R.drawable.es60h_e7_p_2,
					R.drawable.es60h_e7_p_3,
					R.drawable.es60h_e7_p_4,				
				},
				
				 {
						R.drawable.es60h_v1_e__p_1,
						R.drawable.es60h_v1_e__p_2,
						R.drawable.es60h_v1_e__p_3,
						R.drawable.es60h_v1_e__p_4,				
				},
				
				 {
						R.drawable.es60h_v1_qe__p_1,
						R.drawable.es60h_v1_qe__p_2,
						R.drawable.es60h_v1_qe__p_3,										
				},
				
				
			},
			
			
		},
		{
			{
			   {
					 R.drawable.qha910_p_1,
					 R.drawable.qha910_p_2,
					 R.drawable.qha910_p_3
			   },
			   {
					 R.drawable.qha913_p_1,
					 R.drawable.qha913_p_2,
					 R.drawable.qha913_p_3
			   },
			   {
					 R.drawable.qha913a_p_1,
					 R.drawable.qha913a_p_2,
					 R.drawable.qha913a_p_3
			   },
			   
			},
			
			{
				{
					R.drawable.cxw_200_dc93_p_1,
					R.drawable.cxw_200_dc93_p_2,
					R.drawable.cxw_200_dc93_p_3
				},
				{
					R.drawable.cxw_200_dc93a_p_1,
					R.drawable.cxw_200_dc93a_p_2,
					R.drawable.cxw_200_dc93a_p_3
				},
				{
					R.drawable.cxw_200_dc93b_p_1,
					R.drawable.cxw_200_dc93b_p_2,
					R.drawable.cxw_200_dc93b_p_3
				},
			},
			
			{
				 {
					 R.drawable.obt600_10g_p_1,
					 R.drawable.obt600_10g_p_2,
					 R.drawable.obt600_10g_p_3
				},
				 {
					 R.drawable.obt600_10s_p_1,
					 R.drawable.obt600_10s_p_2,
					 R.drawable.obt600_10s_p_3
				},
				
				
			},
			
		},	

	};
	
	/**
	 * One ruler page drawable per item, shown full screen by rulerClick.
	 */
	private static final int[][][] image_ruler = {
		{
		    {       
		    	R.drawable.bcd_628wabv_rulepage,
		    	R.drawable.bcd_628wacv_rulepage,
		    	R.drawable.bcd_628wacz_rulepage,
		    },
		    {		
		    	R.drawable.bcd_268wbcs_rulepage,
		    	R.drawable.bcd_268wbcz_rulepage,
		    	R.drawable.bcd_268wsv_rulepage,
		    },
		    {
		        R.drawable.bcd_206tcx_g_rulepage,
		        R.drawable.bcd_206tcx_r_rulepage,
		        R.drawable.bcd_206tcx_w_rulepage,
		    },
		    {
		        R.drawable.lc_122e_rulepage        
		    },
		   
		    {
		        R.drawable.bcd_331wbcz_rulepage,
		        R.drawable.bcd_339wba_rulepage,
		        R.drawable.bcd_356wbs_rulepage
		    },
		    
		},
		{
		    {       
		    	R.drawable.xqg70_b10266_rulepage,
		    	R.drawable.xqg70_hbd1426_rulepage,
		    	R.drawable.xqg70_hbd1428_rulepage,
		    },
		    {
		        R.drawable.xqy80_b228_rulepage,
		        R.drawable.xqy80_by228_rulepage,
		        R.drawable.xqy70_b228_rulepage,
		        R.drawable.xqy70_by228_rulepage,
		    },  
		},      
		{
		    {
		        R.drawable.qdw23_1_rulepage,
		        R.drawable.qdw23_2_rulepage,
		    },
		    {
		        R.drawable.qaf_black_rulepage,
		        R.drawable.qaf_white_rulepage,
		    },
		    {
		      	R.drawable.kfr_72lw07eaq22_rulepage,
		      	R.drawable.kfr_72lw07gac22_low_rulepage,
		      	R.drawable.dizun_wine_red_rulepage,				 	
			},
		},
		{
		 {
		 	R.drawable.le32a700p_rulepage,
		 	R.drawable.le48a700k_rulepage
		 },         
		 {

		  R.drawable.le47h5r3d_rulepage
		 },         
		},     
		{
			    {
			    	R.drawable.jsq24_e2_12t__rulepage,
			    	R.drawable.jsq24_t_12t__rulepage,
			    },    
			    {
			    	R.drawable.es60h_e5_rulepage,
			    	R.drawable.es60h_e7_rulepage,
			    	R.drawable.es60h_v1_e__rulepage,
			    	R.drawable.es60h_v1_qe__rulepage,
			    }
		},
		{
		 {
		  R.drawable.qha910_rulepage,
		  R.drawable.qha913_rulepage,
		  R.drawable.qha913a_rulepage,
		 },
		 {
		  R.drawable.cxw_200_dc93_rulepage,
		  R.drawable.cxw_200_dc93a_rulepage,
		  R.drawable.cxw_200_dc93b_rulepage,
		 },   
		 {
		  R.drawable.obt600_10g_rulepage,
		  R.drawable.obt600_10s_rulepage,
		 } 
		},   

	};
	
	/**
	 * These tables share one [category][group][item] triple, the one held in slots: color_panel,
	 * color_up_btn, color_down_btn, image_th, image_ruler, itemsObject, Textures, itemPositionY
	 * and itemRotateY. An added item needs an entry at the same place in every one. This table
	 * gives the asset bundle file per item, and several items share a bundle and differ only in
	 * Textures.
	 */
	private static final String[][][] itemsObject = {
		
		{
		    {   
			    "BCD-628wa_GEO",
			    "BCD-628wa_GEO",
			    "BCD-628wa_GEO"
		    },
		    {   
			    "BCD-268WBCS",
			    "BCD-268WBCS",
			    "BCD-268WBCS"
		    },
		    {   
			    "BCD-206T_GEO",
			    "BCD-206T_GEO",
			    "BCD-206T_GEO"
		    },
		    {   
			    "LC-122E_fbx"
		    },
		    {   
			    "BCD-331WBCZ_GEO",
			    "BCD-339WBA_GEO",
			    "BCD-356WBS_GEO"
		    },

		},
		{
		    {   "xiyiji",
		        "xiyiji",
			    "xiyiji"
		    },
		    {   "WashMachine",
			    "WashMachine",
			    "WashMachine",
			    "WashMachine"
		    },
		}, 	
		{
				 {
					 "QDW23_GEO",
					 "QEW23_GEO",
				},
				 {
					 "KFR-35GW_01QAF22",
					 "KFR-35GW_01QAF22",
				},
				 {
				 	"KFR-72LW07EAQ22",
				 	"KFR-72LW07EAQ22",
				 	"KFR-72LW07EAQ22",				 	
				},
				
		},   
		{
		 {
		  "LE32A700P_GEO",
		  "le48a700k_GEO"
		 },         
		 {
		  "Hi_TV_LE55H5R3D_GEO"
		 },
		},
		{
			{
				"JSQ24-E2_12T_GEO",
				"JSQ24-T_GEO01"
			},
			{
				"ES60H",
				"ES60H",
				"ES60H_V1",
				"ES60H_V1",
			}
		},
		{
		 {
		  "QHA910_GEO",
		  "QHA913_GEO",
		  "QHA913A_GEO"
		 },         
		 {
		  "CXW-200-DC93",
		  "CXW-200-DC93",
		  "CXW-200-DC93"
		 },   
		 {
		  "OBT600-10G_GEO",
		  "OBT600-10s_GEO"
		 }
		},
		
	};
	
	/**
	 * Texture name per item for changeTextureOfSectedObjUseTextureName. An empty string means the
	 * item is a separate model rather than a texture: setTexture then swaps the bundle, and
	 * didLoadedAssetBundleWithFileName skips the texture message.
	 */
	private static final String[][][] Textures = {
		{
		    {   "BCD-628WABV",
			    "BCD-628WACV",
			    "BCD-628WACZ"
		    },
		    
		    {	"TX-BCD-268WBCS_a",
			    "TX-BCD-268WBCZ_a",
			    "TX-BCD-268WSV_a"
		    },				
			{	
			    "BCD-206T_hui",
			    "BCD-206TCFM_colorful",
			    "BCD-206T_bai"
		    },
		    {
		     "LC-122E_co"
		    }, 
			{
			 "",
			 "",
			 ""
			}
		},
		{
		    {   "XQG70-B10266",
			    "XQG70-HBD1426_a",
			    "XQG70-HBD1428"  
		    },
		    
		    {	"TX-XQY80-B228_mb",
			    "TX-XQY80-BY228_mb",
			    "TX-XQY70-B228_mb",
			    "TX-XQY70-BY228_mb"
		    },		
		 
		},   
		{
			{	
			    "",
			    ""
			    
		    },
			{	
				"KFR-35GW_01QAF22_black_mb",
				"KFR-35GW_01QAF22_white_mb"
				
			},
			{	
				"KFR-72LW07EAQ22_a",
				"KFR-72LW07GAC22",
				"KFR-72LW02DAS21_a",				
			},
				
		},   
		
		{
			{	
				"",
				""
				
		    },	
			{
			 ""
			}			
		},
		{	
			{	
				"",
				""
				
		    },	
			{
			   "ES60H_color01",
			   "ES60H_color02",
			   "ES60H_V1_color02",
			   "ES60H_V1_color01",
			   
			}
				

		},
		{   
		    {
			 "",
			 "",
			 ""	 
			},    
		    {
			 "CXW-200-DC93_co",
			 "CXW-200-DC93A_co",
			 "CXW-200-DC93B_co"	    
			},
		    {
			 "",
			 ""
			},
			  
		}
		
		
	};
	
	/**
	 * Vertical placement code per item. "-1" sends two thirds of the screen height, "-2" sends
	 * half, and "0" sends nothing, letting Unity keep its own Y.
	 */
	private static final String[][][] itemPositionY = {
		{
		    {   "0",
			    "0",
			    "0"
		    },
		    {   "0",
			    "0",
			    "0"
		    },
		    {   "0",
			    "0",
			    "0"
		    },
		    {   "0"
		    },
		    {   "0",
			    "0",
			    "0"
		    },
		 
		},
		
		{
		    {   "0",
		        "0",
			    "0"
		    },
		    {   "0",
			    "0",
			    "0",
			    "0"
		    },
		}, 	
		{
				 {
					 "-1",
					 "-1",
				},
				 {
					 "-1",
					 "-1",				 
				},
				 {
				 	"0",
				 	"0",
				 	"0",				 	
				},
				
		},   
		{
		 {
		  "0",
		  "0"
		 },         
		 {
		  "0"
		 }, 	  

		},
		{
			{
			 "-2",
			 "-2"
			},
			{
			 "-2",
			 "-2",
			 "-2",
			 "-2"
			}
				
		},
		{
		 {
		  "0",
		  "0",
		  "0",
		 },
		 
		  {
		  "-1",
		  "-1",
		  "-1"
		 },
		 {
		  "0",
		  "0"
		 }   
		 
		}
		
	};
	
	/**
	 * Only "-1" has an effect. It sends setCustomizedModuleAngle "180" before the model loads.
	 */
	private static final String[][][] itemRotateY = {
		{
		    {   "0",
			    "0",
			    "0"
		    },
		    {   "0",
			    "0",
			    "0"
		    },
		    {   "0",
			    "0",
			    "0"
		    },
		    {   "0"
		    },
		    {   "0",
			    "0",
			    "0"
		    },
		 
		},
		
		{
		    {   "0",
		        "0",
			    "0"
		    },
		    {   "0",
			    "0",
			    "0",
			    "0"
		    },
		}, 
		
		{
			{
			    "-1",
			    "0"
				    
		    },
		    {
			    "0",
			    "0"
				    
		    },
		    {
			    "0",
			    "0",
			    "0"
				    
		    }
		    
		},
		
		{
		    {
			    "0",
			    "-1"
		    },
		    {
			    "0"   
		    }
		},
		
		{
		    {
			    "0",
			    "0"
			    
		    },
		    {
			    "0",
			    "0",
			    "-1",
			    "-1"
			    
		    }
		},
		
		{	
		 {
		  "0",
		  "0",
		  "0",
		 },
		 
		  {
		  "-1",
		  "-1",
		  "-1"
		 },
		 {
		  "0",
		  "0"
		 }   
		 
		}
		
	};
	
		
	public void openCamera(){
	
	}
		
	/**
	 * Reads the screenshot requested in completeClick from the same storage path and frames it at
	 * 4:3 through saveCImage. It then unloads every model, opens ShareScreen and ends the process.
	 */
	public void screenshotTooken(){
		File shotFile;
		if (getExternalFilesDir(null) == null) {
			shotFile = new File(getFilesDir().getAbsolutePath() + "/screenshot.png");
		} else {
			shotFile = new File(getExternalFilesDir(null).getAbsolutePath() + "/screenshot.png");
		}		
				
		Bitmap b=BitmapFactory.decodeFile(shotFile.getAbsolutePath());
		// The width is derived from the screen height, so the result is 4:3. For example, a 720 px
		// tall screen gives a 960x720 image.
		saveCImage(b, getWindowManager().getDefaultDisplay().getHeight()*4/3, getWindowManager().getDefaultDisplay().getHeight());
		
		// Each filled slot is cleared and its model unloaded by index. Empty slots send nothing.
		for (int i = 0; i < slots.length; i++) {
			if(slots[i]!=null){
				slots[i] = null;
				UnityPlayer.UnitySendMessage("Main Camera", "unloadAssetBundleUseArrayIndex", (i) + "");
			}
		}
		
		Intent intent = new Intent(this,ShareScreen.class);
		startActivity(intent);
		// closeSelf calls System.exit right after startActivity.
		closeSelf();
	}	

	/**
	 * Centres image on a new width x height RGB_565 bitmap and hands it to ImageData.setImage as
	 * myscreenshot.png.
	 */
	public void saveCImage(final Bitmap	image,int width, int height) {
		
		Bitmap t = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);		
		
		Canvas ca = new Canvas(t);

		int iw = image.getWidth();
		int ih = image.getHeight();
		// The expression `width-iw>>1` parses as `(width-iw)>>1`, because subtraction binds
		// tighter than a shift, so the screenshot is centred on the new bitmap. With a screen
		// height of 720 the canvas is 960x720. A 1280x720 shot then gets x = (960-1280)>>1 = -160
		// and y = 0, so 160 px are cut from each side. A narrower shot leaves side bars, which
		// stay black because the fresh RGB_565 bitmap has no alpha channel.
		ca.drawBitmap(image, width-iw>>1, height-ih>>1, null);
		
		ImageData.setImage(t, this, "myscreenshot.png");
		
	}

	
	public byte[] getCameraData(){
		return null;
	}
	
	
	
	
	/**
	 * Handles the start signal. While the loading overlay is still showing, it first sends the
	 * photo angle when the background is a photo, then posts STARTEDIT to reveal the editor.
	 */
	public void nextScreenCallBack() {
		
		if(loading.getVisibility() != View.GONE){
			
			// The angle applies only to a photo background (-1), which needs the "orientation"
			// float array extra. If |orientation[1]| > 90 the angle is orientation[2] - 90,
			// otherwise 90 - orientation[2]. For example, orientation[1] = 120 and
			// orientation[2] = 100 give "10.0", and orientation[1] = 30 and orientation[2] = 70
			// give "20.0".
			if(getIntent().getIntExtra("selectedBg", -1)==-1){
				
				float[] orientation = getIntent().getFloatArrayExtra("orientation");
				
				if(Math.abs(orientation[1])>90){
					UnityPlayer.UnitySendMessage("Main Camera", "setPhotoAngle", ""+(orientation[2]-90));
				}else{
					UnityPlayer.UnitySendMessage("Main Camera", "setPhotoAngle", ""+(90-orientation[2]));
				}
				
				
			}			
			// Posted through hd rather than run inline, so the view changes happen on the
			// Handler's thread.
			Message msg = new Message();
	  		msg.arg1 = STARTEDIT;
	  		hd.sendMessage(msg);
		}
	}
		
	/**
	 * Only logs the two array lengths; no state changes.
	 */
	public void giveMeAllCoordinateInScreenCallback(float[] xArray, float[] yArray) {
		Log.d("aa", xArray.length + "," + yArray.length);
		
	}

	
	/**
	 * Overwrites selectId with whatever index is passed in. The tool actions then read slots at
	 * that index, so it must name a filled slot.
	 */
	public void giveMeCurrentSelectedModuleIndexInArray(int index) {
		selectId = index;
		
	}
	
	/**
	 * Triple waiting to replace the selected model. setTexture sets it for items whose texture
	 * name is empty, and the next coordinate reply consumes it.
	 */
	private int[] changeObject;
	/**
	 * True from a load request until didLoadedAssetBundleWithFileName. While it is set, no second
	 * load is requested.
	 */
	private boolean loadingBundle;

	/**
	 * With a pending swap, the reply replaces the selected model. Otherwise it moves the marker: a
	 * reply arriving while the marker is shown hides it, a reply with -1 in either coordinate
	 * hides it, and any other reply shows it at (x, y).
	 */
	public void giveMeSelectedCoordinateInScreenCallback(int x, int y) {
		
		if(changeObject!=null){
			
			// If a load is still in progress, the old model stays and changeObject is only applied
			// on a later reply.
			if(!loadingBundle){
				// Unloading comes before loading, so Unity's array index selectId is free when the
				// new bundle loads there.
				UnityPlayer.UnitySendMessage("Main Camera", "unloadAssetBundleUseArrayIndex", (selectId)+"");
	    		loadingBundle = true;
	    		if(itemPositionY[changeObject[0]][changeObject[1]][changeObject[2]].equals("-1")){	
					UnityPlayer.UnitySendMessage("Main Camera", "setCustomized2DCoordinateY",new StringBuilder().append(getWindowManager().getDefaultDisplay().getHeight() * 2 / 3).toString());								
				}else if(itemPositionY[changeObject[0]][changeObject[1]][changeObject[2]].equals("-2")){
					UnityPlayer.UnitySendMessage("Main Camera", "setCustomized2DCoordinateY", new StringBuilder().append(getWindowManager().getDefaultDisplay().getHeight() >> 1).toString());
				}
	    		
	    		
				if(itemRotateY[changeObject[0]][changeObject[1]][changeObject[2]].equals("-1")){
					UnityPlayer.UnitySendMessage("Main Camera", "setCustomizedModuleAngle", "180");
				}
				 
	    		// Same ImgRect spread as onActivityResult, computed from selectId instead of a
	    		// fresh slot, so the replacement stands where the old model stood.
	    		int margin = (ImageData.ImgRect.right-ImageData.ImgRect.left)/6+ImageData.ImgRect.left;
	    		UnityPlayer.UnitySendMessage("Main Camera", "setCustomized2DCoordinateX", new StringBuilder().append((ImageData.ImgRect.right-ImageData.ImgRect.left - (margin<<1)) * selectId / 5 + margin ).toString());
				
				// The new model keeps the slot index, so the Unity array index and slots stay
				// aligned.
				slots[selectId] = changeObject;				
	    		UnityPlayer.UnitySendMessage("Main Camera", "loadAssetBundleUseFileName", itemsObject[changeObject[0]][changeObject[1]][changeObject[2]]);        					
	    		// Cleared only after the load is requested. A reply that arrives while
	    		// loadingBundle is set leaves it pending.
	    		changeObject = null;
	    	}
		}else{
			
			if(markerShown){
				Message msg = new Message();
				msg.arg1 = HIDDENPOINT;
				hd.sendMessage(msg);
				markerShown = false;
			}else{
				// -1 in either coordinate means there is no point to mark, so the marker is
				// hidden.
				if(x==-1 || y==-1){
					Message msg = new Message();
					msg.arg1 = HIDDENPOINT;
					hd.sendMessage(msg);
					markerShown = false;
				}else{
					
					float[] temp = new float[2];
					temp[0] = x;
					temp[1] = y;
					
					Message msg = new Message();
					msg.arg1 = SHOWPOINT;
					msg.obj = temp;
					hd.sendMessage(msg);
					markerShown = true;
				}
								
			}			
		}
			
	}
	

	/**
	 * Ends the whole process, not just this activity, which also resets static fields such as
	 * hint.
	 */
	public void closeSelf() {
		
		System.exit(0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick(null);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Fills the colour panel for the selected slot. Only if it has titles does the toolbar slide
	 * out and the panel slide in once that animation ends.
	 */
	public void colorClick(View v){
		if(setColorPanel(slots[selectId])){
			Animation animation=AnimationUtils.loadAnimation(Editview.this, R.anim.slide_left_out);
			
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					tools.setVisibility(View.GONE);
					
					colorPanel.setVisibility(View.VISIBLE);
					Animation animation2=AnimationUtils.loadAnimation(Editview.this, R.anim.slide_right);
					colorPanel.startAnimation(animation2);
					
				}							
			});		
			tools.startAnimation(animation);
		}
				
	}

	/**
	 * Rebuilds the colour panel for one item triple and returns false, with the panel hidden, when
	 * the item has no titles. Up to four upper and four lower swatches are bound from the item's
	 * rows. Each click computes a target row, looks up the item that owns it, retextures or swaps
	 * the model and then calls this method again with the new triple, so the listeners always
	 * describe the current item.
	 */
	public boolean setColorPanel(int[] itemSelect){
		
		ImageView tit1 = (ImageView) colorPanel.findViewById(R.id.imageView_color_title1);
		ImageView tit2 = (ImageView) colorPanel.findViewById(R.id.imageView_color_title2);
		
		View ll1 = colorPanel.findViewById(R.id.linearLayout1);
		View ll2 = colorPanel.findViewById(R.id.linearLayout2);
		View ll3 = colorPanel.findViewById(R.id.linearLayout3);
		View ll4 = colorPanel.findViewById(R.id.linearLayout4);
		
		// Buttons 1 and 2 live in ll1 and buttons 3 and 4 in ll2, so ll2 is needed only for rows
		// of three or four. The down buttons follow the same layout with ll3 and ll4.
		ImageView[] upbtn = {
			(ImageView) ll1.findViewById(R.id.imageView_upcolorbtn_1),
			(ImageView) ll1.findViewById(R.id.imageView_upcolorbtn_2),
			(ImageView) ll2.findViewById(R.id.imageView_upcolorbtn_3),
			(ImageView) ll2.findViewById(R.id.imageView_upcolorbtn_4)
		};
		
		ImageView[] downbtn = {
			(ImageView) ll3.findViewById(R.id.imageView_downcolorbtn_1),
			(ImageView) ll3.findViewById(R.id.imageView_downcolorbtn_2),
			(ImageView) ll4.findViewById(R.id.imageView_downcolorbtn_3),
			(ImageView) ll4.findViewById(R.id.imageView_downcolorbtn_4)
		};
		
		
		// Two ids show both titles, one id shows only the first. Any other length ends the method
		// before any swatch is touched.
		if(color_panel[itemSelect[0]][itemSelect[1]][itemSelect[2]].length==2){
		
			tit1.setImageResource(color_panel[itemSelect[0]][itemSelect[1]][itemSelect[2]][0]);
			tit1.setVisibility(View.VISIBLE);
			tit2.setImageResource(color_panel[itemSelect[0]][itemSelect[1]][itemSelect[2]][1]);
			tit2.setVisibility(View.VISIBLE);
			
		}else if(color_panel[itemSelect[0]][itemSelect[1]][itemSelect[2]].length==1){
			
			tit1.setImageResource(color_panel[itemSelect[0]][itemSelect[1]][itemSelect[2]][0]);
			tit1.setVisibility(View.VISIBLE);
			tit2.setVisibility(View.GONE);
			
		}else {
			colorPanel.setVisibility(View.GONE);		    
		    return false;
		}
		
		// Row length selects the layout. Each visible button shows its swatch and gets a click
		// handler for its position, and positions past the row length are hidden.
		if(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length==4){
					
			upbtn[0].setImageResource(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0]);
			upbtn[0].setTag(new Integer(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0]));
			upbtn[0].setVisibility(View.VISIBLE);
			upbtn[0].setClickable(true);
			upbtn[0].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Click algorithm used by each up button at position k. Copy the current row,
					// find the highlighted form of button k, and stop if it is unknown or already
					// highlighted. Otherwise reset every entry to its plain form and highlight k.
					// For example, current row {A1a, B1, C1} and a click on the second button give
					// {A1, B1a, C1}, which is found at [0][0][1].
					int[] temp = new int[color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					int inverted = findInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0],true);
					if(temp[0] == inverted | inverted == -1){
						return;
					}
					
					for (int i = 0; i < temp.length; i++) {
						temp[i] = findNoneInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][i]);
					}
					temp[0] = inverted;					
					// findTextureUpbtn returns null when no item has this exact row, and the click
					// is then ignored.
					int[] texture = findTextureUpbtn(temp);
					if(texture!=null){
						// setTexture comes first because it records the new triple in the slot or
						// as changeObject. setColorPanel then rebinds the buttons for it.
						setTexture(texture);
						setColorPanel(texture);
					}else{
						return;
					}					
				}
			});
			
			upbtn[1].setImageResource(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][1]);
			upbtn[1].setTag(new Integer((color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][1])));
			upbtn[1].setVisibility(View.VISIBLE);
			upbtn[1].setClickable(true);
			upbtn[1].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] temp = new int[color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					int inverted = findInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][1],true);
					if(inverted == -1 || temp[1] == inverted){
						return;
					}
					
					for (int i = 0; i < temp.length; i++) {
						temp[i] = findNoneInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][i]);
					}
					temp[1] = inverted;					
					int[] texture = findTextureUpbtn(temp);
					if(texture!=null){
						setTexture(texture);
						setColorPanel(texture);
					}else{
						return;
					}	
				}
			});
			
			upbtn[2].setImageResource(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][2]);
			upbtn[2].setTag(new Integer((color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][2])));
			upbtn[2].setVisibility(View.VISIBLE);
			upbtn[2].setClickable(true);
			upbtn[2].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] temp = new int[color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					int inverted = findInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][2],true);
					if(inverted == -1 || temp[2] == inverted){
						return;
					}
					
					for (int i = 0; i < temp.length; i++) {
						temp[i] = findNoneInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][i]);
					}
					temp[2] = inverted;					
					int[] texture = findTextureUpbtn(temp);
					if(texture!=null){
						setTexture(texture);
						setColorPanel(texture);
					}else{
						return;
					}	
				}
			});
			
			upbtn[3].setImageResource(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][3]);
			upbtn[3].setTag(new Integer((color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][3])));
			upbtn[3].setVisibility(View.VISIBLE);
			upbtn[3].setClickable(true);
			upbtn[3].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] temp = new int[color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					int inverted = findInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][3],true);
					if(inverted == -1 || temp[3] == inverted){
						return;
					}
					
					for (int i = 0; i < temp.length; i++) {
						temp[i] = findNoneInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][i]);
					}
					temp[3] = inverted;					
					int[] texture = findTextureUpbtn(temp);
					if(texture!=null){
						setTexture(texture);
						setColorPanel(texture);
					}else{
						return;
					}
				}
			});
			
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);
			
		} else if(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length==3){
					
		  	upbtn[0].setImageResource(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0]);
		  	upbtn[0].setTag(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0]);
		  	upbtn[0].setVisibility(View.VISIBLE);
		  	upbtn[0].setClickable(true);
		  	upbtn[0].setOnClickListener(new View.OnClickListener() {			
			  	
			  	@Override
			  	public void onClick(View v) {
			  		int[] temp = new int[color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					int inverted = findInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0],true);
					if(inverted == -1 || temp[0] == inverted){
						return;
					}
					
					for (int i = 0; i < temp.length; i++) {
						temp[i] = findNoneInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][i]);
					}
					temp[0] = inverted;					
					int[] texture = findTextureUpbtn(temp);
					if(texture!=null){
						setTexture(texture);
						setColorPanel(texture);
					}else{
						return;
					}	
				}
			});
			
		    upbtn[1].setImageResource(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][1]);
		    upbtn[1].setTag(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][1]);
		    upbtn[1].setVisibility(View.VISIBLE);
		    upbtn[1].setClickable(true);
		    upbtn[1].setOnClickListener(new View.OnClickListener() {
			    
				@Override
				public void onClick(View v) {
					int[] temp = new int[color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					int inverted = findInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][1],true);
					if(inverted == -1 || temp[1] == inverted){
						return;
					}
					
					for (int i = 0; i < temp.length; i++) {
						temp[i] = findNoneInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][i]);
					}
					temp[1] = inverted;					
					int[] texture = findTextureUpbtn(temp);
					if(texture!=null){
						setTexture(texture);
						setColorPanel(texture);
					}else{
						return;
					}
				}
			});
		    
		    upbtn[2].setImageResource(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][2]);
		    upbtn[2].setTag(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][2]);
		    upbtn[2].setVisibility(View.VISIBLE);
		    upbtn[2].setClickable(true);
		    upbtn[2].setOnClickListener(new View.OnClickListener() {
			    
				@Override
				public void onClick(View v) {
					int[] temp = new int[color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					if(temp[2] != findInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][2],true)){
						int inverted = findInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][2],true);
						if(inverted == -1 || temp[2] == inverted){
							return;
						}
						
						for (int i = 0; i < temp.length; i++) {
							temp[i] = findNoneInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][i]);
						}
						temp[2] = inverted;					
						int[] texture = findTextureUpbtn(temp);
						if(texture!=null){
							setTexture(texture);
							setColorPanel(texture);
						}else{
							return;
						}
						
					}
				}
			});
		    
		    upbtn[3].setClickable(false);
			upbtn[3].setVisibility(View.INVISIBLE);
							
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);
			
		} else if(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length==2){
			
			upbtn[0].setImageResource(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0]);
			upbtn[0].setTag(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0]);
			upbtn[0].setVisibility(View.VISIBLE);
			upbtn[0].setClickable(true);
			upbtn[0].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] temp = new int[color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					int inverted = findInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0],true);
					if(inverted == -1 || temp[0] == inverted){
						return;
					}
					
					for (int i = 0; i < temp.length; i++) {
						temp[i] = findNoneInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][i]);
					}
					temp[0] = inverted;					
					int[] texture = findTextureUpbtn(temp);
					if(texture!=null){
						setTexture(texture);
						setColorPanel(texture);
					}else{
						return;
					}
				}
			});
						
			upbtn[1].setImageResource(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][1]);
			upbtn[1].setTag(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][1]);
			upbtn[1].setVisibility(View.VISIBLE);
			upbtn[1].setClickable(true);
			upbtn[1].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] temp = new int[color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					int inverted = findInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][1],true);
					if(inverted == -1 || temp[1] == inverted){
						return;
					}
					
					for (int i = 0; i < temp.length; i++) {
						temp[i] = findNoneInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][i]);
					}
					temp[1] = inverted;					
					int[] texture = findTextureUpbtn(temp);
					if(texture!=null){
						setTexture(texture);
						setColorPanel(texture);
					}else{
						return;
					}
					
				}
			});
						
			upbtn[2].setClickable(false);
			upbtn[2].setVisibility(View.INVISIBLE);
						
			upbtn[3].setClickable(false);
			upbtn[3].setVisibility(View.INVISIBLE);
						
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.GONE);
			
		} else if(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length==1){ 
			
			upbtn[0].setImageResource(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0]);
			upbtn[0].setTag(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0]);
			upbtn[0].setVisibility(View.VISIBLE);
			upbtn[0].setClickable(true);
			upbtn[0].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] temp = new int[color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					int inverted = findInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0],true);
					if(inverted == -1 || temp[0] == inverted){
						return;
					}
					
					for (int i = 0; i < temp.length; i++) {
						temp[i] = findNoneInvert(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][i]);
					}
					temp[0] = inverted;					
					int[] texture = findTextureUpbtn(temp);
					if(texture!=null){
						setTexture(texture);
						setColorPanel(texture);
					}else{
						return;
					}
				}
			});
			
			upbtn[1].setClickable(false);
			upbtn[1].setVisibility(View.INVISIBLE);
			
			upbtn[2].setClickable(false);
			upbtn[2].setVisibility(View.INVISIBLE);
			
			upbtn[3].setClickable(false);
			upbtn[3].setVisibility(View.INVISIBLE);
			
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.GONE);
			
		} else{
			upbtn[0].setClickable(false);
			upbtn[0].setVisibility(View.INVISIBLE);
			
			upbtn[1].setClickable(false);
			upbtn[1].setVisibility(View.INVISIBLE);
			
			upbtn[2].setClickable(false);
			upbtn[2].setVisibility(View.INVISIBLE);
			
			upbtn[3].setClickable(false);
			upbtn[3].setVisibility(View.INVISIBLE);
			
			ll1.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
		}
		
		
		// Lower buttons follow the same algorithm as the upper ones, looked up through
		// findTextureDownbtn in color_down_btn.
		if(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length==4){
			
			downbtn[0].setImageResource(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0]);
			downbtn[0].setTag(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0]);
			downbtn[0].setVisibility(View.VISIBLE);
			downbtn[0].setClickable(true);
			downbtn[0].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] temp = new int[color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					int inverted = findInvert(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0],true);
					if(inverted == -1 || temp[0] == inverted){
						return;
					}
					
					for (int i = 0; i < temp.length; i++) {
						temp[i] = findNoneInvert(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][i]);
					}
					temp[0] = inverted;					
					int[] texture = findTextureDownbtn(temp);
					if(texture!=null){
						setTexture(texture);
						setColorPanel(texture);
					}else{
						return;
					}
				}
			});
			
			downbtn[1].setImageResource(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][1]);
			downbtn[1].setTag(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][1]);
			downbtn[1].setVisibility(View.VISIBLE);
			downbtn[1].setClickable(true);
			downbtn[1].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] temp = new int[color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					int inverted = findInvert(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][1],true);
					if(inverted == -1 || temp[1] == inverted){
						return;
					}
					
					for (int i = 0; i < temp.length; i++) {
						temp[i] = findNoneInvert(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][i]);
					}
					temp[1] = inverted;					
					int[] texture = findTextureDownbtn(temp);
					if(texture!=null){
						setTexture(texture);
						setColorPanel(texture);
					}else{
						return;
					}					
				}
			});
						
			downbtn[2].setImageResource(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][2]);
			downbtn[2].setTag(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][2]);
			downbtn[2].setVisibility(View.VISIBLE);
			downbtn[2].setClickable(true);
			downbtn[2].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] temp = new int[color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					int inverted = findInvert(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][2],true);
					if(inverted == -1 || temp[2] == inverted){
						return;
					}
					
					for (int i = 0; i < temp.length; i++) {
						temp[i] = findNoneInvert(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][i]);
					}
					temp[2] = inverted;					
					int[] texture = findTextureDownbtn(temp);
					if(texture!=null){
						setTexture(texture);
						setColorPanel(texture);
					}else{
						return;
					}	
				}
			});
			
			downbtn[3].setImageResource(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][3]);
			downbtn[3].setTag(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][3]);
			downbtn[3].setVisibility(View.VISIBLE);
			downbtn[3].setClickable(true);
			downbtn[3].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] temp = new int[color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					int inverted = findInvert(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][3],true);
					if(inverted == -1 || temp[3] == inverted){
						return;
					}
					
					for (int i = 0; i < temp.length; i++) {
						temp[i] = findNoneInvert(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][i]);
					}
					temp[3] = inverted;					
					int[] texture = findTextureDownbtn(temp);
					if(texture!=null){
						setTexture(texture);
						setColorPanel(texture);
					}else{
						return;
					}	
				}
			});
						
			ll3.setVisibility(View.VISIBLE);
			ll4.setVisibility(View.VISIBLE);
			
		} else if(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length==3){
						
		  	downbtn[0].setImageResource(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0]);
		  	downbtn[0].setTag(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0]);
		  	downbtn[0].setVisibility(View.VISIBLE);
		  	downbtn[0].setClickable(true);
		  	downbtn[0].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] temp = new int[color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					int inverted = findInvert(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0],true);
					if(inverted == -1 || temp[0] == inverted){
						return;
					}
					
					for (int i = 0; i < temp.length; i++) {
						temp[i] = findNoneInvert(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][i]);
					}
					temp[0] = inverted;					
					int[] texture = findTextureDownbtn(temp);
					if(texture!=null){
						setTexture(texture);
						setColorPanel(texture);
					}else{
						return;
					}
				}
			});
		    
		    downbtn[1].setImageResource(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][1]);
		    downbtn[1].setTag(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][1]);
		    downbtn[1].setVisibility(View.VISIBLE);
		    downbtn[1].setClickable(true);
		    downbtn[1].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] temp = new int[color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					int inverted = findInvert(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][1],true);
					if(inverted == -1 || temp[1] == inverted){
						return;
					}
					
					for (int i = 0; i < temp.length; i++) {
						temp[i] = findNoneInvert(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][i]);
					}
					temp[1] = inverted;					
					int[] texture = findTextureDownbtn(temp);
					if(texture!=null){
						setTexture(texture);
						setColorPanel(texture);
					}else{
						return;
					}
				}
			});
		    
		    downbtn[2].setImageResource(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][2]);
		    downbtn[2].setTag(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][2]);
		    downbtn[2].setVisibility(View.VISIBLE);
		    downbtn[2].setClickable(true);
		    downbtn[2].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] temp = new int[color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					int inverted = findInvert(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][2],true);
					if(inverted == -1 || temp[2] == inverted){
						return;
					}
					
					for (int i = 0; i < temp.length; i++) {
						temp[i] = findNoneInvert(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][i]);
					}
					temp[2] = inverted;					
					int[] texture = findTextureDownbtn(temp);
					if(texture!=null){
						setTexture(texture);
						setColorPanel(texture);
					}else{
						return;
					}
				}
			});
		    
		    downbtn[3].setClickable(false);
			downbtn[3].setVisibility(View.INVISIBLE);
			
			ll3.setVisibility(View.VISIBLE);
			ll4.setVisibility(View.VISIBLE);
		    
		} else if(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length==2){
			
			downbtn[0].setImageResource(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0]);
			downbtn[0].setTag(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0]);
			downbtn[0].setVisibility(View.VISIBLE);
			downbtn[0].setClickable(true);
			downbtn[0].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] temp = new int[color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					int inverted = findInvert(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0],true);
					if(inverted == -1 || temp[0] == inverted){
						return;
					}
					
					for (int i = 0; i < temp.length; i++) {
						temp[i] = findNoneInvert(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][i]);
					}
					temp[0] = inverted;					
					int[] texture = findTextureDownbtn(temp);
					if(texture!=null){
						setTexture(texture);
						setColorPanel(texture);
					}else{
						return;
					}					
				}
			});
			
			downbtn[1].setImageResource(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][1]);
			downbtn[1].setTag(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][1]);
			downbtn[1].setVisibility(View.VISIBLE);
			downbtn[1].setClickable(true);
			downbtn[1].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] temp = new int[color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					int inverted = findInvert(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][1],true);
					if(inverted == -1 || temp[1] == inverted){
						return;
					}
					
					
					for (int i = 0; i < temp.length; i++) {
						temp[i] = findNoneInvert(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][i]);
					}
					temp[1] = inverted;					
					int[] texture = findTextureDownbtn(temp);
					if(texture!=null){
						setTexture(texture);
						setColorPanel(texture);
					}else{
						return;
					}					
				}
			});
						
			downbtn[2].setClickable(false);
			downbtn[2].setVisibility(View.INVISIBLE);
						
			downbtn[3].setClickable(false);
			downbtn[3].setVisibility(View.INVISIBLE);
						
			ll3.setVisibility(View.VISIBLE);
			ll4.setVisibility(View.GONE);
			
		} else if(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length==1){
									
		  	downbtn[0].setImageResource(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0]);
			downbtn[0].setTag(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]][0]);
			downbtn[0].setVisibility(View.VISIBLE);
			downbtn[0].setClickable(true);
			downbtn[0].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] temp = new int[color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length];
					System.arraycopy(color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]], 0, temp, 0, color_down_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]].length);
					
					// pushed = false flips between the plain and highlighted forms, so each click
					// switches the swatch on or off.
					int inverted = findInvert(temp[0],false);
					if(inverted == -1){
						return;
					}
					
					for (int i = 0; i < temp.length; i++) {
						temp[i] = inverted;
					}
					// Matches the toggled lower row and the item's current upper row together. For
					// example, up {P1a, Q1} with down {T1} becomes down {T1a}, which picks the
					// entry whose rows are {P1a, Q1} and {T1a}.
					int[] texture = findTextureBtn(color_up_btn[itemSelect[0]][itemSelect[1]][itemSelect[2]],temp);
					if(texture!=null){
						setTexture(texture);
						setColorPanel(texture);
					}else{
						return;
					}					
				}
			});
			
		  	downbtn[1].setClickable(false);
			downbtn[1].setVisibility(View.INVISIBLE);
						
			downbtn[2].setClickable(false);
			downbtn[2].setVisibility(View.INVISIBLE);
						
			downbtn[3].setClickable(false);
			downbtn[3].setVisibility(View.INVISIBLE);
						
			ll3.setVisibility(View.VISIBLE);
			ll4.setVisibility(View.GONE);
		    
	    } else{	
		  	downbtn[0].setClickable(false);
			downbtn[0].setVisibility(View.INVISIBLE);
			
			downbtn[1].setClickable(false);
			downbtn[1].setVisibility(View.INVISIBLE);
			
			downbtn[2].setClickable(false);
			downbtn[2].setVisibility(View.INVISIBLE);
			
			downbtn[3].setClickable(false);
			downbtn[3].setVisibility(View.INVISIBLE);
			
			ll3.setVisibility(View.GONE);
			ll4.setVisibility(View.GONE);
		}

		return true;
	}
	 
	// pushed: always the selected variant; otherwise toggles between the two variants
	private int findInvert(int color, boolean pushed){
		// Scans rows in order, so the first row holding the color wins. Given a highlighted entry
		// with pushed = false it returns the plain one, and in every other match it returns the
		// highlighted one.
		for (int i = 0; i < color_btn.length; i++) {
			for (int j = 0; j < color_btn[i].length; j++) {
				if(color_btn[i][j]==color){
					if(!pushed && j!=0){
						return color_btn[i][0];
					}
					return color_btn[i][1];
				}
			}
		}
		return -1;		
	}
	
	
	/**
	 * Returns the plain form of a swatch whether the plain or highlighted form was passed in, or
	 * -1 when it is not in color_btn.
	 */
	private int findNoneInvert(int color){
		for (int i = 0; i < color_btn.length; i++) {
			for (int j = 0; j < color_btn[i].length; j++) {
				if(color_btn[i][j]==color){
					return color_btn[i][0];
				}
			}
		}
		return -1;		
	}
	
	/**
	 * Scans color_up_btn in i, j, k order and returns the first triple whose row
	 * FuguUtils.comIntArray accepts against upbtn, or null if none does. A new array is built per
	 * call, so callers may keep it as a slot entry.
	 */
	public int[] findTextureUpbtn(int[] upbtn){
		int[] res = new int[3];		
		for (int i = 0; i < color_up_btn.length; i++) {
			for (int j = 0; j < color_up_btn[i].length; j++) {
				for (int k = 0; k < color_up_btn[i][j].length; k++) {
					if(FuguUtils.comIntArray(color_up_btn[i][j][k], upbtn)){
						res[0] = i;
						res[1] = j;
						res[2] = k;
						return res;
					} 
				}
			}
		}
		
		return null;   
	}	
	
	
	/**
	 * Same search as findTextureUpbtn over color_down_btn.
	 */
	public int[] findTextureDownbtn(int[] downbtn){
		int[] res = new int[3];		
		for (int i = 0; i < color_down_btn.length; i++) {
			for (int j = 0; j < color_down_btn[i].length; j++) {
				for (int k = 0; k < color_down_btn[i][j].length; k++) {
					if(FuguUtils.comIntArray(color_down_btn[i][j][k], downbtn)){
						res[0] = i;
						res[1] = j;
						res[2] = k;
						return res;
					}
				}
			}
		}
		
		return null; 
	}
	
	/**
	 * Both rows must match at the same triple, which separates items whose lower rows are
	 * identical. Only indices present in color_down_btn are visited.
	 */
	public int[] findTextureBtn(int[] upBtn,int[] downBtn){	
		int[] res = new int[3];	
		for (int i = 0; i < color_down_btn.length; i++) {
			for (int j = 0; j < color_down_btn[i].length; j++) {
				for (int k = 0; k < color_down_btn[i][j].length; k++) {	
					if(FuguUtils.comIntArray(color_down_btn[i][j][k], downBtn)&& FuguUtils.comIntArray(color_up_btn[i][j][k], upBtn)){
						res[0] = i;
						res[1] = j;
						res[2] = k;
						return res;
					}
				}
			}
		}
		
		return null;  
	}
	
	/**
	 * Applies an item chosen on the colour panel to the selected slot. A named texture is set on
	 * Unity's selected object, and the slot takes the new triple at once. An empty name stores the
	 * triple in changeObject and asks for the selection coordinate, and that reply swaps the
	 * bundle.
	 */
	public void setTexture(int[] item){   

		// The selected index is sent before the texture name, so Unity retextures the model in
		// slot selectId.
		if(!Textures[item[0]][item[1]][item[2]].equals("")){
			
			UnityPlayer.UnitySendMessage("Main Camera", "setSelectedObjUseArrayIndex", "" + selectId);
			UnityPlayer.UnitySendMessage("Main Camera", "changeTextureOfSectedObjUseTextureName", Textures[item[0]][item[1]][item[2]]);
			slots[selectId] = item;
			
		}else{
		
			
			changeObject = item;
			UnityPlayer.UnitySendMessage("Main Camera", "GiveMeSelectedCoordinateInScreen", "");
		
		}
		
		
	}
	
	/**
	 * Sets resulted so the next onStart does not resend the background. The triple of the selected
	 * slot goes to ItemInfo under "selectedItem".
	 */
	public void infoClick(View v){
		resulted = true;
		Intent intent = new Intent(this,ItemInfo.class);
		intent.putExtra("selectedItem", slots[selectId]);
		startActivity(intent);
	}
	
	
	/**
	 * Opens the popup as a photo gallery for the selected item on a half-transparent black
	 * backdrop (alpha 0x7f) and hides the toolbar container while it is shown.
	 */
	public void photoClick(View v) {
		popup.setVisibility(View.VISIBLE);
		popup.setBackgroundColor(0x7f000000);
		final LinearLayout page = (LinearLayout) findViewById(R.id.linearLayout_page);
		page.setVisibility(View.VISIBLE);
		ruler_img.setVisibility(View.GONE);

		gallery.setVisibility(View.VISIBLE);

		gallery.setAdapter(new ImageAdapter(this,image_th[slots[selectId][0]][slots[selectId][1]][slots[selectId][2]]));
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// The dots are rebuilt on every selection. For example, position 1 of 3 photos
				// gives dot0, dot1, dot0.
				page.removeAllViews();
				for (int i = 0; i < image_th[slots[selectId][0]][slots[selectId][1]][slots[selectId][2]].length; i++) {
					if (position == i) {
						ImageView iv = new ImageView(Editview.this);
						iv.setImageResource(R.drawable.dot1);
						page.addView(iv);
					} else {
						ImageView iv = new ImageView(Editview.this);
						iv.setImageResource(R.drawable.dot0);
						page.addView(iv);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		findViewById(R.id.relativeLayout1).setVisibility(View.GONE);
	}

	/**
	 * Opens the popup with the item's ruler page on an opaque black backdrop. The gallery and page
	 * dots are hidden so that only the ruler shows.
	 */
	public void rulerClick(View v) {
		popup.setVisibility(View.VISIBLE);
		popup.setBackgroundColor(0xff000000);
		gallery.setVisibility(View.GONE);
		findViewById(R.id.linearLayout_page).setVisibility(View.GONE);

		ruler_img.setImageResource(image_ruler[slots[selectId][0]][slots[selectId][1]][slots[selectId][2]]);
		ruler_img.setVisibility(View.VISIBLE);
		findViewById(R.id.relativeLayout1).setVisibility(View.GONE);
	}

	/**
	 * Deletion always goes through the confirmation dialog.
	 */
	public void delectClick(View v) {
		showDialog(DELETEDIALOG);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == DELETEDIALOG) {
			dialog = new AlertDialog.Builder(Editview.this)
					.setTitle(
							getResources().getString(R.string.STR_HINT))
					.setMessage(
							getResources().getString(
									R.string.STR_DEL_HINT))
					.setPositiveButton(
							getResources()
									.getString(R.string.STR_OK),
							new Dialog.OnClickListener() {

								public void onClick(DialogInterface dlg,
										int which) {
								
									// Unity's model at selectId is unloaded before the slot is
									// cleared, and the marker and toolbar are then hidden through
									// hd.
									UnityPlayer.UnitySendMessage("Main Camera", "unloadAssetBundleUseArrayIndex", (selectId)+"");
									slots[selectId] = null;
									
									Message msg = new Message();
									msg.arg1 = HIDDENPOINT;
									hd.sendMessage(msg);
									
								}
							})
					.setNegativeButton(
							getResources().getString(
									R.string.STR_CANCEL),
							new Dialog.OnClickListener() {

								public void onClick(DialogInterface dlg,
										int which) {

								}
							}).create();
		} else if (id == GIVEUP) {
			dialog = new AlertDialog.Builder(Editview.this)
					.setTitle(
							getResources().getString(R.string.STR_HINT))
					.setMessage(
							getResources().getString(
									R.string.STR_GIVEUP_HINT))
					.setPositiveButton(
							getResources()
									.getString(R.string.STR_OK),
							new Dialog.OnClickListener() {

								public void onClick(DialogInterface dlg,
										int which) {
									// Returns to the activity named by the "parentClass" extra,
									// then ends the process.
									Intent intent = new Intent(Editview.this,lastClass);
									startActivity(intent);
									closeSelf();
								}
							})
					.setNegativeButton(
							getResources().getString(
									R.string.STR_CANCEL),
							new Dialog.OnClickListener() {

								public void onClick(DialogInterface dlg,
										int which) {

								}
							}).create();
		}else if (id == GIVEUPTOMAIN) {
			dialog = new AlertDialog.Builder(Editview.this)
					.setTitle(
							getResources().getString(R.string.STR_HINT))
					.setMessage(
							getResources().getString(R.string.STR_GIVEUP_HINT))
					.setPositiveButton(
							getResources().getString(R.string.STR_OK),
							new Dialog.OnClickListener() {

								public void onClick(DialogInterface dlg, int which) {
									// Every filled slot is unloaded in turn before the home
									// activity starts.
									for (int i = 0; i < slots.length; i++) {
										if(slots[i]!=null){
											slots[i] = null;
											UnityPlayer.UnitySendMessage("Main Camera", "unloadAssetBundleUseArrayIndex", (i)+"");
										}
									}
									
									Intent intent = new Intent(Editview.this,Haier.class);
									startActivity(intent);
									closeSelf();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.STR_CANCEL),
							new Dialog.OnClickListener() {

								public void onClick(DialogInterface dlg, int which) {

								}
							}).create();
		}else if(id==CANNOT_ADD){
			// Shown by addClick when all five slots are filled. OK only closes it.
			dialog = new AlertDialog.Builder(Editview.this)
			.setTitle(
					getResources().getString(R.string.STR_HINT))
			.setMessage(
					getResources().getString(
							R.string.STR_Cannot_add))
			.setPositiveButton(
					getResources()
							.getString(R.string.STR_OK),
					new Dialog.OnClickListener() {
						public void onClick(DialogInterface dlg,
								int which) {
						}
					}).create();
		}
		return dialog;
	}
	
	
	/**
	 * Handles a finished bundle load. The pending flag is cleared, the model at selectId is
	 * selected in Unity, and the item's texture is applied when it has one. selectId must still
	 * point at the slot whose load finished.
	 */
	public void didLoadedAssetBundleWithFileName(String filename){
		
		loadingBundle = false;
		int[] item = slots[selectId];	
		
		UnityPlayer.UnitySendMessage("Main Camera", "setSelectedObjUseArrayIndex", "" + selectId);
		if(!Textures[item[0]][item[1]][item[2]].equals("")){
			UnityPlayer.UnitySendMessage("Main Camera", "changeTextureOfSectedObjUseTextureName", Textures[item[0]][item[1]][item[2]]);
		}
	}
	
	
	/**
	 * Hides the help overlay, like the back button does.
	 */
	public void continueClick(View v) {
		findViewById(R.id.relativeLayout2).setVisibility(View.GONE);
	}
	
	/**
	 * Adapter for the photo gallery. Each position shows arrImg[position] fitted to centre, and
	 * the position itself serves as both the item and its id.
	 */
	class ImageAdapter extends BaseAdapter {
		private int[] arrImg;
		private Context context;

		public ImageAdapter(Context context, int[] arrImg) {
			this.context = context;
			this.arrImg = arrImg;
		}

		@Override
		public int getCount() {
			return arrImg.length;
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
			// Reuses the recycled view when given one. The tag, image and layout parameters are
			// reset every time, so no old page carries over.
			if (convertView == null) {
				imageView = new ImageView(context);
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setTag(new Integer(position));
			imageView.setImageResource(arrImg[position]);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			return imageView;
		}

	}
	
}
