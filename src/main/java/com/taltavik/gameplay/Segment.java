package com.taltavik.gameplay;

/**
 * A straight line between two points, such as the ray of a world ray cast.
 */
public class Segment {
    public Position start;
    public Position end;

    /**
     * Both ends are new points, so a segment never shares a point with its caller.
     */
    public Segment(float x1, float y1, float x2, float y2) {
        this.start = new Position(x1, y1);
        this.end = new Position(x2, y2);
    }
}
