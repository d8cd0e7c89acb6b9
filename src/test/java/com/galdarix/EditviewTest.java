/*
 * Drives the editor activity through whole user flows and checks both the screen state and the
 * calls it makes to the engine. Each outgoing engine call lands in the log, where sent() collects
 * it, and the engine's replies are made by calling the editor's callback methods directly. The
 * flow always runs in the same order: open the editor from SelectBg or TakePhoto, report the
 * engine ready with nextScreenCallBack, idle the main looper, then add, select, recolour or remove
 * items through the helpers. Static state on the editor and on ImageData outlives a single
 * activity, so it is reset before every test.
 */
package com.galdarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.data.ImageData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/** The editor on the Unity stand-in: engine requests are read from the log, replies are made here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditviewTest {

	/**
	 * Kept so a test can move the editor through pause, stop, restart and resume while another
	 * activity is in front.
	 */
	private ActivityController<Editview> ctl;
	private Editview ev;

	/**
	 * Robolectric runs every test in one JVM, so these statics would carry over. Clearing hint
	 * lets the help overlay show again as on a first launch, and clearing ImgRect makes each
	 * opening compute its own picture area.
	 */
	@Before
	public void freshProcess() {
		Editview.hint = false;
		Editview.unityIntent = null;
		ImageData.ImgRect = null;
	}

	// SelectBg's grid picks background `index`; SelectBg sets ImgRect and opens the editor.
	private void fromSelectBg(int index) {
		SelectBg sb = Robolectric.buildActivity(SelectBg.class).setup().get();
		GridView grid = (GridView) sb.findViewById(R.id.gridView_detail);
		grid.getAdapter().getView(index, null, grid).performClick();
		// The intent SelectBg started is used as it is, so the editor gets exactly the extras a
		// real tap would send.
		open(pop(sb));
	}

	private void open(Intent intent) {
		ctl = Robolectric.buildActivity(Editview.class, intent).setup();
		ev = ctl.get();
	}

	/**
	 * Background 3, engine ready, posted work run, and the log emptied, so a test's first sent()
	 * holds only what that test caused.
	 */
	private void started() {
		fromSelectBg(3);
		ev.nextScreenCallBack();
		idle();
		sent();
	}

	// What went to the engine since the last call, as "method(arg)" (all of it goes to "Main Camera").
	private static List<String> sent() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("UnityPlayer")) {
			out.add(l.msg.replace("Main Camera: ", ""));
		}
		// Clearing here makes every call return only the requests made since the previous call, so
		// a bare sent() is also a way to discard them.
		ShadowLog.clear();
		return out;
	}

	private static void idle() {
		// Engine callbacks and result deliveries post their view changes to the main looper, so
		// visibility checks are only valid after this runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View v(int id) {
		return ev.findViewById(id);
	}

	// Add button, then the reply SelectObject gives (itemKey with RESULT_OK).
	private void add(int... key) {
		ev.addClick(null);
		Intent req = pop(ev);
		// This is the result SelectObject would return, delivered to the editor's onActivityResult
		// with the item key array under ITEMKEY.
		shadowOf(ev).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra(Editview.ITEMKEY, key));
		idle();
	}

	/**
	 * Reporting the load as finished matters because the editor loads one bundle at a time;
	 * without it, a later add is placed but never loaded.
	 */
	private void addLoaded(int... key) {
		add(key);
		ev.didLoadedAssetBundleWithFileName("");
		sent();
	}

	/**
	 * Sends only a down event at the screen's middle (400, 300) through the root that holds the
	 * loading and editor layouts.
	 */
	private void touch() {
		View root = (View) v(R.id.relativeLayout_loading).getParent();
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0));
	}

	/**
	 * Plays a full selection: the touch makes the engine queries, and the two replies name the
	 * slot and put its screen point at (300, 100).
	 */
	private void select(int slot) {
		ev.continueClick(null); // the help overlay, if up, takes touches
		touch();
		ev.giveMeCurrentSelectedModuleIndexInArray(slot);
		ev.giveMeSelectedCoordinateInScreenCallback(300, 100);
		idle();
		sent();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/**
	 * Gives the resource id the ImageView's drawable was built from, so images can be compared by
	 * id instead of by pixels.
	 */
	private static int res(ImageView iv) {
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	// The next activity a started (Robolectric keeps each start in two lists: take it from both).
	private static Intent pop(Activity a) {
		shadowOf(a).getNextStartedActivityForResult();
		// When nothing was started, both lists are empty and this returns null, which the
		// full-slots test relies on.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String next(Activity a) {
		return pop(a).getComponent().getClassName();
	}

	@Test
	public void startFromSelectBgSendsTheBackgroundAndShowsLoadingUntilTheEngineIsReady() {
		fromSelectBg(3);
		assertEquals(Arrays.asList("changeBg(10)"), sent()); // 800x480: index + 7
		// On an 800x480 screen the 4:3 picture fills the height, so it is 640 wide and centred:
		// (800 - 640) / 2 = 80 and 80 + 640 = 720.
		assertEquals(new Rect(80, 0, 720, 480), ImageData.ImgRect);
		assertEquals(View.VISIBLE, v(R.id.relativeLayout_loading).getVisibility());
		assertEquals(View.GONE, v(R.id.relativeLayout_editorView).getVisibility());

		ev.nextScreenCallBack();
		idle();
		assertEquals(View.GONE, v(R.id.relativeLayout_loading).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.relativeLayout_editorView).getVisibility());
		assertTrue(sent().isEmpty());
		// the cover draws choosebg around the picture and leaves the picture to the engine
		View cover = ((ViewGroup) v(R.id.relativeLayout_editorView).getParent()).getChildAt(0);
		Bitmap drawn = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
		cover.draw(new Canvas(drawn));
		// The centre pixel is fully transparent (0), so the engine's view shows through the
		// picture area.
		assertEquals(0, drawn.getPixel(400, 240));
		// x = 40 lies in the left margin (0..80), where the cover draws choosebg itself.
		assertEquals(BitmapFactory.decodeResource(ev.getResources(), R.drawable.choosebg).getPixel(10, 120),
				drawn.getPixel(40, 240));
	}

	@Test
	public void backgroundIndexIsShiftedOnlyForTheListedScreenAreas() {
		// At 854x480 the index 3 goes out as 17, while the two smaller sizes send it unchanged.
		String[][] cases = { { "w854dp-h480dp", "changeBg(17)" }, { "w480dp-h320dp", "changeBg(3)" },
				{ "w600dp-h400dp", "changeBg(3)" } };
		for (String[] c : cases) {
			// The leading "+" changes only the named qualifiers and keeps the landscape mdpi
			// setting from the class annotation.
			RuntimeEnvironment.setQualifiers("+" + c[0]);
			fromSelectBg(3);
			assertEquals(c[0], Arrays.asList(c[1]), sent());
		}
		// With selectedBg -2 the editor sends the saved image file instead of a background index.
		open(new Intent().putExtra("parentClass", SelectBg.class.getName()).putExtra("selectedBg", -2));
		assertEquals(Arrays.asList("changeBgUseImageFileOnIOS(temp.png)"), sent());
	}

	@Test
	public void startFromPhotoSetsTheAngleAndPlacesTheExperiencedItemAtOnce() throws Exception {
		TakePhoto tp = Robolectric.buildActivity(TakePhoto.class,
				new Intent().putExtra(ItemDetail.EXP, new int[] { 4, 0, 0 })).setup().get();
		// The values are (0, 120, 100), so the pitch is past 90 and the expected angle is roll -
		// 90 = 100 - 90 = 10.
		tp.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
				.setValues(new float[] { 0, 120, 100 }).setTimestamp(1).build());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 4:3 shot: scaled to the 480 screen height it is 1600 * 0.4 = 640 wide, which gives the
		// 80..720 span used for later adds.
		Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		tp.onPictureTaken(jpeg.toByteArray(), null);
		open(pop(tp));
		assertEquals(Arrays.asList("changeBgUseImageFileOnIOS(temp.png)"), sent());
		assertTrue(new File(ev.getExternalFilesDir(null), "temp.png").exists());

		ev.nextScreenCallBack();
		idle();
		// pitch beyond 90: roll - 90; item [4][0][0] at half height, first slot of the screen width
		assertEquals(Arrays.asList("setPhotoAngle(10.0)", "setCustomized2DCoordinateY(240)",
				"setCustomized2DCoordinateX(133)", "loadAssetBundleUseFileName(JSQ24-E2_12T_GEO)"), sent());
		assertEquals(View.GONE, v(R.id.imageView_txt).getVisibility());
		assertEquals(R.drawable.btn_spread_selector, res((ImageView) v(R.id.ImageView_add)));
		// later adds are spread inside the shot as it fits the screen height (80..720)
		ev.didLoadedAssetBundleWithFileName("JSQ24-E2_12T_GEO");
		sent();
		add(0, 0, 0);
		assertEquals(Arrays.asList("setCustomized2DCoordinateX(239)", "loadAssetBundleUseFileName(BCD-628wa_GEO)"), sent());
	}

	@Test
	public void photoAngleWithinNinetyIsNinetyLessRollAndOnlyTheFirstReadyCounts() {
		// Set here because this opening skips SelectBg, which is what normally fills ImgRect.
		ImageData.ImgRect = new Rect(0, 0, 800, 480);
		open(new Intent().putExtra("parentClass", TakePhoto.class.getName()).putExtra("selectedBg", -1)
				.putExtra("orientation", new float[] { 0, 30, 70 }));
		sent();
		ev.nextScreenCallBack();
		idle();
		// The second ready call sends nothing, so the angle goes out once.
		ev.nextScreenCallBack();
		idle();
		assertEquals(Arrays.asList("setPhotoAngle(20.0)"), sent());
	}

	@Test
	public void addFromSelectObjectTakesTheFirstFreeSlotAndLoadsOneBundleAtATime() {
		started();
		ev.addClick(null);
		Intent req = pop(ev);
		assertEquals(SelectObject.class.getName(), req.getComponent().getClassName());
		// The editor is stopped while SelectObject is in front, as it would be on a device, and it
		// gets the result before it restarts.
		ctl.pause().stop();
		SelectObject so = Robolectric.buildActivity(SelectObject.class, req).setup().get();
		((Gallery) so.findViewById(R.id.gallery_select)).setSelection(4);
		so.sbtn2Click(null);
		GridView grid = (GridView) so.findViewById(R.id.gridView_detail);
		grid.getAdapter().getView(2, null, grid).performClick();
		shadowOf(ev).receiveResult(req, shadowOf(so).getResultCode(), shadowOf(so).getResultIntent());
		ctl.restart().resume();
		idle();
		// item [4][1][2]: half height, turned, first slot inside ImgRect 80..720; no new background
		assertEquals(Arrays.asList("setCustomized2DCoordinateY(240)", "setCustomizedModuleAngle(180)",
				"setCustomized2DCoordinateX(186)", "loadAssetBundleUseFileName(ES60H_V1)"), sent());
		assertEquals(View.VISIBLE, v(R.id.relativeLayout2).getVisibility()); // help, once per process
		// Once its bundle is loaded, the new item is selected by slot index and gets its default
		// texture.
		ev.didLoadedAssetBundleWithFileName("ES60H_V1");
		assertEquals(Arrays.asList("setSelectedObjUseArrayIndex(0)",
				"changeTextureOfSectedObjUseTextureName(ES60H_V1_color02)"), sent());

		ev.continueClick(null);
		add(0, 0, 0);
		assertEquals(Arrays.asList("setCustomized2DCoordinateX(239)", "loadAssetBundleUseFileName(BCD-628wa_GEO)"), sent());
		assertEquals(View.GONE, v(R.id.relativeLayout2).getVisibility());
		add(1, 0, 0); // while that bundle loads: placed, not loaded
		// The slot X values run 186, 239 and 293, about 53 pixels apart across the 640-wide
		// picture.
		assertEquals(Arrays.asList("setCustomized2DCoordinateX(293)"), sent());
	}

	@Test
	public void aSixthAddShowsTheFullSlotsDialog() {
		started();
		// Five loaded adds fill every slot.
		for (int i = 0; i < 5; i++) {
			addLoaded(0, 0, 0);
		}
		ev.addClick(null);
		// A full editor starts no activity, so nothing is there to pop.
		assertNull(pop(ev));
		assertEquals(ev.getString(R.string.STR_Cannot_add), message(dialog()));
	}

	@Test
	public void touchAsksTheEngineAndItsReplyShowsOrHidesMarkerAndTools() {
		started();
		addLoaded(0, 0, 0);
		ev.continueClick(null);
		// A touch only asks the engine; the marker and tools wait for the two replies below.
		touch();
		assertEquals(Arrays.asList("giveMeSelectedModuleIndexInArray()", "GiveMeSelectedCoordinateInScreen()"), sent());
		ev.giveMeCurrentSelectedModuleIndexInArray(0);
		ev.giveMeSelectedCoordinateInScreenCallback(300, 100);
		idle();
		View marker = v(R.id.imageView_point);
		int pointW = BitmapFactory.decodeResource(ev.getResources(), R.drawable.status).getWidth();
		assertEquals(View.VISIBLE, marker.getVisibility());
		// The marker is moved by padding: left is the reply's x less half the marker image width,
		// and top is 240 - 100 = 140 for a reply y of 100.
		assertEquals(300 - pointW / 2, marker.getPaddingLeft());
		assertEquals(240 - 100, marker.getPaddingTop());
		assertEquals(View.VISIBLE, v(R.id.linearLayout_tools).getVisibility());

		ev.giveMeSelectedCoordinateInScreenCallback(300, 100); // any reply while shown hides
		idle();
		assertEquals(View.GONE, marker.getVisibility());
		assertEquals(View.GONE, v(R.id.linearLayout_tools).getVisibility());
		ev.giveMeSelectedCoordinateInScreenCallback(-1, -1); // a miss shows nothing
		idle();
		assertEquals(View.GONE, marker.getVisibility());
	}

	@Test
	public void colourTapSwitchesTheTextureInPlace() {
		started();
		addLoaded(0, 0, 0);
		select(0);
		ev.colorClick(null);
		idle();
		assertEquals(View.GONE, v(R.id.linearLayout_tools).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.linearLayout_color_panel).getVisibility());
		// The second upper button picks the other variant; since it has a texture, the model stays
		// and only its texture changes.
		v(R.id.imageView_upcolorbtn_2).performClick();
		assertEquals(Arrays.asList("setSelectedObjUseArrayIndex(0)",
				"changeTextureOfSectedObjUseTextureName(BCD-628WACV)"), sent());
		// the panel now shows the new variant selected
		assertEquals(R.drawable.bcd_628wacv_color1a, v(R.id.imageView_upcolorbtn_2).getTag());
		assertEquals(R.drawable.bcd_628wabv_color1, v(R.id.imageView_upcolorbtn_1).getTag());
	}

	@Test
	public void colourTapWithoutTextureSwapsTheModelInTheSameSlot() {
		started();
		addLoaded(0, 0, 0);
		addLoaded(0, 4, 0);
		add(1, 0, 0); // its bundle is still loading
		select(1);
		ev.colorClick(null);
		idle();
		v(R.id.imageView_upcolorbtn_2).performClick();
		// This variant is a different model, so the editor first asks where the selected item is
		// on screen.
		assertEquals(Arrays.asList("GiveMeSelectedCoordinateInScreen()"), sent());
		ev.giveMeSelectedCoordinateInScreenCallback(300, 100);
		assertEquals(Arrays.asList(), sent()); // the model stays until that load is done
		ev.didLoadedAssetBundleWithFileName("");
		sent();
		// With the load done, the same reply now unloads slot 1, puts the new model at slot 1's X
		// (239) and loads it.
		ev.giveMeSelectedCoordinateInScreenCallback(300, 100);
		assertEquals(Arrays.asList("unloadAssetBundleUseArrayIndex(1)", "setCustomized2DCoordinateX(239)",
				"loadAssetBundleUseFileName(BCD-339WBA_GEO)"), sent());
		ev.didLoadedAssetBundleWithFileName("BCD-339WBA_GEO");
		assertEquals(Arrays.asList("setSelectedObjUseArrayIndex(1)"), sent()); // that variant has no texture
	}

	@Test
	public void colourPanelFollowsTheItemsRowsAndStaysShutWithoutChoices() {
		started();
		addLoaded(2, 1, 0);
		select(0);
		ev.colorClick(null);
		idle();
		assertEquals(R.drawable.ac_color_txt1, res((ImageView) v(R.id.imageView_color_title1)));
		assertEquals(View.VISIBLE, v(R.id.imageView_color_title2).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.imageView_upcolorbtn_2).getVisibility());
		assertEquals(View.GONE, v(R.id.linearLayout2).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.imageView_downcolorbtn_1).getVisibility());
		assertEquals(View.INVISIBLE, v(R.id.imageView_downcolorbtn_2).getVisibility());
		assertEquals(View.GONE, v(R.id.linearLayout4).getVisibility());

		// Any reply while the marker is shown hides it, which clears the selection before the next
		// add.
		ev.giveMeSelectedCoordinateInScreenCallback(-1, -1);
		idle();
		addLoaded(0, 3, 0); // no colour titles
		select(1);
		ev.colorClick(null);
		idle();
		assertEquals(View.GONE, v(R.id.linearLayout_color_panel).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.linearLayout_tools).getVisibility());
	}

	@Test
	public void photosAndRulerOpenOverTheEditorAndBackClosesLayersInOrder() {
		started();
		addLoaded(0, 0, 0);
		select(0);
		ev.photoClick(null);
		idle();
		assertEquals(View.VISIBLE, v(R.id.relativeLayout_popup).getVisibility());
		assertEquals(View.GONE, v(R.id.relativeLayout1).getVisibility());
		LinearLayout page = (LinearLayout) v(R.id.linearLayout_page);
		assertEquals(5, page.getChildCount());
		assertEquals(R.drawable.dot1, res((ImageView) page.getChildAt(0)));
		assertEquals(R.drawable.dot0, res((ImageView) page.getChildAt(1)));

		// the device Back key
		long t = SystemClock.uptimeMillis();
		// A full down and up pair is dispatched, as a real key press gives.
		ev.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		ev.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		assertEquals(View.GONE, v(R.id.relativeLayout_popup).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.relativeLayout1).getVisibility());
		assertFalse(ev.isFinishing());

		ev.rulerClick(null);
		assertEquals(R.drawable.bcd_628wabv_rulepage, res((ImageView) v(R.id.imageView_ruler)));
		assertEquals(View.GONE, v(R.id.gallery_image).getVisibility());
		assertEquals(View.GONE, page.getVisibility());
		// The help overlay opens over the ruler popup, so the three Back taps below close the
		// popup, then the help, then ask to give up.
		ev.editviewhelp(null);
		ev.backClick(null);
		assertEquals(View.GONE, v(R.id.relativeLayout_popup).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.relativeLayout2).getVisibility());
		ev.backClick(null);
		assertEquals(View.GONE, v(R.id.relativeLayout2).getVisibility());
		ev.backClick(null);
		assertEquals(ev.getString(R.string.STR_GIVEUP_HINT), message(dialog()));
	}

	@Test
	public void infoOpensItemInfoForTheSelectedItem() {
		started();
		addLoaded(0, 0, 0);
		addLoaded(1, 1, 2);
		// Slot 1 holds item (1, 1, 2), whose info art is checked below.
		select(1);
		ev.infoClick(null);
		Intent i = pop(ev);
		ItemInfo info = Robolectric.buildActivity(ItemInfo.class, i).setup().get();
		// an 800-wide screen gets the _800 art
		assertEquals(R.drawable.xqy70_b228_a_800, res((ImageView) info.findViewById(R.id.imageView_up)));
		assertEquals(R.drawable.xqy70_b228_b_800, res((ImageView) info.findViewById(R.id.imageView_down)));
	}

	@Test
	public void deleteDialogUnloadsTheSelectedSlotAndFreesIt() {
		started();
		addLoaded(0, 0, 0);
		addLoaded(1, 0, 0);
		select(0);
		ev.delectClick(null);
		AlertDialog d = dialog();
		assertEquals(ev.getString(R.string.STR_DEL_HINT), message(d));
		// Confirming unloads only the selected slot and hides the marker and tools.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("unloadAssetBundleUseArrayIndex(0)"), sent());
		assertEquals(View.GONE, v(R.id.imageView_point).getVisibility());
		assertEquals(View.GONE, v(R.id.linearLayout_tools).getVisibility());
		// The freed slot 0 is used again, so the item goes to the first slot's X, 186.
		add(2, 2, 0);
		assertEquals(Arrays.asList("setCustomized2DCoordinateX(186)", "loadAssetBundleUseFileName(KFR-72LW07EAQ22)"), sent());
	}

	// System.exit inside r throws instead; gives the exit status, or null when r did not exit.
	private static Integer exitStatus(Runnable r) {
		// Catches System.exit inside r through a temporary security manager and restores the old
		// one afterwards.
		SecurityManager old = System.getSecurityManager();
		// checkPermission allows everything, so only exit is stopped, and setting the old manager
		// back in finally is not refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitException(status);
			}
		});
		try {
			r.run();
			return null;
		} catch (RuntimeException e) {
			// The exit may come wrapped in other exceptions, for example when it is thrown from
			// posted looper work, so the whole cause chain is searched.
			for (Throwable c = e; c != null; c = c.getCause()) {
				if (c instanceof ExitException) {
					return ((ExitException) c).status;
				}
			}
			// Any failure that is not an exit still fails the test.
			throw e;
		} finally {
			System.setSecurityManager(old);
		}
	}

	/**
	 * Extends SecurityException so checkExit can throw it unchecked and carry the status to
	 * exitStatus.
	 */
	static class ExitException extends SecurityException {
		final int status;

		ExitException(int status) {
			this.status = status;
		}
	}

	/**
	 * Presses the dialog's positive button, runs the posted work and returns the exit status, or
	 * null if nothing exited.
	 */
	private static Integer ok(final AlertDialog d) {
		return exitStatus(new Runnable() {
			public void run() {
				d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				idle();
			}
		});
	}

	@Test
	public void giveUpReturnsToTheOpeningScreenAndEndsTheProcess() {
		started();
		ev.backClick(null);
		assertEquals(Integer.valueOf(0), ok(dialog()));
		// The next screen was started before the exit, so it is still recorded.
		assertEquals(SelectBg.class.getName(), next(ev));
	}

	@Test
	public void homeUnloadsEverySlotOpensHaierAndEndsTheProcess() {
		started();
		addLoaded(0, 0, 0);
		addLoaded(1, 0, 0);
		ev.homeClick(null);
		assertEquals(Integer.valueOf(0), ok(dialog()));
		// Slots are unloaded in index order before the app leaves.
		assertEquals(Arrays.asList("unloadAssetBundleUseArrayIndex(0)", "unloadAssetBundleUseArrayIndex(1)"), sent());
		assertEquals(Haier.class.getName(), next(ev));
	}

	/**
	 * Writes a blank PNG of the given size, used both as a leftover file and as the engine's
	 * output.
	 */
	private static void writePng(File f, int w, int h) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void completeTurnsTheEnginesShotIntoMyscreenshotAndOpensShareScreen() throws Exception {
		started();
		addLoaded(0, 0, 0);
		final File shot = new File(ev.getExternalFilesDir(null), "screenshot.png");
		writePng(shot, 10, 10); // left from an earlier run
		ev.completeClick(null);
		// The old file is deleted before the request, so a leftover shot cannot pass as the new
		// one.
		assertFalse(shot.exists());
		// The button stays disabled while the engine writes the shot.
		assertFalse(v(R.id.imageView3).isClickable());
		assertEquals(Arrays.asList("screenshot(screenshot.png)"), sent());

		writePng(shot, 800, 480); // the engine's shot
		// screenshotTooken ends with exit status 0, after it has written the files and started the
		// next screen.
		assertEquals(Integer.valueOf(0), exitStatus(new Runnable() {
			public void run() {
				ev.screenshotTooken();
			}
		}));
		Bitmap my = BitmapFactory.decodeFile(new File(ev.getExternalFilesDir(null), "myscreenshot.png").getPath());
		// The 800x480 shot is cut to the picture area 80..720, which is 640 wide and 480 high.
		assertEquals(640, my.getWidth());
		assertEquals(480, my.getHeight());
		assertEquals(Arrays.asList("unloadAssetBundleUseArrayIndex(0)"), sent());
		Intent toShare = pop(ev);
		assertEquals(ShareScreen.class.getName(), toShare.getComponent().getClassName());
		ShareScreen share = Robolectric.buildActivity(ShareScreen.class, toShare).setup().get();
		ImageView shown = (ImageView) share.findViewById(R.id.imageView_sc);
		assertEquals(640, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		Screens.tap(share, "Save");
		assertEquals(1, share.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles().length);
	}

	@Test
	public void setSignalResourceCopiesTheShotWithItsCrcsRenewed() throws Exception {
		started();
		File shot = new File(ev.getExternalFilesDir(null), "screenshot.png");
		writePng(shot, 40, 30);
		// png keeps the correct bytes; stale gets broken CRCs, and the copy must match png
		// exactly.
		byte[] png = Files.readAllBytes(shot.toPath());
		byte[] stale = png.clone();
		for (int off = 8; off < stale.length;) { // zero the CRC of every chunk FuguUtils knows
			// A chunk starts with a 4-byte big-endian data length, followed by a 4-byte type, the
			// data and a 4-byte CRC.
			int len = ((stale[off] & 0xff) << 24) | ((stale[off + 1] & 0xff) << 16) | ((stale[off + 2] & 0xff) << 8)
					| (stale[off + 3] & 0xff);
			String type = new String(stale, off + 4, 4, "US-ASCII");
			// Only these four chunk types have their CRC cleared; other chunks keep theirs.
			if ("IHDR PLTE IDAT IEND".contains(type)) {
				// The CRC is the 4 bytes right after the data, at off + 8 + len.
				Arrays.fill(stale, off + 8 + len, off + 12 + len, (byte) 0);
			}
			// Skips length, type, data and CRC to the next chunk; the loop starts at 8, after the
			// PNG signature.
			off += 12 + len;
		}
		Files.write(shot.toPath(), stale);

		String path = ev.setSignalResource("signal.png");
		assertEquals(new File(ev.getExternalFilesDir(null), "signal.png").getPath(), path);
		// A byte-for-byte match shows every cleared CRC was worked out again, and the source file
		// is removed.
		assertTrue(Arrays.equals(png, Files.readAllBytes(new File(path).toPath())));
		assertFalse(shot.exists());
	}
}
