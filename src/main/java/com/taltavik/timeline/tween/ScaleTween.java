/*
 * Scales the object toward the keyframe's offsetX and offsetY through setScale. It steps by the
 * remaining difference over the ticks left in mode 0 and snaps on the tick before the keyframe in
 * mode 1.
 */
package com.taltavik.timeline.tween;

import com.taltavik.gameplay.GameObject;

public class ScaleTween extends Timeline {
	@Override
	public void reset() {
		current = keyframes[0];
	}

	@Override
	public void apply(GameObject object, int playhead) {
		switch(mode) {
			case 0:
				float sx = object.getScaleX();
				float sy = object.getScaleY();

				float stepX = (current.offsetX - sx) / Math.abs(current.time - playhead);
				float stepY = (current.offsetY - sy) / Math.abs(current.time - playhead);

				object.setScale(sx + stepX, sy + stepY);
				break;
			case 1:
				if(playhead == (current.time - 1)) {
					object.setScale(current.offsetX, current.offsetY);
				}
				break;
		}
	}
}
