package com.taltavik.snail.states;

import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.SoundEffect;
import com.taltavik.gameobject.player.states.PetAirState;
import com.taltavik.gameobject.player.states.PetStandState;
import com.taltavik.gameobject.player.states.PetWalkState;
import com.taltavik.gameobject.player.states.RatGrabPipeState;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.player.state.DeathState;
import com.taltavik.player.state.GameActor;
import com.taltavik.player.state.Player;
import com.taltavik.player.state.StunState;

/**
 * The rat companion: small and quick, the only actor that uses platform portals and rat-only
 * sensor switches, and the one that climbs along pipes (RatGrabPipeState).
 */
public class RatPet extends GameActor {
    public static final int dieAnim = AnimRegistry.getAnimationId("die");

    public RatGrabPipeState grabPipeState;
    /** Frames left before the rat may grab a pipe again after leaving one. */
    private int pipeCooldown;

    public RatPet(Player player) {
        super(player);
        name = "Rat";
        // A 60 by 30 pixel sync box, starting at the player's position.
        worldSync = new Rectangle(player.position.x, player.position.y, 60f, 30f);
        loadSkeleton("player/rat");
        soundControl = SoundEffect.create(1.0f, "audio/sound/pet/rat");
        buildBody(player.gameContext);

        standState = new PetStandState(this);
        walkState = new PetWalkState(this, 2.5f);
        airState = new PetAirState(this, 2.5f, 4.0f);
        grabPipeState = new RatGrabPipeState(this);
        deathState = new DeathState(this);
        deathState.deathAnim = dieAnim;
        stunState = new StunState(this);

        // The rat can be called at every checkpoint of the game (1 to 39); the level's spawnRat
        // actions place it.
        stateFlags = new boolean[42];
        for (int i = 1; i < 40; i++) {
            stateFlags[i] = true;
        }
        // currentCheckpoint must lie in 0 to 41. At 0, 40 or 41 the rat starts with isGrounded
        // false.
        isGrounded = stateFlags[player.level.currentCheckpoint];
        currentState = standState;
        // Entered directly with no previous state, since no changeState has run yet.
        currentState.interactWith(null);
    }

    /**
     * After the usual frame the rat grabs a pipe it is near while in the air, or while the player
     * aims up or down.
     */
    @Override
    public void updateFrame() {
        super.updateFrame();
        if (currentState == grabPipeState) {
            // Held at 10 while on a pipe, so the countdown starts on the first frame after
            // leaving.
            pipeCooldown = 10;
        } else if (pipeCooldown > 0) {
            pipeCooldown--;
        } else if (hasStarted && !isReplaying && (currentState == airState || aimY != 0) && grabPipeState.findPipe()) {
            changeState(grabPipeState);
        }
    }

    @Override
    public void updateBehaviour(float diff) {
    }

    @Override
    public void onActivate() {
        // Drops any leftover velocity when the rat is activated.
        physicsBody.setLinearVelocity(0, 0);
    }
}
