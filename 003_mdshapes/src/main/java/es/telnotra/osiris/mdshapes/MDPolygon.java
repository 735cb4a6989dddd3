package es.telnotra.osiris.mdshapes;

import es.telnotra.osiris.utils.PointUtils;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class handles polygons (and polylines, when not closed)
 */
public class MDPolygon extends MDShape {

    /** Distance to an edge under which a point counts as inside */
    private static final double EDGE_TOLERANCE = 1e-9;

    private Point2D.Double[] relativePoints;
    private boolean closed;

    /**
     * Constructor
     * @param name The name of the shape
     * @param position The position of the shape
     * @param orientation The orientation of the shape
     * @param relativePoints The points relative to the position (kept, not copied)
     * @param closed If true, the last point joins the first one
     */
    public MDPolygon(String name, Point2D.Double position, double orientation,
            Point2D.Double[] relativePoints, boolean closed) {
        super(name, position, orientation);
        this.relativePoints = relativePoints;
        this.closed = closed;
    }

    /**
     * @return The relative points array of this polygon (not a copy)
     */
    public Point2D.Double[] getRelativePoints() {
        return relativePoints;
    }

    public void setRelativePoints(Point2D.Double[] relativePoints) {
        this.relativePoints = relativePoints;
        setChanged();
        notifyObservers();
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Sets the parameters of this polygon with a single notification.
     * @param position The position of the shape
     * @param orientation The orientation of the shape
     * @param relativePoints The points relative to the position
     */
    public void setParameters(Point2D.Double position, double orientation,
            Point2D.Double[] relativePoints) {
        this.relativePoints = relativePoints;
        super.setParameters(position, orientation);
    }

    /**
     * Gets the distance for this path, includes the last segment
     * if this path is closed
     * @return The distance
     */
    public double getPathDistance() {
        double ret = 0;
        for (int i = 1; i < relativePoints.length; i++) {
            ret += relativePoints[i - 1].distance(relativePoints[i]);
        }
        if (closed && relativePoints.length > 1) {
            ret += relativePoints[relativePoints.length - 1].distance(relativePoints[0]);
        }
        return ret;
    }

    /**
     * Gets a copy of this polygon whose edges (the closing one too) are split
     * into segments not longer than maxSegmentLength. The vertices are kept.
     * @param maxSegmentLength The maximum length of a segment
     * @return The new polygon
     */
    public MDPolygon cloneStrokedMaxSegmentLength(double maxSegmentLength) {
        ArrayList<Point2D.Double> points = new ArrayList<>();
        int n = relativePoints.length;
        int edges = closed ? n : n - 1;
        for (int i = 0; i < n; i++) {
            Point2D.Double from = relativePoints[i];
            points.add((Point2D.Double) from.clone());
            if (i < edges) {
                Point2D.Double to = relativePoints[(i + 1) % n];
                int pieces = (int) Math.ceil(from.distance(to) / maxSegmentLength);
                for (int k = 1; k < pieces; k++) {
                    double t = (double) k / pieces;
                    points.add(new Point2D.Double(from.x + (to.x - from.x) * t,
                            from.y + (to.y - from.y) * t));
                }
            }
        }
        return new MDPolygon(getName(), getPosition(), getOrientation(),
                points.toArray(new Point2D.Double[points.size()]), closed);
    }

    @Override
    public Point2D.Double[] getAbsolutePoints() {
        Point2D.Double[] ret = new Point2D.Double[relativePoints.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = toAbsolute(relativePoints[i].x, relativePoints[i].y);
        }
        return ret;
    }

    @Override
    public MDRectangle getRotatedBounds() {
        return MDShape.getRotatedBounds(new MDShape[] {this});
    }

    @Override
    public Rectangle2D.Double getBounds() {
        return getBounds(getAbsolutePoints());
    }

    /**
     * Checks if an absolute point is inside the polygon or on its border
     */
    @Override
    public boolean containsPoint(Point2D.Double p) {
        Point2D.Double[] points = getAbsolutePoints();
        for (int i = 0; i < points.length; i++) {
            Point2D.Double next = points[(i + 1) % points.length];
            if (segmentDistance(points[i], next, p) <= EDGE_TOLERANCE) {
                return true;
            }
        }
        return toPath(points).contains(p);
    }

    /**
     * The distance from p to the segment a-b, without the cancellation of
     * Line2D.ptSegDist for points on the segment
     */
    private static double segmentDistance(Point2D.Double a, Point2D.Double b, Point2D.Double p) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double len2 = dx * dx + dy * dy;
        double t = (len2 == 0) ? 0 : ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
    }

    @Override
    public double getArea() {
        double ret = 0;
        for (int i = 0; i < relativePoints.length; i++) {
            Point2D.Double p = relativePoints[i];
            Point2D.Double q = relativePoints[(i + 1) % relativePoints.length];
            ret += p.x * q.y - q.x * p.y;
        }
        return Math.abs(ret) / 2;
    }

    /**
     * @return A copy of the relative points
     */
    protected Point2D.Double[] copyRelativePoints() {
        Point2D.Double[] ret = new Point2D.Double[relativePoints.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (Point2D.Double) relativePoints[i].clone();
        }
        return ret;
    }

    @Override
    public Object clone() {
        return clone(getName());
    }

    @Override
    public Object clone(String name) {
        return new MDPolygon(name, (Point2D.Double) getPosition().clone(),
                getOrientation(), copyRelativePoints(), closed);
    }

    @Override
    public Element toXML(Document doc) {
        Element ret = super.toXML(doc);
        ret.setAttribute("closed", Boolean.toString(closed));
        Element pointsNode = doc.createElement("RelativePoints");
        pointsNode.setAttribute("count", Integer.toString(relativePoints.length));
        for (Point2D.Double p : relativePoints) {
            pointsNode.appendChild(PointUtils.point2DToXML(p, doc, "Point"));
        }
        ret.appendChild(pointsNode);
        return ret;
    }
}
