/*
 * Draws an MDCubicCurveThickness on a white Swing panel in layers: dotted blue axes, a red dotted
 * crosshair through the curve's position, the gray outline shapes that
 * getOutlineShapes(strokeValue) returns, the main curve in black with labelled control points, and
 * optionally a magenta polygon. World coordinates become pixels through convertCoordX/Y, which
 * combine coordCenter, scale and lastCenter (the panel's pixel centre, refreshed at the start of
 * every paint). setStrokeValue and setCoordCenter repaint at once through update(), while setScale
 * and setUnitScale only store the value. Each paint also recomputes the preferred size from the
 * outline bounds.
 */
package es.telnotra.osiris.mdshapes.gui;

import diva.util.java2d.Polygon2D;

import es.telnotra.osiris.mdshapes.MDCubicCurve;
import es.telnotra.osiris.mdshapes.MDCubicCurveThickness;
import es.telnotra.osiris.mdshapes.MDPolygon;
import es.telnotra.osiris.mdshapes.MDShape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Stroke;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.JPanel;

import jsky.coords.WorldCoords;

/**
 * Canvas that draws a thick cubic curve, its outline and its points
 */
public class MDCubicCurveThicknessCanvasPanel extends JPanel {

    // Formatter
    private final DecimalFormat format;
    /**
     * Builds the label formatter with at most two fraction digits, '.' as the separator whatever
     * the locale, and no grouping, so 1234.567 prints as "1234.57".
     */
    protected static DecimalFormat initFormat() {
        DecimalFormat newFormat = new DecimalFormat();
        newFormat.setMaximumFractionDigits(2);
        DecimalFormatSymbols symb = new DecimalFormatSymbols();
        symb.setDecimalSeparator('.');
        newFormat.setDecimalFormatSymbols(symb);
        newFormat.setGroupingUsed(false);
        return newFormat;
    }
    
    // Stroke
    private Stroke dottedStroke;
    /**
     * Taken from the first Graphics painted and null until then; dottedStroke is built in the same
     * step, so both are set together.
     */
    private Stroke basicStroke;

    // Local data
    private final MDCubicCurveThickness curve;
    /**
     * Extra shape drawn in magenta only when showPolygon is true; null skips that layer.
     */
    private final MDPolygon polygon;
    /**
     * Pixel centre of the panel as of the last paint; convertCoordX/Y read it, so they only work
     * once paint has set it.
     */
    private Point2D.Double lastCenter;
    
    // Scale
    private Point2D.Double scale = new Point2D.Double(30.0, 30.0);
    /**
     * Returns the live object, so changing its fields alters the mapping from the next paint on.
     */
    public Point2D.Double getScale() {
        return scale;
    }
    /**
     * Stores only: no repaint happens until the next paint. A negative component mirrors that
     * axis, and the size calculation uses its absolute value.
     */
    public void setScale(Point2D.Double scale) {
        this.scale = scale;
    }

    // Unit scale
    private static final double defaultUnitScale = 3600.0;
    /**
     * Multiplies label values only, never drawing positions; with the default, a coordinate of 0.5
     * prints as 1800.
     */
    private double unitScale = defaultUnitScale;
    /**
     * No repaint; new labels appear on the next paint.
     */
    public void setUnitScale(double unitScale) {
        this.unitScale = unitScale;
    }
    
    // Stroke value
    private static final double defaultStrokeValue = 0.8;
    /**
     * Passed to getOutlineShapes on every paint to produce the gray outline layer.
     */
    private double strokeValue = defaultStrokeValue;
    public double getStrokeValue() {
        return strokeValue;
    }
    /**
     * Repaints immediately so the outline reflects the new value.
     */
    public void setStrokeValue(double strokeValue) {
        this.strokeValue = strokeValue;
        update();
    }
    
    // Coordinates center of the canvas
    private Point2D.Double coordCenter = new Point2D.Double(0, 0);
    
    // To know if we have to show the outline
    private boolean showPolygon = true;
    
    // To know if must to show absolute points of the curve
    private boolean showAbsolutePoints = false;
    
    // To know if must to show RA & Dec coords
    private boolean showRADecCoords = false;
    
    /**
     * Uses the curve's own outline polygon as the magenta layer, so curve must not be null here.
     */
    public MDCubicCurveThicknessCanvasPanel(final MDCubicCurveThickness curve, 
            final double strokeValue, final boolean showPolygon,
            final boolean showAbsolutePoints, final boolean showRADecCoords) {
        this(curve, curve.getOutlineMDPolygon(), strokeValue, showPolygon, showAbsolutePoints, showRADecCoords);
    }
    
    /**
     * Uses the default unit scale for labels.
     */
    public MDCubicCurveThicknessCanvasPanel(final MDCubicCurveThickness curve, 
            final MDPolygon polygon, final double strokeValue, final boolean showPolygon,
            final boolean showAbsolutePoints, final boolean showRADecCoords) {
        this(curve, polygon, defaultUnitScale, strokeValue, showPolygon, showAbsolutePoints, showRADecCoords);
    }
    
    /**
     * All other constructors delegate here.
     */
    public MDCubicCurveThicknessCanvasPanel(final MDCubicCurveThickness curve, 
            final MDPolygon polygon, final double unitScale, final double strokeValue, 
            final boolean showPolygon, final boolean showAbsolutePoints, final boolean showRADecCoords) {
        this.showRADecCoords = showRADecCoords;
        this.showPolygon = showPolygon;
        this.showAbsolutePoints = showAbsolutePoints;
        this.format = initFormat();
        this.curve = curve;
        this.polygon = polygon;
        this.unitScale = unitScale;
        this.strokeValue = strokeValue;
        // Centres the view on the curve's position; curve must not be null.
        this.coordCenter = this.curve.getPosition();
        initComponents();
    }
    
    /**
     * Create a new example curve
     * @return The example curve
     */
    private static MDCubicCurveThickness createExampleCurve() {
        // Four points give a start point, two control points and an end point, symmetric about the
        // y axis.
        Point2D.Double[] points = new Point2D.Double[4];
        points[0] = new Point2D.Double(-10, -5);
        points[1] = new Point2D.Double(-5, 5);
        points[2] = new Point2D.Double(5, 5);
        points[3] = new Point2D.Double(10, -5);
        return new MDCubicCurveThickness("example", 
                new Point2D.Double(0.0,0.0), 0.0, points, 
                false, 1, 1.5);
    }
    
    /**
     * Shows the example curve with the default stroke value, with polygon and absolute labels on
     * and RA/Dec labels off.
     */
    public MDCubicCurveThicknessCanvasPanel() {
        this(createExampleCurve(), defaultStrokeValue, true, true, false);
    }
    
    private boolean curveChanged = false;
    /**
     * Last preferred size that was set; compared on each paint so the panel revalidates only when
     * the size changes.
     */
    private Dimension lastSize;
    
    /**
     * Paints synchronously on the component's current Graphics instead of scheduling a repaint.
     * getGraphics returns null when the panel is not displayable; paint then draws nothing and
     * dispose is skipped.
     */
    public void update() {
        this.curveChanged = true;
        Graphics g = getGraphics();
        paint(g);
        if(g!=null) g.dispose();
    }

    /**
     * Maps world x to pixel x. For example, with coordCenter.x 0, scale 30 and lastCenter.x 200, x
     * = 2 becomes 260.
     */
    private double convertCoordX(double x) {
        return (x-coordCenter.x)*scale.x+lastCenter.x;
    }
    /**
     * Screen y grows downward, so the offset is subtracted. For example, with lastCenter.y 150 and
     * scale 30, y = 2 becomes 90.
     */
    private double convertCoordY(double y) {
        return lastCenter.y-(y-coordCenter.y)*scale.y;
    }
    
    /**
     * Places this world point at the panel centre and repaints.
     */
    public void setCoordCenter(Point2D.Double coordCenter) {
        this.coordCenter = coordCenter;
        update();
    }
    
    @Override
    public void paint(Graphics graphics) {
        if(graphics!=null) {
            Graphics2D g = (Graphics2D) graphics;
            super.paint(g);
            // Recomputed on each paint so that resizing the panel re-centres the drawing.
            Point2D.Double newCenter = new Point2D.Double(getWidth()/2.0, getHeight()/2.0);
            if(!newCenter.equals(lastCenter)) {
                lastCenter = newCenter;
                curveChanged = true;
            }
            curveChanged = true;
            if(curveChanged) {
                // Dashes of 10 px with 10 px gaps; basicStroke keeps the original stroke for solid
                // lines.
                if(basicStroke==null) {
                    basicStroke = g.getStroke();
                    float[] dash1 = {10.0f};
                    dottedStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
                }
                // Paint axes
                g.setColor(Color.blue);
                    g.setStroke(dottedStroke);
                // Axes through world zero, drawn across the full width and height.
                g.drawLine(0, (int)convertCoordY(0), getWidth(), (int)convertCoordY(0));
                g.drawLine((int)convertCoordX(0), 0, (int)convertCoordX(0), getHeight());
                if(curve!=null) {
                    // Paint new size
                    Rectangle2D.Double bounds = curve.getOutlineMDPolygon().getBounds();
                    // Preferred size is the outline bounds plus thickness, scaled, plus a 50 px
                    // margin. For example, width 20, thickness 1.5 and scale 30 give
                    // (int)(21.5*30)+50 = 695.
                    Dimension newSize = new Dimension(
                            (int)((bounds.width+curve.getThickness())*Math.abs(scale.x))+50, 
                            (int)((bounds.height+curve.getThickness())*Math.abs(scale.y))+50);
                    // Sets the preferred size and revalidates only on the first paint or when the
                    // size differs, which avoids a re-layout on every paint.
                    if(lastSize!=null) {
                    if(!lastSize.equals(newSize)) {
                        setPreferredSize(newSize);
                        revalidate();
                    }
                    } else {
                        setPreferredSize(newSize);
                        revalidate();
                    }
                    lastSize = newSize;
                    // Paint central line
                    g.setColor(Color.red);
                    g.setStroke(dottedStroke);
                    // Red dotted crosshair through the curve's position, which may differ from
                    // world zero.
                    g.drawLine(
                            0, 
                            (int)convertCoordY(curve.getPosition().y), 
                            getWidth(), 
                            (int)convertCoordY(curve.getPosition().y));
                    g.drawLine(
                            (int) convertCoordX(curve.getPosition().x), 
                            0, 
                            (int) convertCoordX(curve.getPosition().x), 
                            getHeight());
                    // Paint outline too!!
                    g.setColor(Color.gray);
                    // An MDCubicCurve is drawn as a solid curve plus its dotted control polygon
                    // with labelled points; an MDPolygon is drawn dotted; other shape types are
                    // skipped.
                    MDShape[] outlineShapes = this.curve.getOutlineShapes(strokeValue);
                    for(int i=0;i < outlineShapes.length; i++) {
                        if(outlineShapes[i] instanceof MDCubicCurve) {
                            MDCubicCurve thisCurve = (MDCubicCurve) outlineShapes[i];
                            Point2D.Double[] thisPoints = thisCurve.getAbsolutePoints();
                            Polygon2D.Double thisPoly = new Polygon2D.Double(thisPoints.length);
                            // Needs at least four absolute points: index 0 is the start, 1 and 2
                            // are the control points, and 3 is the end.
                            CubicCurve2D.Double curve2D = new CubicCurve2D.Double(
                                    convertCoordX(thisPoints[0].x),
                                    convertCoordY(thisPoints[0].y), 
                                    convertCoordX(thisPoints[1].x), 
                                    convertCoordY(thisPoints[1].y), 
                                    convertCoordX(thisPoints[2].x), 
                                    convertCoordY(thisPoints[2].y), 
                                    convertCoordX(thisPoints[3].x), 
                                    convertCoordY(thisPoints[3].y));
                            g.setStroke(basicStroke);
                            g.draw(curve2D);
                            for(int j=0;j < thisPoints.length; j++) {
                                if(j==0) {
                                    thisPoly.moveTo(
                                            convertCoordX(thisPoints[j].x), 
                                            convertCoordY(thisPoints[j].y));
                                } else {
                                    thisPoly.lineTo(
                                            convertCoordX(thisPoints[j].x), 
                                            convertCoordY(thisPoints[j].y));
                                }
                                Ellipse2D.Double pointDraw = new Ellipse2D.Double(
                                            convertCoordX(thisPoints[j].x)-1, 
                                            convertCoordY(thisPoints[j].y)-1, 
                                            2, 2);
                                g.draw(pointDraw); 
                                String stringToDraw;
                                // Outline labels always show absolute coordinates times unitScale,
                                // whatever showAbsolutePoints is.
                                stringToDraw = "["+format.format(thisPoints[j].x*unitScale)+","+format.format(thisPoints[j].y*unitScale)+"]";
                                // Each label starts 5 px right of and below the point's 2 px
                                // marker box.
                                g.drawString
                                        (stringToDraw, 
                                        (int)pointDraw.getMaxX()+5, 
                                        (int)pointDraw.getMaxY()+5);
                            }
                            g.setStroke(dottedStroke);
                            g.draw(thisPoly);
                        } else if(outlineShapes[i]instanceof MDPolygon) {
                            MDPolygon thisPoly = (MDPolygon) outlineShapes[i];
                            Point2D.Double[] thisPoints = thisPoly.getAbsolutePoints();
                            Polygon2D.Double poly2D = new Polygon2D.Double(thisPoints.length);
                            // Needs at least one point, since the first is read before the loop.
                            poly2D.moveTo(convertCoordX(thisPoints[0].x), convertCoordY(thisPoints[0].y));
                            for(int k=1;k < thisPoints.length; k++) {
                                poly2D.lineTo(convertCoordX(thisPoints[k].x), convertCoordY(thisPoints[k].y));
                            }
                            g.setStroke(dottedStroke);
                            g.draw(poly2D);
                        }
                    }
                    // Paint main polygon
                    g.setStroke(basicStroke);
                    g.setColor(Color.black);
                    Polygon2D.Double mainPoly = new Polygon2D.Double(curve.getRelativePoints().length);
                    String stringToDraw;
                    // Fixed at four points, matching the cubic's start, two controls and end.
                    for(int i=0;i < 4; i++) {
                        Ellipse2D.Double pointDraw = new Ellipse2D.Double(
                                convertCoordX(curve.getAbsolutePoints()[i].x)-1, 
                                convertCoordY(curve.getAbsolutePoints()[i].y)-1, 
                                2, 2);
                        if(i==0) {
                            mainPoly.moveTo(
                                    convertCoordX(curve.getAbsolutePoints()[i].x), 
                                    convertCoordY(curve.getAbsolutePoints()[i].y));
                        } else {
                            mainPoly.lineTo(
                                    convertCoordX(curve.getAbsolutePoints()[i].x), 
                                    convertCoordY(curve.getAbsolutePoints()[i].y));
                        }
                        g.draw(pointDraw);
                        if(showRADecCoords) {
                            // Passes the raw absolute x and y to WorldCoords; unitScale and the
                            // format are not applied on this path.
                            WorldCoords wc = new WorldCoords(curve.getAbsolutePoints()[i].x, curve.getAbsolutePoints()[i].y);
                            stringToDraw = wc.toString();
                        } else {
                            double xAux = curve.getAbsolutePoints()[i].x;
                            double yAux = curve.getAbsolutePoints()[i].y;
                            // Makes the label relative to the curve's position. For example,
                            // position (1,1), point (1.5,1) and unit scale 3600 give "[1800,0]".
                            if(!showAbsolutePoints) {
                                xAux = xAux-curve.getPosition().x;
                                yAux = yAux-curve.getPosition().y;
                            }
                            stringToDraw = "["+format.format(xAux*unitScale)+","+format.format(yAux*unitScale)+"]";
                        }
                        g.drawString
                                (stringToDraw, 
                                (int)pointDraw.getMaxX()+5, 
                                (int)pointDraw.getMaxY()+5);
                    }
                    // Dotted control polygon drawn first, then the solid curve, so the curve lies
                    // on top.
                    g.setStroke(dottedStroke);
                    g.draw(mainPoly);
                    Point2D.Double[] thisMainPoints = curve.getAbsolutePoints();
                    CubicCurve2D.Double curveMain2D = new CubicCurve2D.Double(
                                    convertCoordX(thisMainPoints[0].x),
                                    convertCoordY(thisMainPoints[0].y), 
                                    convertCoordX(thisMainPoints[1].x), 
                                    convertCoordY(thisMainPoints[1].y), 
                                    convertCoordX(thisMainPoints[2].x), 
                                    convertCoordY(thisMainPoints[2].y), 
                                    convertCoordX(thisMainPoints[3].x), 
                                    convertCoordY(thisMainPoints[3].y));
                    g.setStroke(basicStroke);
                    g.draw(curveMain2D);
                }
                // Draw polygon too...
                if((polygon!=null)&&(showPolygon)) {
                    g.setColor(Color.magenta);
                    Polygon2D.Double mainPoly = new Polygon2D.Double(polygon.getRelativePoints().length);
                    for(int i=0;i < polygon.getRelativePoints().length; i++) {
                        Ellipse2D.Double pointDraw = new Ellipse2D.Double(
                                convertCoordX(polygon.getAbsolutePoints()[i].x)-1, 
                                convertCoordY(polygon.getAbsolutePoints()[i].y)-1, 
                                2, 2);
                        if(i==0) {
                            mainPoly.moveTo(
                                    convertCoordX(polygon.getAbsolutePoints()[i].x), 
                                    convertCoordY(polygon.getAbsolutePoints()[i].y));
                        } else {
                            mainPoly.lineTo(
                                    convertCoordX(polygon.getAbsolutePoints()[i].x), 
                                    convertCoordY(polygon.getAbsolutePoints()[i].y));
                        }
                        g.draw(pointDraw);
                        String stringToDraw;
                        stringToDraw = 
                                "["+
                                format.format(
                                    (polygon.getAbsolutePoints()[i].x-polygon.getPosition().x)*unitScale)+
                                "," +
                                format.format(
                                    (polygon.getAbsolutePoints()[i].y-polygon.getPosition().y)*unitScale)+
                                "]";
                        g.drawString
                                (stringToDraw, 
                                (int)pointDraw.getMaxX()+5, 
                                (int)pointDraw.getMaxY()+5);
                    }
                    g.setStroke(dottedStroke);
                    g.draw(mainPoly);
                }
            }
            // Clears the flag after each paint with a non-null Graphics.
            curveChanged = false;
        }
    }
    
    // GUI stuff
    private void initComponents() {
        // White background behind all the drawn layers; GridBagLayout for any child components.
        this.setBackground(new java.awt.Color(255, 255, 255));
        this.setLayout(new GridBagLayout());
    }
}
