/*
 * Builds cinematic tracks from JSON keyframes on an actor whose only mesh is the shared mesh
 * field, then steps them frame by frame and reads back its tint and vertices. track parses the
 * JSON and attaches the track to the actor and to a fixed cinematic; update calls track.update
 * once per frame for the given count.
 */
package com.taltavik.timeline.tween;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.cinematic.Cinematic;
import com.taltavik.cinematic.CinematicTrack;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.PolygonMesh;
import com.taltavik.gameplay.Position;

import org.junit.Test;

/**
 * What a cinematic track's tweens do to its actor frame by frame: a linear segment moves an equal
 * share each frame, a step segment sets the next keyframe's value on the frame before it.
 */
public class TweenTest {
	/**
	 * Vertex tracks write into this mesh, and the tests read it back with getX and getY.
	 */
	private final PolygonMesh mesh = new PolygonMesh(new float[]{0, 0, 0, 0, 0, 10, 0, 0, 0, 0}, new short[0], null);
	private final GameObject actor = new GameObject() {
		@Override
		public void update() {
		}

		@Override
		public void draw(PolygonSpriteBatch polygonSpriteBatch, Position position) {
		}

		@Override
		public PolygonMesh[] getMeshes() {
			return new PolygonMesh[]{mesh};
		}
	};
	private final Cinematic cinematic = new Cinematic("lift", new float[]{0, 0}, new float[]{0, 0, 10, 10}, new Dictionary<String, String>(), null);

	private CinematicTrack track(String json) {
		CinematicTrack track = CinematicTrack.create(new JsonReader().parse(json), cinematic, actor);
		track.setOwner(actor);
		return track;
	}

	private static void update(CinematicTrack track, int frames) {
		for (int i = 0; i < frames; i++) {
			track.update();
		}
	}

	@Test
	public void stepColourIsSetOnTheFrameBeforeItsKeyframe() {
		// Both keyframes are CONSTANT at times 0 and 4: the tint stays white for four updates and
		// the fifth sets the second colour.
		CinematicTrack track = track("{color: [{red: 1, green: 1, blue: 1, alpha: 1, time: 0, interpolation: CONSTANT},"
				+ " {red: 0.5, green: 0.2, blue: 0.1, alpha: 1, time: 4, interpolation: CONSTANT}]}");
		update(track, 4);
		assertEquals(Color.WHITE, actor.tint);
		update(track, 1);
		assertEquals(0.5f, actor.tint.r, 0.001f);
		assertEquals(0.2f, actor.tint.g, 0.001f);
		assertEquals(0.1f, actor.tint.b, 0.001f);
		assertEquals(1, actor.tint.a, 0.001f);
	}

	@Test
	public void vertexMovesOneShareAFrameOrStepsAtItsKeyframe() {
		String to = " {verts: \"[(40,0),(50,20)]\", time: 4, interpolation: LINEAR}]}";
		// Vertex 0 goes from x 0 to x 40 between times 0 and 4, which is 10 per frame; the first
		// update lands on time 0, so two updates reach x 10, and four more run past time 4 and
		// leave x at 40.
		CinematicTrack linear = track("{Vertices: [{verts: \"[(0,0),(10,0)]\", time: 0, interpolation: LINEAR}," + to);
		update(linear, 2);
		assertEquals(10, mesh.getX(0), 0.001f);
		update(linear, 4);
		assertEquals(40, mesh.getX(0), 0.001f);

		// played backward from the end, the first frame moves a quarter of the way back
		linear.reverse();
		linear.rewind();
		// Two updates give 30, one 10-pixel share back from 40; four more reach the first
		// keyframe's 0.
		update(linear, 2);
		assertEquals(30, mesh.getX(0), 0.001f);
		update(linear, 4);
		assertEquals(0, mesh.getX(0), 0.001f);

		// The same keyframes, but CONSTANT: x stays 0 for four updates, and the fifth moves vertex
		// 0 to x 40 and vertex 1 to y 20.
		CinematicTrack step = track("{Vertices: [{verts: \"[(0,0),(10,0)]\", time: 0, interpolation: CONSTANT}," + to);
		update(step, 4);
		assertEquals(0, mesh.getX(0), 0.001f);
		update(step, 1);
		assertEquals(40, mesh.getX(0), 0.001f);
		assertEquals(20, mesh.getY(1), 0.001f);
	}
}
