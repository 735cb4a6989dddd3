package es.telnotra.osiris.maskdesigner.geometries;

import es.telnotra.osiris.maskdesigner.gui.handlers.SlitGUIHandler;
import es.telnotra.osiris.maskdesigner.observation.Observation;
import es.telnotra.osiris.utils.PointUtils;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A device is an entity that will be placed within the different mask
 * geometries. Each device has a position and an orientation in its reference
 * space and a reference geometry built in that space. Geometries in the sky,
 * detector and focal plane spaces are obtained by converting the reference
 * geometry. Observers are notified whenever the position, the orientation or
 * the spaces change.
 */
public abstract class Device  extends Observable implements Cloneable
{

	private Point2D.Double position;
        private double orientation;
        private Geometry skyGeometry;
        private Geometry detectorGeometry;
        private Geometry fpGeometry;
        private Geometry referenceGeometry;
	private GeomSpace2D skySpace;
	private GeomSpace2D detectorSpace;
	private GeomSpace2D fpSpace;
	private GeomSpace2D referenceSpace;

	private Observation observation;

	public Observation getObservation()
	{
		return observation;
	}
        
	/**
	 * Set a new Observation to the device.
	 * 
	 * @param observation
	 * @return boolean
	 *             returns true if the observation is valid for this
	 *             device or false otherwise
	 */
	public boolean setObservation(Observation observation)
	{
		return setObservation(observation,false);
	}

	public boolean setObservation(Observation observation,boolean force)
	{
                // With force false a null observation fails here; with force true it fails at the
                // first space getter below.
                if (!force && !observation.isValidFor(this))
                {
			return false;
		}

		this.observation = observation;

		GeomSpace2D newRefSpace=null;

		// The new reference space is chosen by the type of the current one. A reference space of
		// any other type becomes null.
		if (getReferenceSpace() instanceof SkyGeomSpace)
		{
			newRefSpace = observation.getSkySpace();
		}
		else if (getReferenceSpace() instanceof FocalPlaneGeomSpace)
		{
			newRefSpace = observation.getFpSpace();
		}
		else if (getReferenceSpace() instanceof DetectorGeomSpace)
		{
			newRefSpace = observation.getDetectorSpace();
		}
		
		// This calls setChanged, which discards the reference geometry. It also notifies observers
		// unless notification is off.
		this.setSpaces(observation.getSkySpace(), 
			observation.getDetectorSpace(),
			observation.getFpSpace(),
			newRefSpace);
		
		return true;
	}

	/**
	 * Set both the observation and the position. If the observation cannot
	 * be set the old position is recovered and the operation returns false.
	 * @param observation
	 * @param position
	 * @return
	 */
	public boolean setObservationPosition(Observation observation, Point2D.Double position)
	{
		// The candidate position is stored first so that setObservation's validity check and
		// setSpaces run with it. Notification is off, so this intermediate state is never
		// broadcast.
		Point2D.Double previousPosition = this.getPosition();
		this.position = position;
		this.setNotificationActive(false);
		if (setObservation(observation,true))
		{
			this.setNotificationActive(true);
			// The old position is restored so that setPosition sees a change. It then validates
			// the point in the new reference space and sends the single notification. If the point
			// is rejected, false is returned with the new observation already in place.
			this.position = previousPosition;
			return setPosition(position);
		}
		else
		{
			this.position = previousPosition;
			this.setNotificationActive(true);
			return false;
		}
	}

        /*
	 * Set observation only
	 */
	protected void setObservationNoNotification(Observation observation)
	{
		this.observation = observation;
	}
	private boolean notificationActive=true;
	public boolean isNotificationActive() {
		return notificationActive;
	}

	public void setNotificationActive(boolean notify) {
		this.notificationActive = notify;
	}
	/**
	 * Callback that can be overrided in inerithed devices so they can handle positions in a custom fashion
	 * @param source
	 * @param position
	 * @return
	 */
	protected Point2D.Double  initPosition(Device source,Point2D.Double position)
	{
		return position;
	}	

	/**
	 * Callback that can be overrided in inerithed devices so they can handle orientation in a custom fashion
	 * @param source
	 * @param orientation
	 * @return
	 */
	protected double  initOrientation(Device source,double orientation)
	{
		return orientation;
	}	

	/**
	 * Device constructor.
	 * 
	 * position and orientation are set for the default referenceSpace.
	 * 
         * @param observation
         * @param referenceSpace
	 * @param position in metrics of the reference space
	 * @param orientation in radians of the reference space
	 */
	public Device(Observation observation,GeomSpace2D referenceSpace,
		Point2D.Double position, double orientation)
	{
		this(null,observation, referenceSpace,position,orientation);
	}

	/**
	 * Device constructor.
	 * 
	 * position and orientation are set for the default referenceSpace.
	 * 
	 * 
	 * @param source device as the source of and operation in order to initialize new device
	 * @param observation
	 * @param referenceSpace
	 * @param position in metrics of the reference space
	 * @param orientation in radians of the reference space
	 */
	public Device(Device source,Observation observation,GeomSpace2D referenceSpace,
		Point2D.Double position, double orientation)
	{
		// Set geometries
                this.observation= observation;
		this.skySpace = observation.getSkySpace();
		this.detectorSpace = observation.getDetectorSpace();
		this.fpSpace = observation.getFpSpace();
		this.referenceSpace = referenceSpace;

		// The init callbacks may replace the given values; source is null when the four-argument
		// constructor is used.
		this.position=this.initPosition(source,position);
		this.orientation=this.initOrientation(source,orientation);

	}

         /**
	 * Device constructor. Devices created with this constructor have
	 * no observation.
	 *
	 */
	public Device(
		GeomSpace2D sky,
		GeomSpace2D detector,
		GeomSpace2D fp,
		GeomSpace2D referenceSpace,
		Point2D.Double position, double orientation)
	{
		// Set geometries
		this.skySpace = sky;
		this.detectorSpace = detector;
		this.fpSpace = fp;
		this.referenceSpace = referenceSpace;
		this.position=position;
		this.orientation=orientation;
                this.observation =null;
	}

	/**
	 * Set the device spaces.
	 *
	 * @param skySpace
	 * @param detectorSpace
	 * @param fpSpace
	 * @param referenceSpace
	 */
	protected void setSpaces(GeomSpace2D skySpace,
			GeomSpace2D detectorSpace,GeomSpace2D fpSpace,
			GeomSpace2D referenceSpace)
	{
		// Set geometries
		this.skySpace = skySpace;
		this.fpSpace = fpSpace;
		this.detectorSpace = detectorSpace;
		this.referenceSpace = referenceSpace;

		// Notify
		setChanged();
		notifyObservers(this);
	}

	/**
	 * Set the device sky space.
	 *
	 * @param skySpace
	 */
	public void setSkySpace(GeomSpace2D skySpace)
	{
		// Set geometries
		this.skySpace = skySpace;

		// Notify
		setChanged();
		notifyObservers(this);
	}

	/**
	 * Return device orientation
	 *
	 * @return double
	 */
	public double getOrientation()
	{
		return orientation;
	}

	/**
	 * Return device position
	 *
	 * @return Point2D.double
	 */
	public Point2D.Double getPosition()
	{
		return position;
	}

	/**
	 * Set the orientation
	 *
	 * Orientation is always valid
	 *
	 * @param orientation
	 */
	public void setOrientation(double orientation)
	{
		this.orientation = orientation;
		setChanged();
		notifyObservers(this);
	}

	/**
	 * Move the device to a new position in the reference space
	 *
	 * If position is not valid the operation fails and old position is
	 * kept, otherwise new position is set and observers are notified
	 *
	 * @param position
	 *
	 * @return false if the new position is not valid for the reference space
	 *
	 */
	public boolean setPosition(Point2D.Double position)
	{
		// Point2D.equals compares coordinates. An unchanged position skips the validity check but
		// still notifies and returns true.
		if (!position.equals(this.position))
		{
			if (this.getReferenceSpace().isValidFor(position))
			{
				this.position = position;
				setChanged();
				notifyObservers(this);
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			setChanged();
			notifyObservers(this);
			return true;
		}
	}

	/**
	 * Set the orientation and the position at once without changing the
	 * reference space.
	 *
	 * @param position
	 * @param orientation
	 * @return false if the position is not valid
	 */
	public boolean setParameters(Point2D.Double position, double orientation)
	{
		double previousOrientation=this.orientation;
		// The orientation is set before setPosition so that its notification and geometry rebuild
		// already use it. On failure it is reverted without any notification.
		this.orientation=orientation;
		boolean ret=setPosition(position);
		if (!ret)
		{
			this.orientation=previousOrientation;
		}
		return ret;
	}

	private ArrayList<SlitGUIHandler> interactiveNotificationList = new ArrayList<>();

	/**
	 * A SlitGUIHandler is registered twice: as a normal observer and in the interactive list, at
	 * most once there.
	 */
	@Override
	public synchronized void addObserver(Observer o) {
		super.addObserver(o);
		if (o instanceof SlitGUIHandler)
		{
			if (!interactiveNotificationList.contains(o))
			{
				interactiveNotificationList.add((SlitGUIHandler)o);
			}
		}
		
	}
	
	@Override
	public void notifyObservers(Object arg)
	{
		// When notification is off, both the observer update and the interactive redraw are
		// skipped. Nothing is queued for later.
		if (this.notificationActive)
		{
			super.notifyObservers(arg);
			// Interactive redraw of the GUI handlers
			if (arg==this)
			{
				for(int i =0;i<interactiveNotificationList.size();i++)
				{
					interactiveNotificationList.get(i).redrawInteractive();
				}
			}
		}
	}
		
	@Override 
	public synchronized void deleteObserver(Observer o) {
		if (o instanceof SlitGUIHandler)
		{
			if (interactiveNotificationList.contains(o))
			{
				interactiveNotificationList.remove(o);
			}
		}
		super.deleteObserver(o);
	}

	public GeomSpace2D getDetectorSpace() {
		return detectorSpace;
	}

	public GeomSpace2D getFpSpace()
	{
		return fpSpace;
	}

	public GeomSpace2D getSkySpace() {
		return skySpace;
	}

	/**
	 * Get the reference space
	 *
	 * @return
	 */
	public GeomSpace2D getReferenceSpace() {
		return referenceSpace;
	}

	/**
	 * @return the detectorGeometry
	 */
	public Geometry getDetectorGeometry() {
            if (this.detectorGeometry == null)
            {
                this.recalculateGeometries();
	    }
	    return this.detectorGeometry;
	}

        /**
	 * @return the fpGeometry
	 */
	public Geometry getFpGeometry() {
            if (this.fpGeometry == null)
            {
		this.recalculateGeometries();
            }
            return this.fpGeometry;
	}

	/**
	 * @return the skyGeometry
	 */
	public Geometry getSkyGeometry() {
            if (this.skyGeometry == null)
            {
		this.recalculateGeometries();
            }
            return this.skyGeometry;
	}

	/**
	 * Return the geometry in the reference space, creating it if needed.
	 *
	 * @return null if the geometry cannot be created
	 */
	public Geometry getReferenceGeometry()
	{
		if (this.referenceGeometry == null)
		{
			if (!this.createReferenceGeometry())
			{
				return null;
			}
		}
		return this.referenceGeometry;
	}
	
	/**
	 * Spaces are compared by identity. Any reference space that is neither the sky nor the
	 * detector instance is stored as the focal plane geometry.
	 */
	protected boolean addReferenceGeometry(Geometry geom)
	{
		if (this.referenceSpace == this.skySpace)
		{
			this.skyGeometry = geom;
			this.referenceGeometry = this.skyGeometry;
		}
		else if (this.referenceSpace == this.detectorSpace)
		{
			this.detectorGeometry = geom;
			this.referenceGeometry = this.detectorGeometry;
		}
		else
		{
			this.fpGeometry = geom;
			this.referenceGeometry = this.fpGeometry;
		}
		return true;
	}
	
	protected abstract boolean createReferenceGeometry();
	
	private boolean recalculateGeometries()
	{
		// This rebuilds the reference geometry through createReferenceGeometry if setChanged
		// discarded it. convert returns the same object for its own space, so referenceGeometry
		// stays identical to one of the three geometries.
		Geometry refGeom =this.getReferenceGeometry();
		if (refGeom!=null)
		{
			// Create geometries other than reference
			this.detectorGeometry = this.detectorSpace.convert(refGeom);
			this.fpGeometry = this.fpSpace.convert(refGeom);
			this.skyGeometry = this.skySpace.convert(refGeom);
			return true;
		}
		return false;
	}
	
	@Override
	protected synchronized void setChanged()
        {
            // Only the reference geometry is dropped here. While notification is off, the other
            // three keep their previous values and their getters return those without rebuilding.
            this.referenceGeometry  =null;
            if (notificationActive)
            {
               this.recalculateGeometries();
               super.setChanged();
            }
        }
		
	/**
	 * Remove all observers.
	 *
	 */
	public void flush()
	{
		// deleteObservers is not overridden, so handlers stay in the interactive list and keep
		// getting redrawInteractive.
		this.deleteObservers();
	}
	
	public Element toXML(Document doc,String tagName)
	{
		Element ret = doc.createElement(tagName);
		
		Element posNode = PointUtils.point2DToXML(this.getPosition(), doc,"Position"); 
		ret.appendChild(posNode);
		
		Element orientNode = doc.createElement("Orientation");
                orientNode.setTextContent(Double.toString(this.getOrientation()));
                ret.appendChild(orientNode);

                Element skyGeomNode = this.getSkyGeometry().toXML(doc, "SkyGeometry");
                // Identity comparison; it works because the reference geometry is the same object
                // as the geometry of its space.
                if (this.getReferenceGeometry()==this.getSkyGeometry())
                {
                    skyGeomNode.setAttribute("reference","true");
                }
                ret.appendChild(skyGeomNode);
                
                Element detGeomNode = this.getDetectorGeometry().toXML(doc, "DetectorGeometry");
                if (this.getReferenceGeometry()==this.getDetectorGeometry())
                {
                    detGeomNode.setAttribute("reference","true");
                }
                ret.appendChild(detGeomNode);
                
                Element fpGeomNode = this.getFpGeometry().toXML(doc, "FpGeometry");
                if (this.getReferenceGeometry()==this.getFpGeometry())
                {
                    fpGeomNode.setAttribute("reference","true");
                }
                ret.appendChild(fpGeomNode);

		return ret;
	}
}
