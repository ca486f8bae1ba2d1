package com.taltavik.riextensions.modules.startup;

import com.taltavik.riextensions.AppCore;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

/**
 * Start-up module: posts the request parameters to AppCore.adApiUrl on its own thread and keeps
 * the answer as the remote config and, when it has "ads", as the ad orders. AdManager waits up
 * to 15 seconds for AppCore.adOrders and keeps its default orders when nothing arrives.
 */
public class ModuleStarter {
	public static void start() {
		// The request runs on a new thread, so start returns before any answer arrives.
		new Thread(new Runnable() {
			public void run() {
				try {
					String response = Utility.httpRequest(AppCore.adApiUrl, Utility.buildQueryString(Utility.buildParameters()).substring(1), "POST");
					if (response == null) {
						Logger.log("ModuleStarter: no answer from the ad server");
						return;
					}
					// An answer that is not JSON throws here and leaves both fields as they were.
					JSONObject json = new JSONObject(response);
					AppCore.remoteConfig = json;
					// Without "ads", the config is still replaced but adOrders keeps its earlier
					// value.
					if (json.has("ads"))
						AppCore.adOrders = json;
				} catch (Exception e) {
					Logger.logError("ModuleStarter->start", e);
				}
			}
		}).start();
	}
}
