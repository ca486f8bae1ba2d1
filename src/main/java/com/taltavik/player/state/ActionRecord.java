package com.taltavik.player.state;

import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Scene;

/**
 * One frame of a GameActor's recording: the input of that frame plus a snapshot of where the
 * actor was, in which state and with which animation, so that a replay can put it back there.
 */
public class ActionRecord {
    /** Aim input recorded for this frame (recordAim). */
    public float aimX, aimY;
    /** Action recorded for this frame (recordAction), 0 for none. */
    public int action;
    /**
     * What changed against the record it was compared with, or null when nothing did. The first
     * record of a recording always has one.
     */
    public String diff;

    public Position position;
    public String stateName;
    public float rotation;
    /** The actor's animator; replay plays the recorded animation on it. */
    public Scene scene;
    public int animationId;
    public int loopCount;
    public boolean flipX, flipY;

    /**
     * Takes the snapshot of the actor as it is now.
     *
     * @param actor    the recording actor
     * @param previous the record to compare with, null for the first one
     */
    public ActionRecord(GameActor actor, ActionRecord previous) {
        // A copy, so later moves of the actor leave the record unchanged.
        this.position = new Position(actor.position);
        this.stateName = actor.currentState.name;
        this.rotation = actor.rotation;
        // The animator is shared, not copied. Only the animation, loop count and flips are frozen
        // here.
        this.scene = actor.animator;
        // Scene.width holds the animation last played and Scene.layer its loop count.
        this.animationId = this.scene.width;
        this.loopCount = this.scene.layer;
        this.flipX = this.scene.view.skeleton.getFlipX();
        this.flipY = this.scene.view.skeleton.getFlipY();
        // Runs last, since describeChange reads the fields set above.
        this.diff = describeChange(previous);
    }

    private String describeChange(ActionRecord previous) {
        if (previous == null) {
            return "start";
        }
        StringBuilder changed = new StringBuilder();
        // Only x and y count, and they must match exactly as floats.
        if (!this.position.isSameAs(previous.position)) {
            changed.append(" position");
        }
        // Null-safe: two null names are equal, while one null name counts as a change.
        if (this.stateName == null ? previous.stateName != null : !this.stateName.equals(previous.stateName)) {
            changed.append(" state");
        }
        if (this.rotation != previous.rotation) {
            changed.append(" rotation");
        }
        if (this.animationId != previous.animationId || this.loopCount != previous.loopCount) {
            changed.append(" animation");
        }
        if (this.flipX != previous.flipX || this.flipY != previous.flipY) {
            changed.append(" flip");
        }
        // Worked: an actor that moved and turned gives "position rotation"; trim drops the leading
        // space.
        return changed.length() == 0 ? null : changed.toString().trim();
    }
}
