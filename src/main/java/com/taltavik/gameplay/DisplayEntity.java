package com.taltavik.gameplay;

/**
 * Common base of the static, decorative and text entities of a level: a GameObject with bound
 * offsets from its anchor, the anchor itself, and a flag that keeps it from being drawn.
 */
public abstract class DisplayEntity extends GameObject {
    public float[] bounds;
    public Position defaultPosition;
    public boolean hidden;

    public DisplayEntity(float[] bounds) {
        // The caller's array is kept, not copied, so later changes to it show here.
        this.bounds = bounds;
    }

    /**
     * Decorations are static unless a subclass moves them.
     */
    @Override
    public void update() {
    }
}
