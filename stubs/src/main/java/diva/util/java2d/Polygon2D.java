/* Stand-in for diva's diva.util.java2d.Polygon2D (not served by any registry): only what the Mask Designer calls. */
package diva.util.java2d;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A polygon of straight edges built with moveTo/lineTo. Its outline stays open
 * until closePath() is called; filling and hit tests treat it as closed
 * (even-odd rule, as java.awt.Polygon).
 */
public abstract class Polygon2D implements Shape {

    protected boolean closed;

    /** The outline as a path: the first vertex, the others, and the closing edge if closed. */
    protected abstract Path2D toPath();

    public abstract void moveTo(double x, double y);

    public abstract void lineTo(double x, double y);

    public void closePath() {
        closed = true;
    }

    @Override
    public Rectangle getBounds() {
        return toPath().getBounds();
    }

    @Override
    public Rectangle2D getBounds2D() {
        return toPath().getBounds2D();
    }

    @Override
    public boolean contains(double x, double y) {
        return toPath().contains(x, y);
    }

    @Override
    public boolean contains(Point2D p) {
        return toPath().contains(p);
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return toPath().intersects(x, y, w, h);
    }

    @Override
    public boolean intersects(Rectangle2D r) {
        return toPath().intersects(r);
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        return toPath().contains(x, y, w, h);
    }

    @Override
    public boolean contains(Rectangle2D r) {
        return toPath().contains(r);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        return toPath().getPathIterator(at);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return toPath().getPathIterator(at, flatness);
    }

    /** A polygon with double precision vertices. */
    public static class Double extends Polygon2D {

        private double[] coords;
        private int count;

        public Double() {
            this(4);
        }

        /** @param capacity the expected number of vertices */
        public Double(int capacity) {
            coords = new double[2 * Math.max(capacity, 1)];
        }

        /** Starts the polygon at (x, y). */
        @Override
        public void moveTo(double x, double y) {
            count = 0;
            closed = false;
            lineTo(x, y);
        }

        /** Adds the vertex (x, y). */
        @Override
        public void lineTo(double x, double y) {
            if (2 * count + 2 > coords.length) {
                double[] aux = new double[2 * coords.length];
                System.arraycopy(coords, 0, aux, 0, 2 * count);
                coords = aux;
            }
            coords[2 * count] = x;
            coords[2 * count + 1] = y;
            count++;
        }

        @Override
        protected Path2D toPath() {
            Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD, count + 1);
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    path.moveTo(coords[0], coords[1]);
                } else {
                    path.lineTo(coords[2 * i], coords[2 * i + 1]);
                }
            }
            if (closed && count > 0) {
                path.closePath();
            }
            return path;
        }
    }
}
