package com.taltavik.riextensions;

/**
 * Activity lifecycle events that AppCore forwards to every registered extension (see
 * AppCore.extensions). onExit and onBackKey have empty defaults, since not every extension
 * cares about them.
 */
public interface ActivityListener {
	void onStart();

	void onRestart(Object activity);

	void onResume(Object activity);

	void onPause(Object activity);

	void onStop();

	void onDestroy(Object activity);

	/**
	 * Receives the result of an activity started for a result, matched by requestCode.
	 */
	void onActivityResult(int requestCode, int resultCode, Object data);

	default void onExit(Object activity) {
	}

	default void onBackKey(Object activity) {
	}
}
