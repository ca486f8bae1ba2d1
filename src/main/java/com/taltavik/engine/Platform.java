package com.taltavik.engine;

/**
 * The services the game asks of the system it runs on (Android, desktop).
 */
public interface Platform {

	/** Hands the platform the view the game draws into. */
	void setView(Object view);

	/** Starts the purchase of a product ("keyCard", "buyGame"). */
	void purchase(String message);

	/** Shows a dialog with one button per item; the pressed index goes to GameApp.onDialogResult. */
	void showChoiceDialog(String title, String message, String[] items);

	void playCinematic(String videoName, boolean showButton);

	void setOption(String name, boolean value);

	/** @return true when a gamepad is connected */
	boolean hasGamepad();

	/** @return the length of an audio asset (path without ".ogg") in milliseconds, negative if unknown */
	int getAudioDuration(String path);

	/** Asks for the view to be redrawn; called every frame. */
	void invalidateView();

	void login();

	/** Asks the player whether to exit, and exits. */
	void exitGame();

	String getAppName();

	String getVersionName();

	/**
	 * AnimRegistry.sendFeedback forwards here.
	 */
	void sendFeedback();

	/** Opens the store page where the game can be rated. */
	void rateApp();

	String getDeviceModel();

	void onResume();

	/** @return the device's total memory in megabytes */
	int getTotalMemoryMb();
}
