package com.taltavik.gameplay;

import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

/**
 * The bounding-box attachments of a skeleton as touch areas, in the skeleton's own coordinates.
 * update must run after the skeleton moves or animates.
 */
public class HitAreaMap {
    private final Skeleton skeleton;
    private final SkeletonBounds bounds = new SkeletonBounds();

    public HitAreaMap(Skeleton skeleton) {
        this.skeleton = skeleton;
        // Filled once here so queries work before the first explicit update.
        update();
    }

    public void update() {
        // true also refreshes the overall AABB, which contains and getBoxNameAt test first.
        this.bounds.update(this.skeleton, true);
    }

    /**
     * True when the point lies inside any bounding box of the skeleton.
     */
    public boolean contains(int x, int y) {
        // The cheap AABB test runs first; the polygon test runs only inside it.
        return this.bounds.aabbContainsPoint(x, y) && this.bounds.containsPoint(x, y) != null;
    }

    /**
     * The name of the first bounding box holding the point, or "" when none does.
     */
    public String getBoxNameAt(float x, float y) {
        if (!this.bounds.aabbContainsPoint(x, y)) {
            return "";
        }
        BoundingBoxAttachment box = this.bounds.containsPoint(x, y);
        return box == null ? "" : box.getName();
    }
}
