/*
 * Serves as the libGDX application entry point. create builds the sprite batch and Spine skeleton
 * renderer, runs GameInitializer, then creates and starts the GameSettings object that receives
 * the input, update and draw calls. render advances the game in fixed 16 ms update steps and then
 * draws one frame in three passes: world sprites, 3D models and GUI. Keyboard keys and gamepad
 * buttons are turned into numeric game key codes, and touch positions are rescaled from window
 * pixels to a 1280x720 space before they reach GameSettings and the optional TouchListener. Native
 * dialogs go through Platform, and onDialogResult routes the chosen button to the rating flow, a
 * stored Runnable or GameSettings.
 */
package com.taltavik.engine;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Matrix4;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.GameInitializer;
import com.taltavik.gameplay.GameSettings;
import com.taltavik.localization.Localization;
import com.taltavik.log.Logger;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.utilities.EventBundle;

import java.util.Random;

public class GameApp extends ApplicationAdapter implements InputProcessor, ControllerListener {

    /**
     * Set by the constructor, so it holds the most recently constructed GameApp.
     */
    public static GameApp instance;
    /**
     * Reset to 0 at the start of every renderFrame call.
     */
    public static double renderTime;
    public static long mainThreadId;
    /**
     * Incremented once per render call, however many fixed update steps that call ran.
     */
    public static int frameCount = 0;
    /**
     * Draw-call count of the sprite batch after the world pass, overwritten every frame.
     */
    private int worldRenderCalls;
    private int guiRenderCalls;
    public SkeletonRenderer<PolygonSpriteBatch> skeletonRenderer;
    public PolygonSpriteBatch spriteBatch;
    public ModelBatch modelBatch;
    /**
     * Null until create runs; keyDown, keyUp, resize, pause and resume check for that before using
     * it.
     */
    public GameSettings screenManager;
    public Platform platform;
    /**
     * Optional; when set, it mirrors every pointer event and is updated once per fixed step.
     */
    public TouchListener touchListener;
    /**
     * Last window size passed to resize, used as the divisor when touch coordinates are rescaled
     * to 1280x720.
     */
    int windowWidth;
    int windowHeight;
    int drawnCount;
    /**
     * Starts at 0, so the first render sees a huge elapsed time and clamps it to 16 ms.
     */
    long lastFrameTime;
    /**
     * Milliseconds not yet consumed by fixed steps; after the update loop in render it is always
     * below 16.
     */
    long accumulatedTime;
    /**
     * Id of the last dialog opened through showDialog, passed back to GameSettings when the result
     * arrives.
     */
    int dialogId;
    private Matrix4 worldMatrix;
    private Matrix4 guiMatrix;
    private final int slotCount = 8;
    private final int bufferSize = 10;
    public Random random = new Random();
    public boolean updateDisabled = false;
    boolean inBackground = false;
    /**
     * renderFrame runs these ids in array order: 1 draws world sprites, 3 draws models and 2 draws
     * the GUI, so the GUI ends up on top.
     */
    int[] renderPasses = new int[]{1, 3, 2}; // 2D,3D,2D
    private Runnable[] dialogActions = null;
    /**
     * One update per 16 ms, which works out to 1000 / 16 = 62.5 updates per second.
     */
    final int fixedStepMs = 16;
    float[] tempValues = new float[3];

    boolean ratingPromptShown = false; // Set while the rate-app dialog is open.

    int pendingAction = -1;

    public static void resetState()
    {
    }

    /**
     * Registers this object as the static instance at construction, before libGDX calls create.
     */
    public GameApp(Platform p) {
        instance = this;
        platform = p;
    }

    @Override
    public void create() {
        // Records the id of the thread that libGDX calls create on, which is the rendering thread.
        mainThreadId = Thread.currentThread().getId();
        // Keyboard, touch and mouse events are delivered to the InputProcessor methods of this
        // class.
        Gdx.input.setInputProcessor(this);

        spriteBatch = new PolygonSpriteBatch();
        skeletonRenderer = new SkeletonRenderer<>();
        // The skeleton renderer uses straight-alpha blending, so skeleton textures must not be
        // premultiplied.
        skeletonRenderer.setPremultipliedAlpha(false);

        // Runs before GameSettings is created and before its display cameras are read below.
        GameInitializer.initialize();

        screenManager = new GameSettings();
        // Keeps a reference to each camera's combined matrix rather than a copy; libGDX updates
        // that Matrix4 in place, so later camera updates show up in the render passes.
        worldMatrix = GameSettings.display.worldCamera.combined;
        guiMatrix = GameSettings.display.guiCamera.combined;

        // Started only after both projection matrices are in place for renderFrame.
        screenManager.start();
    }

    void showOkDialog(int id, String title, String text) {

        // The key used for translation is "OK"; when Localization has no entry for it, the button
        // label falls back to "Ok".
        String tmp = "OK".toUpperCase().replace(".","");
        tmp = Localization.translate(tmp);
        if (tmp == null) {
            tmp = "Ok";
        }
        // With a single button, the result reported for this dialog is index 0.
        showDialog(id, title, text, new String[]{tmp});
    }

    public void showDialog(int id, String title, String text,
            String[] buttons) {
        // onDialogResult hands this id to GameSettings when neither the rating prompt nor stored
        // actions claim the result.
        dialogId = id;
        platform.showChoiceDialog(title, text, buttons);
    }

    public void showDialogWithActions(int id, String title, String text, String[] buttons, Runnable[] dialogActions) {
        // Actions are indexed by button position; each call replaces the previous array, and
        // onDialogResult clears it after the first result.
        this.dialogActions = dialogActions;
        showDialog(id, title, text, buttons);
    }

    @Override
    public void connected(Controller controller) {

    }

    public void setOption(String option, boolean state) {
        platform.setOption(option, state);
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        boolean result = true;
        // Before create, the event is reported as unhandled.
        if (screenManager == null) {
            result = false;
        } else {
            Logger.log("key down =  " + keycode);
            // F11 switches between full screen on the current monitor's display mode and a
            // 1280x720 window, only where the backend supports display mode changes.
            if (keycode == Input.Keys.F11 && Gdx.graphics.supportsDisplayModeChange()) {
                if (!Gdx.graphics.isFullscreen()) {
                    Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode(Gdx.graphics.getMonitor()));
                } else {
                    Gdx.graphics.setWindowedMode(1280, 720);
                }
            }
            // keyboard support
            if (keycode == Input.Keys.A) {
                screenManager.keyPressed(150);
            } else if (keycode == Input.Keys.Q) {
                screenManager.keyPressed(170);
            } else if (keycode == Input.Keys.Z) {
                screenManager.keyPressed(171);
            } else if (keycode == Input.Keys.S) {
                screenManager.keyPressed(151);
            } else if (keycode == Input.Keys.W) {
                screenManager.keyPressed(153);
            } else if (keycode == Input.Keys.X) {
                screenManager.keyPressed(158);
            }

            // The three if-chains share no keys, so any key sends at most one game code.
            if (keycode == Input.Keys.DPAD_LEFT) {
                screenManager.keyPressed(116);
            } else if (keycode == Input.Keys.DPAD_RIGHT) {
                screenManager.keyPressed(117);
            } else if (keycode == Input.Keys.DPAD_UP) {
                screenManager.keyPressed(114);
            } else if (keycode == Input.Keys.DPAD_DOWN) {
                screenManager.keyPressed(115);
            }

            if (keycode == Input.Keys.D) {
                screenManager.keyPressed(152);
            } else if (keycode == Input.Keys.J) {
                screenManager.keyPressed(154);
            } else if (keycode == Input.Keys.K) {
                screenManager.keyPressed(155);
            } else if (keycode == Input.Keys.M) {
                // The static flag is raised before keyPressed(156) runs and cleared in keyUp, so
                // it reads true for as long as M is held.
                GameSettings.keyMDown = true;
                screenManager.keyPressed(156);
            } else if (keycode == Input.Keys.N) {
                screenManager.keyPressed(157);
            } else if (keycode == Input.Keys.P) {
                screenManager.keyPressed(159);
            } else if (keycode == Input.Keys.NUM_0) {
                // Number keys 1 to 9 map to 104 to 112 in order and 0 maps to 113; for example
                // NUM_5 sends 108.
                screenManager.keyPressed(113);
            } else if (keycode == Input.Keys.NUM_1) {
                screenManager.keyPressed(104);
            } else if (keycode == Input.Keys.NUM_2) {
                screenManager.keyPressed(105);
            } else if (keycode == Input.Keys.NUM_3) {
                screenManager.keyPressed(106);
            } else if (keycode == Input.Keys.NUM_4) {
                screenManager.keyPressed(107);
            } else if (keycode == Input.Keys.NUM_5) {
                screenManager.keyPressed(108);
            } else if (keycode == Input.Keys.NUM_6) {
                screenManager.keyPressed(109);
            } else if (keycode == Input.Keys.NUM_7) {
                screenManager.keyPressed(110);
            } else if (keycode == Input.Keys.NUM_8) {
                screenManager.keyPressed(111);
            } else if (keycode == Input.Keys.NUM_9) {
                screenManager.keyPressed(112);
            } else if (keycode == Input.Keys.G) {
                screenManager.keyPressed(160);
            } else if (keycode == Input.Keys.C) {
                screenManager.keyPressed(161);
            } else if (keycode == Input.Keys.L) {
                screenManager.keyPressed(162);
            } else if (keycode == Input.Keys.B) {
                screenManager.keyPressed(163);
            } else if (keycode == Input.Keys.H) {
                screenManager.keyPressed(164);
            } else if (keycode == Input.Keys.T) {
                screenManager.keyPressed(165);
            } else if (keycode == Input.Keys.Y) {
                screenManager.keyPressed(166);
            } else if (keycode == Input.Keys.U) {
                screenManager.keyPressed(167);
            } else if (keycode == Input.Keys.I) {
                screenManager.keyPressed(168);
            } else if (keycode == Input.Keys.R) {
                screenManager.keyPressed(169);
            } else if (keycode == Input.Keys.CONTROL_LEFT) {
                // Both Control keys send 172, but only the right one also raises
                // GameSettings.controlRightDown.
                screenManager.keyPressed(172);
            } else if (keycode == Input.Keys.CONTROL_RIGHT) {
                GameSettings.controlRightDown = true;
                screenManager.keyPressed(172);
            } else if (keycode == Input.Keys.SPACE) {
                screenManager.keyPressed(173);
            } else if (keycode == Input.Keys.COMMA) {
                screenManager.keyPressed(174);
            } else if (keycode == Input.Keys.PERIOD) {
                screenManager.keyPressed(175);
            }
        }

        return result;
    }

    @Override
    public boolean keyUp(int keycode) {
        // Every release is logged, even before create; the method returns false until
        // screenManager exists.
        boolean result = false;
        Logger.log(" keyUp " + keycode);

        if (screenManager != null) {
            result = true;
            // keyboard support
            if (keycode == Input.Keys.DPAD_LEFT) {
                screenManager.keyReleased(116);
            } else if (keycode == Input.Keys.DPAD_RIGHT) {
                screenManager.keyReleased(117);
            } else if (keycode == Input.Keys.DPAD_UP) {
                screenManager.keyReleased(114);
            } else if (keycode == Input.Keys.DPAD_DOWN) {
                screenManager.keyReleased(115);
            }else if (keycode == Input.Keys.CONTROL_RIGHT) {
                // Cleared before keyReleased(172), matching the order used in keyDown.
                GameSettings.controlRightDown = false;
                screenManager.keyReleased(172);
            }

            if (keycode == Input.Keys.A) {
                screenManager.keyReleased(150);
            } else if (keycode == Input.Keys.S) {
                screenManager.keyReleased(151);
            } else if (keycode == Input.Keys.Z) {
                screenManager.keyReleased(171);
            } else if (keycode == Input.Keys.W) {
                screenManager.keyReleased(153);
            } else if (keycode == Input.Keys.D) {
                screenManager.keyReleased(152);
            } else if (keycode == Input.Keys.J) {
                screenManager.keyReleased(154);
            } else if (keycode == Input.Keys.K) {
                screenManager.keyReleased(155);
            } else if (keycode == Input.Keys.M) {
                GameSettings.keyMDown = false;
                screenManager.keyReleased(156);
            } else if (keycode == Input.Keys.N) {
                screenManager.keyReleased(157);
            } else if (keycode == Input.Keys.P) {
                screenManager.keyReleased(159);
            } else if (keycode == Input.Keys.NUM_0) {
                screenManager.keyReleased(113);
            } else if (keycode == Input.Keys.NUM_1) {
                screenManager.keyReleased(104);
            } else if (keycode == Input.Keys.NUM_2) {
                screenManager.keyReleased(105);
            } else if (keycode == Input.Keys.NUM_3) {
                screenManager.keyReleased(106);
            } else if (keycode == Input.Keys.NUM_4) {
                screenManager.keyReleased(107);
            } else if (keycode == Input.Keys.NUM_5) {
                screenManager.keyReleased(108);
            } else if (keycode == Input.Keys.NUM_6) {
                screenManager.keyReleased(109);
            } else if (keycode == Input.Keys.NUM_7) {
                screenManager.keyReleased(110);
            } else if (keycode == Input.Keys.NUM_8) {
                screenManager.keyReleased(111);
            } else if (keycode == Input.Keys.NUM_9) {
                screenManager.keyReleased(112);
            } else if (keycode == Input.Keys.G) {
                screenManager.keyReleased(160);
            } else if (keycode == Input.Keys.L) {
                screenManager.keyReleased(162);
            } else if (keycode == Input.Keys.B) {
                screenManager.keyReleased(163);
            } else if (keycode == Input.Keys.H) {
                screenManager.keyReleased(164);
            } else if (keycode == Input.Keys.T) {
                screenManager.keyReleased(165);
            } else if (keycode == Input.Keys.Y) {
                screenManager.keyReleased(166);
            } else if (keycode == Input.Keys.U) {
                screenManager.keyReleased(167);
            } else if (keycode == Input.Keys.I) {
                screenManager.keyReleased(168);
            } else if (keycode == Input.Keys.R) {
                screenManager.keyReleased(169);
            } else if (keycode == Input.Keys.CONTROL_LEFT) {
                screenManager.keyReleased(172);
            }
            else if (keycode == Input.Keys.SPACE) {
                screenManager.keyReleased(173);
            } else if (keycode == Input.Keys.COMMA) {
                screenManager.keyReleased(174);
            } else if (keycode == Input.Keys.PERIOD) {
                screenManager.keyReleased(175);
            }
        }

        return result;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        // For example, in a 1920x1080 window a drag at (960, 540) becomes (960*1280/1920,
        // 540*720/1080) = (640, 360).
        x = (int) ((float) (x * 1280) / windowWidth);
        y = (int) ((float) (y * 720) / windowHeight);

        // GameSettings sees the event before the TouchListener does.
        screenManager.pointerDragged(pointer, x, y);

        if (this.touchListener != null) {
            this.touchListener.setPosition(pointer, x, y);
        }

        return true;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {

        x = (int) ((float) (x * 1280) / windowWidth);
        y = (int) ((float) (y * 720) / windowHeight);

        screenManager.pointerPressed(pointer, x, y);

        if (this.touchListener != null) {
            // The listener gets pointerDown before the pointer's first position.
            this.touchListener.pointerDown(pointer);
            this.touchListener.setPosition(pointer, x, y);
        }

        return true;
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        boolean result = true;

        // gamepad d-pad (19-22) and face buttons (96-100)
        if (buttonCode == 21) {
            // Gamepad buttons reuse the keyboard codes: 21 acts as A (150), 22 as D (152), 19 as W
            // (153), 20 as S (151), 100 as K, 97 as M, 99 as J and 96 as N.
            screenManager.keyPressed(150);
        } else if (buttonCode == 22) {
            screenManager.keyPressed(152);
        } else if (buttonCode == 19) {
            screenManager.keyPressed(153);
        } else if (buttonCode == 20) {
            screenManager.keyPressed(151);
        } else if (buttonCode == 100) {
            screenManager.keyPressed(155);
        } else if (buttonCode == 97) {
            screenManager.keyPressed(156);
        } else if (buttonCode == 99) {
            screenManager.keyPressed(154);
        } else if (buttonCode == 96) {
            screenManager.keyPressed(157);
        } else {
            // Returning false leaves unmapped buttons unhandled by this listener.
            result = false;
        }

        return result;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        return false;
    }

    @Override
    public void resize(int width, int height) {

        // The viewports exist only after create, but the window size below is stored in every case
        // so that touch scaling stays correct.
        if (screenManager != null) {
            // The true argument re-centres each viewport's camera on the new size.
            GameSettings.display.worldViewport.update(width, height, true);
            GameSettings.display.guiViewport.update(width, height, true);
        }

        windowWidth = width;
        windowHeight = height;

    }

    @Override
    public void render() {

        platform.invalidateView();
        frameCount++;

        // For example, 40 ms since the last frame plus 5 ms carried over gives 45: two updates run
        // and 13 ms is carried. A gap above 80 ms, such as after a stall or on the first frame,
        // counts as one 16 ms step instead of a burst of catch-up updates.
        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - lastFrameTime;
        lastFrameTime = currentTime;
        if (elapsed > 80) {
            elapsed = 16;
        }
        accumulatedTime += elapsed;

        while (accumulatedTime >= fixedStepMs) {
            update();
            accumulatedTime -= fixedStepMs;
        }

        // Drawn once per render call, including frames where the accumulator stayed below 16 and
        // no update ran.
        renderFrame();
    }

    @Override
    public void disconnected(Controller controller) {

    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        boolean result = true;

        if (buttonCode == 21) {
            screenManager.keyReleased(150);
        } else if (buttonCode == 22) {
            screenManager.keyReleased(152);
        } else if (buttonCode == 19) {
            screenManager.keyReleased(153);
        } else if (buttonCode == 20) {
            screenManager.keyReleased(151);
        } else if (buttonCode == 100) {
            screenManager.keyReleased(155);
        } else if (buttonCode == 97) {
            screenManager.keyReleased(156);
        } else if (buttonCode == 99) {
            screenManager.keyReleased(154);
        } else if (buttonCode == 96) {
            screenManager.keyReleased(157);
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {

        x = (int) ((float) (x * 1280) / windowWidth);
        y = (int) ((float) (y * 720) / windowHeight);

        screenManager.pointerReleased(pointer, x, y);

        if (this.touchListener != null) {
            // The final position is set before pointerUp, the reverse of the order used in
            // touchDown.
            this.touchListener.setPosition(pointer, x, y);
            this.touchListener.pointerUp(pointer);
        }

        return true;
    }

    @Override
    public void pause() {
        // Only the flag changes when screenManager is still null.
        inBackground = true;
        if (screenManager != null) {
            screenManager.pause();
        }
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public void resume() {
        inBackground = false;
        if (screenManager != null) {
            screenManager.resume();
        }
    }

    /**
     * The rate-app prompt takes precedence, then any stored dialog actions, and only then is the
     * result passed to GameSettings with the saved dialogId.
     */
    public void onDialogResult(int result) {
        // rate-app dialog
        if(ratingPromptShown)
        {
            ratingPromptShown = false;

            EventBundle json = new EventBundle();
            // Button 0 counts as accepting the rating request.
            json.put("selection", result == 0);

            // The launch count preference is read as a string and defaults to "0" when it is
            // missing.
            String launchCount = GamePrefs.getString("launchCount", "0");
            json.put("launchCount", launchCount);

            Analytics.logEvent("rateApp", json, false);


            if (result == 0) {
                platform.rateApp();
            }


        }
        else if (dialogActions != null) {
            // A result beyond the array or with a null entry runs nothing, but the actions are
            // still cleared below.
            if (dialogActions.length > result && dialogActions[result] != null) {
                // postRunnable runs the action on the rendering thread at the start of the next
                // frame, not inside this callback.
                Gdx.app.postRunnable(dialogActions[result]);
            }
            dialogActions = null;
        } else {
            screenManager.dialogResult(dialogId, result);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Drops the static reference to the game world once the adapter is disposed.
        MainScreen.world = null;
        Sprite.disposeAll();
    }

    void update() {

        // While updates are disabled the game state freezes, but the TouchListener is still
        // updated every step.
        if (!updateDisabled) {
            screenManager.update();
        }

        if (touchListener != null) {
            touchListener.update();
        }
    }

    void renderFrame() {
        renderTime = 0;
        drawnCount = 0;
        PolygonSpriteBatch skeletonBatch;
        int count = renderPasses.length;
        for (int i = 0; i < count; i++) {
            switch (renderPasses[i]) {
                case 1:
                    skeletonBatch = spriteBatch;
                    // The projection is set after begin on every pass, because the same batch
                    // alternates between the world and GUI matrices.
                    skeletonBatch.begin();
                    skeletonBatch.setProjectionMatrix(worldMatrix);
                    screenManager.render(skeletonBatch, 0.0F);
                    skeletonBatch.end();
                    // PolygonSpriteBatch resets renderCalls in begin, so this value counts only
                    // this pass.
                    worldRenderCalls = skeletonBatch.renderCalls;
                    break;
                case 2:
                    skeletonBatch = spriteBatch;
                    skeletonBatch.begin();
                    skeletonBatch.setProjectionMatrix(guiMatrix);
                    screenManager.renderGui(skeletonBatch);
                    skeletonBatch.end();
                    guiRenderCalls = skeletonBatch.renderCalls;
                    break;
                case 3:
                    // Skipped while modelBatch is null. Only the depth buffer is cleared, so the
                    // models are drawn over the world sprites and depth-tested only against each
                    // other.
                    if (modelBatch != null) {
                        modelBatch.begin(GameSettings.display.worldCamera);
                        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
                        screenManager.render3d(modelBatch);
                        modelBatch.end();
                    }
                    break;
            }
        }
    }

    public void exit() {
        // Calls AnimRegistry.sleep(100L) before asking libGDX to exit the application.
        AnimRegistry.sleep(100L);

        Gdx.app.exit();

    }

    public String getPlatformLabel() {
        return platform.getDeviceModel();
    }
    public int getPlatformTag() {
        // Returns the device's total memory in megabytes as reported by Platform.
        return platform.getTotalMemoryMb();
    }

    void notifyPlatform() {
        platform.onResume();
    }
}
