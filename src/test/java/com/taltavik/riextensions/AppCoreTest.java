/*
 * Runs AppCore.initialize on a fresh Robolectric activity and checks the statics it fills: the
 * activity, the config dictionary, the build type, the launch count and its preference, the
 * registered extensions and the ready flag of in-app billing. Before each test, the cached
 * extension preferences are forgotten and the ad API URL is pointed at a loopback port that no
 * test serves, so each launch count starts from nothing. A few tests also cover the refused null
 * config and the European country check.
 */
package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.taltavik.riextensions.iap.IapManager;
import com.taltavik.riextensions.utilities.EventBundle;
import com.taltavik.riextensions.utilities.Utility;

import java.security.InvalidParameterException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * AppCore's start-up with a config, on a plain activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {
	private Activity activity;

	@Before
	public void start() throws Exception {
		TestSupport.forgetExtensionPrefs();
		// Port 1 on the loopback address is not one LocalServer picks, so these tests get no ad
		// orders.
		AppCore.adApiUrl = "http://127.0.0.1:1/";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The billing key is optional so the two billing cases can be compared. The build type and the
	 * start ad unit are always present.
	 */
	private static EventBundle config(boolean withBillingKey) {
		EventBundle config = new EventBundle();
		if (withBillingKey)
			config.put("iap_publickey", "key");
		config.put("buildType", "test");
		config.put("admob_start", "unit-start");
		return config;
	}

	@Test
	public void initializeWithConfig() {
		AppCore.initialize(activity, config(true), null);

		assertSame(activity, AppCore.activity);
		assertEquals("test", AppCore.idsDictionary.get("buildType"));
		assertEquals("test", Utility.getBuildType());
		assertFalse(AppCore.exiting);
		assertTrue(IapManager.iapReady);
		// IapManager registers itself twice: once always, once when billing is set up
		assertEquals(2, AppCore.extensions.size());
		// Each initialize adds one launch and stores the count as a string preference.
		assertEquals(1, AppCore.launchCount);
		assertEquals("1", Utility.getPreference("launchCount", null));

		// A second initialize counts a second launch but registers nothing twice, so the extension
		// count stays 2.
		AppCore.initialize(activity, config(true), null);
		assertEquals(2, AppCore.launchCount);
		assertEquals(2, AppCore.extensions.size());

		AppCore.onExit(activity);
		assertTrue(AppCore.exiting);
	}

	@Test
	public void withoutBillingKeyIapNeverGetsReady() {
		// With no "iap_publickey", billing is never set up, and only the extension registered in
		// every case remains.
		AppCore.initialize(activity, config(false), null);
		assertFalse(IapManager.iapReady);
		assertEquals(1, AppCore.extensions.size());
	}

	@Test
	public void nullConfigIsRefused() {
		// A valid initialize comes first, so the refused call has a dictionary it must leave in
		// place.
		AppCore.initialize(activity, config(true), null);
		EventBundle before = AppCore.idsDictionary;
		try {
			AppCore.initialize(activity, null, null);
			fail();
		} catch (InvalidParameterException expected) {
		}
		assertSame(before, AppCore.idsDictionary);
	}

	@Test
	public void europeanCountries() {
		// Two-letter codes and an upper-case full name are both accepted, and a null country
		// counts as European. "US" does not.
		assertTrue(AppCore.isEuropeanCountry("FR"));
		assertTrue(AppCore.isEuropeanCountry("NO"));
		assertTrue(AppCore.isEuropeanCountry("UNITED KINGDOM"));
		assertTrue(AppCore.isEuropeanCountry(null));
		assertFalse(AppCore.isEuropeanCountry("US"));
	}
}
