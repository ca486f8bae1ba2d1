/*
 * Checks that a GameSettings object passes each input event, tick, render pass and lifecycle call
 * to whatever screen is in the static GameSettings.currentScreen, and does nothing when that field
 * is null. A recording screen appends one string per callback to a shared log. Each test then
 * compares that log with the calls it expects, in order. The static fields are reset around every
 * test, and the last test reads the static display's cameras and viewports after a zoom change.
 */
package com.taltavik.gameplay;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.testutil.Headless;

/**
 * GameApp hands every tick, key, pointer and render pass to GameSettings, which gives it to the
 * current top-level screen; pointers arrive as (pointer, x, y) in the 1280x720 GUI space.
 */
public class GameSettingsTest {
    /**
     * RecordingScreen fills this in call order, and each test instance gets a fresh list, so
     * assertions see only that test's calls.
     */
    private final List<String> log = new ArrayList<>();
    private GameSettings settings;
    private RecordingScreen screen;

    /**
     * It is an inner class so each callback can append to the enclosing test's log, and it never
     * touches the batches it receives, which lets the tests pass null.
     */
    private class RecordingScreen extends BaseScreen {
        /**
         * This is returned as the promo spot and starts at -1, the same value the no-screen case
         * reports.
         */
        int navigationId = -1;

        @Override public void update() { log.add("update"); }
        @Override public boolean onKeyDown(int keyCode) { log.add("keyDown " + keyCode); return true; }
        @Override public void onKeyUp(int keyCode) { log.add("keyUp " + keyCode); }
        @Override public void onPointerMove(int x, int y) { log.add("pointerMove " + x + "," + y); }
        @Override public void onMouseMoved(int x, int y) { log.add("mouseMoved " + x + "," + y); }
        @Override public void onTouchDown(int pointer, int x, int y) { log.add("touchDown " + pointer + "," + x + "," + y); }
        @Override public void onTouchUp(int pointer, int x, int y) { log.add("touchUp " + pointer + "," + x + "," + y); }
        @Override public void onTouchDragged(int pointer, int x, int y) { log.add("touchDragged " + pointer + "," + x + "," + y); }
        @Override public void onPause() { log.add("pause"); }
        @Override public void onResume() { log.add("resume"); }
        @Override public void onBackPressed() { log.add("back"); }
        @Override public void render(PolygonSpriteBatch batch) { log.add("gui"); }
        @Override public void render(PolygonSpriteBatch batch, float delta) { log.add("world"); }
        @Override public void renderModel(ModelBatch modelBatch) { log.add("3d"); }
        @Override public int getNavigationId() { return navigationId; }
    }

    @BeforeClass
    public static void start() {
        Headless.start();
    }

    @Before
    public void setUp() {
        // The static init runs before the instance is built and before currentScreen is pointed at
        // the recorder, which every forwarded call reads.
        GameSettings.init();
        settings = new GameSettings();
        screen = new RecordingScreen();
        GameSettings.currentScreen = screen;
        Cursor.visible = false;
    }

    @After
    public void tearDown() {
        // currentScreen is static, so clearing it keeps this test's recorder from receiving calls
        // made in later tests.
        GameSettings.currentScreen = null;
    }

    @Test
    public void inputGoesToTheCurrentScreen() {
        // Pointer calls arrive as touch callbacks with pointer, x and y unchanged: pressed becomes
        // touchDown, dragged becomes touchDragged and released becomes touchUp.
        settings.pointerPressed(1, 640, 360);
        settings.pointerDragged(1, 650, 370);
        settings.pointerReleased(1, 660, 380);
        settings.keyPressed(173);
        settings.keyReleased(173);
        assertEquals(Arrays.asList("touchDown 1,640,360", "touchDragged 1,650,370", "touchUp 1,660,380",
                "keyDown 173", "keyUp 173"), log);
    }

    @Test
    public void tickRenderPassesAndLifecycle() {
        // render(batch, delta) is the world pass and renderGui is the GUI pass; the log shows one
        // callback per call, in the order the calls were made.
        settings.update();
        settings.render(null, 0f);
        settings.renderGui(null);
        settings.render3d(null);
        settings.pause();
        settings.resume();
        assertEquals(Arrays.asList("update", "world", "gui", "3d", "pause", "resume"), log);
    }

    @Test
    public void noScreenNoCall() {
        GameSettings.currentScreen = null;
        settings.update();
        settings.pointerPressed(0, 1, 1);
        settings.keyPressed(116);
        settings.keyReleased(116);
        assertEquals(0, log.size());
        // With no screen, the promo spot falls back to -1.
        assertEquals(-1, settings.getPromoSpot());
    }

    @Test
    public void promoSpotFollowsTheScreen() {
        // The static instance, not this test's settings object, still reports the recorder's id:
        // -1 by default, then 4 once the screen changes it.
        assertEquals(-1, GameSettings.instance.getPromoSpot());
        screen.navigationId = 4;
        assertEquals(4, GameSettings.instance.getPromoSpot());
    }

    @Test
    public void displayIsAYDownScreenAndZoomShowsMoreWorld() {
        GameSettings.Display display = GameSettings.display;
        // The GUI viewport is 1280 wide and the world viewport 720 high, an up vector with y of -1
        // makes the GUI camera y-down, and the world camera's x of 640 is half of 1280.
        assertEquals(1280f, display.guiViewport.getWorldWidth(), 0f);
        assertEquals(720f, display.worldViewport.getWorldHeight(), 0f);
        assertEquals(-1f, display.guiCamera.up.y, 0f);
        assertEquals(640f, display.worldCamera.position.x, 0f);

        // bounds twice the screen width: scale 0.5, the camera shows twice as much
        display.setZoom(0.5f);
        assertEquals(0.5f, display.zoom, 0f);
        // Camera zoom is the inverse of the display zoom: 1 / 0.5 = 2.
        assertEquals(2f, display.worldCamera.zoom, 0f);
    }
}
