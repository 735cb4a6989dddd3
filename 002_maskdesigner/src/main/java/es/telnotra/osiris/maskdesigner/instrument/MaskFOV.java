/*
 * Models the mask field of view in focal-plane space. It builds a mask rectangle as the definition
 * shape, a larger frame rectangle and a corner mark, all placed at the device position and
 * orientation. containsSlit checks a slit's WC slit against the mask's definition shape.
 */
package es.telnotra.osiris.maskdesigner.instrument;

import es.telnotra.osiris.maskdesigner.geometries.Device;
import es.telnotra.osiris.maskdesigner.geometries.Geometry;
import es.telnotra.osiris.maskdesigner.observation.Observation;
import es.telnotra.osiris.maskdesigner.parameters.InstrumentParamStore;
import es.telnotra.osiris.maskdesigner.slits.Slit;
import es.telnotra.osiris.maskdesigner.slits.WCSlit;
import es.telnotra.osiris.mdshapes.MDEllipse;
import es.telnotra.osiris.mdshapes.MDRectangle;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class MaskFOV extends Device {

    public MaskFOV(Observation observation, Point2D.Double position, double orientation) {
        super(observation, observation.getFpSpace(), position, orientation);
    }
    private final double maskWidth = InstrumentParamStore.MaskWidthInMM;
    private final double maskHeight = InstrumentParamStore.MaskHeightInMM;
    private final double maskHeightExtension = InstrumentParamStore.MaskFrameExtraHeight;
    private final double maskWidthExtension = InstrumentParamStore.MaskFrameExtraWidth;
    /**
     * The frame adds its extension on both sides, so a width of 100 with an extension of 5 gives
     * 110.
     */
    private final double extendedMaskWidth = maskWidth + 2 * maskWidthExtension;
    private final double extendedMaskHeight = maskHeight + 2 * maskHeightExtension;

    protected boolean createReferenceGeometry() {
        Point2D.Double maskPosition = getPosition();
        double maskOrientation = getOrientation();

        Geometry geom = new Geometry(getFpSpace());

        // Both offsets are the origin, so rotating them leaves (0, 0) and translating yields the
        // mask position itself. Both rectangles are therefore centred there.
        Point2D.Double maskOffset = new Point2D.Double(0, 0);
        Point2D.Double extendedMaskOffset = new Point2D.Double(0, 0);
        AffineTransform tx = new AffineTransform();
        // Rotation is applied first and translation second, so points turn about the mask centre
        // before being moved to the mask position.
        tx.rotate(maskOrientation);
        AffineTransform tx2 = new AffineTransform();
        tx2.translate(maskPosition.x, maskPosition.y);
        Point2D.Double rotatedMaskPosition = (Point2D.Double) tx.transform(maskOffset, null);
        Point2D.Double rotatedExtendedMaskPosition = (Point2D.Double) tx.transform(extendedMaskOffset, null);
        Point2D.Double translatedMaskPosition = (Point2D.Double) tx2.transform(rotatedMaskPosition, null);
        Point2D.Double translatedExtendedMaskPosition = (Point2D.Double) tx2.transform(rotatedExtendedMaskPosition, null);
        MDRectangle maskArea = new MDRectangle("maskArea", translatedMaskPosition,
                maskOrientation, maskWidth, maskHeight);
        MDRectangle extendedMaskArea = new MDRectangle("extendedMaskArea", translatedExtendedMaskPosition,
                maskOrientation, extendedMaskWidth, extendedMaskHeight);
        // The corner at (-width/2, height/2) goes through the same rotate-then-translate. With
        // orientation 0, position (10, 20), width 100 and height 50, it lands at (-40, 45).
        Point2D.Double leftUpCornerPosition = new Point2D.Double(-maskWidth / 2, maskHeight / 2);
        Point2D.Double rotatedLeftUpCornerPosition = (Point2D.Double) tx.transform(leftUpCornerPosition, null);
        Point2D.Double translatedLeftUpCornerPosition = (Point2D.Double) tx2.transform(rotatedLeftUpCornerPosition, null);
        // The mark is sized width/20 in both directions and oriented by the mask orientation plus
        // InstrumentParamStore.MaskOrientationInDegrees.
        MDEllipse leftUpCornerMark = new MDEllipse("leftUpMaskCorner", translatedLeftUpCornerPosition,
                maskOrientation + InstrumentParamStore.MaskOrientationInDegrees, maskWidth / 20, maskWidth / 20);

        // Only the inner mask rectangle is a definition shape; the extended frame and the corner
        // mark are not.
        geom.addMDShape(maskArea.getMDPolygon().cloneStrokedMaxSegmentLength(getReferenceSpace().getStrokeMaxFlatness() * 20 ), true);
        geom.addMDShape(extendedMaskArea.getMDPolygon().cloneStrokedMaxSegmentLength(getReferenceSpace().getStrokeMaxFlatness() * 20), false);
        geom.addMDShape(leftUpCornerMark, false);

        return addReferenceGeometry(geom);
    }

    public boolean containsSlit(Slit slit) {
        WCSlit wcSlit = slit.getWCSlit();
        // Containment is tested between the two focal-plane definition shapes, the mask's and the
        // WC slit's.
        return getFpGeometry().getDefinitionShape().containsShape(wcSlit.getFpGeometry().getDefinitionShape());
    }
}
