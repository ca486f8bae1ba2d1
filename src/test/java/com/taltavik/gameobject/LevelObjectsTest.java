package com.taltavik.gameobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.engine.Dictionary;
import com.taltavik.engine.GameApp;
import com.taltavik.gameplay.GameInitializer;
import com.taltavik.gameplay.Position;
import com.taltavik.hazards.Laser;
import com.taltavik.localization.Localization;
import com.taltavik.newgameproject.ScreenTestSupport;
import com.taltavik.player.state.EdgeGrabState;
import com.taltavik.portal.acid.AcidTrap;
import com.taltavik.testutil.Headless;
import com.taltavik.testutil.TestPlatform;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/**
 * The level objects of area 1 used in play with the game's keys: the portal pair, the theEnd exit,
 * a ladder, the first block's and the box's edges, a lever with its lift, a box on a weight plate
 * with its door, a laser's beam, and the pets that a switch calls.
 */
public class LevelObjectsTest {
    private ActorUtil world;

    @Before
    public void setUp() {
        Headless.start();
        new GameApp(new TestPlatform());
        GameApp.mainThreadId = Thread.currentThread().getId();
        GameInitializer.initialize();
        Localization.init(Localization.Language.english);
        MainScreen.instance = ScreenTestSupport.allocate(MainScreen.class);
        world = new ActorUtil(MainScreen.instance);
        MainScreen.world = world;
        world.loadLevel(1);
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            GameApp.frameCount++;
            world.update();
        }
    }

    private void hold(int key, int n) {
        world.player.handleKeyDown(key);
        frames(n);
        world.player.handleKeyUp(key);
    }

    /** Joe stands on the floor at x, then holds Right for 5 frames and jumps with Space. */
    private void runAndJumpRightFrom(float x) {
        world.player.translate(x, 740);
        frames(30);
        world.player.handleKeyDown(117);
        frames(5);
        hold(173, 1);
    }

    @Test
    public void aPortalSendsJoeToItsPartner() {
        world.player.translate(5720, 740);
        frames(30);
        assertEquals(world.currentLevel.findObject("PortalB").position.x, world.player.position.x, 5f);
    }

    @Test
    public void walkingIntoTheEndLoadsTheSecondLevel() {
        world.player.translate(7090, 440);
        frames(400);
        assertEquals(2, world.currentLevel.areaNumber);
    }

    @Test
    public void joeClimbsTheLadderOntoTheUpperFloor() {
        world.player.translate(1780, 740);
        frames(30);
        hold(173, 1);
        hold(114, 240);
        assertTrue(world.player.position.y < 480);
    }

    @Test
    public void joeHangingOnTheLedgeDropsToTheFloorOnDown() {
        runAndJumpRightFrom(880);
        frames(20);
        world.player.handleKeyUp(117);
        frames(30);
        assertTrue("hangs on the ledge's left edge", world.player.currentState instanceof EdgeGrabState);
        hold(115, 40);
        assertFalse(world.player.currentState instanceof EdgeGrabState);
        assertEquals(749, world.player.position.y, 2f);
    }

    @Test
    public void joeGrabbingTheBoxEdgeClimbsOntoIt() {
        Position box = world.currentLevel.findObject("Box1").position;
        runAndJumpRightFrom(2880);
        frames(40);
        assertEquals(box.x, world.player.position.x, 100f);
        assertEquals(648, world.player.position.y, 2f);
    }

    @Test
    public void theLeverRaisesTheLift() {
        LiftPlatform lift = (LiftPlatform) world.currentLevel.findObject("Lift1");
        world.player.translate(6300, 740);
        frames(30);
        hold(163, 90);
        frames(200);
        assertEquals(480, lift.position.y, 2f);
    }

    @Test
    public void theBoxOnThePlateOpensTheDoor() {
        world.player.translate(2880, 740);
        frames(30);
        hold(117, 250);
        frames(100);
        assertEquals(400, world.currentLevel.findObject("Door1").position.y, 2f);
    }

    @Test
    public void joeWalkingAndJumpingIntoTheCalledPetsFacesASide() {
        // past the ledge, before the switch that calls the rat, the cat and the snail
        world.player.translate(1320f, 740f);
        frames(30);
        world.player.handleKeyDown(117);
        frames(100);
        assertEquals("the rat is out", 1450f, world.player.ratPet.position.x, 50f);
        // onto the rat and against the cat's round side, then over them
        for (int jump = 0; jump < 2; jump++) {
            world.player.handleKeyDown(114);
            hold(173, 1);
            world.player.handleKeyUp(114);
            frames(79);
            assertEquals(1, world.player.state);
        }
        assertTrue(world.player.position.x > world.player.snailPet.position.x);
    }

    @Test
    public void theLaserCapIsDrawnWhereTheBeamMeetsTheGround() throws ReflectiveOperationException {
        Laser laser = (Laser) world.currentLevel.findObject("Laser1");
        frames(2);
        Field end = Laser.class.getDeclaredField("endPos");
        end.setAccessible(true);
        // 240 below the emitter at 560
        assertEquals(240, ((Position) end.get(laser)).y, 2f);
    }

    @Test
    public void anAcidTrapWhoseTimeEndsOnAStepStillSwitches() throws ReflectiveOperationException {
        Dictionary<String, String> times = new Dictionary<>();
        // two 17 ms steps on, two off
        times.put("onTime", "34");
        times.put("offTime", "34");
        AcidTrap acid = new AcidTrap("Timed", new Position(5200, 400), new Position(0, 0), new Position(0, 400), times, world.currentLevel);
        Field dropping = AcidTrap.class.getDeclaredField("active3");
        dropping.setAccessible(true);
        acid.update();
        acid.update();
        assertFalse(dropping.getBoolean(acid));
        acid.update();
        acid.update();
        assertTrue(dropping.getBoolean(acid));
    }
}
