/*
 * Checks that GameManager.setScreen makes the screen held in GameManager current: id 1 for the
 * game screen and id 4 for the controls panel. It also checks that ids outside the known ones
 * change nothing. setUp swaps in screen objects built without their constructors, so no textures
 * or fonts load. tearDown puts the saved statics back, so each test starts with no current screen
 * and later tests see the real screens again.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.taltavik.gameobject.ControlSchemePanel;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.GameSettings;

/**
 * The top-level screens: 1 the game (MainScreen), 2 help, 3 credits, 4 the controls panel.
 */
public class GameManagerTest {
    /**
     * The real screens GameManager held before the test, put back in tearDown.
     */
    private MainScreen savedGame;
    private ControlSchemePanel savedPanel;

    @Before
    public void setUp() {
        savedGame = GameManager.gameScreen;
        savedPanel = GameManager.pauseScreen;
        GameManager.gameScreen = ScreenTestSupport.allocate(MainScreen.class);
        GameManager.pauseScreen = ScreenTestSupport.allocate(ControlSchemePanel.class);
        // Cleared so a current screen left by another test cannot make an assertion pass.
        GameSettings.currentScreen = null;
    }

    @After
    public void tearDown() {
        GameManager.gameScreen = savedGame;
        GameManager.pauseScreen = savedPanel;
        GameSettings.currentScreen = null;
    }

    @Test
    public void theGameAndTheControlsPanelAreKeptAcrossSwitches() {
        // Going 4, 1, 4 shows that each switch makes the object in GameManager's field current,
        // compared by identity with assertSame, and that switching back works as well as the first
        // switch.
        GameManager.setScreen(4);
        assertSame(GameManager.pauseScreen, GameSettings.currentScreen);
        GameManager.setScreen(1);
        assertSame(GameManager.gameScreen, GameSettings.currentScreen);
        GameManager.setScreen(4);
        assertSame(GameManager.pauseScreen, GameSettings.currentScreen);
    }

    @Test
    public void anUnknownIdLeavesTheScreenAsItIs() {
        GameManager.setScreen(1);
        // 0 and 5 lie just outside ids 1 to 4; after both, the game screen chosen by id 1 must
        // still be current.
        GameManager.setScreen(0);
        GameManager.setScreen(5);
        assertSame(GameManager.gameScreen, GameSettings.currentScreen);
    }
}
