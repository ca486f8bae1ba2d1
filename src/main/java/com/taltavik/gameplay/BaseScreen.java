package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * A top-level screen. GameSettings routes the fixed-step update, key and pointer input and the
 * three render passes to its current screen. Pointer coordinates are in the 1280x720 GUI space
 * and arrive as (pointer, x, y).
 */
public abstract class BaseScreen {

    /**
     * Called once per fixed step by GameSettings.update, always after Cursor.update.
     */
    public abstract void update();

    /**
     * Returns true when the key was used.
     */
    public abstract boolean onKeyDown(int keyCode);

    /**
     * Key releases reach the screen after the cursor has seen them; unlike onKeyDown there is no
     * result.
     */
    public abstract void onKeyUp(int keyCode);

    /**
     * A pointer move, handed on to the screen's sub-screen.
     */
    public abstract void onPointerMove(int x, int y);

    /**
     * A mouse move, handed on to the touch controls and the world's input.
     */
    public abstract void onMouseMoved(int x, int y);

    public abstract void onTouchDown(int pointer, int x, int y);

    public abstract void onTouchUp(int pointer, int x, int y);

    public abstract void onTouchDragged(int pointer, int x, int y);

    public abstract void onPause();

    public abstract void onResume();

    /**
     * Leaves the screen, as the back button does.
     */
    public abstract void onBackPressed();

    /**
     * The GUI pass, drawn with the GUI camera after the world pass.
     */
    public abstract void render(PolygonSpriteBatch batch);

    /**
     * The world pass, drawn with the world camera.
     */
    public abstract void render(PolygonSpriteBatch batch, float delta);

    /**
     * The 3D pass, reached through GameSettings.render3d.
     */
    public abstract void renderModel(ModelBatch modelBatch);

    /**
     * The promo spot this screen shows, or -1 for none.
     */
    public int getNavigationId() {
        // No promo spot by default; GameSettings.getPromoSpot also reports -1 while no screen is
        // set.
        return -1;
    }
}
