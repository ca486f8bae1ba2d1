package com.taltavik.d.switches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.engine.Dictionary;
import com.taltavik.engine.GameApp;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameplay.GameObject;
import com.taltavik.testutil.Headless;

import org.junit.Before;
import org.junit.Test;

/**
 * Switches added to area 1 next to its objects: a sensor that watches a box of its own size, and
 * a slot whose chained rows move two doors.
 */
public class SwitchInLevelTest {
    private ActorUtil world;

    @Before
    public void setUp() {
        // A fresh level for every test, so one test's switches and door moves do not carry over.
        world = Headless.loadLevelOne();
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            GameApp.frameCount++;
            world.update();
        }
    }

    private static Dictionary<String, String> keys(String... pairs) {
        Dictionary<String, String> keys = new Dictionary<>();
        // Keys and values alternate; an odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            keys.put(pairs[i], pairs[i + 1]);
        }
        return keys;
    }

    @Test
    public void aSensorWithABoundingBoxSeesJoeInsideTheBox() {
        world.player.translate(700, 740);
        frames(30);
        // a small switch 200 to Joe's right, watching a box 600 wide around it
        SensorSwitch sensor = new SensorSwitch("Wide", new float[]{900, 740, 0}, new float[]{-20, -20, 20, 20},
                keys("typeID", "100", "boundingBox", "600,400", "actorAttributes", "Music1,json,{},{}"), world.currentLevel);
        // Worked: the box spans x 600 to 1200 around 900 and covers Joe at 700, while the sensor's
        // own bounds, 880 to 920, do not.
        sensor.update();
        assertTrue(sensor.switchedOn);
    }

    @Test
    public void aSlotChainedToTwoDoorsMovesBoth() {
        GameObject keyDoor = world.currentLevel.findObject("KeyDoor");
        GameObject door = world.currentLevel.findObject("Door1");
        float keyDoorY = keyDoor.position.y;
        float doorY = door.position.y;
        // dy -200 is what the asserts check: each door ends 200 below where it started, within 2.
        InteractableSwitch slot = new InteractableSwitch("Slot2", new float[]{5200, 740, 0}, new float[]{-30, -40, 30, 40},
                keys("typeID", "1061", "dx", "0", "dy", "-200", "time", "1000",
                        "intermediateActorAttributes", "Music1,json,{},{}",
                        "actorAttributes", "KeyDoor,json,{\"direction\":1},{\"direction\":-1}|Door1,json,{\"direction\":1},{\"direction\":-1}"),
                world.currentLevel);
        // what the player does once the slot opens: each chained row's on action
        for (int i = 0; i < slot.actorGrid[0][1].startActions.size(); i++) {
            GameAction open = slot.actorGrid[0][1].startActions.get(i);
            // Each row's on action is applied straight to its door, not through the action queue.
            open.target.applyAction(open);
        }
        for (int i = 0; i < 100; i++) {
            slot.onStart();
            frames(1);
        }
        assertEquals(keyDoorY - 200, keyDoor.position.y, 2f);
        assertEquals(doorY - 200, door.position.y, 2f);
    }
}
