/*
 * Cordova plugin that checks for, creates or deletes a per-user .plist file named from
 * args[0].isExistUsername. Each path must pass a canonical-path prefix test against its base
 * directory before it is used.
 */
package com.Galdarix;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IsFileExist extends CordovaPlugin {

	private static final String LOG_TAG = "PhoneGapLog";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean result = true;

		// This key is read before the action is checked, so every call, even one with an unknown
		// action, needs it; without it a JSONException leaves execute.
		String userName = args.getJSONObject(0).getString("isExistUsername");
		System.out.println("create is fileName=" + userName);
		if (action.equals("fileExist")) {
			String filePath = "/data/data/com.Galdarix/files/www/default/"
					+ userName + ".plist";
			File file;
			JSONObject obj = new JSONObject();
			file = new File(filePath);
			if (!isInside("/data/data/com.Galdarix/files/www/default/", file)) {
				callbackContext.error("fileExist:illegal file name");
				return false;
			}
			// A missing file is created empty and reported as 0, so a second fileExist call for
			// the same name reports 1.
			if (!file.exists()) {
				Log.d(LOG_TAG, "file " + filePath + " created");
				try {
					file.getParentFile().mkdirs();
					file.createNewFile();
				} catch (IOException e) {
					Log.d(LOG_TAG, "IO Error: " + e);
				}
				obj.put("fileExist", 0);
			} else {
				obj.put("fileExist", 1);
			}
			callbackContext.success(obj);
		} else if(action.equals("deleteFile")){
			// Deletion resolves the name under www/, not under the default/ subfolder that
			// fileExist uses.
			String filePath = "/data/data/com.Galdarix/files/www/"+userName+".plist";

			File file;
			file = new File(filePath);
			JSONObject obj = new JSONObject();
			if (!isInside("/data/data/com.Galdarix/files/www/", file)) {
				callbackContext.error("fileExist:illegal file name");
				return false;
			}
			if (file.exists()) {
				Log.d(LOG_TAG, "delete directory " + filePath + " created");
				file.delete();
				obj.put("deleteFiles", 1);
			} else {
				obj.put("deleteFiles", 0);
			}
			callbackContext.success(obj);
		} else{
			callbackContext.error("fileExist:illegal action");
			result = false;
		}
		return result;
	}

	/**
	 * Applies the same canonical-prefix test as Downloader.isInside.
	 */
	private static boolean isInside(String baseDir, File target) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

}
