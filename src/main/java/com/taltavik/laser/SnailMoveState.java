/*
 * Per-frame state that turns Snail.state into chain movement and animation: 1 walks forward, -1
 * walks backward, and any other value stops and stands.
 */
package com.taltavik.laser;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.player.state.SurfaceProbe;
import com.taltavik.gameplay.Position;

public class SnailMoveState extends SurfaceProbe {

    /**
     * Static, so Snail reads it directly when setting the death animation.
     */
    static public int standAnim = AnimRegistry.getAnimationId("stand");
    int walkAnim = AnimRegistry.getAnimationId("walk");
    int walkBackAnim = AnimRegistry.getAnimationId("walk_backward");
    Snail snail;

    public SnailMoveState(Snail snail) {
        super(1, snail.player);
        this.snail = snail;
    }

    @Override
    public void update() {
        // Called each frame from Snail.updateFrame after snailBody.update, so the moveDir set here
        // takes effect on the next frame.
        if (snail.state == 1) {
            snail.snailBody.moveForward();
            snail.setAnimation(walkAnim, false, -1);
        } else if (snail.state == -1) {
            snail.snailBody.moveBackward();
            snail.setAnimation(walkBackAnim, false, -1);
        } else {
            snail.snailBody.stop();
            snail.setAnimation(standAnim, false, -1);
        }
    }

    @Override
    public void onAnimationEvent(int event) {

    }

    @Override
    public void onMessage(int type, float value, String name) {

    }

    @Override
    protected void render(PolygonSpriteBatch spriteBatch, Position offset) {

    }

    @Override
    public void interactWith(SurfaceProbe other) {
        snail.setAnimation(standAnim, false, -1);
    }

    @Override
    public boolean canMoveTo(float x, float y) {
        // This state refuses every movement check and every state entry request.
        return false;
    }

    @Override
    public Position getPosition() {
        return snail.position;
    }

    @Override
    protected boolean canEnterState(int state) {
        return false;
    }

    @Override
    public boolean onOverlap(SurfaceProbe other) {
        return true;
    }
}
