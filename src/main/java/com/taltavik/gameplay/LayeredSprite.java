/*
 * A mesh object, type 4, whose meshes are all drawn in one colour. That colour is the first colour
 * value of the first mesh. Drawing passes each mesh to Sprite.drawPolygon on its own, so an
 * exception from one mesh is printed and the remaining meshes still draw.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.Sprite;

public class LayeredSprite extends MeshObject {
	public LayeredSprite(String name, float[] position, float[] rect, float[][][] meshes, int[][] indeces,
						 float[][][] uvs, Sprite[] textures, Dictionary<String, String> properties, float[][] collision) {
		super(name, position, rect, meshes, indeces, uvs, textures, properties, collision);
		typeId = 4;
		Color c = new Color();
		// Vertices hold five floats each, and index 2 is the packed colour. The constructor
		// therefore needs at least one mesh with at least one vertex.
		Color.abgr8888ToColor(c, this.meshes[0].vertices[2]);
		// Alpha is premultiplied before the colour is packed back into a float.
		c.premultiplyAlpha();
		float color = c.toFloatBits();
		// Apply the first vertex colour to every vertex of every mesh
		for (PolygonMesh m : this.meshes) {
			// With a stride of 5 the colour slots are indices 2, 7, 12 and so on.
			for (int i = 2; i < m.vertices.length; i += 5)
				m.vertices[i] = color;
		}
	}

	@Override
	protected void drawMeshes(PolygonSpriteBatch render, float offsetX, float offsetY, float rotation, float scaleX, float scaleY, int r, int g, int b, int alpha) {
		int len = meshes.length;
		for (int i = 0; i < len; i++) {
			try {
				// Each mesh is drawn at the object's position shifted by the given offsets, with
				// its depth passed as position.z.
				Sprite.drawPolygon(render, meshes[i].texture, position.x + offsetX, position.y + offsetY, position.z, rotation, scaleX, scaleY, meshes[i].vertices, meshes[i].indices, r, g, b, alpha, true);
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
}
