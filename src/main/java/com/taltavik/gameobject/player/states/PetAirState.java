package com.taltavik.gameobject.player.states;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.gameplay.Position;
import com.taltavik.player.state.GameActor;
import com.taltavik.player.state.SurfaceProbe;

/**
 * A pet (rat or cat) in the air; it is the pet's airState. Entered with active set it is a jump
 * (GameActor.performAction), otherwise a fall (GameActor.updateGroundState). Aim steers it.
 */
public class PetAirState extends SurfaceProbe {
    public static final int jumpAnim = AnimRegistry.getAnimationId("jump");
    public static final int inAirAnim = AnimRegistry.getAnimationId("inAir");

    private final GameActor pet;
    /** Horizontal speed in metres per second at full aim. */
    private final float speed;
    /** Upward speed of a jump in metres per second. */
    private final float jumpSpeed;
    private int airFrames;

    public PetAirState(GameActor pet, float speed, float jumpSpeed) {
        super(4, pet.player);
        this.pet = pet;
        this.speed = speed;
        this.jumpSpeed = jumpSpeed;
        this.name = "Jump";
    }

    @Override
    public void update() {
        // Counted from entry; onOverlap reads it to refuse an early landing.
        this.airFrames++;
        // With no aim, the horizontal speed is left alone, so the jump's sideways motion carries
        // on.
        if (this.pet.aimX != 0) {
            this.pet.physicsBody.setLinearVelocity(this.pet.aimX * this.speed, this.pet.physicsBody.getLinearVelocity().y);
        }
    }

    @Override
    public void onAnimationEvent(int animationId) {
        // The one-shot jump animation hands over to the looping in-air one.
        if (animationId == jumpAnim) {
            this.pet.setAnimation(inAirAnim, false, -1);
        }
    }

    @Override
    public void onMessage(int animationId, float time, String eventName) {
    }

    @Override
    protected void render(PolygonSpriteBatch batch, Position camera) {
    }

    /**
     * A jump leaves the ground upwards (y grows downward), sideways along the aim that
     * performAction sets for actions 2 and 3.
     */
    @Override
    public void interactWith(SurfaceProbe previous) {
        // Reset on every entry, so each jump gets its own 10-frame window.
        this.airFrames = 0;
        if (this.active) {
            // For the cat (speed 3, jumpSpeed 5) at aimX 1 this sets (3, -5) m/s, negative being
            // upward.
            this.pet.physicsBody.setLinearVelocity(this.pet.aimX * this.speed, -this.jumpSpeed);
            this.pet.setAnimation(jumpAnim, false, 1);
        } else {
            this.pet.setAnimation(inAirAnim, false, -1);
        }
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
     * Landing is refused for the first 10 frames of a jump, while the ground contact it started
     * from may still be reported.
     */
    @Override
    public boolean onOverlap(SurfaceProbe next) {
        // After 10 frames, or for any state other than walking or standing, the change is allowed.
        return this.airFrames > 10 || (next != this.pet.walkState && next != this.pet.standState);
    }
}
