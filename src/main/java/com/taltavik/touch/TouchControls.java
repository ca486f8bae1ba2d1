/*
 * Draws and hit-tests an on-screen control pad and turns touches into Player move aims and
 * actions. The pad has four direction arrows on the left and left action, right action, jump and
 * interact buttons on the right. Each button has a held flag for drawing and a pointer field
 * naming the touch that owns it, with -999 meaning none. onTouchDown and onTouchDragged claim a
 * button and act on it; onTouchUp matches the released pointer against those fields to clear them.
 * Arrows exclude one another, and so do the action buttons, so at most one of each is held at a
 * time. Menu, pause, info and key-card display come from the shared OnScreenControls layer.
 */
package com.taltavik.touch;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.player.state.Player;
import com.taltavik.gameobject.player.states.RatGrabPipeState;
import com.taltavik.gameplay.Position;
import com.taltavik.newgameproject.GameManager;

public class TouchControls implements TouchInputHandler {

    //<Touch Controls>
    Sprite dpadPressedImg, dpadImg, interactImg, interactPressedImg, jumpUpImg, jumpUpPressedImg, jumpForImg, jumpForPressedImg;

    /**
     * isTouchInside treats each position as the box's minimum corner and extends the box by the
     * image size.
     */
    Position rightDpadPos, leftDpadPos, upDpadPos, downDpadPos, interactPos, rightActionPos, leftActionPos, jumpPos;
    boolean rightHeld, leftHeld, upHeld, downHeld, interactPressed, jumpHeld, rightActionHeld, leftActionHeld;
    /**
     * Pointer ids that own each button, -999 when free. applyDirection and applyActionButton
     * choose their branch by comparing against these fields.
     */
    int leftPointer,
            rightPointer,
            upPointer,
            downPointer,
            interactPointer,
            rightActionPointer,
            leftActionPointer,
            jumpPointer;

    /**
     * Dpad hit areas grow by this fraction of the image size on every side, to 1.2 times the image
     * across, less than the 0.5 used for action buttons, so no arrow's area reaches its neighbours.
     */
    final float hitScale = 0.1f;
    Player game;
    OnScreenControls hudLayer;
    /**
     * True from an interact press that performed action 5 until that pointer lifts, so dragging
     * across the interact button does not repeat the action.
     */
    boolean interactActive;


    public TouchControls(MainScreen mainScreen, Player player, OnScreenControls onScreenControls) {
        this.game = player;
        initImages();
        initPositions();
        this.hudLayer = onScreenControls;
    }


    /**
     * Sets the move aim for the arrow this pointer owns. While the active pet is the rat in its
     * pipe-grab state, it also fires an action that depends on the pipe side. x and y are not
     * used.
     */
    private void applyDirection(int pointer, int x, int y, boolean firstime) {

        // Only one of these comparisons can match, because the callers run resetDpad to clear
        // every arrow pointer before assigning one.
        if (pointer == upPointer) {
            game.updateMoveAim(0, 1);
            //Route rat up -> jump
            if (game.activePet != null && game.activePet.name.equals("Rat") && game.activePet.currentState.name.equals("RatStateGrabPipe")) {
                int side = ((RatGrabPipeState) game.activePet.currentState).pipeSide;
                if (side == 4) {
                    game.performAction(1);
                }
            }
        } else if (pointer == downPointer) {
            game.updateMoveAim(0, -1);
            // With no pet active, pressing down also performs action 4 for the player, on both
            // presses and drags.
            if (game.activePet == null) {
                game.performAction(4);
            }
            //Route rat down -> action 4
            else if (game.activePet.name.equals("Rat") && game.activePet.currentState.name.equals("RatStateGrabPipe")) {
                RatGrabPipeState state = ((RatGrabPipeState) game.activePet.currentState);
                // firstime is true only when called from onTouchDown, so this rat action fires
                // once per press rather than on every drag event.
                if ((state.pipeSide == 2 ||state.pipeSide == 4 ) && firstime ) {
                    game.performAction(4);
                }
            }
        } else if (pointer == leftPointer) {
            game.updateMoveAim(-1, 0);
            //Route rat left -> left action
            if (game.activePet != null && game.activePet.name.equals("Rat") && game.activePet.currentState.name.equals("RatStateGrabPipe")) {
                RatGrabPipeState state = ((RatGrabPipeState) game.activePet.currentState);
                int side = state.pipeSide;
                if (side == 3) {
                    game.performAction(2);
                }
            }
        } else if (pointer == rightPointer){
            game.updateMoveAim(1, 0);
            //Route rat right -> right action
            if (game.activePet != null && game.activePet.name.equals("Rat") && game.activePet.currentState.name.equals("RatStateGrabPipe")) {
                RatGrabPipeState state = ((RatGrabPipeState) game.activePet.currentState);
                int side = state.pipeSide;
                if (side == 1) {
                    game.performAction(3);
                }
            }
        }
    }

    /**
     * A scale of 0 is read as 1, so callers pass 0 for unscaled and -1 to mirror. Rotation and
     * scaling pivot on the image centre.
     */
    private void drawButton(PolygonSpriteBatch g, Sprite img, Position position, int rotation, int scaleX, int scaleY) {

        if(scaleX == 0)
            scaleX = 1;
        if (scaleY == 0)
            scaleY = 1;

        Sprite.draw(g, img, position.x, position.y, img.getWidth() / 2, img.getHeight() / 2, rotation, scaleX, scaleY);
    }

    /**
     * extraSpace is a fraction of the image size added on every side, applied only when
     * increaseHitArea is true. Example: a 100-pixel-wide image at x 800 with 0.5 accepts x
     * strictly between 750 and 950, twice its width.
     */
    private boolean isTouchInside(Sprite img, Position position, int x, int y, boolean increaseHitArea, float extraSpace) {
        float offsetX = position.x + img.getWidth();
        float offsetY = position.y + img.getHeight();
        float startX = position.x;
        float startY = position.y;
        if (increaseHitArea) {
            offsetX += img.getWidth() * extraSpace;
            offsetY += img.getHeight() * extraSpace;
            startX -= img.getWidth() * extraSpace;
            startY -= img.getHeight() * extraSpace;
        }
        return x > startX && x < offsetX && y > startY && y < offsetY;
    }


    private void initImages() {
        dpadImg = new Sprite("GUI/DPAD/dpad1.png");
        dpadPressedImg = new Sprite("GUI/DPAD/p-dpad.png");
        jumpUpImg = new Sprite("GUI/DPAD/jumpUp.png");
        jumpUpPressedImg = new Sprite("GUI/DPAD/jumpUp_p.png");
        jumpForImg = new Sprite("GUI/DPAD/jumpFor.png");
        jumpForPressedImg = new Sprite("GUI/DPAD/jumpFor_p.png");
        interactImg = new Sprite("GUI/joystick/interact.png");
        interactPressedImg = new Sprite("GUI/joystick/interactPressed.png");
    }

    private void initPositions() {
        downDpadPos = new Position(160.0f, 648.0f - 10.0f);
        leftDpadPos = new Position(70.0f, 558.0f - 10.0f);
        upDpadPos = new Position(160.0f, 450.0f - 10.0f);
        rightDpadPos = new Position(250.0f, 558.0f - 10.0f);
        interactPos = new Position(960.0f, 576.0f);
        leftActionPos = new Position(832.0f, 576.0f);
        rightActionPos = new Position(1152.0f, 576.0f);
        jumpPos = new Position(979.19995f, 432.00003f);
        rightPointer = leftPointer = upPointer = downPointer = interactPointer = jumpPointer = rightActionPointer = leftActionPointer = -999;
    }

    /**
     * Clears all four arrows, so a new arrow press, or a drag onto another arrow, replaces the
     * previous direction.
     */
    private void resetDpad() {
        downPointer = leftPointer = rightPointer = upPointer = -999;
        downHeld = rightHeld = upHeld = leftHeld = false;
    }

    /**
     * Returns whether a menu button was tapped. Pause works only after the first launch, and the
     * menu button exits only while the current checkpoint is at most 41.
     */
    private boolean handleMenuTap(int pointer, int x, int y) {
        if (!GameManager.firstLaunch && hudLayer.pauseButton.containsPoint(x, y)) {
            hudLayer.togglePause();
        } else if (hudLayer.menuButton.containsPoint(x, y) && MainScreen.world.currentCheckpoint <= 41) {
            GameManager.gameScreen.exitLevel();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Clears all four action buttons so that only the latest one touched stays held.
     */
    private void resetActionButtons() {
        interactPointer = rightActionPointer = leftActionPointer = jumpPointer = -999;
        jumpHeld = leftActionHeld = rightActionHeld = interactPressed = false;
    }

    /**
     * Interact acts only when the player can interact or the active pet is the rat or the cat.
     * Otherwise the button shows as pressed but action 5 is skipped.
     */
    private void applyActionButton(int pointer,int screenX, int screenY){
        if (pointer == jumpPointer) {
            game.performAction(1); //JUMP
        } else if (pointer == leftActionPointer){
            game.performAction(2);
        }else if (pointer == rightActionPointer){
            game.performAction(3);
        }else if (pointer == interactPointer && (game.canInteract || (game.activePet != null && (game.activePet.name.equals("Rat") || game.activePet.name.equals("Cat"))))) {
            game.performAction(5);
            interactActive = true;
        }
    }

    //</Touch Controls>

    @Override
    public int getTouchCount() {
        // Reports a fixed 2, however many pointers hold buttons.
        return 2;
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        // The menu button is always drawn. Pause, info and the key-card count are hidden during
        // the first launch and otherwise drawn faint, at alpha 60.
        hudLayer.menuButton.renderTinted(g, 255, 255, 255, 150);
        if(!GameManager.firstLaunch){
            hudLayer.pauseButton.renderTinted(g, 255, 255, 255, 60);

            hudLayer.infoButton.renderTinted(g, 255, 255, 255, 60);

        // The key-card text is rebuilt every frame from the player's current count.
        hudLayer.keyCardLabel.setText("" +game.getKeyCards());
        hudLayer.keyCardLabel.drawWithColor(g, 1075, 75,255,255,255, 60);}


        if (downHeld) {
            // One arrow image serves all four directions, rotated 270, 90, 180 and 0 degrees.
            drawButton(g, dpadPressedImg, downDpadPos, 270,0,0);
        } else {
            drawButton(g, dpadImg, downDpadPos, 270,0,0);
        }
        if (upHeld) {
            drawButton(g, dpadPressedImg, upDpadPos, 90,0,0);
        } else {
            drawButton(g, dpadImg, upDpadPos, 90,0,0);
        }
        if (leftHeld) {
            drawButton(g, dpadPressedImg, leftDpadPos, 180,0,0);
        } else {
            drawButton(g, dpadImg, leftDpadPos, 180,0,0);
        }
        if (rightHeld) {
            drawButton(g, dpadPressedImg, rightDpadPos, 0,0,0);
        } else {
            drawButton(g, dpadImg, rightDpadPos, 0,0,0);
        }
        if (interactPressed) {
            drawButton(g, interactPressedImg, interactPos, 0, 0, 0);
        } else {
            drawButton(g, interactImg, interactPos, 0, 0, 0);
        }
        if(leftActionHeld)
        {
            // Scale x of -1 mirrors the forward-jump image so the left action faces the other way.
            drawButton(g, jumpForPressedImg, leftActionPos, 0, -1, 0);

        }else {
            drawButton(g, jumpForImg, leftActionPos, 0, -1, 0);

        }
        if(rightActionHeld)
        {
            drawButton(g, jumpForPressedImg, rightActionPos,0,0, 0);
        }else {
            drawButton(g, jumpForImg, rightActionPos, 0,0 , 0);
        }
        if (jumpHeld) {
            drawButton(g, jumpUpPressedImg, jumpPos, 0,0, 0);
        } else {
            drawButton(g, jumpUpImg, jumpPos, 0,0, 0);
        }

    }

    @Override
    public boolean onTouchDown(int pointer, int screenX, int screenY) {
        com.taltavik.log.Logger.log("Pointer Pressed @:" + screenX + "  " + screenY);
        // The menu result is ignored, so a tap that hits a menu button still goes on to the
        // control checks.
        handleMenuTap(pointer, screenX, screenY);
        // Checks run in this order: arrows, left action, right action, jump, interact. The first
        // hit wins, and a touch that hits none returns false.
        if (isTouchInside(dpadImg, rightDpadPos, screenX, screenY, true, hitScale)) {
            resetDpad();
            rightHeld = true;
            rightPointer = pointer;
            applyDirection(pointer,screenX,screenY, true);

        } else if (isTouchInside(dpadImg, leftDpadPos, screenX, screenY, true, hitScale)) {
            resetDpad();
            leftHeld = true;
            leftPointer = pointer;
            applyDirection(pointer,screenX,screenY, true);

        } else if (isTouchInside(dpadImg, upDpadPos, screenX, screenY, true, hitScale)) {
            resetDpad();
            upHeld = true;
            upPointer = pointer;
            applyDirection(pointer,screenX,screenY, true);

        } else if (isTouchInside(dpadImg, downDpadPos, screenX, screenY, true, hitScale)) {
            resetDpad();
            downHeld = true;
            downPointer = pointer;
            applyDirection(pointer,screenX,screenY, true);
        }
       else if (isTouchInside(jumpForImg, leftActionPos, screenX, screenY, true, 0.5f)) {
            resetActionButtons();
            leftActionHeld = true;
            leftActionPointer = pointer;
            applyActionButton(pointer, screenX, screenY);
        }else if (isTouchInside(jumpForImg, rightActionPos, screenX, screenY, true, 0.5f)) {
            resetActionButtons();
            rightActionHeld = true;
            rightActionPointer = pointer;
            applyActionButton(pointer, screenX, screenY);
        }
        else if (isTouchInside(jumpUpImg, jumpPos, screenX, screenY, true, 0.5f)) {
            resetActionButtons();
            jumpHeld = true;
            jumpPointer = pointer;
            applyActionButton(pointer, screenX, screenY);
        }
        else if (isTouchInside(interactImg, interactPos, screenX, screenY, false, 0.0f)) {
            resetActionButtons();
            interactPressed = true;
            interactPointer = pointer;
            applyActionButton(pointer, screenX, screenY);
        }
        else return false;

        return true;
    }

    @Override
    public boolean onTouchDragged(int pointer, int screenX, int screenY) {
        // Drags follow the same checks as presses, so a finger sliding across buttons switches
        // between them. Here applyDirection runs with firstime false, and every drag event inside
        // an action button fires its action again.
        com.taltavik.log.Logger.log("Pointer Dragged @:" + screenX + "  " + screenY);
        if (isTouchInside(dpadImg, rightDpadPos, screenX, screenY, true, hitScale)) {
            resetDpad();
            rightHeld = true;
            rightPointer = pointer;
            applyDirection(pointer,screenX,screenY, false);
        } else if (isTouchInside(dpadImg, leftDpadPos, screenX, screenY, true, hitScale)) {
            resetDpad();
            leftHeld = true;
            leftPointer = pointer;
            applyDirection(pointer,screenX,screenY, false);
        } else if (isTouchInside(dpadImg, upDpadPos, screenX, screenY, true, hitScale)) {
            resetDpad();
            upHeld = true;
            upPointer = pointer;
            applyDirection(pointer,screenX,screenY, false);
        } else if (isTouchInside(dpadImg, downDpadPos, screenX, screenY, true, hitScale)) {
            resetDpad();
            downHeld = true;
            downPointer = pointer;
            applyDirection(pointer,screenX,screenY, false);
        }
        else if (isTouchInside(jumpForImg, leftActionPos, screenX, screenY, true, 0.5f)) {
            resetActionButtons();
            leftActionHeld = true;
            leftActionPointer = pointer;
            applyActionButton(pointer, screenX, screenY);
        }else if (isTouchInside(jumpForImg, rightActionPos, screenX, screenY, true, 0.5f)) {
            resetActionButtons();
            rightActionHeld = true;
            rightActionPointer = pointer;
            applyActionButton(pointer, screenX, screenY);
        }
        else if (isTouchInside(jumpUpImg, jumpPos, screenX, screenY, true, 0.5f)) {
            resetActionButtons();
            jumpHeld = true;
            jumpPointer = pointer;
            applyActionButton(pointer, screenX, screenY);
        }
        else if (isTouchInside(interactImg, interactPos, screenX, screenY, false, 0.5f)) {
            resetActionButtons();
            interactPressed = true;
            interactPointer = pointer;
            if(!interactActive)
                applyActionButton(pointer, screenX, screenY);
        }
        else return false;

        return true;
    }

    @Override
    public boolean onTouchUp(int pointer, int screenX, int screenY) {
        com.taltavik.log.Logger.log("Pointer Released @:" + screenX + "  " + screenY);
        // The shared HUD layer sees every release first, whichever button it ends.
        hudLayer.onTouchUp(pointer,screenX,screenY);
        // Arrow and action releases are checked separately, since a finger dragged from an arrow
        // onto an action button owns both.
        boolean dpadReleased = true;
        if (pointer == downPointer) {
            downHeld = false;
            downPointer = -999;
            // Lifting an arrow zeroes the aim, which stops movement.
            game.updateMoveAim(0, 0);
        } else if (pointer == upPointer) {
            upHeld = false;
            upPointer = -999;
            game.updateMoveAim(0, 0);
        } else if (pointer == leftPointer) {
            leftHeld = false;
            leftPointer = -999;
            game.updateMoveAim(0, 0);
        } else if (pointer == rightPointer) {
            rightHeld = false;
            rightPointer = -999;
            game.updateMoveAim(0, 0);
        }
        else dpadReleased = false;

        if (pointer == interactPointer) {
            interactPressed = false;
            interactPointer = -999;
            // Releasing interact always performs action 6, even when the press skipped action 5.
            game.performAction(6);
            interactActive = false;
        }
        else if (pointer == leftActionPointer) {
            leftActionHeld = false;
            leftActionPointer = -999;
        }
        else if (pointer == rightActionPointer) {
            rightActionHeld = false;
            rightActionPointer = -999;
        }
        else if (pointer == jumpPointer) {
            jumpHeld = false;
            jumpPointer = -999;
        }
        else return dpadReleased;

        return true;
    }
}
