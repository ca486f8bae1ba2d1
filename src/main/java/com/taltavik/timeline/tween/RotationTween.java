/*
 * Turns object.rotation toward the keyframe's offsetZ, stepping by the remaining difference over
 * the ticks left in mode 0 or snapping in mode 1.
 */
package com.taltavik.timeline.tween;

import com.taltavik.gameplay.GameObject;

public class RotationTween extends Timeline {
	@Override
	public void reset() {
		// Unlike the other tracks, reset also clears previous.
		current = keyframes[0];
		previous = null;
	}

	@Override
	public void apply(GameObject object, int playhead) {
		switch(mode) {
			case 0:
				float rotation = object.rotation;

				float step = (current.offsetZ - rotation) / Math.abs(current.time - playhead);

				object.rotation += step;
				break;
			case 1:
				if(playhead == (current.time - 1)) {
					object.rotation = current.offsetZ;
				}
				break;
		}
	}
}
