/*
 * Shows a live camera preview and turns the shutter press into the editor's background image. The
 * camera is opened in onResume and released in onPause, and the preview starts only once the
 * surface exists, so surfaceCreated relies on onResume having already opened it. The orientation
 * sensor keeps overwriting a shared array, which is copied into the editor intent when the picture
 * arrives. After the shot the image goes to ImageData sized to the display, the editor opens with
 * the orientation and the forwarded EXP extra, and this screen finishes.
 */
package com.galdarix;

import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.data.ImageData;

/**
 * Camera preview and shutter. The picture becomes the editor's background (selectedBg -1),
 * with the device orientation at the time of the shot.
 */
public class TakePhoto extends Activity implements SurfaceHolder.Callback,
		SensorEventListener, Camera.PictureCallback {

	private Camera camera;
	private SensorManager sm;
	/** azimuth, pitch, roll in degrees; Editview reads pitch and roll. */
	private float[] orientation = new float[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_photo);
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.surfaceView_preview)).getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened here and released in onPause, so the camera is free while this screen is in the
		// background; surfaceCreated after a resume uses this new instance.
		camera = Camera.open();
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sm.unregisterListener(this);
		// The preview is stopped before release, and the field is cleared so the released instance
		// is never used again.
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void onSensorChanged(SensorEvent event) {
		// The first three values overwrite the array in place, so onPictureTaken sends whatever
		// reading came last before the shot.
		System.arraycopy(event.values, 0, orientation, 0, 3);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** Shutter. */
	public void takeClick(View v) {
		// Only the third callback, the JPEG one, is given, so onPictureTaken receives compressed
		// image data.
		camera.takePicture(null, null, this);
	}

	public void onPictureTaken(byte[] data, Camera c) {
		ImageData.setImage(data, getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight(), this);
		Intent intent = new Intent(this, Editview.class);
		intent.putExtra("selectedBg", -1);
		intent.putExtra("orientation", orientation);
		intent.putExtra("parentClass", getClass().getName());
		// EXP from the launching intent is passed on unchanged; it is null when the launcher set
		// none, as the home screen's open does not.
		intent.putExtra(ItemDetail.EXP, getIntent().getIntArrayExtra(ItemDetail.EXP));
		startActivity(intent);
		finish();
	}

	public void backClick(View v) {
		startActivity(new Intent(this, Haier.class));
		finish();
	}

	public void helpClick(View v) {
		Intent intent = new Intent(this, TakePhotoInstr.class);
		intent.putExtra("parentClass", getClass().getName());
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key acts like the Back button: it reopens the home screen instead of returning
		// to whatever launched this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
