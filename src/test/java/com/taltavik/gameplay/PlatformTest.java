/*
 * Builds one Platform from a 200 by 100 outline at level position (1000, 500). It checks the
 * platform's point tests, its line crossings and the static Box2D body it registers in the level.
 * The outline is given relative to that position, so every query here uses level coordinates: 1000
 * to 1200 in x and 500 to 600 in y.
 */
package com.taltavik.gameplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameobject.GameContext;

/**
 * A level's collision outline: the ledge and step probes test points against it and read where
 * its edges cross a line, and the actors stand on the terrain body it makes.
 */
public class PlatformTest {
    private GameContext level;
    private Platform ground;

    @BeforeClass
    public static void filters() {
        // This sets up the static filters that the terrain fixture's category bits are compared
        // with.
        ActorUtil.init();
    }

    @Before
    public void setUp() {
        level = new GameContext("levels/", "level.txt", 1);
        level.physicsWorld = new World(new Vector2(0, 10), true);
        Dictionary<String, String> attributes = new Dictionary<>();
        attributes.put("terrainType", "metal");
        // a 200 x 100 block whose outline is given relative to its level position (1000, 500)
        float[][] outline = {{0, 0}, {200, 0}, {200, 100}, {0, 100}};
        // The four numbers after the outline repeat its extent in level units: x 1000 to 1200 and
        // y 500 to 600.
        ground = new Platform("ground", new float[]{1000, 500, 0}, outline, 1000, 1200, 500, 600, attributes, level);
    }

    @After
    public void tearDown() {
        level.physicsWorld.dispose();
    }

    @Test
    public void goesIntoThePlatformList() {
        assertEquals(5, ground.typeId);
    }

    @Test
    public void pointsAreTestedInLevelCoordinates() {
        assertTrue(ground.containsPoint(1100, 550));
        // (1001, 599) lies just inside two edges. (100, 50) is a point of the unshifted outline
        // and fails, because the outline has been moved by the position.
        assertTrue(ground.containsPoint(1001, 599));
        assertFalse(ground.containsPoint(1100, 450));
        assertFalse(ground.containsPoint(1250, 550));
        assertFalse(ground.containsPoint(100, 50));
    }

    @Test
    public void edgeCrossingsOfALine() {
        // A horizontal line at y 550 meets the left and right edges, and a vertical line at x 1100
        // meets the bottom and top. Results are sorted before comparing, and y 700 lies above the
        // top edge at 600, so it crosses nothing.
        float[] xs = ground.intersectionsX(550);
        Arrays.sort(xs);
        assertArrayEquals(new float[]{1000, 1200}, xs, 0.001f);

        float[] ys = ground.intersectionsY(1100);
        Arrays.sort(ys);
        assertArrayEquals(new float[]{500, 600}, ys, 0.001f);

        assertEquals(0, ground.intersectionsX(700).length);
    }

    @Test
    public void makesTheTerrainBody() {
        Body body = level.bodies.get("ground");
        assertNotNull(body);
        assertEquals(BodyDef.BodyType.StaticBody, body.getType());
        // The level position is divided by 100: 1000 / 100 = 10 and 500 / 100 = 5.
        assertEquals(10f, body.getPosition().x, 0.001f);
        assertEquals(5f, body.getPosition().y, 0.001f);
        assertEquals(1, body.getFixtureList().size);
        Fixture fixture = body.getFixtureList().get(0);
        assertEquals(ActorUtil.solidFilter.categoryBits, fixture.getFilterData().categoryBits);
        // the footstep surface is read from the body's user data
        UserData data = (UserData) body.getUserData();
        assertEquals("metal", data.properties.get("terrainType"));
    }
}
