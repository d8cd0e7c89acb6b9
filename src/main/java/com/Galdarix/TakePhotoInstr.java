/*
 * Shows the help layout and, on Back or the back key, reopens the previous screen by the class
 * name taken from its own intent, then finishes.
 */
package com.galdarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * Help screen. Back reopens the screen named by "parentClass", handing "lastClassName" on as
 * that screen's own parentClass; without a parentClass it just closes.
 */
public class TakePhotoInstr extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_photo_instr);
	}

	public void backClick(View v) {
		String parent = getIntent().getStringExtra("parentClass");
		if (parent != null) {
			Intent intent = new Intent();
			intent.setClassName(this, parent);
			// This is null when the launching intent set no lastClassName, as neither the home
			// screen nor TakePhoto does, so the reopened screen then sees no parentClass.
			intent.putExtra("parentClass", getIntent().getStringExtra("lastClassName"));
			startActivity(intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
