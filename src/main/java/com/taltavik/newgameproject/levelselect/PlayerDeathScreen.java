/*
 * Plays the player death sequence over a frozen image of the world. The first onRender after
 * showing captures the world into a frame buffer as snapshot. Each onRenderOverlay frame then
 * draws that snapshot under a red flash that fades out, followed by a black fade in. When the
 * black is fully opaque, the world, touch controls and camera are reset and control leaves the
 * screen. onHide drops the snapshot so the next showing captures again.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameobject.SoundFader;
import com.taltavik.gameplay.TextureCache;
import com.taltavik.newgameproject.GameManager;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.d.switches.GameAction;
import com.taltavik.player.state.Player;

import org.json.JSONObject;

public class PlayerDeathScreen extends BaseScreen{


              FrameBuffer	frameBuffer;
              Sprite snapshot;
              int flashTimer;
              int fadeAlpha;

            int fadeStep	= 5;
            MainScreen game;
    GameAction resetArea;
    public PlayerDeathScreen(int screenId, com.taltavik.gameplay.BaseScreen owner, Player player)
    {
        super(screenId, owner);
        game=(MainScreen)owner;

        // The frame buffer is created inside a posted Runnable, so frameBuffer stays null until
        // AnimRegistry runs it.
        AnimRegistry.postRunnable(new Runnable() {
            @Override
            public void run() {
                frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, 1280, 720, true);
            }
        });

        // If building the reset_area action throws, the stack trace is printed and resetArea stays
        // null.
        try{
            JSONObject params = new JSONObject("{\"type\": \"reset_area\"}");
            resetArea = new GameAction(10,player,player,params);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivate() {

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
        if (snapshot == null) {
            g.flush();
            Sprite.fillRect(g,  0, 0, 1280, 720, 0, 0, 0, 255);
            frameBuffer.begin();
            MainScreen.world.render(g);
            frameBuffer.end();
            try {
                snapshot = new Sprite((Texture) frameBuffer.getColorBufferTexture());
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onShow() {
        flashTimer = 200;
        fadeAlpha = 0;
        SoundFader.stopAll();
        TextureCache.get("playerDie",null).stop();

    }

    @Override
    public void onTouchUp(int id, int x, int y) {

    }

    @Override
    protected void onRenderOverlay(PolygonSpriteBatch g) {
        Sprite.flush();
        // A frame buffer's color texture is stored upside down, so the snapshot is drawn with a -1
        // vertical scale.
        Sprite.draw(g, this.snapshot, 0.0f, 0.0f, 0.0f, 360.0f, 0.0f, 1.0f, -1.0f);
        // With fadeStep 5 and onShow setting flashTimer to 200, the red flash is drawn for 39
        // frames at alpha 195 down to 5. On the 40th frame the timer hits 0 and the black fade
        // starts.
        flashTimer -= fadeStep;
        flashTimer = flashTimer < 0 ? 0 : flashTimer;

        if (flashTimer > 0) {
            Sprite.fillRect(g,  0, 0, 1280, 720, 255, 50, 50, flashTimer);
        }
        else {
            if (fadeAlpha < 255) {
                fadeAlpha += fadeStep;
                // fadeAlpha reaches exactly 255 after 51 fade frames and then stays there, so the
                // fadeAlpha < 255 test keeps this reset block from running more than once per
                // showing.
                if (fadeAlpha >= 255) {

                    MainScreen.world.reset();
                    game.touchControls.reset();
                    MainScreen.world.cameraController.setPosition(0.0f,0.0f);
                    CameraManager.update();
                    MainScreen.world.cameraController.getTarget().reset();

                    game.tipsOverlay.setState(2);
                    // The free version clears the active overlay itself, while other builds go
                    // through GameManager.handleBackPressed.
                    if(GameManager.isFreeVersion){
                        game.setScreen(null);// clear the active overlay screen
                    }else{
                        GameManager.handleBackPressed();
                    }
                }
                fadeAlpha = fadeAlpha > 255 ? 255 : fadeAlpha;
            }
            Sprite.fillRect(g,  0, 0, 1280, 720, 0, 0, 0, fadeAlpha);
        }
    }

    @Override
    public void onHide() {
        snapshot = null;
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
