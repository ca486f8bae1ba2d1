/*
 * Wraps the Flurry analytics agent for the rest of the extension. initFlurry builds the agent from
 * the "flurry_key" entry in AppCore.idsDictionary, starts a session when enabled is true, and
 * starts a background thread that fills requestParams. logEvent and logPayment copy an
 * EventBundle's entries into the shared eventParams map before handing it to Flurry, so that map
 * is cleared and refilled on every call. logEventWithLaunchCount adds the launch count and then
 * delegates to logEvent.
 */
package com.taltavik.riextensions.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryConsent;
import com.taltavik.riextensions.AppCore;
import com.taltavik.riextensions.utilities.EventBundle;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This Class takes care of all our analytics needs.
 * 
 */
public class Analytics {
	
	public static List<List<NameValuePair>> requestBatches = new ArrayList<List<NameValuePair>>();
	/**
	 * Filled by the thread that collectRequestParams starts, so it may still be empty or growing
	 * just after initFlurry returns.
	 */
	public static List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
	public static String analyticsUrl = "http://game-services.example/analytics/gameanalytics.php";
	/**
	 * Scratch map shared by logEvent and logPayment; each call clears it first, so it only ever
	 * holds the entries of the latest call.
	 */
	private static Map<String, String> eventParams = new HashMap<String, String>();
	/**
	 * Read only when initFlurry runs, both as the consent flag and to decide whether a session
	 * starts.
	 */
	public static boolean enabled = true;
	
	public static void initFlurry() {
		Logger.log("Analytics Manager init");
		// Without a key nothing else happens: no agent, no session, and requestParams stays empty.
		if (AppCore.idsDictionary.get("flurry_key") == null) {
			Logger.log("flurry not found");
			return;
		}

		try {
			Map<String, String> consentStrings = new HashMap<String, String>();
			consentStrings.put("IAB", "iabString");
			// log level 2 is android.util.Log.VERBOSE
			new FlurryAgent.Builder().withLogEnabled(true).withConsent(new FlurryConsent(enabled, consentStrings)).withCaptureUncaughtExceptions(true).withContinueSessionMillis(10).withLogLevel(2)
					.build((Context) AppCore.activity, (String) AppCore.idsDictionary.get("flurry_key"));
			// The agent is built either way; enabled only decides the consent flag and whether a
			// session starts now.
			if(enabled)startSession();
			collectRequestParams();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flurry keys and values have each single space replaced by an underscore, so the key "product
	 * ID" is sent as "product_ID". The timed flag is passed straight to Flurry.
	 */
	public static void logEvent(String eventName, EventBundle params, boolean timed) {
		Logger.log("Analytics Manager logEvent:" + eventName);
		eventParams.clear();

		if (params != null) {
			Object[] keys = params.keys();
			// More than 10 keys sends a separate overflow event and then still sends every key.
			// The recursive call passes null params, so it cannot overflow again.
			if (keys.length > 10) {
				Logger.log("WARNING!!! MORE THAN 10 PARAMETERS SENT WITH EVENT (MAX 10 for FLURRY, MAX 25 for Firebase)");
				logEvent("argument OverFlow " + eventName, null, false);
			}
			for (int i = 0; i < keys.length; i++) {
				eventParams.put(keys[i].toString().replaceAll(" ", "_"), params.get(keys[i]).toString().replaceAll(" ", "_"));
				Logger.log(keys[i] + " --> " + params.get(keys[i]));
			}
		}
		try {
			FlurryAgent.logEvent(eventName, eventParams, timed);
			Bundle bundle = new Bundle();
			Object keys[] = params.keys();
			try {
				// Keys and values must not contain spaces, so whitespace is
				// replaced with underscores.
				Logger.log("FB Event ===>" + eventName.replaceAll("\\s+", "_"));
				// The Bundle copy collapses any run of whitespace to one underscore, so "a  b"
				// becomes "a_b" here but "a__b" in the Flurry map above.
				for (int i = 0; i < keys.length; i++) {
					Logger.log(
							"key ===>" + ("" + keys[i]).replaceAll("\\s+", "_") + 
							" \n value ===> " + ("" + params.get(keys[i])).replaceAll("\\s+", "_")
							);
					bundle.putString(("" + keys[i]).replaceAll("\\s+", "_"), ("" + params.get(keys[i])).replaceAll("\\s+", "_"));	
				}
				
			} catch (Exception e) {
				Logger.log("Error Logging FireBaseEvent");
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void logMessage(String message) {
		
	}

	/**
	 * The Flurry payment is logged only when extraParams is non-null. Unlike logEvent, keys and
	 * values keep their spaces, and data must be an Intent.
	 */
	public static void logPayment(int amount, Object data, EventBundle extraParams) {
		Logger.log("Analytics Manager log PaymentEvent");
		eventParams.clear();

		if (extraParams != null) {
			Object[] keys = extraParams.keys();
			if (keys.length > 10) {
				Logger.log("WARNING!!! MORE THAN 10 PARAMETERS SENT WITH EVENT (MAX 10 for FLURRY, MAX 25 for Firebase)");
				logEvent("argument OverFlow purchase analytics", null, false);
			}
			for (int i = 0; i < keys.length; i++) {
				eventParams.put(keys[i].toString(), extraParams.get(keys[i]).toString());
				Logger.log(keys[i] + " --> " + extraParams.get(keys[i]));
			}

			try {
				// A data object that is not an Intent fails the cast and ends up in this catch, so
				// the payment is not logged.
				FlurryAgent.logPayment(amount, (Intent)data, eventParams);
			} catch (Exception e) {
				Logger.log("Error logging payment Event");
			}
		}
	}

	public static void endSession() {
		Logger.log("Analytics Manager endSession");
		try {
			FlurryAgent.onEndSession((Context) AppCore.activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The event is always sent with timed set to false.
	 */
	public static void logEventWithLaunchCount(String event, EventBundle extraParams, boolean timed) {

		try {
			
			if (extraParams == null) {
				extraParams = new EventBundle();
			}
			
			// This writes into the caller's bundle, so a bundle passed in still holds launchCount
			// after the call.
			extraParams.put("launchCount", AppCore.launchCount);
			logEvent(event, extraParams, false);
			
		} catch (Exception e) {
			Logger.log("Error logging Event");
		}
		
	}

	public static void startSession() {
		Logger.log("Analytics Manager startSession");
		try {
			FlurryAgent.onStartSession((Context) AppCore.activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes effect only on a later initFlurry call.
	 */
	public static void setEnabled(boolean enable) {
		Analytics.enabled = enable;
	}

	/**
	 * Appends one pair for each "key=value" piece of the query string. For "a=1&b&c=" only a=1 is
	 * kept: "b" has no "=", and "c=" splits into one piece. "k=x=y" keeps k with value x. Each
	 * call appends again, so repeated calls add duplicate pairs.
	 */
	public static void collectRequestParams() {
		new Thread(new Runnable() {
			public void run() {
				EventBundle parameters = Utility.buildParameters();
				logMessage((String)parameters.get("deviceUID"));
				String queryString = Utility.buildQueryString(parameters);
				String[] pairs = queryString.split("&");
				Logger.log("requestParameters: " + " (count: " + pairs.length + ")");
				for(int i = 0; i < pairs.length; i++) {
					if(!pairs[i].contains("=")) continue;
					String[] keyValue = pairs[i].split("=");
					if(keyValue.length < 2) continue;
					requestParams.add(new BasicNameValuePair(keyValue[0], keyValue[1]));
					Logger.log(keyValue[0] + " ==> " + keyValue[1]);
				}
			}
		}).start();
	}

}
