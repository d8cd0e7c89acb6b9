/*
 * Home screen whose layout buttons call the click handlers. Each handler opens one screen and
 * passes this class's name as parentClass, so the help screen can return here. It then finishes
 * itself, so the home screen does not stay on the back stack.
 */
package com.galdarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Home screen and launcher: opens the catalogue, backgrounds, camera, shops and help.
 */
public class Haier extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.haier);
	}

	private void open(Class<?> c) {
		Intent intent = new Intent(this, c);
		intent.putExtra("parentClass", getClass().getName());
		startActivity(intent);
		finish();
	}

	public void itemClick(View v) {
		open(SelectItemDetail.class);
	}

	public void bgClick(View v) {
		open(SelectBg.class);
	}

	public void photoClick(View v) {
		open(TakePhoto.class);
	}

	public void searchClick(View v) {
		open(ShopList.class);
	}

	public void helpClick(View v) {
		open(TakePhotoInstr.class);
	}
}
