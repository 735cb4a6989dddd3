package es.telnotra.osiris.mdshapes;

import diva.util.java2d.Polygon2D;

import es.telnotra.osiris.utils.PointUtils;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Observable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class of the Mask Designer shapes. A shape has a name, a position and
 * an orientation (radians, counter-clockwise). Its points are relative to the
 * position in a frame rotated by the orientation:
 * absolute = position + R(orientation) * relative.
 * Observers are notified on every change.
 */
public abstract class MDShape extends Observable {

    private final String name;
    private Point2D.Double position;
    private double orientation;

    /**
     * Constructor
     * @param name The name of the shape
     * @param position The position of the shape (kept, not copied)
     * @param orientation The orientation of the shape in radians
     */
    protected MDShape(String name, Point2D.Double position, double orientation) {
        this.name = name;
        this.position = position;
        this.orientation = orientation;
    }

    public String getName() {
        return name;
    }

    /**
     * @return The position object of this shape (not a copy)
     */
    public Point2D.Double getPosition() {
        return position;
    }

    public double getOrientation() {
        return orientation;
    }

    public void setPosition(Point2D.Double position) {
        this.position = position;
        setChanged();
        notifyObservers();
    }

    public void setOrientation(double orientation) {
        this.orientation = orientation;
        setChanged();
        notifyObservers();
    }

    /**
     * Sets position and orientation with a single notification.
     * @param position The position of the shape (kept, not copied)
     * @param orientation The orientation of the shape in radians
     */
    public void setParameters(Point2D.Double position, double orientation) {
        this.position = position;
        this.orientation = orientation;
        setChanged();
        notifyObservers();
    }

    /**
     * Converts a point relative to this shape into an absolute one.
     * @param x The relative x
     * @param y The relative y
     * @return A new absolute point
     */
    protected Point2D.Double toAbsolute(double x, double y) {
        double cos = Math.cos(orientation);
        double sin = Math.sin(orientation);
        return new Point2D.Double(position.x + cos * x - sin * y,
                position.y + sin * x + cos * y);
    }

    /**
     * Converts an absolute point into one relative to this shape.
     * @param p The absolute point
     * @return A new relative point
     */
    protected Point2D.Double toRelative(Point2D.Double p) {
        double cos = Math.cos(orientation);
        double sin = Math.sin(orientation);
        double dx = p.x - position.x;
        double dy = p.y - position.y;
        return new Point2D.Double(cos * dx + sin * dy, -sin * dx + cos * dy);
    }

    /**
     * @return New absolute points of this shape, each call
     */
    public abstract Point2D.Double[] getAbsolutePoints();

    /**
     * @return The bounds of this shape in its own rotated frame: W along its
     * x axis, H along its y axis, centred on the bounding box
     */
    public abstract MDRectangle getRotatedBounds();

    /**
     * @return The axis aligned bounds of the absolute shape
     */
    public abstract Rectangle2D.Double getBounds();

    public abstract boolean containsPoint(Point2D.Double p);

    /**
     * Checks if all the points of a polygon are inside this one
     */
    public boolean containsPoly(MDPolygon poly) {
        for (Point2D.Double p : poly.getAbsolutePoints()) {
            if (!containsPoint(p)) {
                return false;
            }
        }
        return true;
    }

    public abstract double getArea();

    @Override
    public abstract Object clone();

    public abstract Object clone(String name);

    /**
     * Checks if a shape lies completely inside this one.
     * @param shape The shape to check
     * @return true if no part of the shape is outside this one
     */
    public boolean containsShape(MDShape shape) {
        Area outside = toArea(shape);
        outside.subtract(toArea(this));
        return outside.isEmpty();
    }

    /**
     * Cheap overlapping test: the bounding boxes meet. It gives no false
     * negatives.
     * @param shape The other shape
     * @return false if the shapes can not overlap
     */
    public boolean isProbablyOverlapping(MDShape shape) {
        Rectangle2D.Double a = getBounds(outlinePoints(this));
        Rectangle2D.Double b = getBounds(outlinePoints(shape));
        return a.x <= b.x + b.width && b.x <= a.x + a.width
                && a.y <= b.y + b.height && b.y <= a.y + a.height;
    }

    /**
     * Checks if the interiors of both shapes intersect.
     * @param shape The other shape
     * @return true if they share some area
     */
    public boolean isOverlapping(MDShape shape) {
        Area common = toArea(this);
        common.intersect(toArea(shape));
        return !common.isEmpty();
    }

    /**
     * The points that outline a shape: the stroked outline of a cubic curve
     * with thickness, the absolute points of any other shape (the rotated
     * bounds corners of an ellipse).
     */
    private static Point2D.Double[] outlinePoints(MDShape shape) {
        if (shape instanceof MDCubicCurveThickness) {
            return ((MDCubicCurveThickness) shape).getStrokedOutlineMDPolygon().getAbsolutePoints();
        }
        return shape.getAbsolutePoints();
    }

    /**
     * The region covered by a shape: an ellipse is exact, the other shapes are
     * the polygon of their outline points.
     */
    private static Area toArea(MDShape shape) {
        if (shape instanceof MDEllipse) {
            MDEllipse ellipse = (MDEllipse) shape;
            AffineTransform tx = AffineTransform.getTranslateInstance(
                    ellipse.getPosition().x, ellipse.getPosition().y);
            tx.rotate(ellipse.getOrientation());
            return new Area(tx.createTransformedShape(new Ellipse2D.Double(
                    -ellipse.getW() / 2, -ellipse.getH() / 2, ellipse.getW(), ellipse.getH())));
        }
        return new Area(toPath(outlinePoints(shape)));
    }

    /**
     * @return The closed path through the points
     */
    static Path2D.Double toPath(Point2D.Double[] points) {
        Path2D.Double path = new Path2D.Double(Path2D.WIND_NON_ZERO, points.length + 1);
        for (int i = 0; i < points.length; i++) {
            if (i == 0) {
                path.moveTo(points[i].x, points[i].y);
            } else {
                path.lineTo(points[i].x, points[i].y);
            }
        }
        if (points.length > 0) {
            path.closePath();
        }
        return path;
    }

    /**
     * @return The axis aligned bounds of the points
     */
    static Rectangle2D.Double getBounds(Point2D.Double[] points) {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        for (Point2D.Double p : points) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Gets the rectangle that encloses the absolute points of all the shapes,
     * in the rotated frame of the first one.
     * @param shapes The shapes, at least one
     * @return The rotated bounds
     */
    public static MDRectangle getRotatedBounds(MDShape[] shapes) {
        double orient = shapes[0].getOrientation();
        double cos = Math.cos(orient);
        double sin = Math.sin(orient);
        double minU = Double.POSITIVE_INFINITY;
        double minV = Double.POSITIVE_INFINITY;
        double maxU = Double.NEGATIVE_INFINITY;
        double maxV = Double.NEGATIVE_INFINITY;
        for (MDShape shape : shapes) {
            for (Point2D.Double p : shape.getAbsolutePoints()) {
                double u = cos * p.x + sin * p.y;
                double v = -sin * p.x + cos * p.y;
                minU = Math.min(minU, u);
                minV = Math.min(minV, v);
                maxU = Math.max(maxU, u);
                maxV = Math.max(maxV, v);
            }
        }
        double u = (minU + maxU) / 2;
        double v = (minV + maxV) / 2;
        Point2D.Double center = new Point2D.Double(cos * u - sin * v, sin * u + cos * v);
        return new MDRectangle(shapes[0].getName() + "_rotated_bounds", center, orient,
                maxU - minU, maxV - minV);
    }

    /**
     * Gets the convex hull of the shapes (of the outline of a cubic curve
     * with thickness).
     * @param shapes The shapes
     * @param position The position of the hull
     * @return A closed polygon at the position, orientation 0
     */
    public static MDPolygon getConvexHull(MDShape[] shapes, Point2D.Double position) {
        ArrayList<Point2D.Double> all = new ArrayList<>();
        for (MDShape shape : shapes) {
            all.addAll(Arrays.asList(outlinePoints(shape)));
        }
        Point2D.Double[] points = all.toArray(new Point2D.Double[all.size()]);
        Arrays.sort(points, Comparator.<Point2D.Double>comparingDouble(p -> p.x).thenComparingDouble(p -> p.y));

        // Monotone chain: lower hull then upper hull, counter-clockwise
        Point2D.Double[] hull = new Point2D.Double[2 * points.length];
        int k = 0;
        for (int i = 0; i < points.length; i++) {
            while (k >= 2 && cross(hull[k - 2], hull[k - 1], points[i]) <= 0) {
                k--;
            }
            hull[k++] = points[i];
        }
        for (int i = points.length - 2, lower = k + 1; i >= 0; i--) {
            while (k >= lower && cross(hull[k - 2], hull[k - 1], points[i]) <= 0) {
                k--;
            }
            hull[k++] = points[i];
        }
        int count = Math.max(k - 1, Math.min(points.length, 1));
        Point2D.Double[] relativePoints = new Point2D.Double[count];
        for (int i = 0; i < count; i++) {
            relativePoints[i] = new Point2D.Double(hull[i].x - position.x, hull[i].y - position.y);
        }
        return new MDPolygon("convexHull", position, 0, relativePoints, true);
    }

    private static double cross(Point2D.Double o, Point2D.Double a, Point2D.Double b) {
        return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
    }

    /**
     * Gets the shape as a closed polygon of its absolute points.
     * @return The polygon
     */
    public Polygon2D.Double getPolygon() {
        Polygon2D.Double ret = new Polygon2D.Double();
        Point2D.Double[] points = getAbsolutePoints();
        ret.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < points.length; i++) {
            ret.lineTo(points[i].x, points[i].y);
        }
        ret.closePath();
        return ret;
    }

    /**
     * Debug output of the shape.
     * @param doc The document that creates the nodes
     * @return The MDShape node
     */
    public Element toXML(Document doc) {
        Element ret = doc.createElement("MDShape");
        ret.setAttribute("type", getClass().getSimpleName());
        ret.setAttribute("name", getName());
        ret.appendChild(PointUtils.point2DToXML(getPosition(), doc, "Position"));
        Element orientNode = doc.createElement("Orientation");
        orientNode.setTextContent(Double.toString(getOrientation()));
        ret.appendChild(orientNode);
        return ret;
    }
}
