/*
 * A mutable pair of float coordinates with plain getters and setters; both are 0 until set.
 */
package io.influx.proxima.model;

/**
 * A screen position, in pixels.
 */
public class Coord {

    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
