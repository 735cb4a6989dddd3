/*
 * Keeps one device tied to another. Construction copies the observed device's observation,
 * position and orientation, then registers as its observer. Each notification re-reads the
 * observed device's position and orientation, converts them from that device's reference space
 * into this device's space, and applies both through setParameters. The observation is copied
 * across only when it differs by identity.
 */
package es.telnotra.osiris.maskdesigner.geometries;

import java.awt.geom.Point2D;
import java.util.Observable;
import java.util.Observer;

/**
 * An ObserverDevice is a Device, but more, that observes another device and it
 * is impacted by changes to this observed device.
 */
public abstract class ObserverDevice extends Device implements Observer {
	/**
	 * Fixed at construction; update reads position and orientation from this field, not from the
	 * notifying Observable.
	 */
	private final Device observedDevice;

	protected double initOrientation(Device fromDevice, double orientation) {
		return this.getReferenceSpace().convertAngle(orientation,
				fromDevice.getReferenceSpace(), fromDevice.getPosition());
	}

	protected Point2D.Double initPosition(Device fromDevice, Point2D.Double position) {
		return this.getReferenceSpace().convert(
				position, fromDevice.getReferenceSpace());
	}

	public ObserverDevice(Device fromDevice, GeomSpace2D referenceSpace) {
		super(fromDevice, fromDevice.getObservation(),
		      referenceSpace, fromDevice.getPosition(), fromDevice.getOrientation());

		observedDevice = fromDevice;
		observedDevice.addObserver(this);
	}

	@Override
	protected void finalize() throws Throwable {
		observedDevice.deleteObserver(this);
		super.finalize();
	}

	@Override
	public void update(Observable o, Object arg) {
		// This compares by reference, so an equal but distinct observation object is still
		// replaced.
		if(((Device)o).getObservation() != this.getObservation()) {
			setObservation(((Device)o).getObservation());
		}
		Point2D.Double newPosition = initPosition(getObservedDevice(), getObservedDevice().getPosition());
		double newOrientation = initOrientation(getObservedDevice(), getObservedDevice().getOrientation());
		setParameters(newPosition, newOrientation);
	}

	public Device getObservedDevice() {
		return observedDevice;
	}
}
