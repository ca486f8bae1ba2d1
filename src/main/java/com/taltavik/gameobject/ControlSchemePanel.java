/*
 * Shows a control-scheme settings panel with a swipe button and a d-pad button, and records the
 * player's choice. The constructor loads the sprites and works out the two touch areas and button
 * positions from sprite sizes around the screen centre (640, 360). Only onTouchUp reacts to input.
 * A release inside one of the two areas sets swipeState and dpadState, saves the choice to
 * GamePrefs, calls owner.switchControls() and then refreshButtons() to update both button frames.
 * Releasing on the close button, or pressing back, switches to screen 1.
 */
package com.taltavik.gameobject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.engine.GamePrefs;
import com.taltavik.engine.ResourceLoader;
import com.taltavik.engine.Sprite;
import com.taltavik.levelselect.SpriteButton;
import com.taltavik.gameplay.BaseScreen;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.gameplay.Button;
import com.taltavik.newgameproject.GameManager;

public class ControlSchemePanel extends BaseScreen {
    /**
     * Both start at 0; after any area touch one of them is 1 and the other 0. swipeState drives
     * the frame of the d-pad button (index 1) and dpadState that of the swipe button; see
     * refreshButtons.
     */
    int swipeState, dpadState;
    MainScreen owner;
    ResourceLoader viewController;
    Sprite panelImage, dpadOffImage, dpadOnImage, swipeOffImage, swipeOnImage;
    Rectangle swipeArea, dpadArea;
    SpriteButton[] buttons;
    Button closeButton;

    public ControlSchemePanel(MainScreen gameScreen) {
        owner = gameScreen;

        viewController = new ResourceLoader("VIEW_CONTROLLER", 2048, 2048, 4, true);

        panelImage = new Sprite("GUI/ControllerPanel/ControlPannel.png");
        dpadOffImage = new Sprite("GUI/ControllerPanel/D-PadOff.png");
        dpadOnImage = new Sprite("GUI/ControllerPanel/D-PadOn.png");
        swipeOffImage = new Sprite("GUI/ControllerPanel/swipOFF.png");
        swipeOnImage = new Sprite("GUI/ControllerPanel/swipON.png");

        // Each hit area sits at about its button's x and y but is 135 wider and 100 (swipe) or 135
        // (d-pad) taller than the sprite, so it is larger than the button image.
        swipeArea = new Rectangle(640 - swipeOnImage.getWidth() - 50, 360, swipeOnImage.getWidth() + 135, swipeOnImage.getHeight() + 100);
        dpadArea = new Rectangle(640 + dpadOnImage.getWidth() + 40, 360, dpadOnImage.getWidth() + 135, dpadOnImage.getHeight() + 135);
        // The first argument is the index that refreshButtons tests: 2 for the swipe images, 1 for
        // the d-pad images. Each button holds an off image as frame 0 and an on image as frame 1.
        buttons = new SpriteButton[]{
                new SpriteButton(2, 640 - swipeOnImage.getWidth() - 60, 360, new Sprite[]{swipeOffImage, swipeOnImage}),
                new SpriteButton(1, 640 + dpadOnImage.getWidth() + 40, 360, new Sprite[]{dpadOffImage, dpadOnImage}),
        };

        closeButton = Button.create(12, 50, 50, new Sprite[]{
                new Sprite("GUI/levelSelectScreen/close.png", Sprite.defaultLoader),
                new Sprite("GUI/levelSelectScreen/close_ON.png", Sprite.defaultLoader)}, 140, 140);
    }

    @Override
    public void update() {
    }

    @Override
    public void onTouchDown(int button, int xw, int yw) {
    }

    @Override
    public void onPointerMove(int xw, int yw) {
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // Centres the panel on (640, 360) by subtracting half its width and height.
        Sprite.draw(polygonSpriteBatch, panelImage, 640 - panelImage.getWidth() / 2, 360 - panelImage.getHeight() / 2);
        for (SpriteButton button : buttons) {
            button.render(polygonSpriteBatch);
        }

        // Labels are drawn only when GameManager.isDemo or isFreeVersion is set. Positions are
        // base values scaled by 1.28, e.g. 310 * 1.28 = 396.8 for SWIPE, and 806.4 is 630 * 1.28.
        if (GameManager.isDemo || GameManager.isFreeVersion) {
            Sprite.drawText(polygonSpriteBatch, "SWIPE", 310 * 1.28f, 360 * 1.28f, 255, 255, 255, 255, 2.0f, true);
            Sprite.drawText(polygonSpriteBatch, "D-PAD", 806.4f, 360 * 1.28f, 255, 255, 255, 255, 2.0f, true);
            Sprite.drawText(polygonSpriteBatch, "CONTROLS", 470 * 1.28f, 90 * 1.28f, 255, 255, 255, 255, 2.0f, true);
        }

        // Drawn last so it lies over the panel and the two buttons.
        closeButton.draw(polygonSpriteBatch);
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float f) {
        // This pass only flushes pending sprites; the drawing itself happens in the one-argument
        // render.
        Sprite.flush();
    }

    @Override
    public void renderModel(ModelBatch modelBatch) {
    }

    @Override
    public boolean onKeyDown(int keycode) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Leaves the panel by switching GameManager to screen 1, the same path the close button
        // takes.
        GameManager.setScreen(1);
    }

    @Override
    public void onKeyUp(int button) {
    }

    @Override
    public void onMouseMoved(int xw, int yw) {
    }

    @Override
    public void onTouchUp(int button, int xw, int yw) {
        // The area tests do not depend on button2, so a hit is handled on the first pass and break
        // leaves the loop; with no hit, both passes do nothing. The setFrame calls here are
        // overwritten by refreshButtons below.
        for (SpriteButton button2 : buttons) {
            // A release in dpadArea selects scheme "2", stores "control" as "on" and lights the
            // d-pad button through swipeState = 1.
            if (dpadArea.contains(xw, yw)) {
                if (swipeState == 0) {

                }
                swipeState = 1;
                if (dpadState == 1) {

                }
                dpadState = 0;
                button2.setFrame(swipeState);
                GamePrefs.putString("control", (swipeState == 1 ? "on" : "off"));
                GamePrefs.putString("control_scheme", String.valueOf(2));
                owner.switchControls();
                break;
            } else if (swipeArea.contains(xw, yw)) {
                if (dpadState == 0) {

                }
                dpadState = 1;
                if (swipeState == 1) {

                }
                swipeState = 0;
                button2.setFrame(dpadState);
                GamePrefs.putString("control", (dpadState == 0 ? "on" : "off"));
                GamePrefs.putString("control_scheme", String.valueOf(1));
                owner.switchControls();
                break;
            }
        }
        // Runs after every release, so both frames match the two states even when no area was hit.
        refreshButtons();
        // The close test is separate from the area tests, so a release inside both would apply the
        // scheme and then leave.
        if (closeButton.contains(xw, yw)
        ) onBackPressed();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onTouchDragged(int button, int xw, int yw) {
    }

    @Override
    public void onResume() {
    }

    public void refreshButtons() {
        for (SpriteButton button : buttons) {
            // Index 1 is the d-pad button, so it shows frame swipeState; index 2, the swipe
            // button, shows dpadState. Frame 1 is the on image.
            if (button.index == 1) {
                button.setFrame(swipeState);
            } else {
                button.setFrame(dpadState);
            }
        }
    }
}
