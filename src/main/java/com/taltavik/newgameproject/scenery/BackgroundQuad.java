/*
 * Draws a textured, tinted quad that fills the camera's view. The mesh starts as a 1280 by 720
 * rectangle. On each update, CameraManager writes the view bounds into transform, and the quad's
 * corners are rewritten to that size, centred on the origin. draw then places the quad at the
 * centre of those bounds, offset by the given position. ScrollingQuad extends it by moving the
 * texture coordinates.
 */
package com.taltavik.newgameproject.scenery;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Sprite;
import com.taltavik.gameplay.DisplayEntity;
import com.taltavik.gameplay.PolygonMesh;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.gameplay.ScaledBounds;
import com.taltavik.newgameproject.camera.CameraManager;

public class BackgroundQuad extends DisplayEntity {

    PolygonMesh    mesh;
    Sprite         texture;
    ScaledBounds   transform;
    int            tintR;
    int            tintG;
    int            tintB;
    int            tintA;

    public BackgroundQuad(String name, Sprite sprite, float[] tintColor) {
        super(new float[0]);
        this.typeId = 22;
        this.name = name;
        this.texture = sprite;
        this.transform = new ScaledBounds();
        // Tint channels come in as 0 to 1 and are scaled with truncation, so 0.5 becomes 127.
        this.tintR = (int) (tintColor[0] * 255.0f);
        this.tintG = (int) (tintColor[1] * 255.0f);
        this.tintB = (int) (tintColor[2] * 255.0f);
        this.tintA = (int) (tintColor[3] * 255.0f);
        // Four vertices of five floats each: x, y, packed white colour, u, v. The indices form two
        // triangles, 0-1-3 and 3-1-2, and slots 0, 1, 5, 6, 10, 11, 15 and 16 are the x and y
        // values that update rewrites.
        this.mesh = new PolygonMesh(new float[] {0.0f, 0.0f, Color.WHITE_FLOAT_BITS, 0.0f, 0.0f, 0.0f, 720.0f, Color.WHITE_FLOAT_BITS, 0.0f, 1.0f, 1280.0f, 720.0f, Color.WHITE_FLOAT_BITS, 1.0f, 1.0f, 1280.0f, 0.0f, Color.WHITE_FLOAT_BITS, 1.0f, 0.0f}, new short[] {0, 1, 3, 3, 1, 2}, this.texture);
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Position position) {
        // Drawn at the centre of the bounds minus the given position, with scale 1 because the
        // size already lives in the vertices.
        Sprite.drawPolygon(polygonSpriteBatch, this.texture, this.transform.getCenterX() - position.x, this.transform.getCenterY() - position.y, 0.0f, this.rotation, 1.0f, 1.0f, this.mesh.vertices, this.mesh.indices, this.tintR, this.tintG, this.tintB, this.tintA, false);
    }

    @Override
    public void update() {
        // Must run before the scaled size is read, since it fills transform.
        CameraManager.applyBounds(this.transform);
        // For example, bounds of 1280 by 720 put the corners at x ±640 and y ±360.
        float scaledWidth = this.transform.getScaledWidth();
        float scaledHeight = this.transform.getScaledHeight();
        // Stretch the quad's corner vertices to the current bounds, centred on the origin
        this.mesh.vertices[0] = (-scaledWidth) / 2.0f;
        this.mesh.vertices[1] = (-scaledHeight) / 2.0f;
        this.mesh.vertices[5] = (-scaledWidth) / 2.0f;
        this.mesh.vertices[6] = scaledHeight / 2.0f;
        this.mesh.vertices[10] = scaledWidth / 2.0f;
        this.mesh.vertices[11] = scaledHeight / 2.0f;
        this.mesh.vertices[15] = scaledWidth / 2.0f;
        this.mesh.vertices[16] = (-scaledHeight) / 2.0f;
    }

    public void release() {
    }

    @Override
    public boolean intersects(Rectangle rectangle) {
        // Returns true for any rectangle, so overlap tests always include this quad.
        return true;
    }
}
