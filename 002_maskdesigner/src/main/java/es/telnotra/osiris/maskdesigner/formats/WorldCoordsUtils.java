/*
 * Static helpers that move WorldCoords to and from Point2D and convert right ascension between
 * degrees and hour strings and declination between degrees and degree strings, with one shared
 * comma-separated formatter for whole coordinates.
 */
package es.telnotra.osiris.maskdesigner.formats;

import java.awt.geom.Point2D;

import jsky.coords.DMS;
import jsky.coords.HMS;
import jsky.coords.WorldCoords;

public class WorldCoordsUtils
{
    public static WorldCoordsFormat wcf = new WorldCoordsFormat();

    public static Point2D.Double convert(WorldCoords coord)
    {
        return new Point2D.Double(coord.getX(), coord.getY());
    }

    public static WorldCoords convert(Point2D.Double p)
    {
        return new WorldCoords(p.x,p.y);
    }

    public static String toString(WorldCoords coord)
    {
        return wcf.format(coord);
    }

    /**
     * Dividing by 15 turns degrees into hours, e.g. 150 degrees becomes 10 hours; parseRA reverses
     * this.
     */
    public static String toStringRADeg(double ra)
    {
        return new HMS(ra / 15).toString();
    }

    public static String toStringDEC(double dec)
    {
        return new DMS(dec).toString();
    }

    public static double parseRA(String strRa)
    {
        return new HMS(strRa).getVal() * 15.0;
    }

    public static double parseDEC(String strDec)
    {
        return new DMS(strDec).getVal();
    }
}
