package com.taltavik.engine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gameplay.Position;

/**
 * A Spine skeleton with its animation state. Animations are asked for by their AnimRegistry id;
 * the Actor hears when an animation has played its loops and when an animation event fires.
 */
public class ActorRenderer {
	// One update step: GameApp updates every 16 ms.
	private static final float STEP = 0.016f;
	/**
	 * Scratch matrices shared by every renderer, so draws that use them must not overlap.
	 */
	private static final Matrix4 drawMatrix = new Matrix4();
	private static final Matrix4 savedMatrix = new Matrix4();

	public Skeleton skeleton;
	// The atlas the skeleton's attachments come from.
	public TextureAtlas atlas;
	public int currentAnimationId = -1;

	private Actor listener;
	private AnimationStateData stateData;
	private AnimationState state;
	// Loops still to play of the current animation; -1 loops for ever.
	private int loopsLeft;
	private AnimationState.TrackEntry currentEntry;

	public ActorRenderer(Actor listener, TextureAtlas atlas, SkeletonData data) {
		this.listener = listener;
		this.atlas = atlas;
		skeleton = new Skeleton(data);
		// The game's cameras are y-down; the skeleton is drawn upright in them.
		skeleton.setFlipY(true);
		stateData = new AnimationStateData(data);
		state = new AnimationState(stateData);
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				// An animation still mixing out may complete too; only the current one counts.
				if (entry == currentEntry && loopsLeft > 0) {
					// A loops value of -1 or 0 never gets here, so those animations never notify
					// the Actor.
					loopsLeft--;
					if (loopsLeft == 0) {
						ActorRenderer.this.listener.onAnimationEvent(currentAnimationId);
					}
				}
			}

			@Override
			public void event(AnimationState.TrackEntry entry, Event event) {
				// Events from any track entry, including one mixing out, are reported under the
				// current id.
				ActorRenderer.this.listener.onMessage(currentAnimationId, event.getTime(), event.getData().getName());
			}
		});
	}

	/**
	 * Plays an animation.
	 * @param animationId AnimRegistry id of the animation
	 * @param loops times to play it, -1 for ever; the Actor hears when the last one ends. Played
	 *              once, the animation then holds its last pose; played more often, it goes on
	 *              looping until the Actor picks the next one.
	 */
	public void playAnimation(int animationId, int loops) {
		currentAnimationId = animationId;
		loopsLeft = loops;
		// Replaces whatever plays on track 0; the old animation blends out over the setMix
		// duration, if one was set.
		currentEntry = state.setAnimation(0, AnimRegistry.getAnimationName(animationId), loops != 1);
	}

	/**
	 * Plays an animation by name, once or for ever.
	 */
	public void setAnimation(String name, boolean loop) {
		playAnimation(AnimRegistry.getAnimationId(name), loop ? -1 : 1);
	}

	/**
	 * Sets the time over which one animation blends into the other.
	 */
	public void setMix(String from, String to, float duration) {
		stateData.setMix(from, to, duration);
	}

	/**
	 * Advances the animation by one update step and poses the skeleton.
	 */
	public void update() {
		// A fixed step, not the frame's real time, so a slow frame slows the animation too.
		state.update(STEP);
		state.apply(skeleton);
		// Must follow apply, or the draw uses the bone positions of the previous pose.
		skeleton.updateWorldTransform();
	}

	public static void draw(PolygonSpriteBatch batch, Skeleton skeleton) {
		GameApp.instance.skeletonRenderer.draw(batch, skeleton);
	}

	/**
	 * Draws a skeleton moved by -offset (the camera position).
	 */
	public static void draw(PolygonSpriteBatch batch, Skeleton skeleton, Position offset) {
		// The batch transform is saved and restored so later draws are not moved by the offset.
		savedMatrix.set(batch.getTransformMatrix());
		batch.setTransformMatrix(drawMatrix.set(savedMatrix).translate(-offset.x, -offset.y, 0));
		GameApp.instance.skeletonRenderer.draw(batch, skeleton);
		batch.setTransformMatrix(savedMatrix);
	}
}
