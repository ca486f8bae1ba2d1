/*
 * Box2D ray-cast callback that keeps the last reported hit; returning fraction clips the ray
 * there, so after a cast it holds the closest hit, and reset restores a null fixture and fraction
 * 1 before reuse.
 */
package com.taltavik.gameobject;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

public class RayHit implements RayCastCallback {
	public Fixture fixture;
	public Vector2  point;
	public Vector2  normal;
	public float   fraction;

	public RayHit () {
		reset();
	}

	@Override
	public float reportRayFixture (Fixture fixture, Vector2  point, Vector2  normal, float fraction) {
		this.fixture = fixture;
		this.point = point;
		this.normal = normal;
		this.fraction = fraction;
		return fraction;
	}

	public void reset() {
		this.fixture = null;
		this.point = null;
		this.normal = null;
		this.fraction = 1;
	}
}
