package com.taltavik.gameobject;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.taltavik.d.switches.GameAction;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.SoundEffect;
import com.taltavik.gameplay.GameInitializer;
import com.taltavik.localization.Localization;
import com.taltavik.newgameproject.ScreenTestSupport;
import com.taltavik.testutil.Headless;
import com.taltavik.testutil.TestPlatform;

import java.lang.ref.WeakReference;

import org.junit.Before;
import org.junit.Test;

/**
 * Zones of area 1 around Joe: a sound zone's audible box, the faders that stopAll reaches, and a
 * force zone turned by an action.
 */
public class ZonesTest {
    private static final String HUM = "audio/sound/ambiance/hum";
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

    /** A block of attributes, one key=value pair per two strings. */
    private static Dictionary<String, String> block(String... pairs) {
        Dictionary<String, String> block = new Dictionary<>();
        for (int i = 0; i < pairs.length; i += 2) {
            block.put(pairs[i], pairs[i + 1]);
        }
        return block;
    }

    @Test
    public void aSoundZonePlaysInsideItsOwnBox() {
        // the box reaches from x 1000 to 1400, all to the right of the position
        SoundZone zone = new SoundZone("Hum2", new float[]{1000, 700}, new float[]{0, -100, 400, 100}, block("sound", HUM), world.currentLevel);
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
        stopped.stop(false);
        WeakReference<SoundFader> dropped = new WeakReference<>(stopped);
        stopped = null;
        for (int i = 0; i < 20 && dropped.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(dropped.get());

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
        shape.dispose();
        ForceZone wind = new ForceZone("Wind", new float[]{2000, 300}, new float[]{-100, -100, 100, 100},
                block("direction", "WEST", "force", "10", "forceType", "linear"), world.currentLevel);

        wind.applyAction(new GameAction(0, wind, null, "{\"direction\":\"EAST\"}"));
        wind.update();
        physics.step(1 / 60f, 8, 3);
        assertTrue(crate.getLinearVelocity().x > 0);
        assertTrue(wind.forceVector.x > 0);
    }
}
