/*
 * Drives buying the full game, buying a keycard and restoring purchases from StoreManager down to
 * the local validation server, checking the result code, the recorded purchase, the completion
 * callback, the game prefs and the bodies the server received. Each test arms the billing helper
 * through its test hooks, starts one store call, then polls with TestSupport.waitFor, because the
 * result arrives off the test thread. Billing hooks, StoreManager's last result and purchase,
 * GameManager.firstLaunch and the prefs are static, so start and stop reset them around every
 * test.
 */
package com.taltavik.riextensions.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltavik.engine.GamePrefs;
import com.taltavik.engine.PurchaseCallback;
import com.taltavik.engine.StoreManager;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.newgameproject.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.AppCore;
import com.taltavik.riextensions.LocalServer;
import com.taltavik.riextensions.TestSupport;
import com.taltavik.riextensions.iap.billing.IabHelper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Google-style store path (StoreManager -> IapManager -> billing stand-in -> validation
 * server). The billing stand-in answers unpaid unless the test makes it answer paid; the
 * validation server is a local one.
 */
@RunWith(RobolectricTestRunner.class)
public class StorePurchaseTest {
	private LocalServer server;
	/**
	 * Counted down only by the callback, so a count of 0 proves onComplete ran; one count suits
	 * the single purchase each test makes.
	 */
	private final CountDownLatch completed = new CountDownLatch(1);
	private final PurchaseCallback callback = new PurchaseCallback() {
		@Override
		public void onComplete() {
			completed.countDown();
		}
	};

	@Before
	public void start() throws Exception {
		TestSupport.forgetExtensionPrefs();
		AppCore.adApiUrl = "http://127.0.0.1:1/";
		IabHelper.resetForTest();
		// The server answers valid by default; paidPurchaseRefusedByServerChangesNothing replaces
		// the answer before buying.
		server = new LocalServer("{\"is_valid_purchase\":\"1\"}");
		IapManager.validationUrl = server.url("/iap/validate_iap/validate.php");
		// Robolectric creates, starts and resumes the launcher activity, so the store path runs
		// inside a live activity.
		Robolectric.buildActivity(AndroidLauncher.class).setup();
		GamePrefs.init();
		// The two prefs seeded here are what the tests read back: SYS_LINUX_32 must keep its value
		// unless the full game is granted, and SYS_LINUX_64 must survive a restore.
		GamePrefs.putString("SYS_LINUX_64", "1A4");
		GamePrefs.putString("SYS_LINUX_32", "0xG070H311");
		GameManager.firstLaunch = false;
		// The waits below poll lastResultCode for any value but 0, so it must start at 0 in every
		// test.
		StoreManager.lastResultCode = 0;
		StoreManager.lastPurchase = null;
	}

	@After
	public void stop() {
		// Cleared because paidKeycardAddsOneCard builds a world with TestSupport.worldWithPlayer.
		MainScreen.world = null;
		IabHelper.resetForTest();
		server.stop();
	}

	@Test
	public void unpaidPurchaseChangesNothing() throws Exception {
		StoreManager.buyFullGame(callback);
		// Waits up to 10 seconds for any result code.
		assertTrue(TestSupport.waitFor(() -> StoreManager.lastResultCode != 0, 10000));

		assertEquals(105, StoreManager.lastResultCode);
		assertNull(StoreManager.lastPurchase);
		// A short wait that must time out: no callback may follow an unpaid answer.
		assertFalse(completed.await(200, TimeUnit.MILLISECONDS));
		assertEquals("0xG070H311", GamePrefs.getString("SYS_LINUX_32", null));
		// An unpaid answer never reaches the validation server.
		assertEquals("nothing to validate", 0, server.requests.size());
	}

	@Test
	public void paidPurchaseAcceptedByServerUnlocksFullGame() throws Exception {
		IabHelper.answerPaidForTest("full_game");
		StoreManager.buyFullGame(callback);
		// Waits on the callback rather than the result code, since success is seen through
		// onComplete.
		assertTrue(TestSupport.waitFor(() -> completed.getCount() == 0, 10000));

		// Granting the full game removes the SYS_LINUX_32 pref seeded in start.
		assertNull(GamePrefs.getString("SYS_LINUX_32", null));
		assertEquals("full_game", StoreManager.lastPurchase.productId);
		assertEquals(1, server.requests.size());
		// The single body carries the SKU as app_id, a product_id, and the token the billing
		// helper made for this order as purchase_id.
		String body = server.requests.get(0);
		assertTrue(body, body.contains("app_id=full_game"));
		assertTrue(body, body.contains("product_id=com.elrerex.ycdxc.mi"));
		assertTrue(body, body.contains("purchase_id=token."));
	}

	@Test
	public void paidPurchaseRefusedByServerChangesNothing() throws Exception {
		// Billing now answers paid but the server refuses, so validation runs once and must still
		// grant nothing.
		server.answer = "{\"is_valid_purchase\":\"0\"}";
		IabHelper.answerPaidForTest("full_game");
		StoreManager.buyFullGame(callback);
		assertTrue(TestSupport.waitFor(() -> StoreManager.lastResultCode != 0, 10000));

		assertEquals(1, server.requests.size());
		assertNull(StoreManager.lastPurchase);
		assertFalse(completed.await(200, TimeUnit.MILLISECONDS));
		assertEquals("0xG070H311", GamePrefs.getString("SYS_LINUX_32", null));
	}

	@Test
	public void paidKeycardAddsOneCard() throws Exception {
		// The keycard purchase is made with a world that has a player; stop clears that world.
		TestSupport.worldWithPlayer();
		// Starting from 0, one paid keycard must give exactly 1.
		GamePrefs.putString("unlock_key_card", "0");
		IabHelper.answerPaidForTest("get_keycard");
		StoreManager.buyKeycard(callback);
		assertTrue(TestSupport.waitFor(() -> completed.getCount() == 0, 10000));
		assertEquals("1", GamePrefs.getString("unlock_key_card", null));
		assertEquals("get_keycard", StoreManager.lastPurchase.productId);
	}

	@Test
	public void restoreAtStartUnlocksOwnedGame() throws Exception {
		// Marks full_game as bought earlier, which is what the restore's inventory query finds.
		IabHelper.ownForTest("full_game");
		StoreManager.restorePurchases();
		// Waits for both effects of the restore: the pref removed and firstLaunch set back to true
		// after start set it false.
		assertTrue(TestSupport.waitFor(() -> GamePrefs.getString("SYS_LINUX_32", null) == null && GameManager.firstLaunch, 10000));
		assertTrue(GameManager.firstLaunch);
		// The restore leaves SYS_LINUX_64 as seeded.
		assertEquals("1A4", GamePrefs.getString("SYS_LINUX_64", null));
	}

	@Test
	public void restoreWithoutPurchaseChangesNothing() throws Exception {
		StoreManager.restorePurchases();
		// Waits 1.5 seconds and expects the timeout, because nothing is owned.
		assertFalse(TestSupport.waitFor(() -> GamePrefs.getString("SYS_LINUX_32", null) == null, 1500));
		assertFalse(GameManager.firstLaunch);
	}
}
