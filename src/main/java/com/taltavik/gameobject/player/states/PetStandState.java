/*
 * Keeps a grounded pet still until it is aimed sideways. Each update hands over to the pet's
 * walkState when aimX is non-zero. Otherwise it clears only the horizontal velocity. Entering the
 * state just sets the stand animation. canEnterState returns false for every action, and onOverlap
 * always returns true.
 */
package com.taltavik.gameobject.player.states;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.gameplay.Position;
import com.taltavik.player.state.GameActor;
import com.taltavik.player.state.SurfaceProbe;

/**
 * A pet (rat or cat) standing on the ground; it is the pet's standState. Horizontal aim sets it
 * walking.
 */
public class PetStandState extends SurfaceProbe {
    public static final int standAnim = AnimRegistry.getAnimationId("stand");

    private final GameActor pet;

    public PetStandState(GameActor pet) {
        super(1, pet.player);
        this.pet = pet;
        this.name = "Stand";
    }

    @Override
    public void update() {
        if (this.pet.aimX != 0) {
            this.pet.changeState(this.pet.walkState);
        } else {
            // The current y velocity is kept so gravity can still pull the pet or let it settle
            // onto the ground; only sideways sliding is stopped, for example after walking ends.
            this.pet.physicsBody.setLinearVelocity(0, this.pet.physicsBody.getLinearVelocity().y);
        }
    }

    @Override
    public void onAnimationEvent(int animationId) {
    }

    @Override
    public void onMessage(int animationId, float time, String eventName) {
    }

    @Override
    protected void render(PolygonSpriteBatch batch, Position camera) {
    }

    @Override
    public void interactWith(SurfaceProbe previous) {
        this.pet.setAnimation(standAnim, false, -1);
    }

    @Override
    public boolean canMoveTo(float x, float y) {
        return false;
    }

    @Override
    public Position getPosition() {
        return this.pet.position;
    }

    @Override
    protected boolean canEnterState(int action) {
        return false;
    }

    @Override
    public boolean onOverlap(SurfaceProbe next) {
        return true;
    }
}
