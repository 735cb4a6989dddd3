/* Stand-in for JSky's jsky.coords.WCSTransform (not served by any registry): only what the Mask Designer calls,
 * the LINEAR world coordinate transform that MDGUICanvas builds from the pointing. */
package jsky.coords;

import java.awt.geom.Point2D;

/**
 * Linear mapping between image pixels and (RA, Dec) in degrees, in the FITS way: a reference pixel, the world
 * position there, a scale in arc seconds per pixel along each axis (RA grows to the left) and a rotation.
 * RA differences are taken modulo 360, so a point converted to the sky and back comes home.
 */
public class WCSTransform {
    private final double cra;
    private final double cdec;
    private final double xrpix;
    private final double yrpix;
    // CD matrix (degrees per pixel) and its inverse
    private final double cd11, cd12, cd21, cd22;
    private final double det;

    /**
     * @param cra       RA of the reference pixel, degrees
     * @param cdec      Dec of the reference pixel, degrees
     * @param xsecpix   arc seconds per pixel along x
     * @param ysecpix   arc seconds per pixel along y
     * @param xrpix     reference pixel x
     * @param yrpix     reference pixel y
     * @param nxpix     image width (not needed by a linear transform)
     * @param nypix     image height (not needed by a linear transform)
     * @param rotate    rotation of the image axes, degrees (FITS CROTA2)
     * @param equinox   equinox of the positions (taken as given)
     * @param epoch     epoch of the positions (taken as given)
     * @param proj      projection; only "LINEAR" is known here
     */
    public WCSTransform(double cra, double cdec, double xsecpix, double ysecpix, double xrpix, double yrpix,
            int nxpix, int nypix, double rotate, int equinox, double epoch, String proj) {
        if (!"LINEAR".equals(proj)) {
            throw new IllegalArgumentException("Only the LINEAR projection is available: " + proj);
        }
        this.cra = cra;
        this.cdec = cdec;
        this.xrpix = xrpix;
        this.yrpix = yrpix;
        double cdelt1 = -xsecpix / 3600.0;
        double cdelt2 = ysecpix / 3600.0;
        double rot = Math.toRadians(rotate);
        cd11 = cdelt1 * Math.cos(rot);
        cd12 = -cdelt2 * Math.sin(rot);
        cd21 = cdelt1 * Math.sin(rot);
        cd22 = cdelt2 * Math.cos(rot);
        det = cd11 * cd22 - cd12 * cd21;
    }

    /** Image pixel to (RA, Dec) in degrees, RA in [0, 360). */
    public Point2D.Double pix2wcs(double x, double y) {
        double dx = x - xrpix;
        double dy = y - yrpix;
        double ra = cra + cd11 * dx + cd12 * dy;
        double dec = cdec + cd21 * dx + cd22 * dy;
        ra = ra % 360.0;
        if (ra < 0) {
            ra += 360.0;
        }
        return new Point2D.Double(ra, dec);
    }

    /** (RA, Dec) in degrees to image pixel; the RA offset from the reference is taken in (-180, 180]. */
    public Point2D.Double wcs2pix(double ra, double dec) {
        double dra = (ra - cra) % 360.0;
        if (dra > 180.0) {
            dra -= 360.0;
        } else if (dra <= -180.0) {
            dra += 360.0;
        }
        double ddec = dec - cdec;
        double dx = (cd22 * dra - cd12 * ddec) / det;
        double dy = (-cd21 * dra + cd11 * ddec) / det;
        return new Point2D.Double(xrpix + dx, yrpix + dy);
    }
}
