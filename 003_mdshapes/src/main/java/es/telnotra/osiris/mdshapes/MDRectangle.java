package es.telnotra.osiris.mdshapes;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class handles rectangles. The position is the centre; W runs along
 * the rotated x axis and H along the rotated y axis.
 */
public class MDRectangle extends MDShape {

    /** Distance outside the sides under which a point counts as inside */
    private static final double EDGE_TOLERANCE = 1e-9;

    private double w;
    private double h;

    /**
     * Constructor
     * @param name The name of the shape
     * @param position The centre of the rectangle
     * @param orientation The orientation of the shape
     * @param w The width of the rectangle (along its x axis)
     * @param h The height of the rectangle (along its y axis)
     */
    public MDRectangle(String name, Point2D.Double position, double orientation,
            double w, double h) {
        super(name, position, orientation);
        this.w = w;
        this.h = h;
    }

    /**
     * Constructor of a rectangle anchored at the end of its width, as the
     * barbs of an arrow: the rectangle runs from the position backwards
     * along its x axis.
     * @param name The name of the shape
     * @param position The middle of the end side (x = w/2) if endAnchored, the
     * centre otherwise
     * @param orientation The orientation of the shape
     * @param w The width of the rectangle (along its x axis)
     * @param h The height of the rectangle (along its y axis)
     * @param endAnchored If the position is the end of the rectangle
     */
    public MDRectangle(String name, Point2D.Double position, double orientation,
            double w, double h, boolean endAnchored) {
        this(name, endAnchored ? endToCenter(position, orientation, w) : position,
                orientation, w, h);
    }

    private static Point2D.Double endToCenter(Point2D.Double end, double orientation, double w) {
        return new Point2D.Double(end.x - Math.cos(orientation) * w / 2,
                end.y - Math.sin(orientation) * w / 2);
    }

    public double getW() {
        return w;
    }

    public double getH() {
        return h;
    }

    /**
     * Sets the parameters of this rectangle.
     * @param position The centre of the rectangle
     * @param orientation The orientation of the shape
     * @param w The width of the rectangle
     * @param h The height of the rectangle
     */
    public void setParameters(Point2D.Double position, double orientation,
            double w, double h) {
        this.w = w;
        this.h = h;
        super.setParameters(position, orientation);
    }

    /**
     * @return The corners relative to the centre, starting at (-w/2,-h/2) and
     * going first along the width
     */
    private Point2D.Double[] getRelativeCorners() {
        return new Point2D.Double[] {
            new Point2D.Double(-w / 2, -h / 2),
            new Point2D.Double(w / 2, -h / 2),
            new Point2D.Double(w / 2, h / 2),
            new Point2D.Double(-w / 2, h / 2)};
    }

    /**
     * Gets the rectangle as a closed polygon of its corners.
     * @return The polygon
     */
    public MDPolygon getMDPolygon() {
        return new MDPolygon(getName(), getPosition(), getOrientation(),
                getRelativeCorners(), true);
    }

    @Override
    public Point2D.Double[] getAbsolutePoints() {
        Point2D.Double[] ret = getRelativeCorners();
        for (int i = 0; i < ret.length; i++) {
            ret[i] = toAbsolute(ret[i].x, ret[i].y);
        }
        return ret;
    }

    @Override
    public MDRectangle getRotatedBounds() {
        return new MDRectangle(getName() + "_rotated_bounds", getPosition(),
                getOrientation(), w, h);
    }

    @Override
    public Rectangle2D.Double getBounds() {
        return getBounds(getAbsolutePoints());
    }

    @Override
    public boolean containsPoint(Point2D.Double p) {
        Point2D.Double rel = toRelative(p);
        return Math.abs(rel.x) <= w / 2 + EDGE_TOLERANCE
                && Math.abs(rel.y) <= h / 2 + EDGE_TOLERANCE;
    }

    @Override
    public double getArea() {
        return w * h;
    }

    @Override
    public Object clone() {
        return clone(getName());
    }

    @Override
    public Object clone(String name) {
        return new MDRectangle(name, (Point2D.Double) getPosition().clone(),
                getOrientation(), w, h);
    }

    @Override
    public Element toXML(Document doc) {
        Element ret = super.toXML(doc);

        Element wNode = doc.createElement("width");
        wNode.setTextContent(Double.toString(getW()));
        ret.appendChild(wNode);

        Element hNode = doc.createElement("height");
        hNode.setTextContent(Double.toString(getH()));
        ret.appendChild(hNode);
        return ret;
    }
}
