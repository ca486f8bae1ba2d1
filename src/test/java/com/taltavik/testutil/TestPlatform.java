package com.taltavik.testutil;

import com.taltavik.engine.GameApp;
import com.taltavik.engine.Platform;

import java.util.ArrayList;
import java.util.List;

/**
 * The Platform of the tests: it keeps what the game asked for, and a test answers the dialogs.
 * Purchases are answered unpaid (nothing is granted).
 */
public class TestPlatform implements Platform {
	public String[] lastDialog;
	public final List<String> purchases = new ArrayList<String>();
	/**
	 * Stays -1 unless a test sets it; getAudioDuration hands it back for any path.
	 */
	public int audioDurationMs = -1;
	public boolean exitAsked;
	public int rateCalls;

	/**
	 * Presses a button of the open dialog, as the platform's dialog does: the game hears it on its
	 * render thread (the test thread).
	 */
	public void answer(int button) {
		// Cleared before the game hears the answer, so a dialog the game opens in reply is kept.
		lastDialog = null;
		GameApp.instance.onDialogResult(button);
	}

	@Override
	public void setView(Object view) {
	}

	@Override
	public void purchase(String message) {
		purchases.add(message);
	}

	@Override
	public void showChoiceDialog(String title, String message, String[] items) {
		// Title, message, then the items: two items give an array of four.
		lastDialog = new String[items.length + 2];
		lastDialog[0] = title;
		lastDialog[1] = message;
		System.arraycopy(items, 0, lastDialog, 2, items.length);
	}

	@Override
	public void playCinematic(String videoName, boolean showButton) {
	}

	@Override
	public void setOption(String name, boolean value) {
	}

	@Override
	public boolean hasGamepad() {
		return false;
	}

	@Override
	public int getAudioDuration(String path) {
		return audioDurationMs;
	}

	@Override
	public void invalidateView() {
	}

	@Override
	public void login() {
	}

	@Override
	public void exitGame() {
		exitAsked = true;
	}

	@Override
	public String getAppName() {
		return "Barren Lab";
	}

	@Override
	public String getVersionName() {
		return "1.0";
	}

	@Override
	public void sendFeedback() {
	}

	@Override
	public void rateApp() {
		rateCalls++;
	}

	@Override
	public String getDeviceModel() {
		return "test";
	}

	@Override
	public void onResume() {
	}

	@Override
	public int getTotalMemoryMb() {
		return 2048;
	}
}
