/*
 * Puts two location tracks on one cinematic, one with its last key at frame 5 and one at frame 20,
 * and steps both frame by frame while watching pendingActors. A backward pass of the short track
 * after a rewind must lower the count by one again.
 */
package com.taltavik.cinematic;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.Position;

import org.junit.Test;

/**
 * A cinematic's actor tracks: each tells the cinematic once that it has finished, so a short track
 * does not end the cinematic while a longer one still runs.
 */
public class CinematicTrackTest {
	/**
	 * The actor starts at the origin, matching the first key; update and draw do nothing.
	 */
	private static GameObject actor() {
		GameObject actor = new GameObject() {
			@Override
			public void update() {
			}

			@Override
			public void draw(PolygonSpriteBatch polygonSpriteBatch, Position position) {
			}
		};
		actor.position = new Position(0, 0);
		return actor;
	}

	/**
	 * Two LINEAR keys move x from 0 at time 0 to 50 at lastFrame, so lastFrame sets how long the
	 * track runs.
	 */
	private static CinematicTrack track(Cinematic cinematic, int lastFrame) {
		String json = "{Location: [{x: 0, y: 0, z: 0, time: 0, interpolation: LINEAR},"
				+ " {x: 50, y: 0, z: 0, time: " + lastFrame + ", interpolation: LINEAR}]}";
		CinematicTrack track = CinematicTrack.create(new JsonReader().parse(json), cinematic, actor());
		track.setOwner(actor());
		return track;
	}

	@Test
	public void finishedTrackTellsTheCinematicOnce() {
		Cinematic cinematic = new Cinematic("door", new float[]{0, 0}, new float[]{0, 0, 10, 10}, new Dictionary<String, String>(), null);
		CinematicTrack shortTrack = track(cinematic, 5);
		CinematicTrack longTrack = track(cinematic, 20);
		// Set by hand to the two tracks; 12 frames pass frame 5 but not frame 20, so only the
		// short track counts down, leaving 1.
		cinematic.pendingActors = 2;
		for (int frame = 0; frame < 12; frame++) {
			shortTrack.update();
			longTrack.update();
		}
		assertEquals("the long track still runs", 1, cinematic.pendingActors);

		// Reset to 2 so the backward pass is measured on its own; 12 frames run the short track
		// back past its start.
		cinematic.pendingActors = 2;
		shortTrack.reverse();
		shortTrack.rewind();
		for (int frame = 0; frame < 12; frame++) {
			shortTrack.update();
		}
		assertEquals("played backward, it ends once too", 1, cinematic.pendingActors);
	}
}
