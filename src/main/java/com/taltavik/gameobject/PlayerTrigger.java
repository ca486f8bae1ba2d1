/*
 * Stops any of the three pets whose bounds lie fully inside this trigger's box. Each update tests
 * the rat and the cat, which are skipped while recording or replaying, and the snail, which has no
 * such check. A pet found inside is put into its stun state, gets this trigger as tempBlocker and
 * has its aim zeroed. The test repeats every update, so a pet that stays inside is stunned again
 * each time.
 */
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
        // The comparisons are strict, so a pet touching an edge does not count as inside.
        if (!ratPet.isRecording && !ratPet.isReplaying &&
                ratPet.minX > minX && ratPet.maxX < maxX &&
                ratPet.minY > minY && ratPet.maxY < maxY) {

            ratPet.changeState(ratPet.stunState);
            ratPet.tempBlocker = this;
            ratPet.aimY = ratPet.aimX = 0;
        }

        if (!catPet.isRecording && !catPet.isReplaying &&
                catPet.minX > minX && catPet.maxX < maxX &&
                catPet.minY > minY && catPet.maxY < maxY) {

            catPet.changeState(catPet.stunState);
            catPet.tempBlocker = this;
            catPet.aimY = catPet.aimX = 0;
        }

        if (snailPet.minX > minX && snailPet.maxX < maxX &&
                snailPet.minY > minY && snailPet.maxY < maxY) {

            snailPet.tempBlocker = this;
            snailPet.changeState(snailPet.stunState);
            snailPet.aimY = snailPet.aimX = 0;
            // Only the snail also gets state 0 and its body velocities zeroed.
            snailPet.state=0;
            snailPet.snailBody.zeroVelocities();
        }
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Position point) {

    }
}
