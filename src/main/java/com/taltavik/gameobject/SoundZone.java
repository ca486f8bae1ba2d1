/*
 * Plays a looping sound while the player's target position is inside a rectangular zone. The
 * constructor turns the position and bound offsets into min/max edges and builds a SoundFader
 * whose range is half the zone's larger side. Each update() starts or stops the fader as the
 * player enters or leaves, then lets it adjust volume and pan.
 */
package com.taltavik.gameobject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.SoundEffect;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.newgameproject.camera.CameraManager;

public class SoundZone extends GameObject {
    String soundPath;
    SoundFader sound;
    Rectangle activeArea;
    Rectangle cachedArea;

    GameContext level;

    public SoundZone(String name, float[] pos, float[] bounds, Dictionary<String, String> data, GameContext level) {
        typeId = 23;
        this.name = name;
        position = new Position(pos[0], pos[1]);
        // bounds holds offsets from pos in the order minX, minY, maxX, maxY.
        minX = pos[0] + bounds[0];
        minY = pos[1] + bounds[1];
        maxX = pos[0] + bounds[2];
        maxY = pos[1] + bounds[3];

        soundPath = data.get("sound");
        // Backslashes become forward slashes, so paths written with either separator resolve the
        // same way.
        soundPath = soundPath.replace("\\", "/");
        // The range is half the larger side, measured from pos, e.g. a 400 by 200 zone gives 200.
        sound = new SoundFader(this, SoundEffect.create(1, soundPath).load(), (int) (Math.max(maxX - minX, maxY - minY) * 0.5f));
        activeArea = new Rectangle((minX + maxX) / 2, (minY + maxY) / 2, maxX - minX, maxY - minY);
        cachedArea = new Rectangle(0, 0, 0, 0);

        this.level = level;
    }

    @Override
    public void update() {
        Position player = level.levelManager.player.getTargetPosition();
        if (activeArea.contains(player.x, player.y) && !sound.playing) {
            sound.start(1, true);
        } else if (!activeArea.contains(player.x, player.y) && sound.playing) {
            sound.stop(false);
        }
        sound.update();
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Position point) {

    }

    @Override
    public void onStart() {
        // cachedArea is passed to CameraManager.applyCamera, and a playing sound is stopped unless
        // the zone intersects that rectangle afterwards.
        CameraManager.applyCamera(cachedArea);
        if (sound.playing && !intersects(cachedArea)) {
            sound.stop(false);
        }
    }
}
