/*
 * Holds two fixed floats, read as given or cut to whole numbers.
 */
package com.elrotro.g087;

/**
 * 一对数：作网格时 x 是行数、y 是列数，作间距或缩放时是横向和纵向的值。
 */
public class Point {
    private final float x;
    private final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * The cast drops any fraction toward zero: 2.9f gives 2, -1.5f gives -1.
     */
    public int getLine() {
        return (int) x;
    }

    public int getColumn() {
        return (int) y;
    }
}
