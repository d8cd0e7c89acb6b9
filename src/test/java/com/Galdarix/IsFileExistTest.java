/*
 * Calls the IsFileExist plugin's two actions through the Cordova host; each call passes one JSON
 * object whose isExistUsername names a plist. fileExist looks in WWW's default folder and creates
 * the file when it is absent, while deleteFile works in WWW itself. Names that climb out with ../
 * and unknown actions both come back as ERROR with a fixed message.
 */
package com.Galdarix;

import static com.Galdarix.DownloaderTest.success;
import static com.Galdarix.Hosts.*;
import static org.junit.Assert.*;

import java.io.File;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IsFileExist plugin, called through Cordova as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class IsFileExistTest {

	private Cordova cordova;

	@Before
	public void start() {
		delete(DATA);
		// Created up front because the tests place plists inside it.
		new File(WWW + "default").mkdirs();
		cordova = new Cordova();
	}

	@After
	public void stop() {
		delete(DATA);
	}

	@Test
	public void fileExistTellsAndMarksTheUser() throws Exception {
		new File(WWW + "default/anna.plist").createNewFile();
		assertEquals(1, exec("fileExist", "anna").getInt("fileExist"));
		// An absent user reports 0 and is then created as an empty marker file, so the same query
		// reports 1 the next time.
		assertEquals(0, exec("fileExist", "bob").getInt("fileExist"));
		assertTrue(new File(WWW + "default/bob.plist").isFile());
		assertEquals(1, exec("fileExist", "bob").getInt("fileExist"));
	}

	@Test
	public void deleteFileRemovesThePlist() throws Exception {
		File plist = new File(WWW + "anna.plist");
		plist.createNewFile();
		// The response key is deleteFiles; it is 1 when a file was removed and 0 when there was
		// none.
		assertEquals(1, exec("deleteFile", "anna").getInt("deleteFiles"));
		assertFalse(plist.exists());
		assertEquals(0, exec("deleteFile", "anna").getInt("deleteFiles"));
	}

	@Test
	public void nameOutsideTheFolderIsIllegal() throws Exception {
		File outside = new File(DATA, "files/x.plist");
		outside.createNewFile();
		// The message keeps the fileExist prefix even for deleteFile, and the file one level up
		// must survive.
		assertError("fileExist:illegal file name", "deleteFile", "../x");
		assertTrue(outside.exists());
		assertError("fileExist:illegal file name", "fileExist", "../../y");
		assertFalse(new File(DATA, "files/y.plist").exists());
	}

	@Test
	public void unknownActionIsAnError() throws Exception {
		assertError("fileExist:illegal action", "existFile", "anna");
	}

	private JSONObject exec(String action, String name) throws Exception {
		return success(cordova.exec("IsFileExist", action, new JSONObject().put("isExistUsername", name)));
	}

	private void assertError(String message, String action, String name) throws Exception {
		PluginResult r = cordova.exec("IsFileExist", action, new JSONObject().put("isExistUsername", name));
		assertEquals(PluginResult.Status.ERROR.ordinal(), r.getStatus());
		assertEquals(message, r.getStrMessage());
	}
}
