/* Stand-in for JSky's jsky.coords.CoordinateConverter (not served by any registry): only what the Mask Designer
 * calls. The image display implements it. */
package jsky.coords;

import java.awt.geom.Point2D;

/**
 * Converts points in place between the coordinate systems of an image display: image pixels, screen (component)
 * pixels, user coordinates (here the same as image pixels) and world coordinates (RA, Dec in degrees, through the
 * display's WCS). With isDistance the point is taken as a difference vector.
 */
public interface CoordinateConverter {
    int IMAGE = 0;
    int SCREEN = 1;
    int USER = 3;
    int WORLD = 4;

    void convertCoords(Point2D.Double p, int in, int out, boolean isDistance);

    void screenToUserCoords(Point2D.Double p, boolean isDistance);

    void imageToScreenCoords(Point2D.Double p, boolean isDistance);
}
