/*
 * Adds an end track to DualTrackSound: a start track, then a looping track, and on an immediate
 * stop a single play of the end track instead of silence. stop(false) cuts the sound and resets
 * channel to the start track for the next start().
 */
package com.taltavik.gameobject;

import com.taltavik.engine.SoundEffect;
import com.taltavik.gameplay.GameObject;

public class ThreeTrackSound extends DualTrackSound {
    SoundEffect endSound;

    public ThreeTrackSound(GameObject owner, SoundEffect startSound, SoundEffect loopSound, SoundEffect endSound, int range) {
        super(owner, startSound, loopSound, range);
        this.endSound = endSound.copy();
    }

    @Override
    public void onPlaybackEvent(SoundEffect e, long id) {
        super.onPlaybackEvent(e, id);
        // Once the end track reports its event, the fader is no longer playing, so update() starts
        // nothing further.
        if (e == endSound) {
            playing = false;
            playbackId = -999;
        }
    }

    @Override
    public void stop(boolean immediately) {
        // An immediate stop while the end track is already the channel is ignored, so the end
        // track is not restarted.
        if (channel != endSound || !immediately) {
            super.stop(immediately);

            if (immediately) {
                // Stays playing, and listed, so update() starts the end track; its completion event
                // clears playing.
                playing = true;
                instances.add(this);
                channel = endSound;
                loop = false;
                playbackId = -999;
            } else {
                channel = restSound;
                playbackId = -999;
            }
        }
    }
}
