/*
 * Holds a mutable pair of float coordinates, x and y.
 */
package com.jalmezo.multimobile.module.sensor.shake;

public class Vector2 {
    public float x = 0f;
    public float y = 0f;

    public Vector2(final float x, final float y)
    {
        this.x = x;
        this.y = y;
    }
}
