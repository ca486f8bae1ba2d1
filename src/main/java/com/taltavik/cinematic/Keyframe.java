/*
 * Plain data for one keyframe; each CinematicTrack parser fills time, index and only the fields
 * its timeline type uses, leaving the rest at Java defaults.
 */
package com.taltavik.cinematic;

import com.taltavik.gameplay.PolygonMesh;

public class Keyframe {
    public int index;
    public int interpolation; // 0: Linear interpolation, 1: any other interpolation
    public float offsetX; // Also used for rotation and scale values
    public float offsetY;
    public float offsetZ;
    public int animationFrame;
    public String animationName;
    public int animationId;
    public boolean loops;
    public String action;
    public String[] actionParts;
    public PolygonMesh[] points;
    public float red;
    public float green;
    public float blue;
    public float alpha;
    /**
     * Whole frame number, truncated from the snippet's float time.
     */
    public int time;

    public Keyframe(final int time) {
        this.time = time;
    }
}
