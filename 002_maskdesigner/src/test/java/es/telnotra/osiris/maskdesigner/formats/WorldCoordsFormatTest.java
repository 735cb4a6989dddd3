/*
 * Checks that WorldCoordsFormat turns sexagesimal "RA, Dec equinox" text into J2000 WorldCoords
 * and back, including a near-zero negative declination. It also checks B1950 precession, and that
 * malformed text is rejected both by parse and by parseObject.
 */
package es.telnotra.osiris.maskdesigner.formats;

import static org.junit.Assert.*;

import java.text.ParseException;
import java.text.ParsePosition;

import jsky.coords.WorldCoords;

import org.junit.Test;

public class WorldCoordsFormatTest
{
    private final WorldCoordsFormat wcf = new WorldCoordsFormat();

    @Test
    public void roundTripKeepsSmallNegativeDeclination() throws ParseException
    {
        // 187.50125 degrees / 15 = 12.50008333 h, which is 12:30:00.300. -0.0125 degrees is -45
        // arcseconds, so the sign must survive a zero degree field.
        WorldCoords wc = new WorldCoords(187.50125, -0.0125);
        String text = wcf.format(wc);
        assertEquals("12:30:00.300, -00:00:45.00 J2000", text);
        WorldCoords back = wcf.parse(text);
        assertEquals(187.50125, back.getRaDeg(), 1e-6);
        assertEquals(-0.0125, back.getDecDeg(), 1e-6);
        // the text the observation parameters editor builds (MOSOPMS.getCenter)
        assertEquals(-0.0125, wcf.parse("12:30:00.300 ,-00:00:45.00 J2000").getDecDeg(), 1e-6);
    }

    @Test
    public void b1950IsPrecessedToJ2000() throws ParseException
    {
        // 3C 273: B1950 12:26:33.25 +02:19:43.3 is J2000 12:29:06.70 +02:03:08.6
        WorldCoords wc = wcf.parse("12:26:33.25, +02:19:43.3 B1950");
        // The tolerance is one arcsecond in degrees.
        assertEquals(187.277915, wc.getRaDeg(), 1.0 / 3600);
        assertEquals(2.052388, wc.getDecDeg(), 1.0 / 3600);
    }

    @Test
    public void malformedTextIsRejected()
    {
        // These lack the comma, lack the equinox, or hold a non-digit in the minutes field.
        for (String bad : new String[] {"12:30:00 -00:30:00 J2000", "12:30:00, -00:30:00",
                "12:3x:00, -00:30:00 J2000"})
        {
            try
            {
                wcf.parse(bad);
                fail("parsed " + bad);
            }
            catch (ParseException expected)
            {
            }
            // parseObject reports the same failures by returning null rather than throwing.
            assertNull(wcf.parseObject(bad, new ParsePosition(0)));
        }
    }
}
