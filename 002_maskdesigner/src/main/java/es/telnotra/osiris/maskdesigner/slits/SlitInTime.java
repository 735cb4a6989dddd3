package es.telnotra.osiris.maskdesigner.slits;

import es.telnotra.osiris.maskdesigner.geometries.Device;
import es.telnotra.osiris.maskdesigner.geometries.Geometry;
import es.telnotra.osiris.maskdesigner.geometries.ObserverDevice;
import es.telnotra.osiris.mdshapes.MDCubicCurveThickness;
import es.telnotra.osiris.mdshapes.MDPolygon;
import es.telnotra.osiris.mdshapes.MDShape;

import java.awt.geom.Point2D;

/**
 * This class specifies the geometry of the slit with the slit in time coordinate system.	
 * For example, the center x,y of the slitInTime is for a correct period and global reference,
 * the coordinate of the slit for its slitintime.	
 * 
 *
 */
public class SlitInTime extends ObserverDevice {
	
	/* (non-Javadoc)
	 * @see es.telnotra.osiris.maskdesigner.geometries.Device#initPosition(es.telnotra.osiris.maskdesigner.geometries.Device, java.awt.geom.Point2D.Double)
	 */
	@Override
	protected Point2D.Double initPosition(Device fromDevice, Point2D.Double position){
		// The position argument is ignored. The position is the slit shifted by the target's
		// motion up to the observation date, without precession.
		return ((Slit) fromDevice).getPositionForDateWithoutPrecession(((Slit) fromDevice).getObservation().getDate());
	}
	
	public SlitInTime(Slit slit){
		// Built in the slit's sky space.
		super(slit, slit.getSkySpace());
	}
	
	/**
	 *Return the slit which it represents it 
	 */
	public Slit getSlit(){
		return (Slit) getObservedDevice();
	}

	@Override
	protected boolean createReferenceGeometry(){
		// Builds a copy of the slit's sky definition shape moved to the slit-in-time position,
		// plus a link from the slit to it. Returns false if the shape cannot be added or there is
		// no definition shape.
		Geometry geom = new Geometry(getReferenceSpace());
		MDShape slitShape = getSlit().getSkyGeometry().getDefinitionShape();
		// Cloned so that moving it does not move the slit's own shape.
		MDShape slitInTimeShape = (MDShape) slitShape.clone();
		slitInTimeShape.setPosition(getPosition());
		if (geom.addMDShape(slitInTimeShape, true)) {
			if (slitInTimeShape instanceof MDCubicCurveThickness){
				// Curved slits also show their control polygon.
				geom.addMDShape(((MDCubicCurveThickness) slitInTimeShape).getCtrlMDPolygon(), false);
			}
			if (geom.getDefinitionShape() != null){
				Point2D.Double slitInTimePosition = slitInTimeShape.getPosition();
				Point2D.Double slitPosition = slitShape.getPosition();
				Point2D.Double[] linkPoints = new Point2D.Double[2];
				linkPoints[0] = new Point2D.Double(0., 0.);
				linkPoints[1] = new Point2D.Double(slitInTimePosition.x - slitPosition.x, slitInTimePosition.y - slitPosition.y);
				MDPolygon targetLink = new MDPolygon("targetLink", slitPosition, 0., linkPoints, false);
				geom.addMDShape(targetLink, false);
				return addReferenceGeometry(geom);
			}
		}
		return false;
	}
	
}
