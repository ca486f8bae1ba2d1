/*
 * A trigger area that also places a static Box2D box matching its bounds. On each update it calls
 * snailPet.setTarget with itself while its bounds overlap snailPet's.
 */
package com.taltavik.gameobject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.taltavik.gameplay.PhysicsFactory;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.UserData;

public class StaticBox extends TriggerArea {
    Body body;
    Fixture fixture;
    
    public StaticBox(String typeName, float[] position, float[] size, GameContext context) {
        super(typeName, position, size, context);
        typeId = 20;
        // Positions are scaled by 0.01 into physics units, so a position of 250 becomes 2.5.
        body = PhysicsFactory.createBody(context, typeName + "__body", BodyDef.BodyType.StaticBody, 0, 0, 0, true, false, false, null, 0, new Vector2(position[0] * 0.01f, position[1] * 0.01f), true, true, "", null);
        PolygonShape shape = new PolygonShape();
        // setAsBox takes half-extents, hence the 0.5: an area 100 wide gets a half-width of 100 ×
        // 0.5 × 0.01 = 0.5.
        shape.setAsBox((maxX - minX) * 0.5f * 0.01f, (maxY - minY) * 0.5f * 0.01f);
        fixture = body.createFixture(shape, 0);
        Filter filter = new Filter();
        // Box2D lets two fixtures collide only if each one's mask includes the other's category,
        // so this box meets only fixtures in category bit 1 whose masks include 512.
        filter.categoryBits = 512;
        filter.maskBits = 1;
        fixture.setFilterData(filter);
        // Body and fixture share one UserData whose parent points back to this box.
        UserData data = new UserData(typeName + "__userdata");
        data.parent = this;
        body.setUserData(data);
        fixture.setUserData(data);
        saveState();
    }
    
    @Override
    public void update() {
        // Strict comparisons mean boxes that only touch at an edge do not count as overlapping.
        if (minX < snailPet.maxX && minY < snailPet.maxY && maxX > snailPet.minX && maxY > snailPet.minY) {
            snailPet.setTarget(this);
        }
    }
    
    /**
     * Draws nothing.
     */
    @Override
    public void draw(PolygonSpriteBatch spriteBatch, Position pos) {
    }
}
