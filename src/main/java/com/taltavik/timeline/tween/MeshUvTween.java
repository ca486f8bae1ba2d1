/*
 * Moves each mesh's texture coordinates toward those in the current keyframe's points. Mode 0
 * steps by the remaining difference over the ticks left; mode 1 snaps on the tick before the
 * keyframe.
 */
package com.taltavik.timeline.tween;

import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.PolygonMesh;

public class MeshUvTween extends Timeline {
	@Override
	public void reset() {
		current = keyframes[0];
	}

	@Override
	public void apply(GameObject object, int playhead) {
		// Vertices are packed five floats each, with u and v at offsets 3 and 4; current.points[i]
		// must share mesh i's layout.
		int s = 5;
		PolygonMesh[] meshes = object.getMeshes();

		for(int i = 0; i < meshes.length; i++) {
			for(int j = 0; j < meshes[i].vertices.length; j += s) {
				switch(mode) {
					case 0:
						float u = meshes[i].vertices[j + 3];
						float v = meshes[i].vertices[j + 4];

						float stepU = (current.points[i].vertices[j + 3] - u) / Math.abs(current.time - playhead);
						float stepV = (current.points[i].vertices[j + 4] - v) / Math.abs(current.time - playhead);

						meshes[i].setUv(j, u + stepU, v + stepV);
						break;
					case 1:
						if(playhead == (current.time - 1)) {
							meshes[i].setUv(j, current.points[i].vertices[j + 3], current.points[i].vertices[j + 4]);
						}
						break;
				}
			}
		}
	}
}
