package es.telnotra.osiris.maskdesigner.gui.handlers;

import es.telnotra.osiris.maskdesigner.geometries.Device;
import es.telnotra.osiris.maskdesigner.geometries.GeomSpace2D;
import es.telnotra.osiris.maskdesigner.geometries.Geometry;
import es.telnotra.osiris.maskdesigner.gui.MDGUICanvas;
import es.telnotra.osiris.maskdesigner.gui.MDJSkyGUICanvas;
import es.telnotra.osiris.mdshapes.MDCubicCurve;
import es.telnotra.osiris.mdshapes.MDCubicCurveThickness;
import es.telnotra.osiris.mdshapes.MDEllipse;
import es.telnotra.osiris.mdshapes.MDPolygon;
import es.telnotra.osiris.mdshapes.MDShape;

import java.awt.Color;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import diva.canvas.interactor.SelectionInteractor;
import diva.canvas.interactor.SelectionModel;
import jsky.graphics.CanvasFigureEvent;
import jsky.graphics.CanvasFigureListener;
import jsky.image.graphics.DivaImageGraphics;
import jsky.image.graphics.ImageFigure;

/**
 * Draws one Device as figures on one MDJSkyGUICanvas and keeps them in sync
 * with it: the device geometry of the canvas (sky, mask focal plane or
 * detector) is drawn shape by shape, figure 0 being the main shape. When
 * interactive, figure 0 can be selected (and dragged, unless read only) and
 * a drag moves the device.
 */
public class DeviceJSkyGUIHandler implements Observer, CanvasFigureListener {

    private static final int ELLIPSE_POINTS = 36;

    private final Device device;
    private final MDJSkyGUICanvas guiCanvas;
    private final boolean interactive;
    private final DeviceJSkyGUIHandler master;
    private final boolean readOnly;
    private Color[] color;
    private Color[] fillColor;
    private final ArrayList<ImageFigure> canvasFigures = new ArrayList<ImageFigure>();
    private Rectangle2D paintedBounds; /// bounds of figure 0 when painted
    private boolean keepSelected; /// figure 0 was selected when last cleared
    private boolean flushed;

    /** true only if the last figureMoved really changed the device position */
    protected boolean deviceReallyMoved = false;

    /**
     * @param device the device to draw
     * @param guiCanvas the canvas to draw on
     * @param interactive whether the main figure reacts to the mouse
     * @param master handler that creates and repaints this one, or null
     * @param readOnly an interactive figure can be selected but not moved
     * @param color outline colours per shape (the last one is repeated), or null
     * @param fillColor fill colours per shape (the last one is repeated), or null
     */
    public DeviceJSkyGUIHandler(Device device, MDJSkyGUICanvas guiCanvas, boolean interactive,
            DeviceJSkyGUIHandler master, boolean readOnly, Color[] color, Color[] fillColor) {
        this.device = device;
        this.guiCanvas = guiCanvas;
        this.interactive = interactive;
        this.master = master;
        this.readOnly = readOnly;
        this.color = color;
        this.fillColor = fillColor;
        // Slaves are rebuilt by their master on each of its updates
        if (master == null) {
            device.addObserver(this);
        }
    }

    public Device getDevice() {
        return device;
    }

    public MDJSkyGUICanvas getGUICanvas() {
        return guiCanvas;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /** @return the figures drawn, element 0 being the main shape's */
    public List<ImageFigure> getCanvasFigures() {
        return canvasFigures;
    }

    public void setColor(Color[] color) {
        this.color = color;
    }

    public Color getColor(int index) {
        if (color == null || color.length == 0) {
            return MDGUICanvas.COLOR_SLIT_NORMAL;
        }
        return color[Math.min(index, color.length - 1)];
    }

    /** @return the fill colour of shape index, null for none */
    public Color getFillColor(int index) {
        if (fillColor == null || fillColor.length == 0) {
            return null;
        }
        return fillColor[Math.min(index, fillColor.length - 1)];
    }

    /**
     * The device geometry drawn on this canvas: sky for sky and offset
     * canvases, focal plane for the mask, detector for the detector.
     */
    private Geometry getWorkGeometry() {
        if (!guiCanvas.isBitmap()) {
            return device.getSkyGeometry();
        } else if (guiCanvas.isMask()) {
            return device.getFpGeometry();
        }
        return device.getDetectorGeometry();
    }

    private GeomSpace2D getWorkSpace() {
        if (!guiCanvas.isBitmap()) {
            return device.getSkySpace();
        } else if (guiCanvas.isMask()) {
            return device.getFpSpace();
        }
        return device.getDetectorSpace();
    }

    /**
     * Draws the device (again). Does nothing once flushed, or when the
     * master has been flushed.
     */
    public void paint() {
        if (flushed || (master != null && master.flushed)) {
            return;
        }
        clear();
        Geometry geom = getWorkGeometry();
        if (geom == null) {
            return;
        }
        DivaImageGraphics graphics = guiCanvas.getGraphics();
        ArrayList<Geometry.GeometryShape> shapes = geom.getMdShapes();
        for (int i = 0; i < shapes.size(); i++) {
            SelectionInteractor interactor = null;
            if (i == 0 && interactive) {
                interactor = readOnly ? graphics.getFixedSelectionInteractor() : graphics.getSelectionInteractor();
            }
            ImageFigure fig = graphics.makeFigure(toCanvasShape(shapes.get(i).shape),
                    getFillColor(i), getColor(i), 1.0f, interactor);
            if (interactor != null) {
                fig.addCanvasFigureListener(this);
            }
            graphics.add(fig);
            canvasFigures.add(fig);
        }
        if (!canvasFigures.isEmpty()) {
            paintedBounds = canvasFigures.get(0).getShape().getBounds2D();
            if (keepSelected && interactive) {
                // the selection survives the repaint, without telling anyone again
                getSelectionModel().addSelection(canvasFigures.get(0));
            }
        }
        keepSelected = false;
    }

    private SelectionModel getSelectionModel() {
        return guiCanvas.getGraphics().getSelectionInteractor().getSelectionModel();
    }

    /**
     * Outline of a shape in canvas coordinates, vertex by vertex, as the
     * conversions between spaces are not linear.
     */
    private Path2D.Double toCanvasShape(MDShape shape) {
        Point2D.Double[] points;
        boolean closed = true;
        if (shape instanceof MDCubicCurveThickness) {
            points = ((MDCubicCurveThickness) shape).getStrokedOutlineMDPolygon().getAbsolutePoints();
        } else if (shape instanceof MDCubicCurve) {
            points = ((MDCubicCurve) shape).getStrokedMDPolygon().getAbsolutePoints();
            closed = ((MDCubicCurve) shape).isClosed();
        } else if (shape instanceof MDEllipse) {
            points = ellipsePoints((MDEllipse) shape);
        } else {
            points = shape.getAbsolutePoints();
            if (shape instanceof MDPolygon) {
                closed = ((MDPolygon) shape).isClosed();
            }
        }
        Path2D.Double path = new Path2D.Double();
        boolean started = false;
        for (int i = 0; i < points.length; i++) {
            if (points[i] == null) {
                continue;
            }
            Point2D.Double p = guiCanvas.work2CanvasCoords(points[i]);
            if (Double.isNaN(p.x) || Double.isNaN(p.y)) {
                continue;
            }
            if (started) {
                path.lineTo(p.x, p.y);
            } else {
                path.moveTo(p.x, p.y);
                started = true;
            }
        }
        if (started && closed) {
            path.closePath();
        }
        return path;
    }

    private static Point2D.Double[] ellipsePoints(MDEllipse ellipse) {
        Point2D.Double c = ellipse.getPosition();
        double cos = Math.cos(ellipse.getOrientation());
        double sin = Math.sin(ellipse.getOrientation());
        Point2D.Double[] points = new Point2D.Double[ELLIPSE_POINTS];
        for (int i = 0; i < ELLIPSE_POINTS; i++) {
            double t = 2.0 * Math.PI * i / ELLIPSE_POINTS;
            double x = ellipse.getW() / 2.0 * Math.cos(t);
            double y = ellipse.getH() / 2.0 * Math.sin(t);
            points[i] = new Point2D.Double(c.x + x * cos - y * sin, c.y + x * sin + y * cos);
        }
        return points;
    }

    /**
     * Removes the figures from the canvas; the handler keeps observing.
     */
    public void clear() {
        if (!canvasFigures.isEmpty() && getSelectionModel().containsSelection(canvasFigures.get(0))) {
            keepSelected = true;
        }
        DivaImageGraphics graphics = guiCanvas.getGraphics();
        for (int i = 0; i < canvasFigures.size(); i++) {
            ImageFigure fig = canvasFigures.get(i);
            fig.removeCanvasFigureListener(this);
            graphics.remove(fig);
        }
        canvasFigures.clear();
    }

    /** Repaints with the current layers (the slit handler rebuilds its slaves). */
    public void redraw() {
        update(getDevice(), null);
    }

    /** Removes the figures and stops observing for good. */
    public void flush() {
        clear();
        keepSelected = false;
        removeListener();
        flushed = true;
    }

    public void removeListener() {
        device.deleteObserver(this);
    }

    /** There are no handles or other interactive decorations to draw. */
    public void redrawInteractive() {
    }

    /** There are no handles or other interactive decorations to remove. */
    public void clearInteractive() {
    }

    @Override
    public void update(Observable o, Object arg) {
        if (flushed) {
            return;
        }
        clear();
        paint();
    }

    @Override
    public void figureSelected(CanvasFigureEvent e) {
    }

    @Override
    public void figureDeselected(CanvasFigureEvent e) {
    }

    /**
     * The main figure was dragged: moves the device by the same amount on
     * the canvas, or puts the figure back if the new position is not valid.
     */
    @Override
    public void figureMoved(CanvasFigureEvent e) {
        deviceReallyMoved = false;
        if (readOnly || !interactive || flushed || canvasFigures.isEmpty() || paintedBounds == null) {
            return;
        }
        Rectangle2D bounds = canvasFigures.get(0).getShape().getBounds2D();
        double dx = bounds.getCenterX() - paintedBounds.getCenterX();
        double dy = bounds.getCenterY() - paintedBounds.getCenterY();
        if (dx == 0 && dy == 0) {
            return;
        }
        GeomSpace2D workSpace = getWorkSpace();
        GeomSpace2D refSpace = device.getReferenceSpace();
        Point2D.Double p = guiCanvas.work2CanvasCoords(workSpace.convert(device.getPosition(), refSpace));
        p.x += dx;
        p.y += dy;
        Point2D.Double newPosition = refSpace.convert(guiCanvas.canvas2WorkCoords(p), workSpace);
        deviceReallyMoved = device.setPosition(newPosition);
        if (!deviceReallyMoved) {
            redraw();
        }
    }
}
