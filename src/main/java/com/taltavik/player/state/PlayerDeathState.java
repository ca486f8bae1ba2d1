/*
 * Handles the player's death (state id 10). On entry it logs a "PlayerDied" analytics event with
 * the converted position and the current checkpoint (-1 when there is no world), stops the body,
 * fixes the camera to the player's bounds, pauses the camera and marks the player as not alive.
 * Update counts ticks; once deathDuration is reached it switches the main screen to the options
 * screen, sets dead and asks for the idle state. onOverlap resumes the camera every time it is
 * called and returns dead, which is true only after the timer has run out.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.Position;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.utilities.EventBundle;

public class PlayerDeathState extends SurfaceProbe {

    public static final int animDieAway = AnimRegistry.getAnimationId("die_away_reff");

    public static final int animDieFront = AnimRegistry.getAnimationId("die_front");

    public static final int animDieCrush = AnimRegistry.getAnimationId("die_crush");

    public int deathTimer;

    protected boolean dead;

    /**
     * Number of updates before the screen change; with the timer reset to 0 on entry, the default
     * 5 fires on the fifth update.
     */
    public int deathDuration = 5;

    PlayerDeathState(Player player) {
        super(10, player);

    }

    @Override
    public void update() {
        // The facing is updated only while the front-facing death animation plays.
        if (player.animator.width == animDieFront) {
            player.updateFacingDirection(animDieFront);
        }
        deathTimer++;
        if (deathTimer >= deathDuration) {
            MainScreen.instance.setScreen(MainScreen.instance.optionsScreen);
            dead = true;
            player.changeState(player.idleState);
        }
    }

    @Override
    public void onAnimationEvent(int currentIndex) {

    }

    @Override
    public void onMessage(int trackIndex, float time, String score) {

    }

    @Override
    protected void render(PolygonSpriteBatch polyBatch, Position position) {

    }

    @Override
    public void interactWith(SurfaceProbe prevState) {
        // The checkpoint is -1 when there is no world.
        int checkpoint = (MainScreen.world != null ? MainScreen.world.currentCheckpoint : -1);

        EventBundle eventBundle = new EventBundle();
        Position diedAt = new Position();
        diedAt.x = ActorUtil.convertX(player.position.x, player.gameContext);
        diedAt.y = ActorUtil.convertY(player.position.y, player.gameContext);
        eventBundle.put("PlayerPos", diedAt.toString());
        eventBundle.put("checkPoint", Integer.valueOf(checkpoint));
        Analytics.logEvent("PlayerDied", eventBundle, false);

        player.body.setLinearVelocity(0, 0);
        CameraManager.applyBounds(player.scaledBounds);
        CameraManager.pause();
        deathTimer = 0;
        dead = false;
        player.alive = false;
    }

    @Override
    public boolean canMoveTo(float newX, float newY) {
        return false;
    }

    @Override
    protected boolean canEnterState(int type) {
        return false;
    }


    @Override
    public boolean onOverlap(SurfaceProbe prevState) {
        CameraManager.resume();
        return dead;
    }

}
