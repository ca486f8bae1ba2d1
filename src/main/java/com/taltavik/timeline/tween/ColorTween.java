/*
 * Moves the object's tint toward the current keyframe's colour. In mode 0, each tick adds the
 * remaining difference divided by the ticks left, so the tint lands on the target at the keyframe
 * time. Mode 1 snaps to it.
 */
package com.taltavik.timeline.tween;

import com.taltavik.gameplay.GameObject;

public class ColorTween extends Timeline {
	@Override
	public void reset() {
		current = keyframes[0];
	}

	@Override
	public void apply(GameObject object, int playhead) {
		switch(mode) {
			case 0:
				float r = object.tint.r;
				float g = object.tint.g;
				float b = object.tint.b;
				float a = object.tint.a;

				// With red 0.2, target 1.0, time 10 and playhead 6, the step is 0.8 / 4 = 0.2,
				// giving 0.4.
				float stepR = (current.red - r) / Math.abs(current.time - playhead);
				float stepG = (current.green - g) / Math.abs(current.time - playhead);
				float stepB = (current.blue - b) / Math.abs(current.time - playhead);
				float stepA = (current.alpha - a) / Math.abs(current.time - playhead);

				object.tint.r += stepR;
				object.tint.g += stepG;
				object.tint.b += stepB;
				object.tint.a += stepA;
				break;
			case 1:
				if(playhead == (current.time - 1)) {
					// Mode 1 sets the tint to the keyframe's colour once, on the tick before the
					// keyframe's time.
					object.tint.r = current.red;
					object.tint.g = current.green;
					object.tint.b = current.blue;
					object.tint.a = current.alpha;
				}
				break;
		}
	}
}
