/*
 * Samples and evaluates Bézier curves of degree two to four, builds straight lines from two
 * points, finds points on those lines, and turns a point list into a smooth Android Path. The
 * curve helpers evaluate each axis separately in Bernstein form and truncate the result to int
 * Points. getLinePoint and getCircleAndLineCross read y from the slope that getLine returns.
 * buildSmoothPath stores a tangent in each JPoint's dx and dy, then joins neighbours with cubic
 * segments.
 */
package com.dalrira.common.util;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JLineUtil {

    private JLineUtil() {

    }

    //三次贝塞尔函数
    public static List<Point> getBezieLinePoint(Point controlPoint0, Point controlPoint1, Point controlPoint2, Point controlPoint3) {
        List<Point> bezierPoint = new ArrayList<Point>();
        // Samples t from 0 in float steps of 0.01 while t <= 1; getCubicBezieLinePoint truncates
        // each coordinate toward zero.
        for (float t = 0; t <= 1; t += 0.01) {
            Point p = getCubicBezieLinePoint(controlPoint0, controlPoint1, controlPoint2, controlPoint3, t);
            bezierPoint.add(p);
        }
        return bezierPoint;
    }

    //四次贝塞尔函数
    public static List<Point> getQuarticBezieLinePoint(Point startPoint, Point controlPoint1, Point controlPoint2, Point controlPoint3, Point endPoint) {
        List<Point> bezierPoint = new ArrayList<Point>();
        for (float t = 0; t <= 1; t += 0.01) {
            Point p = getQuarticBezieLinePoint(startPoint, controlPoint1, controlPoint2, controlPoint3, endPoint, t);
            bezierPoint.add(p);
        }
        return bezierPoint;
    }

    //获取三次贝塞尔线上的点
    public static Point getCubicBezieLinePoint(Point controlPoint0, Point controlPoint1, Point controlPoint2, Point controlPoint3, float t) {
        Point p = new Point();
        p.x = (int) getCubicBezierLineValue(controlPoint0.x, controlPoint1.x, controlPoint2.x, controlPoint3.x, t);
        p.y = (int) getCubicBezierLineValue(controlPoint0.y, controlPoint1.y, controlPoint2.y, controlPoint3.y, t);
        return p;
    }

    /**
     * 获取三次贝塞尔线的点
     *
     * @param startP   开始点
     * @param conlp1   控制点1
     * @param colp2    控制点2
     * @param endP     结束点
     * @param t
     * @return
     */
    public static double getCubicBezierLineValue(double startP, double conlp1, double colp2, double endP, double t) {
        // Bernstein form of the cubic: the weights (1-t)^3, 3t(1-t)^2, 3t^2(1-t) and t^3 sum to 1
        // for every t. Example: values 0, 0, 10, 10 at t = 0.5 give 0.125·0 + 0.375·0 + 0.375·10 +
        // 0.125·10 = 5.
        double pValue;
        double tt = t * t;
        double aa = 1.0 - t;
        double bb = Math.pow(1.0 - t, 2);
        double ttt = t * t * t;
        double aaa = Math.pow(1.0 - t, 3);
        pValue = aaa * startP + 3 * t * bb * conlp1 + 3 * tt * aa * colp2 + ttt * endP;
        return pValue;
    }


    //获取四次贝塞尔线的点
    public static Point getQuarticBezieLinePoint(Point startPoint, Point controlPoint1, Point controlPoint2, Point controlPoint3, Point endPoint, float t) {
        Point p = new Point();

        p.y = (int) getQuarticBezierLineValue(startPoint.y, controlPoint1.y, controlPoint2.y, controlPoint3.y, endPoint.y, t);
        p.x = (int) getQuarticBezierLineValue(startPoint.x, controlPoint1.x, controlPoint2.x, controlPoint3.x, endPoint.x, t);
        return p;
    }


    /**
     * 获取四次贝塞尔线的点
     *
     * @param startP
     * @param colp1
     * @param colp2
     * @param colp3
     * @param endP
     * @param t
     * @return
     */
    public static double getQuarticBezierLineValue(double startP, double colp1, double colp2, double colp3, double endP, double t) {
        // Weights follow the binomial row 1, 4, 6, 4, 1. At t = 0.5 each weight is that number
        // divided by 16, so values 0, 0, 16, 0, 0 give 6.
        double tt = t * t;
        double ttt = tt * t;
        double tttt = ttt * t;
        double u = 1.0 - t;
        double uu = u * u;
        double uuu = uu * u;
        double uuuu = uuu * u;
        double pointValue = uuuu * startP;
        pointValue += 4 * uuu * t * colp1;
        pointValue += 6 * uu * tt * colp2;
        pointValue += 4 * ttt * u * colp3;
        pointValue += tttt * endP;
        return pointValue;
    }

    /**
     * Same formula as getQuarticBezierLineValue, evaluated for one axis.
     */
    public static double quarticCurves(double start, double col1, double col2, double col3, double end, double t) {
        double tt = t * t;
        double ttt = tt * t;
        double tttt = ttt * t;
        double u = 1.0 - t;
        double uu = u * u;
        double uuu = uu * u;
        double uuuu = uuu * u;
        double pointValue = uuuu * start;
        pointValue += 4 * uuu * t * col1;
        pointValue += 6 * uu * tt * col2;
        pointValue += 4 * ttt * u * col3;
        pointValue += tttt * end;
        return pointValue;
    }


    //返回一条线上的点

    public static JPoint getLineInnerPoint(float startX, float startY, float endX, float endY, float radio) {
        // x moves by radio of the x span, and y comes from the line through both points. Start
        // (0,0), end (10,20) and radio 0.5 give (5,10). A vertical line moves y by radio of its span.
        JPoint point = new JPoint();
        Line line = JLineUtil.getLine(startX, startY, endX, endY);
        float dis = endX - startX;
        float x = startX + dis * radio;
        float y = dis == 0 ? startY + (endY - startY) * radio : line.k * x + line.b;
        point.set(x, y);
        return point;
    }

    /**
     * Moves x by offset times the absolute x span, forward or back as isIncrease says, then reads
     * y off the line, so offset is not limited to 1. Start (0,0), end (10,20), offset 0.5 and
     * isIncrease false give (-5,-10). Equal x values give a non-finite slope and a non-finite y.
     */
    public static JPoint getLinePoint(float startX, float startY, float endX, float endY, float offset, boolean isIncrease) {
        JPoint point = new JPoint();
        Line line = JLineUtil.getLine(startX, startY, endX, endY);
        float dis = Math.abs(endX - startX);
        float x;
        if (isIncrease) {
            x = startX + dis * offset;
        } else {
            x = startX - dis * offset;
        }
        float y = line.k * x + line.b;
        point.set(x, y);
        return point;
    }



    //根据两点计算直线
    public static Line getLine(float x1, float y1, float x2, float y2) {
        // 方程 K=(y2-y1)/(x2-x1) , b=y2-k*x2
        Line line = new Line();
        // This is float division, so equal x values give an infinite or NaN slope rather than an
        // exception. Example: (0,0) and (10,20) give k = 2 and b = 0.
        line.k = (y2 - y1) / (x2 - x1);
        line.b = y2 - line.k * x2;
        return line;
    }

    /*
   获取二次贝塞尔曲线中指定percent的值
   @param s 起始值
   @param c 控制值
   @param e 终值
   @param t 0 到 1
    */
    private static float calculateQuadSpline(float s, float c, float e, float t) {
        // Quadratic Bernstein weights are (1-t)^2, 2t(1-t) and t^2. Example: s = 0, c = 10, e = 0
        // at t = 0.5 give 0 + 5 + 0 = 5, half the control value.
        float a1 = (float) ((1.0 - t) * (1.0 - t) * s);
        float a2 = (float) (2.0 * t * (1 - t) * c);
        float a3 = t * t * e;
        return a1 + a2 + a3;
    }

    public static Point bezier(Point startPoint, Point cPoint, Point endPoint, float t) {
        int x, y;
        // Each axis is truncated toward zero, so 4.9 becomes 4 and -4.9 becomes -4.
        x = (int) calculateQuadSpline(startPoint.x, cPoint.x, endPoint.x, t);
        y = (int) calculateQuadSpline(startPoint.y, cPoint.y, endPoint.y, t);
        return new Point(x, y);
    }

    /*
     获取贝塞尔曲线
     @param startPoint 为起始点
     @param cPoint 为控制点
     @param endPoint 为终点
     */
    public static List<Point> bezier(Point startPoint, Point cPoint, Point endPoint) {
        // An integer counter fixes the count at 101 samples, t = 0 to 1. t is taken from the
        // counter rather than summed, so the last sample is exactly t = 1, the end point.
        int steps = 100;
        List<Point> list = new ArrayList<Point>();
        float tStep = 1f / steps;
        float t = 0;
        for (int i = 0; i <= steps; i++, t = i * tStep) {
            int x, y;
            x = (int) calculateQuadSpline(startPoint.x, cPoint.x, endPoint.x, t);
            y = (int) calculateQuadSpline(startPoint.y, cPoint.y, endPoint.y, t);
            list.add(new Point(x, y));
        }
        return list;
    }


    // 求直线和圆交点的算法
    public JPoint getCircleAndLineCross(float px, float py, float cx,
                                        float cy, float radius) {
        // Walks from p toward c for dis - radius, landing at distance radius from the center on
        // the line through both points. Example: p (0,0), c (10,0) and radius 4 give dis 10, radio
        // 0.6 and (6,0). p must differ from c and px must differ from cx.
        float dx = cx - px;
        float dis = (float) Math.sqrt(Math.pow(dx, 2)
                + Math.pow((cy - py), 2));
        float radio = (dis - radius) / dis;
        float x = px + dx * radio;
        Line line = getLine(cx, cy, px, py);
        float y = line.k * x + line.b;
        return new JPoint(x, y);
    }


    /**
     * 根据已知点返回（近似）贝塞尔曲线
     *
     * @param points
     * @return
     */
    public static Path buildSmoothPath(List<JPoint> points) {
        Path path = new Path();
        float curvature = 0.2f;
        // With fewer than two points the path stays empty, without even a moveTo.
        if (points.size() > 1) {
            // Each point gets a tangent scaled by curvature. The first and last points use a
            // one-sided difference, and inner points use the difference between their two
            // neighbours. dx and dy are written into the caller's JPoint objects.
            for (int j = 0; j < points.size(); j++) {
                JPoint curPoint = points.get(j);
                if (j == 0) {
                    JPoint next = points.get(j + 1);
                    curPoint.dx = (next.x - curPoint.x) * curvature;
                    curPoint.dy = (next.y - curPoint.y) * curvature;
                } else if (j == points.size() - 1) {
                    JPoint prev = points.get(j - 1);
                    curPoint.dx = (curPoint.x - prev.x) * curvature;
                    curPoint.dy = (curPoint.y - prev.y) * curvature;
                } else {
                    JPoint next = points.get(j + 1);
                    JPoint prev = points.get(j - 1);
                    curPoint.dx = (next.x - prev.x) * curvature;
                    curPoint.dy = (next.y - prev.y) * curvature;
                }
                // Segment j uses prev.dx and prev.dy, which were set in the previous iteration.
                // Example: (0,0), (10,0), (20,10) give tangents (2,0), (4,2) and (2,2), so the
                // first segment is cubicTo(2,0, 6,-2, 10,0).
                if (j == 0) {
                    path.moveTo(curPoint.x, curPoint.y);
                } else {
                    JPoint prev = points.get(j - 1);
                    path.cubicTo(prev.x + prev.dx, prev.y + prev.dy,
                            curPoint.x - curPoint.dx, curPoint.y
                                    - curPoint.dy, curPoint.x, curPoint.y);

                }
            }
        }
        return path;
    }

    /**
     * Wraps the varargs array in a list, so the JPoint objects passed in get their dx and dy
     * overwritten.
     */
    public static Path buildSmoothPath(JPoint... points) {
        return buildSmoothPath(Arrays.asList(points));
    }


}
