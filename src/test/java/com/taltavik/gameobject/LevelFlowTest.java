/*
 * Loads area one from the shipped level files through Headless.loadLevelOne and drives the
 * returned ActorUtil. The tests cover its state after loading, a run of updates with a draw and a
 * reset, streaming in area two and dropping area one, the level-end fade, and a grey light area
 * holding the rat pet. Each test starts from a freshly loaded level, so no world state carries
 * over between tests.
 */
package com.taltavik.gameobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.engine.GameApp;
import com.taltavik.gameplay.Position;
import com.taltavik.hazards.FadeTransition;
import com.taltavik.player.state.GameActor;
import com.taltavik.testutil.Headless;

import org.junit.Before;
import org.junit.Test;

/**
 * A checkpoint's level loaded from the shipped level files, played for a while, restarted, and
 * the next area streamed in and the first one dropped.
 */
public class LevelFlowTest {
    private ActorUtil world;

    @Before
    public void setUp() {
        world = Headless.loadLevelOne();
    }

    @Test
    public void checkpointOnePlaysInAreaOneAtItsSwitch() {
        assertEquals("levels/1", world.currentLevel.folderPath);
        assertTrue(world.currentLevel.loaded);
        assertNotNull(world.player);
        assertSame(world.player, world.input);
        // The player is also the input receiver and a named object of the area, found under
        // "Player".
        assertSame(world.player, world.currentLevel.findObject("Player"));
        assertNotNull(world.currentLevel.findObject("theEnd"));
        assertSame(world.currentLevel.switchesById.get(1), world.currentLevel.findObject("Checkpoint1"));
        // After loading, the respawn point's x is Checkpoint1's x, and Checkpoint1 is the switch
        // stored under id 1.
        assertEquals(world.currentLevel.findObject("Checkpoint1").position.x, world.player.respawnPoint.x, 0.01f);
        // the next area is known but not loaded yet
        assertEquals(2, world.nextLevel.areaNumber);
        assertFalse(world.nextLevel.loaded);
    }

    @Test
    public void theLevelRunsDrawsAndRestarts() {
        PolygonSpriteBatch batch = new PolygonSpriteBatch();
        GameApp.instance.skeletonRenderer = new SkeletonRenderer<>();
        for (int i = 0; i < 120; i++) {
            world.update();
        }
        batch.begin();
        world.render(batch);
        world.renderForeground(batch);
        batch.end();
        // Moves the player far from the respawn point, so returning there on reset shows in
        // position.x.
        world.player.translate(2000f, 300f);
        world.reset();
        assertTrue(world.inGame);
        assertEquals(world.player.respawnPoint.x, world.player.position.x, 0.01f);
    }

    @Test
    public void theNextAreaStreamsInAtTheCornerAndTheFirstIsDropped() {
        // Area two is loaded into the same Box2D world as area one, with its left bound at area
        // one's spawn x.
        world.loadNextArea();
        GameContext second = world.nextLevel;
        assertTrue(second.loaded);
        assertSame(world.currentLevel.physicsWorld, second.physicsWorld);
        assertEquals(world.currentLevel.spawnPosition.x, second.levelBounds.getLeft(), 0.01f);
        world.update();

        // Dropping the previous area makes the second one current, clears previousLevel and sets
        // currentArea to its folder; the ten updates after the body check run with area two alone.
        world.unloadPreviousArea();
        assertSame(second, world.currentLevel);
        assertNull(world.previousLevel);
        assertEquals("levels/2", world.currentArea);
        // the player's body stays in the world
        Array<Body> bodies = new Array<>();
        second.physicsWorld.getBodies(bodies);
        assertTrue(bodies.contains(world.player.body2, true));
        for (int i = 0; i < 10; i++) {
            world.update();
        }
    }

    @Test
    public void theEndFadesIntoTheNextLevelAtItsSpawnPoint() {
        GameContext first = world.currentLevel;
        ((FadeTransition) first.findObject("theEnd")).onObjectEnter(world.player);
        // The loop stops as soon as currentLevel changes, or after 130 updates.
        for (int i = 0; i < 130 && world.currentLevel == first; i++) {
            world.update();
        }
        assertEquals(2, world.currentLevel.areaNumber);
        assertSame(first, world.previousLevel);
        Position spawn = world.currentLevel.findObject("PlayerSpawnPoint").position;
        world.player.syncBodyToPosition();
        // Allows 1 px of difference from the spawn point on each axis.
        assertEquals(spawn.x, world.player.position.x, 1f);
        assertEquals(spawn.y, world.player.position.y, 1f);
        // the fade goes on in the new level until it is clear
        for (int i = 0; i < 130; i++) {
            world.update();
        }
        // After 130 more updates, theEnd is no longer among the new level's overlays.
        assertFalse(world.currentLevel.overlays.contains(first.findObject("theEnd")));
    }

    @Test
    public void aGreyLightAreaHoldsThePetThatEntersIt() {
        // The rat is placed three times with place: at x 980 it is held and the area is finished;
        // at x 1090, its box spanning 1090 to 1130, it is held but not finished; at x 1500 it is
        // let go and pendingAction is null.
        GreyLightArea grey = new GreyLightArea("Grey", new float[]{1000, 500, 0}, new float[]{-100, -100, 100, 100}, world.currentLevel, null);
        GameActor rat = world.player.ratPet;
        place(rat, 980, 480);
        grey.update();
        assertSame(grey, rat.pendingAction);
        assertTrue(grey.finished);
        place(rat, 1090, 480);
        grey.update();
        assertSame(grey, rat.pendingAction);
        assertFalse(grey.finished);
        place(rat, 1500, 480);
        grey.update();
        assertNull(rat.pendingAction);
    }

    /** Puts a 40x40 box with its top-left corner at (x, y). */
    private static void place(GameActor actor, float x, float y) {
        actor.minX = x;
        actor.minY = y;
        actor.maxX = x + 40;
        actor.maxY = y + 40;
    }
}
