package com.taltavik.gameobject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gameplay.Position;

public class PlayerTrigger extends TriggerArea {
    public PlayerTrigger(String name, float[] position, float[] bounds, GameContext level) {
        super(name, position, bounds, level);
        typeId=19;
        saveState();
    }

    @Override
    public void update() {
        // A pet is stunned only when fully inside, with strict comparisons so touching an edge
        // does not count; recording or replaying pets are skipped.
        if (!playerSprite.isRecording && !playerSprite.isReplaying &&
                playerSprite.minX > minX && playerSprite.maxX < maxX &&
                playerSprite.minY > minY && playerSprite.maxY < maxY) {

            playerSprite.changeState(playerSprite.stunState);
            playerSprite.tempBlocker = this;
            playerSprite.aimY = playerSprite.aimX = 0;
        }

        if (!playerHitbox.isRecording && !playerHitbox.isReplaying &&
                playerHitbox.minX > minX && playerHitbox.maxX < maxX &&
                playerHitbox.minY > minY && playerHitbox.maxY < maxY) {

            playerHitbox.changeState(playerHitbox.stunState);
            playerHitbox.tempBlocker = this;
            playerHitbox.aimY = playerHitbox.aimX = 0;
        }

        // This pet has no recording check and also clears its direction and physics motion so it
        // halts at once.
        if (playerController.minX > minX && playerController.maxX < maxX &&
                playerController.minY > minY && playerController.maxY < maxY) {

            playerController.tempBlocker = this;
            playerController.changeState(playerController.stunState);
            playerController.aimY = playerController.aimX = 0;
            playerController.state=0;
            playerController.snailBody.zeroVelocities();
        }
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Position point) {

    }
}
