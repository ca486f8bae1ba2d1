package com.taltavik.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.LongMap;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.log.Logger;
import com.taltavik.newgameproject.GameManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A short sound (libGDX Sound, loaded whole) with a base volume; the sibling of MusicTrack. Copies
 * share the loaded Sound but keep their own playbacks and listener.
 */
public class SoundEffect {
    /**
     * Created by init, which has to run before any load or play; calling init again starts them
     * empty but keeps the timer.
     */
    private static HashMap<String, Sound> soundsByPath;
    private static HashMap<String, Integer> durationsByPath;
    private static LongMap<SoundEffect> playingEffects;
    private static Timer endTimer;

    private Sound sound;
    private String path;
    private float baseVolume;
    private boolean enabled = true;
    // volume asked for by each playback still running, so the global volume can be reapplied
    private LongMap<Float> playbackVolumes = new LongMap<Float>();
    private LongMap<TimerTask> endTasks = new LongMap<TimerTask>();

    private SoundEffect(float volume, String path) {
        // A leading "/" is dropped, so "/a" and "a" share one cache entry.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        this.baseVolume = GeometryUtils.clamp(0, 1, volume);
        this.path = path;
    }

    /**
     * Initializes SoundEffect class.
     */
    public static void init() {
        soundsByPath = new HashMap<String, Sound>();
        durationsByPath = new HashMap<String, Integer>();
        playingEffects = new LongMap<SoundEffect>();
        if (endTimer == null) {
            endTimer = new Timer("SoundEffect end", true);
        }
    }

    /**
     * @param volume base volume, 0..1
     * @param path asset path without ".ogg"
     * @return a sound effect, not loaded yet
     */
    public static SoundEffect create(float volume, String path) {
        return new SoundEffect(volume, path);
    }

    /**
     * Applies a volume to every playback that is running.
     */
    public static synchronized void setGlobalVolume(float volume) {
        for (LongMap.Entry<SoundEffect> entry : playingEffects) {
            SoundEffect effect = entry.value;
            Float requested = effect.playbackVolumes.get(entry.key);
            if (requested != null) {
                // Same product as play: base 0.5, requested 0.8 and global 0.5 give 0.2. A later
                // play uses GameManager.soundVolume, not this value.
                effect.sound.setVolume(entry.key, effect.baseVolume * requested * volume);
            }
        }
    }

    /**
     * Loads the sound file once; copies and later calls share it.
     * @return this
     */
    public SoundEffect load() {
        if (sound == null) {
            sound = soundsByPath.get(path);
            if (sound == null) {
                // ".ogg" is added unless the path has it; the cache key stays the path as given.
                String localPath = path.endsWith(".ogg") ? path : path + ".ogg";
                Logger.logCode("Loading..." + localPath, (short) 64);
                sound = Gdx.audio.newSound(Gdx.files.internal(localPath));
                soundsByPath.put(path, sound);
            }
        }
        return this;
    }

    /**
     * @return a new SoundEffect on the same sound, with its own playbacks
     */
    public SoundEffect copy() {
        SoundEffect effect = new SoundEffect(baseVolume, path);
        // Shares the Sound, which may still be null; the copy then loads it from the cache.
        effect.sound = sound;
        effect.enabled = enabled;
        return effect;
    }

    /**
     * Plays at full volume.
     * @return the playback id, or -999 when nothing plays
     */
    public long play(boolean loop) {
        return play(1, 1, 0, loop, null);
    }

    /**
     * Plays the sound.
     * @param volume 0..1, scaled by the base volume and the sound setting
     * @param pitch 1 is normal speed
     * @param pan -1 (left) .. 1 (right)
     * @param loop loops until stopped
     * @param listener told when a playback that does not loop has ended; may be null
     * @return the playback id, or -999 when nothing plays
     */
    public long play(float volume, float pitch, float pan, boolean loop, final PlaybackListener listener) {
        if (!enabled) {
            // -999 stands for every case where nothing plays, disabled or a failed libGDX play
            // (-1).
            return -999;
        }
        load();
        // Base 0.5, volume 0.8 and soundVolume 1 play at 0.4.
        float v = baseVolume * volume * GameManager.soundVolume;
        final long id = loop ? sound.loop(v, pitch, pan) : sound.play(v, pitch, pan);
        if (id == -1) {
            return -999;
        }
        synchronized (SoundEffect.class) {
            // Recorded before the end task is scheduled, so ended() can find the playback.
            playbackVolumes.put(id, volume);
            playingEffects.put(id, this);
        }
        if (!loop) {
            // libGDX has no end-of-sound event, so the end is timed from the file's length.
            int duration = getDuration();
            // A negative (unknown) length gets no timer: the listener is never told, and the
            // playback stays tracked until stopped.
            if (duration >= 0) {
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // The timer runs on its own thread; the listener is posted to the render
                        // thread.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // ended is false when the playback was stopped first, so a stopped
                                // sound does not notify.
                                if (ended(id) && listener != null) {
                                    listener.onPlaybackEvent(SoundEffect.this, id);
                                }
                            }
                        });
                    }
                };
                synchronized (SoundEffect.class) {
                    endTasks.put(id, task);
                }
                // Length is scaled by pitch: 2000 ms at pitch 2 ends after 1000 ms.
                endTimer.schedule(task, (long) (duration / pitch));
            }
        }
        return id;
    }

    private int getDuration() {
        Integer duration = durationsByPath.get(path);
        if (duration == null) {
            // Negative results are cached too, so the platform is asked once per path.
            duration = GameApp.instance.platform.getAudioDuration(path);
            durationsByPath.put(path, duration);
        }
        return duration;
    }

    // Forgets a playback; false if it was stopped already.
    private boolean ended(long id) {
        synchronized (SoundEffect.class) {
            TimerTask task = endTasks.remove(id);
            if (task != null) {
                // A playback stopped before its end cancels its timer.
                task.cancel();
            }
            playingEffects.remove(id);
            return playbackVolumes.remove(id) != null;
        }
    }

    /**
     * Sets pan and volume of a running playback.
     */
    public void setPan(long id, float pan, float volume) {
        if (sound != null && playbackVolumes.containsKey(id)) {
            playbackVolumes.put(id, volume);
            // Same volume product as play; the new volume is also kept for setGlobalVolume.
            sound.setPan(id, pan, baseVolume * volume * GameManager.soundVolume);
        }
    }

    /**
     * A disabled sound stops and does not play until enabled again.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stop();
        }
    }

    /**
     * Stops one playback.
     */
    public void stop(long id) {
        // Only tracked playbacks are stopped; one whose timed end has passed is left alone.
        if (sound != null && ended(id)) {
            sound.stop(id);
        }
    }

    /**
     * Stops every playback of this sound effect.
     */
    public void stop() {
        if (sound != null) {
            long[] ids;
            synchronized (SoundEffect.class) {
                // Ids are copied under the lock because stop(id) removes them from
                // playbackVolumes.
                ids = playbackVolumes.keys().toArray().toArray();
            }
            for (long id : ids) {
                stop(id);
            }
        }
    }

    @Override
    public String toString() {
        return "Sound{" +
                "path='" + path + '\'' +
                '}';
    }
}
