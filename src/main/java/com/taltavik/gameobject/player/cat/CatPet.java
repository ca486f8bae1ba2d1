package com.taltavik.gameobject.player.cat;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.SoundEffect;
import com.taltavik.gameobject.player.states.CatStickWallState;
import com.taltavik.gameobject.player.states.PetAirState;
import com.taltavik.gameobject.player.states.PetStandState;
import com.taltavik.gameobject.player.states.PetWalkState;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.player.state.DeathState;
import com.taltavik.player.state.GameActor;
import com.taltavik.player.state.Player;
import com.taltavik.player.state.StunState;

/**
 * The cat companion: jumps far and sticks to the walls it jumps against (CatStickWallState). It
 * is the actor the grey-light areas (GreyLightArea) hold.
 */
public class CatPet extends GameActor {
    public static final int dieAnim = AnimRegistry.getAnimationId("die");

    public CatStickWallState stickWallState;
    /** The wall fixture the cat touches at its side, or null. */
    public Fixture wallFixture;
    /** The side of that wall: 1 on the right, -1 on the left. */
    public int wallSide;
    private int stickCooldown;

    public CatPet(Player player) {
        super(player);
        name = "Cat";
        worldSync = new Rectangle(player.position.x, player.position.y, 70f, 40f);
        loadSkeleton("player/cat");
        soundControl = SoundEffect.create(1.0f, "audio/sound/pet/cat");
        buildBody(player.gameContext);

        standState = new PetStandState(this);
        walkState = new PetWalkState(this, 3.0f);
        airState = new PetAirState(this, 3.0f, 5.0f);
        stickWallState = new CatStickWallState(this);
        deathState = new DeathState(this);
        deathState.deathAnim = dieAnim;
        stunState = new StunState(this);

        // The cat can be called at every checkpoint of the game (1 to 39); the level's spawnCat
        // actions place it.
        stateFlags = new boolean[42];
        for (int i = 1; i < 40; i++) {
            stateFlags[i] = true;
        }
        isGrounded = stateFlags[player.level.currentCheckpoint];
        currentState = standState;
        // Run the stand state's entry so the stand animation is set from the first frame.
        currentState.interactWith(null);
    }

    /**
     * Besides the ground GameActor tracks, the cat keeps the wall beside it. Box2D's normal
     * points from fixture A to fixture B.
     */
    @Override
    public void onBeginContact(Contact contact, Fixture own, Fixture other) {
        super.onBeginContact(contact, own, other);
        // Sensors, such as trigger areas and chain links, are never walls.
        if (other.isSensor()) {
            return;
        }
        // The sign is flipped when the cat is fixture B, so normalX always points from the cat
        // toward the other fixture.
        float normalX = contact.getWorldManifold().getNormal().x * ((contact.getFixtureA() == own) ? 1.0f : -1.0f);
        // A mostly sideways normal (|x| > 0.5) is a wall, not ground. Only the latest wall is
        // kept.
        if (Math.abs(normalX) > 0.5f) {
            wallFixture = other;
            wallSide = normalX > 0 ? 1 : -1;
        }
    }

    @Override
    public void onEndContact(Contact contact, Fixture own, Fixture other) {
        super.onEndContact(contact, own, other);
        // Only the end of contact with the kept wall clears it; ending an older contact does not.
        if (other == wallFixture) {
            wallFixture = null;
        }
    }

    /**
     * After the usual frame a cat in the air that touches a wall sticks to it.
     */
    @Override
    public void updateFrame() {
        super.updateFrame();
        // While stuck the cooldown stays at 10. After leaving it the cat must spend 10 frames
        // before sticking again, so a jump off a wall does not stick it straight back.
        if (currentState == stickWallState) {
            stickCooldown = 10;
        } else if (stickCooldown > 0) {
            stickCooldown--;
        } else if (hasStarted && !isReplaying && currentState == airState && wallFixture != null) {
            changeState(stickWallState);
        }
    }

    @Override
    public void updateBehaviour(float diff) {
    }

    @Override
    public void onActivate() {
        physicsBody.setLinearVelocity(0, 0);
    }
}
