/*
 * Holds a stunned actor in place until its tempBlocker is cleared. Entry plays the first stun
 * animation, and that animation's event chains the second. Each update checks the blocker and asks
 * to return to standState. Movement and actions are refused throughout.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.gameplay.Position;

/**
 * No-input state that plays the stun animations and hands control back to
 * standState once the owner's tempBlocker is cleared.
 */
public class StunState extends SurfaceProbe {
    public static final int stunOneAnim = AnimRegistry.getAnimationId("stund1"),
                            stunTwoAnim = AnimRegistry.getAnimationId("stund2");

    /**
     * onOverlap returns this flag, so it gates every exit from the state.
     */
    private boolean stunned;

    GameActor owner;

    public StunState(GameActor owner){
        super(15, owner.player);
        this.owner = owner;
    }


    @Override
    public void update() {

        // stunned is still false when changeState asks onOverlap, so the first request is refused.
        // The switch to standState happens on the following update.
        if(this.owner.tempBlocker == null){
            this.owner.changeState(this.owner.standState);
            this.stunned = true;
        }
    }

    @Override
    public void onAnimationEvent(int eventId) {

        // Events carrying any other id are ignored.
        if(eventId == stunOneAnim) this.owner.setAnimation(stunTwoAnim, false, -1);

    }

    @Override
    public void onMessage(int command, float x, String obj) {

    }

    @Override
    protected void render(PolygonSpriteBatch renderer, Position offset) {

    }

    @Override
    public void interactWith(SurfaceProbe previous_state) {
        this.owner.setAnimation(stunOneAnim, false, 1);
        // Clearing the flag on entry blocks any exit until the blocker is gone again.
        this.stunned = false;

    }

    @Override
    public boolean canMoveTo(float x, float y ) {
        return false;
    }
    @Override
    public Position getPosition() {

        return this.owner.position;
    }
    @Override
    protected boolean canEnterState(int newState) {
        return false;
    }
    @Override
    public boolean onOverlap(SurfaceProbe next) {
        return this.stunned;
    }
}
