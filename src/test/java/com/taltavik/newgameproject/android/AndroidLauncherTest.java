/*
 * Builds the Android launcher activity under Robolectric and checks what its start wires up:
 * Gdx.app, the platform bridge, the extensions and billing. It then checks how the bridge's
 * platform calls behave: dialogs, exit, the feedback and rate intents, the cinematic activity, and
 * purchases against a payment platform told to answer paid or unpaid. Work handed to the game's
 * render thread runs only when TestSupport.runRenderTasks is called, so checks on game state come
 * after that call. launch() resets extension preferences, billing and the payment answer before
 * building the activity. unpaid() sets the answer back and clears the world.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.badlogic.gdx.Gdx;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.GamePrefs;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.GameSettings;
import com.taltavik.newgameproject.GameManager;
import com.taltavik.newgameproject.help.HelpOverlay;
import com.taltavik.riextensions.AppCore;
import com.taltavik.riextensions.TestSupport;
import com.taltavik.riextensions.iap.IapManager;
import com.taltavik.riextensions.iap.billing.IabHelper;
import com.taltavik.testutil.Headless;
import com.u8.sdk.platform.U8Platform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The Android start under Robolectric (runs in the 'fake-egl' surefire execution, where a test-only
 * EGL lets AndroidApplication.onCreate through). The render thread does not run: tasks posted to
 * it are run by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
	/**
	 * The activity built by Robolectric's setup(), which takes it through its create, start and
	 * resume callbacks.
	 */
	private AndroidLauncher launcher;
	/**
	 * The bridge the launcher created, which the game must see as its platform.
	 */
	private PlatformBridge bridge;

	@Before
	public void launch() throws Exception {
		TestSupport.forgetExtensionPrefs();
		// Points the ad API at port 1 on the loopback address, so its requests stay on the local
		// machine.
		AppCore.adApiUrl = "http://127.0.0.1:1/";
		IabHelper.resetForTest();
		// The payment platform answers unpaid unless a test says otherwise.
		U8Platform.answerPaidForTest(false);
		launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		bridge = launcher.bridge;
		// Initialised after the activity is built, for the tests that read and write preferences
		// directly.
		GamePrefs.init();
	}

	@After
	public void unpaid() {
		U8Platform.answerPaidForTest(false);
		// Cleared because some tests build a world, and a leftover one would reach the next test.
		MainScreen.world = null;
	}

	@Test
	public void launcherStartsGameAndExtensions() {
		assertSame(launcher, Gdx.app);
		assertSame(bridge, GameApp.instance.platform);
		assertSame(launcher, AppCore.activity);
		assertSame(launcher, PlatformBridge.appContext);
		assertNotNull(AppCore.idsDictionary.get("iap_publickey"));
		assertTrue("billing set up", IapManager.iapReady);
		// The launcher registers exactly two extensions.
		assertEquals(2, AppCore.extensions.size());
	}

	/** Frames for about the given time, with the render thread's tasks; the test thread renders. */
	private void run(long millis) throws InterruptedException {
		// Runs by wall-clock time, so the number of frames varies with machine speed. Each frame
		// renders and then drains the render-thread tasks it posted.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			GameApp.instance.render();
			TestSupport.runRenderTasks(launcher);
			Thread.sleep(1);
		}
	}

	private void tap(int x, int y) throws InterruptedException {
		// Pointer 0 is held for about 30 ms, then released, then followed by 100 ms of frames so
		// the release is handled before the next step.
		GameApp.instance.touchDown(x, y, 0, 0);
		run(30);
		GameApp.instance.touchUp(x, y, 0, 0);
		run(100);
	}

	@Test
	public void backLeavesTheHelpPagesForTheLevelMenuAndKeepsTheGame() throws InterruptedException {
		// what the render thread does when its surface comes, over a GL that draws nothing
		Gdx.gl = Gdx.gl20 = Headless.fakeGl();
		// Media players get default media info for any source, so players created during create()
		// have something to report.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// The test thread is marked as the game's main thread, since it renders in place of the
		// render thread.
		GameApp.mainThreadId = Thread.currentThread().getId();
		GameApp.instance.create();
		GameApp.instance.resize(1280, 720);
		MainScreen main = GameManager.gameScreen;
		// Taps the screen centre until the start sequence gives way to play (no sub-screen), for
		// at most 60 s.
		long end = System.currentTimeMillis() + 60000;
		while (main.currentScreen != null && System.currentTimeMillis() < end) {
			tap(640, 360);
			run(300);
		}
		// the HUD's menu button, then HELP in the level menu
		tap(1220, 70);
		assertSame(main.hudScreen, main.currentScreen);
		tap(80, 360);
		assertTrue(GameSettings.currentScreen instanceof HelpOverlay);

		// Back from the help pages returns to the game with the level menu, the HUD screen, still
		// showing.
		launcher.onBackPressed();
		run(100);
		assertSame(main, GameSettings.currentScreen);
		assertSame(main.hudScreen, main.currentScreen);

		// (80, 80) leaves the level menu for play. The back press after it must neither finish the
		// activity nor leave the game.
		tap(80, 80);
		assertNull(main.currentScreen);
		launcher.onBackPressed();
		run(100);
		assertFalse(launcher.isFinishing());
		assertSame(main, GameSettings.currentScreen);
		// inGame stays true, so the back press did not end the level.
		assertTrue(MainScreen.world.inGame);
	}

	@Test
	public void appNameAndVersionComeFromManifest() {
		// Both values are read from the manifest through the bridge.
		assertEquals("Barren Lab", bridge.getAppName());
		assertEquals("1.0", bridge.getVersionName());
	}

	@Test
	public void choiceDialogReturnsPressedButtonToGame() {
		// Each action writes its own index into this one-element array, so the test can see which
		// button's action ran.
		final int[] pressed = { -1 };
		Runnable[] actions = new Runnable[3];
		for (int i = 0; i < actions.length; i++) {
			final int index = i;
			actions[i] = new Runnable() {
				public void run() {
					pressed[0] = index;
				}
			};
		}
		// The three labels pair with the three actions by index, so "B" belongs to action 1.
		GameApp.instance.showDialogWithActions(5, "Choose", "Which one?", new String[] { "A", "B", "C" }, actions);
		// The dialog is shown through the main looper, which is idled to let it appear.
		ShadowLooper.idleMainLooper();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ButtonDialog);
		assertTrue(dialog.isShowing());
		assertTrue(TestSupport.showsText(dialog.getWindow().getDecorView(), "Which one?"));
		Button b = TestSupport.findButton(dialog.getWindow().getDecorView(), "B");
		assertNotNull(b);
		b.performClick();
		assertFalse(dialog.isShowing());
		// The click closes the dialog at once, but the chosen action only runs on the render
		// thread.
		assertEquals("not before the render thread runs", -1, pressed[0]);

		TestSupport.runRenderTasks(launcher);
		assertEquals(1, pressed[0]);
		// pendingChoice reads -1 again once the choice has been delivered.
		assertEquals(-1, PlatformBridge.pendingChoice);
	}

	@Test
	public void exitAsksAndExitsOnYes() {
		// exitGame only asks: "No" leaves the activity running and "Yes" finishes it. Each click
		// is followed by the render tasks and an idle main looper, so the answer reaches the
		// activity before the check.
		bridge.exitGame();
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.showsText(dialog.getWindow().getDecorView(), "Do you want to exit the lab?"));

		TestSupport.findButton(dialog.getWindow().getDecorView(), "No").performClick();
		TestSupport.runRenderTasks(launcher);
		ShadowLooper.idleMainLooper();
		assertFalse(launcher.isFinishing());

		bridge.exitGame();
		ShadowLooper.idleMainLooper();
		dialog = ShadowDialog.getLatestDialog();
		TestSupport.findButton(dialog.getWindow().getDecorView(), "Yes").performClick();
		TestSupport.runRenderTasks(launcher);
		ShadowLooper.idleMainLooper();
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void feedbackAndRateStartTheirIntents() {
		bridge.sendFeedback();
		Intent mail = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail intent carries one recipient and a subject built from the app name and version.
		assertEquals("support@gamestudio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Barren Lab v1.0 Android Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		bridge.rateApp();
		Intent rate = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Rating opens a market URI for the app's store page.
		assertEquals("market://details?id=com.elrerex.ycdxc.mi", rate.getDataString());
	}

	@Test
	public void cinematicActivityStartsWithItsExtras() {
		// true asks for a skip button; the extras carry the video name and that flag to the new
		// activity.
		bridge.playCinematic("beginning", true);
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(CinematicVideoView.class.getName(), intent.getComponent().getClassName());
		assertEquals("beginning", intent.getStringExtra("videoName"));
		assertTrue(intent.getBooleanExtra("showButton", false));

		CinematicVideoView video = Robolectric.buildActivity(CinematicVideoView.class, intent).setup().get();
		Button skip = TestSupport.findButton(video.getWindow().getDecorView(), "Skip");
		assertNotNull(skip);
		assertFalse(video.isFinishing());
		skip.performClick();
		assertTrue(video.isFinishing());

		// The same intent with the flag off builds an activity with no Skip button.
		intent.putExtra("showButton", false);
		video = Robolectric.buildActivity(CinematicVideoView.class, intent).setup().get();
		assertNull(TestSupport.findButton(video.getWindow().getDecorView(), "Skip"));
	}

	@Test
	public void unpaidPurchaseReachesPaymentAndChangesNothing() {
		// The stored lock value and firstLaunch false describe a game not yet bought; an unpaid
		// answer must leave both as they were.
		GamePrefs.putString("SYS_LINUX_32", "0xG070H311");
		GameManager.firstLaunch = false;
		bridge.purchase("buyGame");
		ShadowLooper.idleMainLooper();
		TestSupport.runRenderTasks(launcher);

		// The product id sent to the payment platform shows how purchase names map: buyGame to
		// full_game, keyCard to keycard.
		assertEquals("full_game", U8Platform.getInstance().getLastPayParams().getProductId());
		assertEquals("0xG070H311", GamePrefs.getString("SYS_LINUX_32", null));
		assertFalse(GameManager.firstLaunch);

		bridge.purchase("keyCard");
		ShadowLooper.idleMainLooper();
		TestSupport.runRenderTasks(launcher);
		assertEquals("keycard", U8Platform.getInstance().getLastPayParams().getProductId());
	}

	@Test
	public void paidFullGameUnlocks() {
		GamePrefs.putString("SYS_LINUX_32", "0xG070H311");
		GameManager.firstLaunch = false;
		U8Platform.answerPaidForTest(true);
		bridge.purchase("buyGame");
		ShadowLooper.idleMainLooper();
		TestSupport.runRenderTasks(launcher);

		// A paid full game removes the lock value and sets firstLaunch again.
		assertNull(GamePrefs.getString("SYS_LINUX_32", null));
		assertTrue(GameManager.firstLaunch);
	}

	@Test
	public void keyCardAddsOneOnlyWhenPaid() throws Exception {
		GamePrefs.putString("unlock_key_card", "0");
		bridge.purchase("keyCard");
		ShadowLooper.idleMainLooper();
		TestSupport.runRenderTasks(launcher);
		// While unpaid, the key card count stays at "0".
		assertEquals("unpaid: no card", "0", GamePrefs.getString("unlock_key_card", null));

		// The paid run has a world with a player in place, and the count is reset to "0", so the
		// rise to "1" is measured from there.
		TestSupport.worldWithPlayer();
		GamePrefs.putString("unlock_key_card", "0");

		U8Platform.answerPaidForTest(true);
		bridge.purchase("keyCard");
		ShadowLooper.idleMainLooper();
		TestSupport.runRenderTasks(launcher);

		assertEquals("1", GamePrefs.getString("unlock_key_card", null));
	}
}
