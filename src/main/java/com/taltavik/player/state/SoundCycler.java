/*
 * Plays a fixed set of sounds in rotation and keeps the last play result, with a separate fallback
 * sound.
 */
package com.taltavik.player.state;

import com.taltavik.engine.SoundEffect;

public class SoundCycler {
    SoundEffect[] sounds;
    SoundEffect fallbackSound;

    int index = -1;
    long lastDuration = -999;

    static void log(String msg) {}

    /**
     * Plays the next sound of the cycle
     */
    public long nextSound() {
        index++;
        // With three sounds, index runs 0, 1, 2, 0.
        index = index >= sounds.length ? 0 : index;
        log("step : " + index);
        return (lastDuration = sounds[index].play(false));
    }

    public long playFallback() { return fallbackSound.play(false); }
}
