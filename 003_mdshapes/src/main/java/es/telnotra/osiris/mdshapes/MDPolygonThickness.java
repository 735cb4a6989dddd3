package es.telnotra.osiris.mdshapes;

import java.awt.geom.Point2D;

/**
 * This class handles open polylines drawn with a thickness, as the control
 * polygon or the stroked polygon of a curved slit.
 */
public class MDPolygonThickness extends MDPolygon {

    /** Longest mitre, in half thicknesses, at sharp joints */
    private static final double MITRE_LIMIT = 10;

    private final double thickness;

    /**
     * Constructor
     * @param name The name of the shape
     * @param position The position of the shape
     * @param orientation The orientation of the shape
     * @param relativePoints The points relative to the position
     * @param closed If the path is closed
     * @param thickness The full thickness of the line
     */
    public MDPolygonThickness(String name, Point2D.Double position, double orientation,
            Point2D.Double[] relativePoints, boolean closed, double thickness) {
        super(name, position, orientation, relativePoints, closed);
        this.thickness = thickness;
    }

    /**
     * Constructor from a polygon, whose name, position, orientation, points
     * and closed flag are taken.
     * @param poly The polygon
     * @param thickness The full thickness of the line
     */
    public MDPolygonThickness(MDPolygon poly, double thickness) {
        this(poly.getName(), poly.getPosition(), poly.getOrientation(),
                poly.getRelativePoints(), poly.isClosed(), thickness);
    }

    /**
     * Gets the outline of the line with its thickness: a closed polygon of
     * 2N points for N points, the left side (+thickness/2) from the first to
     * the last point, then the right side back from the last to the first.
     * Joints are mitred, ends are cut square.
     * @return The outline, with the same name, position and orientation
     */
    public MDPolygon getOutlineMDPolygon() {
        Point2D.Double[] points = getRelativePoints();
        int n = points.length;
        double half = thickness / 2;
        Point2D.Double[] outline = new Point2D.Double[2 * n];
        for (int i = 0; i < n; i++) {
            double[] in = direction(points, i, -1);
            double[] out = direction(points, i, 1);
            if (in == null) {
                in = out;
            }
            if (out == null) {
                out = in;
            }
            double offX = 0;
            double offY = 0;
            if (in != null) {
                // left normals of both segments; the mitre goes along their mean
                double mx = -in[1] - out[1];
                double my = in[0] + out[0];
                double len = Math.hypot(mx, my);
                double scale = half;
                if (len < 1e-12) {
                    // the line turns back: offset along the incoming normal
                    mx = -in[1];
                    my = in[0];
                } else {
                    mx /= len;
                    my /= len;
                    scale = half / Math.max(mx * -in[1] + my * in[0], 1 / MITRE_LIMIT);
                }
                offX = mx * scale;
                offY = my * scale;
            }
            outline[i] = new Point2D.Double(points[i].x + offX, points[i].y + offY);
            outline[2 * n - 1 - i] = new Point2D.Double(points[i].x - offX, points[i].y - offY);
        }
        return new MDPolygon(getName(), getPosition(), getOrientation(), outline, true);
    }

    /**
     * The unit direction of the line at point i, towards the next distinct
     * point (step 1) or coming from the previous one (step -1).
     * @return {dx, dy}, or null if there is no such point
     */
    private static double[] direction(Point2D.Double[] points, int i, int step) {
        for (int j = i + step; j >= 0 && j < points.length; j += step) {
            double dist = points[i].distance(points[j]);
            if (dist > 0) {
                return new double[] {(points[j].x - points[i].x) * step / dist,
                    (points[j].y - points[i].y) * step / dist};
            }
        }
        return null;
    }

    @Override
    public Object clone(String name) {
        return new MDPolygonThickness(name, (Point2D.Double) getPosition().clone(),
                getOrientation(), copyRelativePoints(), isClosed(), thickness);
    }
}
