/*
 * Mutable float point like JPoint, with extra lastRadio, distance and Path fields.
 * JMath.buildSmoothPath reads x and y and writes each particle's tangent into dx and dy.
 */
package com.dalrira.common.util;

import android.graphics.Path;

public class Particle {

    public float x;
    public float y;
    public float startx;
    public float starty;
    public float endx;
    public float endy;
    public float lastRadio;
    public float distance;
    public float radius;
    public Path path;

    public float dx = 0;
    public float dy = 0;
    public float startTime;
    public int color;

    public Particle() {

    }
    public Particle(float mx, float my) {
        x = mx;
        y = my;
    }

    public void set(float mx, float my) {
        x = mx;
        y = my;
    }

}
