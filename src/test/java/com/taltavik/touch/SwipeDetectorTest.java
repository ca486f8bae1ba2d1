/*
 * Feeds SwipeDetector touch samples directly and records the codes it reports through
 * RecordingControls, checking the code of each direction, the distance threshold, one swipe per
 * gesture and a swipe caught on release. The detector is static and is given fresh controls before
 * each test; swipes is static so the allocated recorder can reach it.
 */
package com.taltavik.touch;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.taltavik.newgameproject.ScreenTestSupport;

/**
 * Swipes of the swipe control scheme: more than 106 pixels along the main axis within a second.
 */
public class SwipeDetectorTest {
    static final List<Integer> swipes = new ArrayList<>();

    /** Swipe controls that only note the swipes they are told of. */
    static class RecordingControls extends OnScreenControls {
        RecordingControls() {
            super(null, null);
        }

        @Override
        public void onSwipe(int code, int pointer) {
            swipes.add(code);
        }
    }

    @Before
    public void setUp() {
        swipes.clear();
        SwipeDetector.init(ScreenTestSupport.allocate(RecordingControls.class));
    }

    /**
     * A down sample, a second sample at the end point at least a millisecond later, then update so
     * the detector judges the move.
     */
    private static void drag(int pointer, int fromX, int fromY, int toX, int toY) throws InterruptedException {
        SwipeDetector.touchDown(pointer, fromX, fromY);
        // Samples that arrive in the same millisecond as the one before are dropped.
        Thread.sleep(2);
        SwipeDetector.recordTouch(pointer, toX, toY, 0);
        SwipeDetector.update();
    }

    @Test
    public void eachDirectionHasItsCode() throws InterruptedException {
        // On separate pointers: 200 left gives 118, 200 right with 10 off-axis gives 119, 200 up
        // gives 120 and 200 down gives 121.
        drag(0, 600, 300, 400, 300);
        drag(1, 400, 300, 600, 310);
        drag(2, 600, 500, 590, 300);
        drag(3, 600, 300, 610, 500);
        assertEquals(Arrays.asList(118, 119, 120, 121), swipes);
    }

    @Test
    public void aShortDragIsNoSwipe() throws InterruptedException {
        // 106 pixels left is not enough; one pixel more, 107, passes the threshold.
        drag(0, 600, 300, 494, 300);
        assertEquals(Arrays.asList(), swipes);
        Thread.sleep(2);
        SwipeDetector.recordTouch(0, 493, 300, 0);
        SwipeDetector.update();
        assertEquals(Arrays.asList(118), swipes);
    }

    @Test
    public void aSwipeFiresOncePerGesture() throws InterruptedException {
        // A further 200 pixels left in the same gesture adds no second 118.
        drag(0, 600, 300, 400, 300);
        Thread.sleep(2);
        SwipeDetector.recordTouch(0, 200, 300, 0);
        SwipeDetector.update();
        assertEquals(Arrays.asList(118), swipes);
    }

    @Test
    public void aQuickFlickIsCaughtOnRelease() throws InterruptedException {
        SwipeDetector.touchDown(0, 300, 300);
        Thread.sleep(2);
        // touchUp with no update in between still reports the 200-pixel move right as 119.
        SwipeDetector.touchUp(0, 500, 300);
        assertEquals(Arrays.asList(119), swipes);
    }
}
