/*
 * Moves the object's position toward the keyframe's offsetX and offsetY. In mode 0, at x 0 with
 * target 30 and three ticks left, it moves 10; mode 1 snaps on the tick before the keyframe.
 */
package com.taltavik.timeline.tween;

import com.taltavik.gameplay.GameObject;

public class PointTween extends Timeline {
	@Override
	public void reset() {
		current = keyframes[0];
	}

	@Override
	public void apply(GameObject object, int playhead) {
		switch(mode) {
			case 0:
				float x = object.position.x;
				float y = object.position.y;

				float stepX = (current.offsetX - x) / Math.abs(current.time - playhead);
				float stepY = (current.offsetY - y) / Math.abs(current.time - playhead);

				object.position.x += stepX;
				object.position.y += stepY;
				break;
			case 1:
				if(playhead == (current.time - 1)) {
					object.position.x = current.offsetX;
					object.position.y = current.offsetY;
				}
				break;
		}
	}
}
