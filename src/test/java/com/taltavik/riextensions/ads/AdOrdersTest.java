/*
 * Checks how AdManager builds its per-spot orders of CachedCount entries, first from the defaults
 * and then from the orders the ad server returns. The server's private static tables are read by
 * reflection through the field helper. A LocalServer answers every request with the ORDERS JSON.
 * Because the statics outlive a test, each test clears the stored ad orders and the cached
 * extension preferences first, and afterwards stops the server and drops the listener. The orders
 * are fetched asynchronously, so the server tests poll with TestSupport.waitFor until the tables
 * change.
 */
package com.taltavik.riextensions.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taltavik.riextensions.AppCore;
import com.taltavik.riextensions.LocalServer;
import com.taltavik.riextensions.TestSupport;
import com.taltavik.riextensions.utilities.EventBundle;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad orders: the defaults, and the orders the ad server sends at start-up.
 */
@RunWith(RobolectricTestRunner.class)
public class AdOrdersTest {
	/**
	 * The start spot lists admob with timeout 7, cache count 3 and unit "unit-1", followed by
	 * unity with only a timeout of 9. One video network has timeout 20, cache count 2 and unit
	 * "video-1".
	 */
	private static final String ORDERS = "{\"ads\":[{\"spot\":\"start\",\"order\":["
			+ "{\"name\":\"admob\",\"timeout\":\"7\",\"maxCacheCount\":\"3\",\"adUnitId\":\"unit-1\",\"resetCacheCountOnExit\":\"true\"},"
			+ "{\"name\":\"unity\",\"timeout\":\"9\"}]}],"
			+ "\"videoAds\":[{\"name\":\"unityVideo\",\"timeout\":\"20\",\"maxCacheCount\":\"2\",\"adUnitId\":\"video-1\"}]}";

	private LocalServer server;
	private Activity activity;

	@Before
	public void start() throws Exception {
		TestSupport.forgetExtensionPrefs();
		AppCore.adOrders = null;
		server = new LocalServer(ORDERS);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
		AppCore.adOrders = null;
		AdManager.setListener(null);
	}

	/** A network that always fills. */
	public static class FilledAd extends AdNetwork {
		/**
		 * Every load reports success, so an ad can load without a real ad network.
		 */
		public boolean load(String adspot, String networkConfig) {
			return true;
		}

		public void cancel() {
		}
	}

	private static EventBundle config() {
		EventBundle config = new EventBundle();
		config.put("admob_start", "unit-start");
		return config;
	}

	/**
	 * The null argument works because only static fields are read.
	 */
	private static Object field(String name) throws Exception {
		Field f = AdManager.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/**
	 * Checked exceptions are wrapped, so this can be called inside the waitFor condition.
	 */
	private static CachedCount[] startOrder() {
		try {
			return (CachedCount[]) ((EventBundle) field("interstitialOrders")).get("start");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static CachedCount[] videoOrder() {
		try {
			return (CachedCount[]) field("videoOrders");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void defaultOrdersHoldTimeoutAndCacheCount() throws Exception {
		// This URL is never served, so only the default orders are built.
		AppCore.adApiUrl = "http://127.0.0.1:1/";
		AppCore.initialize(activity, config(), null);

		// The default start entry takes its prefix "admob" and its suffix from the config's
		// "admob_start" value, with a limit of 30 and a count of 1.
		CachedCount[] start = (CachedCount[]) ((EventBundle) field("interstitialOrders")).get("start");
		assertEquals("admob", start[0].prefix);
		assertEquals("unit-start", start[0].suffix);
		assertEquals(30, start[0].limit);
		assertEquals(1, start[0].count);
		// The default end entry has a 300-second limit and a count of 999, the same as its default
		// count.
		CachedCount[] end = (CachedCount[]) ((EventBundle) field("interstitialOrders")).get("end");
		assertEquals("300-second timeout", 300, end[0].limit);
		assertEquals(999, end[0].count);
		assertEquals(999, end[0].defaultCount);
	}

	@Test
	public void ordersFromTheAdServerAreParsed() throws Exception {
		AppCore.adApiUrl = server.url("/adManager/adapi2.php");
		AppCore.initialize(activity, config(), null);
		// Polls for up to 20 seconds until AdManager is initialized, the start order has been
		// replaced by the two-entry server order, and the video order is filled.
		assertTrue("ad orders parsed", TestSupport.waitFor(() -> AdManager.initialized && startOrder().length == 2
				&& videoOrder()[0] != null, 20000));

		assertNotNull(AppCore.adOrders);
		// The first request's body is the failure message, so a mismatch shows what was sent.
		assertTrue(server.requests.get(0), server.requests.get(0).contains("platform=android"));
		CachedCount[] start = startOrder();
		assertEquals(2, start.length);
		assertEquals("admob", start[0].prefix);
		assertEquals(7, start[0].limit);
		assertEquals(3, start[0].count);
		// The key joins prefix, spot and unit id with underscores: "admob" + "start" + "unit-1".
		assertEquals("admob_start_unit-1", start[0].key);
		// maxCacheCount and adUnitId carry over to the next entry
		assertEquals("unity", start[1].prefix);
		assertEquals(9, start[1].limit);
		assertEquals(3, start[1].count);
		assertEquals("unit-1", start[1].suffix);

		// The video key has no spot part: "unityVideo" + "video-1".
		CachedCount[] video = videoOrder();
		assertEquals(1, video.length);
		assertEquals(20, video[0].limit);
		assertEquals(2, video[0].count);
		assertEquals("unityVideo_video-1", video[0].key);
	}

	@Test
	public void listenerHearsOfAnAdThatIsDownloaded() throws Exception {
		AppCore.adApiUrl = server.url("/adManager/adapi2.php");
		AppCore.initialize(activity, config(), null);
		assertTrue(TestSupport.waitFor(() -> AdManager.initialized, 20000));
		((EventBundle) field("adClasses")).put("admob", FilledAd.class);
		final List<Boolean> downloadedWhenLoaded = new CopyOnWriteArrayList<Boolean>();
		AdManager.setListener(new AdListener() {
			// Records whether AdManager already counts the spot as downloaded when the callback
			// runs.
			public void onAdLoaded(String adspot) {
				downloadedWhenLoaded.add(AdManager.isDownloaded(adspot));
			}

			public void onAdFailed(String adspot) {
			}
		});

		AdManager.downloadAd("start");
		// The ad loads asynchronously, so the test waits up to 10 seconds for the first callback.
		assertTrue("ad loaded", TestSupport.waitFor(() -> !downloadedWhenLoaded.isEmpty(), 10000));
		assertTrue("downloaded when the listener hears of it", downloadedWhenLoaded.get(0));
	}
}
