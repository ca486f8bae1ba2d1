package com.taltavik.touch;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.TextLabel;
import com.taltavik.levelselect.SpriteButton;
import com.taltavik.newgameproject.GameManager;
import com.taltavik.player.state.Player;

/**
 * The swipe control scheme ("DRAG TO MOVE", "SWIPE TO JUMP", "HOLD TO INTERACT WITH OBJECTS") and
 * the HUD shared by both schemes: the menu button, the "+" key card button, the key card icon
 * (which opens the help pages) and counter, and the character heads. TouchControls, the d-pad
 * scheme, draws the same HUD buttons and passes every release here.
 */
public class OnScreenControls implements TouchInputHandler {

    public SpriteButton pauseButton, menuButton, infoButton;
    public TextLabel keyCardLabel;
    MainScreen screen;
    Player game;

    /**
     * Pointers that started in the play area, so their drags and releases belong to the swipe
     * scheme and not to the HUD.
     */
    boolean[] playPointers = new boolean[20];
    // The first play-area pointer moves the character; -999 when none is held.
    int dragPointer;
    float dragStartX, dragStartY;
    boolean dragMoved;
    int holdFrames;
    boolean interactActive;
    // MainScreen draws the active controls and then these; with this scheme active that is the
    // same object twice in one frame, so the second call draws nothing.
    boolean rendered;

    // A drag moves once it leaves the dead zone and reaches full speed (run) at fullSpeedDistance.
    final float deadZone = 20f;
    final float fullSpeedDistance = 100f;
    // Frames a still touch must be held before it interacts.
    final int holdDelay = 12;

    public OnScreenControls(MainScreen mainScreen, Player player) {
        this.screen = mainScreen;
        this.game = player;
        menuButton = new SpriteButton(1, 1220, 70, 110, 110, new Sprite("GUI/HUD/menu.png", null), new Sprite("GUI/HUD/menu_ON.png", null));
        pauseButton = new SpriteButton(2, 1080, 75, 80, 80, new Sprite("GUI/HUD/plus.png", null), new Sprite("GUI/HUD/plus_ON.png", null));
        infoButton = new SpriteButton(3, 930, 75, 80, 80, new Sprite("GUI/HUD/keyCard.png", null), new Sprite("GUI/HUD/keyCard_ON.png", null));
        keyCardLabel = new TextLabel(mainScreen.font, 100, 60, "0", 1f).setHorizontalAlign(1).setVerticalAlign(1);
        // -999 marks that no pointer is dragging; no real pointer id equals it.
        dragPointer = -999;
        SwipeDetector.init(this);
        CharacterSwitchHud.initialize(player);
    }

    /**
     * The "+" beside the key card counter: offers a video for key cards, or the purchase of
     * unlimited ones.
     */
    public void togglePause() {
        GameManager.showVideoAd();
    }

    /**
     * Codes from SwipeDetector: 118 left, 119 right, 120 up, 121 down; they jump like the d-pad
     * scheme's jump buttons, and down drops from a ledge.
     */
    public void onSwipe(int code, int pointer) {
        switch (code) {
            case 118:
                game.performAction(2);
                break;
            case 119:
                game.performAction(3);
                break;
            case 120:
                game.performAction(1);
                break;
            case 121:
                game.performAction(4);
                break;
        }
    }

    /**
     * Runs every frame of play (and once after a death reset): reports swipes, keeps the heads in
     * step with the active pet and turns a still, held touch into an interaction.
     */
    public void reset() {
        // Cleared at the start of each frame so render draws once per frame however often it is
        // called.
        rendered = false;
        SwipeDetector.update();
        CharacterSwitchHud.updateHeadSelection();
        // With holdDelay 12, the interaction fires on the 12th frame of a still touch. It fires
        // once per touch, because interactActive stays set until release. If interacting is not
        // allowed yet, holdFrames keeps counting and it is tried again every frame.
        if (dragPointer != -999 && !dragMoved && !interactActive && ++holdFrames >= holdDelay) {
            // A Rat or Cat pet may interact even where the player cannot.
            if (game.canInteract || (game.activePet != null && (game.activePet.name.equals("Rat") || game.activePet.name.equals("Cat")))) {
                game.performAction(5);
                interactActive = true;
            }
        }
    }

    /**
     * Mouse hover shows the pressed frame of the HUD buttons.
     */
    public void onMouseMoved(int x, int y) {
        menuButton.setFrame(menuButton.containsPoint(x, y) ? 1 : 0);
        pauseButton.setFrame(pauseButton.containsPoint(x, y) ? 1 : 0);
        infoButton.setFrame(infoButton.containsPoint(x, y) ? 1 : 0);
    }

    private boolean hitsHeads(int x, int y) {
        // Nothing is drawn, so nothing can be tapped, until a pet is selected.
        if (!(CharacterSwitchHud.ratHead.character.hasStarted || CharacterSwitchHud.catHead.character.hasStarted || CharacterSwitchHud.snailHead.character.hasStarted)) {
            return false;
        }
        // In focus mode every touch counts as a head touch, so none reaches the play area.
        return CharacterSwitchHud.focusMode || CharacterSwitchHud.playerHead.containsPoint(x, y) || CharacterSwitchHud.activeHead.containsPoint(x, y);
    }

    private float aim(float distance) {
        // Worked: 10 gives 0, 20 gives 0.2, 60 gives 0.6, 150 is clamped to 1 and -150 to -1.
        // Speed jumps from 0 to 0.2 at the edge of the dead zone.
        if (Math.abs(distance) < deadZone) {
            return 0;
        }
        return Math.max(-1f, Math.min(1f, distance / fullSpeedDistance));
    }

    @Override
    public boolean onTouchDown(int pointer, int screenX, int screenY) {
        // The menu and "+" buttons act on press, as in TouchControls.
        if (!GameManager.firstLaunch && pauseButton.containsPoint(screenX, screenY)) {
            togglePause();
            return true;
        } else if (menuButton.containsPoint(screenX, screenY) && MainScreen.world.currentCheckpoint <= 41) {
            screen.exitLevel();
            return true;
        }
        // The key card icon and the heads act on release (onTouchUp).
        if ((!GameManager.firstLaunch && infoButton.containsPoint(screenX, screenY)) || hitsHeads(screenX, screenY)) {
            // Returned without marking playPointers, so the drag is ignored and the release goes
            // to the HUD branch of onTouchUp.
            return true;
        }
        playPointers[pointer] = true;
        SwipeDetector.touchDown(pointer, screenX, screenY);
        // Only the first play-area pointer moves the character; later ones only feed
        // SwipeDetector.
        if (dragPointer == -999) {
            dragPointer = pointer;
            dragStartX = screenX;
            dragStartY = screenY;
            dragMoved = false;
            holdFrames = 0;
        }
        return true;
    }

    @Override
    public boolean onTouchDragged(int pointer, int screenX, int screenY) {
        if (!playPointers[pointer]) {
            return false;
        }
        SwipeDetector.recordTouch(pointer, screenX, screenY, 0);
        if (pointer == dragPointer) {
            float dx = screenX - dragStartX;
            float dy = screenY - dragStartY;
            // Once moved, a touch stays moved: coming back inside the dead zone aims at 0 and does
            // not restart the hold count.
            if (dragMoved || Math.abs(dx) >= deadZone || Math.abs(dy) >= deadZone) {
                dragMoved = true;
                // One axis at a time, like the d-pad; screen y grows downward, aim y upward.
                if (Math.abs(dx) >= Math.abs(dy)) {
                    game.updateMoveAim(aim(dx), 0);
                } else {
                    game.updateMoveAim(0, aim(-dy));
                }
            }
        }
        return true;
    }

    /**
     * Also receives every release of the d-pad scheme, which has no key card icon or head handling
     * of its own.
     */
    @Override
    public boolean onTouchUp(int pointer, int screenX, int screenY) {
        if (!playPointers[pointer]) {
            if (!GameManager.firstLaunch && infoButton.containsPoint(screenX, screenY)) {
                // The help pages; the level waits behind them and resumes when they are done.
                GameManager.setScreen(2);
                return true;
            }
            if (hitsHeads(screenX, screenY)) {
                return CharacterSwitchHud.handleTouch(pointer, screenX, screenY);
            }
            return false;
        }
        playPointers[pointer] = false;
        SwipeDetector.touchUp(pointer, screenX, screenY);
        if (pointer == dragPointer) {
            dragPointer = -999;
            // Releasing the drag pointer stops movement; a second finger still held does not take
            // over moving.
            game.updateMoveAim(0, 0);
            if (interactActive) {
                // Action 6 ends the interaction that action 5 started in reset.
                game.performAction(6);
                interactActive = false;
            }
        }
        return true;
    }

    @Override
    public int getTouchCount() {
        // The scheme number MainScreen stores: 1 is swipe, TouchControls answers 2.
        return 1;
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        if (rendered) {
            return;
        }
        rendered = true;
        CharacterSwitchHud.render(g);
        // With the d-pad scheme active, TouchControls draws these buttons itself.
        if (screen.activeControls == this) {
            menuButton.renderTinted(g, 255, 255, 255, 150);
            if (!GameManager.firstLaunch) {
                pauseButton.renderTinted(g, 255, 255, 255, 60);
                infoButton.renderTinted(g, 255, 255, 255, 60);
                // Text is refreshed every frame, so the counter follows the player's key cards.
                keyCardLabel.setText("" + game.getKeyCards());
                // Drawn at x 1005, between the key card icon at 930 and the "+" at 1080, with the
                // same alpha 60.
                keyCardLabel.drawWithColor(g, 1005, 75, 255, 255, 255, 60);
            }
        }
    }
}
