/*
 * Every body, fixture and joint built here gets a UserData holding its name and the given
 * dictionary, and is stored in a GameContext map. Bodies are keyed by name, fixtures by
 * "bodyTag>name", and joints by "debugSource>name". The fixture builders cast the body's user data
 * to UserData to read its tag, so their body must first come from createBody or otherwise carry a
 * UserData. Joint builders copy anchors and settings into a Box2D def and create the joint in
 * world.physicsWorld.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.FrictionJointDef;
import com.badlogic.gdx.physics.box2d.joints.MotorJointDef;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.physics.box2d.joints.WheelJointDef;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameobject.GameContext;
import com.taltavik.log.Logger;

/**
 * Helper methods that create Box2D bodies, fixtures and joints and register them with the game context.
 */

public class PhysicsFactory
{
	/**
	 * Both pools are null until initPools fills them.
	 */
	private static Vector2[] vectorPoolA;

	private static Vector2[] vectorPoolB;
	public static final PhysicsKind KIND_DEFAULT = PhysicsKind.DEFAULT;
	public static final PhysicsKind KIND_SENSOR = PhysicsKind.SENSOR;
	public static final PhysicsKind KIND_SOLID = PhysicsKind.SOLID;
	public static final PhysicsKind KIND_PLATFORM = PhysicsKind.PLATFORM;
	public static final PhysicsKind KIND_HAZARD = PhysicsKind.HAZARD;
	public static final PhysicsKind KIND_TRIGGER = PhysicsKind.TRIGGER;

	/**
	 * Registers the body in world.bodies under name, so a repeated name replaces the earlier map
	 * entry. A null linear velocity starts the body at rest.
	 */
	public static Body createBody(GameContext world, String name, BodyDef.BodyType type, float angle, float angularDamping, float angularVelocity, boolean awake, boolean bullet, boolean fixedRotation, Vector2 linearVelocity, float linearDamping, Vector2 position, boolean unused, boolean allowSleep, String debugSource, Dictionary dictionary)
	{
		if (linearVelocity == null)
		{
			linearVelocity = new Vector2(0, 0);
		}
		BodyDef bodyDef = new BodyDef();

		bodyDef.type = type;
		bodyDef.angle = angle;
		bodyDef.angularDamping = angularDamping;
		bodyDef.angularVelocity = angularVelocity;
		bodyDef.bullet = bullet;
		bodyDef.awake = awake;
		bodyDef.fixedRotation = fixedRotation;
		bodyDef.allowSleep = allowSleep;

		// Vector2.set copies the components into the def's own vectors, so the caller may reuse
		// linearVelocity and position.
		bodyDef.linearVelocity.set(linearVelocity);
		bodyDef.linearDamping = linearDamping;
		bodyDef.position.set(position);

		// Box2D locks the world during a step, and bodies cannot be created then, so this must run
		// outside step and contact callbacks.
		Body body = world.physicsWorld.createBody(bodyDef);

		// This tag is the prefix that the fixture builders use for their map keys.
		body.setUserData(new UserData(name, dictionary));
		world.bodies.put(name, body);
		Logger.logCode("Added body: " + name, (short) 64);
		return body;
	}

	public static Fixture createCircleFixture(GameContext world, Body body, String name, Vector2 position, float radius, float density, int category, int mask, int group, float friction, float restitution, boolean sensor, MassData massData, String debugSource, Dictionary dictionary)
	{
		FixtureDef fixtureDef = new FixtureDef();
		CircleShape shape = new CircleShape();

		// The position is the circle's center in body-local coordinates.
		shape.setRadius(radius);
		shape.setPosition(position);

		fixtureDef.shape = shape;
		fixtureDef.density = density;
		fixtureDef.friction = friction;
		fixtureDef.restitution = restitution;
		fixtureDef.isSensor = sensor;

		// When a fixture with positive density is added, Box2D recomputes mass from the fixtures,
		// so this mass data only stays in force when density is zero.
		body.setMassData(massData);
		Fixture fixture = body.createFixture(fixtureDef);
		fixture.setUserData(new UserData(name, dictionary));
		// Fixture keys use the owning body's tag, so fixtures with the same name on bodies with
		// the same tag share a key.
		world.fixtures.put(((UserData) body.getUserData()).tag + ">" + name, fixture);
		Logger.logCode("Added Fixture: " + debugSource + ">" + ((UserData) body.getUserData()).tag + ">" + name, (short) 64);
		return fixture;
	}

	public static Fixture createEdgeFixture(GameContext world, Body body, String name, Vector2 start, Vector2 end, float density, int category, int mask, int group, float friction, float restitution, boolean sensor, MassData massData, String debugSource, Dictionary dictionary)
	{
		FixtureDef fixtureDef = new FixtureDef();
		EdgeShape shape = new EdgeShape();
		// The edge runs from start to end in body-local coordinates. An edge has no area, so it
		// adds no mass whatever the density.
		shape.set(start, end);

		fixtureDef.shape = shape;
		fixtureDef.density = density;
		// Box2D filter fields are shorts, so bits above 16 are dropped; 0x10001 becomes 1. Two
		// fixtures collide when each one's mask has a bit of the other's category, unless they
		// share a nonzero group: positive always collides and negative never does.
		fixtureDef.filter.categoryBits = (short) category;
		fixtureDef.filter.maskBits = (short) mask;
		fixtureDef.filter.groupIndex = (short) group;
		fixtureDef.friction = friction;
		fixtureDef.restitution = restitution;
		fixtureDef.isSensor = sensor;

		body.setMassData(massData);
		Fixture fixture = body.createFixture(fixtureDef);
		fixture.setUserData(new UserData(name, dictionary));
		world.fixtures.put(((UserData) body.getUserData()).tag + ">" + name, fixture);
		Logger.logCode("Added Fixture: " + debugSource + ">" + ((UserData) body.getUserData()).tag + ">" + name, (short) 64);
		return fixture;
	}

	public static Joint createWheelJoint(GameContext world, String name, Body first, Body second, Vector2 anchor1, Vector2 anchor2, Vector2 axis, boolean collideConnected, boolean enableMotor, float maxMotorTorque, float motorSpeed, float dampingRatio, float frequencyHz, String debugSource, Dictionary<Object, Object> dictionary)
	{
		WheelJointDef jointDef = new WheelJointDef();

		// Both bodies must belong to world.physicsWorld.
		jointDef.bodyA = first;
		jointDef.bodyB = second;

		jointDef.localAnchorA.set(anchor1);
		jointDef.localAnchorB.set(anchor2);
		// The axis is in bodyA's local frame and sets the direction the wheel's suspension slides
		// along.
		jointDef.localAxisA.set(axis);

		// When false, the two joined bodies do not collide with each other.
		jointDef.collideConnected = collideConnected;
		jointDef.enableMotor = enableMotor;

		jointDef.maxMotorTorque = maxMotorTorque;
		jointDef.motorSpeed = motorSpeed;
		jointDef.dampingRatio = dampingRatio;
		jointDef.frequencyHz = frequencyHz;

		Joint joint = world.physicsWorld.createJoint(jointDef);
		joint.setUserData(new UserData(name, dictionary));
		// Joint keys are prefixed with debugSource rather than a body tag, so joints with the same
		// name from different sources get different keys.
		world.joints.put(debugSource + ">" + name, joint);
		Logger.logCode("Added Joint: " + debugSource + ">" + name, (short) 64);
		return joint;
	}

	public static Joint createPrismaticJoint(GameContext world, String name, Body first, Body second, Vector2 anchor1, Vector2 anchor2, Vector2 axis, boolean collideConnected, boolean enableLimit, boolean enableMotor, float lowerTranslation, float maxMotorForce, float motorSpeed, float referenceAngle, float upperTranslation, String debugSource, Dictionary<Object, Object> dictionary)
	{
		PrismaticJointDef jointDef = new PrismaticJointDef();

		jointDef.bodyA = first;
		jointDef.bodyB = second;

		jointDef.localAnchorA.set(anchor1);
		jointDef.localAnchorB.set(anchor2);
		jointDef.localAxisA.set(axis);

		jointDef.collideConnected = collideConnected;

		// The translation bounds apply only with enableLimit, and the motor speed and force only
		// with enableMotor.
		jointDef.enableLimit = enableLimit;
		jointDef.enableMotor = enableMotor;

		jointDef.lowerTranslation = lowerTranslation;
		jointDef.maxMotorForce = maxMotorForce;
		jointDef.motorSpeed = motorSpeed;
		// The angle of bodyB relative to bodyA that the joint holds, in radians as Box2D uses.
		jointDef.referenceAngle = referenceAngle;
		jointDef.upperTranslation = upperTranslation;

		Joint joint = world.physicsWorld.createJoint(jointDef);
		joint.setUserData(new UserData(name, dictionary));
		world.joints.put(debugSource + ">" + name, joint);
		Logger.logCode("Added Joint: " + debugSource + ">" + name, (short) 64);
		return joint;
	}

	public static Joint createDistanceJoint(GameContext world, String name, Body first, Body second, Vector2 anchor1, Vector2 anchor2, boolean collideConnected, float dampingRatio, float frequencyHz, float length, String debugSource, Dictionary<Object, Object> dictionary)
	{
		DistanceJointDef jointDef = new DistanceJointDef();

		jointDef.bodyA = first;
		jointDef.bodyB = second;

		jointDef.localAnchorA.set(anchor1);
		jointDef.localAnchorB.set(anchor2);

		jointDef.collideConnected = collideConnected;

		jointDef.dampingRatio = dampingRatio;
		jointDef.frequencyHz = frequencyHz;
		// The distance the joint keeps between the two anchors; a frequencyHz of 0 makes it rigid.
		jointDef.length = length;

		Joint joint = world.physicsWorld.createJoint(jointDef);
		joint.setUserData(new UserData(name, dictionary));
		world.joints.put(debugSource + ">" + name, joint);
		Logger.logCode("Added Joint: " + debugSource + ">" + name, (short) 64);
		return joint;
	}

	public static Joint createFrictionJoint(GameContext world, String name, Body first, Body second, Vector2 anchor1, Vector2 anchor2, boolean collideConnected, float maxForce, float maxTorque, String debugSource, Dictionary<Object, Object> dictionary)
	{
		FrictionJointDef jointDef = new FrictionJointDef();

		jointDef.bodyA = first;
		jointDef.bodyB = second;

		jointDef.localAnchorA.set(anchor1);
		jointDef.localAnchorB.set(anchor2);

		jointDef.collideConnected = collideConnected;

		// Caps on the force and torque the joint applies to resist relative motion between the
		// bodies.
		jointDef.maxForce = maxForce;
		jointDef.maxTorque = maxTorque;

		Joint joint = world.physicsWorld.createJoint(jointDef);
		joint.setUserData(new UserData(name, dictionary));
		world.joints.put(debugSource + ">" + name, joint);
		Logger.logCode("Added Joint: " + debugSource + ">" + name, (short) 64);
		return joint;
	}

	public static Joint createRopeJoint(GameContext world, String name, Body first, Body second, Vector2 anchor1, Vector2 anchor2, boolean collideConnected, float maxLength, String debugSource, Dictionary<Object, Object> dictionary)
	{
		RopeJointDef jointDef = new RopeJointDef();

		jointDef.bodyA = first;
		jointDef.bodyB = second;

		jointDef.localAnchorA.set(anchor1);
		jointDef.localAnchorB.set(anchor2);

		jointDef.collideConnected = collideConnected;

		// The anchors may come closer than this, but never farther apart.
		jointDef.maxLength = maxLength;

		Joint joint = world.physicsWorld.createJoint(jointDef);
		joint.setUserData(new UserData(name, dictionary));
		world.joints.put(debugSource + ">" + name, joint);
		Logger.logCode("Added Joint: " + debugSource + ">" + name, (short) 64);
		return joint;
	}

	public static Joint createRevoluteJoint(GameContext world, String name, Body first, Body second, Vector2 anchor1, Vector2 anchor2, boolean collideConnected, boolean enableLimit, boolean enableMotor, float lowerAngle, float maxMotorTorque, float motorSpeed, float referenceAngle, float upperAngle, String debugSource, Dictionary<Object, Object> dictionary)
	{
		RevoluteJointDef jointDef = new RevoluteJointDef();

		jointDef.bodyA = first;
		jointDef.bodyB = second;

		jointDef.localAnchorA.set(anchor1);
		jointDef.localAnchorB.set(anchor2);

		jointDef.collideConnected = collideConnected;

		jointDef.enableLimit = enableLimit;
		jointDef.enableMotor = enableMotor;

		// Box2D angles are in radians, and the limits apply only with enableLimit.
		jointDef.lowerAngle = lowerAngle;
		jointDef.maxMotorTorque = maxMotorTorque;

		jointDef.motorSpeed = motorSpeed;
		jointDef.referenceAngle = referenceAngle;

		jointDef.upperAngle = upperAngle;

		Joint joint = world.physicsWorld.createJoint(jointDef);
		joint.setUserData(new UserData(name, dictionary));
		world.joints.put(debugSource + ">" + name, joint);
		return joint;
	}

	public static Joint createMotorJoint(GameContext world, String name, Body first, Body second, boolean collideConnected, float maxForce, float maxTorque, String debugSource, Dictionary<Object, Object> dictionary)
	{
		// No anchors are set, so the linear and angular offsets the motor drives bodyB toward stay
		// at the def's defaults; maxForce and maxTorque bound the drive.
		MotorJointDef jointDef = new MotorJointDef();

		jointDef.bodyA = first;
		jointDef.bodyB = second;

		jointDef.collideConnected = collideConnected;

		jointDef.maxForce = maxForce;
		jointDef.maxTorque = maxTorque;

		Joint joint = world.physicsWorld.createJoint(jointDef);
		joint.setUserData(new UserData(name, dictionary));
		world.joints.put(debugSource + ">" + name, joint);
		Logger.logCode("Added Joint: " + debugSource + ">" + name, (short) 64);
		return joint;
	}

	public static void initPools()
	{
		// Each call replaces both arrays with 100 new, separate vectors.
		PhysicsFactory.vectorPoolA = new Vector2[100];
		PhysicsFactory.vectorPoolB = new Vector2[PhysicsFactory.vectorPoolA.length];

		for (int i = 0; i < PhysicsFactory.vectorPoolA.length; i++)
		{
			PhysicsFactory.vectorPoolA[i] = new Vector2();
			PhysicsFactory.vectorPoolB[i] = new Vector2();
		}
	}

	/**
	 * Creates one polygon fixture on the body for each vertex array.
	 */
	public static Fixture[] createPolygonFixtures(GameContext world, Body body, String name, float[][] polygonPoints, float density, int category, int mask, int group, float friction, float restitution, boolean sensor, MassData massData, String debugSource, Dictionary dictionary)
	{
		FixtureDef fixtureDef = new FixtureDef();
		// One shape and one def serve every piece; Box2D clones the shape in createFixture, so it
		// can be reset for the next piece.
		PolygonShape shape = new PolygonShape();

		fixtureDef.shape = shape;
		fixtureDef.density = density;
		fixtureDef.friction = friction;
		fixtureDef.restitution = restitution;
		fixtureDef.isSensor = sensor;

		fixtureDef.filter.categoryBits = (short) category;
		fixtureDef.filter.maskBits = (short) mask;
		fixtureDef.filter.groupIndex = (short) group;

		// This is set before any piece is added, so the mass rule for createCircleFixture applies
		// here as well.
		body.setMassData(massData);

		// create an array of fixtures on the body
		Fixture[] fixtures = new Fixture[polygonPoints.length];

		// for each fixture to be constructed...
		for (int i = 0; i < fixtures.length; i++)
		{
			// Each row is flattened x,y pairs, so {0,0, 1,0, 0,1} is a triangle; Box2D needs 3 to
			// 8 vertices per polygon.
			shape.set(polygonPoints[i]);

			fixtures[i] = body.createFixture(fixtureDef);
			fixtures[i].setUserData(new UserData(name, dictionary));
			// Every piece from one call gets the same key, bodyTag>name.
			world.fixtures.put(((UserData) body.getUserData()).tag + ">" + name, fixtures[i]);
			Logger.logCode("Added Fixture: " + ((UserData) body.getUserData()).tag + ">" + name, (short) 64);
		}

		return fixtures;
	}

	public static Joint createWeldJoint(GameContext world, String name, Body first, Body second, Vector2 anchor1, Vector2 anchor2, boolean collideConnected, float referenceAngle, float dampingRatio, float frequencyHz, String debugSource, Dictionary<Object, Object> dictionary)
	{
		WeldJointDef jointDef = new WeldJointDef();

		jointDef.bodyA = first;
		jointDef.bodyB = second;

		jointDef.localAnchorA.set(anchor1);
		jointDef.localAnchorB.set(anchor2);

		jointDef.collideConnected = collideConnected;
		jointDef.dampingRatio = dampingRatio;

		jointDef.frequencyHz = frequencyHz;
		// The weld holds bodyB at this angle relative to bodyA; a frequencyHz of 0 makes it rigid.
		jointDef.referenceAngle = referenceAngle;

		Joint joint = world.physicsWorld.createJoint(jointDef);
		joint.setUserData(new UserData(name, dictionary));
		world.joints.put(debugSource + ">" + name, joint);
		Logger.logCode("Added Joint: " + debugSource + ">" + name, (short) 64);
		return joint;
	}
}
