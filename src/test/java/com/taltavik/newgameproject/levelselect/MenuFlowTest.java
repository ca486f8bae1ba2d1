package com.taltavik.newgameproject.levelselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Input;

import com.taltavik.engine.GameApp;
import com.taltavik.engine.GamePrefs;
import com.taltavik.gameobject.ControlSchemePanel;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.GameSettings;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.newgameproject.GameManager;
import com.taltavik.newgameproject.help.HelpOverlay;
import com.taltavik.player.state.Player;
import com.taltavik.testutil.Headless;
import com.taltavik.testutil.TestPlatform;
import com.taltavik.touch.OnScreenControls;
import com.taltavik.touch.TouchControls;

/**
 * The free game, started headless, played into a level and through the level menu: help, the
 * controls panel, sound, the info menu, resume, restart, and the HUD's key card buttons; and a
 * death and the respawn at the checkpoint.
 */
public class MenuFlowTest {
    private GameApp savedApp;
    private boolean freeVersion;
    private GameApp app;
    private TestPlatform platform;

    @Before
    public void setUp() {
        Headless.start();
        savedApp = GameApp.instance;
        freeVersion = GameManager.isFreeVersion;
        GameManager.isFreeVersion = true;
        platform = new TestPlatform();
        app = new GameApp(platform);
        GamePrefs.init();
        // A first start (not purchased), with the default controls.
        GamePrefs.putString("SYS_LINUX_64", null);
        // No stored scheme, so the default controls are used; the panel later stores "2" and "1".
        GamePrefs.putString("control_scheme", null);
        // Starting from "on", the first sound toggle gives "off".
        GamePrefs.putString("sound", "on");
    }

    @After
    public void tearDown() {
        GameManager.isFreeVersion = freeVersion;
        GameSettings.currentScreen = null;
        MainScreen.release();
        GameApp.instance = savedApp;
    }

    /** Runs frames for about the given time; the game's fixed step follows the clock. */
    private void run(long millis) throws InterruptedException {
        // Timed by the wall clock, as in the game; how many frames run depends on machine speed.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            app.render();
            Headless.runPending();
            Thread.sleep(1);
        }
    }

    private void tap(int x, int y) throws InterruptedException {
        app.touchDown(x, y, 0, 0);
        run(30);
        app.touchUp(x, y, 0, 0);
        run(100);
    }

    /**
     * The panel's areas are private fields; tests tap at an area's x and y.
     */
    private static Rectangle area(ControlSchemePanel panel, String name) {
        try {
            Field field = ControlSchemePanel.class.getDeclaredField(name);
            field.setAccessible(true);
            return (Rectangle) field.get(panel);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the game at the checkpoint and taps through the start screen into the level. */
    private MainScreen play(String checkpoint) throws InterruptedException {
        // Set before create, so the start uses this checkpoint.
        GamePrefs.putString("checkpoint_to_play", checkpoint);
        app.create();
        app.resize(1280, 720);
        MainScreen main = GameManager.gameScreen;
        BaseScreen start = main.currentScreen;
        assertTrue(start instanceof StartScreen);
        // "Touch to continue" comes after the intro and the loading.
        long end = System.currentTimeMillis() + 60000;
        // Taps until the start screen is replaced; the 60 s limit ends the loop if it never is.
        while (main.currentScreen == start && System.currentTimeMillis() < end) {
            tap(640, 360);
            run(300);
        }
        // Gives the level time to load before the caller checks it.
        run(3000);
        return main;
    }

    @Test
    public void theLevelMenuAndTheHud() throws InterruptedException {
        // Checkpoint 3 has no hint.
        MainScreen main = play("3");
        // In play there is no sub-screen, and the start screen is gone.
        assertNull(main.currentScreen);
        assertNull(main.menuScreen);
        assertTrue(main.activeControls instanceof OnScreenControls);

        // The HUD menu button pauses into the level menu, which mutes the sound.
        tap(1220, 70);
        assertSame(main.hudScreen, main.currentScreen);
        // The level menu sets the volume to 0; resuming brings it back to 1 below.
        assertEquals(0f, GameManager.soundVolume, 0f);

        // Help: three pages, then back to the level menu.
        tap(80, 360);
        assertTrue(GameSettings.currentScreen instanceof HelpOverlay);
        // Three taps through the three help pages.
        tap(640, 360);
        tap(640, 360);
        tap(640, 360);
        assertSame(main, GameSettings.currentScreen);
        assertSame(main.hudScreen, main.currentScreen);

        // The controls panel swaps the schemes and stores the choice.
        tap(80, 500);
        ControlSchemePanel panel = GameManager.pauseScreen;
        assertSame(panel, GameSettings.currentScreen);
        Rectangle dpadArea = area(panel, "dpadArea");
        Rectangle swipeArea = area(panel, "swipeArea");
        // The dpad area selects TouchControls, stored as "2"; the swipe area selects
        // OnScreenControls, stored as "1".
        tap((int) dpadArea.getX(), (int) dpadArea.getY());
        assertTrue(main.activeControls instanceof TouchControls);
        assertEquals("2", GamePrefs.getString("control_scheme", null));
        tap((int) swipeArea.getX(), (int) swipeArea.getY());
        assertTrue(main.activeControls instanceof OnScreenControls);
        assertEquals("1", GamePrefs.getString("control_scheme", null));
        // This tap closes the panel and returns to the main screen.
        tap(50, 50);
        assertSame(main, GameSettings.currentScreen);

        // Sound on and off.
        tap(80, 220);
        assertEquals("off", GamePrefs.getString("sound", null));
        tap(80, 220);
        assertEquals("on", GamePrefs.getString("sound", null));

        // The info menu and back.
        tap(1200, 650);
        assertTrue(main.currentScreen instanceof MainMenuScreen);
        // In the info menu this spot goes back to the level menu; in the level menu the same spot
        // resumes play.
        tap(80, 80);
        assertSame(main.hudScreen, main.currentScreen);

        // Resume restores the sound setting.
        tap(80, 80);
        assertNull(main.currentScreen);
        assertEquals(1f, GameManager.soundVolume, 0f);

        // The key card icon opens the help; "+" offers a video or the purchase, which stays
        // unpaid.
        tap(930, 75);
        assertTrue(GameSettings.currentScreen instanceof HelpOverlay);
        tap(640, 360);
        tap(640, 360);
        tap(640, 360);
        assertSame(main, GameSettings.currentScreen);
        assertNull(main.currentScreen);
        tap(1080, 75);
        assertEquals("Buy", platform.lastDialog[platform.lastDialog.length - 1]);
        // The test platform records a buyGame purchase but leaves it unpaid, so the lock value
        // stays.
        platform.answer(1);
        run(100);
        assertEquals("buyGame", platform.purchases.get(platform.purchases.size() - 1));
        assertEquals("0xG070H311", GamePrefs.getString("SYS_LINUX_32", null));
    }

    @Test
    public void afterRestartTheHudMenuButtonOpensTheLevelMenu() throws InterruptedException {
        MainScreen main = play("3");
        tap(1220, 70);
        assertSame(main.hudScreen, main.currentScreen);
        // RESTART starts the level again from the level menu.
        tap(480, 360);
        // Gives the restarted level time to load.
        run(4000);
        assertNull(main.currentScreen);
        tap(1220, 70);
        assertSame(main.hudScreen, main.currentScreen);
    }

    @Test
    public void afterRestartJoeWalksRightAlongTheFloor() throws InterruptedException {
        MainScreen main = play("1");
        // The hint goes with a tap; then MENU and RESTART.
        tap(640, 360);
        tap(1220, 70);
        tap(480, 360);
        run(4000);
        assertNull(main.currentScreen);
        Player joe = MainScreen.world.player;
        float startX = joe.position.x;
        // Right held for 3 s, with no jump: nothing unseen stands in his way.
        app.keyDown(Input.Keys.DPAD_RIGHT);
        run(3000);
        app.keyUp(Input.Keys.DPAD_RIGHT);
        // At least 300 units in 3 s, about 100 per second on average.
        assertTrue("Joe walked from " + startX + " to " + joe.position.x, joe.position.x - startX >= 300);
    }

    @Test
    public void joeRespawnsStandingAtTheCheckpoint() throws InterruptedException {
        MainScreen main = play("1");
        // The hint of checkpoint 1 goes with a tap.
        tap(640, 360);
        assertNull(main.currentScreen);
        Player joe = MainScreen.world.player;
        // Into the acid, until the death screen shows; after its fade it resets the area.
        joe.translate(5000, 740);
        long end = System.currentTimeMillis() + 10000;
        // Steps 10 ms at a time until the death screen shows, for at most 10 s.
        while (main.currentScreen == null && System.currentTimeMillis() < end) {
            run(10);
        }
        assertTrue(main.currentScreen instanceof PlayerDeathScreen);
        tap(640, 360);
        run(2000);
        assertNull(main.currentScreen);
        // Respawned at the checkpoint: x within 3 of 300 and y within 1 of 749.5.
        assertEquals(300f, joe.position.x, 3f);
        assertEquals(749.5f, joe.position.y, 1f);
    }
}
