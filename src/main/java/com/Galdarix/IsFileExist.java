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

		String isfileName = args.getJSONObject(0).getString("isExistUsername");
		System.out.println("create is fileName=" + isfileName);
		if (action.equals("fileExist")) {
			String dirName = "/data/data/com.Galdarix/files/www/default/"
					+ isfileName + ".plist";
			File dir;
			JSONObject obj = new JSONObject();
			dir = new File(dirName);
			if (!isInside("/data/data/com.Galdarix/files/www/default/", dir)) {
				callbackContext.error("fileExist:illegal file name");
				return false;
			}
			if (!dir.exists()) {
				Log.d(LOG_TAG, "file " + dirName + " created");
				try {
					dir.getParentFile().mkdirs();
					dir.createNewFile();
				} catch (IOException e) {
					Log.d(LOG_TAG, "IO Error: " + e);
				}
				obj.put("fileExist", 0);
			} else {
				obj.put("fileExist", 1);
			}
			callbackContext.success(obj);
		} else if(action.equals("deleteFile")){
			String dirName = "/data/data/com.Galdarix/files/www/"+isfileName+".plist";

			File dir;
			dir = new File(dirName);
			JSONObject obj = new JSONObject();
			if (!isInside("/data/data/com.Galdarix/files/www/", dir)) {
				callbackContext.error("fileExist:illegal file name");
				return false;
			}
			if (dir.exists()) {
				Log.d(LOG_TAG, "delete directory " + dirName + " created");
				dir.delete();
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
