/*
 * Checks ShareScreen, which shows the shot saved as myscreenshot.png in the app's external files
 * directory. The screen shares that shot through a chooser, copies it into the Pictures directory
 * and asks before leaving. Native graphics mode lets Bitmap really encode and decode PNG, so the
 * picture written here is read back at its true size. The shot file is written before the activity
 * is created, since the screen reads it while starting.
 */
package com.galdarix;

import static com.galdarix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Share: the editor's shot, the share chooser, saving to Pictures, leaving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareScreenTest {

	/**
	 * The file ShareScreen shows and shares.
	 */
	private static File shot() {
		return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "myscreenshot.png");
	}

	/**
	 * Files saved into the app's external Pictures directory, or null if that directory cannot be
	 * listed.
	 */
	private static File[] pictures() {
		return RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
	}

	@Test
	public void shareAndSaveTheShot() throws Exception {
		// Writes a 160x90 PNG; the shown bitmap's width of 160 proves the screen loaded this file.
		FileOutputStream out = new FileOutputStream(shot());
		Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ShareScreen s = open(intent(ShareScreen.class));
		Bitmap shown = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.imageView_sc)).getDrawable()).getBitmap();
		assertEquals(160, shown.getWidth());

		tap(s, "Share");
		Intent chooser = next(s);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The SEND intent sits inside the chooser under EXTRA_INTENT and points to the shot by a
		// file Uri.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(Uri.fromFile(shot()), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).length() > 0);

		tap(s, "Save");
		// Save leaves exactly one file, byte for byte the same as the shot, and reports success in
		// a toast.
		File[] saved = pictures();
		assertEquals(1, saved.length);
		assertArrayEquals(Files.readAllBytes(shot().toPath()), Files.readAllBytes(saved[0].toPath()));
		assertEquals(s.getString(R.string.STR_SAVE_SUCCESSED), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noShotCannotBeSaved() throws Exception {
		// With no shot file, Save only shows the cannot-save toast.
		ShareScreen s = open(intent(ShareScreen.class));
		tap(s, "Save");
		assertEquals(s.getString(R.string.STR_CANNOT_SAVE), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		ShareScreen s = open(intent(ShareScreen.class));
		// onKeyDown consumes Back and shows a confirmation dialog instead of finishing.
		assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(s.isFinishing());
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(s.getString(R.string.STR_Exit_Hint), shadowOf(exit).getMessage());
		// The positive button finishes the screen; its effect is queued, so the looper is drained
		// before checking.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.isFinishing());
	}

	@Test
	public void shopsHelpAndHome() throws Exception {
		Object[][] controls = { { "Shops", ShopList.class }, { "Help", TakePhotoInstr.class },
				{ "Home", Haier.class } };
		for (Object[] c : controls) {
			ShareScreen s = open(intent(ShareScreen.class));
			tap(s, (String) c[0]);
			Intent i = next(s);
			assertEquals(((Class<?>) c[1]).getName(), i.getComponent().getClassName());
			// Home gets no parentClass, while Shops and Help are told ShareScreen opened them.
			assertEquals(c[1] == Haier.class ? null : ShareScreen.class.getName(), i.getStringExtra("parentClass"));
		}
	}
}
