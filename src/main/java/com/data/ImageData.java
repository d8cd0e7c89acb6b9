/*
 * Saves bitmaps as PNG files under the app's external files folder, or under its internal files
 * folder when external storage is unavailable. The overloads that take a screen size first draw
 * their source onto a new screen-sized RGB_565 bitmap, either scaled and centred, stretched, or
 * only centred. They record in the static ImgRect where the picture landed and then hand the
 * result to the two-argument setImage, which writes temp.png.
 */
package com.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import com.brivevik.FuguUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageData {
	/**
	 * Screen-space bounds of the picture from the latest composing setImage call; shared, so each
	 * such call overwrites it.
	 */
	public static Rect ImgRect;
	
	public static void setImage(Bitmap image, Context c) {
		File dir = new File(c.getApplicationContext().getFilesDir().getAbsolutePath());
		if (!dir.exists())
			dir.mkdirs();
		File f;
		// getExternalFilesDir returns null when shared storage is not available, so the file falls
		// back to internal storage.
		if (c.getApplicationContext().getExternalFilesDir(null) == null)
			f = new File(c.getApplicationContext().getFilesDir().getAbsolutePath() + "/temp.png");
		else
			f = new File(c.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/temp.png");
		// An earlier file of that name is removed so the new PNG replaces it.
		if (f.exists())
			f.delete();
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try (FileOutputStream fos = new FileOutputStream(f)) {

			image.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.flush();
			fos.close();

		} catch (FileNotFoundException e) {
			Log.d("aa", "FileNotFoundException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("aa", "IOException");
			e.printStackTrace();
		}

	}

	/**
	 * Same steps as the two-argument version, but writes the caller's filename in the chosen
	 * folder.
	 */
	public static void setImage(Bitmap image, Context c, String filename) {
		File dir = new File(c.getApplicationContext().getFilesDir().getAbsolutePath());
		if (!dir.exists())
			dir.mkdirs();
		File f;
		if (c.getApplicationContext().getExternalFilesDir(null) == null)
			f = new File(c.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + filename);
		else
			f = new File(c.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/" + filename);
		if (f.exists())
			f.delete();
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try (FileOutputStream fos = new FileOutputStream(f)) {

			image.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.flush();
			fos.close();

		} catch (FileNotFoundException e) {
			Log.d("aa", "FileNotFoundException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("aa", "IOException");
			e.printStackTrace();
		}

	}

	public static void setImage(String selectedImagePath, int screenW, int screenH, Context context) {
		Bitmap b = null;
		try {
			b = BitmapFactory.decodeFile(selectedImagePath);
			// Images over 4,000,000 pixels are handled like an out-of-memory failure and decoded
			// again at a quarter of each side, so 4000x3000 becomes 1000x750. If that decode also
			// runs out of memory, or the file is no image, nothing is written.
			if (b != null && b.getWidth() * b.getHeight() > 1000 * 4000)
				throw new OutOfMemoryError();
		} catch (OutOfMemoryError e) {
			try {
				if (b != null)
					b.recycle();
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inSampleSize = 4;
				b = BitmapFactory.decodeFile(selectedImagePath, op);
			} catch (OutOfMemoryError e1) {
				e1.printStackTrace();
				return;
			}
		}
		if (b == null)
			return;
		float scale = getScale(b, screenW, screenH);
		Bitmap image = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.RGB_565);
		Canvas ca = new Canvas(image);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// The scale is applied first and this translation after it, in screen pixels, which
		// centres the scaled picture. Example: 1000x750 on a 480x800 screen gives scale 0.48, a
		// 480x360 picture and offsets 0 and 220, so ImgRect is (0, 220, 480, 580).
		matrix.postTranslate((screenW - (int) (b.getWidth() * scale)) >> 1, (screenH - (int) (b.getHeight() * scale)) >> 1);
		ca.setMatrix(matrix);
		ca.drawBitmap(b, 0, 0, null);
		ImgRect = new Rect((screenW - (int) (b.getWidth() * scale)) >> 1, (screenH - (int) (b.getHeight() * scale)) >> 1,
				((screenW - (int) (b.getWidth() * scale)) >> 1) + (int) (b.getWidth() * scale),
				((screenH - (int) (b.getHeight() * scale)) >> 1) + (int) (b.getHeight() * scale));
		// The source can be recycled here because its pixels have already been drawn into image.
		b.recycle();
		setImage(image, context);
	}

	public static void setImage(byte[] data, int screenW, int screenH, Context context) {
		System.gc();
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
		int[] wh = getwh(b);
		Bitmap image = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.RGB_565);
		Canvas ca = new Canvas(image);
		Matrix matrix = new Matrix();
		// Separate x and y factors stretch the picture over the whole screen, so its aspect ratio
		// is not kept.
		float scale_y = (float) screenH / (float) wh[1];
		float scale_x = (float) screenW / (float) wh[0];
		matrix.postScale(scale_x, scale_y);
		ca.setMatrix(matrix);
		ca.drawBitmap(b, 0, 0, null);
		ImgRect = new Rect((screenW - (int) (b.getWidth() * scale_y)) >> 1,
				(screenH - (int) (b.getHeight() * scale_y)) >> 1, ((screenW - (int) (b.getWidth() * scale_y)) >> 1)
						+ (int) (b.getWidth() * scale_y), ((screenH - (int) (b.getHeight() * scale_y)) >> 1) + (int) (b.getHeight() * scale_y));
		b.recycle();
		setImage(image, context);
	}

	public static void setImage(Bitmap b, int screenW, int screenH, Context context) {
		System.gc();
		Bitmap image = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.RGB_565);
		Canvas ca = new Canvas(image);
		Matrix matrix = new Matrix();
		// Shift binds looser than minus, so each offset is (screen size - bitmap size) / 2 with no
		// scaling. A bitmap wider than the screen gets a negative offset, e.g. 600 on 480 gives
		// -60, cropping both sides evenly.
		matrix.postTranslate(screenW - b.getWidth() >> 1, screenH - b.getHeight() >> 1);
		ca.setMatrix(matrix);
		ca.drawBitmap(b, 0, 0, null);
		ImgRect = new Rect(screenW - b.getWidth() >> 1, screenH - b.getHeight() >> 1, (screenW - b.getWidth() >> 1)
				+ b.getWidth(), (screenH - b.getHeight() >> 1) + b.getHeight());
		// Unlike the other overloads, b is not recycled here and remains the caller's.
		setImage(image, context);
	}

	/**
	 * Builds a new two-element array each call: width, then height.
	 */
	public static int[] getwh(Bitmap b) {
		int[] wh = { b.getWidth(), b.getHeight() };
		return wh;
	}

	// Scale factor to fit the bitmap into the screen; 1 when it is smaller than the screen in both dimensions
	public static float getScale(Bitmap b, int screenW, int screenH) {
		// The first test holds only when the bitmap is strictly narrower and strictly shorter than
		// the screen. Otherwise the smaller ratio is used, which stays at or below 1 because at
		// least one side already reaches the screen size.
		if (screenW != FuguUtils.minInt(b.getWidth(), screenW) && screenH != FuguUtils.minInt(b.getHeight(), screenH))
			return 1.0f;
		return FuguUtils.minFloat((float) screenW / b.getWidth(), (float) screenH / b.getHeight());
	}
}
