/*
 * Holds a sprite with start and end frames, plus one shared instance.
 */
package com.taltavik.gameplay;

import com.taltavik.engine.Sprite;

class FrameCell {
    public static FrameCell instance = new FrameCell();
    public Sprite sprite;
    public int endFrame;
    public int startFrame;
}
