package com.taltavik.engine;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.testutil.Headless;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A music zone's track: leaving and coming back plays the track anew, and a track that fails to
 * load lets the zone stop it and try again.
 */
public class MusicTrackTest {
	private final List<Integer> played = Collections.synchronizedList(new ArrayList<Integer>());
	private int loads;
	private boolean loadFails;
	private Audio audio;

	@Before
	public void setUp() {
		Headless.start();
		audio = Gdx.audio;
		MusicTrack.init();
		// each newMusic is a new track; its disposal takes a while, as a real backend's may
		Gdx.audio = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[]{Audio.class}, (proxy, method, args) -> {
			if (!method.getName().equals("newMusic")) {
				return null;
			}
			// n numbers the loads, so played records which load each play came from.
			final int n = ++loads;
			if (loadFails) {
				throw new GdxRuntimeException("Couldn't load " + args[0]);
			}
			return Proxy.newProxyInstance(Music.class.getClassLoader(), new Class<?>[]{Music.class}, (music, call, callArgs) -> {
				if (call.getName().equals("play")) {
					played.add(n);
				} else if (call.getName().equals("dispose")) {
					// Disposal is slowed, so a play right after stop overlaps the old track's
					// disposal.
					AnimRegistry.sleep(200L);
				}
				Class<?> type = call.getReturnType();
				// A proxy must not return null for a primitive return type, so boolean and float
				// get values; everything else gets null.
				return type == boolean.class ? Boolean.FALSE : type == float.class ? 0f : null;
			});
		});
	}

	@After
	public void tearDown() {
		Gdx.audio = audio;
	}

	@Test
	public void playAfterStopPlaysANewlyLoadedTrack() {
		MusicTrack track = new MusicTrack(1, "audio/music/lab", -1);
		track.play();
		track.stop();
		track.play();
		// Waits up to about a second for the second play to be recorded.
		for (int i = 0; i < 100 && played.size() < 2; i++) {
			AnimRegistry.sleep(10L);
		}
		// The second play must come from a second load, not from the stopped track.
		assertEquals("[1, 2]", played.toString());
	}

	/**
	 * The timeout fails the test if stop or play hangs on a track that never loaded.
	 */
	@Test(timeout = 5000)
	public void trackThatFailsToLoadCanBeStoppedAndPlayedAgain() {
		loadFails = true;
		MusicTrack track = new MusicTrack(1, "audio/music/none", -1);
		track.play();
		track.stop();
		track.play();
		track.stop();
		// Each play after a failed load tries again: two plays, two loads.
		assertEquals(2, loads);
	}
}
