package com.taltavik.gameplay;

/**
 * A mutable point in world or screen pixels. z is the third value: depth, a rotation or a scale,
 * depending on the owner. A point built from three values also keeps the third one as an int in
 * pointerId and direction (a touch pointer, or a probe direction of -1/+1).
 */
public class Position {
    /**
     * Shared all-zero point. It is mutable, so a write to it is seen by every user of origin.
     */
    public static final Position origin = new Position();

    public float x;
    public float y;
    public float z;
    public int pointerId;
    public int direction;

    public Position() {
    }

    public Position(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Position(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        // The cast truncates toward zero: z = 1.7 gives 1, and z = -0.5 gives 0.
        this.pointerId = (int) z;
        this.direction = (int) z;
    }

    public Position(Position other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        this.pointerId = other.pointerId;
        this.direction = other.direction;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Exact float match on x and y only. z, pointerId and direction do not count, and null gives
     * false.
     */
    public boolean isSameAs(Position other) {
        return other != null && this.x == other.x && this.y == other.y;
    }

    @Override
    public String toString() {
        return "(" + this.x + ", " + this.y + ", " + this.z + ")";
    }
}
