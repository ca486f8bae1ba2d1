package com.taltavik.gameplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Vertices are packed x, y, colour, u, v. The per-vertex accessors count vertices, while the tweens
 * walk the array five floats at a time and hand setVertex/setUv that offset.
 */
public class PolygonMeshTest {

    /**
     * Four vertices of five floats each. The indices form two triangles, 0,1,3 and 3,1,2.
     */
    private static PolygonMesh quad() {
        return new PolygonMesh(new float[]{
                0, 0, 1, 0, 0,
                0, 10, 1, 0, 1,
                20, 10, 1, 1, 1,
                20, 0, 1, 1, 0}, new short[]{0, 1, 3, 3, 1, 2}, null);
    }

    @Test
    public void vertexIndexAccessors() {
        PolygonMesh mesh = quad();
        assertEquals(4, mesh.vertexCount);
        assertEquals(20f, mesh.getX(2), 0f);
        assertEquals(10f, mesh.getY(2), 0f);
        mesh.setVertexY(3, -5);
        mesh.setV(3, 0.5f);
        // Vertex 3 starts at float 15, so its y sits at float 16.
        assertEquals(-5f, mesh.vertices[16], 0f);
        assertEquals(0.5f, mesh.getV(3), 0f);
        // Setting v leaves u untouched.
        assertEquals(1f, mesh.getU(3), 0f);
    }

    @Test
    public void tweenSettersTakeTheFloatOffset() {
        PolygonMesh mesh = quad();
        // the third vertex starts at offset 10
        mesh.setVertex(10, 30, 40);
        mesh.setUv(10, 0.25f, 0.75f);
        // The colour at offset 12 is kept.
        assertArrayEquals(new float[]{30, 40, 1, 0.25f, 0.75f}, java.util.Arrays.copyOfRange(mesh.vertices, 10, 15), 0f);
        assertEquals(30f, mesh.getX(2), 0f);
    }
}
