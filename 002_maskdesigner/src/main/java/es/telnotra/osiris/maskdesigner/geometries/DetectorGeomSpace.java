/*
 * Detector-side geometry space that adds CCD binning to the base transforms and rejects points far
 * outside the detector. On the direct path the base class transforms a point and the result is
 * multiplied by the binning factors. On the other path the point is divided by binning first. The
 * valid area is the bounding box of both CCD outlines, widened on each side.
 */
package es.telnotra.osiris.maskdesigner.geometries;

import Jama.Matrix;

import es.telnotra.osiris.maskdesigner.parameters.InstrumentParamStore;
import es.telnotra.osiris.maskdesigner.parameters.ManufacturingParamStore;

import java.awt.geom.Point2D;

public class DetectorGeomSpace extends GeomSpace2D
{

    private final double horizBinning;
    private final double vertBinning;

    public DetectorGeomSpace(double horizBinning, double vertBinning)
    {
        super(InstrumentParamStore.getMask2DetectorMatrices(),
                InstrumentParamStore.getDetector2MaskMatrices(), 1.0,
                ManufacturingParamStore.MANUFACTURING_STROKEMAXFLATNESS);
        this.horizBinning = horizBinning;
        this.vertBinning = vertBinning;
    }

    private double maxX;
    private double maxY;
    private double minX;
    private double minY;

    /**
     * isValidFor runs calculateValidityRange whenever this is false.
     */
    private boolean validityRangeCalculated = false;

    /**
     * Takes the bounding box of both CCD outlines and grows it by half its width and height on
     * each side, so the accepted area is twice the box in each direction; e.g. x from 0 to 100
     * becomes -50 to 150. points1 must hold at least one point, as it seeds the extremes.
     */
    private void calculateValidityRange()
    {
        Point2D.Double[] points1 = InstrumentParamStore.ccd1PolyPoints;
        Point2D.Double[] points2 = InstrumentParamStore.ccd2PolyPoints;

        minX = points1[0].x;
        maxX = points1[0].x;
        minY = points1[0].y;
        maxY = points1[0].y;
        for (int i = 1; i < points1.length; i++)
        {
            if (points1[i].x > maxX)
            {
                maxX = points1[i].x;
            }
            if (points1[i].x < minX)
            {
                minX = points1[i].x;
            }
            if (points1[i].y > maxY)
            {
                maxY = points1[i].y;
            }
            if (points1[i].y < minY)
            {
                minY = points1[i].y;
            }
        }
        for (int i = 0; i < points2.length; i++)
        {
            if (points2[i].x > maxX)
            {
                maxX = points2[i].x;
            }
            if (points2[i].x < minX)
            {
                minX = points2[i].x;
            }
            if (points2[i].y > maxY)
            {
                maxY = points2[i].y;
            }
            if (points2[i].y < minY)
            {
                minY = points2[i].y;
            }
        }
        double detectorSizeX = (maxX - minX);
        minX -= detectorSizeX * 0.5;
        maxX += detectorSizeX * 0.5;

        double detectorSizeY = (maxY - minY);
        minY -= detectorSizeY * 0.5;
        maxY += detectorSizeY * 0.5;
    }

    @Override
    public boolean isValidFor(Point2D.Double point)
    {
        if (!validityRangeCalculated)
        {
            calculateValidityRange();
        }
        // Bounds are inclusive: a point exactly on minX or maxX passes.
        if ((point.x > maxX) || (point.x < minX))
        {
            return false;
        }
        if ((point.y > maxY) || (point.y < minY))
        {
            return false;
        }
        return true;
    }

    @Override
    public Point2D.Double computeCoordinates(Matrix[] matrix,
            Point2D.Double coords)
    {
        // Identity comparison: only the exact array held in directMatrix takes this branch. Any
        // other array, even one equal in content, is handled as the inverse path. E.g. with
        // binning 2, a base result of (100, 50) becomes (200, 100).
        if (matrix == this.directMatrix)
        {
            Point2D.Double ret = super.computeCoordinates(matrix, coords);
            ret.x *= horizBinning;
            ret.y *= vertBinning;
            return ret;
        }
        else
        {
            // The copy keeps the caller's point unchanged by the division.
            Point2D.Double ret = (Point2D.Double) coords.clone();
            ret.x /= horizBinning;
            ret.y /= vertBinning;
            return super.computeCoordinates(matrix, ret);
        }
    }
}
