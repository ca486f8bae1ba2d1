package com.taltavik.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class GamePrefs {
	public static Preferences prefs;
	
	public static void init() {
		String appName = GameApp.instance.platform.getAppName().replace(" ", "_");
		// Spaces in the app name become underscores, so "My Game" gives the store
		// "com.taltavik.My_Game".
		prefs = Gdx.app.getPreferences("com.taltavik." + appName );

		SaveData.flush();
	}
	
	public static void putString(String key, String val) {
		// A null value removes the key instead of storing it; every write is flushed at once.
		if(val == null)
		{
			prefs.remove(key);			
		}
		else
		{
			prefs.putString(key, val);
		}
		prefs.flush();
	}
	
	public static String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}
}
