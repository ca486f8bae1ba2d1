/*
 * Each fader plays one copied SoundEffect whose volume fades with the player's distance from an
 * owner object and whose pan follows their horizontal gap. start() only marks it playing and
 * registers it. Each later update() asks updatePlayback() to start, retune or stop the underlying
 * instance, keeping its id in playbackId. stop() unregisters the fader and stops the instance, and
 * subclasses swap channel and use onPlaybackEvent to chain tracks.
 */
package com.taltavik.gameobject;

import com.taltavik.engine.ActionQueue;
import com.taltavik.engine.PlaybackListener;
import com.taltavik.engine.SoundEffect;
import com.taltavik.player.state.Player;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.Position;

/**
 * Distance-faded, panned sound tied to an owner object; every started instance is kept in a static
 * list until it stops, so stopAll() can silence them all.
 */
public class SoundFader implements PlaybackListener {

    /**
     * Created by the first constructor call and shared by all faders; start() adds each fader at
     * most once and stop() removes it.
     */
    static ActionQueue<SoundFader> instances;

    float volume;
    boolean loop;
    GameObject owner;
    SoundEffect channel;
    int range;
    /**
     * Kept so the range test can compare squared distances without a square root.
     */
    int rangeSquared;
    long playbackId;

    /**
     * The position source for every volume and pan update, fixed at construction.
     */
    Player player;

    public boolean playing;
    /**
     * Set from the sideways and elevation constructor flags. When exactly one is true,
     * computeVolume uses a one-axis fade; when both or neither are true, it uses a radial fade.
     */
    boolean horizontalOnly;
    boolean verticalOnly;

    public SoundFader(GameObject owner, SoundEffect channel, int range) {
        this(owner, channel, range, true, true);
    }

    public SoundFader(GameObject owner, SoundEffect channel, int range, boolean sideways, boolean elevation) {
        this.owner = owner;
        this.channel = channel.copy();
        this.range = range;
        this.rangeSquared = range * range;
        // -999 marks that no sound instance is playing
        this.playbackId = -999;
        player = MainScreen.world.player;
        playing = false;

        if (instances == null) instances = new ActionQueue<SoundFader>();

        horizontalOnly = sideways;
        verticalOnly = elevation;
    }

    /**
     * A bit-level approximation of 1 / sqrt(x) refined by one Newton step, so results are close
     * but not exact.
     */
    public static float fastInverseSqrt(float x) {
        float xhalf = 0.5f * x;
        int i = Float.floatToIntBits(x);
        i = 0x5f3759df - (i >> 1);
        x = Float.intBitsToFloat(i);
        x *= (1.5f - xhalf * x * x);
        return x;
    }

    private float computeVolume(float x, float y) {
        float distanceX = Math.abs(x - owner.position.x);
        float distanceY = Math.abs(y - owner.position.y);
        float distanceSquared = distanceX * distanceX + distanceY * distanceY;

        // Out of range gives silence, e.g. range 200 with the player 250 away.
        if (distanceSquared >= rangeSquared) {
            return 0;
        } else if (horizontalOnly && !verticalOnly) {
            return 1 - distanceX / range;
        } else if (verticalOnly && !horizontalOnly) {
            return 1 - distanceY / range;
        }
        // 1 / (invsqrt(d²) * range) equals d / range, so the fade is linear in distance. For
        // example, range 200 with gaps of 60 and 80 gives d = 100 and a volume of about 0.5.
        return 1 - 1f / (fastInverseSqrt(distanceSquared) * range);
    }

    private long updatePlayback(SoundEffect channel, long playbackId, boolean loop) {
        float volume;
        float offset;

        // A range of 0 means no fade: full volume, centred pan, and computeVolume, which divides
        // by range, is not called.
        if (range != 0) {
            Position p = player.getTargetPosition();

            float x = p.x;
            float y = p.y;
            volume = this.volume * computeVolume(x, y);
            // Pan is worked out only when the sound is audible, e.g. an owner 100 pixels left of
            // the player with range 200 gives -0.5.
            offset = volume != 0 ? normalizedOffsetX(x, y) : 0;

        } else {
            offset = 0;
            volume = 1;
        }

        // An idle fader starts a new instance only once it is audible. A playing one is stopped
        // and marked idle at volume 0, or otherwise re-panned and re-levelled. The caller must
        // store the returned id.
        if (playbackId == -999) {
            if (volume != 0) {
                playbackId = channel.play(volume, 1, offset, loop, this);
            }
        } else {
            if (volume == 0) {
                channel.stop(playbackId);
                playbackId = -999;
            } else {
                channel.setPan(playbackId, offset, volume);
            }
        }
        return playbackId;
    }

    private float normalizedOffsetX(float x, float y) {
        return (owner.position.x - x) / (float) range;
    }

    public static void stopAll() {
        if (instances == null) return;

        // stop() takes each fader out of the list, so it is walked from the end.
        for (int i = instances.size() - 1; i >= 0; i--) {
            instances.get(i).stop(false);
        }
    }

    public synchronized void update() {
        if (playing) {
            playbackId = updatePlayback(channel, playbackId, loop);
        }
    }

    public void start(float volume, boolean loop) {
        // Plays nothing itself; the next update() call starts the sound.
        if (!instances.contains(this)) instances.add(this);
        playing = true;
        this.volume = volume;
        this.loop = loop;
    }

    @Override
    public void onPlaybackEvent(SoundEffect e, long id) {

    }

    public void stop(boolean immediately) {
        instances.remove(this);
        playing = false;
        if (playbackId != -999) channel.stop(playbackId);
        playbackId = -999;
    }
}
