/*
 * A game object backed by a Box2D body: it keeps the body and the fixtures added through
 * addFixture, and passes force, mass and teleport calls to the body. Friction and the collision
 * toggle depend on origin and on the stored fixture list.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.ArrayList;

public abstract class PhysicsEntity extends GameObject
{
	//link to internal physics
	public Body body;
	public Position origin;
	public int state;
	public ArrayList<Fixture> fixtures = new ArrayList<>();

	public float effectiveFriction(float friction)
	{
		// Whenever origin is set, the friction given is replaced by 0.2.
		return origin != null ? 0.2f : friction;
	}

	public void applyForce(float dx, float dy)
	{
		body.applyForceToCenter(dx, dy, true);
	}

	public void setCollisionEnabled(boolean enabled)
	{
		for (Fixture f : fixtures)
		{
			// A sensor fixture reports contacts but gets no collision response, so disabling makes
			// each listed fixture a sensor.
			f.setSensor(!enabled);
		}
	}

	@Override
	public void translate(float x, float y)
	{
		// Without a body the call does nothing. The angle is kept, and (250, 100) moves the body
		// to (2.5, 1).
		if (body != null)
		{
			// physics coordinates are 1/100 of game coordinates
			body.setTransform(x * 0.01f, 0.01f * y, body.getAngle());
		}
	}

	public final boolean addFixture(Fixture fixture)
	{
		return fixtures.add(fixture);
	}

	public boolean hasFixture(Fixture fixture)
	{
		return fixtures.contains(fixture);
	}

	public boolean isOnGround()
	{
		return false;
	}

	public Position getPosition()
	{
		return position;
	}

	public float getMass()
	{
		return body.getMass();
	}
}
