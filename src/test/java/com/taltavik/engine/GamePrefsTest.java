package com.taltavik.engine;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.taltavik.testutil.Headless;
import com.taltavik.testutil.TestPlatform;

import org.junit.Before;
import org.junit.Test;

/**
 * The preference store the licence checks read: named after the app, and a null value removes
 * the key (how a purchase unlocks the full game).
 */
public class GamePrefsTest {

	@Before
	public void setUp() {
		Headless.start();
		new GameApp(new TestPlatform());
		GamePrefs.init();
	}

	@Test
	public void storeIsNamedAfterTheApp() {
		GamePrefs.putString("launchCount", "3");
		// Read through libGDX directly, so the store's name is checked rather than GamePrefs' own
		// lookup.
		assertEquals("3", Gdx.app.getPreferences("com.taltavik.Barren_Lab").getString("launchCount", null));
	}

	@Test
	public void nullValueRemovesTheKey() {
		GamePrefs.putString("SYS_LINUX_32", "1");
		assertEquals("1", GamePrefs.getString("SYS_LINUX_32", "none"));
		// Storing null removes the key, so the default comes back afterwards.
		GamePrefs.putString("SYS_LINUX_32", null);
		assertEquals("none", GamePrefs.getString("SYS_LINUX_32", "none"));
	}
}
