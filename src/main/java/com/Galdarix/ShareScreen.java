/*
 * Shows a saved screenshot PNG and lets the user share it, save a copy into the app's pictures
 * folder, or go to other screens. The screenshot path is worked out the same way in onStart,
 * onKaixinClick and onSaveClick: the app's external files directory when one is available,
 * otherwise the internal files directory, with the file name myscreenshot.png. onCreate picks a
 * layout by exact screen size. The back key opens the EXIT dialog, which ends the Flurry session
 * before finishing. mHandler turns LOGINERROR messages into toasts.
 */
package com.galdarix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShareScreen extends Activity {
	private static final String TAG = "ShareScreen";

	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	public static final String appName = "QWeibo4Android";
	private static final String CALLBACK = "tencentauth://auth.qq.com";
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog to build the exit confirmation.
	 */
	private static final int EXIT = 2;
	/**
	 * Message code that mHandler shows as a toast.
	 */
	private static final int LOGINERROR = 1001;

	public static final int PROGRESS = 0;

	public String mQQAccessToken;
	public String mQQOpenId;
	public String mQQAppid = "YOUR_QQ_APP_ID";

	private String scope = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";
	/**
	 * 用于异步处理返回结果
	 */
	private Handler mHandler = new Handler() {
		// Only LOGINERROR messages do anything, and msg.obj must then be a String because it is
		// cast for the toast text; any other code is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGINERROR:
				Toast.makeText(ShareScreen.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sizes must match exactly, in pixels: 960x540 and 800x480 get their own layouts, while
		// any other size, such as 1280x720 or a portrait 540x960, falls through to the default
		// layout.
		if (getWindowManager().getDefaultDisplay().getWidth() == 960
				&& getWindowManager().getDefaultDisplay().getHeight() == 540) {
			setContentView(R.layout.score_board_960_540);
		} else if (getWindowManager().getDefaultDisplay().getWidth() == 800
				&& getWindowManager().getDefaultDisplay().getHeight() == 480) {
			setContentView(R.layout.score_board_800);
		} else {
			setContentView(R.layout.score_board);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		File f;
		// getExternalFilesDir returns null when external storage is not available, so the internal
		// files directory is used instead.
		if (getExternalFilesDir(null) == null) {
			f = new File(getFilesDir().getAbsolutePath() + "/myscreenshot.png");
		} else {
			f = new File(getExternalFilesDir(null).getAbsolutePath()
					+ "/myscreenshot.png");
		}
		// If no screenshot exists yet, the ImageView keeps whatever the layout gave it.
		if (f.exists()) {
			Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			ImageView myImage = (ImageView) this
					.findViewById(R.id.imageView_sc);
			myImage.setImageBitmap(myBitmap);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS: // we set this to 0
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getResources().getString(
					R.string.STR_WAIT));
			break;
		case EXIT:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.STR_Exit_Title)
					.setMessage(R.string.STR_Exit_Hint)
					.setPositiveButton(R.string.STR_OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The analytics session is ended here because confirming the
									// dialog is how this screen is left through the back key.
									FlurryAgent
											.onEndSession(getApplicationContext());
									ShareScreen.this.finish();
								}
							})
					.setNegativeButton(R.string.STR_CANCEL, null).create();
			break;
		}
		return dialog;
	}

	/**
	 * Passes this class name as parentClass so ShopList knows where to return; finish drops this
	 * screen from the back stack.
	 */
	public void searchClick(View v) {
		Intent intent = new Intent(this, ShopList.class);
		intent.putExtra("parentClass", this.getClass().getName());
		startActivity(intent);
		finish();
	}

	public void onSinaClick(View v) {
	}

	public void onRenRenClick(View v) {
	}

	public void onQQClick(View v) {
	}

	/**
	 * Builds an ACTION_SEND intent carrying the screenshot as an EXTRA_STREAM file Uri plus fixed
	 * share text, and wraps it in a chooser so the user picks the target app.
	 */
	public void onKaixinClick(View v) {
		Intent shareImage = new Intent();
		shareImage.setAction(Intent.ACTION_SEND);
		shareImage.setType("image/png");
		File f;
		if (getExternalFilesDir(null) == null) {
			f = new File(getFilesDir().getAbsolutePath() + "/myscreenshot.png");
		} else {
			f = new File(getExternalFilesDir(null).getAbsolutePath()
					+ "/myscreenshot.png");
		}
		shareImage
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f.getAbsoluteFile()));
		shareImage
				.putExtra(
						Intent.EXTRA_TEXT,
						"【示例家电实景体验】_我正在玩示例首款3D虚拟家电实景体验App，这是我设计的家电实景图片，你觉得怎么样?快来一起参与吧！http://www.appliance.example/cn/yxhd/2012/app_tiyan/index.shtml");
		startActivity(Intent.createChooser(shareImage, "Share Image"));
	}

	/**
	 * Copies the screenshot into the app's pictures directory under a time-stamped name, reporting
	 * success or failure with a toast.
	 */
	public void onSaveClick(View v) {
		InputStream in = null;
		OutputStream out = null;
		ByteArrayOutputStream bytes = null;
		File pictures = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (pictures == null) {
			Toast.makeText(this, R.string.STR_CANNOT_SAVE, Toast.LENGTH_LONG).show();
			return;
		}
		// The name joins a fixed prefix with the current time in milliseconds, so each save
		// normally gets a new file.
		File file = new File(pictures.getAbsolutePath()
				+ "/haier"
				+ System.currentTimeMillis() + ".png");
		// If a file with that name already exists, success is reported and nothing is written.
		if (file.exists()) {
			Toast.makeText(this, R.string.STR_SAVE_SUCCESSED,
					Toast.LENGTH_LONG).show();
			return;
		}
		try {
			file.createNewFile();
			out = new FileOutputStream(file);
			bytes = new ByteArrayOutputStream();
			File f;
			if (getExternalFilesDir(null) == null) {
				f = new File(getFilesDir().getAbsolutePath()
						+ "/myscreenshot.png");
			} else {
				f = new File(getExternalFilesDir(null).getAbsolutePath()
						+ "/myscreenshot.png");
			}
			in = new FileInputStream(f);
			// The whole source is read into memory in 512-byte chunks and then written to the new
			// file in one call.
			byte[] buffer = new byte[512];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			out.write(bytes.toByteArray());
			bytes.close();
			out.close();
			in.close();
			Toast.makeText(this, R.string.STR_SAVE_SUCCESSED, Toast.LENGTH_LONG)
					.show();
		} catch (IOException e) {
			// On failure the new file is deleted so that no partial PNG is left in the pictures
			// folder.
			Toast.makeText(this, R.string.STR_CANNOT_SAVE, Toast.LENGTH_LONG).show();
			e.printStackTrace();
			file.delete();
		} catch (Exception e) {
			Toast.makeText(this, R.string.STR_CANNOT_SAVE, Toast.LENGTH_LONG).show();
			file.delete();
		} finally {
			// Closes whichever streams were opened, covering the failure paths that skipped the
			// closes in the try block.
			try {
				if (bytes != null)
					bytes.close();
				if (in != null)
					in.close();
				if (out != null)
					out.close();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only when the access token, app id and open id are all non-null and non-empty.
	 */
	public boolean satisfyConditions() {
		return (mQQAccessToken != null && mQQAppid != null
				&& mQQOpenId != null && !mQQAccessToken.equals("")
				&& !mQQAppid.equals("") && !mQQOpenId.equals(""));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void homeClick(View v) {
		Intent intent = new Intent(this, Haier.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, returning true, and shows the exit confirmation instead of closing at
		// once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(EXIT);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Passes this class name so the help screen can return here; this screen finishes.
	 */
	public void helpClick(View v) {
		Intent intent = new Intent(this, TakePhotoInstr.class);
		intent.putExtra("parentClass", this.getClass().getName());
		startActivity(intent);
		finish();
	}
}
