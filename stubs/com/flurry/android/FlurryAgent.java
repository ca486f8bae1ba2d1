/*
 * Stand-in for com.flurry.android.FlurryAgent of the Flurry analytics SDK, which is not bundled.
 * Only the members the game calls.
 *
 * Nothing is sent anywhere: the agent keeps its configuration and whether a session is open, and
 * drops the events and payments it is given.
 */
package com.flurry.android;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class FlurryAgent {
	static String apiKey;
	static FlurryConsent consent;
	static boolean sessionOpen;

	public static class Builder {
		private boolean logEnabled;
		private FlurryConsent consent;
		private boolean captureUncaughtExceptions;
		private long continueSessionMillis;
		private int logLevel;

		public Builder withLogEnabled(boolean logEnabled) {
			this.logEnabled = logEnabled;
			return this;
		}

		public Builder withConsent(FlurryConsent consent) {
			this.consent = consent;
			return this;
		}

		public Builder withCaptureUncaughtExceptions(boolean capture) {
			this.captureUncaughtExceptions = capture;
			return this;
		}

		public Builder withContinueSessionMillis(long millis) {
			this.continueSessionMillis = millis;
			return this;
		}

		public Builder withLogLevel(int logLevel) {
			this.logLevel = logLevel;
			return this;
		}

		/**
		 * Flurry applies the log, crash, session and log-level settings; this build drops them.
		 */
		public void build(Context context, String apiKey) {
			FlurryAgent.apiKey = apiKey;
			FlurryAgent.consent = consent;
		}
	}

	public static void onStartSession(Context context) {
		sessionOpen = apiKey != null;
	}

	public static void onEndSession(Context context) {
		sessionOpen = false;
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
	}

	public static void logPayment(int amount, Intent data, Map<String, String> parameters) {
	}
}
