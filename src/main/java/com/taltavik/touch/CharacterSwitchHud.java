/*
 * Drives a static HUD for switching control between the player and three pets. initialize builds a
 * head tree around the player head, updateHeadSelection keeps pet icons and the active head in
 * step with the player each frame, render draws either the active head or the player head's focus
 * view, and handleTouch turns taps into focus toggles and pet summons. All state is static and
 * shared, and the head fields stay null until initialize runs, so it must come first. activeHead
 * and lastActiveHead together let a second tap on the player head return to the previously chosen
 * pet.
 */
package com.taltavik.touch;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.engine.GameApp;
import com.taltavik.player.state.Player;
import com.taltavik.gameplay.GameSettings;

public class CharacterSwitchHud {
    /**
     * The four top-level heads in fixed order: player, rat, cat, snail. initialize fills it.
     */
    public static CharacterHead [] heads;

    public static com.taltavik.engine.Sprite focusImg, focusedImg;
    public static CharacterHead playerHead, ratHead, catHead, snailHead, activeHead, lastActiveHead;
    public static Vector2 centerPosition, ratOffset, catOffset, snailOffset;
    static int noPointerId;
    static Player game;

    /**
     * True while the player head is expanded to show the pet heads; only handleTouch sets or
     * clears it.
     */
    public static boolean focusMode;


    private static com.taltavik.engine.Sprite ratHeadImg,ratHeadOffImg;
    private static com.taltavik.engine.Sprite catHeadImg, catHeadOffImg;
    private static com.taltavik.engine.Sprite snailHeadImg, snailHeadOffImg;

    /**
     * Calls playerHead.update first. Then, depending on whether the player head currently uses
     * focus images, it either swaps the pet icons or re-derives activeHead.
     */
    public static void updateHeadSelection() {
        playerHead.update();
        if (playerHead.usesFocusImages) {
            //change images of satellite heads
            ratHead.image = (ratHead.character.isActionReady()) ? ratHeadImg : ratHeadOffImg;
            catHead.image = (catHead.character.isActionReady()) ? catHeadImg : catHeadOffImg;
            snailHead.image = (snailHead.character.isActionReady()) ? snailHeadImg : snailHeadOffImg;
        } else {
            // Outside the focus view, activeHead follows the player's current pet by name; any
            // name other than the three leaves activeHead unchanged.
            if (game.activePet == null) activeHead = playerHead;
            else if (game.activePet.name.equals("Rat")) activeHead = ratHead;
            else if (game.activePet.name.equals("Cat")) activeHead = catHead;
            else if (game.activePet.name.equals("Snail")) activeHead = snailHead;
        }
    }

    public static void render(PolygonSpriteBatch globalPolygonSpriteBatch){
        // Nothing is drawn until at least one pet has started.
        if (ratHead.character.hasStarted || catHead.character.hasStarted || snailHead.character.hasStarted) {
            // Outside focus mode, only the active head's image is drawn, at the left and top of
            // its bounds.
            if (!focusMode) com.taltavik.engine.Sprite.draw(globalPolygonSpriteBatch, activeHead.image, activeHead.bounds.left, activeHead.bounds.top);
            else playerHead.render(globalPolygonSpriteBatch);
        }
    }

    public static void initialize(Player player){
        centerPosition = new Vector2(70, 70);
        ratOffset = new Vector2();
        // 0.017453292 converts degrees to radians, so each pet head sits 190 pixels from its
        // parent. The rat, at 15 degrees, lands at about (183.5, 49.2).
        ratOffset.x = (float)(190 * Math.cos(15f * 0.017453292f));
        ratOffset.y = (float)(190 * Math.sin(15f * 0.017453292f));

        // The cat sits 32 degrees further round, at 47 degrees, about (129.6, 139.0).
        float catRotation = 15f+32f;
        catOffset = new Vector2();
        catOffset.x = (float)(190 * Math.cos(catRotation * 0.017453292f));
        catOffset.y = (float)(190 * Math.sin(catRotation * 0.017453292f));

        // The snail adds another 32 degrees, reaching 79 degrees, about (36.3, 186.5).
        float om = catRotation+32f;
        snailOffset = new Vector2();
        snailOffset.x = (float)(190 * Math.cos(om * 0.017453292f));
        snailOffset.y = (float)(190 * Math.sin(om * 0.017453292f));

        game = player;

        ratHeadImg = new com.taltavik.engine.Sprite("GUI/HUD/ratHead.png", null);
        ratHeadOffImg = new com.taltavik.engine.Sprite("GUI/HUD/ratHeadOff.png", null);
        catHeadImg = new com.taltavik.engine.Sprite("GUI/HUD/catHead.png", null);
        catHeadOffImg = new com.taltavik.engine.Sprite("GUI/HUD/catHeadOff.png", null);
        snailHeadImg = new com.taltavik.engine.Sprite("GUI/HUD/snailHead.png", null);
        snailHeadOffImg = new com.taltavik.engine.Sprite("GUI/HUD/snailHeadOff.png", null);


        heads = new CharacterHead[4];
        // The player head has no parent and no character, so its character field is null.
        heads[0] = playerHead = new CharacterHead(new com.taltavik.engine.Sprite("GUI/HUD/playerHead.png", null), null, new Vector2(), null);
        heads[1] = ratHead = new CharacterHead(ratHeadImg, playerHead, ratOffset, player.ratPet);
        heads[2] = catHead = new CharacterHead(catHeadImg, playerHead, catOffset, player.catPet);
        heads[3] = snailHead = new CharacterHead(snailHeadImg, playerHead, snailOffset, player.snailPet);
        playerHead.children = new CharacterHead[]{ratHead, catHead, snailHead};

        focusImg = new com.taltavik.engine.Sprite("GUI/HUD/focus.png", null);
        focusedImg = new com.taltavik.engine.Sprite("GUI/HUD/focused.png", null);

        // Each pet head gets one focus child that shares the pet's offset. handleTouch tests this
        // child so a started pet can be selected even when its action is not ready.
        ratHead.children = new CharacterHead[]{new CharacterHead(focusImg, ratHead, ratOffset, null)};
        catHead.children = new CharacterHead[]{new CharacterHead(focusImg, catHead, catOffset, null)};
        snailHead.children = new CharacterHead[]{new CharacterHead(focusImg, snailHead, snailOffset, null)};

        lastActiveHead = activeHead = playerHead;

        noPointerId = -999;
    }

    /**
     * Ignores its pointer and coordinates and reports focusMode alone.
     */
    public static boolean isFocusActive(int pointerId, int screenX, int screenY) {
        return focusMode;
    }

    public static void resetActiveHead() {
        lastActiveHead = activeHead = playerHead;
    }

    /**
     * Always returns true, so every touch passed to it counts as handled, even one that hits no
     * head.
     */
    public static boolean handleTouch(int pointerId, int screenX, int screenY){
        // With a gamepad connected and controls hidden, any touch is handled as a tap on the player
        // head.
        if (playerHead.containsPoint(screenX, screenY) || (GameApp.instance.platform.hasGamepad() && GameSettings.controlsHidden)) {
            if (focusMode) {
                //disable focus
                if (activeHead == playerHead && lastActiveHead.character != null && lastActiveHead.character.hasStarted) {
                    //if previous head is not player, switch to it
                    activeHead = lastActiveHead;
                    // summonPet gets false on this path, unlike a direct tap on a ready pet head,
                    // which passes true.
                    game.summonPet(activeHead.character, false);
                } else if (activeHead != playerHead) //goto player head
                {
                    lastActiveHead = activeHead;
                    activeHead = playerHead;
                    // playerHead.character is null, so returning to the player summons with a null
                    // character.
                    game.summonPet(activeHead.character, false);
                }
                playerHead.setFocused(false);
                focusMode = false;
            } else {
                //enable focus
                playerHead.setFocused(true);
                focusMode = true;
            }
        }
        else {
            //SOME OTHER HEAD IS ACTIVE NOW
            lastActiveHead = activeHead;
            // Heads are tested in the order rat, cat, snail, and the first hit wins. A pet head
            // counts only while its action is ready; its focus child counts only while the pet has
            // started.
            if (ratHead.character.isActionReady() && ratHead.containsPoint(screenX, screenY)) {
                //rat head
                activeHead = ratHead;
                game.summonPet(ratHead.character, true);
            }
            else if (ratHead.character.hasStarted && ratHead.children[0].containsPoint(screenX, screenY)){
                //focus of rat head
                activeHead = ratHead;
                game.summonPet(ratHead.character, false);
            }
            else if (catHead.character.isActionReady() && catHead.containsPoint(screenX, screenY)) {
                //cat head
                activeHead = catHead;
                game.summonPet(catHead.character, true);
            }
            else if (catHead.character.hasStarted && catHead.children[0].containsPoint(screenX, screenY)){
                //focus of cat head
                activeHead = catHead;
                game.summonPet(catHead.character, false);
            }
            else if (snailHead.character.isActionReady() && snailHead.containsPoint(screenX, screenY)) {
                //snail head
                activeHead = snailHead;
                game.summonPet(snailHead.character, true);
            }
            else if (snailHead.character.hasStarted && snailHead.children[0].containsPoint(screenX, screenY)){
                //focus of snail head
                activeHead = snailHead;
                game.summonPet(snailHead.character, false);
            }
            // Any touch off the player head closes focus mode, whether or not a head was hit.
            focusMode = false;
            playerHead.setFocused(false);
        }

        return true;
    }

    /**
     * Always returns false, leaving drags to other handlers.
     */
    public static boolean onPointerDragged(int pointer, int screenX, int screenY){
        return false;
    }
}
