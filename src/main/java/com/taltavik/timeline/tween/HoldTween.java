/*
 * Track whose apply never changes the object; its keyframes only drive Timeline.advance.
 */
package com.taltavik.timeline.tween;

import com.taltavik.gameplay.GameObject;

public class HoldTween extends Timeline {
	@Override
	public void reset() {
		current = keyframes[0];
	}

	@Override
	public void apply(GameObject object, int playhead) {
		if(playhead == (current.time - 1)) {
		}
	}
}
