package es.telnotra.osiris.utils;

import java.awt.geom.Point2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Helpers for points
 */
public final class PointUtils {

    private PointUtils() {
    }

    /**
     * Writes a point as &lt;tag&gt;&lt;x/&gt;&lt;y/&gt;&lt;/tag&gt;
     * @param point The point
     * @param doc The document that creates the nodes
     * @param tagName The name of the point node
     * @return The point node
     */
    public static Element point2DToXML(Point2D.Double point, Document doc, String tagName) {
        Element ret = doc.createElement(tagName);
        Element xNode = doc.createElement("x");
        xNode.setTextContent(Double.toString(point.x));
        Element yNode = doc.createElement("y");
        yNode.setTextContent(Double.toString(point.y));
        ret.appendChild(xNode);
        ret.appendChild(yNode);
        return ret;
    }

    /**
     * The euclidean distance between two points
     */
    public static double distance(Point2D.Double p1, Point2D.Double p2) {
        return p1.distance(p2);
    }
}
