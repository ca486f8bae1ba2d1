/*
 * Keeps a Spine skeleton view in step with a game entity. The constructor caches the skeleton's
 * root bone and measures the width and height of the "boundingbox" attachment. Each update copies
 * the entity's position onto the skeleton and its rotation onto the root bone, then refreshes the
 * view. handle starts animations on the view.
 */
package com.taltavik.gameplay;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.engine.ActorRenderer;
import com.taltavik.log.Logger;

public class BoundingBoxAnimator extends Scene {
	int boxWidth, boxHeight;
	Bone bone;

	public BoundingBoxAnimator(GameObject entity, ActorRenderer view) {
		this.entity = entity;
		this.view = view;

		// The root bone is cached here because applyTransform rotates it every frame, which turns
		// the whole skeleton.
		bone = this.view.skeleton.getRootBone();

		computeBoundingBox();
	}

	private void computeBoundingBox() {
		if (view.skeleton.findSlot("boundingbox") != null
				&& view.skeleton.getAttachment("boundingbox", "boundingbox") != null) {
			BoundingBoxAttachment boundingBox = (BoundingBoxAttachment) view.skeleton
					.getAttachment("boundingbox", "boundingbox");

			float[] b = boundingBox.getVertices();

			float right = b[0], left = b[0], top = b[1], bottom = b[1];
			// Vertices are interleaved x,y pairs. The loop starts at the second pair because the
			// first one seeds all four extremes, and the bound b.length - 1 keeps b[i + 1] in
			// range.
			for (int i = 2; i < b.length - 1; i += 2) {
				if (b[i] > right)
					right = b[i];
				if (b[i] < left)
					left = b[i];

				if (b[i + 1] > top)
					top = b[i + 1];
				if (b[i + 1] < bottom)
					bottom = b[i + 1];
			}


			// For example, vertices (0,0), (10,4) and (-2,8) give right 10, left -2, top 8 and
			// bottom 0, so the box is 12 by 8. The cast truncates fractions.
			boxWidth = (int) (right - left);
			boxHeight = (int) (top - bottom);
		} else {
			// Without the slot or attachment, boxWidth and boxHeight keep their default of 0.
			Logger.logCode(entity + ": SKELETON ANIMATION boundingBox = null !!!", (short) 2);
		}
	}

	@Override
	public void update() {
		applyTransform(entity.position.x, entity.position.y, entity.rotation);
	}

	public void applyTransform(float x, float y, float rotation) {
        view.skeleton.setX(x);
        view.skeleton.setY(y);
		bone.setRotation(rotation);
		// The view is updated last, after the new position and rotation are set.
		view.update();
	}

	@Override
	public void handle(int animationId, boolean restart, int loops) {
		// The same animation is replayed only when restart is set; any different animation always
		// plays. The width field holds the last animation id.
		if ((width == animationId && restart) || (width != animationId)) {
			view.playAnimation(animationId, loops);
			this.layer = loops;
		}

		width = animationId;
	}
}
