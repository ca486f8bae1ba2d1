package com.taltavik.laser;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameobject.GameContext;

import org.junit.Before;
import org.junit.Test;

/**
 * A segment's middle ray: the push runs along the surface it hits, even when the same cast also
 * passes through a fixture that it ignores.
 */
public class SnailSegmentTest {
    private GameContext area;

    @Before
    public void setUp() {
        // Box2D natives must load before any world or shape is created.
        Box2D.init();
        ActorUtil.init();
        area = new GameContext("levels/test", "level.txt", 1);
        area.physicsWorld = new World(new Vector2(0.0f, GameContext.GRAVITY), true);
    }

    /** A static body with a box of category 2 (ground) and a small circle of category 1 (ignored). */
    private void addGroundAndIgnored(float x, float y, boolean groundFirst) {
        Body body = area.physicsWorld.createBody(new BodyDef());
        PolygonShape box = new PolygonShape();
        // the top edge lies 0.08 under the segment's centre, half way along its middle ray
        box.setAsBox(0.5f, 0.2f, new Vector2(x, y + 0.28f), 0);
        CircleShape circle = new CircleShape();
        // crossed by the ray before the ground, with a slanted normal
        circle.setRadius(0.03f);
        circle.setPosition(new Vector2(x + 0.02f, y + 0.07f));
        Filter ground = new Filter();
        ground.categoryBits = 2;
        // Both creation orders are tried, so the result must not depend on fixture order.
        if (groundFirst) {
            // Only the box gets category 2, and the circle keeps the default filter.
            body.createFixture(box, 0).setFilterData(ground);
            body.createFixture(circle, 0);
        } else {
            body.createFixture(circle, 0);
            body.createFixture(box, 0).setFilterData(ground);
        }
    }

    @Test
    public void aTorsoIsPushedAlongTheGroundThatItsRayHits() {
        for (boolean groundFirst : new boolean[]{true, false}) {
            // A separate spot for each pass, so the two bodies do not overlap.
            float x = groundFirst ? 1 : 5;
            addGroundAndIgnored(x, 1, groundFirst);
            // x * 100 in level units places the snail over the body at x in physics units.
            SnailSegment torso = new SnailBody(area, null, x * 100, 100).torsos[0];
            torso.setActiveSide(1);
            // The box's top edge: 1 + 0.28 - 0.2 = 1.08, with a normal of (0, -1).
            assertEquals(1.08f, torso.hitPoint.y, 0.001f);
            assertEquals(0, torso.hitNormal.x, 0.001f);
            assertEquals(-1, torso.hitNormal.y, 0.001f);
            // The push runs along the surface, with all velocity in x and none in y.
            assertEquals(2, torso.body.getLinearVelocity().x, 0.001f);
            assertEquals(0, torso.body.getLinearVelocity().y, 0.001f);
        }
    }
}
