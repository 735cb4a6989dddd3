/*
 * Collects the manufacturing shapes of a mask's slits and of a fiducial mask, then paints them
 * over a bitmap in canvas pixels each time the overlay is repainted. The constructor records one
 * paint descriptor per slit, with colours chosen by image mode. paintOverlay walks these
 * descriptors in order and converts each shape from mask millimetres (origin at the centre, y up)
 * to pixels (origin at the top left, y down), scaled by the zoom factors. In control-image mode,
 * outlines are drawn with slit numbers, target names and bounding boxes; in synthetic mode, shapes
 * are filled and unlabelled.
 */
package es.telnotra.osiris.maskdesigner.maskviewer;

import diva.util.java2d.Polygon2D;

import es.telnotra.osiris.maskdesigner.masks.Mask;
import es.telnotra.osiris.maskdesigner.parameters.InstrumentParamStore;
import es.telnotra.osiris.maskdesigner.slits.Slit;
import es.telnotra.osiris.mdshapes.MDCubicCurve;
import es.telnotra.osiris.mdshapes.MDCubicCurveThickness;
import es.telnotra.osiris.mdshapes.MDEllipse;
import es.telnotra.osiris.mdshapes.MDPolygon;
import es.telnotra.osiris.mdshapes.MDQuadriLateral;
import es.telnotra.osiris.mdshapes.MDRectangle;
import es.telnotra.osiris.mdshapes.MDShape;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;

import jpl.mipl.jade.OverlayPainter;

/**
 * This class paints slits and slit info overlaid over a bitmap. It stores the
 * painting resources and keeps the complete list of primitives to paint.
 *
 */
public class MaskQCSlitPainter implements OverlayPainter {

    /**
     * Values for the qcImg constructor argument: false gives filled, unlabelled shapes, and true
     * gives labelled outlines.
     */
    public static final boolean QCIMG_SYNTH = false;
    public static final boolean QCIMG_CTRL = true;
    // if true, the mask shown is a plate Quality Control image, otherwise, it
    // is a synthetic image
    private final boolean qcImg;

    /**
     * Immutable record of what to paint for one slit: its shape, outline colour, optional fill
     * colour (null means outline only) and the two label strings.
     */
    private class MDShapePaintDescriptor {

        private final MDShape shape;
        private final Color color;
        private final Color fillColor;
        private final String slitIdent;
        private final String tgtName;

        public MDShapePaintDescriptor(MDShape shape, Color color, Color fillColor, String slitIdent, String tgtName) {
            this.shape = shape;
            this.color = color;
            this.fillColor = fillColor;
            this.slitIdent = slitIdent;
            this.tgtName = tgtName;
        }
    }

    /**
     * Descriptors in the order they were added: all slits of the main mask first, then those of
     * the fiducial mask, so fiducial shapes are painted on top.
     */
    private ArrayList<MDShapePaintDescriptor> shapesToPaint = new ArrayList<>(10);

    static final double SIZE = 5.0; // in pixels, offset of the slit labels

    /**
     * Pixels per millimetre on each axis, fixed at construction, so a different zoom needs a new
     * painter.
     */
    private final float zoomFactorX;
    private final float zoomFactorY;

    /**
     * Drops every descriptor, after which paintOverlay draws nothing.
     */
    public void flush() {
        shapesToPaint.clear();
    }

    public MaskQCSlitPainter(Mask mask, Mask fiducialMask, float zoomFactorX, float zoomFactorY, boolean qcImg) {
        super();
        this.zoomFactorX = zoomFactorX;
        this.zoomFactorY = zoomFactorY;
        this.qcImg = qcImg;
        Color color = Color.black;
        Color fillColor = null;
        // Control image: black outlines with no fill. Synthetic image: white outline and white
        // fill.
        if (!this.qcImg) {
            color = Color.white;
            fillColor = color;
        }
        drawMDShapes(mask, color, fillColor);
        // fillColor keeps its earlier value here, so in control mode it stays null and fiducial
        // shapes are red outlines, while in synthetic mode they are filled yellow.
        color = Color.red;
        if (!this.qcImg) {
            color = Color.yellow;
            fillColor = color;
        }
        drawMDShapes(fiducialMask, color, fillColor);
    }

    private void drawMDShapes(Mask mask, Color color, Color fillColor) {
        // A null mask adds nothing, so either mask argument of the constructor may be null.
        if (mask != null) {
            for (int i = 0; i < mask.getSlits().size(); i++) {
                Slit thisSlit = mask.getSlits().get(i);
                MDShape thisShape = thisSlit.getManufacturingSlit().getManufacturingShape();
                String slitIdent = Integer.toString(thisSlit.getIdent());
                String tgtName = thisSlit.getTarget().getName();
                shapesToPaint.add(new MDShapePaintDescriptor(thisShape, color, fillColor, slitIdent, tgtName));
            }
        }
    }

    public double getZoomFactorX() {
        return zoomFactorX;
    }

    public double getZoomFactorY() {
        return zoomFactorY;
    }

    /**
     * Clones the point so the shape's own coordinates are untouched, moves the origin from the
     * mask centre to its top-left corner, flips y, then scales. With a width of 100 mm and zoom 2,
     * x = -10 becomes (-10 + 50) * 2 = 80 pixels; with a height of 80 mm, y = 10 becomes (40 - 10)
     * * 2 = 60.
     */
    private Point2D.Double convert(Point2D.Double point) {
        Point2D.Double p = (Point2D.Double) point.clone();
        double maskUsefulWidth = InstrumentParamStore.MaskWidthInMM;
        double maskUsefulHeight = InstrumentParamStore.MaskHeightInMM;
        // Adjust Mask Width and Height dimensions if we are generating a QC Image
        if (qcImg) {
            maskUsefulWidth += InstrumentParamStore.MaskFrameExtraWidth * 2;
            maskUsefulHeight += InstrumentParamStore.MaskFrameExtraHeight * 2;
        }
        p.x += maskUsefulWidth / 2.0;
        p.y = maskUsefulHeight / 2.0 - p.y;
        p.x *= getZoomFactorX();
        p.y *= getZoomFactorY();
        return p;
    }

    private Point2D.Double[] convert(Point2D.Double[] origPoints) {
        Point2D.Double[] points = new Point2D.Double[origPoints.length];
        for (int i = 0; i < origPoints.length; i++) {
            points[i] = convert(origPoints[i]);
        }
        return points;
    }

// Translate a maskDesigner rectangle into a canvas polygon
    private Shape shapeToMaskCanvas(MDRectangle rect) {
        Point2D.Double points[] = convert(rect.getAbsolutePoints());

        // Generate a polygon to represent the rectangle
        Polygon2D.Double maskShape = new Polygon2D.Double();
        for (int i = 0; i < points.length; i++) {
            if (i == 0) {
                maskShape.moveTo(points[i].x, points[i].y);
            } else {
                maskShape.lineTo(points[i].x, points[i].y);
            }
        }
        maskShape.closePath();
        return maskShape;
    }

// Translate a maskDesigner ellipse into a canvas ellipse
    private Shape shapeToMaskCanvas(MDEllipse ellipse) {
        // Converts the corners of the ellipse's rotated bounds and fits a rectangle to that
        // quadrilateral, then inscribes an axis-aligned Ellipse2D centred on the rectangle's
        // position with its width and height.
        Point2D.Double points[] = convert(ellipse.getRotatedBounds().getAbsolutePoints());
        MDQuadriLateral screenQuadrilateral = new MDQuadriLateral(ellipse.getName(), convert(ellipse.getPosition()), 0.0, points);
        MDRectangle screenRect = screenQuadrilateral.getBestFitRectangle();

        // Generate an ellipse inscribed in the best fit rectangle
        Ellipse2D.Double screenShape = new Ellipse2D.Double(screenRect.getPosition().x - screenRect.getW() / 2.0,
                screenRect.getPosition().y - screenRect.getH() / 2.0,
                screenRect.getW(), screenRect.getH());
        return screenShape;
    }

// Translate a maskDesigner curve into a canvas curve
    private Shape shapeToMaskCanvas(MDCubicCurve curve) {
        // Needs at least four absolute points, used as the start, the two control points and the
        // end of the curve.
        Point2D.Double points[] = convert(curve.getAbsolutePoints());

        // Generate a cubic curve from the four converted points
        CubicCurve2D.Double screenShape = new CubicCurve2D.Double(points[0].x, points[0].y, points[1].x, points[1].y, points[2].x, points[2].y,
                points[3].x, points[3].y);
        return screenShape;
    }

    private Shape shapeToMaskCanvas(MDPolygon poly) {
        Point2D.Double points[] = convert(poly.getAbsolutePoints());

        // Generate a polygon to represent the polygon
        Polygon2D.Double maskShape = new Polygon2D.Double();
        for (int i = 0; i < points.length; i++) {
            if (i == 0) {
                maskShape.moveTo(points[i].x, points[i].y);
            } else {
                maskShape.lineTo(points[i].x, points[i].y);
            }
        }
        // Open polygons stay polylines, so the last point is not joined back to the first.
        if (poly.isClosed()) {
            maskShape.closePath();
        }
        return maskShape;
    }

    /**
     * Dispatches on runtime type, testing rectangle, cubic curve, ellipse and polygon in that
     * order; any other shape type gives null.
     */
    private Shape shapeToMaskCanvas(MDShape shape) {
        if (shape instanceof MDRectangle) {
            return shapeToMaskCanvas((MDRectangle) shape);
        }
        if (shape instanceof MDCubicCurve) {
            return shapeToMaskCanvas((MDCubicCurve) shape);
        }
        if (shape instanceof MDEllipse) {
            return shapeToMaskCanvas((MDEllipse) shape);
        }
        if (shape instanceof MDPolygon) {
            return shapeToMaskCanvas((MDPolygon) shape);
        }
        return null;
    }

    /**
     * A curve with thickness is painted as its outline shapes, each converted separately and
     * appended to resultShapes.
     */
    private boolean curveThicknessShapeToMaskCanvas(MDCubicCurveThickness curve, ArrayList<Shape> resultShapes) {
        MDShape[] mdShapes = curve.getOutlineShapes();
        for (int i = 0; i < mdShapes.length; i++) {
            resultShapes.add(shapeToMaskCanvas(mdShapes[i]));
        }
        return true;
    }

    /**
     * Builds the pixel shapes for one descriptor, then fills each one when a fill colour is set
     * before drawing its outline, so the outline stays visible over the fill.
     */
    private void paintMDShape(Graphics g, MDShapePaintDescriptor shapeDesc) {
        Graphics2D g2d = (Graphics2D) g;
        ArrayList<Shape> paintingShapes = new ArrayList<>();
        if (shapeDesc.shape instanceof MDCubicCurveThickness) {
            MDCubicCurveThickness thisCurve = (MDCubicCurveThickness) shapeDesc.shape;
            curveThicknessShapeToMaskCanvas(thisCurve, paintingShapes);
        } else {
            paintingShapes.add(shapeToMaskCanvas(shapeDesc.shape));
        }
        boolean idPainted = false;
        for (int i = 0; i < paintingShapes.size(); i++) {
            if (shapeDesc.fillColor != null) {
                g2d.setColor(shapeDesc.fillColor);
                g2d.fill(paintingShapes.get(i));
            }
            g2d.setColor(shapeDesc.color);
            g2d.draw(paintingShapes.get(i));
            // Labels are drawn only in control mode and only for the first shape, so a thick curve
            // made of several outline shapes is labelled once.
            if (!idPainted && shapeDesc.slitIdent != null && qcImg) {
                Rectangle bounds = paintingShapes.get(i).getBounds();
                // Places the slit number SIZE pixels to the right of and below the bottom-right
                // corner of the shape's integer bounding box.
                Point2D.Float textPos = new Point2D.Float(
                        (float) (bounds.getMaxX() + SIZE), (float) (bounds.getMaxY() + SIZE));
                g2d.drawString(shapeDesc.slitIdent, textPos.x, textPos.y);
                // The number has been drawn in the outline colour; the bounding box and target
                // name that follow are light grey.
                g2d.setColor(Color.lightGray);
                g2d.draw(bounds);
                if (shapeDesc.tgtName != null) {
                    // The target name goes SIZE pixels above the box's top edge, at the same x as
                    // the number.
                    textPos.y = (float) (bounds.getMinY() - SIZE);
                    g2d.drawString(shapeDesc.tgtName, textPos.x, textPos.y);
                }
                idPainted = true;
            }
        }
        paintingShapes.clear();
    }

    /**
     * Paints every stored descriptor in list order; the graphics context must be a Graphics2D,
     * because paintMDShape casts it.
     */
    public void paintOverlay(Graphics g) {
        Iterator<MDShapePaintDescriptor> it = shapesToPaint.iterator();
        while (it.hasNext()) {
            MDShapePaintDescriptor shapeAct = it.next();
            paintMDShape(g, shapeAct);
        }
    }

}
