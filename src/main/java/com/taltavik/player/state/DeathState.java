/*
 * Runs an actor's death. Entering the state logs the death with the actor's converted position and
 * the current checkpoint, ends any recording or replay, restores the normal textures and the spawn
 * anchor, starts the death animation and freezes the camera on the spawn bounds. Each update then
 * advances a timer. When the timer reaches duration, update opens the options screen, sets finish
 * and returns the actor to standState. Until finish is set, onOverlap refuses every transition.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.taltavik.d.switches.GameAction;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.Position;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.utilities.EventBundle;

/**
 * Handles the death of a GameActor.
 * On entry it reports the death to analytics, ends any recording or replay,
 * restores the normal textures and plays the death animation.
 * After a few frames it switches the screen and returns the actor to standState.
 */
public class DeathState extends SurfaceProbe {
    /**
     * With the default of 5, the fifth update after entry ends the death.
     */
    public int duration = 5;
    public int timer            ,
               deathAnim ;

    public GameAction effect_update;
    public GameActor brain;

    protected boolean finish;

    public DeathState(GameActor brain){
        super(10, brain.player);
        this.brain          = brain;
    }

    @Override
    public void update() {
        this.timer++;
        // finish must be set before changeState, since changeState asks onOverlap and would
        // otherwise refuse standState.
        if (timer >= this.duration) {
            MainScreen.instance.setScreen(MainScreen.instance.optionsScreen);
            finish = true;
            this.brain.changeState(this.brain.standState);
        }
    }

    @Override
    public void onAnimationEvent(int eventId) { }

    @Override
    public void onMessage(int command, float x, String obj) { }

    @Override
    protected void render(PolygonSpriteBatch renderer, Position offset) { }

    @Override
    public void interactWith(SurfaceProbe previous_state) {
        // Uses -1 when no world is loaded.
        int checkpoint = (MainScreen.world != null)? MainScreen.world.currentCheckpoint : -1;

        EventBundle params = new EventBundle();
        Position result = new Position();

        result.x = ActorUtil.convertX(this.brain.position.x, this.player.gameContext);
        result.y = ActorUtil.convertY(this.brain.position.y, this.player.gameContext);

        params.put("", result.toString());
        params.put("checkPoint", checkpoint);

        Analytics.logEvent(this.name + " Died", params, false);

        // The rewind only runs while the actor is recording or replaying. It uses the flags before
        // they are cleared below.
        if (this.brain.isReplaying || this.brain.isRecording)

            this.brain.resetToStart();



        this.brain.recordAim(0, 0);

        this.brain.isReplaying = false;
        this.brain.isRecording = false;
        // Drops the recorded frames, so a later replay has nothing to play back.
        this.brain.actionQueue = null;

        // release model's surfaces
        for (TextureRegion mesh : this.brain.animator.view.atlas.getRegions())
            mesh.setTexture(this.brain.normalTexture);


        // draw subtracts anchorOffset from the draw offset, so resetting it puts the sprite back
        // at its spawn alignment.
        this.brain.anchorOffset.set(this.brain.spawnPoint.x, this.brain.spawnPoint.y);

        this.brain.setAnimation(this.deathAnim, false, 1);

        // Resetting here makes each new death count its full duration from zero.
        this.timer = 0;
        this.finish = false;


        CameraManager.applyBounds(this.brain.spawnSnapshot);
        CameraManager.pause();
    }

    @Override
    public boolean canMoveTo(float directionX, float directionY) {
        // Refusing every move and action during the death leaves performAction's switch to ask for
        // airState. onOverlap blocks that request while finish is false.
        return false;
    }

    @Override
    public Position getPosition() {
        return this.brain.position;
    }

    @Override
    protected boolean canEnterState(int state) {
        return false;
    }


    @Override
    public boolean onOverlap(SurfaceProbe next) {
        return this.finish;
    }


}
