/*
 * A death state for electric shock: interactWith plays the shock sound, starts the die_shock
 * animation, saves the position and loads a countdown of shockDuration, and each update pins the
 * player there with zero velocity until the count runs out, then fires shockEnded and sets dead.
 */
package com.taltavik.player.state;

import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.SoundEffect;
import com.taltavik.gameobject.MainScreen.GameEvents;
import com.taltavik.gameplay.Position;

public class ShockState extends PlayerDeathState {
    public static int dieShockAnim = AnimRegistry.getAnimationId("die_shock");
    public static int shockDuration = 36;
    Position shockPos;
    private int shockTimer;
    private SoundEffect shockSound;
    protected ShockState(Player player) {
        super(player);
        stateId = 11;
        name = "StateShock";
        shockSound = SoundEffect.create(1.0f, "audio/sound/player/electricute").load();
    }

    @Override
    public void update() {
        // Decrementing first means a duration of 36 gives 35 pinned updates, with the 36th firing
        // the event.
        shockTimer--;
        if (shockTimer > 0) {
            player.translate(shockPos.x, shockPos.y);
            player.body2.setLinearVelocity(0,0);
        }
        else {
            GameEvents.trigger(GameEvents.shockEnded);
            dead = true;
        }
    }

    @Override
    public void interactWith(SurfaceProbe currentState) {
        super.interactWith(currentState);
        shockSound.play(false);
        player.setAnimation(dieShockAnim, false, 1);
        shockTimer = shockDuration;
        shockPos = new Position(player.position);
    }
}
