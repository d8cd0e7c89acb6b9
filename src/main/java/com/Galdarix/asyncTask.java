/*
 * Downloads one URL on a background thread into the app's files folder under the given name. Back
 * on the main thread, it hides the progress bar and asks the system to view the file as a PDF.
 * doInBackground returns the saved File, or null on any exception, and onPostExecute uses that
 * null to open nothing while still hiding the bar.
 */
package com.Galdarix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

// BrowsePDFActivity's download task: fetches url into the files dir as name, then opens it.
public class asyncTask extends AsyncTask<Integer, Void, File> {

	private static final String LOG_TAG = "PhoneGapLog";

	private String url;
	private String name;
	private ProgressBar progressBar;
	private Activity activity;

	public asyncTask(String url, String name, ProgressBar progressBar,
			Activity activity) {
		this.url = url;
		this.name = name;
		this.progressBar = progressBar;
		this.activity = activity;
	}

	@Override
	protected File doInBackground(Integer... params) {
		int readed;
		try {
			InputStream is = new URL(url).openStream();
			// world-readable: the viewer opens it through a file:// URI
			FileOutputStream fos = activity.openFileOutput(name,
					Context.MODE_WORLD_READABLE);
			byte[] buffer = new byte[1024];
			// Copies in chunks of up to 1024 bytes until read reports the end of the stream; each
			// write uses only the count just read, so a short last chunk writes no stale bytes.
			while ((readed = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readed);
			}
			fos.close();
			is.close();
			return activity.getFileStreamPath(name);
		} catch (Exception e) {
			// Any failure, such as an unreachable host or an error status raised by openStream,
			// yields null, so onPostExecute opens nothing.
			Log.d(LOG_TAG, "Download error: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		progressBar.setVisibility(View.GONE);
		if (file != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/pdf");
			activity.startActivity(intent);
		}
	}
}
