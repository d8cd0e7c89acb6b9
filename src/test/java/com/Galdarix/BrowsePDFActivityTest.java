/*
 * Drives BrowsePDFActivity under Robolectric against the loopback web server from Hosts. The
 * AsyncTask executor is replaced by a list, so a download never runs by itself. Each test can
 * therefore check the loading view while the task waits, then run the one queued job and idle the
 * main looper so that onPostExecute runs. The success path must start a PDF view intent on the
 * saved file, and the 404 path must only hide the loading view.
 */
package com.Galdarix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The PDF viewer: downloads the file while the progress bar shows, then opens it. */
@RunWith(RobolectricTestRunner.class)
public class BrowsePDFActivityTest {

	private Hosts.Web web;
	private final List<Runnable> background = new ArrayList<Runnable>();

	@Before
	public void start() throws Exception {
		web = new Hosts.Web();
		web.files.put("guide.pdf", "%PDF-1.4 guide".getBytes("UTF-8"));
		// Queued jobs collect here instead of running, which lets a test look at the state before
		// the download finishes.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	@After
	public void stop() {
		web.server.stop(0);
	}

	@Test
	public void downloadsThenOpensThePdf() throws Exception {
		BrowsePDFActivity a = open(web.url("guide.pdf"));
		View loading = a.findViewById(R.id.pdf_loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		finishDownload();
		assertEquals(View.GONE, loading.getVisibility());
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("file", view.getData().getScheme());
		File pdf = new File(view.getData().getPath());
		assertEquals("guide.pdf", pdf.getName());
		assertEquals("%PDF-1.4 guide", new String(Files.readAllBytes(pdf.toPath()), "UTF-8"));
	}

	@Test
	public void failedDownloadOpensNothing() throws Exception {
		BrowsePDFActivity a = open(web.url("missing.pdf"));
		finishDownload();
		assertEquals(View.GONE, a.findViewById(R.id.pdf_loading).getVisibility());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	private BrowsePDFActivity open(String url) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BrowsePDFActivity.class);
		i.putExtra("url", url).putExtra("name", "guide.pdf");
		return Robolectric.buildActivity(BrowsePDFActivity.class, i).setup().get();
	}

	private void finishDownload() {
		// Exactly one task must have been queued; it runs on this thread, and idling the main
		// looper then delivers onPostExecute.
		assertEquals(1, background.size());
		background.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
