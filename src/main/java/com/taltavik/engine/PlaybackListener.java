package com.taltavik.engine;

/**
 * Told when a playback started through SoundEffect.play(..., listener) ends.
 */
public interface PlaybackListener {

	/**
	 * Runs on the render thread, only for playbacks that did not loop and were not stopped before
	 * their timed end.
	 */
	void onPlaybackEvent(SoundEffect effect, long playbackId);
}
