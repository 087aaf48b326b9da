/*
 * Collects numeric and drawing helpers: linear range mapping, touch hit testing, dp and sp to
 * pixel conversion, line helpers matching JLineUtil's, and a smoothed Path builder over Particle
 * objects with a curvature the caller chooses. It also holds Sin, a sampled sine-wave Path that
 * callers shift sideways or up and down. Sin keeps its phase and vertical offset between calls and
 * rebuilds the whole path after every change.
 */
package com.dalrira.common.util;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Point;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JMath {


    /**
     * 在一个范围里的数值按另一个比例映射到另一个范围里,比如一个尺寸范围为(0,100)的数按比例映射到(200,400)的范围里.
     *
     * @param value     要被映射的数值
     * @param fromLow   要被映射范围的下限
     * @param fromHigh  要被映射范围的上限
     * @param toLow     要映射的范围的下限
     * @param toHigh    要映射的范围的上限
     * @return
     */
    public static double mapValueFromRangeToRange(double value,
                                                  double fromLow, double fromHigh, double toLow, double toHigh) {
        // Maps linearly through the fraction of the source range: 50 in (0,100) mapped to
        // (200,400) gives 0.5 and then 300. Values outside the source range are extrapolated, and
        // fromLow == fromHigh divides by zero, giving infinity or NaN.
        double fromRangeSize = fromHigh - fromLow;
        double toRangeSize = toHigh - toLow;
        double valueScale = (value - fromLow) / fromRangeSize;
        return toLow + (valueScale * toRangeSize);
    }

    public static boolean isCircleHandler(float touchX, float touchY, float cx, float cy, float radius) {
        return touchX <= cx + radius && touchX >= cx - radius && touchY <= cy + radius && touchY >= cy - radius;
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel; at
        // density 1.5, 3 dp gives 4.5 + 0.5 = 5 pixels.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int spToPx(Context context, int sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Same computation as JLineUtil.getLine, including the non-finite slope when the x values are
     * equal.
     */
    public static Line getLine(float x1, float y1, float x2, float y2) {
        // 方程 K=(y2-y1)/(x2-x1) , b=y2-k*x2
        Line line = new Line();
        line.k = (y2 - y1) / (x2 - x1);
        line.b = y2 - line.k * x2;
        return line;
    }

    public static JPoint getLineInnerPoint(float startX, float startY, float endX, float endY, float radio) {
        JPoint point = new JPoint();
        Line line = JMath.getLine(startX, startY, endX, endY);
        float dis = endX - startX;
        float x = startX + dis * radio;
        float y = dis == 0 ? startY + (endY - startY) * radio : line.k * x + line.b;
        point.set(x, y);
        return point;
    }


    /**
     * Same tangent scheme as JLineUtil.buildSmoothPath, but with the curvature supplied by the
     * caller; each Particle's dx and dy are overwritten on the caller's objects. Curvature 0 puts
     * every control point on its anchor, which gives straight segments.
     */
    public static Path buildSmoothPath(float curvature, List<Particle> points) {
        Path path = new Path();
        if (points.size() > 1) {
            for (int j = 0; j < points.size(); j++) {
                Particle curPoint = points.get(j);
                if (j == 0) {
                    Particle next = points.get(j + 1);
                    curPoint.dx = (next.x - curPoint.x) * curvature;
                    curPoint.dy = (next.y - curPoint.y) * curvature;
                } else if (j == points.size() - 1) {
                    Particle prev = points.get(j - 1);
                    curPoint.dx = (curPoint.x - prev.x) * curvature;
                    curPoint.dy = (curPoint.y - prev.y) * curvature;
                } else {
                    Particle next = points.get(j + 1);
                    Particle prev = points.get(j - 1);
                    curPoint.dx = (next.x - prev.x) * curvature;
                    curPoint.dy = (next.y - prev.y) * curvature;
                }
                if (j == 0) {
                    path.moveTo(curPoint.x, curPoint.y);
                } else {
                    Particle prev = points.get(j - 1);
                    path.cubicTo(prev.x + prev.dx, prev.y + prev.dy, curPoint.x - curPoint.dx, curPoint.y
                            - curPoint.dy, curPoint.x, curPoint.y);

                }
            }
        }
        return path;
    }

    public static Path buildSmoothPath(float curvature, Particle... points) {
        return buildSmoothPath(curvature, Arrays.asList(points));
    }

    /**
     * Returns null when the arrays differ in length; otherwise it builds new Particles, so the
     * arrays themselves are not changed.
     */
    public static Path buildSmoothPath(float curvature, float[] x, float[] y) {
        int length = x.length;
        if (length == y.length) {
            List<Particle> particles = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                particles.add(new Particle(x[i], y[i]));
            }
            return buildSmoothPath(curvature, particles);
        }
        return null;
    }


    public static Sin getSinCurve(Point startPoint, Point endPoint) {
        return new Sin(startPoint, endPoint);
    }


    // 振幅A：峰值。
    // 周期T：完成一次周期性变化（例如一次振动）所经历的时间。
    // 频率f：每秒钟完成周期性变化的次数。
    // ω为角速度，ω=2π/T
    // φ为初相位

    public static class Sin {

        /**
         * @param A      振幅的绝对值（如正弦曲线的峰值）
         * @param T      周期
         * @param omega  因此，ω=2π/T
         * @param φ      φ为初相位
         * @params k    纵轴值 判断曲线的凹凸性
         * y=Asin(ωx+φ)+k
         */
        public int A = 16;
        /**
         * omega is computed from period once, when the object is created, so assigning period
         * later does not change the wave.
         */
        public double period = 500;
        private double omega = (2 * Math.PI / period);
        private double fai = 0;
        public float maxK = 200;
        /**
         * minK and K are derived from A when the object is created, giving 32 and 16 with A = 16.
         */
        public float minK = A * 2;
        public float K = A;

        public Path path = new Path();
        public Point mStartPoint;
        public Point mEndPoint;

        float leftRightSpeed = 0.09f;

        public Sin(Point startPoint, Point endPoint) {
            mStartPoint = startPoint;
            mEndPoint = endPoint;
        }

        private final static int X_SPACE = 20;

        /**
         * Samples every X_SPACE pixels from the start x to the end x, inclusive, using y =
         * A*sin(omega*x + fai) + K.
         */
        private void buildPath() {
            float x;
            float y;
            path.reset();
            // Stops at the last step of X_SPACE that does not pass the end x, so the end point is
            // drawn only when the span is a multiple of 20. A start to the right of the end leaves
            // the path empty.
            for (x = (float) mStartPoint.x; x <= mEndPoint.x; x += X_SPACE) {
                y = (float) (A * Math.sin(omega * x + fai) + K);
                if (x == mStartPoint.x) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
        }

        /**
         * @desc A * sin（wx+fi）+k
         * fi变化导致sin移动（相位的变化） 加是反向，减是正向
         */
        public void moveSinWaveToLeft() {
            moveSinWave(true);
        }

        public void moveSinWaveToRight() {
            moveSinWave(false);
        }

        private void moveSinWave(boolean isToLeft) {
            // Resets the phase to 0 once its magnitude exceeds the largest float; otherwise each
            // call moves it by leftRightSpeed and redraws.
            if (Math.abs(fai) > Float.MAX_VALUE) {
                fai = 0;
            } else if (isToLeft) {
                fai += leftRightSpeed;
            } else {
                fai -= leftRightSpeed;
            }
            buildPath();
        }

        /**
         * @desc 移动曲线，k变化导致sin漂移上移和下移 加是向下移，减向上移
         */
        public void moveUpDownSinWave(float radio) {
            // radio 0 puts K at maxK and radio 1 at minK; with the defaults, 0.5 gives 200 - 168 ×
            // 0.5 = 116.
            K = maxK - (maxK - minK) * radio;
            buildPath();
        }


        public void addLeftRightSpeed() {
            leftRightSpeed += 0.01f;
        }


        public void reduceLeftRightSpeed() {
            // No bound is applied, so repeated reductions can make the speed zero or negative,
            // which stops or reverses the sideways moves.
            leftRightSpeed -= 0.01f;
        }

    }



}
