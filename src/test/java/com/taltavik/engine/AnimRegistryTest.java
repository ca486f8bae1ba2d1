package com.taltavik.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * The state classes keep animation ids in static finals, which may be set before init() runs:
 * an id must not change afterwards.
 */
public class AnimRegistryTest {

	@Test
	public void idsHandedOutBeforeInitStay() {
		// The id is taken before init(), as a static final in a state class takes it; init() must
		// not change it.
		int walk = AnimRegistry.getAnimationId("walkSlowTest");
		AnimRegistry.init();
		assertEquals(walk, AnimRegistry.getAnimationId("walkSlowTest"));
		assertNotEquals(walk, AnimRegistry.getAnimationId("runTest"));
		assertEquals("walkSlowTest", AnimRegistry.getAnimationName(walk));
	}
}
