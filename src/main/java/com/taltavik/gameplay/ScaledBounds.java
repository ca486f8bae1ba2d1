/*
 * Rectangle with an unscaled position and size plus a scale that grows or shrinks it about its
 * center. Scaled edges are derived on demand from the raw fields, and every setter calls
 * refreshBounds so the public left, right, top and bottom fields hold the latest scaled edges;
 * bottom is top plus the scaled height.
 */
package com.taltavik.gameplay;

public class ScaledBounds {
    /**
     * Shared instance with zero position and size and scale 1.
     */
    public static final ScaledBounds ZERO = new ScaledBounds(0.0F, 0.0F, 0.0F, 0.0F);
    public float left;
    public float right;
    public float top;
    public float bottom;
    private float posX;
    private float posY;
    private float width;
    private float height;
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;

    public ScaledBounds() {
        this.setX(0.0F);
        this.setY(0.0F);
        this.setWidth(0.0F);
        this.setHeight(0.0F);
    }

    public ScaledBounds(float x, float y, float width, float height) {
        this.setX(x);
        this.setY(y);
        this.setWidth(width);
        this.setHeight(height);
    }

    public float getLeft() {
        return this.getScaledX();
    }

    public void setHeight(float height) {
        this.height = height;
        this.refreshBounds();
    }

    /**
     * Each setter refreshes the edges, so scale X is applied and cached before scale Y is set.
     */
    public void setScale(float scaleX, float scaleY) {
        this.setScaleX(scaleX);
        this.setScaleY(scaleY);
    }

    /**
     * Copies the unscaled geometry and then the scale. copy() instead takes the scaled geometry
     * and leaves the scale at 1.
     */
    public void copyFrom(ScaledBounds other) {
        this.setX(other.getX());
        this.setY(other.getY());
        this.setWidth(other.getWidth());
        this.setHeight(other.getHeight());
        this.setScale(other.getScaleX(), other.getScaleY());
    }

    public float getRight() {
        return this.getScaledX() + this.getScaledWidth();
    }

    public void setX(float x) {
        this.posX = x;
        this.refreshBounds();
    }

    public float getBottom() {
        return this.getScaledY() + this.getScaledHeight();
    }

    public void setY(float y) {
        this.posY = y;
        this.refreshBounds();
    }

    @Override
    public Object clone() {
        // Returns copy(), so the clone holds the scaled geometry with scale 1 rather than this
        // object's raw values and scale.
        return this.copy();
    }

    public float getTop() {
        return this.getScaledY();
    }

    public void setWidth(float width) {
        this.width = width;
        this.refreshBounds();
    }

    public float getScaledHeight() {
        // Equals height times scaleY, written as a growth term; getScaledWidth works the same way
        // with scaleX.
        return this.height + this.height * (this.getScaleY() - 1.0F);
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
        this.refreshBounds();
    }

    public float getScaledX() {
        // Shifts x left by half the extra width, keeping the center fixed: posX 10, width 20 and
        // scaleX 2 give x 0 and width 40, so the center stays at 20.
        return this.posX - this.width / 2.0F * (this.getScaleX() - 1.0F);
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
        this.refreshBounds();
    }

    public float getScaledY() {
        return this.posY - this.height / 2.0F * (this.getScaleY() - 1.0F);
    }

    public float getScaledWidth() {
        return this.width + this.width * (this.getScaleX() - 1.0F);
    }

    public float getX() {
        return this.posX;
    }

    public float getY() {
        return this.posY;
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public ScaledBounds copy() {
        ScaledBounds copy = new ScaledBounds();
        copy.setX(this.getScaledX());
        copy.setY(this.getScaledY());
        copy.setWidth(this.getScaledWidth());
        copy.setHeight(this.getScaledHeight());
        return copy;
    }

    public float getCenterX() {
        return (this.getLeft() + this.getRight()) / 2.0F;
    }

    public float getCenterY() {
        return (this.getTop() + this.getBottom()) / 2.0F;
    }

    /**
     * The public edge fields are plain caches; writing them directly does not change the geometry,
     * and the next setter or call here overwrites them.
     */
    public void refreshBounds() {
        this.left = this.getLeft();
        this.right = this.getRight();
        this.top = this.getTop();
        this.bottom = this.getBottom();
    }

    @Override
    public String toString() {
        return "(x=" + this.getScaledX() + ", y=" + this.getScaledY() + ", w=" + this.getScaledWidth() + ", h=" + this.getScaledHeight() + ")";
    }
}
