/*
 * Visible terrain collider that pairs a Box2D body with a DisplayEntity, which draws it and
 * answers rectangle tests. The constructor shares one position object between the two entities,
 * derives hit bounds from local offsets, and tags the body and its fixtures with one user data
 * object carrying the terrain type. Overlap tests add one-sided and one-way rules for the player,
 * and a collision switches the player into its push-pull state. onStart and onPause copy the body
 * pose into the shared position and bounds.
 */
package com.taltavik.hazards;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.player.state.Player;
import com.taltavik.gameplay.DisplayEntity;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.gameplay.UserData;

public class TerrainBody extends InvisibleBody
{
    DisplayEntity parent;

    public TerrainBody(String name,Body body, DisplayEntity parent,float[] localBounds, boolean oneWay, boolean oneSided, Dictionary<String, String> properties)
    {
        // Body positions are in physics units; multiplying by 100 gives pixels.
        super(name,body,new Position(body.getPosition().x * 100.0f,body.getPosition().y * 100.0f));

        super.typeId = 8;
        this.name = name;
        this.body = body;

        Array<Fixture> fixtureList = body.getFixtureList();
        // The body and all its fixtures share one user data object, whose terrainType defaults to
        // concrete.
        UserData data = new UserData(name + "Fixture");
        data.parent = this;
        data.properties = new Dictionary<>();
        data.properties.put("terrainType",properties.getOrDefault("terrainType", "concrete"));
        body.setUserData(data);
        for (int i = 0; i < fixtureList.size; i++)
        {
            Fixture f = fixtureList.get(i);
            f.setFilterData(ActorUtil.terrainFilter);
            f.setRestitution(0);
            f.setUserData(data);

            addFixture(f);
        }
        this.parent = parent;
        // From here the display entity and this collider share the same position object, so moving
        // one moves the other.
        this.parent.position = position;

        // localBounds is read as min X, min Y, max X and max Y offsets added to the shared
        // position.
        minX = this.parent.position.x + localBounds[0];
        minY = this.parent.position.y + localBounds[1];

        maxX = this.parent.position.x + localBounds[2];
        maxY = this.parent.position.y + localBounds[3];


        // This boundingBox override resizes the display entity's bounds, not this collider's.
        if (properties.containsKey("boundingBox"))
        {
            String boundsStr = properties.get("boundingBox");
            String[] split = boundsStr.split(",");

            int boundsX, boundsY;
            boundsX = Integer.parseInt(split[0]);
            boundsY = Integer.parseInt(split[1]);

            this.parent.minX = position.x - (boundsX / 2);
            this.parent.minY = position.y - (boundsY / 2);

            this.parent.maxX = position.x + (boundsX / 2);
            this.parent.maxY = position.y + (boundsY / 2);
        }

        bounds = new Rectangle(this.parent.position.x,
                this.parent.position.y,maxX - minX,maxY - minY);

        super.position = this.parent.position;

        this.oneWay = oneWay;
        this.oneSided = oneSided;
        saveState();
    }

    @Override public void update() { }

    @Override public void draw(PolygonSpriteBatch polyBatch, Position cameraPos)
    {
        parent.draw(polyBatch,cameraPos);
    }

    @Override public boolean intersects(Rectangle rect)
    {
        return parent.intersects(rect);
    }

    @Override public boolean overlaps(GameObject other)
    {
        if (!super.overlaps(other))
         return false;

        if (other.typeId != 1)
         return true;

        Player player = (Player)other;
        // A body that is one-sided but not one-way overlaps the player only while the player's
        // state machine is in state 4.
        if (oneSided && !oneWay)
        {
            return player.getStateMachine().stateId == 4;
        }
        else if (oneWay)
        {
            // One-way: there is no overlap while the player's contact fixture belongs to this
            // body, and otherwise only when the player's x offset times player.state is negative
            // and the player is above minY; for example, player x 150, body x 200 and state 1 give
            // -50, which passes.
            if (hasFixture(player.contactFixture))
                return false;

            float side = (player.position.x - position.x) * player.state;
            if (!(side < 0) || !(minY < player.position.y)) return false;
        }
        return true;
    }

    @Override public void onStart()
    {
        Vector2 bodyPos = body.getPosition();
        position.x = bodyPos.x * 100.0f;
        position.y = bodyPos.y * 100.0f;

        // The body angle is in radians with the opposite sense; negating it and multiplying by
        // 57.29578 gives the degrees stored on both entities.
        rotation = parent.rotation = -body.getAngle() * 57.29578f;
    }

    @Override
    public boolean onCollide(GameObject other)
    {
        if (other.typeId != 1) return false;
        Player player = (Player)other;
        // The box is assigned before the state change, so the push-pull state is entered with this
        // terrain already set.
        player.pushPullState.box = this;
        player.changeState(player.pushPullState);
        return true;
    }

    @Override
    public void onPause()
    {
        // The bounds are moved to the current position and min/max are copied from their edges,
        // with top becoming minY and bottom becoming maxY.
        bounds.setPosition(position.x,position.y);
        minX = bounds.left;
        minY = bounds.top;
        maxX = bounds.right;
        maxY = bounds.bottom;

        parent.translate(position.x,position.y);
    }

    @Override
    public void reset()
    {
        super.reset();
        body.setTransform(position.x * 0.01f,position.y * 0.01f,0);
        body.setLinearVelocity(0,0);
        body.setAngularVelocity(0.0f);
        body.setAwake(true);

        Array<Fixture> fixtureList = body.getFixtureList();
        // Needs at least one fixture; only the first fixture has its friction reset to 0.2.
        Fixture fixture = fixtureList.get(0);
        fixture.setFriction(0.2F);
        update();
    }
}
