/*
 * Base for one animated property, holding time-sorted keyframes and the pair being crossed.
 * advance moves current to the next keyframe in the play direction once the playhead reaches it,
 * and takes mode from the keyframe just left. Subclasses' apply then reads current and mode to
 * change the object.
 */
package com.taltavik.timeline.tween;

import com.taltavik.gameplay.GameObject;
import com.taltavik.cinematic.Keyframe;

public abstract class Timeline {
	public Keyframe[] keyframes;

	public Keyframe previous;
	public Keyframe current;

	public int interpolation;

	/**
	 * 0 steps toward the target each tick and 1 jumps to it; advance copies it from the keyframe
	 * left.
	 */
	public int mode = 0;

	/** The time of the last keyframe: how many frames the track runs. */
	public int frameCount;

	public abstract void reset();

	/**
	 * Direction -1 starts reverse play from the last keyframe; any other value calls reset.
	 */
	public void restart(int direction) {
		if(direction == -1) {
			current = keyframes[keyframes.length - 1];
		} else {
			reset();
		}
	}

	public abstract void apply(GameObject object, int playhead);

	public boolean advance(GameObject object, int playhead, int direction) {
		boolean playing = true;

		// The comparison flips with direction: going back with playhead 3 and time 5 gives -3 >=
		// -5, so it passes. Only one keyframe is crossed per call, and index must equal the array
		// position.
		if(playhead * direction >= current.time * direction) {
			if((direction == 1 && current.index == keyframes.length - 1) || (direction == -1 && current.index == 0)) {
				playing = false;
			} else {
				previous = current;
				mode = previous.interpolation;
				current = keyframes[previous.index + direction];
				object.onKeyframe(this, previous, current);
			}
		}

		return playing;
	}

	/**
	 * Sorts ascending by time; equal times also swap, and each swapped keyframe gets its new
	 * index.
	 */
	public void sortKeyframes() {
		if(keyframes != null) {
			for(int i = 0; i < keyframes.length; i++) {
				for(int j = i + 1; j < keyframes.length; j++) {
					if(keyframes[i].time >= keyframes[j].time) {
						Keyframe temp = keyframes[i];
						keyframes[i] = keyframes[j];
						keyframes[j] = temp;

						keyframes[i].index = i;
						keyframes[j].index = j;
					}
				}
			}
		}
	}

	public void swapKeyframes() {
		Keyframe temp = current;
		current = previous;
		previous = temp;
	}
}
