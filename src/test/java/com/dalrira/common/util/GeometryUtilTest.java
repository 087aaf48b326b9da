/*
 * Robolectric tests that pin down the results of the geometry helpers (range mapping, straight
 * lines, the moving sine path, Bezier curves, circle tangents and the circle hit box) and of the
 * package checks, which run against Robolectric's shadow package manager. The tests are
 * independent, and each builds its own inputs. Where exact float values are unsure, the tests
 * compare within small tolerances.
 */
package com.dalrira.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeometryUtilTest {

    @Test
    public void mapsValueBetweenRanges() {
        // 50 lies halfway through 0..100, so the mapped value lies halfway through 200..400, which
        // is 300.
        assertEquals(300, JMath.mapValueFromRangeToRange(50, 0, 100, 200, 400), 1e-9);
    }

    @Test
    public void linesAndTheirInnerPoints() {
        // The line through (0,0) and (10,20) has slope 20/10 = 2 and meets the y axis at 0.
        Line line = JLineUtil.getLine(0, 0, 10, 20);
        assertEquals(2f, line.k, 1e-6f);
        assertEquals(0f, line.b, 1e-6f);
        // A ratio of 0.5 gives the midpoint: (0 + 0.5*10, 0 + 0.5*20) = (5,10).
        JPoint inner = JLineUtil.getLineInnerPoint(0, 0, 10, 20, 0.5f);
        assertEquals(5f, inner.x, 1e-5f);
        assertEquals(10f, inner.y, 1e-5f);
        // isIncrease false steps away from the end point.
        JPoint back = JLineUtil.getLinePoint(0, 0, 10, 20, 0.5f, false);
        // Half the span taken backwards from the start is (0 - 5, 0 - 10).
        assertEquals(-5f, back.x, 1e-5f);
        assertEquals(-10f, back.y, 1e-5f);
        // A vertical line: y moves by radio of its span.
        assertEquals(10f, JLineUtil.getLineInnerPoint(3, 0, 3, 20, 0.5f).y, 1e-5f);
        // Both copies of the helper must agree: half of the 0..20 span is 10.
        assertEquals(10f, JMath.getLineInnerPoint(3, 0, 3, 20, 0.5f).y, 1e-5f);
    }

    @Test
    public void sinWaveIsRebuiltFromItsStartOnEachMove() {
        // Both ends lie on y = 0, and the span runs from x = 100 to x = 200.
        JMath.Sin sin = JMath.getSinCurve(new Point(100, 0), new Point(200, 0));
        RectF bounds = new RectF();
        // Three rounds of moves: if earlier waves stayed in the path, the bounds would widen.
        for (int i = 0; i < 3; i++) {
            sin.moveSinWaveToLeft();
            sin.moveUpDownSinWave(1f);
        }
        sin.path.computeBounds(bounds, true);
        // After moving left three times, the path still starts at the start point's x, 100.
        assertEquals(100f, bounds.left, 1e-3f);
        // Only the last wave, around K = minK, is left; none from the origin or an earlier K.
        assertTrue(bounds.top >= sin.minK - sin.A);
    }

    @Test
    public void bezierCurvesStartAndEndOnTheirEndPoints() {
        Point s = new Point(0, 0), c = new Point(50, 100), e = new Point(100, 0);
        List<Point> quad = JLineUtil.bezier(s, c, e);
        // 101 points means both ends are included: index 0 is the start and index 100 is the end.
        assertEquals(101, quad.size());
        assertEquals(s, quad.get(0));
        assertEquals(e, quad.get(100));
        assertEquals(e, JLineUtil.getCubicBezieLinePoint(s, c, c, e, 1f));
        // At t = 1 only the last value counts, so the inner values of 1 don't matter and the
        // result is 7.
        assertEquals(7, JLineUtil.getQuarticBezierLineValue(3, 1, 1, 1, 7, 1), 1e-9);
        // A quartic curve whose points all coincide stays on that point.
        assertEquals(5, JLineUtil.getQuarticBezierLineValue(5, 5, 5, 5, 5, 0.5), 1e-9);
    }

    @Test
    public void tangentPointsInEachQuadrantAndCircleHitBox() {
        // The larger circle right-up, right-down, left-down and left-up of the smaller one.
        float[][] centres = {{30, -40}, {30, 40}, {-30, 40}, {-30, -40}};
        // Each centre is 50 away from the origin (a 30-40-50 triangle), so the radii of 10 and 30
        // leave room for the outer tangents. The pairs P1-P2 and P4-P3 are checked as the two
        // tangent segments.
        for (float[] big : centres) {
            JCircleUtil.TangencyPoint p = JCircleUtil.getTangencyPoint(0, 0, 10, big[0], big[1], 30);
            assertTangent(p.P1X, p.P1Y, 0, 0, 10, p.P2X, p.P2Y, big[0], big[1], 30);
            assertTangent(p.P4X, p.P4Y, 0, 0, 10, p.P3X, p.P3Y, big[0], big[1], 30);
        }
        // The hit box is the circle's bounding square, edges included.
        assertTrue(JCircleUtil.isCircleHandler(110, 110, 100, 100, 10));
        // 111 is one past 100 + 10, just outside the square.
        assertFalse(JCircleUtil.isCircleHandler(111, 100, 100, 100, 10));
    }

    // a lies on the small circle, b on the big one, and the line a-b meets both radii at right angles.
    private static void assertTangent(double ax, double ay, float x1, float y1, float r,
                                      double bx, double by, float x2, float y2, float R) {
        // Each end point lies on its own circle, within 1e-3.
        assertEquals(r, Math.hypot(ax - x1, ay - y1), 1e-3);
        assertEquals(R, Math.hypot(bx - x2, by - y2), 1e-3);
        // A dot product of zero between the segment and a radius means they meet at right angles;
        // 1e-2 allows for float rounding.
        assertEquals(0, (bx - ax) * (ax - x1) + (by - ay) * (ay - y1), 1e-2);
        assertEquals(0, (bx - ax) * (bx - x2) + (by - ay) * (by - y2), 1e-2);
    }

    @Test
    public void launcherPackagesAndSystemAppChecks() {
        // A MAIN/LAUNCHER match is registered, so the launcher query has one package to return.
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launched";
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, launcher);
        assertTrue(JSystemUtil.getLauncherPkgs(context).contains("com.example.launched"));

        // An updated system package mapped to uid 10123 makes the uid lookup report a system app.
        // An unmapped uid, or an ApplicationInfo whose flags are 0, does not.
        PackageInfo updated = new PackageInfo();
        updated.packageName = "com.example.updated";
        updated.applicationInfo = new ApplicationInfo();
        updated.applicationInfo.packageName = updated.packageName;
        updated.applicationInfo.flags = ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        shadowOf(context.getPackageManager()).installPackage(updated);
        shadowOf(context.getPackageManager()).setPackagesForUid(10123, "com.example.updated");
        assertTrue(JSystemUtil.isSystemApp(10123, context));
        assertFalse(JSystemUtil.isSystemApp(424242, context)); // no package has this uid
        assertFalse(JSystemUtil.isSystemApp(new ApplicationInfo()));

        // 1000 is Android's system uid and counts as core, while 10000, the first app uid, does
        // not.
        ApplicationInfo core = new ApplicationInfo();
        core.uid = 1000;
        assertTrue(JSystemUtil.isSystemCoreApp(core));
        core.uid = 10000;
        assertFalse(JSystemUtil.isSystemCoreApp(core));
    }
}
