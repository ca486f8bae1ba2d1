/*
 * Drives LanguageScreen's private handleButton through reflection and checks where each choice
 * leads. On a first start the picker hands over to the start screen, and when opened from the
 * level menu it goes back there. Each choice saves the locale string in the preferences, and the
 * first case also checks that Localization switches. The MainScreen, built without its
 * constructor, gets two logging fake screens as its menu and HUD, and the picker gets that
 * MainScreen in its private mainScreen field.
 */
package com.taltavik.newgameproject.levelselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.taltavik.engine.GameApp;
import com.taltavik.engine.GamePrefs;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.localization.Localization;
import com.taltavik.newgameproject.ScreenTestSupport;
import com.taltavik.testutil.Headless;
import com.taltavik.testutil.TestPlatform;

/**
 * The language picker moves on to the start screen on the first start, and back to the level menu
 * when it was opened from there.
 */
public class LanguageScreenTest {
    private final List<String> log = new ArrayList<>();
    private GameApp savedApp;
    private MainScreen main;
    private LanguageScreen picker;

    @Before
    public void setUp() throws Exception {
        Headless.start();
        savedApp = GameApp.instance;
        // The app is not kept in a variable; tearDown restores the saved GameApp.instance
        // afterwards.
        new GameApp(new TestPlatform());
        GamePrefs.init();
        // English is set first, so choosing French below is a real change; tearDown sets English
        // back.
        Localization.init(Localization.Language.english);
        main = ScreenTestSupport.allocate(MainScreen.class);
        MainScreen.instance = main;
        // Ids 2 and 1 with the names "start" and "hud" make each sub-screen easy to tell apart in
        // assertions.
        main.menuScreen = new FakeScreen(2, "start", log);
        main.hudScreen = new FakeScreen(1, "hud", log);
        picker = ScreenTestSupport.allocate(LanguageScreen.class);
        // mainScreen is private and stays unset when the constructor is skipped, so it is set by
        // reflection.
        Field owner = LanguageScreen.class.getDeclaredField("mainScreen");
        owner.setAccessible(true);
        owner.set(picker, main);
    }

    @After
    public void tearDown() {
        Localization.setLanguage(Localization.Language.english);
        MainScreen.release();
        GameApp.instance = savedApp;
    }

    private void press(int buttonId) throws Exception {
        // handleButton is private; each press looks it up again and invokes it with the button id.
        Method handle = LanguageScreen.class.getDeclaredMethod("handleButton", int.class);
        handle.setAccessible(true);
        handle.invoke(picker, buttonId);
    }

    @Test
    public void onTheFirstStartAChoiceLeadsToTheStartScreen() throws Exception {
        // Set directly, with no setScreen from another screen first, as on a first start.
        main.currentScreen = picker;
        // On a first start button 8 leaves the picker showing, while button 3 saves FRENCH,
        // switches Localization and moves to the start screen.
        press(8);
        assertSame(picker, main.currentScreen);
        press(3);
        assertEquals("FRENCH", GamePrefs.getString("locale", null));
        assertEquals(Localization.Language.french, Localization.getLanguage());
        assertSame(main.menuScreen, main.currentScreen);
    }

    @Test
    public void openedFromTheLevelMenuItReturnsThere() throws Exception {
        main.setScreen(main.hudScreen);
        main.setScreen(picker);
        // Button 7 saves CHINESE and returns to the HUD. After reopening, 8 also returns to the
        // HUD, and 1 then saves ENGLISH.
        press(7);
        assertEquals("CHINESE", GamePrefs.getString("locale", null));
        assertSame(main.hudScreen, main.currentScreen);
        main.setScreen(picker);
        press(8);
        assertSame(main.hudScreen, main.currentScreen);
        press(1);
        assertEquals("ENGLISH", GamePrefs.getString("locale", null));
    }
}
