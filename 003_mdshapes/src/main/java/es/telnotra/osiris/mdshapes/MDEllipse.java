package es.telnotra.osiris.mdshapes;

import diva.util.java2d.Polygon2D;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class handles eliptic shapes
 */
public class MDEllipse extends MDShape {

    /**
     * w and h are full axis lengths. getArea halves them, and the bounding rectangle uses them
     * unchanged.
     */
    private double w;
    private double h;

    /**
     * Constructor
     * @param name The name of the shape
     * @param position The position of the shape
     * @param orientation The orientation of the shape
     * @param w The width of the ellipse
     * @param h The height of the ellipse
     */

    public MDEllipse(String name, Point2D.Double position, double orientation,
            double w, double h) {
        super(name, position, orientation);
        this.w = w;
        this.h = h;
    }


    /**
     * This construtor is used to convert a rectangle to an ellipse. The
     * ellipse takes the same name as the rectangle, so it seems that the
     * same object changes from one kind to another
     * @param name Not used, the rectangle's name is taken
     * @param rect The rectangle to convert
     */
    public MDEllipse(String name, MDRectangle rect) {
        // The name argument is ignored, so the ellipse takes the rectangle's name, position,
        // orientation and size.
        super(rect.getName(), rect.getPosition(), rect.getOrientation());
        this.w = rect.getW();
        this.h = rect.getH();

    }

    @Override
    public boolean containsPoint(Point2D.Double p) {
        // TODO implement this
        if(getRotatedBounds().containsPoint(p))
        throw new UnsupportedOperationException("Not supported yet.");
        else return false;
    }

    @Override
    public boolean containsPoly(MDPolygon poly) { //TODO

        if(getRotatedBounds().containsPoly(poly)) {
            throw new UnsupportedOperationException("Not supported yet.");
        } else return false;
    }

    public double getH() {
        return h;
    }

    public void setH(double h) {
        this.h = h;
        setChanged();
        notifyObservers();
    }

    public double getW() {
        return w;
    }

    public void setW(double w) {
        this.w = w;
        setChanged();
        notifyObservers();
    }

    /**
     * Sets the parameters of this ellipse.
     * @param position The position of the shape
     * @param orientation The orientation of the shape
     * @param w The width of the ellipse
     * @param h The height of the ellipse
     */

    public void setParameters(Point2D.Double position, double orientation,
            double w, double h){
        this.w = w;
        this.h = h;
        super.setParameters(position, orientation);
    }

    @Override
    public Rectangle2D.Double getBounds() {
        return getRotatedBounds().getBounds();
    }

    @Override
    public MDRectangle getRotatedBounds() {
        // A new rectangle is built on every call, centred the same way as this shape with size w
        // by h.
        return new MDRectangle(
                getName()+"_rotated_bounds",
                getPosition(), getOrientation(), w, h);

    }


    @Override
    public Point2D.Double[] getAbsolutePoints() {
        // These are the four rectangle corners, not points on the ellipse.
        return getRotatedBounds().getAbsolutePoints();
    }

    @Override
    public Object clone() {
        return new MDEllipse(getName(), getPosition(),
                getOrientation(), getW(), getH());
    }

    @Override
    public Object clone(String name) {
        return new MDEllipse(name, getPosition(),
                getOrientation(), getW(), getH());
    }

    @Override
    public Element toXML(Document doc) {
        Element ret = super.toXML(doc);
        // The type attribute holds the simple class name. Width and height are written as child
        // elements in Double.toString form.
        ret.setAttribute("type", getClass().getSimpleName());

        Element wNode = doc.createElement("width");
        wNode.setTextContent(Double.toString(getW()));
        ret.appendChild(wNode);

        Element hNode = doc.createElement("height");
        hNode.setTextContent(Double.toString(getH()));
        ret.appendChild(hNode);
        return ret;
    }

    /**
     * Gets the MDEllipse as a polygon, instead of an ellipse.
     * @return The polygon that represents this MDEllipse
     */
    
    @Override
    public Polygon2D.Double getPolygon() {
        // The polygon traces the rotated bounding rectangle, so it covers more than getArea
        // reports.
        Polygon2D.Double ret = new Polygon2D.Double();
        Point2D.Double[] points = getAbsolutePoints();
        ret.moveTo(points[0].x, points[0].y);
        for(int i = 1; i < points.length; i++) {
            ret.lineTo(points[i].x, points[i].y);
        }
        ret.closePath();
        return ret;
    }

    @Override
    public double getArea() {
        // pi times the two semi-axes: w=4, h=2 gives 2*pi, about 6.28.
        return Math.PI * (this.h / 2) * (this.w / 2);
    }


}
