package com.taltavik.riextensions.notifications;

import com.taltavik.riextensions.AppCore;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the notification the app was launched from (the launch intent's "notification" extra, a
 * JSON object) and runs the promo/notification actions it and the promo config carry. The stored
 * notification lives in the extension's preferences under "notification_json".
 */
public class NotificationSigner {
	/**
	 * Off by default, so handleNotification ignores everything until setEnabled(true) is called.
	 */
	private static boolean enabled = false;

	public static void setEnabled(boolean enabled) {
		NotificationSigner.enabled = enabled;
	}

	/**
	 * Stores the launch notification and runs its "actions". Null (no notification) and a
	 * notification received without consent are ignored.
	 */
	public static void handleNotification(String notification) {
		if (notification == null || !enabled)
			return;
		try {
			JSONObject json = new JSONObject(notification);
			// Parsing comes first, so text that is not a JSON object is never stored.
			Utility.putPreference("notification_json", notification);
			if (json.has("actions"))
				performActions(json.getJSONArray("actions"), false);
		} catch (Exception e) {
			Logger.logError("NotificationSigner->handleNotification", e);
		}
	}

	/**
	 * The stored notification as JSON object text, "{}" when there is none.
	 */
	public static String getJson() {
		return Utility.getPreference("notification_json", "{}");
	}

	/**
	 * Signature sent with the request parameters: a hash of the given notification text, or of
	 * the stored notification for null; empty when there is no notification.
	 */
	public static String getSignature(String json) {
		if (json == null)
			json = getJson();
		// Only the exact text "{}" counts as empty. Any other text, such as "{ }", is hashed.
		if (json.equals("{}"))
			return "";
		// Equal text always gives the same signature. The hex is of the signed hash, so a hash of
		// -1 gives "ffffffff".
		return Integer.toHexString(json.hashCode());
	}

	/**
	 * A notification expires once the app has been launched more often than its "maxLaunchCount"
	 * allows; one without a limit never expires. With remove set, an expired stored notification
	 * is dropped.
	 */
	public static boolean isExpired(JSONObject notification, boolean remove) {
		// optInt gives 0 for a value that is not a number. With a limit of 3, launch 4 expires the
		// notification and launch 3 does not.
		boolean expired = notification.has("maxLaunchCount") && AppCore.launchCount > notification.optInt("maxLaunchCount");
		if (expired && remove)
			Utility.removePreference("notification_json");
		return expired;
	}

	public static void performActions(JSONArray actions, boolean registering) {
		for (int i = 0; i < actions.length(); i++) {
			JSONObject action = actions.optJSONObject(i);
			// Entries that are not JSON objects are skipped.
			if (action != null)
				performAction(action, registering);
		}
	}

	/**
	 * "open_url" opens its "url"; while actions are only being registered nothing is opened.
	 * Other types ("change_animation") are handled by the promo renderer.
	 */
	public static void performAction(JSONObject action, boolean registering) {
		// A missing type reads as an empty string and matches no action.
		String type = action.optString("type");
		Logger.log("NotificationSigner action " + type + (registering ? " (registered)" : ""));
		if (!registering && type.equals("open_url"))
			Utility.openUrl(action.optString("url"));
	}
}
