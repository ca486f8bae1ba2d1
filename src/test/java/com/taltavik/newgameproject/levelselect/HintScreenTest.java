/*
 * Checks that a hint screen ignores a touch down, and that on the release it clears the world's
 * hintActive flag and leaves the game with no sub-screen, so play resumes. MainScreen, its world
 * and the hint are built without their constructors and wired by hand. tearDown releases the
 * MainScreen statics set here.
 */
package com.taltavik.newgameproject.levelselect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.newgameproject.ScreenTestSupport;

public class HintScreenTest {

    @After
    public void tearDown() {
        MainScreen.release();
    }

    @Test
    public void anyReleaseDismissesTheHintAndResumesPlay() {
        MainScreen main = ScreenTestSupport.allocate(MainScreen.class);
        MainScreen.instance = main;
        MainScreen.world = new ActorUtil(main);
        MainScreen.world.hintActive = true;
        HintScreen hint = ScreenTestSupport.allocate(HintScreen.class);
        hint.game = main;
        main.setScreen(hint);
        assertSame(hint, main.currentScreen);

        // The press alone keeps the hint showing; only the release dismisses it.
        hint.onTouchDown(0, 640, 360);
        assertSame(hint, main.currentScreen);
        hint.onTouchUp(0, 640, 360);
        assertFalse(MainScreen.world.hintActive);
        assertNull(main.currentScreen);
    }
}
