/*
 * Checks how MainScreen routes screens, touches, back presses, events and the navigation id
 * between its shown screen, its active controls and the level. setUp allocates a screen through
 * the test support and installs it as the static instance with a fresh ActorUtil. It also clears
 * the static reset flags; tearDown clears them again and calls MainScreen.release. Fake screens
 * and FakeControls all write to one log, so the tests assert the exact order of show, hide and
 * pointer calls.
 */
package com.taltavik.gameobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gameobject.input.InputDevice;
import com.taltavik.newgameproject.GameManager;
import com.taltavik.newgameproject.ScreenTestSupport;
import com.taltavik.newgameproject.levelselect.FakeScreen;
import com.taltavik.touch.TouchInputHandler;

/**
 * The rules by which MainScreen hands input and control between its overlay screens and the level.
 */
public class MainScreenFlowTest {
    /**
     * JUnit 4 makes a new instance for each test, so each test starts with an empty log.
     */
    private final List<String> log = new ArrayList<>();
    private MainScreen screen;
    /**
     * Saved so that tests which flip GameManager.isFreeVersion can have it restored in tearDown.
     */
    private boolean freeVersion;

    /** Controls that log the pointer calls they get and answer a fixed scheme number. */
    private class FakeControls implements TouchInputHandler {
        /**
         * Returned from getTouchCount; the last test expects the control mode to equal it.
         */
        private final int scheme;

        FakeControls(int scheme) {
            this.scheme = scheme;
        }

        @Override
        public boolean onTouchDown(int pointer, int screenX, int screenY) {
            log.add("controls.touchDown " + pointer + "," + screenX + "," + screenY);
            // Every handler returns true, reporting the touch as handled.
            return true;
        }

        @Override
        public boolean onTouchDragged(int pointer, int screenX, int screenY) {
            log.add("controls.touchDragged " + pointer + "," + screenX + "," + screenY);
            return true;
        }

        @Override
        public boolean onTouchUp(int pointer, int screenX, int screenY) {
            log.add("controls.touchUp " + pointer + "," + screenX + "," + screenY);
            return true;
        }

        @Override
        public int getTouchCount() {
            return scheme;
        }

        @Override
        public void render(PolygonSpriteBatch g) {
        }
    }

    @Before
    public void setUp() {
        freeVersion = GameManager.isFreeVersion;
        screen = ScreenTestSupport.allocate(MainScreen.class);
        // Code that reaches MainScreen statically sees this screen and a world built on it.
        MainScreen.instance = screen;
        MainScreen.world = new ActorUtil(screen);
        // These static flags outlive a test, so they are cleared both here and in tearDown.
        MainScreen.pendingReset = false;
        MainScreen.tutorialStepActive = false;
        MainScreen.resetAtLevel11 = false;
    }

    @After
    public void tearDown() {
        GameManager.isFreeVersion = freeVersion;
        MainScreen.pendingReset = false;
        MainScreen.tutorialStepActive = false;
        MainScreen.resetAtLevel11 = false;
        MainScreen.release();
    }

    @Test
    public void setScreenHidesTheOldScreenBeforeShowingTheNewOne() {
        FakeScreen menu = new FakeScreen(1, "menu", log);
        FakeScreen hint = new FakeScreen(3, "hint", log);
        screen.setScreen(menu);
        screen.setScreen(hint);
        // The first setScreen has nothing to hide; the second hides the old screen before showing
        // the new one.
        assertEquals(Arrays.asList("menu.show", "menu.hide", "hint.show"), log);
        assertSame(hint, screen.currentScreen);
    }

    @Test
    public void aNullScreenHandsControlToTheLevel() {
        FakeScreen menu = new FakeScreen(1, "menu", log);
        screen.setScreen(menu);
        screen.setScreen(null);
        assertNull(screen.currentScreen);
        // Null hides the current screen and shows nothing in its place.
        assertEquals(Arrays.asList("menu.show", "menu.hide"), log);
    }

    @Test
    public void touchesGoToTheShownScreenAndOtherwiseToTheActiveControls() {
        FakeScreen menu = new FakeScreen(1, "menu", log);
        screen.activeControls = new FakeControls(2);
        screen.setScreen(menu);
        screen.onTouchDown(0, 100, 200);
        screen.onTouchDragged(0, 110, 200);
        screen.onTouchUp(0, 120, 200);
        screen.setScreen(null);
        screen.onTouchDown(1, 300, 400);
        screen.onTouchUp(1, 300, 400);
        // Once the screen is cleared, touches reach the controls with pointer and coordinates
        // unchanged.
        assertEquals(Arrays.asList("menu.show", "menu.touchDown 0,100,200", "menu.touchDragged 0,110,200",
                "menu.touchUp 0,120,200", "menu.hide", "controls.touchDown 1,300,400", "controls.touchUp 1,300,400"), log);
    }

    @Test
    public void exitLevelShowsTheLevelMenuOnlyWhileInGame() {
        FakeScreen hud = new FakeScreen(1, "hud", log);
        screen.hudScreen = hud;
        MainScreen.world.inGame = false;
        // Outside a game exitLevel leaves no screen shown; inside one it shows hudScreen.
        screen.exitLevel();
        assertNull(screen.currentScreen);
        MainScreen.world.inGame = true;
        screen.exitLevel();
        assertSame(hud, screen.currentScreen);
    }

    @Test
    public void aFlaggedResetLeavesTheLevelOnTheNextTick() {
        FakeScreen hud = new FakeScreen(1, "hud", log);
        screen.hudScreen = hud;
        MainScreen.world.inGame = true;
        MainScreen.world.currentCheckpoint = 1;
        MainScreen.tutorialStepActive = true;
        // At checkpoint 1 with a tutorial step active, the first back press only sets pendingReset
        // and shows nothing; the second, with the flag already set, shows the hud.
        screen.onBackPressed();
        assertTrue(MainScreen.pendingReset);
        assertNull(screen.currentScreen);
        screen.onBackPressed();
        assertSame(hud, screen.currentScreen);
    }

    @Test
    public void theResetAtCheckpointElevenNeedsItsFlag() {
        screen.hudScreen = new FakeScreen(1, "hud", log);
        MainScreen.world.inGame = true;
        MainScreen.world.currentCheckpoint = 11;
        // At checkpoint 11 a back press sets no reset until resetAtLevel11 is true.
        screen.onBackPressed();
        assertFalse(MainScreen.pendingReset);
        MainScreen.resetAtLevel11 = true;
        screen.onBackPressed();
        assertTrue(MainScreen.pendingReset);
    }

    @Test
    public void thePromoSpotFollowsTheShownScreenOnlyInTheFullVersion() {
        GameManager.isFreeVersion = true;
        screen.setScreen(new FakeScreen(1, "hud", log));
        // The id is read fresh on each call. In the free version it is -1; in the full version it
        // follows the shown screen's number: 1 gives 4, 2 gives 0, and 3 or null give -1.
        assertEquals(-1, screen.getNavigationId());
        GameManager.isFreeVersion = false;
        assertEquals(4, screen.getNavigationId());
        screen.setScreen(new FakeScreen(2, "start", log));
        assertEquals(0, screen.getNavigationId());
        screen.setScreen(new FakeScreen(3, "hint", log));
        assertEquals(-1, screen.getNavigationId());
        screen.setScreen(null);
        assertEquals(-1, screen.getNavigationId());
    }

    @Test
    public void theEndOfAShockShowsTheDeathScreen() {
        FakeScreen death = new FakeScreen(0, "death", log);
        screen.optionsScreen = death;
        // The event is fired statically and must show optionsScreen, here the fake named death.
        MainScreen.GameEvents.trigger(MainScreen.GameEvents.shockEnded);
        assertSame(death, screen.currentScreen);
    }

    @Test
    public void theControlModeFollowsTheActiveControls() {
        // With no controls assigned the mode is 0; afterwards it equals getTouchCount of the
        // controls assigned, read through InputDevice.
        assertEquals(0, InputDevice.instance.controls.getMode());
        screen.activeControls = new FakeControls(1);
        assertEquals(1, InputDevice.instance.controls.getMode());
        screen.activeControls = new FakeControls(2);
        assertEquals(2, InputDevice.instance.controls.getMode());
    }
}
