/*
 * Mutable float point with public fields for start, end, radius, time and color;
 * JLineUtil.buildSmoothPath writes a tangent into dx and dy.
 */
package com.dalrira.common.util;

public class JPoint {

    public float x;
    public float y;
    public float startx;
    public float starty;
    public float endx;
    public float endy;
    public float radius;

    public float dx = 0;
    public float dy = 0;
    public float startTime;

    public int color;

    public JPoint() {
    }

    public JPoint(float mx, float my) {
        x = mx;
        y = my;
    }

    public void set(float mx, float my) {
        x = mx;
        y = my;
    }

}
