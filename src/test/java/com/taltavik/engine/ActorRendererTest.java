/*
 * Builds a skeleton in memory with a root bone, a "land" animation carrying one "step" event at
 * 0.1 s and an empty "stand" animation, both 0.32 s long. It wraps that skeleton in an
 * ActorRenderer whose actor writes each end and event callback into heard as "name id" text. Each
 * test starts an animation, advances the renderer a fixed number of update steps and compares the
 * recorded callbacks, in order, with the expected list.
 */
package com.taltavik.engine;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.EventData;
import com.esotericsoftware.spine.SkeletonData;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Skeleton animations as the states play them: ids from AnimRegistry, the loop count, the end
 * and event callbacks.
 */
public class ActorRendererTest {
	/**
	 * Callbacks in arrival order; tests compare its toString, so both the order and the "name id"
	 * format matter.
	 */
	private final List<String> heard = new ArrayList<String>();
	private ActorRenderer renderer;

	@Before
	public void setUp() {
		SkeletonData data = new SkeletonData();
		data.getBones().add(new BoneData(0, "root", null));
		EventData stepData = new EventData("step");
		data.getEvents().add(stepData);
		// One frame: setFrame(0, ...) places the single event at the time the Event carries, 0.1 s
		// into each run.
		Animation.EventTimeline events = new Animation.EventTimeline(1);
		events.setFrame(0, new Event(0.1f, stepData));
		Array<Animation.Timeline> timelines = new Array<Animation.Timeline>();
		timelines.add(events);
		// 0.32 s: 20 update steps of 16 ms
		data.getAnimations().add(new Animation("land", timelines, 0.32f));
		data.getAnimations().add(new Animation("stand", new Array<Animation.Timeline>(), 0.32f));

		renderer = new ActorRenderer(new Actor() {
			@Override
			public void onAnimationEvent(int animationId) {
				heard.add("end " + animationId);
			}

			@Override
			public void onMessage(int animationId, float time, String eventName) {
				heard.add(eventName + " " + animationId);
			}
		}, null, data);
	}

	private void steps(int n) {
		for (int i = 0; i < n; i++) {
			renderer.update();
		}
	}

	@Test
	public void playedOnceEndsOnceWithItsId() {
		int land = AnimRegistry.getAnimationId("land");
		renderer.playAnimation(land, 1);
		assertEquals(land, renderer.currentAnimationId);
		// 60 steps are 0.96 s, three run lengths, so a single play that looped on or ended twice
		// would show up as extra entries.
		steps(60);
		assertEquals("[step " + land + ", end " + land + "]", heard.toString());
	}

	@Test
	public void loopCountPlaysThatManyTimes() {
		int land = AnimRegistry.getAnimationId("land");
		renderer.playAnimation(land, 2);
		// 30 steps are 0.48 s: past the event in both runs (0.1 s and 0.32 + 0.1 = 0.42 s) but
		// before the second run ends at 0.64 s. The 15 further steps bring the total to 0.72 s,
		// past that end.
		steps(30);
		assertEquals("[step " + land + ", step " + land + "]", heard.toString());
		steps(15);
		assertEquals("[step " + land + ", step " + land + ", end " + land + "]", heard.toString());
	}

	@Test
	public void loopingForEverNeverEnds() {
		renderer.setAnimation("stand", true);
		// 200 steps are 3.2 s, ten run lengths; the empty timeline fires no event, and looping for
		// ever gives no end callback.
		steps(200);
		assertEquals(AnimRegistry.getAnimationId("stand"), renderer.currentAnimationId);
		assertEquals("[]", heard.toString());
	}
}
