package com.taltavik.hazards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.d.switches.GameAction;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.GameApp;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.Position;
import com.taltavik.testutil.Headless;

import org.junit.Test;

/**
 * A prop's cooldown keeps the player from touching it for the given number of frames; an electric
 * beam's hit line turns with the beam, and a timed laser keeps its off time when given new times.
 */
public class PropTest {

    /**
     * A 100 by 100 prop that does nothing, so overlap depends only on bounds and cooldown.
     */
    static class Box extends Prop {
        Box() {
            super("Box");
            minX = 0;
            maxX = 100;
            minY = 0;
            maxY = 100;
        }

        @Override
        public void update() {
        }

        @Override
        public void draw(PolygonSpriteBatch batch, Position camera) {
        }
    }

    @Test
    public void aCooledDownPropIgnoresThePlayerForItsFrames() {
        Box box = new Box();
        GameObject player = new Box();
        // an unset cooldown ends at frame 0
        GameApp.frameCount += 1;
        assertTrue(box.overlaps(player));
        // A cooldown of 60 set at frame f blocks overlaps through f + 60, and they return at f +
        // 61.
        box.setCooldown(60);
        assertFalse(box.overlaps(player));
        GameApp.frameCount += 60;
        assertFalse(box.overlaps(player));
        GameApp.frameCount += 1;
        assertTrue(box.overlaps(player));
    }

    /** Area 1 loaded with Joe in it, as a level starts. */
    private static GameContext area1() {
        return Headless.loadLevelOne().currentLevel;
    }

    /**
     * Every beam has the same origin at (100, 100), and only the end point sets its direction.
     */
    private static ElectricBeam beam(GameContext level, float endX, float endY) {
        return new ElectricBeam("Beam", new Position(100, 100), new Position(0, 0), new Position(endX, endY), new Dictionary<>(), level);
    }

    @Test
    public void aTurnedBeamShocksAlongTheLineItIsDrawnOn() {
        GameContext level = area1();
        // Cloned so these values stay fixed if the returned array is reused.
        float[] down = beam(level, 0, 240).beamPolygon.getTransformedVertices().clone();
        // built pointing right, a quarter turn from pointing down
        float[] right = beam(level, 240, 0).beamPolygon.getTransformedVertices().clone();
        ElectricBeam spun = beam(level, 0, 240);
        // stepRotation followed by update must give the same hit line as rotate.
        spun.stepRotation(90);
        spun.update();
        assertArrayEquals(right, spun.beamPolygon.getTransformedVertices(), 0.01f);
        ElectricBeam turned = beam(level, 0, 240);
        turned.rotate(90);
        assertArrayEquals(right, turned.beamPolygon.getTransformedVertices(), 0.01f);
        // reset() returns the beam to the direction it was built with.
        turned.reset();
        assertArrayEquals(down, turned.beamPolygon.getTransformedVertices(), 0.01f);
    }

    @Test
    public void aTimedLaserGivenNewTimesStillTurnsOff() throws Exception {
        GameContext level = area1();
        Dictionary<String, String> times = new Dictionary<>();
        times.put("onTime", "160");
        times.put("offTime", "320");
        Laser laser = new Laser("Timed", new Position(100, 100), new Position(0, 0), new Position(0, 240), times, level);
        // Swaps the times to 320 on and 160 off.
        laser.applyAction(new GameAction(0, laser, null, "{\"onTime\":320,\"offTime\":160}"));
        // off for the build's 20 ticks, on through tick 41 with the new on time, then off again
        for (int i = 0; i < 41; i++) {
            laser.onStart();
        }
        assertTrue(laser.beamOn);
        // The 42nd tick switches it off.
        laser.onStart();
        assertFalse(laser.beamOn);
    }
}
