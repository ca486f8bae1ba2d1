/*
 * Abstract base for rectangular trigger zones in a level. The constructor builds a Rectangle from
 * the position and the width and height of the bounds, and copies its edges into the min/max
 * fields that subclasses test. It also looks up the rat, cat and snail pets through the level's
 * "Player" object. translate() keeps the rectangle and those edges in step.
 */
package com.taltavik.gameobject;

import com.taltavik.player.state.Player;
import com.taltavik.gameobject.player.cat.CatPet;
import com.taltavik.snail.states.RatPet;
import com.taltavik.laser.Snail;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;

public abstract class TriggerArea extends GameObject {

    Rectangle bounds;
    GameContext world;

    RatPet ratPet;
    CatPet catPet;
    Snail snailPet;

    public TriggerArea(String name, float[] position, float[] bounds, GameContext level) {
        this.name = name;
        this.position = new Position(position[0], position[1]);

        // Only the extents of bounds are used, not its offsets: bounds [-50, -20, 50, 20] gives a
        // 100 by 40 rectangle at the position.
        this.bounds = new Rectangle(position[0], position[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
        minX = this.bounds.left;
        // minY comes from top and maxY from bottom.
        minY = this.bounds.top;
        maxX = this.bounds.right;
        maxY = this.bounds.bottom;
        this.world = level;
        // Requires the level to hold an object named "Player" of type Player when this is built. A
        // null result fails on the next line, and another type fails the cast.
        Player player = (Player) level.findObject("Player");
        ratPet = player.ratPet;
        catPet = player.catPet;
        snailPet=player.snailPet;
    }

    @Override
    public void update() {

    }

    @Override
    public void translate(float x, float y) {
        super.translate(x, y);
        // Without this, the rectangle and the edges that subclasses test would stay at the old
        // place.
        bounds.setPosition(x, y);
        minX = bounds.left;
        minY = bounds.top;
        maxX = bounds.right;
        maxY = bounds.bottom;
    }
}
