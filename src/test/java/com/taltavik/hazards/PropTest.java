package com.taltavik.hazards;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.GameApp;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.Position;

import org.junit.Test;

/**
 * A prop's cooldown keeps the player from touching it for the given number of frames.
 */
public class PropTest {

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
        box.setCooldown(60);
        assertFalse(box.overlaps(player));
        GameApp.frameCount += 60;
        assertFalse(box.overlaps(player));
        GameApp.frameCount += 1;
        assertTrue(box.overlaps(player));
    }
}
