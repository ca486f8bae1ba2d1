package com.taltavik.gameplay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A camera box that scales about its centre, copied into another one and into a rectangle: the
 * copies cover the same area as the box.
 */
public class BoundsTest {

    /**
     * The box is 100 by 50 at (0, 0), so its centre is (50, 25). Doubling it about that centre
     * gives edges of -50/150 and -25/75.
     */
    private static ScaledBounds zoomedOut() {
        // 100 by 50 at (0, 0), scaled by 2 about its centre (50, 25): from (-50, -25) to (150, 75)
        ScaledBounds box = new ScaledBounds(0, 0, 100, 50);
        box.setScale(2, 2);
        return box;
    }

    @Test
    public void aCopyOfAScaledBoxCoversTheSameArea() {
        ScaledBounds copy = new ScaledBounds();
        // The copy must take the scaled edges, not the unscaled 0..100 by 0..50 ones.
        copy.copyFrom(zoomedOut());
        assertEquals(-50, copy.left, 0.001f);
        assertEquals(150, copy.right, 0.001f);
        assertEquals(-25, copy.top, 0.001f);
        assertEquals(75, copy.bottom, 0.001f);
    }

    @Test
    public void aRectangleSetFromAScaledBoxCoversTheSameArea() {
        // The rectangle starts as a 1 by 1 box, so every edge asserted below has to come from the
        // scaled box.
        Rectangle view = new Rectangle(0, 0, 1, 1);
        view.setFrom(zoomedOut());
        assertEquals(-50, view.left, 0.001f);
        assertEquals(150, view.right, 0.001f);
        assertEquals(-25, view.top, 0.001f);
        assertEquals(75, view.bottom, 0.001f);
    }
}
