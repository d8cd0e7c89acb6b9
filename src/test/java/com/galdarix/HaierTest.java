/*
 * Checks the home activity: each labelled control starts its own screen, passes the home class
 * name as parentClass and finishes home. The start test renders the home screen to
 * target/haier.png and prints each clickable view with its id, text and declared onClick handler.
 */
package com.galdarix;

import static com.galdarix.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Home screen; its start method is also the app's start command. */
@RunWith(RobolectricTestRunner.class)
public class HaierTest {

	@Test
	public void eachControlOpensItsScreen() throws Exception {
		// Pairs each control's label with the activity it must start.
		Object[][] controls = { { "Products", SelectItemDetail.class },
				{ "Backgrounds", SelectBg.class }, { "Photo", TakePhoto.class },
				{ "Shops", ShopList.class }, { "Help", TakePhotoInstr.class } };
		for (Object[] c : controls) {
			Haier home = open(intent(Haier.class));
			tap(home, (String) c[0]);
			Intent i = next(home);
			assertEquals(((Class<?>) c[1]).getName(), i.getComponent().getClassName());
			assertEquals(Haier.class.getName(), i.getStringExtra("parentClass"));
			// Home finishes itself as it starts the next screen.
			assertTrue(home.isFinishing());
			// Opening the started intent shows the target runs with the extras home gave it.
			assertFalse(open(i).isFinishing());
		}
	}

	/** Start command: shows the home screen, prints its controls and saves target/haier.png. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void start() throws Exception {
		Activity home = open(intent(Haier.class));
		View root = home.getWindow().getDecorView();
		print(root);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The relative path is resolved against the working directory the tests run in.
		File dir = new File("target");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "haier.png"));
		assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
		out.close();
		System.out.println("screenshot: " + new File(dir, "haier.png").getAbsolutePath());
	}

	/**
	 * Walks the view tree depth-first and prints only clickable views.
	 */
	private static void print(View v) {
		if (v.isClickable()) {
			// The click listener is private to View, so it is read by reflection; mListenerInfo is
			// null when no listener was ever set.
			Object info = ReflectionHelpers.getField(v, "mListenerInfo");
			Object l = info == null ? null : ReflectionHelpers.getField(info, "mOnClickListener");
			// mMethodName is the handler name that a listener made from an XML onClick attribute
			// keeps.
			System.out.println(v.getClass().getSimpleName() + " "
					+ (v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()))
					+ (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "")
					+ (l == null ? "" : " onClick=" + ReflectionHelpers.getField(l, "mMethodName")));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
