/*
 * Shows three full-screen help pages one at a time and advances on each qualifying release. A
 * touch down records the pointer id. onTouchUp advances step when that pointer is released, or on
 * any release while a gamepad is connected, and after the last page it switches to screen 1.
 * render draws the image for the current step and, in demo or free builds, caption text over it.
 * update only toggles the cursor.
 */
package com.taltavik.newgameproject.help;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.ResourceLoader;
import com.taltavik.engine.Sprite;
import com.taltavik.gameplay.BaseScreen;
import com.taltavik.gameplay.Cursor;
import com.taltavik.newgameproject.GameManager;

/**
 * Three-page tap-through help overlay shown as a full screen; finishing the last page hands
 * control to screen 1 through onBackPressed.
 */
public class HelpOverlay extends BaseScreen {

    ResourceLoader helpAtlas;
    /**
     * Page images in display order. The array length is the page count that onTouchUp wraps at,
     * but captions in render exist only for steps 0 to 2.
     */
    Sprite[] helpImages;
    /**
     * Pointer id from the last touch down. It starts at 0, so a release of pointer 0 advances a
     * page even before any touch down has been seen.
     */
    int	touchId;
    /**
     * Current page index. The wrap in onTouchUp keeps it in 0..2, so helpImages[step] in render
     * stays in bounds.
     */
    int	step;
    int	stepTimer;
    int	hintDuration;

    public HelpOverlay()
    {
        hintDuration=240;
        helpAtlas = new ResourceLoader("VIEW_HELP",2048,2048,4,true);
        helpImages = new Sprite[3];
        helpImages[0] = new Sprite("GUI/help/help0.png",helpAtlas);
        helpImages[1] = new Sprite("GUI/help/help1.png",helpAtlas);
        helpImages[2] = new Sprite("GUI/help/help2.png",helpAtlas);
    }

    @Override
    public void update()
    {
        // The cursor is shown only while a gamepad is connected, and is rechecked
        // every frame.
        if(GameApp.instance.platform.hasGamepad()){
            Cursor.visible = true;
        }
        else{
            Cursor.visible = false;
        }
    }

    @Override
    public void onMouseMoved(int x, int y) {


    }

    @Override
    public void onPointerMove(int x, int y) {

    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onTouchDown(int id, int x,  int y) {
        touchId = id;
    }

    @Override
    public void onTouchDragged(int id, int x, int y) {
        
    }

    @Override
    public void onTouchUp(int id, int x, int y) {
        // With a gamepad connected, any release advances the page, even without a matching
        // touch down.
        if (touchId == id || GameApp.instance.platform.hasGamepad()) {
            // Clearing the id means a second release of the same pointer, without a new touch
            // down, does not advance again unless a gamepad is connected.
            touchId = -999;
            step++;
            stepTimer = 0;
            // Past the last page, step wraps to 0 before onBackPressed, so the overlay restarts on
            // page 0 if it is shown again.
            if (step >= helpImages.length) {
                step = 0;
                onBackPressed();
            }
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        // The page image is drawn first so the captions below land on top of it.
        Sprite.draw(g, helpImages[step], 0.0f, 0.0f);

        // Demo takes precedence when both flags are set. With neither flag set, only the image is
        // drawn.
        if (GameManager.isDemo) {
            if (step == 0) {
                Sprite.drawText(g, "DRAG TO MOVE", 230.40001f, 36.0f, 255, 255, 255, 255, 2.0f, true);
                // The right-hand caption's x is 580 * 1.28f = 742.4.
                Sprite.drawText(g, "SWIPE TO JUMP", 580 * 1.28f, 36.0f, 255, 255, 255, 255, 2.0f, true);
            } else if (step == 1) {
                Sprite.drawText(g, "TAP PLAYER ICON TO SEE PETS", 230.40001f, 417.59998f, 255, 255, 255, 255, 1.50f, true);
                Sprite.drawText(g, "TAP ON PET ICON TO SUMMON", 230.40001f, 467.99997f, 255, 255, 255, 255, 1.50f, true);
                //HOLD TO INTERACT WITH OBJECTS
                Sprite.drawText(g, "HOLD TO INTERACT WITH OBJECTS", 530 * 1.28f, 432.00003f, 255, 255, 255, 255, 1.50f, true);

            } else if (step == 2) {
                Sprite.drawText(g, "TAP THIS ICON", 650 * 1.28f, 467.99997f, 255, 255, 255, 255, 1.50f, true);
                Sprite.drawText(g, "TO SWITCH", 650 * 1.28f, 504.0f, 255, 255, 255, 255, 1.50f, true);
                Sprite.drawText(g, "BETWEEN PETS", 650 * 1.28f, 540.0f, 255, 255, 255, 255, 1.50f, true);
            }
        } else if (GameManager.isFreeVersion) {
            if (step == 0) {
                Sprite.drawText(g, "DRAG TO MOVE", 230.40001f, 36.0f, 255, 255, 255, 255, 2.0f, true);
                Sprite.drawText(g, "SWIPE TO JUMP", 580 * 1.28f, 36.0f, 255, 255, 255, 255, 2.0f, true);
            } else if (step == 1) {
                Sprite.drawText(g, "TAP PLAYER ICON", 230.40001f, 417.59998f, 255, 255, 255, 255, 1.50f, true);
                Sprite.drawText(g, "TO SEE PETS", 230.40001f, 453.6f, 255, 255, 255, 255, 1.50f, true);
                Sprite.drawText(g, "TAP ON PET ICON", 230.40001f, 489.6f, 255, 255, 255, 255, 1.50f, true);
                Sprite.drawText(g, "TO SUMMON", 230.40001f, 525.60004f, 255, 255, 255, 255, 1.50f, true);
                //HOLD TO INTERACT WITH OBJECTS
                Sprite.drawText(g, "HOLD TO INTERACT", 530 * 1.28f, 432.00003f, 255, 255, 255, 255, 1.50f, true);
                Sprite.drawText(g, "WITH OBJECTS", 530 * 1.28f, 475.2f, 255, 255, 255, 255, 1.50f, true);

            } else if (step == 2) {
                Sprite.drawText(g, "TAP THIS ICON", 650 * 1.28f, 467.99997f, 255, 255, 255, 255, 1.50f, true);
                Sprite.drawText(g, "TO SWITCH", 650 * 1.28f, 504.0f, 255, 255, 255, 255, 1.50f, true);
                Sprite.drawText(g, "BETWEEN PETS", 650 * 1.28f, 540.0f, 255, 255, 255, 255, 1.50f, true);
            }
        }
    }
    @Override
    public void render(PolygonSpriteBatch g, float deltaTime) {
        // This overload only flushes pending sprites. The page itself is drawn by
        // render(PolygonSpriteBatch).
        Sprite.flush();
    }

    @Override
    public void renderModel(ModelBatch g) {

    }

    @Override
    public void onBackPressed() {
        // Both the back action and finishing the last page land here and switch to screen 1.
        GameManager.setScreen(1);
    }
}
