package com.taltavik.hazards;

/**
 * A level prop the player interacts with by touching it (the ladder). The cooldown keeps the
 * player from taking hold of it again for a number of frames.
 */
public abstract class Prop extends CollidableEntity {

    public Prop(String tag) {
        super(tag);
    }

    /**
     * The hold cooldown counts game frames and is handed straight to ignoreFor.
     */
    public void setCooldown(int frames) {
        ignoreFor(frames);
    }
}
