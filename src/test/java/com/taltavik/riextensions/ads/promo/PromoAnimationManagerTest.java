/*
 * Stores a promo config under "promo_action_json" and runs PromoAnimationManager.initPromo on it.
 * A config with no files, or with files that cannot be fetched, is removed, so the preference
 * reads back as the default "null". A config whose files are served by LocalServer is kept and
 * marked registered, its files are saved in the promo storage directory, and the loaded flag is
 * set. The server answers every file request with the same fixed body.
 */
package com.taltavik.riextensions.ads.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taltavik.riextensions.AppCore;
import com.taltavik.riextensions.LocalServer;
import com.taltavik.riextensions.TestSupport;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The stored promo config registered at start-up: its files fetched, or the config dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoAnimationManagerTest {
	private LocalServer server;

	@Before
	public void start() throws Exception {
		TestSupport.forgetExtensionPrefs();
		// Only the activity is set, not a full AppCore.initialize, because the promo code needs
		// just that.
		AppCore.activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = new LocalServer("promo file");
	}

	@After
	public void stop() {
		server.stop();
		// Removing the preference leaves the next test without a stored config.
		Utility.removePreference("promo_action_json");
	}

	/** Stores the config and runs initPromo on a thread; true when it returned in time. */
	private static boolean initWith(String config) throws Exception {
		Utility.putPreference("promo_action_json", config);
		// The thread is a daemon, so an initPromo that never returns does not keep the JVM alive.
		// It is joined for at most 10 seconds.
		Thread init = new Thread(PromoAnimationManager::initPromo);
		init.setDaemon(true);
		init.start();
		init.join(10000);
		// A thread that is no longer alive means initPromo returned in time.
		return !init.isAlive();
	}

	@Test
	public void failedRegistrationDropsTheConfigAndALaterOneRegisters() throws Exception {
		assertTrue("config without files", initWith("{\"actions\":[]}"));
		assertEquals("null", Utility.getPreference("promo_action_json", "null"));

		// Port 1 on the loopback address is not served here, so the file download fails and the
		// config is removed.
		assertTrue("unreachable file", initWith("{\"files\":[\"http://127.0.0.1:1/skeleton.atlas\"],\"actions\":[]}"));
		assertEquals("null", Utility.getPreference("promo_action_json", "null"));

		assertTrue("files on the server", initWith("{\"files\":[\"" + server.url("/a/skeleton.atlas") + "\",\""
				+ server.url("/a/skeleton.json") + "\"],\"actions\":[],\"spots\":[],\"import_scale\":\"1\"}"));
		JSONObject stored = new JSONObject(Utility.getPreference("promo_action_json", "null"));
		assertEquals("true", stored.getString("promo_action_isregistered"));
		// The saved file is named after the last part of its URL.
		assertTrue(new File(PromoAnimationManager.getStorageDir("promoAnim"), "skeleton.json").exists());
		assertTrue(PromoAnimationManager.loaded);
	}
}
