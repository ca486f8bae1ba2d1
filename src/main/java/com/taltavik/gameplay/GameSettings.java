package com.taltavik.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.newgameproject.GameManager;

/**
 * The screen manager GameApp drives: it starts the game, routes the fixed-step update, key and
 * pointer events and the render passes to the current top-level screen, and holds the display's
 * cameras and viewports. GameManager.setScreen picks the current screen.
 */
public class GameSettings {
    /**
     * Set by the most recent constructor; a second GameSettings replaces it.
     */
    public static GameSettings instance;
    /**
     * May be null. Every routed call checks it, so events are dropped until a screen is set.
     */
    public static BaseScreen currentScreen;
    public static Display display;
    public static boolean controlRightDown;
    public static boolean keyMDown;
    public static boolean controlsHidden;

    /**
     * The world and GUI cameras over the fixed 1280x720 y-down screen space, stretched to the
     * window as GameApp scales touches. zoom is the world scale the camera code sets: 0.5 shows a
     * world area twice as wide as the screen.
     */
    public static class Display {
        public final OrthographicCamera worldCamera = new OrthographicCamera();
        public final OrthographicCamera guiCamera = new OrthographicCamera();
        public final Viewport worldViewport;
        public final Viewport guiViewport;
        public float zoom = 1.0f;

        Display() {
            // true puts (0,0) at the top-left with y pointing down, matching the flipped fonts.
            this.worldCamera.setToOrtho(true, 1280.0f, 720.0f);
            this.guiCamera.setToOrtho(true, 1280.0f, 720.0f);
            // Stretching keeps the 1280x720 space on any window shape; the picture is distorted
            // rather than letterboxed.
            this.worldViewport = new StretchViewport(1280.0f, 720.0f, this.worldCamera);
            this.guiViewport = new StretchViewport(1280.0f, 720.0f, this.guiCamera);
        }

        public void setZoom(float zoom) {
            this.zoom = zoom;
            // Camera zoom is the inverse: setZoom(0.5) sets camera zoom 2, so the view spans
            // 2560x1440 world units.
            this.worldCamera.zoom = 1.0f / zoom;
            // Without update the new zoom never reaches the projection matrix.
            this.worldCamera.update();
        }
    }

    /**
     * Builds the display and clears the screen state; runs before the first GameSettings is made.
     */
    public static void init() {
        display = new Display();
        // Clears any screen from an earlier run.
        currentScreen = null;
        controlRightDown = false;
        keyMDown = false;
        controlsHidden = false;
    }

    public GameSettings() {
        instance = this;
    }

    /**
     * Builds the game screens and shows the main screen. A second call starts the game flow over.
     */
    public void start() {
        GameManager.initialize();
    }

    public void update() {
        // The cursor is updated every step, even while no screen is set.
        Cursor.update();
        if (currentScreen != null) {
            currentScreen.update();
        }
    }

    public void render(PolygonSpriteBatch batch, float delta) {
        // Only the colour buffer is cleared; depth is left as it is.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (currentScreen != null) {
            currentScreen.render(batch, delta);
        }
    }

    public void renderGui(PolygonSpriteBatch batch) {
        if (currentScreen != null) {
            currentScreen.render(batch);
        }
        // Drawn last so the cursor sits above the screen's GUI.
        Cursor.render(batch);
    }

    public void render3d(ModelBatch modelBatch) {
        if (currentScreen != null) {
            currentScreen.renderModel(modelBatch);
        }
    }

    public void keyPressed(int keyCode) {
        // The cursor sees every key first. The screen's onKeyDown result is ignored here.
        Cursor.onKeyDown(keyCode);
        if (currentScreen != null) {
            currentScreen.onKeyDown(keyCode);
        }
    }

    public void keyReleased(int keyCode) {
        Cursor.onKeyUp(keyCode);
        if (currentScreen != null) {
            currentScreen.onKeyUp(keyCode);
        }
    }

    public void pointerPressed(int pointer, int x, int y) {
        if (currentScreen != null) {
            currentScreen.onTouchDown(pointer, x, y);
        }
    }

    public void pointerReleased(int pointer, int x, int y) {
        if (currentScreen != null) {
            currentScreen.onTouchUp(pointer, x, y);
        }
    }

    public void pointerDragged(int pointer, int x, int y) {
        if (currentScreen != null) {
            currentScreen.onTouchDragged(pointer, x, y);
        }
    }

    public void backPressed() {
        if (currentScreen != null) {
            currentScreen.onBackPressed();
        }
    }

    public void pause() {
        if (currentScreen != null) {
            currentScreen.onPause();
        }
    }

    public void resume() {
        if (currentScreen != null) {
            currentScreen.onResume();
        }
    }

    /**
     * Dialog results go to the player, which handles the key-card purchase dialog.
     */
    public void dialogResult(int dialogId, int choice) {
        // Results are dropped while there is no world or no player.
        if (MainScreen.world != null && MainScreen.world.player != null) {
            MainScreen.world.player.onDialogResult(dialogId, choice);
        }
    }

    public int getPromoSpot() {
        return currentScreen == null ? -1 : currentScreen.getNavigationId();
    }
}
