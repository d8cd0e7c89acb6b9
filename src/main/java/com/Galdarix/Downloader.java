/*
 * Cordova plugin that fetches files over HTTP into a cache under the app's data directory, copies
 * them to a target directory and unpacks zips there. execute picks the work by action name:
 * downloadFile fetches one icon and one zip, downloadZips takes comma-separated lists of each, and
 * downloadNoitces fetches only icons, on the Cordova thread pool. Each download first looks for
 * the cache file, so without overwrite a cached file is only copied to its destination when that
 * copy is missing. Results reach JavaScript through callbackContext.success, and failures are
 * logged and become a false return.
 */
package com.Galdarix;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Downloader extends CordovaPlugin {

	private static final String LOG_TAG = "PhoneGapLog";

	/**
	 * downloadFile and downloadZips run on the calling thread, and their return value comes from
	 * the zip step. downloadNoitces returns true at once and answers later from a worker thread.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) {
		boolean result = false;
		if (action.equals("downloadFile")) {
			try {
				String fileUrl = args.getString(0);
				// args[0] holds two URLs joined by ';', with the zip first and the icon second. A
				// value without ';' makes fileUrls[1] throw ArrayIndexOutOfBoundsException, which
				// the catch blocks below do not handle.
				String[] fileUrls = fileUrl.split(";");

				JSONObject params = args.getJSONObject(1);

				String fileName;
				String dirName;
				String iconFileName;
				String iconDirName;
				Boolean overwrite;

				if (params.has("fileName")) {
					fileName = params.getString("fileName");
				} else {
					// Without a fileName option, the name is the text after the last '/'. A URL
					// ending in /pkg/app.zip gives app.zip, and a URL with no '/' is used whole
					// because lastIndexOf returns -1 and substring(0) keeps everything.
					fileName = (fileUrls[0]).substring((fileUrls[0])
							.lastIndexOf("/") + 1);
				}
				if (params.has("dirName")) {
					dirName = params.getString("dirName");
				} else {
					// Later paths are built by joining strings, so dirName must end with a
					// separator, as this default does.
					dirName = "/data/data/com.Galdarix/files/www/";
				}
				iconFileName = (fileUrls[1]).substring((fileUrls[1])
						.lastIndexOf("/") + 1);
				// A caller-supplied dirName also becomes the icon directory, so icon and zip then
				// land together; only the defaults differ.
				if (params.has("dirName")) {
					iconDirName = params.getString("dirName");
				} else {
					iconDirName = "/data/data/com.Galdarix/files/www/default/images/data/attachments/";
				}

				if (params.has("overwrite")) {
					overwrite = params.getBoolean("overwrite");
				} else {
					overwrite = false;
				}
				// The icon is fetched before the zip. Only the zip step's result becomes the
				// return value, and only the zip step sends a success callback.
				downloadIconUrl(fileUrls[1], iconDirName, iconFileName, overwrite,
						callbackContext);
				result = downloadUrl(fileUrls[0], dirName, fileName, overwrite,
						callbackContext);

			} catch (JSONException e) {
				// A missing argument leaves result false and sends nothing to callbackContext.
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else if (action.equals("downloadZips")) {

			try {
				String fileUrl = args.getString(0);
				// Here each side of the ';' is itself a comma-separated list, with zip URLs before
				// it and icon URLs after it.
				String[] fileUrls = fileUrl.split(";");
				String filePathUrls = fileUrls[0];
				String fileIconUrls = fileUrls[1];

				JSONObject params = args.getJSONObject(1);

				String dirName;
				String dirIconName;

				Boolean overwrite;

				// The target directories are fixed, so unlike downloadFile, params can only set
				// overwrite here.
				dirName = "/data/data/com.Galdarix/files/www/";
				dirIconName = "/data/data/com.Galdarix/files/www/default/images/data/attachments/";
				if (params.has("overwrite")) {
					overwrite = params.getBoolean("overwrite");
				} else {
					overwrite = false;
				}

				downloadIconUrlAlls(dirIconName, fileIconUrls, overwrite,
						callbackContext);
				result = downloadUrlAlls(dirName, filePathUrls, overwrite,
						callbackContext);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else if (action.equals("downloadNoitces")) {
			System.out.println("[hyq]*****downloadNoitces");
			// do in the thread pool
			this.cordova.getThreadPool().execute(new Runnable() {
				// This runs after execute has already returned, so every outcome, including a JSON
				// error, must go back through callbackContext.
				public void run() {

					try {

						// args[0] is a single comma-separated list of icon URLs and is not split
						// on ';'.
						String fileUrl = args.getString(0);
						JSONObject params = args.getJSONObject(1);
						String dirIconName;
						Boolean overwrite;

						dirIconName = "/data/data/com.Galdarix/files/www/default/images/data/attachments/";
						if (params.has("overwrite")) {
							overwrite = params.getBoolean("overwrite");
						} else {
							overwrite = false;
						}
						boolean noticeImageDownload = downloadIconUrlAlls(
								dirIconName, fileUrl, overwrite, callbackContext);
						if (noticeImageDownload) {
							JSONObject obj = new JSONObject();
							obj.put("status", 1);
							callbackContext.success(obj);
						} else {
							callbackContext.error("downloadNoitces:download failed");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						callbackContext.error("downloadNoitces:" + e.getMessage());
					} catch (InterruptedException e) {
						e.printStackTrace();
						callbackContext.error("downloadNoitces:" + e.getMessage());
					}
				}
			});
			// true only tells Cordova the action was recognised; the real outcome arrives later
			// through the callback.
			result = true;
		}

		return result;
	}

	/**
	 * Downloads a file from url into the app directory (unless it is already
	 * there and overwrite is off) and copies it to dirName + fileName.
	 * 
	 * @param fileUrl
	 * @param dirName
	 * @param fileName
	 * @return true on success
	 * @throws JSONException
	 */

	private boolean downloadIconUrl(String fileUrl, String dirName,
			String fileName, Boolean overwrite, CallbackContext callbackContext)
			throws InterruptedException, JSONException {
		int readed;
		boolean result = false;
		try {

			Log.d(LOG_TAG, "Downloading Icon:" + fileUrl + " into " + dirName
					+ "/" + fileName);

			// create dir
			File dir = new File(dirName);
			if (!dir.exists()) {
				Log.d(LOG_TAG, "directory " + dirName + " created");
				dir.mkdirs();
			}
			// The raw download lives in this cache directory and is copied to dirName from there.
			// isInside rejects names such as ../x whose canonical path falls outside it.
			String DestinaionsZipPath = "/data/data/com.Galdarix/";
			File file = new File(DestinaionsZipPath, fileName);
			if (!isInside(DestinaionsZipPath, file)) {
				throw new IOException("Invalid file name: " + fileName);
			}
			File fileDes = new File(dirName, fileName);
			// These are the string forms of file and fileDes, needed because copyFile takes paths.
			String DestinaionsZipPathIcon = "/data/data/com.Galdarix/" + fileName;

			String newPathIcon = dirName + fileName;

			// A download happens when overwrite is set or the cache lacks the file; otherwise the
			// cached copy is reused. For example, with overwrite false and both cache and
			// destination present, nothing is done and true is returned.
			if (overwrite || !file.exists()) {
				// start download into file
				URL url = new URL(fileUrl);
				HttpURLConnection ucon = (HttpURLConnection) url
						.openConnection();
				ucon.setRequestMethod("GET");
				ucon.connect();

				byte[] buffer = new byte[1024];
				// the file takes its name only once it is whole
				File part = new File(file.getPath() + ".part");
				try (InputStream is = ucon.getInputStream();
						FileOutputStream fos = new FileOutputStream(part)) {
					while ((readed = is.read(buffer)) > 0) {
						fos.write(buffer, 0, readed);
					}
				}
				part.renameTo(file);
				// The copy runs after every fresh download and replaces any destination file.
				copyFile(DestinaionsZipPathIcon, newPathIcon);

			} else if (!fileDes.exists()) {
				copyFile(DestinaionsZipPathIcon, newPathIcon);
			}

			// This line is reached only when no exception occurred; the catch blocks below turn
			// any failure into false.
			result = true;
		} catch (FileNotFoundException e) {
			Log.d(LOG_TAG, "File Not Found: " + e);
			result = false;
		} catch (IOException e) {
			Log.d(LOG_TAG, "IO Error: " + e);
			result = false;
		} catch (Exception e) {
			Log.d(LOG_TAG, "Error: " + e);
			result = false;
		}

		return result;
	}

	/**
	 * Icon-list form of downloadIconUrl. It splits fileUrls on commas and applies the same
	 * cache-then-copy rule to each URL, using Apache HttpClient so the status code can be checked.
	 */
	private boolean downloadIconUrlAlls(String dirName, String fileUrls,
			Boolean overwrite, CallbackContext callbackContext)
			throws InterruptedException, JSONException {
		System.out.println("[hyq]*****downloadIconUrlAlls");
		int readed;
		boolean result;
		try {


			Log.d(LOG_TAG, "Downloading Icon:" + dirName + fileUrls);

			// create dir
			File dir = new File(dirName);
			if (!dir.exists()) {
				Log.d(LOG_TAG, "directory " + dirName + " created");
				dir.mkdirs();
			}
			String DestinaionsZipPath = "/data/data/com.Galdarix/";
			String[] urls = fileUrls.split(",");
			System.out.println("[hyq]*****fileNames.length" + urls.length);
			String missing = null;
			// A non-200 reply records the URL in missing and the loop moves on, so later icons
			// still download. missing keeps only the last such URL, and any non-null value makes
			// the method return false after the loop.
			for (int i = 0; i < urls.length; i++) {

				// Each name is the text after the last '/' of its URL, so .../img/a.png gives
				// a.png, used both in the cache and under dirName.
				String DestinaionsZipPathIcon = "/data/data/com.Galdarix/"
						+ (urls[i]).substring((urls[i])
								.lastIndexOf("/") + 1);
				String newPathIcon = dirName
						+ (urls[i]).substring((urls[i])
								.lastIndexOf("/") + 1);
				File file = new File(DestinaionsZipPath,
						(urls[i]).substring((urls[i]).lastIndexOf("/") + 1));
				File fileDes = new File(dirName, (urls[i]).substring((urls[i])
						.lastIndexOf("/") + 1));
				if (overwrite || !file.exists()) {
					// start download into file

					System.out
							.println("[hyq]***** start dowload file" + file);

					HttpGet getMethod = new HttpGet(urls[i]);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse resp = httpClient.execute(getMethod);
					int resCode = resp.getStatusLine().getStatusCode();
					System.out.println("[hyq] resCode = " + resCode);
					HttpEntity entity = resp.getEntity();
					if (resCode == HttpStatus.SC_OK) {

						byte[] buffer = new byte[1024];
						File part = new File(file.getPath() + ".part");
						try (InputStream is = entity.getContent();
								FileOutputStream fos = new FileOutputStream(part)) {
							while ((readed = is.read(buffer)) > 0) {
								fos.write(buffer, 0, readed);
							}
						}
						part.renameTo(file);
						copyFile(DestinaionsZipPathIcon, newPathIcon);
					} else {
						missing = urls[i];
					}
					// A new client is built for every URL and shut down here once its status has
					// been handled.
					httpClient.getConnectionManager().shutdown();

				} else {
					if (!fileDes.exists()) {
				         
						copyFile(DestinaionsZipPathIcon, newPathIcon);
					}
					System.out.println("file is create error::" + file);

				}

			}
			if (missing != null) {
				throw new IOException("Not downloaded: " + missing);
			}
			result = true;
		} catch (FileNotFoundException e) {
			Log.d(LOG_TAG, "File Not Found: " + e);
			result = false;
		} catch (IOException e) {
			Log.d(LOG_TAG, "IO Error: " + e);
			result = false;
		} catch (Exception e) {
			Log.d(LOG_TAG, "Error: " + e);
			result = false;
		}

		return result;
	}

	/**
	 * Copies oldPath to newPath byte for byte, replacing newPath. A missing source does nothing,
	 * and any exception is printed and swallowed, so callers cannot tell whether the copy
	 * happened.
	 */
	public void copyFile(String oldPath, String newPath) {

		System.out.println("[hyq]*****copyFile**" + newPath);
		try {
			InputStream inStream = null;
			FileOutputStream fs = null;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				inStream = new FileInputStream(oldPath); // 读入原文件
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024];

				int byteread = 0;
				while ((byteread = inStream.read(buffer)) > 0) {
					fs.write(buffer, 0, byteread);
				}

				fs.close();
				inStream.close();

			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Fetches one zip into the cache directory, copies it into dirName and unpacks it there. On
	 * success it sends status, file and dir to callbackContext and returns true; a download error
	 * or a failed unzip returns false with no callback.
	 */
	private boolean downloadUrl(String fileUrl, String dirName,
			String fileName, Boolean overwrite, CallbackContext callbackContext)
			throws InterruptedException, JSONException {
		int readed;
		try {

			String DestinaionsZipPath = "/data/data/com.Galdarix/";

			Log.d(LOG_TAG, "Downloading zip:" + fileUrl + " into " + dirName
					+ "/" + fileName);

			// create dir
			File dir = new File(dirName);
			if (!dir.exists()) {
				Log.d(LOG_TAG, "directory " + dirName + " created");
				dir.mkdirs();
			}
			// create file
			File file = new File(DestinaionsZipPath, fileName);
			if (!isInside(DestinaionsZipPath, file)) {
				throw new IOException("Invalid file name: " + fileName);
			}
			File fileDes = new File(dirName, fileName);

			if (overwrite || !file.exists()) {
				// start download into file
				URL url = new URL(fileUrl);
				HttpURLConnection ucon = (HttpURLConnection) url
						.openConnection();
				ucon.setRequestMethod("GET");
				ucon.connect();

				Log.d(LOG_TAG, "Download start");
				byte[] buffer = new byte[1024];
				File part = new File(file.getPath() + ".part");
				try (InputStream is = ucon.getInputStream();
						FileOutputStream fos = new FileOutputStream(part)) {
					while ((readed = is.read(buffer)) > 0) {
						fos.write(buffer, 0, readed);
					}
				}
				part.renameTo(file);

				// With overwrite off, the download happened only because the cache lacked the
				// file, so an existing destination is kept as it is.
				if (overwrite || !fileDes.exists()) {

					copyFile(DestinaionsZipPath + fileName,
							dirName + fileName);
				}

			}

			else if (!fileDes.exists()) {

				copyFile(DestinaionsZipPath + fileName, dirName + fileName);
			}

		} catch (FileNotFoundException e) {
			Log.d(LOG_TAG, "File Not Found: " + e);
			return false;
		} catch (IOException e) {
			Log.d(LOG_TAG, "IO Error: " + e);
			return false;
		} catch (Exception e) {
			Log.d(LOG_TAG, "Error: " + e);
			return false;
		}

		Log.d(LOG_TAG, "Download finished");
		// The unzip runs even when nothing was downloaded or copied, so a cached zip is unpacked
		// again on every call.
		boolean unzipSuccess = unZip(dirName + fileName, dirName);

		if (unzipSuccess) {
			JSONObject obj = new JSONObject();
			obj.put("status", 1);
			obj.put("file", fileName);
			obj.put("dir", dirName);
			callbackContext.success(obj);
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Multi-zip form of downloadUrl, with its cache in appdir/. Each zip is fetched or reused and
	 * then unzipped in turn. For example, with three zips where the second fails to unzip, all
	 * three are still tried, result ends false, and no callback is sent. An exception from any URL
	 * stops the loop at once and returns false.
	 */
	private boolean downloadUrlAlls(String dirName, String fileUrls,
			Boolean overwrite, CallbackContext callbackContext)
			throws InterruptedException, JSONException {

		File appdir;
		String DestinaionsZipPath = "/data/data/com.Galdarix/appdir/";
		appdir = new File(DestinaionsZipPath);
		if (!appdir.exists()) {
			Log.d(LOG_TAG, "directory " + DestinaionsZipPath + " created");
			appdir.mkdirs();
		}

		int readed;
		boolean result = true;
		try {

			Log.d(LOG_TAG, "Downloading zip:" + dirName + "/" + fileUrls);

			// create dir
			File dir = new File(dirName);
			if (!dir.exists()) {
				Log.d(LOG_TAG, "directory " + dirName + " created");
				dir.mkdirs();
			}
			String[] urls = fileUrls.split(",");
			for (int i = 0; i < urls.length; i++) {

				String fileZipName = (urls[i]).substring((urls[i])
						.lastIndexOf("/") + 1);
				// create file
				File file = new File(DestinaionsZipPath, fileZipName);
				File fileDes = new File(dirName, fileZipName);

				if (overwrite || !file.exists()) {
					// start download into file
					URL url = new URL(urls[i]);
					HttpURLConnection ucon = (HttpURLConnection) url
							.openConnection();
					ucon.setRequestMethod("GET");
					ucon.connect();

					Log.d(LOG_TAG, "Download start");
					byte[] buffer = new byte[1024];
					File part = new File(file.getPath() + ".part");
					try (InputStream is = ucon.getInputStream();
							FileOutputStream fos = new FileOutputStream(part)) {
						while ((readed = is.read(buffer)) > 0) {
							fos.write(buffer, 0, readed);
						}
					}
					part.renameTo(file);
					if (overwrite || !fileDes.exists()) {

						copyFile(DestinaionsZipPath + fileZipName, dirName
								+ fileZipName);
					}

					Log.d(LOG_TAG, "Download finished");

				} else if (!fileDes.exists()) {

					copyFile(DestinaionsZipPath + fileZipName, dirName
							+ fileZipName);

				}

				// Runs for cached and freshly downloaded zips alike.
				result &= unZip(dirName + fileZipName, dirName);

			}

			if (!result) {
				return false;
			}
		} catch (FileNotFoundException e) {
			Log.d(LOG_TAG, "File Not Found: " + e);
			return false;
		} catch (IOException e) {
			Log.d(LOG_TAG, "IO Error: " + e);
			return false;
		} catch (Exception e) {
			Log.d(LOG_TAG, "Error: " + e);
			return false;

		}

		// The success object carries only status and dir, since several files were handled.
		JSONObject obj = new JSONObject();
		obj.put("status", 1);
		obj.put("dir", dirName);
		callbackContext.success(obj);
		return true;

	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links, against the base directory
	 * plus a trailing separator. The separator stops a sibling such as /data/data/com.Galdarix2/
	 * from passing the prefix test. Any IOException counts as outside.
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

	/**
	 * Unpacks every entry of the zip into the directory that contains the zip itself. Returns true
	 * when at least one entry was extracted and no IOException occurred; an empty zip, or one
	 * whose entries are all skipped, gives false.
	 */
	private boolean unZip(String inputPath, String outputPath) {
		/** 缓冲区大小 **/
		final int BUFFER = 102222;

		System.out.println("inputPath::" + inputPath);
		System.out.println("outputPath::" + outputPath);
		boolean unzipSuccess = false;
		try {
			File file = new File(inputPath);
			// Rebuilds the zip's parent directory from path pieces.
			// /data/data/com.Galdarix/files/www/app.zip splits into "", data, data, com.Galdarix,
			// files, www and app.zip, and joining all but the last with separators gives
			// /data/data/com.Galdarix/files/www/.
			String[] dirToSplit = inputPath.split(File.separator);

			// create dir name for zip file
			String dirToInsert = "";
			for (int i = 0; i < (dirToSplit.length - 1); i++) {
				dirToInsert = dirToInsert + dirToSplit[i] + File.separator;
			}

			try {
				// Use ZipFile
				ZipFile zipfile = new ZipFile(file);
				for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
					ZipEntry entry = (ZipEntry) e.nextElement();
					BufferedInputStream is = new BufferedInputStream(
							zipfile.getInputStream(entry));

					byte data[] = new byte[BUFFER];

					// create file
					String fileName = dirToInsert + entry.getName();
					File outFile = new File(fileName);
					// skip entries that would be written outside the target directory
					if (!outFile.getCanonicalPath().startsWith(
							new File(dirToInsert).getCanonicalPath() + File.separator)) {
						is.close();
						continue;
					}
					// A file entry can come before its folder's own directory entry, so its parent
					// directories are created each time.
					if (!entry.isDirectory()) {
						outFile.getParentFile().mkdirs();
						FileOutputStream fos = new FileOutputStream(outFile);
						BufferedOutputStream dest = new BufferedOutputStream(
								fos, BUFFER);

						int count;
						while ((count = is.read(data, 0, BUFFER)) != -1) {
							dest.write(data, 0, count);
						}

						// write file
						dest.flush();
						dest.close();
						is.close();
					} else {
						// create dir
						is.close();
						outFile.mkdirs();
					}
					// Set after each extracted entry; skipped entries never set it.
					unzipSuccess = true;

				}
				zipfile.close();
			} catch (ZipException e) {
				e.printStackTrace();
				unzipSuccess = false;
			} catch (IOException e) {
				e.printStackTrace();
				unzipSuccess = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return unzipSuccess;

	}

}
