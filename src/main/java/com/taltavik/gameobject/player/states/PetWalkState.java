package com.taltavik.gameobject.player.states;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.gameplay.Position;
import com.taltavik.player.state.GameActor;
import com.taltavik.player.state.SurfaceProbe;

/**
 * A pet (rat or cat) walking on the ground; it is the pet's walkState, the state a landing
 * goes to. Without horizontal aim it stands.
 */
public class PetWalkState extends SurfaceProbe {
    public static final int walkAnim = AnimRegistry.getAnimationId("walk");

    private final GameActor pet;
    /** Walking speed in metres per second at full aim. */
    private final float speed;

    public PetWalkState(GameActor pet, float speed) {
        super(2, pet.player);
        this.pet = pet;
        this.speed = speed;
        this.name = "Walk";
    }

    @Override
    public void update() {
        // With no aim the pet stands. The return skips setting a zero speed here; the stand state
        // stops it.
        if (this.pet.aimX == 0) {
            this.pet.changeState(this.pet.standState);
            return;
        }
        // Speed scales with aim: for the cat (speed 3), aimX 0.5 gives 1.5 m/s, keeping the
        // vertical speed.
        this.pet.physicsBody.setLinearVelocity(this.pet.aimX * this.speed, this.pet.physicsBody.getLinearVelocity().y);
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
        this.pet.setAnimation(walkAnim, false, -1);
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

    /**
     * Leaving the walk state is never refused.
     */
    @Override
    public boolean onOverlap(SurfaceProbe next) {
        return true;
    }
}
