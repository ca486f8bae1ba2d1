package com.taltavik.hazards.rope;

import com.badlogic.gdx.physics.box2d.Body;
import com.taltavik.gameobject.entities.chain.Chain;
import com.taltavik.gameplay.Position;

/**
 * One link of a chain that the player can hang on. The links form a list from the top of the
 * chain (upper is null) to its end (lower is null).
 */
public class HangHold {
    public Body body;
    /** The link's centre in game units, kept up to date by the chain. */
    public Position position;
    public HangHold upper;
    public HangHold lower;
    public Chain chain;

    public HangHold(Chain chain, Body body) {
        this.chain = chain;
        this.body = body;
        // Box2D works in metres and game units are 100 times larger, so a body at (1.5, 2) starts
        // at (150, 200).
        this.position = new Position(body.getPosition().x * 100.0f, body.getPosition().y * 100.0f);
    }
}
