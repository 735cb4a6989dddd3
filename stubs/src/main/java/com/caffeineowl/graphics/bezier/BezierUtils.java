/* Stand-in for caffeineowl's com.caffeineowl.graphics.bezier.BezierUtils (not served by any registry): only what the Mask Designer calls. */
package com.caffeineowl.graphics.bezier;

import com.caffeineowl.graphics.bezier.flatnessalgos.ConvexHullSubdivCriterion;

import java.awt.geom.CubicCurve2D;
import java.util.ArrayList;

/** Splitting and subdivision of cubic Bézier curves (de Casteljau). */
public final class BezierUtils {

    /** Halving stops at this depth whatever the criterion says (2^20 pieces). */
    private static final int MAX_HALVING_DEPTH = 20;

    private BezierUtils() {
    }

    /**
     * Splits a curve at the parameters t (ascending, in [0, 1]).
     * @param curve the curve to split
     * @param t the split parameters of the whole curve
     * @param out where to put the t.length+1 pieces, or null; piece i runs from
     * t[i-1] to t[i] (piece 0 from 0, the last one to 1)
     * @return out, or a new array if it was null or too short
     */
    public static CubicCurve2D[] splitCurve(CubicCurve2D curve, double[] t, CubicCurve2D[] out) {
        if (out == null || out.length < t.length + 1) {
            out = new CubicCurve2D[t.length + 1];
        }
        CubicCurve2D.Double rest = new CubicCurve2D.Double();
        rest.setCurve(curve);
        double done = 0;
        for (int i = 0; i < t.length; i++) {
            double local = (done >= 1) ? 0 : (t[i] - done) / (1 - done);
            CubicCurve2D.Double left = new CubicCurve2D.Double();
            CubicCurve2D.Double right = new CubicCurve2D.Double();
            subdivide(rest, local, left, right);
            out[i] = left;
            rest = right;
            done = t[i];
        }
        out[t.length] = rest;
        return out;
    }

    /**
     * Halves the curve recursively until every piece satisfies the criterion.
     * @return the pieces, contiguous and in curve order
     */
    public static CubicCurve2D[] adaptiveHalving(CubicCurve2D curve, ConvexHullSubdivCriterion criterion) {
        ArrayList<CubicCurve2D> pieces = new ArrayList<>();
        CubicCurve2D.Double start = new CubicCurve2D.Double();
        start.setCurve(curve);
        halve(start, criterion, 0, pieces);
        return pieces.toArray(new CubicCurve2D[pieces.size()]);
    }

    private static void halve(CubicCurve2D.Double curve, ConvexHullSubdivCriterion criterion,
            int depth, ArrayList<CubicCurve2D> pieces) {
        if (depth >= MAX_HALVING_DEPTH || !criterion.shouldSubdivide(curve)) {
            pieces.add(curve);
            return;
        }
        CubicCurve2D.Double left = new CubicCurve2D.Double();
        CubicCurve2D.Double right = new CubicCurve2D.Double();
        subdivide(curve, 0.5, left, right);
        halve(left, criterion, depth + 1, pieces);
        halve(right, criterion, depth + 1, pieces);
    }

    /** De Casteljau split of c at parameter t into left [0, t] and right [t, 1]. */
    private static void subdivide(CubicCurve2D c, double t, CubicCurve2D left, CubicCurve2D right) {
        double x01 = lerp(c.getX1(), c.getCtrlX1(), t), y01 = lerp(c.getY1(), c.getCtrlY1(), t);
        double x12 = lerp(c.getCtrlX1(), c.getCtrlX2(), t), y12 = lerp(c.getCtrlY1(), c.getCtrlY2(), t);
        double x23 = lerp(c.getCtrlX2(), c.getX2(), t), y23 = lerp(c.getCtrlY2(), c.getY2(), t);
        double x012 = lerp(x01, x12, t), y012 = lerp(y01, y12, t);
        double x123 = lerp(x12, x23, t), y123 = lerp(y12, y23, t);
        double x = lerp(x012, x123, t), y = lerp(y012, y123, t);
        double x3 = c.getX2(), y3 = c.getY2();
        left.setCurve(c.getX1(), c.getY1(), x01, y01, x012, y012, x, y);
        right.setCurve(x, y, x123, y123, x23, y23, x3, y3);
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }
}
