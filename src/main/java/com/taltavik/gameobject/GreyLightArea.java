package com.taltavik.gameobject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameplay.Position;
import com.taltavik.player.state.GameActor;

/**
 * The grey light area. A rat or cat that enters it is held by it: while the pet is only partly
 * inside, the entry is still under way (finished is false); once it is wholly inside the entry
 * is finished. Leaving the area releases the pet. A held pet cannot be summoned by force, and not
 * at all while the entry is under way.
 */
public class GreyLightArea extends TriggerArea {
    public boolean finished;

    public GreyLightArea(String name, float[] position, float[] bounds, GameContext level, Dictionary<String, String> entityAttributes) {
        super(name, position, bounds, level);
        typeId = 21;
        properties = entityAttributes;
        saveState();
    }

    @Override
    public void update() {
        // Both pets write the one finished flag, so when both touch, the cat's result is the one
        // kept.
        check(ratPet);
        check(catPet);
    }

    private void check(GameActor pet) {
        // Strict comparisons: boxes that only share an edge do not count as touching.
        boolean touching = pet.minX < maxX && pet.maxX > minX && pet.minY < maxY && pet.maxY > minY;
        if (touching) {
            // Holding is marked on the pet itself; finished needs every edge strictly inside the
            // area.
            pet.pendingAction = this;
            finished = pet.minX > minX && pet.maxX < maxX && pet.minY > minY && pet.maxY < maxY;
        } else if (pet.pendingAction == this) {
            pet.pendingAction = null;
        }
    }

    @Override
    public void reset() {
        super.reset();
        finished = false;
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Position point) {
    }
}
