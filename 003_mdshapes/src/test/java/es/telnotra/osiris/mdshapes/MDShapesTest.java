/*
 * Checks the shape classes through the results their callers see: the corner order and rotated
 * bounds of a rectangle, the outline of a thick curve, containment and overlap (which MDShape
 * decides with Area subtraction and intersection after a bounding-box pretest), the splitting of
 * polygon edges, the best-fit rectangle of a quadrilateral and the monotone-chain convex hull.
 * Each test builds its own shapes, so the tests share no state. Only the last test registers an
 * observer.
 */
package es.telnotra.osiris.mdshapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Observable;

import org.junit.Test;

public class MDShapesTest {

    /**
     * Tolerance for exact geometry; checks near mitres or sampled curves pass their own looser
     * delta.
     */
    private static final double EPS = 1e-9;

    private static Point2D.Double p(double x, double y) {
        return new Point2D.Double(x, y);
    }

    private static void assertPoint(double x, double y, Point2D.Double actual) {
        assertEquals(x, actual.x, EPS);
        assertEquals(y, actual.y, EPS);
    }

    /**
     * Four points at orientation 0 that rise to (10,10), drop to (20,-10) and end on the x axis at
     * 30; the flag and the trailing 0.05 are passed through unchanged.
     */
    private static MDCubicCurveThickness curve(Point2D.Double position, double thickness) {
        return new MDCubicCurveThickness("curve", position, 0,
                new Point2D.Double[] {p(0, 0), p(10, 10), p(20, -10), p(30, 0)}, false, thickness, 0.05);
    }

    /** The shapes as the slit checker and the FOVs use them. */
    @Test
    public void shapesGiveCornersOutlinesOverlapAndContainment() {
        // rotated rectangle: corners in order, W/H kept in its own frame
        MDRectangle rect = new MDRectangle("slit", p(10, 5), Math.toRadians(90), 4, 2);
        // With cos 0 and sin 1, toAbsolute maps the first corner (-2,-1) to (10+1, 5-2) = (11,3)
        // and the second corner (2,-1) to (11,7), so the corners go along the width first.
        Point2D.Double[] corners = rect.getAbsolutePoints();
        assertPoint(11, 3, corners[0]);
        assertPoint(11, 7, corners[1]);
        assertPoint(9, 7, corners[2]);
        assertPoint(9, 3, corners[3]);
        // Bounds of the corner polygon stay in the rectangle's own frame, so W and H come back
        // unswapped although the absolute box is 2 wide and 4 high.
        MDRectangle bounds = rect.getMDPolygon().getRotatedBounds();
        assertEquals(4, bounds.getW(), EPS);
        assertEquals(2, bounds.getH(), EPS);
        assertEquals(Math.toRadians(90), bounds.getOrientation(), EPS);
        assertPoint(10, 5, bounds.getPosition());

        // thick curve: closed outline of 2N points at half the thickness from the stroked curve
        MDCubicCurveThickness curve = curve(p(-15, 0), 2);
        Point2D.Double[] line = curve.getStrokedMDPolygon().getAbsolutePoints();
        MDPolygon outline = curve.getStrokedOutlineMDPolygon();
        Point2D.Double[] out = outline.getAbsolutePoints();
        assertTrue(outline.isClosed());
        assertEquals(2 * line.length, out.length);
        for (Point2D.Double o : out) {
            double d = Double.MAX_VALUE;
            for (int i = 1; i < line.length; i++) {
                d = Math.min(d, Line2D.ptSegDist(line[i - 1].x, line[i - 1].y, line[i].x, line[i].y, o.x, o.y));
            }
            // half the thickness, a bit more at the outer mitre corners
            assertTrue(d > 1 - 1e-9 && d < 1.01);
        }
        // The outline's ends are offsets of the first curve point on both sides, so at a square
        // end they lie the full thickness 2 apart.
        assertEquals(2, out[0].distance(out[out.length - 1]), 1e-6);
        // the enlarged outline moves both square ends outwards along the curve
        MDPolygon enlarged = (MDPolygon) curve.getEnlargedOutlineShapes(4)[0];
        assertEquals(out[0].x - 2 * Math.cos(Math.PI / 4), enlarged.getAbsolutePoints()[0].x, 0.1);
        assertTrue(enlarged.getBounds().width > outline.getBounds().width + 2.5);

        // mask area as MaskFOV builds it contains the slits, not one over its edge
        MDPolygon mask = new MDRectangle("mask", p(0, 0), 0, 100, 100).getMDPolygon().cloneStrokedMaxSegmentLength(2);
        MDEllipse ellipse = new MDEllipse("circ", p(0, 0), 0, 10, 4);
        // The area is pi times the half axes, 5 and 2.
        assertEquals(Math.PI * 5 * 2, ellipse.getArea(), EPS);
        assertTrue(mask.containsShape(rect));
        assertTrue(mask.containsShape(ellipse));
        assertTrue(mask.containsShape(curve));
        // A rectangle 4 wide centred at x=49 reaches x=51, past the mask side at 50, so the Area
        // subtraction leaves a sliver and containsShape is false.
        assertFalse(mask.containsShape(new MDRectangle("edge", p(49, 0), 0, 4, 2)));

        // a box in the ellipse's bounds but off the ellipse: probable, not real overlap
        MDRectangle nearEllipse = new MDRectangle("near", p(4.6, 1.8), 0, 1, 1);
        assertTrue(ellipse.isProbablyOverlapping(nearEllipse));
        assertFalse(ellipse.isOverlapping(nearEllipse));
        assertTrue(ellipse.isOverlapping(new MDRectangle("cross", p(6, 0), 0, 4, 1)));
        // touching sides do not overlap
        MDRectangle left = new MDRectangle("l", p(0, 0), 0, 2, 2);
        MDRectangle right = new MDRectangle("r", p(2, 0), 0, 2, 2);
        assertTrue(left.isProbablyOverlapping(right));
        assertFalse(left.isOverlapping(right));
        // the thick curve overlaps through its thickness only
        assertTrue(curve.isOverlapping(new MDRectangle("on", p(-15, 0.8), 0, 0.2, 0.2)));
        assertFalse(curve.isProbablyOverlapping(new MDRectangle("far", p(30, 30), 0, 1, 1)));
    }

    @Test
    public void curveContourAndEnlargedBoundsFollowTheirArguments() {
        MDCubicCurveThickness curve = curve(p(0, 0), 2);
        double thin = curve.getPolygonWithThickness(1).getBounds().height;
        assertTrue(curve.getPolygonWithThickness(3).getBounds().height > thin + 1.5);
        double plain = curve.getEnlargedBounds(0).getW();
        assertTrue(curve.getEnlargedBounds(4).getW() > plain + 2);
        double high = curve.getEnlargedBounds(4).getH();
        // The same enlargement of 4 is measured before and after, so any growth in height comes
        // from the new thickness.
        curve.setThickness(4);
        assertTrue(curve.getEnlargedBounds(4).getH() > high + 1.5);
    }

    @Test
    public void strokedCloneSplitsEveryEdgeAndKeepsVertices() {
        Point2D.Double[] square = {p(0, 0), p(10, 0), p(10, 10), p(0, 10)};
        MDPolygon closed = new MDPolygon("sq", p(1, 1), 0.3, square, true);
        MDPolygon stroked = closed.cloneStrokedMaxSegmentLength(3);
        Point2D.Double[] pts = stroked.getRelativePoints();
        // Each edge of length 10 with a limit of 3 needs 4 segments, giving 4 points per edge (a
        // vertex and 3 inner points) and 16 in all, with vertex i at index 4i.
        assertEquals(16, pts.length);
        for (int i = 0; i < 4; i++) {
            assertPoint(square[i].x, square[i].y, pts[4 * i]);
        }
        for (int i = 0; i < pts.length; i++) {
            assertTrue(pts[i].distance(pts[(i + 1) % pts.length]) <= 3);
        }
        assertEquals(40, stroked.getPathDistance(), EPS);
        assertEquals("sq", stroked.getName());
        assertEquals(0.3, stroked.getOrientation(), 0);
        // an open polyline has no closing edge to split
        assertEquals(13, new MDPolygon("open", p(0, 0), 0, square, false)
                .cloneStrokedMaxSegmentLength(3).getRelativePoints().length);
    }

    @Test
    public void bestFitRectangleKeepsNameAndPosition() {
        // a rectangle converted without distortion fits back to itself
        MDRectangle rect = new MDRectangle("slit", p(3, 4), Math.toRadians(30), 6, 2);
        MDQuadriLateral quad = new MDQuadriLateral("slit", p(3, 4), Math.toRadians(30),
                rect.getMDPolygon().getRelativePoints());
        MDRectangle fit = quad.getBestFitRectangle();
        assertEquals(6, fit.getW(), EPS);
        assertEquals(2, fit.getH(), EPS);
        assertEquals(Math.toRadians(30), fit.getOrientation(), EPS);

        // a distorted one: mean side lengths, mean width direction, same name and position
        Point2D.Double position = p(100, 200);
        MDQuadriLateral skew = new MDQuadriLateral("skew", position, 0.5,
                new Point2D.Double[] {p(-2, -1), p(2, -1), p(2, 4), p(-2, 1)});
        MDRectangle skewFit = skew.getBestFitRectangle();
        // Widths are 4 (p0-p1) and 5 (p3-p2), mean 4.5; heights are 2 (p0-p3) and 5 (p1-p2), mean
        // 3.5; the summed width vectors give dx 8 and dy 3, hence atan2(3,8).
        assertEquals(4.5, skewFit.getW(), EPS);
        assertEquals(3.5, skewFit.getH(), EPS);
        assertEquals(0.5 + Math.atan2(3, 8), skewFit.getOrientation(), EPS);
        assertEquals("skew", skewFit.getName());
        // getBestFitRectangle passes on getPosition(), which returns the shape's own position
        // object, so the same object is expected here.
        assertSame(position, skewFit.getPosition());
    }

    @Test
    public void convexHullEnclosesShapesByTheirOutlines() {
        MDEllipse ellipse = new MDEllipse("e", p(0, 0), 0, 4, 4);
        MDCubicCurveThickness curve = curve(p(10, 0), 2);
        MDPolygon inner = new MDPolygon("in", p(0, 0), 0, new Point2D.Double[] {p(5, 0), p(6, 1), p(5, 1)}, true);
        Point2D.Double position = p(5, 0);
        MDPolygon hull = MDShape.getConvexHull(new MDShape[] {ellipse, curve, inner}, position);
        assertTrue(hull.isClosed());
        assertSame(position, hull.getPosition());
        assertEquals(0, hull.getOrientation(), 0);
        assertTrue(hull.containsShape(ellipse));
        assertTrue(hull.containsShape(curve));
        assertTrue(hull.containsPoly(curve.getStrokedOutlineMDPolygon()));
        for (Point2D.Double v : hull.getAbsolutePoints()) {
            // The triangle lies between the ellipse and the curve, inside the hull, so the
            // monotone chain drops its corners and no hull vertex falls inside it.
            assertFalse(inner.containsPoint(v));
        }
        // the square's interior point is no hull vertex
        MDPolygon square = new MDPolygon("sq", p(0, 0), 0,
                new Point2D.Double[] {p(0, 0), p(2, 0), p(1, 1), p(2, 2), p(0, 2)}, true);
        // The dent point (1,1) is popped in both chains by a non-positive cross product; the upper
        // chain ends back at (0,0), which count = k - 1 drops, leaving 4 vertices.
        assertEquals(4, MDShape.getConvexHull(new MDShape[] {square}, p(0, 0)).getRelativePoints().length);
    }

    @Test
    public void subCurveAndChangesGoThroughTheCurveParameter() {
        MDCubicCurveThickness curve = curve(p(0, 0), 1);
        double length = curve.getPathDistance();
        MDCubicCurve sub = curve.getSubCurve(0.25, 0.75);
        Point2D.Double[] s = sub.getRelativePoints();
        Point2D.Double start = curve.pointOnCurve(0.25 * length);
        Point2D.Double end = curve.pointOnCurve(0.75 * length);
        assertPoint(start.x, start.y, s[0]);
        assertPoint(end.x, end.y, s[3]);
        Point2D.Double mid = curve.pointOnCurve(0.5 * length);
        // The middle of the 0.25 to 0.75 part, measured along the sub curve's own length, must be
        // the point half way along the whole curve.
        Point2D.Double subMid = sub.pointOnCurve(0.5 * sub.getPathDistance());
        assertPoint(mid.x, mid.y, subMid);

        // one notification per change, and the curve drops its cached length
        final int[] notified = {0};
        curve.addObserver((Observable o, Object arg) -> notified[0]++);
        // MDShape.setParameters notifies once. An override that set the position and the
        // orientation through their separate setters would notify once per setter and break the
        // count of 1.
        curve.setParameters(p(1, 1), 0.2, sub.getRelativePoints(), 2);
        assertEquals(1, notified[0]);
        // The new points form the sub curve, about half the old length, so a stale cached length
        // would fail this bound.
        assertTrue(curve.getPathDistance() < length * 0.75);
    }
}
