/*
 * Builds a chain in a fresh Box2D world over a level context, then finds its link bodies by the
 * chainEntity entry in their user data. Attaching to each link gives holds that can be walked from
 * the top down. A released chain refuses grabs until update has run REGRAB_DELAY times.
 */
package com.taltavik.gameobject.entities.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameplay.UserData;
import com.taltavik.hazards.rope.HangHold;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain is cut into links the player can grab; letting go makes it ungrabbable for a while.
 */
public class ChainTest {
    private World world;
    private Chain chain;
    private final List<Body> links = new ArrayList<>();

    @Before
    public void setUp() {
        // Box2D's native library must be loaded before a World can be created.
        Box2D.init();
        world = new World(new Vector2(0, GameContext.GRAVITY), true);
        GameContext area = new GameContext("levels/1", "level.txt", 1);
        // The chain creates its bodies in area.physicsWorld, so this must be set before the chain
        // is made.
        area.physicsWorld = world;
        // drawn bottom first: the chain still hangs from its higher end
        chain = new Chain("Chain", new float[]{100, 100, 0}, new float[][]{{0, 100}, {0, 0}}, new float[][]{{0, 1}}, null, area);
        Array<Body> bodies = new Array<>();
        world.getBodies(bodies);
        for (Body body : bodies) {
            Object data = body.getUserData();
            // Only bodies whose user data points back at this chain count as its links.
            if (data instanceof UserData && ((UserData) data).properties.get("chainEntity") == chain) {
                links.add(body);
            }
        }
    }

    @After
    public void tearDown() {
        // Disposing frees the world's native memory before the next test builds another.
        world.dispose();
    }

    @Test
    public void aHundredUnitChainHasThreeLinkedHolds() {
        assertEquals(3, links.size());
        HangHold top = null;
        for (Body link : links) {
            // The top hold is the one with no upper neighbour; below it the holds link down three
            // deep.
            HangHold hold = chain.attach(null, link);
            assertNotNull(hold);
            if (hold.upper == null) {
                top = hold;
            }
        }
        assertNotNull(top);
        assertNotNull(top.lower);
        assertNotNull(top.lower.lower);
        assertNull(top.lower.lower.lower);
        assertSame(chain, top.chain);
        // the top link hangs right below the anchor at (100, 100)
        assertEquals(100f, top.position.x, 0.5f);
        // A length of 100 cut into three links puts the top link's centre at half of 100/3 below
        // the anchor: 100/6, about 16.7, giving y about 116.7.
        assertEquals(100f + 100f / 6, top.position.y, 0.5f);
    }

    @Test
    public void aReleasedChainCanBeGrabbedAgainAfterTheDelay() {
        chain.released = true;
        assertNull(chain.attach(null, links.get(0)));
        // Exactly REGRAB_DELAY updates must be enough for attach to succeed again.
        for (int i = 0; i < Chain.REGRAB_DELAY; i++) {
            chain.update();
        }
        assertNotNull(chain.attach(null, links.get(0)));
    }
}
