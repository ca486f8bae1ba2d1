package com.taltavik.engine;

/**
 * Writes the saved game state out to the store GamePrefs has opened.
 */
public class SaveData {

	public static void flush() {
		// GamePrefs.prefs must be set before this is called.
		GamePrefs.prefs.flush();
	}
}
