/*
 * Adds a stroke thickness to a cubic curve and turns the curve into outline polygons. The parent
 * flattens the curve with getStrokedMDPolygon, MDPolygonThickness turns that polyline into an
 * outline, and the outline then acts as the shape's outline shapes and rotated bounds. Two results
 * depend on thickness, the stroked outline and the enlarged bounds, and both are cached until
 * setChanged or setThickness clears them. getEnlargedOutlineShapes lengthens each outline polygon
 * at both ends, and getEnlargedBounds measures that enlarged set.
 */
package es.telnotra.osiris.mdshapes;

import java.awt.geom.Point2D;

public class MDCubicCurveThickness extends MDCubicCurve {

    private double thickness;
    /**
     * Bounds of the enlarged outline for the extraLength held in enlargedBoundsLength; null means
     * they must be rebuilt.
     */
    private MDRectangle enlargedBounds;
    private double enlargedBoundsLength;
    /**
     * Outline built at the curve's own strokeMaxFlatness; other flatness values are never stored
     * here.
     */
    private MDPolygon strokedOutlineMDPolygon;

    @Override
    protected synchronized void setChanged() {
        // The parent drops the stroked polygon these two caches come from, so both must go too or
        // they would outlive a change of points or flatness.
        super.setChanged();
        this.enlargedBounds = null;
        this.strokedOutlineMDPolygon = null;
    }

    public MDCubicCurveThickness(String name, Point2D.Double position,
            double orientation, Point2D.Double[] ctrlPoints,  boolean closed,
            double thickness, double strokeMaxFlatness) {

        super(name, position, orientation, ctrlPoints, closed, strokeMaxFlatness);
        this.thickness = thickness;
    }

    public double getThickness() {
        return thickness;
    }

    public void setThickness(double thickness) {
        this.thickness = thickness;
        // Only the caches that depend on thickness are cleared; the parent's flattened curve and
        // control polygon stay valid.
        this.strokedOutlineMDPolygon = null;
        this.enlargedBounds = null;
    }



    @Override
    public Object clone() {
        return clone(getName());
    }

    @Override
    public Object clone(String name) {
        // Copies each point and the position so the clone shares no Point2D objects with this
        // curve.
        Point2D.Double[] originPoints = getRelativePoints();
        Point2D.Double[] destPoints = new Point2D.Double[originPoints.length];
        for(int i = 0; i < originPoints.length; i++) {
            destPoints[i] = (Point2D.Double)originPoints[i].clone();
        }
        return new MDCubicCurveThickness(name, (Point2D.Double)getPosition().clone(),
                getOrientation(), destPoints, isClosed(), getThickness(),
                getStrokeMaxFlatness());
    }


    /**
     * Gets the outline of the control polygon with this curve's thickness
     * @return The outline MDPolygon
     */

    public MDPolygon getOutlineMDPolygon() {
        // Built from the control points, not the flattened curve, as an open polygon; a new object
        // is made on every call.
        MDPolygonThickness poly = new MDPolygonThickness(getName()+
                "_outline_MDPolygon", getPosition(), getOrientation(),
                getRelativePoints(), false, thickness);
        return poly.getOutlineMDPolygon();
    }

    public MDPolygon getStrokedOutlineMDPolygon() {

        if(strokedOutlineMDPolygon == null) {
            MDPolygon strokedPoly = getStrokedMDPolygon();
            MDPolygonThickness strokedPolyThickness = new MDPolygonThickness(
                    strokedPoly, thickness);
            this.strokedOutlineMDPolygon =
                    strokedPolyThickness.getOutlineMDPolygon();
        }
        return strokedOutlineMDPolygon;
    }

    public MDPolygon getStrokedOutlineMDPolygon(double strokeMaxFlatness) {

        // The cached outline is only valid for the curve's own flatness
        if(strokedOutlineMDPolygon == null || (strokeMaxFlatness != getStrokeMaxFlatness())) {
            // Computed without being stored, either for a different flatness or when no cached
            // outline exists yet.
            MDPolygon strokedPoly = getStrokedMDPolygon(strokeMaxFlatness);
            MDPolygonThickness strokedPolyThickness = new MDPolygonThickness(
                    strokedPoly, thickness);
            return strokedPolyThickness.getOutlineMDPolygon();
        }
        return strokedOutlineMDPolygon;
    }

    public MDShape[] getOutlineShapes() {
        MDShape[] ret = new MDShape[1];
        ret[0] = getStrokedOutlineMDPolygon();
        return ret;
    }

    public MDShape[] getOutlineShapes(double strokeMaxValue) {
        MDShape[] ret = new MDShape[1];
        ret[0] = getStrokedOutlineMDPolygon(strokeMaxValue);
        return ret;
    }

    /**
     * Get the different outlineShapes enlarged by a defined length
     * @param extraLength The length to enlarge the shape
     * @return The enlarged original outlineShapes
     */

    public MDShape[] getEnlargedOutlineShapes(double extraLength) {
        // this needs a MDPolygon to enlarge ...
        MDShape[] outlineShapes = getOutlineShapes();

        MDShape[] ret = new MDShape[outlineShapes.length];
        for(int i = 0; i < outlineShapes.length; i++) {
            // Cubic curves pass through unchanged; any other shape is cast to MDPolygon.
            if(outlineShapes[i] instanceof MDCubicCurve) {
                ret[i] = outlineShapes[i];
                continue;
            }
            MDPolygon thisShape = (MDPolygon)outlineShapes[i];
            // We need to enlarge the polygon
            Point2D.Double[] pointsOrig = thisShape.getRelativePoints();
            // Copies are moved below, so the outline returned by getRelativePoints is not altered.
            Point2D.Double[] points = new Point2D.Double[pointsOrig.length];
            for(int j = 0; j < points.length; j++) {
                points[j] = (Point2D.Double)pointsOrig[j].clone();
            }

            // The code treats points 0 and n-1 as one end of the outline. Both move by
            // extraLength/2 away from the direction of point 0 toward point 1.
            Point2D.Double initOpeningPoint = points[0];
            Point2D.Double secondOpeningPoint = points[1];
            Point2D.Double endOpeningPoint = points[points.length-1];

            double deltaSecondX = secondOpeningPoint.x - initOpeningPoint.x;
            double deltaSecondY = secondOpeningPoint.y - initOpeningPoint.y;
            double angleSecond = Math.atan2(deltaSecondY,deltaSecondX);

            // Adding PI reverses the heading. For example, with point 0 at (0,0), point 1 at
            // (10,0) and extraLength 4, the shift is (-2, about 0).
            double newDeltaY = (extraLength / 2) * Math.sin(Math.PI+angleSecond);
            double newDeltaX = (extraLength / 2) * Math.cos(Math.PI+angleSecond);

            initOpeningPoint.x += newDeltaX;
            initOpeningPoint.y += newDeltaY;
            endOpeningPoint.x += newDeltaX;
            endOpeningPoint.y += newDeltaY;

            // Points n/2-1 and n/2 are treated as the other end. With 8 points these are 3 and 4,
            // and they move opposite to the direction from point 4 to point 5. This needs at least
            // three points.
            int startingClosingIndex = (points.length/2)-1;
            Point2D.Double initClosingPoint = points[startingClosingIndex];
            Point2D.Double endClosingPoint = points[startingClosingIndex+1];
            Point2D.Double secondClosingPoint = points[startingClosingIndex+2];

            deltaSecondX = secondClosingPoint.x - endClosingPoint.x;
            deltaSecondY = secondClosingPoint.y - endClosingPoint.y;
            angleSecond = Math.atan2(deltaSecondY,deltaSecondX);

            newDeltaY = (extraLength / 2) * Math.sin(Math.PI+angleSecond);
            newDeltaX = (extraLength / 2) * Math.cos(Math.PI+angleSecond);

            initClosingPoint.x += newDeltaX;
            initClosingPoint.y += newDeltaY;
            endClosingPoint.x += newDeltaX;
            endClosingPoint.y += newDeltaY;

            ret[i] = new MDPolygon(thisShape.getName(),
                    thisShape.getPosition(), thisShape.getOrientation(),
                    points, thisShape.isClosed());
        }
        return ret;
    }


    private static double defaultStrokeValue = 0.8;

    @Override
    public MDRectangle getRotatedBounds() {
        // Bounds come from the thick stroked outline, so they include the thickness and not only
        // the curve.
        return MDShape.getRotatedBounds(getOutlineShapes());
    }

    public MDRectangle getEnlargedBounds(double extraLength) {
        // Only the last extraLength is remembered, so alternating between two lengths rebuilds the
        // bounds each time.
        if(enlargedBounds == null || extraLength != enlargedBoundsLength) {
            enlargedBounds = MDShape.getRotatedBounds(
                getEnlargedOutlineShapes(extraLength));
            enlargedBoundsLength = extraLength;
        }
        return enlargedBounds;
    }

    public void setParameters(Point2D.Double position, double orientation,
            Point2D.Double[] points, double thickness) {
        // Unlike setThickness, this clears no thickness caches itself before passing the position,
        // orientation and points to the parent.
        this.thickness = thickness;
        super.setParameters(position, orientation, points);
    }
}
