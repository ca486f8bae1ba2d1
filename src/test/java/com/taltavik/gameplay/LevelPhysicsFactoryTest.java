/*
 * Builds Box2D bodies and a joint from hand-made level blocks. It checks their type, fixtures,
 * placement and registration in the level's name maps. Each test gets its own world, which is
 * disposed afterwards. Positions and bounds are given in level units and divided by 100 for Box2D,
 * so a block at (100, 200) lands at (1, 2).
 */
package com.taltavik.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameobject.GameContext;

/**
 * Level blocks become Box2D bodies and joints: free bodies (boxes) are dynamic, animated bodies
 * kinematic, and everything is placed at 1/100 of its level position.
 */
public class LevelPhysicsFactoryTest {
    private GameContext level;

    @Before
    public void setUp() {
        level = new GameContext("levels/", "level.txt", 1);
        // A fresh world per test keeps bodies and joints from one test out of another.
        level.physicsWorld = new World(new Vector2(0, 10), true);
    }

    @After
    public void tearDown() {
        // A Box2D world holds native memory that only dispose frees.
        level.physicsWorld.dispose();
    }

    /**
     * The arguments are read as key, value pairs; an odd count would fail on the missing value.
     */
    private static Dictionary<String, String> map(String... pairs) {
        Dictionary<String, String> map = new Dictionary<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private Body body(String name, String position, Dictionary<String, String> entity) {
        // Every block from this helper has the same 100 by 50 bounds centred on its position; only
        // the name, position and entity attributes vary.
        Dictionary<String, String> block = map("name", name, "position", position, "bounds", "(-50, -25, 50, 25)");
        return LevelPhysicsFactory.createBody(level, name, GeometryUtils.parseFloats(position), entity, block);
    }

    @Test
    public void freeBodyIsADynamicBoxAtItsPosition() {
        Body crate = body("crate__body", "(100, 200, 5)", map("awake", "true", "isBox", "true"));
        assertSame(crate, level.bodies.get("crate__body"));
        assertEquals(BodyDef.BodyType.DynamicBody, crate.getType());
        // Level position (100, 200) divided by 100 gives (1, 2); the third value, 5, does not move
        // the body in x or y.
        assertEquals(1f, crate.getPosition().x, 0.0001f);
        assertEquals(2f, crate.getPosition().y, 0.0001f);
        assertEquals(1, crate.getFixtureList().size);

        // The polygon is scanned for its extent rather than checked vertex by vertex. Bounds of
        // -50..50 by -25..25 scaled by 1/100 give -0.5..0.5 by -0.25..0.25.
        PolygonShape box = (PolygonShape) crate.getFixtureList().get(0).getShape();
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        Vector2 v = new Vector2();
        for (int i = 0; i < box.getVertexCount(); i++) {
            box.getVertex(i, v);
            minX = Math.min(minX, v.x);
            maxX = Math.max(maxX, v.x);
            minY = Math.min(minY, v.y);
            maxY = Math.max(maxY, v.y);
        }
        assertEquals(-0.5f, minX, 0.0001f);
        assertEquals(0.5f, maxX, 0.0001f);
        assertEquals(-0.25f, minY, 0.0001f);
        assertEquals(0.25f, maxY, 0.0001f);
    }

    @Test
    public void animatedBodyIsKinematicAndStaticIsStatic() {
        // An entity type of kinematic or static gives the body that type.
        assertEquals(BodyDef.BodyType.KinematicBody, body("door", "(0, 0, 0)", map("type", "kinematic")).getType());
        assertEquals(BodyDef.BodyType.StaticBody, body("wall", "(0, 0, 0)", map("type", "static")).getType());
    }

    @Test
    public void triangulatedShapeGivesOneFixturePerTriangle() {
        // Four vertices and six indices are read three at a time: triangles 0,1,2 and 0,2,3 give
        // two fixtures.
        Dictionary<String, String> block = map("name", "ramp", "position", "(0, 0, 0)",
                "vertices", "(0, 0, 0),(100, 0, 0),(100, 100, 0),(0, 100, 0)", "triangles", "0,1,2,0,2,3");
        Body ramp = LevelPhysicsFactory.createBody(level, "ramp", new float[]{0, 0, 0}, map("type", "static"), block);
        assertEquals(2, ramp.getFixtureList().size);
    }

    @Test
    public void severalShapesGiveOneFixtureEach() {
        // Each bracketed vertex list is its own shape, here a triangle and a quad, so there are
        // two fixtures.
        Dictionary<String, String> block = map("name", "steps", "position", "(0, 0, 0)",
                "vertices", "[(0, 0, 0),(100, 0, 0),(100, 50, 0)],[(200, 0, 0),(300, 0, 0),(300, 80, 0),(200, 80, 0)]");
        Body steps = LevelPhysicsFactory.createBody(level, "steps", new float[]{0, 0, 0}, map("type", "static"), block);
        assertEquals(2, steps.getFixtureList().size);
    }

    @Test
    public void jointTiesTwoEarlierBodiesAtItsPosition() {
        // Both bodies are registered in level.bodies before the joint is made, because bodyA and
        // bodyB name them.
        body("frame", "(100, 200, 0)", map("type", "static"));
        body("arm", "(200, 200, 0)", map());
        Dictionary<String, String> block = map("name", "hinge", "type", "physicsJoint", "position", "(150, 200, 0)");
        Joint hinge = LevelPhysicsFactory.createJoint(level, "hinge", new float[]{150, 200, 0},
                map("type", "revolute", "bodyA", "frame", "bodyB", "arm"), block);
        assertNotNull(hinge);
        assertEquals(JointDef.JointType.RevoluteJoint, hinge.getType());
        assertSame(level.bodies.get("frame"), hinge.getBodyA());
        assertSame(level.bodies.get("arm"), hinge.getBodyB());
        // Anchor A's x of 1.5 is the joint's 150 / 100, not the frame body's 1, and anchor B's y
        // is 200 / 100 = 2.
        assertEquals(1.5f, hinge.getAnchorA().x, 0.0001f);
        assertEquals(2f, hinge.getAnchorB().y, 0.0001f);
        // The joint is stored under the key LevelPhysicsFactory, a greater-than sign, then the
        // block name.
        assertSame(hinge, level.joints.get("LevelPhysicsFactory>hinge"));
    }
}
