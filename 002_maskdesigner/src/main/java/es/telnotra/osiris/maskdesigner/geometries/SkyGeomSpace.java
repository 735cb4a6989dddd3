/*
 * Maps between relative mask-plane arcseconds and absolute sky coordinates in degrees. It wraps
 * the parent's matrix transform with a rotation and a gnomonic projection centred on the current
 * observation. Until an observation is set, validity checks and conversions fall back to the
 * parent unchanged.
 */
package es.telnotra.osiris.maskdesigner.geometries;

import Jama.Matrix;

import es.telnotra.osiris.maskdesigner.observation.Observation;
import es.telnotra.osiris.maskdesigner.parameters.InstrumentParamStore;
import es.telnotra.osiris.maskdesigner.parameters.ManufacturingParamStore;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class SkyGeomSpace extends GeomSpace2D {
    private Observation observation;

    public SkyGeomSpace() {
        super(InstrumentParamStore.getMask2SkyMatrices(),
                InstrumentParamStore.getSky2MaskMatrices(), (double) 1 / 3600,
                ManufacturingParamStore.MANUFACTURING_STROKEMAXFLATNESS);
    }

    @Override
    public boolean isValidFor(Point2D.Double point) {
        if (observation == null) {
            return super.isValidFor(point);
        }
        // IEEEremainder folds the RA difference into [-180, 180], so points at 359.9 and 0.1
        // degrees count as 0.2 apart, not 359.8.
        double distX = Math.abs(Math.IEEEremainder(point.x - observation.getPosition().x, 360));
        double distY = Math.abs(point.y - observation.getPosition().y);
        // A point is valid only when it lies within three field-of-view widths in RA and within
        // three heights in Dec of the observation centre.
        if (!((distX > InstrumentParamStore.MOSFOVWidthInDegrees * 3) ||
            (distY > InstrumentParamStore.MOSFOVHeightInDegrees * 3))) {
            return true;
        } else {
            return false;
        }
    }

    public void setObservation(Observation observation) {
        this.observation = observation;
    }

    @Override
    public Point2D.Double computeCoordinates(Matrix[] matrix,
                                             Point2D.Double coord) {
        if (observation == null) {
            return super.computeCoordinates(matrix, coord);
        }
        Point2D.Double ret, ret2;
        // The direction is chosen by reference identity against directMatrix; any other array
        // takes the inverse path.
        if (matrix == directMatrix) {
            // de secondes d'arc relatives del sistema de la maschera (no rotat) a coordenades cel·lestes absolutes
            double angle = Math.toRadians(270) + observation.getOrientation();
            AffineTransform tx = new AffineTransform();
            tx.rotate(angle);
            ret = (Point2D.Double) tx.transform(coord, null);
            ret2 = super.computeCoordinates(matrix, ret);
            ret2.x /= 3600;
            ret2.y /= 3600;
            return CoordinateUtils.performInverseGnomonicProjection(ret2, observation.getPosition());
        } else {
            // de coordenades cel·lestes absolutes a secondes d'arc relatives del sistema de la maschera (no rotat)
            ret = CoordinateUtils.performGnomonicProjection(coord, observation.getPosition());
            ret.x *= 3600;
            ret.y *= 3600;
            ret2 = super.computeCoordinates(matrix, ret);
            double angle = Math.toRadians(270) + observation.getOrientation();
            AffineTransform tx = new AffineTransform();
            tx.rotate(-angle);
            tx.transform(ret2, ret2);
            return ret2;
        }
    }
}
