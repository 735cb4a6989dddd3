/*
 * Models the detector field of view in detector space. Its reference geometry holds the two CCD
 * outlines as definition shapes, plus shuffling outlines, a corner mark and an obscuration outline
 * as non-definition shapes. containsSlit and containsSpectra test a candidate shape against the
 * definition shapes only.
 */
package es.telnotra.osiris.maskdesigner.instrument;

import es.telnotra.osiris.maskdesigner.geometries.Device;
import es.telnotra.osiris.maskdesigner.geometries.Geometry;
import es.telnotra.osiris.maskdesigner.observation.Observation;
import es.telnotra.osiris.maskdesigner.parameters.InstrumentParamStore;
import es.telnotra.osiris.maskdesigner.slits.Slit;
import es.telnotra.osiris.maskdesigner.slits.Spectra;
import es.telnotra.osiris.maskdesigner.slits.WCSlit;
import es.telnotra.osiris.mdshapes.MDEllipse;
import es.telnotra.osiris.mdshapes.MDPolygon;
import es.telnotra.osiris.mdshapes.MDShape;

import java.awt.geom.Point2D;

public class DetectorFOV extends Device {
    public DetectorFOV(Observation observation, Point2D.Double position, double orientation) {
        super(observation, observation.getDetectorSpace(), position, orientation);
    }

    protected boolean createReferenceGeometry() {
        // Create geometry
        MDPolygon leftDetector = new MDPolygon("leftDetector", new Point2D.Double(0, 0), 0, InstrumentParamStore.ccd1PolyPoints, true);
        MDPolygon rightDetector = new MDPolygon("rightDetector", new Point2D.Double(0, 0), 0, InstrumentParamStore.ccd2PolyPoints, true);

        // The shuffling outlines are placed at (0, 50) rather than at the origin used for the CCD
        // outlines.
        MDPolygon leftDetectorShuffling = new MDPolygon("leftShufflingDetector", new Point2D.Double(0, 50), 0, InstrumentParamStore.ccd1ShufflingPolyPoints, true);
        MDPolygon rightDetectorShuffling = new MDPolygon("rightShufflingDetector", new Point2D.Double(0, 50), 0, InstrumentParamStore.ccd2ShufflingPolyPoints, true);

        // A 100 by 100 ellipse centred on the first CCD1 polygon point marks that detector's
        // corner; it is added without stroking.
        MDEllipse leftDetectorUpMark = new MDEllipse("leftUpperCornerCCD1", InstrumentParamStore.ccd1PolyPoints[0], 0, 100, 100);

        Geometry geom = new Geometry(getDetectorSpace());
        // Polygons are stroked with a maximum segment length of 20 times the reference space's
        // maximum flatness, so a flatness of 0.5 gives segments of up to 10 units. The boolean
        // marks a definition shape, and only the two CCD outlines pass true.
        geom.addMDShape(leftDetector.cloneStrokedMaxSegmentLength(getReferenceSpace().getStrokeMaxFlatness() * 20), true);
        geom.addMDShape(rightDetector.cloneStrokedMaxSegmentLength(getReferenceSpace().getStrokeMaxFlatness() * 20), true);

        geom.addMDShape(leftDetectorShuffling.cloneStrokedMaxSegmentLength(getReferenceSpace().getStrokeMaxFlatness() * 20), false);
        geom.addMDShape(rightDetectorShuffling.cloneStrokedMaxSegmentLength(getReferenceSpace().getStrokeMaxFlatness() * 20), false);

        geom.addMDShape(leftDetectorUpMark, false);

        MDPolygon obscuration = new MDPolygon("obscuration", new Point2D.Double(0, 0), 0, InstrumentParamStore.obscurationPolyPoints, true);
        geom.addMDShape(obscuration.cloneStrokedMaxSegmentLength(getReferenceSpace().getStrokeMaxFlatness() * 20), false);

        return addReferenceGeometry(geom);
    }

    public boolean containsSlit(Slit slit) {
        WCSlit wcSlit = slit.getWCSlit();
        boolean ret = false;
        // Each definition shape is tested on its own, and the loop stops at the first match. The
        // result is true only when a single CCD outline contains the WC slit's whole detector
        // definition shape, and false when there are no definition shapes.
        for (int i = 0; i < getDetectorGeometry().getMdShapes().size() && !ret; ++i) {
            Geometry.GeometryShape thisShape = getDetectorGeometry().getMdShapes().get(i);
            if (thisShape.definitionFlag) {
                ret = thisShape.shape.containsShape(wcSlit.getDetectorGeometry().getDefinitionShape());
            }
        }
        return ret;
    }

    public boolean containsSpectra(Spectra spectra) {
        boolean ret = false;
        // Applies the same single-shape test as containsSlit to the spectra's functional shape.
        MDShape spectraShape = spectra.getFunctionalShape();
        for (int i = 0; i < getDetectorGeometry().getMdShapes().size() && !ret; ++i) {
            Geometry.GeometryShape thisShape = getDetectorGeometry().getMdShapes().get(i);
            if (thisShape.definitionFlag) {
                ret = thisShape.shape.containsShape(spectraShape);
            }
        }
        return ret;
    }
    
}
