/*
 * Plays frame animations for a game object by wall-clock time. onTilesChanged appends one
 * animation as a row of frames with per-frame durations. handle selects a row and a loop count,
 * and update advances the frame. The inherited width field holds the current animation index,
 * height holds the frame index and layer holds the remaining loops. When a positive loop count
 * runs down to zero, the owning object is told which animation finished.
 */
package com.taltavik.gameplay;

import com.taltavik.engine.SpriteSheet;

public class AnimationSequence extends Scene {
    public int[][] frameDurations;
    public long lastFrameTime;

    public AnimationSequence(GameObject gameObject) {
        this.tiles = new SpriteSheet[1][];
        this.frameDurations = new int[1][];
        this.lastFrameTime = System.currentTimeMillis();
        // Starting at -1 means each wrap drives the count further below zero, so the sequence
        // loops without end until handle sets a count.
        this.layer = -1;
        this.entity = gameObject;
    }

    @Override
    public void update() {
        // A count of zero, reached by finishing or by handle(id, _, 0), freezes the current frame.
        if (this.layer == 0) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        int[][] iArr = this.frameDurations;
        int i = this.width;
        // A duration of -1 holds the frame forever. Otherwise at most one frame advances per call,
        // because lastFrameTime is reset to now rather than advanced by the duration.
        if (iArr[i][this.height] != -1 && currentTimeMillis - this.lastFrameTime > iArr[i][this.height]) {
            this.height++;
            this.lastFrameTime = currentTimeMillis;
            if (this.height >= this.tiles[this.width].length) {
                this.height = 0;
                int i2 = this.layer - 1;
                this.layer = i2;
                if (this.entity != null && i2 == 0) {
                    this.entity.onAnimationEvent(this.width);
                }
            }
        }
    }

    @Override
    public void handle(int animationId, boolean restart, int loops) {
        // Restarts only for a different animation, or for the same one when restart forces it.
        if ((this.width != animationId || !restart) && this.width == animationId) {
            return;
        }
        this.height = 0;
        this.layer = loops;
        this.lastFrameTime = System.currentTimeMillis();
        this.width = animationId;
    }

    @Override
    public void onTilesChanged(SpriteSheet[] frames, int duration) {
        // The constructor leaves one empty row, so the first call fills it and each later call
        // grows both arrays by one row. Animation ids are therefore the order of these calls.
        if (this.tiles[this.tiles.length - 1] != null) {
            this.tiles = GeometryUtils.expandSpriteSheetRows(this.tiles, 1);
            this.frameDurations = GeometryUtils.expandIntRows(this.frameDurations, 1);
        }
        this.tiles[this.tiles.length - 1] = frames;
        int[] iArr = new int[frames.length];
        for (int i2 = 0; i2 < frames.length; i2++) {
            // The total is split by integer division: 1000 over 3 frames gives 333 each. A single
            // frame given -1 keeps -1 and is held.
            iArr[i2] = duration / frames.length;
        }
        int[][] iArr2 = this.frameDurations;
        iArr2[iArr2.length - 1] = iArr;
    }
}
