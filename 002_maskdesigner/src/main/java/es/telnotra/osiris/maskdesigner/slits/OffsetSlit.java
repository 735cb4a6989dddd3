/*
 * Places a copy of a WCSlit's focal-plane shape in an offset observation and follows the WCSlit as
 * an Observer. The constructor positions this device at the WCSlit's pose and registers it, update
 * copies each new pose, and finalize deregisters it.
 */
package es.telnotra.osiris.maskdesigner.slits;

import es.telnotra.osiris.maskdesigner.geometries.Device;
import es.telnotra.osiris.maskdesigner.geometries.Geometry;
import es.telnotra.osiris.maskdesigner.observation.Observation;
import es.telnotra.osiris.mdshapes.MDShape;

import java.util.Observable;
import java.util.Observer;

public class OffsetSlit extends Device implements Observer{
	
	private final WCSlit wcSlit;
	/**
	 * Observation the WCSlit belonged to at the last update, used to notice when it moves to
	 * another observation.
	 */
	private Observation wcObs;
	public OffsetSlit(
			Observation offsetObs,
			WCSlit wcSlit			
			){
		super(offsetObs, offsetObs.getFpSpace(),wcSlit.getPosition(),wcSlit.getOrientation());
		wcObs=wcSlit.getObservation();
		this.wcSlit=wcSlit;
		this.wcSlit.addObserver(this);
		
	}
	
	@Override
	protected void finalize() throws Throwable {
		wcSlit.deleteObserver(this);
		super.finalize();
	}

	public WCSlit getWcSlit() {
		return wcSlit;
	}

	@Override
	public void update(Observable o, Object arg) {
		// Compared by reference: on a different observation, this device switches to the slit's
		// offset observation.
		if (((WCSlit)o).getObservation()!=wcObs){
			wcObs=((WCSlit)o).getObservation();
			setObservation(((WCSlit)o).getManufacturingSlit().getSlitInTime().getSlit().getOffsetObservation());
		}
		// The pose is copied on every notification, whether or not the observation changed.
		setParameters(wcSlit.getPosition(),wcSlit.getOrientation());
		
	}

	@Override
	protected boolean createReferenceGeometry() {
		Geometry geom=new Geometry(getReferenceSpace());
		// Cloned so this geometry does not share the WCSlit's definition shape.
		MDShape offsetShape=(MDShape) getWcSlit().getFpGeometry().getDefinitionShape().clone("offsetShape");		
		
		boolean ret=geom.addMDShape(offsetShape,true);
		
		if(ret){
			return addReferenceGeometry(geom);
		}
		return false;
		
	}

}
