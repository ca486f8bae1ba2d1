package com.taltavik.gameobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.d.switches.GameAction;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.GameApp;
import com.taltavik.gameplay.GameInitializer;
import com.taltavik.localization.Localization;
import com.taltavik.newgameproject.ScreenTestSupport;
import com.taltavik.testutil.Headless;
import com.taltavik.testutil.TestPlatform;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/**
 * Area 1's animated bodies: a door or lift made from a level block, reset after it moved, and
 * driven by actions and a switch's TimedMover.
 */
public class MovingBodiesTest {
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

    /** A block of the level file, one key:value line per pair. */
    private static Dictionary<String, String> block(String... pairs) {
        Dictionary<String, String> block = new Dictionary<>();
        for (int i = 0; i < pairs.length; i += 2) {
            block.put(pairs[i], pairs[i + 1]);
        }
        return block;
    }

    /** An animated body as the level loader makes it from a door block turned by 30 degrees. */
    private InvisibleFreeBody turnedDoor(String name, String attributes) throws Exception {
        Dictionary<String, String> door = block("name", name, "position", "(3000, 600, 0)", "rotation", "(0, 0, 30)",
                "vertices", "(0, 0, 0),(40, 0, 0),(40, 200, 0),(0, 200, 0)", "triangles", "0,1,2,0,2,3",
                "uvs", "(0, 0),(1, 0),(1, 1),(0, 1)", "bounds", "(0, 0, 40, 200)", "texture", "door");
        LevelLoader loader = new LevelLoader(world.currentLevel, null, world, world.currentLevel.physicsWorld);
        Method create = LevelLoader.class.getDeclaredMethod("createAnimatedBody", Dictionary.class, Dictionary.class);
        create.setAccessible(true);
        return (InvisibleFreeBody) create.invoke(loader, door, block(attributes.split("=")));
    }

    @Test
    public void aTurnedDoorIsResetToItsLevelAngle() throws Exception {
        InvisibleFreeBody bare = turnedDoor("TurnedBody", "decoration=null");
        InvisibleFreeBody lift = turnedDoor("TurnedDoor", "sound=door");
        assertTrue(lift instanceof LiftPlatform);
        for (InvisibleFreeBody body : new InvisibleFreeBody[]{bare, lift}) {
            float angle = body.body.getAngle();
            assertEquals(-30 * MathUtils.degreesToRadians, angle, 0.0001f);
            body.rotate(0);
            body.update();
            body.reset();
            assertEquals(angle, body.body.getAngle(), 0.0001f);
        }
    }

    @Test
    public void aMoveWithoutFramesOrTimeHasAFiniteSpeed() throws Exception {
        LiftPlatform lift = (LiftPlatform) world.currentLevel.findObject("Lift1");
        lift.applyAction(new GameAction(0, lift, null, "{\"dx\":0,\"dy\":-100}"));
        assertEquals(0, lift.offset.x, 0f);
        assertEquals(-120, lift.offset.y, 0.001f);

        TimedMover mover = new TimedMover(lift, block("dx", "0", "dy", "-200"));
        mover.moveInDirection(1);
        Vector2 velocity = lift.body.getLinearVelocity();
        assertEquals(0, velocity.x, 0f);
        assertEquals(-120, velocity.y, 0.001f);
    }
}
