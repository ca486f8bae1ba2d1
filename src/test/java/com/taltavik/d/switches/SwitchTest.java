package com.taltavik.d.switches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.Position;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Switches of a level as the loader builds them, firing their on and off actions at a lamp
 * through the action queue: timers, a latch reset on death, and an expression over other switches.
 */
public class SwitchTest {
    private GameContext level;
    private Lamp lamp;

    /** The target of the switches' actions: it is on while the last action it took says so. */
    static class Lamp extends GameObject {
        boolean on;

        @Override
        public void update() {
        }

        @Override
        public void draw(PolygonSpriteBatch batch, Position position) {
        }

        @Override
        public boolean applyAction(GameAction action) {
            // optBoolean answers false when "on" is missing, so any action without it turns the
            // lamp off.
            on = action.params.optBoolean("on");
            return true;
        }
    }

    @Before
    public void setUp() {
        ActionManager.initialize();
        // Initialised, then cleared, so actions queued by an earlier test cannot reach this lamp.
        ActionManager.clear();
        level = new GameContext("levels/", "level.txt", 1);
        lamp = new Lamp();
        // Registered by name so the "Lamp" in each switch's actorAttributes finds it.
        level.entitiesByName.put("Lamp", lamp);
    }

    private static Dictionary<String, String> keys(String typeId, String actors, String... pairs) {
        Dictionary<String, String> keys = new Dictionary<>();
        keys.put("typeID", typeId);
        keys.put("actorAttributes", actors);
        for (int i = 0; i < pairs.length; i += 2) {
            keys.put(pairs[i], pairs[i + 1]);
        }
        return keys;
    }

    /** A sensor switch of category 0, which only runs its timer, switching the lamp. */
    private SensorSwitch sensor(String name, String typeId, String... pairs) {
        SensorSwitch sensor = new SensorSwitch(name, new float[]{100, 100, 0}, new float[]{-20, -20, 20, 20},
                keys(typeId, "Lamp,json,{\"on\":true},{\"on\":false}", pairs), level);
        // Registered too, so expressions and notify rows can find the switch by its name.
        level.entitiesByName.put(name, sensor);
        return sensor;
    }

    /** Two frames of the action queue: an action that a queued action starts runs in the second. */
    private static void runActions() {
        ActionManager.update();
        ActionManager.update();
    }

    @Test
    public void aRetimedSwitchCyclesLikeOneBuiltWithThoseTimes() throws Exception {
        SensorSwitch built = sensor("Built", "000", "offTime", "160", "onTime", "320");
        SensorSwitch retimed = sensor("Retimed", "000", "offTime", "480", "onTime", "640");
        // Worked, at 16 per frame as the off-time test shows: 160 is 10 frames and 320 is 20,
        // against 30 and 40 before retiming.
        retimed.applyAction(new GameAction(21, retimed, null, new JSONObject("{\"offTime\":160,\"onTime\":320}")));
        retimed.update();
        assertFalse("still waits its off time", retimed.switchedOn);
        // Built gets its first update only now, so both switches have had one update when the loop
        // starts at frame 2.
        built.update();
        for (int frame = 2; frame <= 100; frame++) {
            built.update();
            retimed.update();
            assertEquals("frame " + frame, built.switchedOn, retimed.switchedOn);
        }
    }

    @Test
    public void aSwitchWithOnlyAnOffTimeTurnsOnAfterItAndStaysOn() {
        // Worked: 480 at 16 per frame is 30 frames, so the switch is off for frames 1 to 29.
        SensorSwitch delayed = sensor("Delayed", "000", "offTime", "480");
        for (int frame = 1; frame < 30; frame++) {
            delayed.update();
            assertFalse("frame " + frame, delayed.switchedOn);
        }
        // With no onTime it never turns back off; this is checked up to frame 130.
        for (int frame = 30; frame <= 130; frame++) {
            delayed.update();
            assertTrue("frame " + frame, delayed.switchedOn);
        }
    }

    @Test
    public void aLatchedSwitchThatResetsOnDeathTurnsItsLampOff() {
        SensorSwitch latch = sensor("Latch", "010", "resetOnDie", "true");
        latch.onCommand("activate", null);
        runActions();
        assertTrue(lamp.on);

        // reset plays the switch's off action through the queue, so the lamp changes only after
        // runActions.
        latch.reset();
        runActions();
        assertFalse(lamp.on);
    }

    @Test
    public void aFlagInTwoClausesTakesItsSwitchNotify() {
        // (A AND B) OR (B OR C): B alone is enough
        ExpressionSwitch expression = new ExpressionSwitch("E", new float[]{0, 0, 0}, new float[]{-20, -20, 20, 20},
                keys("005", "Lamp,json,{\"on\":true},{\"on\":false}", "expression", "A AND B OR C"), level);
        level.entitiesByName.put("E", expression);
        SensorSwitch[] flags = new SensorSwitch[3];
        for (int i = 0; i < flags.length; i++) {
            String name = "ABC".substring(i, i + 1);
            // Each flag notifies E with true when it turns on and false when it turns off.
            flags[i] = new SensorSwitch(name, new float[]{0, 0, 0}, new float[]{-20, -20, 20, 20}, keys("000", "E,notify,true,false"), level);
            level.entitiesByName.put(name, flags[i]);
        }
        // Called after all three flags are registered by name.
        expression.attach(level);

        // Only B is activated; A and C are never switched on.
        flags[1].onCommand("activate", null);
        runActions();
        assertTrue(lamp.on);
    }
}
