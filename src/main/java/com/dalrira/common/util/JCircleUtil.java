/*
 * Computes the two outer common tangent lines of two circles and returns their four touch points,
 * plus helpers for the distance between centers and a touch hit test. getTangencyPoint works from
 * three values: the center distance n, the tilt of the center line, and an extra tilt gama =
 * asin(|R - r| / n) that comes from the difference in radius. It then asks getCircleArea which way
 * the larger circle lies from the smaller one, and uses that to pick one of four sign patterns.
 */
package com.dalrira.common.util;

public class JCircleUtil {

    public enum CircleArea {
        ONE, TWO, THREE, FOUR
    }

    /**
     * P1 and P4 lie on the left circle (radius r) and P2 and P3 on the right circle (radius R);
     * P1-P2 is one tangent and P3-P4 the other.
     */
    public static class TangencyPoint {

        public double P1X;
        public double P1Y;
        public double P2X;
        public double P2Y;
        public double P3X;
        public double P3Y;
        public double P4X;
        public double P4Y;
        public double THETA;

    }

    /**
     * 求点A的两个较小的圆与点B两个大的圆的公切线坐标
     *
     * @param leftx
     * @param lefty  点A坐标
     * @param r
     * @param rightx
     * @param righty 点的坐标
     */
    public static TangencyPoint getTangencyPoint(float leftx, float lefty, float r, float rightx, float righty, float R) {
        // The float coordinates are cast to int before the points are built, so fractional parts
        // are dropped (12.7 becomes 12, -3.4 becomes -3); the radii stay float.
        JPoint left = new JPoint((int) leftx, (int) lefty);
        JPoint right = new JPoint((int) rightx, (int) righty);
        return getTangencyPoint(left, r, right, R);
    }

    public static TangencyPoint getTangencyPoint(JPoint left, float r, JPoint right, float R) {

        float x1 = left.x;
        float y1 = left.y;
        float x2 = right.x;
        float y2 = right.y;

        TangencyPoint point = new TangencyPoint();

        // Precondition: the centers differ and |R - r| <= n. Otherwise 0/0 or asin of a value
        // above 1 gives NaN, and every coordinate comes out NaN.
        double n = Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
        double sinAlpha = Math.abs((y2 - y1)) / n;
        double alpha = Math.asin(sinAlpha);
        double sinGama = Math.abs((R - r)) / n;
        double gama = Math.asin(sinGama);

        double sinAlphaAddGama = Math.sin(alpha + gama);
        double cosAlphaAddGama = Math.cos(alpha + gama);
        double sinAlphaReduceGama = Math.sin(alpha - gama);
        double cosAlphaReduceGama = Math.cos(alpha - gama);

        CircleArea circleArea = null;

        // getCircleArea always receives the center of the circle with the smaller radius first, so
        // the area says where the larger circle sits relative to the smaller one.
        if (R >= r) {
            circleArea = getCircleArea(left, right);
        } else {
            circleArea = getCircleArea(right, left);
        }

        // Example: left (0,0) with r = 1 and right (10,0) with R = 3 give n = 10, alpha = 0,
        // sin(gama) = 0.2 and cos(gama) ≈ 0.98, and area ONE. Then P1 ≈ (-0.2,-0.98), P2 ≈
        // (9.4,-2.94), P3 ≈ (9.4,2.94) and P4 ≈ (-0.2,0.98).
        if (circleArea == CircleArea.ONE) {

            point.P1X = x1 - r * sinAlphaAddGama;
            point.P1Y = y1 - r * cosAlphaAddGama;
            point.P2X = x2 - R * sinAlphaAddGama;
            point.P2Y = y2 - R * cosAlphaAddGama;
            point.P3X = x2 + R * sinAlphaReduceGama;
            point.P3Y = y2 + R * cosAlphaReduceGama;
            point.P4X = x1 + r * sinAlphaReduceGama;
            point.P4Y = y1 + r * cosAlphaReduceGama;

        } else if (circleArea == CircleArea.THREE) {

            point.P1X = x1 + r * sinAlphaAddGama;
            point.P1Y = y1 + r * cosAlphaAddGama;
            point.P2X = x2 + R * sinAlphaAddGama;
            point.P2Y = y2 + R * cosAlphaAddGama;
            point.P3X = x2 - R * sinAlphaReduceGama;
            point.P3Y = y2 - R * cosAlphaReduceGama;
            point.P4X = x1 - r * sinAlphaReduceGama;
            point.P4Y = y1 - r * cosAlphaReduceGama;

        } else {

            // For TWO and FOUR the angle is measured from the vertical, using |x2 - x1|, so sines
            // and cosines swap roles in the formulas below.
            alpha = Math.asin(Math.abs((x2 - x1)) / n);
            gama = Math.asin(Math.abs((R - r)) / n);
            sinAlphaAddGama = Math.sin(alpha + gama);
            cosAlphaAddGama = Math.cos(alpha + gama);
            sinAlphaReduceGama = Math.sin(alpha - gama);
            cosAlphaReduceGama = Math.cos(alpha - gama);

            if (circleArea == CircleArea.TWO) {

                point.P1X = x1 + r * cosAlphaAddGama;
                point.P1Y = y1 - r * sinAlphaAddGama;
                point.P2X = x2 + R * cosAlphaAddGama;
                point.P2Y = y2 - R * sinAlphaAddGama;
                point.P3X = x2 - R * cosAlphaReduceGama;
                point.P3Y = y2 + R * sinAlphaReduceGama;
                point.P4X = x1 - r * cosAlphaReduceGama;
                point.P4Y = y1 + r * sinAlphaReduceGama;

            } else if (circleArea == CircleArea.FOUR) {

                point.P1X = x1 - r * cosAlphaAddGama;
                point.P1Y = y1 + r * sinAlphaAddGama;
                point.P2X = x2 - R * cosAlphaAddGama;
                point.P2Y = y2 + R * sinAlphaAddGama;
                point.P3X = x2 + R * cosAlphaReduceGama;
                point.P3Y = y2 - R * sinAlphaReduceGama;
                point.P4X = x1 + r * cosAlphaReduceGama;
                point.P4Y = y1 - r * sinAlphaReduceGama;
            }

        }


        return point;

    }

    /**
     * Checks run in order, so ties go to the first match: equal centers give ONE, and equal x with
     * a larger y for the big circle gives TWO. null comes back only when every comparison fails,
     * which for floats needs NaN.
     */
    private static CircleArea getCircleArea(JPoint smallCirclePoint,
                                            JPoint bigCirclePoint) {
        if (bigCirclePoint.x >= smallCirclePoint.x
                && bigCirclePoint.y <= smallCirclePoint.y) {
            return CircleArea.ONE;
        }
        if ((bigCirclePoint.x >= smallCirclePoint.x)
                && (bigCirclePoint.y >= smallCirclePoint.y)) {
            return CircleArea.TWO;
        }
        if ((bigCirclePoint.x <= smallCirclePoint.x)
                && (bigCirclePoint.y >= smallCirclePoint.y)) {
            return CircleArea.THREE;
        }
        if ((bigCirclePoint.x <= smallCirclePoint.x)
                && (bigCirclePoint.y <= smallCirclePoint.y)) {
            return CircleArea.FOUR;
        }
        return null;
    }

    public static double getCircleCenterDistance(float x1, float y1, float x2, float y2) {
        return Math.sqrt(Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2));
    }

    /**
     * Tests the square bounding the circle, edges included, so a touch in a corner of that square
     * counts although it lies outside the circle.
     */
    public static boolean isCircleHandler(float touchX, float touchY, float cx, float cy, float radius) {
        return touchX <= cx + radius && touchX >= cx - radius && touchY <= cy + radius && touchY >= cy - radius;
    }

}
