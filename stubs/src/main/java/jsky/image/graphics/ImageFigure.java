/* Stand-in for JSky's jsky.image.graphics.ImageFigure (not served by any registry): only what the Mask Designer
 * calls. */
package jsky.image.graphics;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import diva.canvas.interactor.SelectionInteractor;
import jsky.graphics.CanvasFigureEvent;
import jsky.graphics.CanvasFigureListener;

/** A shape in screen coordinates drawn over the image: optional fill, optional outline of a given width. */
public class ImageFigure {
    private static final float PICK_WIDTH = 6.0f;

    private Shape shape;
    private final Paint fill;
    private final Paint outline;
    private final float lineWidth;
    private final SelectionInteractor interactor;
    private final List<CanvasFigureListener> listeners = new ArrayList<>();

    /** Made by {@link DivaImageGraphics#makeFigure}. */
    ImageFigure(Shape shape, Paint fill, Paint outline, float lineWidth, SelectionInteractor interactor) {
        this.shape = shape;
        this.fill = fill;
        this.outline = outline;
        this.lineWidth = lineWidth;
        this.interactor = interactor;
    }

    public Shape getShape() {
        return shape;
    }

    /** @return the interactor, null if the figure is inert */
    public SelectionInteractor getInteractor() {
        return interactor;
    }

    public void addCanvasFigureListener(CanvasFigureListener l) {
        listeners.add(l);
    }

    public void removeCanvasFigureListener(CanvasFigureListener l) {
        listeners.remove(l);
    }

    void translate(double dx, double dy) {
        shape = AffineTransform.getTranslateInstance(dx, dy).createTransformedShape(shape);
    }

    /** @return true if (x, y) is inside the shape or near its outline */
    boolean hit(double x, double y) {
        return shape.contains(x, y)
                || new BasicStroke(Math.max(lineWidth, PICK_WIDTH)).createStrokedShape(shape).contains(x, y);
    }

    void paint(Graphics2D g) {
        if (fill != null) {
            g.setPaint(fill);
            g.fill(shape);
        }
        if (outline != null) {
            g.setPaint(outline);
            g.setStroke(new BasicStroke(lineWidth));
            g.draw(shape);
        }
    }

    void fireSelected() {
        CanvasFigureEvent e = new CanvasFigureEvent(this);
        for (CanvasFigureListener l : new ArrayList<>(listeners)) {
            l.figureSelected(e);
        }
    }

    void fireDeselected() {
        CanvasFigureEvent e = new CanvasFigureEvent(this);
        for (CanvasFigureListener l : new ArrayList<>(listeners)) {
            l.figureDeselected(e);
        }
    }

    void fireMoved() {
        CanvasFigureEvent e = new CanvasFigureEvent(this);
        for (CanvasFigureListener l : new ArrayList<>(listeners)) {
            l.figureMoved(e);
        }
    }
}
