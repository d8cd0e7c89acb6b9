/*
 * Helpers shared by the screen checks. They build explicit intents and start activities through
 * Robolectric's full create, start and resume lifecycle. Taps and keys are delivered through the
 * window's decor view, so the activity handles them as it would real input. Each input helper then
 * drains the main looper, so posted clicks and the activity starts they cause have happened before
 * the caller reads next.
 */
package com.galdarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: start screens as the system does and tap their controls as a user does. */
final class Screens {

	/**
	 * An explicit intent for class c, which open relies on to find the activity class.
	 */
	static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/** Starts the activity an intent names, resumed and visible. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent i) throws Exception {
		// The class comes from the intent's component, so the intent must be explicit; one without
		// a component fails here.
		Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Removes and returns the oldest activity start recorded for a, or null when there is none, so
	 * a second call sees the next start.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps the control showing this text. */
	static void tap(Activity a, String text) {
		// Searches depth-first and takes the first TextView, or subclass such as a Button, whose
		// text equals text exactly.
		View v = find(a.getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("no control " + text);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The centre of the view in window coordinates; a 100x40 view at (20, 300) is tapped at
		// (70, 320).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View root = a.getWindow().getDecorView();
		// A down and an up at the same point make a click, dispatched from the root so the normal
		// touch routing picks the target view.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses and releases a key, delivered as the system does. */
	static void press(Activity a, int keyCode) {
		View root = a.getWindow().getDecorView();
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the control, then starts the screen it asked for. */
	static <T extends Activity> T follow(Activity a, String text) throws Exception {
		tap(a, text);
		return open(next(a));
	}

	/**
	 * The resource id of the drawable shown in the ImageView with this id.
	 */
	static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}
}
