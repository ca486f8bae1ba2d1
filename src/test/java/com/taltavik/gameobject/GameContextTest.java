/*
 * Uses Probe, a GameObject that writes its update, draw and begin-contact calls into a shared log,
 * to check a GameContext. The tests cover name lookup through entitiesByName, the order of update
 * and draw over the area's layers and draw list, and the area as a Box2D contact listener. The
 * contact test builds a real World with two overlapping sensor boxes, one naming its owner in the
 * fixture's user data and one in the body's, and steps it once.
 */
package com.taltavik.gameobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.UserData;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * An area's name lookup, its update and draw order, and the contact dispatch to the objects in
 * the fixtures' user data.
 */
public class GameContextTest {
    /**
     * Shared by every Probe in a test, so one list shows the order of calls across objects.
     */
    private final List<String> log = new ArrayList<>();
    private GameContext area;

    /** Logs its ticks, draws and contacts. */
    class Probe extends GameObject {
        /**
         * Fixtures from the latest onBeginContact, kept so the test can check which side each
         * object was given.
         */
        Fixture lastOwn;
        Fixture lastOther;

        Probe(String name) {
            this.name = name;
            this.position = new Position();
        }

        @Override
        public void update() {
            log.add("update " + name);
        }

        @Override
        public void draw(PolygonSpriteBatch batch, Position camera) {
            log.add("draw " + name);
        }

        @Override
        public void onBeginContact(Contact contact, Fixture own, Fixture other) {
            log.add("begin " + name);
            lastOwn = own;
            lastOther = other;
        }
    }

    @Before
    public void setUp() {
        area = new GameContext("levels/1", "level.txt", 1);
    }

    @Test
    public void findObjectLooksUpTheExactName() {
        Probe door = new Probe("Door.008");
        area.entitiesByName.put("Door.008", door);
        assertSame(door, area.findObject("Door.008"));
        // Lookup is by exact key: "Door" doesn't find "Door.008".
        assertNull(area.findObject("Door"));
    }

    @Test
    public void everyObjectTicksOnceAndThePlayerIsDrawnAtHisIndex() {
        Probe back = new Probe("back");
        Probe first = new Probe("first");
        Probe second = new Probe("second");
        Probe player = new Probe("player");
        area.backLayer.add(back);
        area.middleLayer.add(first);
        area.middleLayer.add(second);
        // a switch sits in both its layer and the draw list
        area.drawList.add(second);
        area.playerIndex = 1;

        // Each layer object ticks once, back layer first; second is ticked once though it also
        // sits in the draw list, and the player, in no list, is not ticked.
        area.update();
        assertEquals("[update back, update first, update second]", log.toString());

        log.clear();
        // The player is passed in separately and comes out between first and second, the place
        // playerIndex 1 gives him; second is drawn once though it is in two lists.
        area.draw(null, new Position(), player);
        assertEquals("[draw back, draw first, draw player, draw second]", log.toString());
    }

    @Test
    public void contactsReachBothObjectsWithTheirOwnFixtureFirst() {
        Box2D.init();
        World world = new World(new Vector2(0, GameContext.GRAVITY), true);
        world.setContactListener(area);
        Probe a = new Probe("a");
        Probe b = new Probe("b");
        // Boxes of half-width 0.5 at x 0 and 0.1 overlap from the start, so the first step begins
        // one contact; as sensors they report it without pushing apart.
        Fixture fa = box(world, 0f, a, true);
        Fixture fb = box(world, 0.1f, b, false);

        // The two log entries show the one contact reaching both owners, each with its own fixture
        // as the first argument, whether its owner is in the fixture's or the body's user data.
        world.step(1 / 60f, 8, 3);

        assertEquals(2, log.size());
        assertSame(fa, a.lastOwn);
        assertSame(fb, a.lastOther);
        assertSame(fb, b.lastOwn);
        assertSame(fa, b.lastOther);
        world.dispose();
    }

    /** A box whose owner is named in the fixture's user data, or else in the body's. */
    private static Fixture box(World world, float x, GameObject owner, boolean onFixture) {
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        def.position.set(x, 0);
        Body body = world.createBody(def);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.5f, 0.5f);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.isSensor = true;
        Fixture fixture = body.createFixture(fixtureDef);
        // Box2D copies the shape into the fixture, so the PolygonShape can be disposed right after
        // createFixture.
        shape.dispose();
        UserData data = new UserData(owner.name);
        data.parent = owner;
        // Choosing the fixture or the body lets the contact test cover both places from which the
        // area finds an owner.
        if (onFixture) {
            fixture.setUserData(data);
        } else {
            body.setUserData(data);
        }
        return fixture;
    }
}
