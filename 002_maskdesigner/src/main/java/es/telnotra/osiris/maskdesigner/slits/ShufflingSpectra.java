/*
 * Observes a Spectra device in that spectra's detector space and places a copy of its detector
 * outline shifted along y by the observation's shuffling lines. initPosition applies the shift,
 * then createReferenceGeometry moves the cloned outline there and draws a link back to the
 * spectra.
 */
package es.telnotra.osiris.maskdesigner.slits;

import es.telnotra.osiris.maskdesigner.geometries.Device;
import es.telnotra.osiris.maskdesigner.geometries.Geometry;
import es.telnotra.osiris.maskdesigner.geometries.ObserverDevice;
import es.telnotra.osiris.mdshapes.MDPolygon;
import es.telnotra.osiris.mdshapes.MDShape;

import java.awt.geom.Point2D;

public class ShufflingSpectra extends ObserverDevice {
	
	@Override
	protected Point2D.Double initPosition(Device fromDevice,Point2D.Double position)
	{
		Point2D.Double newPosition = super.initPosition(fromDevice,position);
		// If the inherited position is (100,200) and there are 50 shuffling lines, the result is
		// (100,250).
		newPosition.y = newPosition.y + fromDevice.getObservation().getShufflingLines();
		return newPosition;
	}
	
	public ShufflingSpectra(Spectra spectra)
	{
		super(spectra,spectra.getDetectorSpace());		
	}	

	public Spectra getSpectra() {
		return (Spectra)getObservedDevice();
	}	
	
	
	@Override
	protected boolean createReferenceGeometry() {
		
		Geometry geom = new Geometry(getReferenceSpace());		
		if (getSpectra().getDetectorGeometry() == null) {
			return false;
		}
		// Cloned so that moving it leaves the spectra's own shape in place. Its original position
		// anchors the link.
		MDShape shufflingShape = (MDShape)getSpectra().getDetectorGeometry().getDefinitionShape().clone();	
		Point2D.Double spectraDetectorPosition = shufflingShape.getPosition();		
		shufflingShape.setPosition(getPosition());
		if (geom.addMDShape(shufflingShape,true)) {
			//adds a link to emphasize that this observes the spectra device
			Point2D.Double linkPoints[] = new Point2D.Double[2];
			linkPoints[0] = new Point2D.Double(0,0);
			// Link points are relative to the spectra position, from (0,0) to this device's
			// offset, which is (0,50) in the example above.
			linkPoints[1] = new Point2D.Double(this.getPosition().x - spectraDetectorPosition.x,this.getPosition().y - spectraDetectorPosition.y);
			MDPolygon targetLink = new MDPolygon("spectraLink",spectraDetectorPosition,0,linkPoints,true);
			geom.addMDShape(targetLink,false);
			return this.addReferenceGeometry(geom);
		}		
		return false;    
	}
}
