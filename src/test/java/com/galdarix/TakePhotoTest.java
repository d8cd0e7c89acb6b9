/*
 * Checks TakePhoto at 800x480. The shot is saved as temp.png at screen size, with the picture
 * fitted in a centred 4:3 area. The editor is then started with the orientation reading and any
 * product passed on. The PictureCamera shadow makes the shutter deliver a fixed JPEG at once, and
 * native graphics lets that JPEG be decoded and the result encoded for real.
 */
package com.galdarix;

import static com.galdarix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceView;

import com.data.ImageData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

/** Take photo: preview, shutter, the picture as the editor's background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp", shadows = TakePhotoTest.PictureCamera.class)
public class TakePhotoTest {

	/** The device camera, taking a 1280x960 JPEG. */
	@Implements(Camera.class)
	public static class PictureCamera extends ShadowCamera {
		/**
		 * Skips the shutter and raw callbacks and hands the JPEG straight to the jpeg callback,
		 * synchronously, with no Camera object.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	private static Intent shoot(TakePhoto t) {
		// The preview surface is announced by hand, so the camera is set up before the shutter is
		// pressed.
		t.surfaceCreated(((SurfaceView) t.findViewById(R.id.surfaceView_preview)).getHolder());
		tap(t, "Shoot");
		return next(t);
	}

	@Test
	public void photoBecomesTheBackground() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// The orientation sensor is registered before TakePhoto opens, so the activity can listen
		// to it.
		shadowOf(sm).addSensor(sensor);
		TakePhoto t = follow(open(intent(Haier.class)), "Photo");
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { 10, 120, 100 }).build());
		Intent i = shoot(t);
		Bitmap bg = BitmapFactory.decodeStream(new FileInputStream(new File(t.getExternalFilesDir(null), "temp.png")));
		// The picture is saved at screen size, 800x480. The 1280x960 photo is halved to 640x480
		// and placed from x 80 to 720, which is ImageData.ImgRect.
		assertEquals(800, bg.getWidth());
		assertEquals(480, bg.getHeight());
		assertEquals(new Rect(80, 0, 720, 480), ImageData.ImgRect);
		assertEquals(Editview.class.getName(), i.getComponent().getClassName());
		// selectedBg -1 tells the editor the background is the photo rather than a stock
		// background.
		assertEquals(-1, i.getIntExtra("selectedBg", 0));
		// The last orientation reading is passed on unchanged.
		assertArrayEquals(new float[] { 10, 120, 100 }, i.getFloatArrayExtra("orientation"), 0);
		assertEquals(TakePhoto.class.getName(), i.getStringExtra("parentClass"));
		// Opened from home, TakePhoto passes no product triple to the editor.
		assertNull(i.getIntArrayExtra(ItemDetail.EXP));
		assertTrue(t.isFinishing());
	}

	@Test
	public void productFromDetailGoesOnToTheEditor() throws Exception {
		ItemDetail d = open(intent(ItemDetail.class).putExtra(SelectItemDetail.SELECTEDITEM, new int[] { 1, 1, 2 }));
		TakePhoto t = follow(d, "Try");
		// Opened from ItemDetail's Try, the product triple is passed on to the editor.
		assertArrayEquals(new int[] { 1, 1, 2 }, shoot(t).getIntArrayExtra(ItemDetail.EXP));
	}

	@Test
	public void helpAndBack() throws Exception {
		TakePhoto t = open(intent(TakePhoto.class));
		tap(t, "Help");
		// Help is told TakePhoto opened it, and Back goes to Haier.
		assertEquals(TakePhoto.class.getName(), next(t).getStringExtra("parentClass"));
		t = open(intent(TakePhoto.class));
		tap(t, "Back");
		assertEquals(Haier.class.getName(), next(t).getComponent().getClassName());
	}
}
