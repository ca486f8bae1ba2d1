/*
 * Adds two dynamic circular wheels under a terrain body and connects each with a Box2D wheel
 * joint, so the body rides on them. Wheel positions are worked out in pixels and scaled by 0.01
 * into physics units, and reset puts them back there.
 */
package com.taltavik.hazards;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.joints.WheelJointDef;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameplay.DisplayEntity;

public class PortalWheels extends TerrainBody {

    /**
     * Start positions in physics units, kept so reset can return each wheel to them.
     */
    Vector2 leftAnchor;
    Body leftWheel;
    Vector2 rightAnchor;
    Body rightWheel;

    public PortalWheels(String name, Body body, DisplayEntity display, float[] pos, Dictionary<String, String> props, GameContext world) {
        super(name, body, display, pos, true, true, props);

        Shape shape = new CircleShape();
        // The radius is 0.1 in physics units, which is 10 pixels at the 0.01 scale.
        shape.setRadius(0.01F * 10.0F);
        BodyDef def = new BodyDef();

        // The wheel sits 10 pixels in from minX and 20 pixels past maxY. For example, minX 200 and
        // maxY 300 give (2.1, 3.2). cpy is needed because def.position is reused for the right
        // wheel.
        this.leftAnchor = def.position.set(this.minX + 10f, this.maxY + 10f + 10f).scl(0.01f).cpy();
        def.type = BodyDef.BodyType.DynamicBody;
        this.leftWheel = world.physicsWorld.createBody(def);
        this.leftWheel.createFixture(shape, 1.0f);

        this.rightAnchor = def.position.set(this.maxX - 10f, 10f + this.maxY + 10f).scl(0.01f).cpy();
        this.rightWheel = world.physicsWorld.createBody(def);
        this.rightWheel.createFixture(shape, 1.0f);
        // Both wheels carry the main body's user data, so anything that reads a fixture's user
        // data gets the same value from a wheel as from the body.
        this.rightWheel.setUserData(body.getUserData());
        this.leftWheel.setUserData(body.getUserData());

        WheelJointDef jointDef = new WheelJointDef();
        jointDef.bodyA = body;
        // Lets the wheels collide with the body they are joined to.
        jointDef.collideConnected = true;
        jointDef.localAnchorB.set(0.0f, 0.0f);
        jointDef.localAxisA.set(0.0f, -1.0f);

        jointDef.bodyB = this.leftWheel;
        // The anchor on the body is the wheel's current position in body coordinates, so each
        // joint starts with no offset along its axis (0, -1).
        jointDef.localAnchorA.set(body.getLocalPoint(jointDef.bodyB.getPosition()));
        world.physicsWorld.createJoint(jointDef);

        jointDef.bodyB = this.rightWheel;
        jointDef.localAnchorA.set(body.getLocalPoint(jointDef.bodyB.getPosition()));
        world.physicsWorld.createJoint(jointDef);
    }

    /**
     * Restores both wheels to their start positions with no rotation and no linear velocity after
     * the base reset.
     */
    @Override
    public void reset() {
        super.reset();
        this.leftWheel.setTransform(this.leftAnchor, 0.0f);
        this.rightWheel.setTransform(this.rightAnchor, 0.0f);

        this.leftWheel.setLinearVelocity(0.0f, 0.0f);
        this.rightWheel.setLinearVelocity(0.0f, 0.0f);
    }
}
