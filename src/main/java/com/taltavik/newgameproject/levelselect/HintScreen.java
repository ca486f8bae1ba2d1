/*
 * Shows a hint over the game world. On activation the world is updated once. Each frame the world
 * is then rendered underneath, and the overlay dims it, draws the first help image and keeps
 * advancing the owner's tipsOverlay until that reports state 3. Any touch release clears the
 * world's hintActive flag and calls game.setScreen(null).
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.newgameproject.GameManager;

public class HintScreen extends BaseScreen {

    Sprite	hintImage=new Sprite("GUI/help/help0",Sprite.defaultLoader);
    MainScreen game;

    public HintScreen(MainScreen game)
    {
        // Screen id 3, with the game as owner. The same object is kept in game for
        // MainScreen-typed calls.
        super(3,game);
        this.game =game;
    }

    @Override
    protected void onActivate() {
        MainScreen.world.update();
    }

    @Override
    public void onAnimationEvent(int ownerId) {

    }

    @Override
    public void onMessage(int from, float time, String msg) {

    }

    @Override
    public void onPointerMove(int x, int y) {

    }

    @Override
    public void onTouchDown(int id, int x, int y) {

    }

    @Override
    protected void onRender(PolygonSpriteBatch g) {
        MainScreen.world.render(g);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onTouchUp(int id, int x, int y) {
        MainScreen.world.hintActive = false;
        game.setScreen(null);
    }

    @Override
    protected void onRenderOverlay(PolygonSpriteBatch g) {
        
        // Black at alpha 150 of 255 darkens the world drawn by onRender without hiding it.
        Sprite.fillRect(g,  0, 0, 1280, 720, 0,0,0,150);
        Sprite.draw(g,  hintImage,  0.0f, 0.0f);
         if(GameManager.isDemo || GameManager.isFreeVersion) {
            Sprite.drawText(g, "DRAG TO MOVE", 230.40001f, 36.0f, 255, 255, 255, 255, 2.0f, true);
            Sprite.drawText(g, "SWIPE TO JUMP", 580 * 1.28f, 36.0f, 255, 255, 255, 255, 2.0f, true);
        }
        // tipsOverlay is updated here, inside the overlay draw, so it only advances while this
        // screen renders. Once it is in state 3 it is neither updated nor drawn.
        if(game.tipsOverlay.getState()!=3){
            game.tipsOverlay.update();
            game.tipsOverlay.draw(g);
        }

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onTouchDragged(int id, int x, int y) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
