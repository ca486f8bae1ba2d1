/*
 * An axis-aligned rectangle stored as a centre, an unscaled size and a scale. updateBounds derives
 * the public left, right, top and bottom edges from them. Every setter calls updateBounds, so
 * writes made straight to the edge fields last only until the next setter call. Overlap,
 * containment, drawing and the width and height getters all work from the scaled edges.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Sprite;

public class Rectangle {
    public float left, right, top, bottom;
    private float x, y, width, height;
    private float scaleX, scaleY;

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        scaleX = 1;
        scaleY = 1;

        updateBounds();
    }

    public void updateBounds() {
        // Example: x 100, width 40 and scaleX 2 give halfWidth 40, so left is 60 and right is 140.
        float halfWidth = scaleX * width / 2f;
        float halfHeight = scaleY * height / 2f;

        left = x - halfWidth;
        right = x + halfWidth;
        // top is y minus half the height, so top is numerically smaller than bottom.
        top = y - halfHeight;
        bottom = y + halfHeight;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        updateBounds();
    }

    public void set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // set returns the scale to 1, unlike setPosition and setSize, which keep it.
        this.scaleX = 1;
        this.scaleY = 1;
        updateBounds();
    }

    public void draw(PolygonSpriteBatch renderer, Position cameraOffset, int alpha, int r, int g, int b) {
        // Drawing starts at the top-left edge shifted by the camera offset, using the scaled size.
        Sprite.drawRect(renderer, left - cameraOffset.x, top - cameraOffset.y, getWidth(), getHeight(), alpha, r, g, b);
    }

    /**
     * The unscaled size and the scale are stored, and updateBounds multiplies them together.
     */
    public void setFrom(ScaledBounds bounds) {
        x = bounds.getCenterX();
        y = bounds.getCenterY();
        width = bounds.getWidth();
        height = bounds.getHeight();
        scaleX = bounds.getScaleX();
        scaleY = bounds.getScaleY();

        updateBounds();
    }

    /**
     * Comparisons are strict, so rectangles that only share an edge do not overlap.
     */
    public boolean overlaps(Rectangle r2) {
        return left < r2.right &&
                right > r2.left &&
                top < r2.bottom &&
                bottom > r2.top;
    }

    /**
     * This returns the scaled width from the edges, not the stored unscaled width.
     */
    public float getWidth() {
        return (right - left);
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        updateBounds();
    }

    public float getHeight() {
        return (bottom - top);
    }

    /**
     * Points lying exactly on an edge are not contained.
     */
    public boolean contains(float x, float y) {
        return x > left &&
                x < right &&
                y > top &&
                y < bottom;
    }

    /**
     * Returns the centre x, not the left edge.
     */
    public float getX() {
        return this.x;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
        updateBounds();
    }

    public float getY() {
        return this.y;
    }

    @Override
    public String toString() {
        return "Rectangle{" +
                "left=" + left +
                ", right=" + right +
                ", top=" + top +
                ", bottom=" + bottom +
                '}';
    }
}
