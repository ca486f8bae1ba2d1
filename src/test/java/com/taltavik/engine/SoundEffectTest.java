/*
 * Starts a headless GameApp whose TestPlatform reports 20 ms audio durations, so a played sound
 * ends soon after play. Its listener records each end-of-playback callback by playback id. Tests
 * wait well past that length, then run the pending render-thread tasks before checking what ended.
 */
package com.taltavik.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.taltavik.testutil.Headless;
import com.taltavik.testutil.TestPlatform;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The end of a sound's playback, which DualTrackSound waits for to go from the intro to the loop,
 * and a disabled sound (the snail's when it is force-summoned).
 */
public class SoundEffectTest {
	private final List<Long> ended = new ArrayList<Long>();
	private final PlaybackListener listener = new PlaybackListener() {
		@Override
		public void onPlaybackEvent(SoundEffect effect, long playbackId) {
			ended.add(playbackId);
		}
	};

	@Before
	public void setUp() {
		Headless.start();
		TestPlatform platform = new TestPlatform();
		// 20 ms keeps each playback far shorter than the 200 ms waits below.
		platform.audioDurationMs = 20;
		new GameApp(platform);
		SoundEffect.init();
	}

	private static void waitMs(long ms) throws InterruptedException {
		Thread.sleep(ms);
	}

	@Test
	public void endOfPlaybackIsToldOnTheRenderThread() throws InterruptedException {
		SoundEffect intro = SoundEffect.create(1, "audio/sound/test/intro").load();
		long id = intro.play(1, 1, 0, false, listener);
		waitMs(200);
		// The wait alone delivers nothing; the end is queued for the render thread, and only
		// Headless.runPending hands it to the listener.
		assertEquals("not before the render thread runs", 0, ended.size());
		Headless.runPending();
		assertEquals(1, ended.size());
		assertEquals(id, (long) ended.get(0));
	}

	@Test
	public void stoppedPlaybackDoesNotEnd() throws InterruptedException {
		SoundEffect intro = SoundEffect.create(1, "audio/sound/test/intro").load();
		long id = intro.play(1, 1, 0, false, listener);
		// Stopped before its 20 ms end, the playback reports no end, even after the wait and
		// runPending.
		intro.stop(id);
		waitMs(200);
		Headless.runPending();
		assertEquals(0, ended.size());
	}

	@Test
	public void disabledSoundDoesNotPlay() {
		SoundEffect snail = SoundEffect.create(1, "audio/sound/test/snail").load();
		snail.setEnabled(false);
		// A disabled sound's play returns -999 instead of a playback id; once it is enabled again,
		// play returns something else.
		assertEquals(-999, snail.play(true));
		snail.setEnabled(true);
		assertNotEquals(-999, snail.play(true));
	}
}
