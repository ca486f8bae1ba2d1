/*
 * Wraps a libGDX Music stream loaded from an internal .ogg file and registers each loaded track in
 * a static map keyed by its path. init must be called first, because the map is null until then
 * and load, setGlobalVolume and stopAll all use it. play loads and starts the track on a worker
 * thread whose reference in loadThread marks a load in progress. stop waits until that reference
 * is cleared, then stops the stream and disposes it on another thread.
 */
package com.taltavik.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.log.Logger;
import com.taltavik.newgameproject.GameManager;

import java.util.HashMap;

public class MusicTrack implements Music.OnCompletionListener {
    private Music music;
    private String path;
    private float volume;
    private float baseVolume;
    private int loopCount;
    /**
     * Set by play before the worker starts and cleared in its finally block, so it is non-null
     * only while a load is underway.
     */
    private volatile Thread loadThread; // Lets stop method know while music is loading async

    public MusicTrack(float volume, String path, int loopCount) {

        // A leading slash is removed so the path resolves as an internal asset path.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        // The base volume passes through GeometryUtils.clamp with bounds 0 and 1 and is the
        // starting point for all later volume math.
        this.baseVolume = GeometryUtils.clamp(0, 1, volume);
        this.path = path;
        // In load, a loop count of -1 turns on looping; any other value plays the track once.
        this.loopCount = loopCount;
    }
    private static HashMap<String, MusicTrack> musicByPath;

    /**
     * Initializes MusicTrack class.
     *
     */
    public static void init() {
        musicByPath = new HashMap<String, MusicTrack>();
    }


    static void log(String message) {
        Logger.log("Music >>> " + message);
    }


    /**
     * Applies Volume Of all the loaded sounds.
     * @param volume
     */
    public static void setGlobalVolume(float volume) {
        // Only tracks that have been loaded are in the map, and applyVolume changes only those
        // that are currently playing.
        for (String key : musicByPath.keySet()) {
            MusicTrack s = musicByPath.get(key);
            s.applyVolume(volume);
        }
    }

    /**
     * Applies Volume of this instance of MusicTrack.
     * @param globalVolume
     */
    private void applyVolume(float globalVolume) {
        if (isPlaying()) {
            if (globalVolume == 1) {
                music.setVolume(volume);
            } else {
                // For example, a base volume of 0.8 with a global volume of 0.5 plays at 0.4.
                music.setVolume(baseVolume * globalVolume);
            }
        }
    }

    /**
     * Stops all the instances of MusicTrack class
     */
    public static void stopAll() {
        for (String key : musicByPath.keySet()) {
            MusicTrack track = musicByPath.get(key);
            track.stop();
        }

        // The map is emptied after every track has been stopped, so each track must be loaded
        // again before it is registered.
        musicByPath.clear();
    }


    public void setVolume(float volume) {
        // Does nothing before load. For example, a base of 0.8 with an argument of 0.5 stores 0.4,
        // and a GameManager.soundVolume of 0.5 then plays it at 0.2.
        if (music != null) {
            this.volume = baseVolume * volume;
            this.volume = GeometryUtils.clamp(0,1,this.volume);
            music.setVolume(this.volume * GameManager.soundVolume);
        }
    }

    @Override
    public void onCompletion(Music music ) {

    }

    public MusicTrack load() {
        String localPath = path;
        // The registry key stays the path without the added extension.
        if (!path.endsWith(".ogg")) {
            localPath += ".ogg";
        }
        // Repeated calls reuse the existing stream and return the same object, so load can be
        // chained.
        if (music == null) {
            Logger.logCode("Loading..." + localPath, (short) 64);
            music = Gdx.audio.newMusic(Gdx.files.internal(localPath));
            musicByPath.put(path, this);
            music.setLooping(loopCount == -1);
            this.volume = this.baseVolume;
            music.setVolume(this.volume);

            music.setVolume(volume * GameManager.soundVolume);
            music.setOnCompletionListener(this);
        }

        return this;
    }

    public void play() {

        // Calls are ignored while the track is playing or while a load is already running.
        if (!isPlaying() && loadThread == null) {
            try {
                loadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            load();

                            volume = baseVolume;
                            music.play();
                        } finally {
                            loadThread = null;
                        }
                    }
                });
                loadThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Stops the playing of MusicTrack
     * Blocks the thread while the track is still loading.
     */
    public void stop() {
        // Stopping during a load polls every 5 ms until the worker clears loadThread, so a stream
        // that is still loading is never left playing.
        while (loadThread != null) {
            log(path + " is loading while stop is called");
            AnimRegistry.sleep(5L);
        }

        if (music != null) {
            music.stop();
            Logger.logCode("Disposing..." + this, (short) 64);
            final Music stopped = music;
            // The field is nulled before disposal, so isPlaying turns false at once and a later
            // play loads a fresh stream.
            music = null;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    stopped.dispose();
                }
            }).start();
        }
    }


    public boolean isPlaying() {
        return music != null && music.isPlaying();
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        try {
            stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        musicByPath.remove(path);
    }


    @Override
    public String toString() {
        return "Music{" +
                "path='" + path + '\'' +
                '}';
    }
}
