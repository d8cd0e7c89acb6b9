/*
 * Calls the Downloader Cordova plugin through a real PluginManager built by Hosts, with the URLs
 * served by the loopback server. downloadFile takes a zip URL and an icon URL joined by ';', and
 * downloadZips takes comma-separated lists on each side. Each test checks both the files on disk
 * under WWW and ATTACHMENTS and the server's request count, which shows whether a file was fetched
 * again or reused.
 */
package com.Galdarix;

import static com.Galdarix.Hosts.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Downloader plugin, called through Cordova as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

	private Web web;
	private Cordova cordova;

	@Before
	public void start() throws Exception {
		// Wiping DATA before and after keeps files saved by one test from being reused in another.
		delete(DATA);
		web = new Web();
		// The zip holds an empty folder entry default/ followed by default/index.html with one
		// paragraph.
		web.files.put("pack.zip", zip("default/", "", "default/index.html", "<p>pack</p>"));
		web.files.put("pack.png", "icon".getBytes("UTF-8"));
		cordova = new Cordova();
	}

	@After
	public void stop() {
		web.server.stop(0);
		delete(DATA);
	}

	@Test
	public void downloadFileUnpacksTheZipAndKeepsTheIcon() throws Exception {
		String urls = web.url("pack.zip") + ";" + web.url("pack.png");
		JSONObject ok = success(cordova.exec("Downloader", "downloadFile", urls, new JSONObject()));
		assertEquals(1, ok.getInt("status"));
		assertEquals("pack.zip", ok.getString("file"));
		assertEquals(WWW, ok.getString("dir"));
		assertEquals("<p>pack</p>", text(WWW + "default/index.html"));
		assertTrue(new File(WWW + "pack.zip").exists());
		assertEquals("icon", text(ATTACHMENTS + "pack.png"));
		// That is one request per URL; after the second call the count is still 2, so both files
		// came from disk rather than the server.
		assertEquals(2, web.requests.get());

		// a second call unpacks the files it downloaded before
		new File(WWW + "default/index.html").delete();
		success(cordova.exec("Downloader", "downloadFile", urls, new JSONObject()));
		assertEquals("<p>pack</p>", text(WWW + "default/index.html"));
		assertEquals(2, web.requests.get());
	}

	@Test
	public void fileNameNamesTheZipAndOverwriteFetchesAgain() throws Exception {
		String urls = web.url("pack.zip") + ";" + web.url("pack.png");
		JSONObject ok = success(cordova.exec("Downloader", "downloadFile", urls,
				new JSONObject().put("fileName", "named.zip")));
		assertEquals("named.zip", ok.getString("file"));
		assertEquals("<p>pack</p>", text(WWW + "default/index.html"));
		assertEquals("icon", text(ATTACHMENTS + "pack.png"));

		// The served zip now holds new page text; with overwrite set, the unpacked page must
		// change to it.
		web.files.put("pack.zip", zip("default/index.html", "<p>new</p>"));
		success(cordova.exec("Downloader", "downloadFile", urls, new JSONObject().put("overwrite", true)));
		assertEquals("<p>new</p>", text(WWW + "default/index.html"));
	}

	@Test
	public void droppedDownloadIsFetchedAgain() throws Exception {
		// The first request for the zip drops halfway, so that call reports INVALID_ACTION, and
		// the next call must fetch the zip again rather than reuse what the dropped transfer
		// wrote.
		web.broken.add("pack.zip");
		String urls = web.url("pack.zip") + ";" + web.url("pack.png");
		PluginResult r = cordova.exec("Downloader", "downloadFile", urls, new JSONObject());
		assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), r.getStatus());
		success(cordova.exec("Downloader", "downloadFile", urls, new JSONObject()));
		assertEquals("<p>pack</p>", text(WWW + "default/index.html"));
	}

	@Test
	public void entryOutsideTheFolderIsSkipped() throws Exception {
		// An entry named ../slip.txt would land outside WWW if written as named; it must be
		// skipped while the legal entry is still unpacked.
		web.files.put("slip.zip", zip("../slip.txt", "out", "in.txt", "in"));
		String urls = web.url("slip.zip") + ";" + web.url("pack.png");
		success(cordova.exec("Downloader", "downloadFile", urls, new JSONObject()));
		assertEquals("in", text(WWW + "in.txt"));
		assertFalse(new File(WWW + "../slip.txt").exists());
	}

	@Test
	public void nameEscapingTheFolderFails() throws Exception {
		String urls = web.url("pack.zip") + ";" + web.url("pack.png");
		PluginResult r = cordova.exec("Downloader", "downloadFile", urls,
				new JSONObject().put("fileName", "../pack.zip"));
		// A fileName containing ../ fails the whole call, and no request is made for the zip.
		assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), r.getStatus());
		assertEquals(1, web.requests.get()); // the icon's, under its own name
		assertFalse(new File(DATA.getParent(), "pack.zip").exists());
	}

	@Test
	public void downloadZipsUnpacksEachZip() throws Exception {
		web.files.put("more.zip", zip("more/more.html", "more"));
		web.files.put("more.png", "icon2".getBytes("UTF-8"));
		// Two zips and two icons: each list is comma-separated, and the lists are joined by ';'.
		String urls = web.url("pack.zip") + "," + web.url("more.zip") + ";" + web.url("pack.png") + ","
				+ web.url("more.png");
		JSONObject ok = success(cordova.exec("Downloader", "downloadZips", urls, new JSONObject()));
		assertEquals(1, ok.getInt("status"));
		assertEquals(WWW, ok.getString("dir"));
		assertEquals("<p>pack</p>", text(WWW + "default/index.html"));
		assertEquals("more", text(WWW + "more/more.html"));
		assertEquals("icon2", text(ATTACHMENTS + "more.png"));
		assertTrue(new File(DATA, "appdir/more.zip").exists());
	}

	@Test
	public void downloadZipsFailsWhenAnyZipFails() throws Exception {
		// A body that is not a zip fails the whole call, even though the second zip is valid.
		web.files.put("bad.zip", "not a zip".getBytes("UTF-8"));
		String urls = web.url("bad.zip") + "," + web.url("pack.zip") + ";" + web.url("pack.png");
		PluginResult r = cordova.exec("Downloader", "downloadZips", urls, new JSONObject());
		assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), r.getStatus());
	}

	@Test
	public void downloadNoitcesFetchesTheIconsOnThePool() throws Exception {
		web.files.put("notice.png", "notice".getBytes("UTF-8"));
		// This action takes icon URLs only, with no ';' part; a missing icon returns ERROR rather
		// than the INVALID_ACTION of the zip actions.
		String urls = web.url("pack.png") + "," + web.url("notice.png");
		JSONObject ok = success(cordova.exec("Downloader", "downloadNoitces", urls, new JSONObject()));
		assertEquals(1, ok.getInt("status"));
		assertEquals("icon", text(ATTACHMENTS + "pack.png"));
		assertEquals("notice", text(ATTACHMENTS + "notice.png"));

		PluginResult r = cordova.exec("Downloader", "downloadNoitces", web.url("missing.png"), new JSONObject());
		assertEquals(PluginResult.Status.ERROR.ordinal(), r.getStatus());
	}

	/**
	 * Asserts OK status, using the message as the failure text, then parses the message as JSON;
	 * IsFileExistTest uses it too.
	 */
	static JSONObject success(PluginResult r) throws Exception {
		assertEquals(r.getMessage(), PluginResult.Status.OK.ordinal(), r.getStatus());
		return new JSONObject(r.getMessage());
	}

	private static String text(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}
}
