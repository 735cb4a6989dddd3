/* Stand-in for JSky's jsky.coords.WorldCoords (not served by any registry): only what the Mask Designer calls. */
package jsky.coords;

import java.awt.geom.Point2D;

/** A sky position, kept as J2000 RA/Dec in degrees. */
public class WorldCoords {

    private final double ra;   // degrees, [0, 360)
    private final double dec;  // degrees

    public WorldCoords() {
        this(0.0, 0.0);
    }

    public WorldCoords(double raDeg, double decDeg) {
        this(raDeg, decDeg, 2000.0);
    }

    /** RA/Dec in degrees for the given equinox, precessed to J2000. */
    public WorldCoords(double raDeg, double decDeg, double equinox) {
        double[] p = equinox == 2000.0 ? new double[] {raDeg, decDeg} : precess(raDeg, decDeg, equinox, 2000.0);
        ra = ((p[0] % 360.0) + 360.0) % 360.0;
        dec = p[1];
    }

    public WorldCoords(Point2D.Double p) {
        this(p.x, p.y);
    }

    /**
     * RA as "HH:MM:SS.sss" (hours) or a decimal number of degrees, Dec as "+DD:MM:SS.ss"
     * or decimal degrees; blanks and a trailing epoch token ("J2000", "B1950") are ignored.
     */
    public WorldCoords(String ra, String dec, double equinox) {
        this(raDegrees(stripEpoch(ra)), DMS.parse(stripEpoch(dec)), equinox);
    }

    private static String stripEpoch(String s) {
        return s.trim().replaceFirst("\\s*[JjBb]\\d+(\\.\\d*)?$", "");
    }

    private static double raDegrees(String s) {
        return s.matches(".*[:\\s].*") ? DMS.parse(s) * 15.0 : Double.parseDouble(s);
    }

    public double getX() {
        return ra;
    }

    public double getY() {
        return dec;
    }

    public double getRaDeg() {
        return ra;
    }

    public double getDecDeg() {
        return dec;
    }

    public HMS getRA() {
        return new HMS(ra / 15.0);
    }

    public DMS getDec() {
        return new DMS(dec);
    }

    /** {RA, Dec} as J2000 text. */
    public String[] format() {
        return new String[] {getRA().toString(), getDec().toString()};
    }

    /** {RA, Dec} as text, precessed to the given (Julian) equinox. */
    public String[] format(double equinox) {
        double[] p = equinox == 2000.0 ? new double[] {ra, dec} : precess(ra, dec, 2000.0, equinox);
        return new String[] {new HMS((((p[0] % 360.0) + 360.0) % 360.0) / 15.0).toString(), new DMS(p[1]).toString()};
    }

    /** "RA, Dec J2000" */
    @Override
    public String toString() {
        String[] s = format();
        return s[0] + ", " + s[1] + " J2000";
    }

    /** IAU 1976 precession (Lieske et al. 1977) of RA/Dec in degrees between two equinoxes. */
    static double[] precess(double raDeg, double decDeg, double from, double to) {
        double T = (from - 2000.0) / 100.0;
        double t = (to - from) / 100.0;
        double w = 2306.2181 + (1.39656 - 0.000139 * T) * T;
        double zeta = (w + ((0.30188 - 0.000344 * T) + 0.017998 * t) * t) * t;
        double z = (w + ((1.09468 + 0.000066 * T) + 0.018203 * t) * t) * t;
        double theta = ((2004.3109 + (-0.85330 - 0.000217 * T) * T)
                + ((-0.42665 - 0.000217 * T) - 0.041833 * t) * t) * t;
        double as2r = Math.PI / (180.0 * 3600.0);
        zeta *= as2r;
        z *= as2r;
        theta *= as2r;
        double a = Math.toRadians(raDeg) + zeta;
        double d = Math.toRadians(decDeg);
        double x = Math.cos(theta) * Math.cos(d) * Math.cos(a) - Math.sin(theta) * Math.sin(d);
        double y = Math.cos(d) * Math.sin(a);
        double zz = Math.sin(theta) * Math.cos(d) * Math.cos(a) + Math.cos(theta) * Math.sin(d);
        return new double[] {Math.toDegrees(Math.atan2(y, x) + z), Math.toDegrees(Math.atan2(zz, Math.hypot(x, y)))};
    }
}
