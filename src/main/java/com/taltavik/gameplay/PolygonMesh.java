package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Sprite;

/**
 * A textured polygon. Each vertex packs five floats: x, y, packed colour, u, v. The per-vertex
 * getters and setters take the vertex index; setVertex and setUv take the offset of the vertex's
 * first float (index * 5), as the tweens walk the array five floats at a time.
 */
public class PolygonMesh {
    private static final int STRIDE = 5;

    public float[] vertices;
    public short[] indices;
    public Sprite texture;
    public int vertexCount;

    public PolygonMesh() {
    }

    public PolygonMesh(float[] vertices, short[] indices, Sprite texture) {
        this.vertices = vertices;
        this.indices = indices;
        this.texture = texture;
        // Floats that do not fill a whole vertex are dropped: 23 floats give 4 vertices.
        this.vertexCount = vertices.length / STRIDE;
    }

    public float getX(int i) {
        return this.vertices[i * STRIDE];
    }

    public float getY(int i) {
        return this.vertices[i * STRIDE + 1];
    }

    public void setVertexX(int i, float x) {
        this.vertices[i * STRIDE] = x;
    }

    public void setVertexY(int i, float y) {
        this.vertices[i * STRIDE + 1] = y;
    }

    public float getU(int i) {
        // Float 2 of each vertex, the packed colour, has no accessor here.
        return this.vertices[i * STRIDE + 3];
    }

    public float getV(int i) {
        return this.vertices[i * STRIDE + 4];
    }

    public void setU(int i, float u) {
        this.vertices[i * STRIDE + 3] = u;
    }

    public void setV(int i, float v) {
        this.vertices[i * STRIDE + 4] = v;
    }

    /**
     * offset is a float index, not a vertex index: vertex 3 starts at 15.
     */
    public void setVertex(int offset, float x, float y) {
        this.vertices[offset] = x;
        this.vertices[offset + 1] = y;
    }

    public void setUv(int offset, float u, float v) {
        this.vertices[offset + 3] = u;
        this.vertices[offset + 4] = v;
    }

    public void draw(PolygonSpriteBatch batch, float x, float y, float z, float rotation, float scaleX, float scaleY, int r, int g, int b, int a) {
        // The whole vertex and index arrays are drawn; vertexCount is not consulted.
        Sprite.drawPolygon(batch, this.texture, x, y, z, rotation, scaleX, scaleY, this.vertices, this.indices, r, g, b, a, false);
    }
}
