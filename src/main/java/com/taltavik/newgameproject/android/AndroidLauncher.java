package com.taltavik.newgameproject.android;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.taltavik.analytics.MobileAnalytics;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.GamePrefs;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.GameSettings;
import com.taltavik.newgameproject.GameManager;
import com.taltavik.riextensions.AppCore;
import com.taltavik.riextensions.utilities.EventBundle;
import com.u8.sdk.U8Code;
import com.u8.sdk.platform.U8InitListener;
import com.u8.sdk.platform.U8Platform;

/**
 * The Android start: sets up the extensions (AppCore), the payment SDK and libGDX with the game,
 * forwards the activity lifecycle to the extensions and grants what a payment has bought.
 */
public class AndroidLauncher extends AndroidApplication implements U8InitListener {
	/**
	 * What PlatformBridge.purchase is paying for ("keyCard" or "buyGame"), kept for the payment
	 * result.
	 */
	public static String sharedMessage;

	PlatformBridge bridge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// AppCore is set up before the game starts, so the lifecycle calls below find it ready.
		AppCore.initialize(this, extensionConfig(), null);
		// This activity is the SDK's listener, which is how onPayResult gets called.
		U8Platform.getInstance().init(this, this);

		bridge = new PlatformBridge(this);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// No motion sensors are read. The screen stays on and the system bars stay hidden.
		config.useAccelerometer = false;
		config.useCompass = false;
		config.useImmersiveMode = true;
		config.useWakelock = true;
		initialize(new GameApp(bridge), config);
		// The view exists only once initialize has run, so the bridge gets it after that.
		bridge.setView(graphics.getView());
	}

	/**
	 * The keys the extensions read. No ad network, Flurry key or Play licence key is configured in
	 * this build; iap_publickey must still be there, or IapManager never gets ready and the store
	 * waits for ever.
	 */
	static EventBundle extensionConfig() {
		EventBundle config = new EventBundle();
		config.put("iap_publickey", "");
		config.put("flurry_key", null);
		config.put("buildType", "release");
		config.put("voided_api_auth_token", null);
		config.put("admob_start", null);
		config.put("unity_start", null);
		config.put("applovin_start", null);
		config.put("yahoo_start", null);
		config.put("admob_middle", null);
		config.put("unity_middle", null);
		config.put("applovin_middle", null);
		config.put("yahoo_middle", null);
		config.put("unityVideo_video", null);
		config.put("yahoo_video", null);
		config.put("admobVideo_unitID", null);
		config.put("yahoo_native_key", null);
		config.put("facebook_NativeAd_key", null);
		config.put("admob_nativeAd_key", null);
		return config;
	}

	/**
	 * The payment SDK's answer to PlatformBridge.launchPayment. A paid key card adds one card to
	 * the player; the paid full game is unlocked as the store's purchase path does it. Anything
	 * else grants nothing.
	 */
	@Override
	public void onPayResult(int code, String msg) {
		// Any code other than success, a cancel included, grants nothing.
		if (code != U8Code.CODE_PAY_SUCCESS)
			return;
		// Read now, so a later purchase cannot change what this result grants.
		final String product = sharedMessage;
		// The grant changes game state, so it runs on the render thread.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// PlatformBridge.purchase must have set sharedMessage, since equals is called on
				// it.
				if (product.equals("keyCard")) {
					MainScreen.world.player.addKeyCards(1);
				} else if (product.equals("buyGame")) {
					GamePrefs.putString("SYS_LINUX_32", null);
					GameManager.firstLaunch = true;
					MobileAnalytics.flushLog();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppCore.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Every extension gets onRestart in list order. onDestroy below works the same way.
		for (int i = 0; i < AppCore.extensions.size(); i++)
			AppCore.extensions.get(i).onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppCore.onResume(this);
		bridge.onResume();
	}

	@Override
	protected void onPause() {
		// Extensions pause and stop before the activity does, and they start and resume after it.
		AppCore.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		AppCore.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		AppCore.onExit(this);
		for (int i = 0; i < AppCore.extensions.size(); i++)
			AppCore.extensions.get(i).onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Extensions see each activity result before the activity does.
		AppCore.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The back key goes to the screen the game shows, on the render thread; the activity stays.
	 */
	@Override
	public void onBackPressed() {
		AppCore.onBackKey(this);
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				GameSettings.instance.backPressed();
			}
		});
	}
}
