package com.taltavik.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.taltavik.log.Logger;

/**
 * Hands out a stable int id for every animation name, plus the static app helpers (random
 * numbers, threads, dialogs, links) that game code calls without a GameApp at hand.
 */
public class AnimRegistry {

	// Ids are asked for from static initialisers, which can run before init(); the registry is
	// therefore created on first use and never renumbered.
	private static ObjectIntMap<String> idsByName;
	private static Array<String> namesById;

	public static synchronized void init() {
		// Repeated calls keep the existing maps, so ids already handed out stay valid.
		if (idsByName == null) {
			idsByName = new ObjectIntMap<String>();
			namesById = new Array<String>();
		}
	}

	/**
	 * @param name animation name as in the skeleton
	 * @return the id of the name; a new name gets the next free id
	 */
	public static synchronized int getAnimationId(String name) {
		init();
		int id = idsByName.get(name, -1);
		// Ids start at 0, so -1 never clashes with a real id.
		if (id == -1) {
			// Ids follow first use: "walk" then "run" get 0 and 1; asking for "walk" again gives
			// 0.
			id = namesById.size;
			namesById.add(name);
			idsByName.put(name, id);
		}
		return id;
	}

	/**
	 * @return the animation name of an id, or null for an id never handed out
	 */
	public static synchronized String getAnimationName(int id) {
		init();
		// Also covers -1, the currentAnimationId of a renderer that has played nothing yet.
		return id >= 0 && id < namesById.size ? namesById.get(id) : null;
	}

	/**
	 * @return a random index in 0..n-1
	 */
	public static int randomIndex(int n) {
		return GameApp.instance.random.nextInt(n);
	}

	/**
	 * @return a random int from min up to, but not including, max
	 */
	public static int randomInRange(int min, int max) {
		// nextFloat is below 1, so min 3 and max 7 give 3 + 0..3.99 truncated, i.e. 3..6. min ==
		// max returns min.
		return min + (int) (GameApp.instance.random.nextFloat() * (max - min));
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag, so the caller can still see it; the sleep ends early.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Queues a task for the render thread.
	 */
	public static void postRunnable(Runnable task) {
		Gdx.app.postRunnable(task);
	}

	public static void showDialog(int id, String title, String text, String[] buttons) {
		GameApp.instance.showDialog(id, title, text, buttons);
	}

	/**
	 * Shows a dialog; the action of the pressed button (null for none) runs on the render thread.
	 */
	public static void showDialogWithActions(int id, String title, String text, String[] buttons, Runnable[] actions) {
		GameApp.instance.showDialogWithActions(id, title, text, buttons, actions);
	}

	/**
	 * Shows a message with one OK button.
	 */
	public static void showMessage(String title, String text) {
		GameApp.instance.showOkDialog(2, title, text);
	}

	public static void showError(String text, Exception e) {
		Logger.logException(text, e);
		showMessage("Error", text);
	}

	// The platforms have no progress view; the progress text goes to the log.
	public static void showProgress(String text, boolean cancelable) {
		Logger.log("progress: " + text);
	}

	public static void hideProgress() {
		Logger.log("progress done");
	}

	public static void openUrl(String url) {
		Gdx.net.openURI(url);
	}

	public static void sendFeedback() {
		GameApp.instance.platform.sendFeedback();
	}

	/**
	 * Exits the game. Platform.exitGame asks first and then calls this, so this must not call it.
	 */
	public static void exitGame() {
		GameApp.instance.exit();
	}
}
