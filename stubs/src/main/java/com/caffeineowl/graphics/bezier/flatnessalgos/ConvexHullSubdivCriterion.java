/* Stand-in for caffeineowl's com.caffeineowl.graphics.bezier.flatnessalgos.ConvexHullSubdivCriterion (not served by any registry): only what the Mask Designer calls. */
package com.caffeineowl.graphics.bezier.flatnessalgos;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;

/**
 * A curve is flat enough when its convex hull (that of its control points) is
 * thinner than the tolerance: both control points lie within it of the chord.
 */
public class ConvexHullSubdivCriterion {

    private final double tolerance;

    public ConvexHullSubdivCriterion(double tolerance) {
        this.tolerance = tolerance;
    }

    /** @return true if the curve must be split further */
    public boolean shouldSubdivide(CubicCurve2D curve) {
        double d1 = Line2D.ptSegDist(curve.getX1(), curve.getY1(), curve.getX2(), curve.getY2(),
                curve.getCtrlX1(), curve.getCtrlY1());
        double d2 = Line2D.ptSegDist(curve.getX1(), curve.getY1(), curve.getX2(), curve.getY2(),
                curve.getCtrlX2(), curve.getCtrlY2());
        return Math.max(d1, d2) > tolerance;
    }
}
