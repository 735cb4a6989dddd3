package es.telnotra.osiris.mdshapes;

import java.awt.geom.Point2D;

/**
 * This class handles closed polygons of four points, as a rectangle becomes
 * when converted to another space. The points follow the MDRectangle corner
 * order: p0-p1 and p3-p2 along the width, p0-p3 and p1-p2 along the height.
 */
public class MDQuadriLateral extends MDPolygon {

    /**
     * Constructor
     * @param name The name of the shape
     * @param position The position of the shape
     * @param orientation The orientation of the shape
     * @param relativePoints The four points relative to the position
     */
    public MDQuadriLateral(String name, Point2D.Double position, double orientation,
            Point2D.Double[] relativePoints) {
        super(name, position, orientation, relativePoints, true);
    }

    /**
     * Gets the rectangle that best fits this quadrilateral: mean width and
     * height of opposite sides, oriented as the mean width direction. It keeps
     * the name and position of this shape.
     * @return The rectangle
     */
    public MDRectangle getBestFitRectangle() {
        Point2D.Double[] p = getRelativePoints();
        double w = (p[0].distance(p[1]) + p[3].distance(p[2])) / 2;
        double h = (p[0].distance(p[3]) + p[1].distance(p[2])) / 2;
        double dx = (p[1].x - p[0].x) + (p[2].x - p[3].x);
        double dy = (p[1].y - p[0].y) + (p[2].y - p[3].y);
        return new MDRectangle(getName(), getPosition(),
                getOrientation() + Math.atan2(dy, dx), w, h);
    }

    @Override
    public Object clone(String name) {
        return new MDQuadriLateral(name, (Point2D.Double) getPosition().clone(),
                getOrientation(), copyRelativePoints());
    }
}
