package com.taltavik.newgameproject.scenery;

import com.taltavik.engine.Sprite;
import com.taltavik.gameplay.Position;

import java.lang.reflect.Array;

/**
 * Background quad whose UVs scroll with a steady velocity plus camera-driven parallax.
 */
public class ScrollingQuad extends BackgroundQuad {

    float[][]      baseVertices;
    float[][]      scrollOffsets;
    float          scrollSpeed;

    public ScrollingQuad(String str, float[] fArr, Sprite sprite, float[] fArr2, float f, float f2) {
        super(str, sprite, fArr2);
        this.defaultPosition = new Position(fArr[0], fArr[1], fArr[2]);
        // Velocity is stored negated in position and added to the UV offsets each update.
        this.position = new Position(-f, -f2);
        this.baseVertices = (float[][]) Array.newInstance(Float.TYPE, new int[]{4,2});
        this.scrollOffsets = (float[][]) Array.newInstance(Float.TYPE, new int[]{4,2});
        for (int i5 = 0; i5 < 4; i5++) {
            this.baseVertices[i5][0] = this.mesh.getU(i5);
            this.baseVertices[i5][1] = this.mesh.getV(i5);
        }
        reset();
        // Depth (fArr[2]) sets parallax: depth 1000 gives -0.3.
        this.scrollSpeed = fArr[2];
        this.scrollSpeed /= -1000.0f;
        this.scrollSpeed *= 0.3f;
        saveState();
    }

    @Override
    public void update() {
        super.update();
        float centerX = this.transform.getCenterX() - this.defaultPosition.x;
        float centerY = this.transform.getCenterY() - this.defaultPosition.y;
        // Camera offset in texture widths times the parallax factor shifts U; likewise V.
        float f = centerX / this.texture.getWidth();
        float c = (centerY / this.texture.getHeight()) * this.scrollSpeed;
        float f2 = this.scrollSpeed * f;
        // Advance the texture coordinates by the scroll velocity, plus a parallax shift from the view offset
        for (int i = 0; i < 4; i++) {
            // Offsets accumulate every frame and never wrap, relying on texture repeat.
            this.scrollOffsets[i][0] = this.scrollOffsets[i][0] + this.position.x;
            this.scrollOffsets[i][1] = this.scrollOffsets[i][1] + this.position.y;
            float f3 = this.scrollOffsets[i][0] + f2;
            float f4 = this.scrollOffsets[i][1] + c;
            this.mesh.setU(i, f3);
            this.mesh.setV(i, f4);
        }
    }

    @Override
    public void reset() {
        // Restores the UVs captured at construction, undoing accumulated scrolling.
        for (int i = 0; i < 4; i++) {
            this.scrollOffsets[i][0] = this.baseVertices[i][0];
            this.scrollOffsets[i][1] = this.baseVertices[i][1];
        }
    }
}
