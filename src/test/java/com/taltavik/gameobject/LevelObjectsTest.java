/*
 * Drives the first area, loaded headless, through its level objects. Most tests place the player
 * with translate, run frames, press key codes, and then check positions, states or the area
 * number. setUp reloads the level before each test. frames raises the shared GameApp.frameCount
 * before each world update, so objects see a counter that moves with the updates. Private members
 * are reached by reflection: the laser's end position, the acid trap's dropping flag and the
 * loader's animated-body factory. Zones, faders and movers are built directly against the loaded
 * level.
 */
package com.taltavik.gameobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.taltavik.d.switches.GameAction;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.SoundEffect;
import com.taltavik.gameplay.Position;
import com.taltavik.hazards.Laser;
import com.taltavik.player.state.EdgeGrabState;
import com.taltavik.portal.acid.AcidTrap;
import com.taltavik.testutil.Headless;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/**
 * The level objects of area 1 used in play with the game's keys: the portal pair, the theEnd exit,
 * a ladder, the first block's and the box's edges, a lever with its lift, a box on a weight plate
 * with its door, a laser's beam, and the pets that a switch calls; animated bodies reset and moved
 * by actions, a sound zone's box and its faders, and a force zone turned by an action.
 */
public class LevelObjectsTest {
    /**
     * Asset path shared by the sound zone's block and the fader test, so both use the same effect.
     */
    private static final String HUM = "audio/sound/ambiance/hum";
    private ActorUtil world;

    @Before
    public void setUp() {
        // A fresh load each time keeps player placement, held keys and object positions from
        // carrying over between tests.
        world = Headless.loadLevelOne();
    }

    /**
     * frames(30) raises GameApp.frameCount by 30 and calls world.update 30 times, keeping the
     * counter in step with the updates; n of zero does nothing.
     */
    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            GameApp.frameCount++;
            world.update();
        }
    }

    /**
     * The key stays down for exactly n updates, so hold(173, 1) is a press that lasts a single
     * frame.
     */
    private void hold(int key, int n) {
        world.player.handleKeyDown(key);
        frames(n);
        world.player.handleKeyUp(key);
    }

    /** Joe stands on the floor at x, then holds Right for 5 frames and jumps with Space. */
    private void runAndJumpRightFrom(float x) {
        world.player.translate(x, 740);
        // Thirty frames with no key down let the player settle before the run starts.
        frames(30);
        // This key is still down when the helper returns; callers release it themselves, as the
        // ledge test does before checking the hang.
        world.player.handleKeyDown(117);
        frames(5);
        hold(173, 1);
    }

    @Test
    public void aPortalSendsJoeToItsPartner() {
        world.player.translate(5720, 740);
        frames(30);
        // Passes when the player ends within 5 units on x of the object named PortalB.
        assertEquals(world.currentLevel.findObject("PortalB").position.x, world.player.position.x, 5f);
    }

    @Test
    public void walkingIntoTheEndLoadsTheSecondLevel() {
        world.player.translate(7090, 440);
        // The check reads areaNumber of whatever level is current after 400 frames, so the switch
        // must finish within that time.
        frames(400);
        assertEquals(2, world.currentLevel.areaNumber);
    }

    @Test
    public void joeClimbsTheLadderOntoTheUpperFloor() {
        world.player.translate(1780, 740);
        frames(30);
        hold(173, 1);
        // y grows downward here, so ending below 480 means the player rose above the floor start
        // at 740.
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
        // Holding 115 for 40 frames must leave the hang and land within 2 of y 749.
        hold(115, 40);
        assertFalse(world.player.currentState instanceof EdgeGrabState);
        assertEquals(749, world.player.position.y, 2f);
    }

    @Test
    public void joeGrabbingTheBoxEdgeClimbsOntoIt() {
        Position box = world.currentLevel.findObject("Box1").position;
        runAndJumpRightFrom(2880);
        frames(40);
        // Wide slack on x, since only being on the box matters; y must be within 2 of 648.
        assertEquals(box.x, world.player.position.x, 100f);
        assertEquals(648, world.player.position.y, 2f);
    }

    @Test
    public void theLeverRaisesTheLift() {
        LiftPlatform lift = (LiftPlatform) world.currentLevel.findObject("Lift1");
        world.player.translate(6300, 740);
        frames(30);
        // Ninety frames on key 163 work the lever, and the further 200 frames give the lift time
        // to reach y 480.
        hold(163, 90);
        frames(200);
        assertEquals(480, lift.position.y, 2f);
    }

    @Test
    public void theBoxOnThePlateOpensTheDoor() {
        world.player.translate(2880, 740);
        frames(30);
        // Starting from x 2880, 250 frames of key 117 must get the box onto the plate; 100 more
        // let the door reach y 400.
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
        // endPos is private to Laser, so it is read by reflection after two frames have run.
        Field end = Laser.class.getDeclaredField("endPos");
        end.setAccessible(true);
        // 240 below the emitter at 560
        assertEquals(240, ((Position) end.get(laser)).y, 2f);
    }

    @Test
    public void anAcidTrapWhoseTimeEndsOnAStepStillSwitches() throws ReflectiveOperationException {
        // Times are strings, in the same form as a level block's values.
        Dictionary<String, String> times = new Dictionary<>();
        // two 17 ms steps on, two off
        times.put("onTime", "34");
        times.put("offTime", "34");
        AcidTrap acid = new AcidTrap("Timed", new Position(5200, 400), new Position(0, 0), new Position(0, 400), times, world.currentLevel);
        Field dropping = AcidTrap.class.getDeclaredField("dropping");
        dropping.setAccessible(true);
        // Two 17 ms updates make exactly 34, so the checks after two updates and after four
        // straddle the step where the time runs out: still not dropping after two, dropping after
        // four.
        acid.update();
        acid.update();
        assertFalse(dropping.getBoolean(acid));
        acid.update();
        acid.update();
        assertTrue(dropping.getBoolean(acid));
    }

    /** A block of the level file, one key:value line per pair. */
    private static Dictionary<String, String> block(String... pairs) {
        // pairs must have even length; i steps by 2, so block("dx", "0", "dy", "-200") gives two
        // entries.
        Dictionary<String, String> block = new Dictionary<>();
        for (int i = 0; i < pairs.length; i += 2) {
            block.put(pairs[i], pairs[i + 1]);
        }
        return block;
    }

    /** An animated body as the level loader makes it from a door block turned by 30 degrees. */
    private InvisibleFreeBody turnedDoor(String name, String attributes) throws Exception {
        // A 40 by 200 quad split into two triangles, placed at (3000, 600) and turned 30 degrees
        // about z.
        Dictionary<String, String> door = block("name", name, "position", "(3000, 600, 0)", "rotation", "(0, 0, 30)",
                "vertices", "(0, 0, 0),(40, 0, 0),(40, 200, 0),(0, 200, 0)", "triangles", "0,1,2,0,2,3",
                "uvs", "(0, 0),(1, 0),(1, 1),(0, 1)", "bounds", "(0, 0, 40, 200)", "texture", "door");
        LevelLoader loader = new LevelLoader(world.currentLevel, null, world, world.currentLevel.physicsWorld);
        // createAnimatedBody is private, so it is looked up by its two Dictionary parameters and
        // invoked reflectively.
        Method create = LevelLoader.class.getDeclaredMethod("createAnimatedBody", Dictionary.class, Dictionary.class);
        create.setAccessible(true);
        // attributes is a single key=value string split on '=', so "sound=door" becomes the block
        // {sound: door}.
        return (InvisibleFreeBody) create.invoke(loader, door, block(attributes.split("=")));
    }

    @Test
    public void aTurnedDoorIsResetToItsLevelAngle() throws Exception {
        // The reset is checked on both bodies: the one made from decoration=null and the
        // LiftPlatform made from sound=door.
        InvisibleFreeBody bare = turnedDoor("TurnedBody", "decoration=null");
        InvisibleFreeBody lift = turnedDoor("TurnedDoor", "sound=door");
        assertTrue(lift instanceof LiftPlatform);
        for (InvisibleFreeBody body : new InvisibleFreeBody[]{bare, lift}) {
            float angle = body.body.getAngle();
            // The level's 30 degrees arrive as -30 in radians, about -0.5236.
            assertEquals(-30 * MathUtils.degreesToRadians, angle, 0.0001f);
            // Turning to 0 and updating moves the body off its loaded angle, so reset has
            // something to restore.
            body.rotate(0);
            body.update();
            body.reset();
            assertEquals(angle, body.body.getAngle(), 0.0001f);
        }
    }

    @Test
    public void aMoveWithoutFramesOrTimeHasAFiniteSpeed() throws Exception {
        LiftPlatform lift = (LiftPlatform) world.currentLevel.findObject("Lift1");
        // The action gives only a distance, with no frame count or time, yet the offset must come
        // out finite: exactly -120 on y for dy -100.
        lift.applyAction(new GameAction(0, lift, null, "{\"dx\":0,\"dy\":-100}"));
        assertEquals(0, lift.offset.x, 0f);
        assertEquals(-120, lift.offset.y, 0.001f);

        // A mover whose block also lacks frames and time must give the lift a finite velocity,
        // here -120 on y for dy -200.
        TimedMover mover = new TimedMover(lift, block("dx", "0", "dy", "-200"));
        mover.moveInDirection(1);
        Vector2 velocity = lift.body.getLinearVelocity();
        assertEquals(0, velocity.x, 0f);
        assertEquals(-120, velocity.y, 0.001f);
    }

    @Test
    public void aSoundZonePlaysInsideItsOwnBox() {
        // the box reaches from x 1000 to 1400, all to the right of the position
        SoundZone zone = new SoundZone("Hum2", new float[]{1000, 700}, new float[]{0, -100, 400, 100}, block("sound", HUM), world.currentLevel);
        // x 1300 lies inside the box, so the sound starts; x 900 lies to its left, so the next
        // update stops it.
        world.player.position.set(1300, 700);
        zone.update();
        assertTrue(zone.sound.playing);
        world.player.position.set(900, 700);
        zone.update();
        assertFalse(zone.sound.playing);
    }

    @Test
    public void aStoppedFaderIsLetGoAndStopAllStopsThePlayingOnes() throws InterruptedException {
        SoundEffect hum = SoundEffect.create(1, HUM).load();
        SoundFader playing = new SoundFader(world.player, hum, 0);
        playing.start(1, true);
        SoundFader stopped = new SoundFader(world.player, hum, 0);
        stopped.start(1, true);
        // stop(false) must leave no lasting reference to this fader, which the weak reference then
        // checks.
        stopped.stop(false);
        WeakReference<SoundFader> dropped = new WeakReference<>(stopped);
        stopped = null;
        // One System.gc call is not guaranteed to collect, so up to 20 tries with 10 ms sleeps are
        // made, about 200 ms at most.
        for (int i = 0; i < 20 && dropped.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(dropped.get());

        // stopAll takes no argument, yet it must reach and stop the first fader, which is still
        // playing.
        SoundFader.stopAll();
        assertFalse(playing.playing);
    }

    @Test
    public void aTurnedForceZonePushesTheNewWay() throws Exception {
        World physics = world.currentLevel.physicsWorld;
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        def.position.set(20, 3);
        Body crate = physics.createBody(def);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.2f, 0.2f);
        crate.createFixture(shape, 1);
        // Box2D copies the shape into the fixture, so the shape can be disposed at once.
        shape.dispose();
        ForceZone wind = new ForceZone("Wind", new float[]{2000, 300}, new float[]{-100, -100, 100, 100},
                block("direction", "WEST", "force", "10", "forceType", "linear"), world.currentLevel);

        // The zone starts out WEST and is turned EAST before its first update, so one update and
        // one 1/60 s step must give the crate a positive x velocity.
        wind.applyAction(new GameAction(0, wind, null, "{\"direction\":\"EAST\"}"));
        wind.update();
        physics.step(1 / 60f, 8, 3);
        assertTrue(crate.getLinearVelocity().x > 0);
        assertTrue(wind.forceVector.x > 0);
    }
}
