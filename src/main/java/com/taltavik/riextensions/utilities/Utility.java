/*
 * Static helpers that read device, display and app details, keep string settings in a single
 * private SharedPreferences file, and do blocking HTTP and file copies. buildParameters collects
 * device and app details, stored settings and AppCore values into one EventBundle, which
 * buildQueryString can then flatten into a query string. Most methods cast AppCore.activity to
 * Context or Activity, so it must be set before they are called. The network and file helpers
 * catch their exceptions, print them, and report failure as null or false rather than throwing.
 */
package com.taltavik.riextensions.utilities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.taltavik.riextensions.AppCore;
import com.taltavik.riextensions.notifications.NotificationSigner;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

public class Utility {

	/**
	 * Created on the first getPrefs call and then reused for the life of the process.
	 */
	private static SharedPreferences preferences;
	/**
	 * Stays null until refreshVoidedPurchasesUrl runs.
	 */
	public static String voidedPurchasesUrl;
	public static String googleApiConnectUrl = "https://iap.example/iap/validate_iap/google_api_connect.php";
	public static String accessTokenUrl = "https://iap.example/iap/validate_iap/access_token.txt";

	public static int randomInt() {
		// A new Random is made on each call, so the result can be any int, including negatives.
		return new Random().nextInt();
	}

	/**
	 * Each value is built with "" + so that numbers become strings; a null value becomes the text
	 * "null" rather than being left out.
	 */
	public static EventBundle buildParameters() {
		EventBundle params = new EventBundle();
		params.put("platform", "android");
		params.put("appName", "" + getAppName());
		params.put("appVersion", "" + getVersionCode());
		params.put("screenWidth", "" + getScreenWidth());
		params.put("screenHeight", "" + getScreenHeight());
		params.put("gameScreenWidth", "" + getGameScreenWidth());
		params.put("gameScreenHeight", "" + getGameScreenHeight());
		params.put("sessionID", "" + AppCore.platformCode);
		params.put("version", "10");
		params.put("customUA", "" + getDeviceInfo());
		// The device uid is added only when AppCore.sendDeviceUid is set.
		if (AppCore.sendDeviceUid)
			params.put("deviceUID", "" + getDeviceUid());
		// If launchCount has never been stored, "1" is sent.
		params.put("launchCount", getPreference("launchCount", "1"));
		params.put("appVersionName", "" + getVersionName());
		params.put("installedApps", getInstalledApps());
		params.put("notificationSignature", NotificationSigner.getSignature(null));
		params.put("packageName", getPackageName2());
		params.put("buildType", getBuildType());
		params.put("deviceModel", getDeviceModel());
		params.put("osVersion", getOsVersion());
		params.put("trackingParam", getTrackingParam());
		Logger.log("parameters ke kyaa haal" + params);
		return params;
	}

	/**
	 * returns "0" when the device uid is "NA" and "1" otherwise
	 */
	public static String getTrackingParam() {
		String uid = getDeviceUid();
		if (uid.equals("NA"))
			return "0";
		else
			return "1";
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getDeviceInfo() {
		return Build.MODEL + "; " + Build.BRAND + "Android; " + Build.DEVICE + "; " + Build.MANUFACTURER;
	}

	/**
	 * The default is this app's own package name.
	 */
	public static String getInstalledApps() {
		String installedApps = getPackageName2();
		try {
			// A remote config value wins and is saved, so later calls made without remote config
			// return it from preferences; if neither source has the key, the package name is
			// returned.
			if (AppCore.remoteConfig != null && AppCore.remoteConfig.has("installedApps")) {
				installedApps = AppCore.remoteConfig.getString("installedApps");
				Utility.putPreference("installedApps", installedApps);
			} else
				installedApps = Utility.getPreference("installedApps", installedApps);
		} catch (Exception e) {
			// On an exception the method still returns the value it held at that point.
			e.printStackTrace();
		}
		return installedApps;
	}

	/**
	 * Every pair gets a leading "&", so {a:1, b:2} gives "&a=1&b=2" and an empty bundle gives "".
	 * Keys and values are not URL-encoded.
	 */
	public static String buildQueryString(EventBundle bundle) {
		Object keys[] = bundle.keys();
		String res_ = "";
		for (int i = 0; i < keys.length; i++) {
			String key_ = (String) keys[i];
			res_ += "&" + key_ + "=" + bundle.get(key_);
		}
		return res_;
	}

	@TargetApi(17)
	public static int getScreenWidth() {
		getGameScreenWidth();
		DisplayMetrics dm = new DisplayMetrics();
		// From API 17, getRealMetrics reports the full display including system bars; earlier
		// versions fall back to getMetrics, which leaves the bars out.
		if (Build.VERSION.SDK_INT >= 17) {
			((Activity) AppCore.activity).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		} else
			((Activity) AppCore.activity).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width is in physical pixels for the current orientation, so it swaps with the height
		// when the device rotates.
		return dm.widthPixels;
	}

	public static int getGameScreenWidth() {
		int orientation = ((Activity) AppCore.activity).getResources().getConfiguration().orientation;
		int width = 0;

		// The game size is fixed at 480x800: portrait gives width 480, and any other orientation
		// value gives 800.
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
			width = 480;
		else
			width = 800;
		return width;
	}

	public static int getGameScreenHeight() {
		int orientation = ((Activity) AppCore.activity).getResources().getConfiguration().orientation;
		int height = 0;

		// This mirrors getGameScreenWidth: portrait gives 800, and any other orientation gives
		// 480.
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
			height = 800;
		else
			height = 480;

		return height;
	}

	@TargetApi(17)
	public static int getScreenHeight() {
		getGameScreenHeight();
		DisplayMetrics dm = new DisplayMetrics();
		if (Build.VERSION.SDK_INT >= 17) {
			((Activity) AppCore.activity).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		} else
			((Activity) AppCore.activity).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static void putPreference(String key, String value) {
		// A null key, or the text "null" in any letter case, is ignored, so such values are never
		// stored.
		if (key == null || key.equalsIgnoreCase("null"))
			return;
		SharedPreferences prefs = getPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is on disk when this method returns.
		editor.commit();
	}

	public static String getPreference(String key, String defValue) {
		// For the same keys that putPreference refuses, the default comes back without a lookup.
		if (key == null || key.equalsIgnoreCase("null"))
			return defValue;
		SharedPreferences prefs = getPrefs();
		String res_ = prefs.getString(key, defValue);
		return res_;
	}

	public static void removePreference(String key) {
		if (key == null || key.equalsIgnoreCase("null"))
			return;

		// apply saves asynchronously, but the in-memory preferences change at once.
		Utility.getPrefs().edit().remove(key).apply();
	}

	public static SharedPreferences getPrefs() {

		if (preferences == null) {
			// Every helper shares this one private preferences file, so keys must not collide
			// between callers.
			preferences = ((Context) AppCore.activity).getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
		}
		return preferences;
	}

	public static String getDeviceUid() {
		return "";
	}

	public static void logError(String tag, Throwable tr) {
	}

	public static String getAppName() {
		ApplicationInfo appInfo_ = ((Context) AppCore.activity).getApplicationInfo();
		int labelRes = appInfo_.labelRes;
		// The label is resolved through its resource id, in the current locale.
		return ((Context) AppCore.activity).getString(labelRes);

	}

	public static void openUrl(String url) {
		try {
			// Uses the generic VIEW action, so the system chooses which app handles the URI.
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			((Context) AppCore.activity).startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static boolean isNetworkConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) ((Activity) AppCore.activity).getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which counts as not
		// connected.
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}

		return false;
	}

	public static String getVersionCode() {
		String version = "";
		int versionCod = -1;
		try {
			versionCod = ((Context) AppCore.activity).getPackageManager().getPackageInfo(((Context) AppCore.activity).getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the package lookup fails, the result is "-1".
		version += versionCod;
		return version;
	}

	public static void sleep(int val) {
		try {
			// If the thread is interrupted, the exception is printed and the sleep ends early.
			Thread.sleep(val);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void deleteRecursively(File oneFile) {
		Logger.log("Deleting " + oneFile.getPath());
		if (oneFile.isDirectory()) {
			// Children are deleted first, because File.delete fails on a directory that is not
			// empty.
			for (File subFile : oneFile.listFiles()) {
				deleteRecursively(subFile);
			}
		}
		oneFile.delete();
	}

	public static String getPackageName2() {
		Context context = (Context) AppCore.activity;
		return context.getPackageName();

	}

	public static void runOnUiThread(Runnable runnable) {
		// On the main thread the runnable runs at once, before this method returns; otherwise it
		// is posted to the activity's UI queue and runs later.
		if (isMainThread()) {
			runnable.run();
		} else {
			((Activity) AppCore.activity).runOnUiThread(runnable);
		}
	}

	public static String getVersionName() {
		String version = "";
		try {
			version = ((Context) AppCore.activity).getPackageManager().getPackageInfo(((Context) AppCore.activity).getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null versionName becomes the text "null" here; a failed lookup leaves "".
		version += "";
		return version;
	}

	// looks for the file in the usual binary locations of rooted devices
	private static boolean existsInSystemPaths(String filename) {
		// Each path ends in "/", so the file name can be appended directly.
		String[] paths = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/",
				"/data/local/" };
		for (String path : paths) {
			if (new File(path + filename).exists()) {
				return true;
			}
		}

		return false;
	}

	public static boolean isRooted() {
		return existsInSystemPaths("su");
	}

	public static boolean isMainThread() {
		// A thread with no Looper gets null from myLooper, so it reports false.
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** to download files from server */

	public static boolean downloadFile(String url, String path) {
		Logger.log("Utility.java >>> downloadFileFromServer(" + url + ", " + path + ")");
		File localFile = new File(path);
		boolean res_ = false;
		InputStream is_ = null;
		FileOutputStream fos_ = null;
		try {
			URL source = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) source.openConnection();
			connection.setDoInput(true);
			connection.connect();
			// For error status codes (400 and above), getInputStream throws, so the method returns
			// false.
			is_ = connection.getInputStream();
			// Any missing parent directories are created before the file is written.
			localFile.getParentFile().mkdirs();
			localFile.createNewFile();
			fos_ = new FileOutputStream(path);
			byte data[] = new byte[16384];
			int count;
			while ((count = is_.read(data)) > 0) {
				fos_.write(data, 0, count);
			}
			res_ = localFile.exists();
		} catch (Exception e_) {
			Logger.log("Utility>> Exception while downloading file from server");
			e_.printStackTrace();
		} finally {
			try {
				if (is_ != null)
					is_.close();
				if (fos_ != null)
					fos_.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return res_;
	}

	public static String getBuildType() {
		// Returns "NA" when AppCore.idsDictionary has no buildType entry.
		if (AppCore.idsDictionary.get("buildType") != null)
			return (String) AppCore.idsDictionary.get("buildType");

		return "NA";
	}

	public static boolean copyFileFromAssets(String filename, String path) {
		Logger.log("Utility >>> copyFileFromAssets(" + filename + "," + path + ")");
		// AssetManager paths are relative to the assets root, so "assets/sounds/a.mp3" is opened
		// as "sounds/a.mp3". Every occurrence of "assets/" is removed, not only a leading one.
		filename = filename.replace("assets/", "");

		File ret = new File(path);
		InputStream in = null;
		FileOutputStream out = null;
		boolean res = false;
		try {
			in = ((Context) AppCore.activity).getAssets().open(filename);
			out = new FileOutputStream(ret);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			res = ret.exists();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return res;
	}

	public static void refreshVoidedPurchasesUrl() {
		// If the token is missing from idsDictionary, the concatenation puts the text "null" into
		// the URL.
		voidedPurchasesUrl = "https://www.googleapis.com/androidpublisher/v2/applications/" + Utility.getPackageName2() + "/purchases/voidedpurchases?access_token="
				+ AppCore.idsDictionary.get("voided_api_auth_token");
	}

	public static String httpGet(String urls) {
		try {

			URL url = new URL(urls);
			HttpURLConnection connection;
			if (urls.contains("https://"))
				connection = (HttpsURLConnection) url.openConnection();
			else
				connection = (HttpURLConnection) url.openConnection();

			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setDoOutput(false);
			connection.connect();
			int responseCode = connection.getResponseCode();
			// HttpURLConnection follows same-protocol redirects by itself, so a 301 or 302
			// arriving here is mostly a switch between http and https. It is followed by calling
			// this method again with the Location URL.
			if (responseCode == 301 || responseCode == 302) {
				Map<String, List<String>> headerFields_ = connection.getHeaderFields();
				if (headerFields_ != null && headerFields_.size() != 0) {
					List<String> location_ = headerFields_.get("Location");
					String redirectUrl_ = location_.get(0);
					if (redirectUrl_ != null)
						return Utility.httpGet(redirectUrl_);
				}
				return null;
			}

			BufferedReader reader;
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			// readLine strips line terminators, so a body of "a\nb" is returned as "ab".
			StringBuffer buffer = new StringBuffer();
			String inputLine;
			while ((inputLine = reader.readLine()) != null) {
				buffer.append(inputLine);
			}
			reader.close();
			return buffer.toString();

		} catch (Exception e) {
			System.out.println("error in conn0:" + e);
			e.printStackTrace();
		}
		return null;
	}

	public static String httpRequest(String urls, String postParameters, String requestType) {
		String serverResponse = null;
		Logger.log("connection server: " + urls);
		if (postParameters == null)
			return httpGet(urls);
		try {

			URL url = new URL(urls);
			HttpURLConnection connection;
			if (urls.contains("https://"))
				connection = (HttpsURLConnection) url.openConnection();
			else
				connection = (HttpURLConnection) url.openConnection();

			connection.setRequestMethod(requestType);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			Uri.Builder builder = new Uri.Builder();
			// The parameter string is split on "&" and each piece at its first "=", so a value
			// may itself hold "="; a piece with a key but nothing after "=" is dropped.
			String[] noSplit_ = postParameters.split("&");
			Logger.log("postParameters:  (count: " + noSplit_.length + ")");
			for (int i = 0; i < noSplit_.length; i++)
				if (noSplit_[i].contains("=")) {
					String[] pair = noSplit_[i].split("=", 2);
					if (pair.length >= 2 && pair[1].length() > 0) {
						builder.appendQueryParameter(pair[0], pair[1]);
						Logger.log(pair[0] + " ==> " + pair[1]);
					}
				} else
					builder.appendQueryParameter("singleParam", noSplit_[i]);
			// appendQueryParameter URL-encodes each key and value, so the body is form-encoded.
			// When no pair survives, this query is null.
			String query_ = builder.build().getEncodedQuery();

			// getOutputStream connects implicitly, so the body is sent here and the later connect
			// call has no further effect.
			OutputStream outputStream = connection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
			writer.write(query_);
			writer.flush();
			writer.close();
			outputStream.close();

			connection.connect();
			int responseCode = connection.getResponseCode();
			if (responseCode == 301 || responseCode == 302) {
				Map<String, List<String>> headerFields_ = connection.getHeaderFields();
				if (headerFields_ != null && headerFields_.size() != 0) {
					List<String> location_ = headerFields_.get("Location");
					String redirectUrl_ = location_.get(0);
					if (redirectUrl_ != null)
						return Utility.httpGet(redirectUrl_);
				}
				return null;
			}

			BufferedReader reader;
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			StringBuffer buffer = new StringBuffer();
			String inputLine;
			while ((inputLine = reader.readLine()) != null) {
				buffer.append(inputLine);
			}
			reader.close();
			serverResponse = buffer.toString();
			Logger.log("Server response: " + serverResponse);
			// Lines are joined with no separators, the same as in httpGet.
			return serverResponse;

		} catch (Exception e) {
			System.out.println("error in conn1:" + e);
			e.printStackTrace();
		}
		// Reached only after an exception, including a null query or a missing Location header.
		return null;
	}
}
