/*
 * Checks the hook contract of Transition through an anonymous subclass that logs each hook call
 * together with the state it saw. The tests show that every call to setState reaches
 * onStateChanged, repeats included, and that setting the paused flag stops both update and draw
 * from reaching their hooks.
 */
package com.taltavik.newgameproject.transition;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class TransitionTest {
    /**
     * One log shared by the three hooks, so the order of entries is the order of the calls.
     */
    private final List<String> log = new ArrayList<>();

    /**
     * The hooks read the protected state field directly, so each entry records the state as it was
     * when that hook ran.
     */
    private final Transition transition = new Transition() {
        @Override
        protected void onUpdate() {
            log.add("update " + state);
        }

        @Override
        protected void onStateChanged(int newState) {
            log.add("state " + newState);
        }

        @Override
        protected void onDraw(PolygonSpriteBatch g) {
            log.add("draw " + state);
        }
    };

    @Test
    public void everyStateAssignmentIsReported() {
        transition.setState(1);
        // Setting the same value again is still reported, which shows onStateChanged gets no
        // filter for unchanged values.
        transition.setState(1);
        assertEquals(1, transition.getState());
        assertEquals(Arrays.asList("state 1", "state 1"), log);
    }

    @Test
    public void aPausedTransitionNeitherUpdatesNorDraws() {
        transition.setState(2);
        transition.update();
        // A null batch is accepted here only because this onDraw never touches it.
        transition.draw(null);
        // The flag is set directly. The update and draw calls after it add nothing to the log.
        transition.paused = true;
        transition.update();
        transition.draw(null);
        assertEquals(Arrays.asList("state 2", "update 2", "draw 2"), log);
    }
}
