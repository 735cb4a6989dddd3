package es.telnotra.osiris.maskdesigner.geometries;

import es.telnotra.osiris.maskdesigner.formats.WorldCoordsUtils;
import es.telnotra.osiris.maskdesigner.geometries.gnomonic.GlobePoint;
import es.telnotra.osiris.maskdesigner.geometries.gnomonic.GnomonicProjection;
import es.telnotra.osiris.maskdesigner.geometries.gnomonic.MapPoint;
import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.parameters.TelescopeParamStore;
import es.telnotra.osiris.opms.OsirisGrism;

import java.awt.geom.Point2D;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jsky.coords.HMS;
import jsky.coords.WorldCoords;

import uk.ac.starlink.pal.Pal;

/**
 * Astrometry helpers. Sidereal time, refractive index, base refraction and the gnomonic projection
 * are held in static fields shared by all callers, so results depend on call order until
 * forceRecalculations is called.
 */
public class CoordinateUtils
{
    // Sidereal related fields (cached)
    private static double lmst_;
    private static boolean isSiderealCalculated_ = false;
    // Atmospheric refraction at the observation position
    private static Point2D.Double baseAtmosfericRefraction;
    // Refractive index related fields (cached)
    private static boolean isRefractiveIndexCalculated = false;
    private static double refractiveIndex;

    /**
     * Forces all the recalculations (sets the variables for recalculating)
     * 
     */
    public static void forceRecalculations()
    {
        // Only the sidereal and refractive index caches are reset; the projection cache and the
        // base refraction stay as they are.
        isSiderealCalculated_ = false;
        isRefractiveIndexCalculated = false;
    }

    /**
     * Calculates the coordinates of the precessed WorldCoords in order to get
     * them to the specified date (using the Julian Epoch).
     * 
     * It uses the JSky coordinate conversion system.
     * 
     * @param wcs
     *            (WorldCoords) Initial Coordinates in the J2000 Reference System
     * @param date
     *            (Date) Date to which we want to transform the WorldCoords
     * @return (WorldCoords) Precessed WorldCoords to the specified date (in
     *         J2000 coordinate system)
     */
    public static WorldCoords precess(WorldCoords wcs, Date date)
    {
        double julianEpoch = getJulianEpoch(date);
        return precessYears(wcs, julianEpoch);
    }

    public static WorldCoords precessYears(WorldCoords wcs, double julianEpoch)
    {
        // Strings for the target epoch are read back with equinox 2000.0, so the result holds
        // precessed values labelled J2000.
        String raDec[] = wcs.format(julianEpoch);
        return new WorldCoords(raDec[0], raDec[1], 2000.0);
    }

    // Date, ProperMotion, Precessed WCS
    public static WorldCoords correctProperMotion(WorldCoords wcs, Date date,
            Point2D.Double properMotion)
    {
        double alpha = wcs.getRaDeg();
        double delta = wcs.getDecDeg();
        // Increment on alpha and delta coordinates:
        double years =
                getJulianEpoch(date) - 2000.0;
        // Proper motion is in arcseconds per year and /3600 turns it into degrees; 10 years at 0.5
        // arcsec/yr adds 5/3600 degree.
        alpha += (years * properMotion.x) / 3600;
        delta += (years * properMotion.y) / 3600;
        return new WorldCoords(alpha, delta, 2000.0);
    }

    /**
     * Calculates the refractive index of the air for the grism wavelength and
     * the given pressure, temperature and water vapour pressure.
     */
    public static double calculateRefractiveIndex(OsirisGrism grism,
            double pressure, double temperature, double wvPressure)
    {
        // Computed once. Later calls return the cached value whatever grism or weather is passed,
        // until forceRecalculations.
        if (!isRefractiveIndexCalculated)
        {
            double invLambdaSqr;

            // --- mu parameter for refractive index (inverse squared
            // wavelength) ---
            double lambda = grism.getRangeZero();
            // getRangeZero is read as nanometres: 500 becomes 0.5 micron, which gives invLambdaSqr
            // = 4.
            lambda /= 1000.0; // convierte a micras
            invLambdaSqr = 1 / Math.pow(lambda, 2);

            // --- refractive index of dry air lookup ---
            double nDry =
                    +64.328 + (29498.1 / (146.0 - invLambdaSqr))
                            + (255.4 / (41.0 - invLambdaSqr));
            nDry *= 1e-6;

            // --- correction for air pressure and temperature ---
            double P = pressure;
            double T = temperature;
            // Pressure and temperature scaling; at P = 720.883 and T = 0 it gives about 1.0008.
            double nCorrection =
                    (P * (1.0 + ((1.049 - (0.0157 * T)) * 1.0e-6 * P)) / (720.883 * (1.0 + (0.003661 * T))));

            // --- correction for water vapour pressure ---
            double f = wvPressure;
            double deltaN =
                    (f * ((0.0624 - (0.00068 * invLambdaSqr)) / (1.0 + (0.003661 * T))));
            deltaN *= 1e-6;

            // --- correction ---
            refractiveIndex = (nDry * nCorrection) - deltaN;
        }
        // This is the refractivity n - 1, not n. correctAtmosphericRefraction multiplies it by
        // 206265 to get arcseconds.
        return refractiveIndex;

    }

    /**
     * Calculates the position for the given date corrected from proper motion
     * and atmospheric refraction, with the precession removed again.
     */
    public static Point2D.Double
            calculatePositionForDateWithoutPrecession(WorldCoords obsPosition,
                    Point2D.Double position, Date date, OsirisGrism grism,
                    double hourAngle, double pressure, double temperature,
                    double wvPressure, Point2D.Double properMotion,
                    boolean isObservation, boolean isPreimaging)
    {
        WorldCoords wc = WorldCoordsUtils.convert(position);
        WorldCoords precessedWc = precess(wc, date);
        Point2D.Double precessedPosition =
                WorldCoordsUtils.convert(precessedWc);
        // The offset that takes a precessed position back to the input epoch. It is added after
        // refraction, so only the proper motion and refraction shifts remain in the result.
        Point2D.Double invPrecession =
                new Point2D.Double(
                        position.x - precessedPosition.x,
                        position.y
                                - precessedPosition.y);
        WorldCoords precessedPMWc;
        // Positions for observations and preimaging are not corrected for proper motion.
        if (isObservation || isPreimaging)
        {
            precessedPMWc = precessedWc;
        }
        else
        {
            precessedPMWc =
                    correctProperMotion(precessedWc, date, properMotion);
        }
        // When isObservation is true, this call also stores the base refraction that all later
        // calls subtract.
        WorldCoords refrAbCorrectedPrecPMWc =
                correctAtmosphericRefraction(
                        obsPosition,
                        hourAngle,
                        calculateRefractiveIndex(grism, pressure, temperature,
                                wvPressure), precessedPMWc, date, isObservation);
        Point2D.Double newPosition =
                new Point2D.Double(refrAbCorrectedPrecPMWc.getX(),
                        refrAbCorrectedPrecPMWc.getY());
        newPosition.x += invPrecession.x;
        newPosition.y += invPrecession.y;
        return newPosition;
    }

    public static Point2D.Double calculatePositionForDate(
            WorldCoords obsPosition, Point2D.Double position, Date date,
            OsirisGrism grism, double hourAngle, double pressure,
            double temperature, double wvPressure,
            Point2D.Double properMotion, boolean isObservation,
            boolean isPreimaging)
    {
        WorldCoords wc = WorldCoordsUtils.convert(position);
        WorldCoords precessedWc = precess(wc, date);
        WorldCoords precessedPMWc;
        if (isObservation || isPreimaging)
        {
            precessedPMWc = precessedWc;
        }
        else
        {
            precessedPMWc =
                    correctProperMotion(precessedWc, date, properMotion);
        }
        WorldCoords refrAbCorrectedPrecPMWc =
                correctAtmosphericRefraction(
                        obsPosition,
                        hourAngle,
                        calculateRefractiveIndex(grism, pressure, temperature,
                                wvPressure), precessedPMWc, date, isObservation);
        return new Point2D.Double(refrAbCorrectedPrecPMWc.getX(),
                        refrAbCorrectedPrecPMWc.getY());
    }

    /**
     * Calculate (or recall, if already calculated) local sidereal time from
     * the hour angle and the right ascension of the observation centre.
     */
    public static double calculateSidereal(WorldCoords obsCenter,
            double hourAngle, Date observationDate)
    {
        // Cached after the first call. Later hourAngle and obsCenter values are ignored until
        // forceRecalculations, and the date argument is never used.
        if (isSiderealCalculated_)
            return lmst_;
        try
        {
            // Local sidereal time in radians is the hour angle plus the right ascension of the
            // centre.
            lmst_ =
                    Math.toRadians(hourAngle)
                            + Math.toRadians(obsCenter.getRaDeg());
        }
        catch (Exception e)
        {
            LogSystem.log.error(e.getLocalizedMessage(), null);
        }
        isSiderealCalculated_ = true;
        return lmst_;
    }

    /**
     * Corrects the coordinates RA (alpha) and DEC (delta) from the atmospheric
     * refraction of given refractive index a the "hour angle" (LHA - Local Hour
     * Angle) for the observations
     */
    public static WorldCoords correctAtmosphericRefraction(
            WorldCoords obsCenter, double hourAngle, double refractiveIndex,
            WorldCoords wcs, Date date, boolean isObservation)
    {
        double latitude = Math.toRadians(TelescopeParamStore.Latitude);
        double dec0 = Math.toRadians(wcs.getDecDeg());
        double ra0 = Math.toRadians(wcs.getRaDeg());
        double lmst = calculateSidereal(obsCenter, hourAngle, date);
        double H = lmst - ra0;
        // Sine of the altitude, that is, the cosine of the zenith distance.
        double sin_A =
                Math.sin(latitude) * Math.sin(dec0)
                        + Math.cos(latitude) * Math.cos(dec0) * Math.cos(H);
        double cos_lat = Math.cos(latitude);
        double sin_H = Math.sin(H);
        double sin_z = Math.sqrt(1 - Math.pow(sin_A, 2));
        double sin_q = (cos_lat * sin_H) / sin_z;
        // TBD: condition to obtain sign of theta
        double cos_q =
                Math.cos(Math.asin((cos_lat * sin_H) / sin_z));
        // Refraction in arcseconds, (n - 1)·tan z, using 206265 arcseconds per radian.
        double R = (refractiveIndex * 206265.0 * sin_z) / sin_A;
        // The RA shift is divided by cos(dec) to turn it into RA arcseconds; both shifts are then
        // converted to degrees with /3600.
        double DA = (R * sin_q) / Math.cos(dec0);
        double DD = (R * cos_q);
        double finalA = Math.toDegrees(ra0) + (DA / 3600);
        double finalD = Math.toDegrees(dec0) + (DD / 3600);
        // Only observation calls set the base offset, and every result is taken relative to it, so
        // an observation call must come first. After that, the observation centre gets zero net
        // refraction.
        if (isObservation)
        {
            baseAtmosfericRefraction =
                    new Point2D.Double(DA / 3600, DD / 3600);
        }
        return new WorldCoords(finalA
                - baseAtmosfericRefraction.x, finalD
                - baseAtmosfericRefraction.y);
    }

    /**
     * Returns the Julian Epoch related to the specified date
     * 
     * @param date
     *            (Date) Date to calculate the epoch.
     * @return (double) Julian Epoch.
     */
    public static double getJulianEpoch(Date date)
    {
        double JD = getJulianDate(date);
        // Counts Julian years of 365.25 days from JD 2451545.0; JD 2451910.25 gives 2001.0.
        return 2000.0 + (JD - 2451545.0) / 365.25;
    }

    /**
     * Returns the Julian Date related to the specified date
     * 
     * @param date
     *            (Date) Date to calculate the Julian Date.
     * @return (double) Julian Date.
     */
    public static double getJulianDate(Date date)
    {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        // Months are zero-based, and clear() also zeroes the milliseconds, so this instant is
        // exactly JD 2451545.0.
        cal.set(2000, 0, 1, 12, 0, 0);
        Date J2000 = cal.getTime();
        return ((date.getTime() - J2000.getTime()) / (1000.0 * 60 * 60 * 24))
                + 2451545;
    }

    /**
     * Returns Local Sidereal Time for the given date, with the telescope
     * longitude.
     */
    public static double getLSTFromDate(Date date)
    {
        double ret = getGreenwichSTFromDate(date);
        // The longitude is subtracted, so it is taken in degrees with west positive. The result is
        // not wrapped into 0..360.
        ret -= TelescopeParamStore.Longitude;
        return ret;
    }

    /**
     * Returns the Local Sidereal Time in degrees from a String value.
     * 
     * @param givenLST
     *            (String) The String-formatted (XX:XX:XX) Local Sidereal Time
     *            value
     * @return (double) The Local Sidereal Time in degrees, or 0.0 if the
     *         value is not valid
     */
    public static double getLSTFromString(String givenLST)
    {
        double lstDeg = 0.0;
        try
        {
            // HMS hours times 15 gives degrees. Invalid text is logged and 0.0 is returned.
            lstDeg = new HMS(givenLST).getVal() * 15;
        }
        catch (Exception e)
        {
            LogSystem.log.error(e.getLocalizedMessage(), null);
            String message = "The LST value is not valid." + "\n"
                    + "The value will be set to 0.0";
            LogSystem.log.warn(message, null);
        }
        return lstDeg;
    }

    /**
     * Returns Greenwich Mean Sidereal Time (in degrees) for the given date
     */
    public static double getGreenwichSTFromDate(Date date)
    {
        // Pal.Gmst takes a Modified Julian Date (JD - 2400000.5) and returns radians.
        double ret = getJulianDate(date) - 2400000.5;
        Pal pal = new Pal();
        ret = pal.Gmst(ret) * (180 / Math.PI);
        return ret;
    }

    /**
     * These data are used to perform cached gnomonic projections (only when
     * needed)
     */
    private static GnomonicProjection proj =
            null;
    private static Point2D.Double lastTangencePoint = null;


    /**
     * Performs forward Gnomonic Projection (sky coordinates to cartesian
     * coordinates at focal plane)
     * 
     * @param point
     *            (Point2D.Double) The sky coordinates (in degrees) of the point
     *            to be projected
     * @param tangencePoint
     *            (Point2D.Double) The sky coordinates (in degrees) of the
     *            gnomonic projection tangence point
     * @return (Point2D.Double) The projected point coordinates
     */
    public static Point2D.Double performGnomonicProjection(
            Point2D.Double point, Point2D.Double tangencePoint)
    {
        // The projection is rebuilt only when the tangence point changes by value. The cache is
        // shared with the inverse projection, and the caller's object is kept by reference.
        if (lastTangencePoint == null
                || proj == null
                || (!lastTangencePoint.equals(tangencePoint)))
        {
            // GlobePoint takes latitude (dec) first, then longitude (ra), in radians.
            GlobePoint referenceGlobePosition =
                    new GlobePoint(Math.toRadians(tangencePoint.y),
                            Math.toRadians(tangencePoint.x));
            proj = new GnomonicProjection(referenceGlobePosition);
            lastTangencePoint = tangencePoint;
        }
        GlobePoint globePoint =
                new GlobePoint(Math.toRadians(point.y), Math
                        .toRadians(point.x));
        MapPoint mapPoint = proj.project(globePoint);
        return new Point2D.Double(Math.toDegrees(mapPoint.getHoriz()), Math
                        .toDegrees(mapPoint.getVert()));
    }

    /**
     * Performs reverse Gnomonic Projection (cartesian coordinates at focal
     * plane to sky coordinates)
     * 
     * @param point
     *            (Point2D.Double) The cartesian coordinates of the point to be
     *            projected
     * @param tangencePoint
     *            (Point2D.Double) The sky coordinates (in degrees) of the
     *            gnomonic projection tangence point
     * @return (Point2D.Double) The projected point sky coordinates (in degrees)
     */
    public static Point2D.Double performInverseGnomonicProjection(
            Point2D.Double point, Point2D.Double tangencePoint)
    {
        if (lastTangencePoint == null
                || proj == null
                || (!lastTangencePoint.equals(tangencePoint)))
        {
            GlobePoint referenceGlobePosition =
                    new GlobePoint(Math.toRadians(tangencePoint.y),
                            Math.toRadians(tangencePoint.x));
            proj = new GnomonicProjection(referenceGlobePosition);
            lastTangencePoint = tangencePoint;
        }
        // Focal-plane coordinates are treated as degrees and converted to radians like the sky
        // coordinates.
        MapPoint mapPoint =
                new MapPoint(Math.toRadians(point.x), Math.toRadians(point.y));
        GlobePoint globePoint = proj.projectInverse(mapPoint);
        return new Point2D.Double(Math.toDegrees(globePoint.getLongitude()),
                        Math.toDegrees(globePoint.getLatitude()));
    }

}
