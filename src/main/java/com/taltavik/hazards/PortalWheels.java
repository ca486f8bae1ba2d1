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

    Vector2 leftAnchor;
    Body leftWheel;
    Vector2 rightAnchor;
    Body rightWheel;

    public PortalWheels(String name, Body body, DisplayEntity display, float[] pos, Dictionary<String, String> props, GameContext world) {
        super(name, body, display, pos, true, true, props);

        Shape shape = new CircleShape();
        shape.setRadius(0.01F * 10.0F);
        BodyDef def = new BodyDef();

        this.leftAnchor = def.b.a(this.minX + 10f, this.maxY + 10f + 10f).a(0.01f).a();
        def.type = BodyDef.BodyType.DynamicBody;
        this.leftWheel = world.physicsWorld.a(def);
        this.leftWheel.createFixture(shape, 1.0f);

        this.rightAnchor = def.b.a(this.maxX - 10f, 10f + this.maxY + 10f).a(0.01f).a();
        this.rightWheel = world.physicsWorld.a(def);
        this.rightWheel.createFixture(shape, 1.0f);
        this.rightWheel.a(body.i());
        this.leftWheel.a(body.i());

        WheelJointDef jointDef = new WheelJointDef();
        jointDef.b = body;
        jointDef.d = true;
        jointDef.f.a(0.0f, 0.0f);
        jointDef.g.a(0.0f, -1.0f);

        jointDef.c = this.leftWheel;
        jointDef.e.a(body.c(jointDef.c.a()));
        world.physicsWorld.a(jointDef);

        jointDef.c = this.rightWheel;
        jointDef.e.a(body.c(jointDef.c.a()));
        world.physicsWorld.a(jointDef);
    }

    @Override
    public void reset() {
        super.reset();
        this.leftWheel.setTransform(this.leftAnchor, 0.0f);
        this.rightWheel.setTransform(this.rightAnchor, 0.0f);

        this.leftWheel.setLinearVelocity(0.0f, 0.0f);
        this.rightWheel.setLinearVelocity(0.0f, 0.0f);
    }
}
