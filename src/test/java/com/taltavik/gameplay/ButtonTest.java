package com.taltavik.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.taltavik.engine.Sprite;

/**
 * Menu buttons are placed by their centre and hit inside the box around it.
 */
public class ButtonTest {

    @Test
    public void hitAreaIsCentredOnTheButton() {
        // Centred at (80, 80) with a 140 by 140 box, hits fall between 10 and 150 on each axis.
        // (80, 10), on the edge, is a miss.
        Button close = Button.create(12, 80, 80, new Sprite[2], 140, 140);
        assertEquals(12, close.getId());
        assertEquals(Button.TYPE_FRAMES, close.type);
        assertTrue(close.contains(80, 80));
        assertTrue(close.contains(11, 149));
        assertFalse(close.contains(151, 80));
        assertFalse(close.contains(80, 10));
    }
}
