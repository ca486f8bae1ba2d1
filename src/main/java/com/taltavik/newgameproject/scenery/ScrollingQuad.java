/*
 * Background quad whose texture scrolls. Each update adds a constant UV velocity to every corner's
 * texture coordinates. It also adds a parallax shift based on how far the camera bounds' centre
 * has moved from defaultPosition, scaled by a speed taken from depth. reset returns the texture
 * coordinates to the mesh's original values.
 */
package com.taltavik.newgameproject.scenery;

import com.taltavik.engine.Sprite;
import com.taltavik.gameplay.Position;

public class ScrollingQuad extends BackgroundQuad {

    /**
     * Holds the original u and v of each corner, not positions; reset copies these back.
     */
    float[][]      baseVertices;
    float[][]      scrollOffsets;
    float          scrollSpeed;

    public ScrollingQuad(String name, float[] position, Sprite sprite, float[] tintColor, float velocityX, float velocityY) {
        super(name, sprite, tintColor);
        this.defaultPosition = new Position(position[0], position[1], position[2]);
        // The position field is used as the per-update UV velocity, negated, so a velocityX of
        // 0.01 moves u by -0.01 on each update.
        this.position = new Position(-velocityX, -velocityY);
        this.baseVertices = new float[4][2];
        this.scrollOffsets = new float[4][2];
        for (int i = 0; i < 4; i++) {
            this.baseVertices[i][0] = this.mesh.getU(i);
            this.baseVertices[i][1] = this.mesh.getV(i);
        }
        // Must follow the loop above, since reset copies baseVertices.
        reset();
        // Depth (position[2]) sets parallax: depth 1000 gives -0.3.
        this.scrollSpeed = position[2];
        // Depth 500 gives -0.15, and depth 0 gives no parallax.
        this.scrollSpeed /= -1000.0f;
        this.scrollSpeed *= 0.3f;
        saveState();
    }

    @Override
    public void update() {
        super.update();
        float centerX = this.transform.getCenterX() - this.defaultPosition.x;
        float centerY = this.transform.getCenterY() - this.defaultPosition.y;
        // A centre 640 right of defaultPosition with a 1280-wide texture gives 0.5 widths; at
        // speed -0.15 that makes shiftU -0.075.
        float widths = centerX / this.texture.getWidth();
        float shiftV = (centerY / this.texture.getHeight()) * this.scrollSpeed;
        float shiftU = this.scrollSpeed * widths;
        // Advance the texture coordinates by the scroll velocity, plus a parallax shift from the view offset
        for (int i = 0; i < 4; i++) {
            // Velocity accumulates in scrollOffsets over time, while the parallax shift is added
            // fresh each update and never stored.
            this.scrollOffsets[i][0] = this.scrollOffsets[i][0] + this.position.x;
            this.scrollOffsets[i][1] = this.scrollOffsets[i][1] + this.position.y;
            float u = this.scrollOffsets[i][0] + shiftU;
            float v = this.scrollOffsets[i][1] + shiftV;
            this.mesh.setU(i, u);
            this.mesh.setV(i, v);
        }
    }

    @Override
    public void reset() {
        // Puts each corner's u and v back to its original value.
        for (int i = 0; i < 4; i++) {
            this.scrollOffsets[i][0] = this.baseVertices[i][0];
            this.scrollOffsets[i][1] = this.baseVertices[i][1];
        }
    }
}
