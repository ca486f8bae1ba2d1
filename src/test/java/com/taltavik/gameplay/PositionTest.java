package com.taltavik.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The third value of a point doubles as the touch pointer the menus track and the side the ledge
 * probe found.
 */
public class PositionTest {

    @Test
    public void thirdValueIsAlsoPointerAndDirection() {
        Position touch = new Position(300, 200, 2);
        assertEquals(2, touch.pointerId);

        Position leftLedge = new Position(40, 80, -1);
        assertEquals(-1, leftLedge.direction);
        // z, pointerId and direction all carry the same value.
        assertEquals(-1f, leftLedge.z, 0f);
    }

    @Test
    public void sameGrabPointComparesTheSpotOnly() {
        Position grab = new Position(120, 340);
        // The third value is ignored, and only x and y are compared.
        assertTrue(new Position(120, 340, -1).isSameAs(grab));
        assertFalse(new Position(121, 340).isSameAs(grab));
        // null compares as false rather than throwing.
        assertFalse(grab.isSameAs(null));
    }
}
