/*
 * Track that fires the current keyframe's action through onCommand once, on the tick before its
 * time.
 */
package com.taltavik.timeline.tween;

import com.taltavik.gameplay.GameObject;

public class ActionTween extends Timeline {
	@Override
	public void reset() {
		current = keyframes[0];
	}

	@Override
	public void apply(GameObject object, int playhead) {
		if(playhead == (current.time - 1)) {
			object.onCommand(current.action, current.actionParts);
		}
	}
}
