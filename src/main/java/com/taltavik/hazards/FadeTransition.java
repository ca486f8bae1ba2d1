package com.taltavik.hazards;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.newgameproject.camera.CameraManager;

public class FadeTransition extends Portal {

    private GameContext targetLevel;
    private GameContext gameWorld;

    /**
     * Creates a portal prop object from supplied arguments
     *
     * @param name      - unique name used to identify this object
     * @param offset    position of the object
     * @param hitArea   bounds of the portal's hit area
     * @param params    properties of the portal
     * @param gameWorld Reference to the world holding this object
     */
    public FadeTransition(String name, float[] offset, float[] hitArea, Dictionary<String, String> params, GameContext gameWorld) {
        super(name, offset, hitArea, params, gameWorld);
        // -999 means no fade is in progress. update and drawDebug skip the fade until an object
        // enters.
        fadeAlpha = -999;
        this.gameWorld = gameWorld;
    }

    @Override
    public void update() {
        if (fadeAlpha != -999) {
            if (world.levelManager.currentLevel == gameWorld) {
                // The fade takes 2 alpha per update, about 128 updates to reach full white. The
                // level switches at exactly 255, and the overlay is removed when the alpha falls
                // back to exactly 0 in the new level.
                fadeAlpha += 2;
                fadeAlpha = fadeAlpha > 255 ? 255 : fadeAlpha;
            } else {
                fadeAlpha -= 2;
                fadeAlpha = fadeAlpha < 0 ? 0 : fadeAlpha;
            }

            if (fadeAlpha == 255) {
                // The next level is loaded and swapped in before the player is moved, because the
                // spawn point is looked up in the new current level.
                world.levelManager.nextLevel.load(world.spawnPosition, world, world.levelManager, false);
                world.levelManager.swapLevels();

                Position playerSpawn = world.levelManager.currentLevel.findObject("PlayerSpawnPoint").position;

                world.levelManager.player.translate(playerSpawn.x, playerSpawn.y);

                // The transition adds itself to the new level so the fade-out keeps running there.
                // After the swap, currentLevel no longer equals gameWorld, so alpha starts
                // falling.
                targetLevel.frontUpdateLayer.add(this);
                targetLevel.overlays.add(this);

                CameraManager.startCamera(world.levelManager, world.levelManager.player);

                AnimRegistry.sleep(25);

            } else if (fadeAlpha == 0) {
                targetLevel.overlays.remove(this);
                gameWorld.overlays.remove(this);
                fadeAlpha = -999;
            }
        }

    }

    @Override
    public void drawDebug(PolygonSpriteBatch ps) {
        if (fadeAlpha != -999) {
            Sprite.fillRect(ps, 0, 0, 1280, 720, 255, 255, 255, fadeAlpha);
        }
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Position cameraPosition) {
    }

    @Override public void onObjectEnter(GameObject entity) {
        // While this fade is already an overlay, further entries are ignored, so a fade cannot
        // restart partway through.
        if (gameWorld.overlays.contains(this)) {
            return;
        }

        targetLevel = gameWorld.levelManager.nextLevel;
        fadeAlpha = 0;
        gameWorld.overlays.add(this);
    }

    @Override public boolean intersects(Rectangle r) {
        // This always reports overlap, so the fade is never culled and keeps updating while off
        // screen.
        return true;
    }
}
