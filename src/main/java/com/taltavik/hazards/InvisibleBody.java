/*
 * Invisible collider wrapping an existing Box2D body: each fixture gets the terrain filter, zero
 * restitution and user data pointing back to this entity, and is registered with it. It draws and
 * updates nothing and accepts an enable action to switch collision. Translate and reset keep the
 * body in step with pixel positions by scaling them by 0.01.
 */
package com.taltavik.hazards;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.d.switches.GameAction;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.UserData;

public class InvisibleBody extends CollidableEntity
{
    public InvisibleBody(String name,Body body,Position actorPos)
    {
        super("InvisibleFreeBody");
        super.typeId = 8;
        this.name = name;
        this.body = body;
        this.position = actorPos;

        Array<Fixture> fixtureList = body.getFixtureList();
        for (int i = 0; i < fixtureList.size; i++)
        {
            Fixture f = fixtureList.get(i);
            f.setFilterData(ActorUtil.terrainFilter);
            f.setRestitution(0);

            UserData data = new UserData(name + "Fixture");
            data.parent = this;
            f.setUserData(data);
            addFixture(f);
        }
        saveState();
    }

    /**
     * Scales a pixel position into physics units, subtracts the body position and writes the
     * result back into the argument; pixel (250,100) with the body at (2,1) becomes (0.5,0).
     */
    public Body convertToPhysics(Vector2 position)
    {
        Vector2 scaledPos = GeometryUtils.scale(position,0.01f);
        Vector2 bodyPos = body.getPosition();

        Vector2 newPos = GeometryUtils.subtract(scaledPos,bodyPos);
        position.x = newPos.x;
        position.y = newPos.y;

        return body;
    }

    @Override public void update() {}

    @Override public void draw(PolygonSpriteBatch polyBatch, Position cameraPos)
    {

    }

    @Override
    public boolean applyAction(GameAction action)
    {
        if (action.params != null && action.params.has("enable"))
        {
            setCollisionEnabled(action.params.optBoolean("enable"));
            return true;
        }
        return super.applyAction(action);
    }

    /**
     * Performs the same scaling and subtraction as convertToPhysics, also overwriting the
     * argument.
     */
    public Body convertFromPhysics(Vector2 position)
    {
        Vector2 newPos = GeometryUtils.scale(position,0.01f);
        Vector2 bodyPos = body.getPosition();

        Vector2 mapPositionVector = GeometryUtils.subtract(newPos,bodyPos);

        position.x = mapPositionVector.x;
        position.y = mapPositionVector.y;

        return body;
    }

    @Override
    public void translate(float xPos, float yPos)
    {
        super.translate(xPos,yPos);
        body.setTransform(xPos * 0.01f,0.01f * yPos,body.getAngle());
    }

    @Override
    public void reset()
    {
        super.reset();
        // Clears rotation and velocity and wakes the body so it re-enters the simulation at the
        // saved position with collision on.
        body.setTransform(position.x * 0.01f,position.y * 0.01f,0);
        body.setLinearVelocity(0,0);
        body.setAwake(true);
        setCollisionEnabled(true);
    }
}
