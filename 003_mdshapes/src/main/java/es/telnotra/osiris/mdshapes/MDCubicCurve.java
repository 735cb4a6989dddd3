package es.telnotra.osiris.mdshapes;

import com.caffeineowl.graphics.bezier.BezierUtils;
import com.caffeineowl.graphics.bezier.flatnessalgos.ConvexHullSubdivCriterion;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * This class handles bezier cubic curves
 * @see java.awt.geom.CubicCurve2D
 * @see MDShape
 */
public class MDCubicCurve extends MDPolygon {

    private double strokeMaxFlatness = 1.0; // The stroked MDPolygon max flatness.

    private MDPolygon boundaryPolygon; //The cubic curve boundaries


    //Polygon approximation of the original cubic curve

    private MDPolygon strokedPolygon;
    private MDPolygon ctrlMDPolygon;
    
    // The contour of the cubic curve with thickness
    private MDPolygon polygonWithThickness;
    private double polygonThickness;
    
    private double pathDistance;
    private boolean validPathDistance = false;

    private CubicCurve2D.Double cubicCurve2D;
    
    
    /**
     * Clears every cached shape derived from the control points or the flatness, so each getter
     * rebuilds from current values on its next call. The superclass change handling still runs
     * first.
     */
    @Override
    protected synchronized void setChanged() {
        super.setChanged();
        validPathDistance = false;
        boundaryPolygon = null;
        strokedPolygon = null;
        ctrlMDPolygon = null;
        polygonWithThickness = null;
        cubicCurve2D = null;
    }
    
    
    
    /**
     * Always returns exactly four slots. Extra input points are dropped, and slots past a shorter
     * input stay null. Every later access reads indices 0 to 3.
     */
    private static Point2D.Double[] calculateRelativePoints(Point2D.Double[] relativePoints) {

        Point2D.Double[] points = new Point2D.Double[4];

        int count = Math.min(relativePoints.length, points.length);
        System.arraycopy(relativePoints, 0, points, 0, count);

        return points;
    }


    /**
     * This method gets a part of the cubic curve. The returned sub-curve goes
     * between the points at the given curve parameters.
     * @param initPathPoint The curve parameter (0 to 1) of the initial point
     * @param endPathPoint The curve parameter (0 to 1) of the end point
     * @return The sub-curve
     */
    public MDCubicCurve getSubCurve(double initPathPoint, double endPathPoint) {
        Point2D.Double[] points = new Point2D.Double[4];

        CubicCurve2D.Double thisCurve = getCubicCurve2DCtrl();
        double[] params = {initPathPoint,endPathPoint};
        // Two split parameters give up to three pieces. The piece between them goes in the middle
        // slot, and index 0 is used when that slot comes back empty.
        CubicCurve2D[] subCurves = new CubicCurve2D.Double[3];
        subCurves = BezierUtils.splitCurve(thisCurve, params, subCurves);
        int index = 0;
        if(subCurves[1] != null) index = 1;

        points[0] = (Point2D.Double)subCurves[index].getP1();
        points[1] = (Point2D.Double)subCurves[index].getCtrlP1();
        points[2] = (Point2D.Double)subCurves[index].getCtrlP2();
        points[3] = (Point2D.Double)subCurves[index].getP2();

        // The sub-curve keeps this curve's name, position, orientation, closed flag and flatness.
        return new MDCubicCurve(getName(),getPosition(),getOrientation(),
                        points,isClosed(),getStrokeMaxFlatness());
    }


    /**
     * Constructor
     * @param name The name of the shape
     * @param position The position of the shape
     * @param orientation The orientation of the shape
     * @param relativePoints The non absolute points of this shape. The first point is at the relative point 0,0
     * @param closed If it should be true, the path is concatenated to the initial point
     * @param strokeMaxFlatness The max flatness used to aproximate the cubic curve
     */
    public MDCubicCurve(String name, Point2D.Double position,
        double orientation, Point2D.Double[] relativePoints, boolean closed,
        double strokeMaxFlatness) {

        super(name, position, orientation, calculateRelativePoints(relativePoints),
                closed); 

        this.strokeMaxFlatness = strokeMaxFlatness;
    }


    public double getStrokeMaxFlatness() {
        return strokeMaxFlatness;
    }

    public void setStrokeMaxFlatness(double strokeMaxFlatness) {
        this.strokeMaxFlatness = strokeMaxFlatness;
        setChanged();
    }



    @Override
    public Object clone() {
        return new MDCubicCurve(getName(),getPosition(),getOrientation(),
                        getRelativePoints(),isClosed(),getStrokeMaxFlatness());
    }


    @Override
    public Object clone(String name) {
        return new MDCubicCurve(name,getPosition(),getOrientation(),
                        getRelativePoints(),isClosed(),getStrokeMaxFlatness());
    }


    /**
     * Gets the distance for this path, includes the last segment
     * if this path is closed
     * @return The distance
     */
    @Override
    public double getPathDistance() {
        // The length is measured on the stroked polygon, so it depends on strokeMaxFlatness.
        // setChanged resets the flag.
        if(!validPathDistance) {
            this.pathDistance = getStrokedMDPolygon().getPathDistance();
            this.validPathDistance = true;
        }
        return pathDistance;
    }
    
    
    
    /**
     * Gets the contour of the MDCubicCurve with the given thickness
     * @param thickness The cutting loop thickness
     * @return The MDPolygon with the contour
     */
    public MDPolygon getPolygonWithThickness(double thickness) { 
        // The cache holds one thickness only. Asking for a different thickness rebuilds it and
        // replaces the stored one.
        if(polygonWithThickness == null || thickness != polygonThickness) {
            CubicCurve2D.Double theCurve = new CubicCurve2D.Double(getRelativePoints()[0].x,getRelativePoints()[0].y,
                getRelativePoints()[1].x,getRelativePoints()[1].y,
                getRelativePoints()[2].x,getRelativePoints()[2].y,
                getRelativePoints()[3].x,getRelativePoints()[3].y);
            // The flatness here is fixed at 1.5 rather than strokeMaxFlatness, so the vertex count
            // does not follow the stroke setting.
            PathIterator pi = theCurve.getPathIterator(null,1.5);
            ArrayList thePoints = new ArrayList(10);
            double[] coords;
            int flag;
            while(!pi.isDone()) {
                coords = new double[6];
                flag = pi.currentSegment(coords);
                // A flattened iterator emits only move and line segments. Each one contributes one
                // vertex, stored as Float, which rounds coordinates to float precision.
                if(flag == PathIterator.SEG_MOVETO) {
                    thePoints.add(new Float(coords[0]));
                    thePoints.add(new Float(coords[1]));
                } else if(flag == PathIterator.SEG_LINETO) {
                    thePoints.add(new Float(coords[0]));
                    thePoints.add(new Float(coords[1]));
                }
                pi.next();
            }
            // Flattening always yields a move plus at least one line, so points is at least 2. The
            // last-point step below reads index points-2 and needs this.
            int points = thePoints.size() / 2;
            double[] x1 = new double[points];
            double[] y1 = new double[points];
            int index = 0;
            for(int i = 0; i < points; i++) {
                x1[i] = ((Float)thePoints.get(index++)).doubleValue();
                y1[i] = ((Float)thePoints.get(index++)).doubleValue();
            }
            thePoints.clear();
            double[] boundaries1x = new double[points];
            double[] boundaries1y = new double[points];
            double[] boundaries2x = new double[points];
            double[] boundaries2y = new double[points];
            
            double lineLength = 0;
            double scale = 0;
            // Each vertex is offset by half the thickness along the normal (dy, -dx) of its
            // outgoing segment. For example, segment (0,0)->(4,0) with thickness 2 gives scale
            // 0.5, side 1 at (0,-1) and side 2 at (0,1).
            for(int i = 0; i < (points - 1); i++) {
                lineLength = Point2D.distance(x1[i],y1[i],x1[i+1],y1[i+1]);
                scale = thickness / lineLength;
                
                
                boundaries1x[i] = (((y1[i+1] - y1[i]) / 2) * scale) + x1[i];
                boundaries1y[i] = (((x1[i] - x1[i+1]) / 2) * scale) + y1[i];
                
                boundaries2x[i] = (((y1[i] - y1[i+1]) / 2) * scale) + x1[i];
                boundaries2y[i] = (((x1[i+1] - x1[i]) / 2) * scale) + y1[i];
            }
            // The last vertex has no outgoing segment, so it reuses the previous vertex's offset,
            // translated to the last point.
            boundaries1x[points-1] = boundaries1x[points-2] - x1[points-2] + x1[points-1];
            boundaries1y[points-1] = boundaries1y[points-2] - y1[points-2] + y1[points-1];
            boundaries2x[points-1] = boundaries2x[points-2] - x1[points-2] + x1[points-1];
            boundaries2y[points-1] = boundaries2y[points-2] - y1[points-2] + y1[points-1];
            
            
            // 2*points+1 vertices: both sides at the start, side 1 forward to the end, side 2 at
            // the end, then side 2 back to the start. boundaries2[0] therefore appears first and
            // last. With 3 points that is 7 vertices.
            Point2D.Double[] finalPoints = new Point2D.Double[2+(points-1)+1+(points-1)];
            int count = 0;
            finalPoints[count++] = new Point2D.Double(boundaries2x[0],boundaries2y[0]);
            finalPoints[count++] = new Point2D.Double(boundaries1x[0],boundaries1y[0]);
            
            for(int i = 0; i < (points-1); i++) finalPoints[count++] = new Point2D.Double(boundaries1x[i+1],boundaries1y[i+1]);
            finalPoints[count++] = new Point2D.Double(boundaries2x[points-1],boundaries2y[points-1]);
            for(int i = (points-1); i > 0; i--) finalPoints[count++] = new Point2D.Double(boundaries2x[i-1],boundaries2y[i-1]);
            
            polygonWithThickness = new MDPolygon(getName(),getPosition(),getOrientation(),finalPoints,isClosed());
            polygonThickness = thickness;
        }
        return polygonWithThickness;
    }

    

    /**
     * Gets the polygon formed by the control points
     * @return The control polygon
     */
    public MDPolygon getCtrlMDPolygon() {
        // Built from the four control points, not from points on the curve.
        if(ctrlMDPolygon == null) {
            ctrlMDPolygon = new MDPolygon(getName(), getPosition(), getOrientation(),
                getRelativePoints(), isClosed());
        }
        return ctrlMDPolygon;
    }

    /**
     * Callers receive the cached instance itself, and it is rebuilt only after setChanged.
     */
    public CubicCurve2D.Double getCubicCurve2DCtrl() {
        if(cubicCurve2D == null) {
            CubicCurve2D.Double ret = new CubicCurve2D.Double();
            Point2D.Double[] points = getRelativePoints();
            ret.setCurve(points[0], points[1], points[2], points[3]);
            cubicCurve2D = ret;
        }
        return cubicCurve2D;
    }



    /**
     * Calculates the MDPolygon aproximation of this cubic curve.
     * @param flatness The MDPolygon max flatness.
     * @return The MDPolygon
     */

    private MDPolygon calculateStrokedMDPolygon(double flatness) {

        CubicCurve2D.Double curve = getCubicCurve2DCtrl();
        ConvexHullSubdivCriterion crit = new ConvexHullSubdivCriterion(flatness);
        // Each sub-curve contributes its start point and both control points. Neighbours share
        // endpoints, so only the final end point is appended: n sub-curves give 3n+1 vertices (2
        // give 7). Control points therefore appear as polygon vertices.
        CubicCurve2D[] curves = BezierUtils.adaptiveHalving(curve, crit);
        Point2D.Double[] points = new Point2D.Double[curves.length*3 + 1];

        for (int i = 0; i < curves.length; i++) {
            points[i * 3] = (Point2D.Double)curves[i].getP1();
            points[i * 3 + 1] = (Point2D.Double)curves[i].getCtrlP1();
            points[i * 3 + 2] = (Point2D.Double)curves[i].getCtrlP2();
        }
        points[curves.length*3] = (Point2D.Double)curves[curves.length-1].getP2();

        return new MDPolygon(getName(), getPosition(), getOrientation(),
            points, isClosed());
    }

    /**
     * Gets the MDPolygon aproximation if the MDCubicCurve is parametrized to
     * generate one
     * @return The MDPolygon equivalent. If it was invalid the polygon generated
     * otherwise it is the stored one.
     */

    public MDPolygon getStrokedMDPolygon() {

        if(strokedPolygon == null) {
            strokedPolygon = calculateStrokedMDPolygon(this.strokeMaxFlatness);
        }
        return strokedPolygon;
    }

    public MDPolygon getStrokedMDPolygon(double strokeMaxFlatness) {
        // Only the curve's own flatness reuses the cache. Any other value is computed on every
        // call and never stored.
        if(strokeMaxFlatness == this.strokeMaxFlatness) return getStrokedMDPolygon();
        else
        return calculateStrokedMDPolygon(strokeMaxFlatness);
    }


    /**
     * Gets the bounding rectangle of the cubic curve as an MDPolygon.
     * @return The MDPolygon
     */

    public MDPolygon getBoundaryPolygon() {

        if(boundaryPolygon == null) {
            CubicCurve2D.Double theCurve = new CubicCurve2D.Double(getRelativePoints()[0].x,getRelativePoints()[0].y,
                getRelativePoints()[1].x,getRelativePoints()[1].y,
                getRelativePoints()[2].x,getRelativePoints()[2].y,
                getRelativePoints()[3].x,getRelativePoints()[3].y);
            // The rectangle stays axis-aligned in relative coordinates. The corners run from
            // (minX, minY) through (maxX, minY) and (maxX, maxY) to (minX, maxY).
            Rectangle2D bounds = theCurve.getBounds2D();
            Point2D.Double[] finalPoints = new Point2D.Double[4];
            finalPoints[0] = new Point2D.Double(bounds.getX(),bounds.getY());
            finalPoints[1] = new Point2D.Double(bounds.getX()+bounds.getWidth(),bounds.getY());
            finalPoints[2] = new Point2D.Double(bounds.getX()+bounds.getWidth(),bounds.getY()+bounds.getHeight());
            finalPoints[3] = new Point2D.Double(bounds.getX(),bounds.getY()+bounds.getHeight());
            boundaryPolygon = new MDPolygon(getName(),getPosition(),getOrientation(),
                finalPoints,isClosed());
        }
        return boundaryPolygon;
    }


     /**
     * Returns a curve to shape representation of the cubic curve.
     * @return The shape representation of the cubic curve
     */

    private CubicCurve2D.Double curveToShape() {
        Point2D.Double[] points = getRelativePoints();
        return new CubicCurve2D.Double(points[0].x,points[0].y,
                points[1].x,points[1].y,points[2].x,points[2].y,points[3].x,points[3].y);
    }

    /**
     * Returns the relative point at the curve parameter given by the distance as
     * a fraction of this curve's path distance (as getSubCurve takes it).
     * @param pointOnPath The distance in the curve. Must be between 0 and equal or minor
     * to this MDCubicCurve's path.
     * @return The point
     */

    public Point2D.Double pointOnCurve(double pointOnPath) {
        double length = getPathDistance();
        // The distance maps linearly to t, not by arc length: 5 on a length of 20 gives t = 0.25.
        // That point is generally not 5 units along the curve.
        double t = pointOnPath / length;

        // Power-basis coefficients, so the point is a*t^3 + b*t^2 + c*t + P0. For x control values
        // 0,1,2,3 this gives c=3, b=0, a=0, i.e. x = 3t.
        double cx = 3 * (getRelativePoints()[1].x - getRelativePoints()[0].x);
        double bx = 3 * (getRelativePoints()[2].x - getRelativePoints()[1].x) - cx;
        double ax = getRelativePoints()[3].x - getRelativePoints()[0].x - cx - bx;

        double cy = 3 * (getRelativePoints()[1].y - getRelativePoints()[0].y);
        double by = 3 * (getRelativePoints()[2].y - getRelativePoints()[1].y) - cy;
        double ay = getRelativePoints()[3].y - getRelativePoints()[0].y - cy - by;

        double tSquared = t * t;
        double tCubed = tSquared * t;
        return new Point2D.Double(
                (ax*tCubed) + (bx*tSquared) + (cx*t) + getRelativePoints()[0].x,
                (ay*tCubed) + (by*tSquared) + (cy*t) + getRelativePoints()[0].y);
    }
}
