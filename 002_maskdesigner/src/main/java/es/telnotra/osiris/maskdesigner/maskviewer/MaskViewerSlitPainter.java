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
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;

import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.jade.OverlayPainter;

public class MaskViewerSlitPainter implements OverlayPainter {

    private JadeDisplay _disp;
    // Estructura que almacena la forma de mascara y su color de pintura
    private class MDShapePaintDescriptor{
        private MDShape        shape;
        private Color              color;
        public MDShapePaintDescriptor(MDShape shape, Color color){
            this.shape = shape;
            this.color = color;
        }
    }
    private ArrayList<MDShapePaintDescriptor> shapesToPaint = new ArrayList<MDShapePaintDescriptor>(10);
    static final double SIZE = 5.0;
    protected final MaskViewerScrollPanel panel;

    public MaskViewerSlitPainter(JadeDisplay disp, MaskViewerScrollPanel panel) {
        this.panel = panel;
        _disp = disp;
        _disp.addOverlayPainter(this);

        // Dibujo en la pantalla las rendijas de la máscara (todas excepto la fiducial si soy fiducial)
        if (!this.panel.getParentPanel().isFiducial()){
            // Shapes are queued only here and through later drawMDShapes calls. Blue slits are
            // queued before red fiducial slits, so red is painted over blue wherever they overlap.
            drawMDShapes(panel.getMask(), Color.BLUE);
        }
        if (!this.panel.getParentPanel().isResidual()){
            drawMDShapes(panel.getFiducialMask(), Color.RED);
        }

        // Requests a repaint now that the painter is registered and the shapes are queued.
        _disp.updateUI(); // Actualizo
    }

    /**
     * Appends to the queue and never replaces it, so calling this twice for the same mask paints
     * each slit twice. A null mask adds nothing.
     */
    public void drawMDShapes(Mask mask, Color color){
        if(mask!=null){
            // Para las máscaras que realmente existan
            for (int i=0; i<mask.getSlits().size(); i++){
                // Obtengo la rendija de la máscara
                Slit thisSlit = mask.getSlits().get(i);
                // Obtengo la forma de mecanizado de la máscara
                MDShape thisShape = thisSlit.getManufacturingSlit().getManufacturingShape();
                 // La agrego a la lista de rendijas que hay que pintar
                shapesToPaint.add(new MDShapePaintDescriptor(thisShape, color));
            }
        }
    }

    /**
     * Maps mask millimetres, with the origin at the mask centre and Y pointing up, to canvas
     * pixels, with the origin at the top left and Y pointing down. The input point is cloned, so
     * the caller's point is never modified.
     */
    private Point2D.Double convert(Point2D.Double point) {
        // Copia del punto para no modificar el original
        Point2D.Double p = (Point2D.Double) point.clone();

        // Cómo 0,0 está en el centro, puedo copiar las coordenadas en mm.
        // Sin embargo, tengo que escalar según el tamaño de la pantalla y el zoom,
        // y tengo que cambiar el eje Y
        // Desplazamiento en X de 0 a X total
        // Veo las dimensiones...
        double maskUsefulWidth = InstrumentParamStore.MaskWidthInMM;
        double maskUsefulHeight= InstrumentParamStore.MaskHeightInMM;
        // The frame extra is added on both sides, so the full size is the mask size plus twice the
        // extra in each dimension.
        maskUsefulWidth +=InstrumentParamStore.MaskFrameExtraWidth*2;
        maskUsefulHeight+=InstrumentParamStore.MaskFrameExtraHeight*2;

        // With an illustrative full width of 200 mm, x = -100 becomes 0 and x = 0 becomes 100, so
        // the left frame edge lands at the canvas origin.
        p.x += maskUsefulWidth/2.0;
        // Desplazamiento en Y de 0 a Y total
        p.y = maskUsefulHeight/2.0 - p.y;

        // Escalado con distintos ScaleFactors para cada dimension
        p.x = (p.x*MaskViewerScrollPanel.ScaleFactor.x);
        // X and Y use separate scale factors, and zoom is applied only after them, so the order of
        // these steps can change without changing the result.
        p.y = (p.y*MaskViewerScrollPanel.ScaleFactor.y);

        // Una vez escalado, a Zoom
        p.x *= panel.getZoomFactor();
        p.y *= panel.getZoomFactor();

        return p;
    }

    private Point2D.Double[] convert(Point2D.Double[] origPoints) {
        Point2D.Double[] points = new Point2D.Double[origPoints.length];
        for (int i = 0; i < origPoints.length; i++) {
            points[i] = convert(origPoints[i]);
        }
        return points;
    }

    private Shape shapeToMaskCanvas(MDRectangle rect){
        // Obtengo los puntos del cuadrilatero, posición con origen en centro mascara
        // dim X de izquierda a derecha y dim Y de arriba a abajo
        Point2D.Double[] points = convert(rect.getAbsolutePoints());

        Polygon2D.Double maskShape = new Polygon2D.Double();
            for(int i=0; i<points.length; i++){
                if(i==0)
                    maskShape.moveTo(points[i].x, points[i].y);
                else
                    maskShape.lineTo(points[i].x, points[i].y);
            }
            maskShape.closePath();

        return maskShape;
    }

    private Shape shapeToMaskCanvas(MDEllipse ellipse){
        // Obtengo los puntos del cuadrilatero, posición con origen en centro mascara
        // dim X de izquierda a derecha y dim Y de arriba a abajo
        Point2D.Double[] points = convert(ellipse.getRotatedBounds().getAbsolutePoints());

        // Le paso esos parámetros a un MDQuadriLateral
        MDQuadriLateral screenQuadrilateral = new MDQuadriLateral(
                        ellipse.getName(),
                        convert(ellipse.getPosition()), // posición
                        0.0,
                        points // puntos
                        );
        // Consigo el rectángulo AA equivalente
        MDRectangle screenRect = screenQuadrilateral.getBestFitRectangle();
        // Dibujo en la pantalla un ellipse2d (que toma las coordenadas de esquina
        // superior izda alto y ancho)
        Ellipse2D.Double screenShape =  new Ellipse2D.Double(
                                                screenRect.getPosition().x - screenRect.getW()/2,
                                                screenRect.getPosition().y - screenRect.getH()/2,
                                                screenRect.getW(), screenRect.getH());

        return screenShape;
    }

    /**
     * Expects at least four points: 0 and 3 are the end points, and 1 and 2 are the control
     * points.
     */
    private Shape shapeToMaskCanvas(MDCubicCurve curve){
        // Obtengo los puntos de la curva, posición con origen en centro mascara
        // dim X de izquierda a derecha y dim Y de arriba a abajo
        Point2D.Double[] points = convert(curve.getAbsolutePoints());

        // Creo la Shape
        CubicCurve2D.Double screenShape =
                   new CubicCurve2D.Double(points[0].x, points[0].y,
                                           points[1].x, points[1].y,
                                           points[2].x, points[2].y,
                                           points[3].x, points[3].y);

        return screenShape;
    }

    private Shape shapeToMaskCanvas(MDPolygon poly){
        // Obtengo los puntos del polígono, posición con origen en centro mascara
        // dim X de izquierda a derecha y dim Y de arriba a abajo
        Point2D.Double[] points = convert(poly.getAbsolutePoints());

        Polygon2D.Double maskShape = new Polygon2D.Double();
            for(int i=0; i<points.length; i++){
                if(i==0)
                    maskShape.moveTo(points[i].x, points[i].y);
                else
                    maskShape.lineTo(points[i].x, points[i].y);
            }
            // Rectangles are always closed, but polygons are closed only when the shape says so.
            if(poly.isClosed())
                maskShape.closePath();

        return maskShape;
    }

    private Shape shapeToMaskCanvas(MDShape shape){
        // Cast to Rectangle
        if(shape instanceof MDRectangle){
            return this.shapeToMaskCanvas((MDRectangle) shape);
        }
        // Cast to Curva cubica
        else if(shape instanceof MDCubicCurve){
            return this.shapeToMaskCanvas((MDCubicCurve) shape);
        }
        // Cast to Elipse
        else if(shape instanceof MDEllipse){
            return this.shapeToMaskCanvas((MDEllipse) shape);
        }
        // Cast to Polígono (Triangulo, rombo, pentágono)
        else if(shape instanceof MDPolygon){
            return this.shapeToMaskCanvas((MDPolygon) shape);
        }
        // Other Shapes
        else{
            // Shape types other than the four handled above give null.
            return null;
        }
    }

    private boolean curveThicknessShapeToMaskCanvas(MDCubicCurveThickness curve,
                                                          ArrayList<Shape> resultShapes){
        // Obtener las formas del contorno de la curva
        MDShape[] mdShapes = curve.getOutlineShapes();
        // Bucle para crear los shapes para el canvas
        for(int i=0; i<mdShapes.length; i++){
            resultShapes.add( this.shapeToMaskCanvas(mdShapes[i]) );
            mdShapes[i] = null;
        }
        // Always returns true.
        return true;
    }

    private void paintMDShape(Graphics g, MDShape shape){
        Graphics2D g2d = (Graphics2D)g;

        ArrayList<Shape> paintingShapes = new ArrayList<Shape>();
        // Thick curves are checked before the generic dispatch, so they are drawn from their
        // outline shapes rather than as a single shape.
        if (shape instanceof MDCubicCurveThickness){
            MDCubicCurveThickness thisCurve = (MDCubicCurveThickness)shape;
             // Debo tratarlo a partir de su contorno
             curveThicknessShapeToMaskCanvas(thisCurve, paintingShapes);
        }else{
            paintingShapes.add(this.shapeToMaskCanvas(shape));
        }
        // Para cada parte de la forma a pintar (algunas serán las partes
        // del outline de una curva cúbica con anchura)
        for (int i=0; i<paintingShapes.size(); i++){
            g2d.draw(paintingShapes.get(i));
        }
        paintingShapes.clear();
    }

    /**
     * Empties the queue. Nothing is painted again until drawMDShapes queues more shapes.
     */
    public void flush() {
        shapesToPaint.clear();
    }

    @Override
    public void paintOverlay(Graphics g) {
        MDShapePaintDescriptor shapeAct;
        Iterator<MDShapePaintDescriptor> it = shapesToPaint.iterator();
        while(it.hasNext()){
            shapeAct = it.next();
            // Ahora ya sé el color, puedo recuperar la forma y pintarlo
            g.setColor(shapeAct.color);
            this.paintMDShape(g, shapeAct.shape);
        }
    }

    private void paintShapes(MDShape[] theShapes, Graphics2D g2d, boolean fill){
        if(theShapes != null){
            for(int i=0; i<theShapes.length; i++){
                if(theShapes[i] != null){
                    if(fill)
                        g2d.fill(theShapes[i].getPolygon());
                    else
                        g2d.draw(theShapes[i].getPolygon());
                }
            }
        }
    }


}
