/*
 * Plays a start track once and then switches to a looping active track, both faded by distance
 * through SoundFader. start() ignores its loop argument and acts only when no instance is playing.
 * When a playback event arrives for the current start-track instance, the channel is swapped to
 * the copied active effect and playbackId is cleared, so the next update() starts that effect
 * looping.
 */
package com.taltavik.gameobject;

import com.taltavik.engine.SoundEffect;
import com.taltavik.gameplay.GameObject;

public class DualTrackSound extends SoundFader {
    protected SoundEffect restSound;
    protected SoundEffect activeSound;

    public DualTrackSound(GameObject owner, SoundEffect startEffect, SoundEffect activeEffect, int range) {
        super(owner, startEffect, range);
        this.restSound = startEffect;
        activeSound = activeEffect.copy();
    }

    @Override
    public void start(float volume, boolean loop) {
        if (playbackId == -999) {
            channel = restSound;
            super.start(volume, false);
        }
    }

    @Override
    public void onPlaybackEvent(SoundEffect e, long id) {
        if (e == restSound) {
            if (playing && id == playbackId) {
                channel = activeSound;
                loop = true;
                playbackId = -999;
            } else if (!playing && playbackId != -999) {
                stop(true);
            }
        }
    }
}
