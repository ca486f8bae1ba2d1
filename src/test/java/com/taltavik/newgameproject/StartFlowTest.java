/*
 * Starts the real GameApp on a headless backend as a first run of the free version and checks what
 * create() leaves behind. It expects the game screen to be current with the start screen as its
 * sub-screen, the locale to be saved and applied, and the first-start keys to be written. It also
 * checks the timing of the logo intro. firstStart() builds the app and clears the first-start
 * marker before create() runs, so create() must come after it. tearDown restores the free-version
 * flag and the app instance and releases MainScreen, so later tests start fresh.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.GamePrefs;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.GameSettings;
import com.taltavik.localization.Localization;
import com.taltavik.newgameproject.levelselect.StartScreen;
import com.taltavik.testutil.Headless;
import com.taltavik.testutil.TestPlatform;

/**
 * The first screens of the real game, started headless.
 */
public class StartFlowTest {
    private GameApp savedApp;
    /**
     * The free-version flag before the test; each test forces it to true and tearDown restores it.
     */
    private boolean freeVersion;

    @Before
    public void setUp() {
        // Started before any GameApp is built, so the app created in each test has a backend to
        // run on.
        Headless.start();
        savedApp = GameApp.instance;
        freeVersion = GameManager.isFreeVersion;
    }

    @After
    public void tearDown() {
        GameManager.isFreeVersion = freeVersion;
        GameSettings.currentScreen = null;
        MainScreen.release();
        GameApp.instance = savedApp;
    }

    /**
     * A game as on its first start: the preferences of earlier runs are kept, but the marker of a
     * first start is removed.
     */
    private GameApp firstStart() {
        GameApp app = new GameApp(new TestPlatform());
        // Preferences are initialised before the marker is cleared; putting null for that key
        // makes create() take its first-start path.
        GamePrefs.init();
        GamePrefs.putString("SYS_LINUX_64", null);
        return app;
    }

    @Test
    public void theFreeVersionStartsOnTheStartScreenInPortuguese() {
        GameManager.isFreeVersion = true;
        firstStart().create();
        MainScreen main = GameManager.gameScreen;
        assertSame(main, GameSettings.currentScreen);
        assertTrue(main.currentScreen instanceof StartScreen);
        assertSame(main.menuScreen, main.currentScreen);
        // The free version on a first start saves PORTUGUESE as the locale string and switches
        // Localization to the matching language.
        assertEquals("PORTUGUESE", GamePrefs.getString("locale", null));
        assertEquals(Localization.Language.portuguese, Localization.getLanguage());
    }

    @Test
    public void theFirstStartLocksTheFullGame() {
        GameManager.isFreeVersion = true;
        firstStart().create();
        // After create() both first-start keys hold fixed values and firstLaunch is off; the
        // strings are compared exactly as stored.
        assertEquals("0xG070H311", GamePrefs.getString("SYS_LINUX_32", null));
        assertEquals("1A4", GamePrefs.getString("SYS_LINUX_64", null));
        assertFalse(GameManager.firstLaunch);
    }

    @Test
    public void thePublisherLogoFadesOutBeforeTheCompanyLogoFadesIn() {
        GameManager.isFreeVersion = true;
        firstStart().create();
        final List<Integer> publisher = new ArrayList<>();
        final List<Integer> company = new ArrayList<>();
        // A batch that draws nothing and records the alpha of each draw call, sorted by y: -125
        // for the publisher logo and 250 for the company logo.
        PolygonSpriteBatch batch = new PolygonSpriteBatch() {
            @Override
            public void draw(TextureRegion region, float x, float y, float width, float height) {
                // The colour is copied before its alpha is read; alpha 0..1 is scaled to 0..255
                // and rounded, so 0.5 gives 127.5, which rounds to 128.
                int alpha = Math.round(new Color(getColor()).a * 255);
                if (y == -125) {
                    publisher.add(alpha);
                } else if (y == 250) {
                    company.add(alpha);
                }
            }
        };
        StartScreen start = (StartScreen) GameManager.gameScreen.currentScreen;
        // The publisher intro on the high-res path, then the company intro's first call.
        while (company.isEmpty()) {
            // A delta of 0 is passed, so the counts below depend on the number of render calls and
            // not on time; the loop stops at the first company-logo draw.
            start.render(batch, 0);
        }
        // 299 publisher frames, alpha 238 at index 118 and 0 at the last index, 298; the company
        // logo begins at alpha 2, so it only appears once the publisher logo has faded out.
        assertEquals(299, publisher.size());
        assertEquals(238, (int) publisher.get(118));
        assertEquals(0, (int) publisher.get(298));
        assertEquals(2, (int) company.get(0));
    }
}
