/*
 * Moves each mesh's vertex positions toward those in the current keyframe's points. Mode 0 steps
 * by the remaining difference over the ticks left; mode 1 snaps on the tick before the keyframe.
 */
package com.taltavik.timeline.tween;

import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.PolygonMesh;

public class MeshVertexTween extends Timeline {
	@Override
	public void reset() {
		current = keyframes[0];
	}

	@Override
	public void apply(GameObject object, int playhead) {
		// Vertices are packed five floats each, with x and y at offsets 0 and 1; current.points[i]
		// must share mesh i's layout.
		int s = 5;
		PolygonMesh[] meshes = object.getMeshes();

		for(int i = 0; i < meshes.length; i++) {
			for(int j = 0; j < meshes[i].vertices.length; j += s) {
				switch(mode) {
					case 0:
						float x = meshes[i].vertices[j + 0];
						float y = meshes[i].vertices[j + 1];

						float stepX = (current.points[i].vertices[j + 0] - x) / Math.abs(current.time - playhead);
						float stepY = (current.points[i].vertices[j + 1] - y) / Math.abs(current.time - playhead);

						meshes[i].setVertex(j, x + stepX, y + stepY);
						break;
					case 1:
						if(playhead == (current.time - 1)) {
							meshes[i].setVertex(j, current.points[i].vertices[j + 0], current.points[i].vertices[j + 1]);
						}
						break;
				}
			}
		}
	}
}
