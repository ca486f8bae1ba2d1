package com.taltavik.riextensions.utilities;

/**
 * The extensions' own settings (ad kill switch, ad cache counters), kept in the extension's
 * preference file through Utility. A null key reads the default and writes nothing.
 */
public class Settings {
	public static void init() {
		// The returned preferences are not kept; only the call is made.
		Utility.getPrefs();
	}

	public static String getString(String key, String def) {
		return Utility.getPreference(key, def);
	}

	public static void setString(String key, String value) {
		Utility.putPreference(key, value);
	}

	public static void remove(String key) {
		Utility.removePreference(key);
	}
}
