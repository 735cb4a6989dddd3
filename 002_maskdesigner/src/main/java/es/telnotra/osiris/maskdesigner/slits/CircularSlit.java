/*
 * Models a circular mask slit whose radius is stored in degrees and kept within arcsecond limits
 * from ManufacturingParamStore, with separate limits for fiducial slits. The constructor,
 * setRadius and setParameters all pass the radius through one clamping routine, which logs a
 * warning when it changes the value. The reference geometry is an ellipse sized from the diameter.
 * Radius elements are appended to the MDP, CDFX and MDFX XML that the superclass builds, and
 * fromMDPNode reads an MDP node back into a new slit.
 */
package es.telnotra.osiris.maskdesigner.slits;

import es.telnotra.osiris.maskdesigner.geometries.Geometry;
import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.observation.Observation;
import es.telnotra.osiris.maskdesigner.parameters.ManufacturingParamStore;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.mdshapes.MDEllipse;
import es.telnotra.osiris.mdshapes.MDRectangle;

import java.awt.geom.Point2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("serial")
public class CircularSlit extends Slit {

	/**
	 * Radius in degrees; the limits it is checked against are in arcsecs and are divided by 3600
	 * before comparing.
	 */
	private double radius;

	public CircularSlit(String targetName, Observation observation, Observation offsetObservation, Point2D.Double position, boolean fiducial, int userPriority, boolean isValid, double radius, int ident) {
		// The superclass receives a fixed 0.0 in this position, as setParameters also passes. The
		// radius is clamped only after the superclass constructor has run.
		super(targetName, observation, offsetObservation, position, 0.0, fiducial, userPriority, isValid, ident);
		this.radius = adjustCircRadiusRestrictions(radius, fiducial, targetName, ident);
	}

	/**
	 * Returns the clamped radius in degrees. For example, with a 2 arcsec maximum, 0.001 degrees
	 * (3.6 arcsecs) becomes 2/3600, about 0.000556 degrees, and a warning is logged.
	 */
	private double adjustCircRadiusRestrictions(double radius, boolean fiducial, String targetName, int ident) {
		boolean changed = false;
		String changeDescr = "";
		double minRadius, maxRadius;
		if (fiducial) {
			minRadius = ManufacturingParamStore.MINIMUM_FIDUCIAL_SLIT_RADIUS_INARCSECS;
			maxRadius = ManufacturingParamStore.MAXIMUM_FIDUCIAL_SLIT_RADIUS_INARCSECS;
		} else {
			minRadius = ManufacturingParamStore.MINIMUM_SLIT_RADIUS_INARCSECS;
			maxRadius = ManufacturingParamStore.MAXIMUM_SLIT_RADIUS_INARCSECS;
		}

		if (radius > maxRadius / 3600.0) { //Maximum radius allowed (limit given in arcsecs)
			changeDescr = "Radius:" + (radius*3600.0) + "arcsecs ->" + maxRadius + "arcsecs";
			radius = maxRadius / 3600.0;
			changed = true;
		}

		// This check runs after the maximum check. If the minimum exceeded the maximum, the
		// minimum would win and only its description would be logged.
		if (radius < minRadius / 3600.0) { //Minimum radius allowed (limit given in arcsecs)
			changeDescr = "Radius:" + (radius*3600.0) + "arcsecs ->" + minRadius + "arcsecs";
			radius = minRadius / 3600.0;
			changed = true;
		}

		if (changed == true) {
			String slitName;
			// Slits built by fromMDPNode have no target name, so the warning names them by
			// identifier, e.g. "#7".
			if (targetName == null) {
				slitName = "#" + ident;
			} else {
				slitName = targetName;
			}
			LogSystem.log.warn(
					MaskDesignerParamStore.msgScientificRestrictionsForcedChange + slitName + ": " + changeDescr,null);
		}

		return radius;
	}

	@Override
	protected boolean createReferenceGeometry() {
		Geometry geom = new Geometry(getSkySpace());
		// The diameter is passed for both width and height, so any difference between dim.x and
		// dim.y comes from calculateApparentWidthHeight.
		Point2D.Double dim = calculateApparentWidthHeight(getRadius() * 2.0, getRadius() * 2.0);
		MDEllipse slitEllipse = new MDEllipse("slit", getPosition(), getOrientation(), dim.x, dim.y);
		// The geometry is registered and the superclass step runs only if the ellipse was
		// accepted; otherwise the method returns false without calling super.
		if (geom.addMDShape(slitEllipse, true)) {
			addReferenceGeometry(geom);
			return super.createReferenceGeometry();
		}
		return false;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		// Observers are notified only after the clamped value is stored.
		this.radius = adjustCircRadiusRestrictions(radius, isFiducial(), this.getTarget().getName(), this.getIdent());
		setChanged();
		notifyObservers(this);
	}

	@Override
	public boolean setParameters(Point2D.Double position, double radius, boolean fiducial, int userPriority, boolean valid) {
		// The double argument is taken as the radius, and the superclass gets 0.0 instead. The
		// radius is updated even if the superclass call then returns false.
		this.radius = adjustCircRadiusRestrictions(radius, fiducial, this.getTarget().getName(), this.getIdent());
		return super.setParameters(position, 0.0, fiducial, userPriority, valid);
	}
	
	@Override
	public CircularSlit cloneSlit() {
		// The position is cloned so that the copy does not share the Point2D, and the copy's
		// identifier is 0.
		CircularSlit ret =  new CircularSlit(getTarget().getName(), getObservation(), offsetObservation, (Point2D.Double)getPosition().clone(), isFiducial(), getUserPriority(), isValid(), getRadius(), 0);
		// Notification is switched off while the spectra range is copied, so setting it does not
		// notify observers of the new slit.
		ret.setNotificationActive(false);
		Observation.Range thisRange = getSpectraRange();
		ret.setSpectraRange(thisRange.min, thisRange.zero, thisRange.max);
		ret.setNotificationActive(true);
		return ret;
	}

	@Override
	public boolean copyParameters(Slit slitFrom) {
		// The cast throws ClassCastException if slitFrom is not a CircularSlit.
		CircularSlit slit = (CircularSlit)slitFrom;
		return this.setParameters(slit.getPosition(), slit.getRadius(), slit.isFiducial(), slit.getUserPriority(), slit.isValid());
	}
	
	@Override
	public Element definitionSectionNodeToMDP(Document doc) {
		Element ret = super.definitionSectionNodeToMDP(doc);
		Element radiusNode = doc.createElement("Radius");
		// Written in degrees with Double.toString, the form fromMDPNode parses back.
		radiusNode.setTextContent(Double.toString(getRadius()));
		ret.appendChild(radiusNode);
		return ret;
	}

	@Override
	public Element mmSectionNodeToCDFX(Document doc) {
		Element ret = super.mmSectionNodeToCDFX(doc);
		MDEllipse fpEllipse = (MDEllipse)getManufacturingSlit().getManufacturingShape();
		Element radiusNode = doc.createElement("Radius");
		// The CDFX radius is half the width of the manufacturing ellipse, printed with the shared
		// format.
		radiusNode.setTextContent(format.format(fpEllipse.getW()/2.0));
		ret.appendChild(radiusNode);
		return ret;
	}

	@Override
	public Element pixelSectionNodeToMDFX(Document doc) {
		Element ret = super.pixelSectionNodeToMDFX(doc);
		// The MDFX radius is half the width of the rotated bounds of the detector definition
		// shape.
		MDRectangle fpBox = getDetectorGeometry().getDefinitionShape().getRotatedBounds(); 
		Element radiusNode = doc.createElement("Radius");
		radiusNode.setTextContent(Double.toString(fpBox.getW()/2.0));
		ret.appendChild(radiusNode);
		return ret;
	}

	@Override
	public Element typeNodeToMDP(Document doc) {
		Element ret = super.typeNodeToMDP(doc);
		ret.setTextContent("CIRCULAR");
		return ret;
	}

	/**
	 * Defaults apply when an element is absent: centre (0,0), not fiducial, priority 0, valid, and
	 * radius 0, which the constructor raises to the minimum. Boolean.parseBoolean yields false for
	 * any text other than "true" in any case.
	 */
	public static CircularSlit fromMDPNode(Node node, Observation obs, Observation offsetObs, int ident) {
		Point2D.Double position = new Point2D.Double();
		boolean fiducial = false;
		int userPriority = 0;
		double radius = 0.0;

		boolean isValid = true;
		NodeList childNodes = node.getChildNodes();
		// Element names are matched case-insensitively, and a repeated element overwrites the
		// value read earlier.
		for (int i = 0; i < childNodes.getLength(); i++) {

			if (childNodes.item(i).getNodeName().equalsIgnoreCase("FiducialFlag")) {
				fiducial = Boolean.parseBoolean(childNodes.item(i).getTextContent());
			}

			if (childNodes.item(i).getNodeName().equalsIgnoreCase("UserGivenPriority")) {
				try {
					userPriority = Integer.parseInt(childNodes.item(i).getTextContent());
				} catch (NumberFormatException e) {
					LogSystem.log.error(e.getLocalizedMessage(),null);
					String message = "The value must be a valid integer.\nThe value will be set to " + 0;
					LogSystem.log.warn(message,null);
					userPriority = 0;
				}
			}

			if (childNodes.item(i).getNodeName().equalsIgnoreCase("ValidFlag")) {
				isValid = Boolean.parseBoolean(childNodes.item(i).getTextContent());
			}

			if (childNodes.item(i).getNodeName().equalsIgnoreCase("DefinitionSection")) {				
				NodeList defSectionNodes = childNodes.item(i).getChildNodes();
				for (int j = 0; j < defSectionNodes.getLength(); j++) {
					String defSectionNodeName = defSectionNodes.item(j).getNodeName();
					if (defSectionNodeName.equalsIgnoreCase("Center")) {
						NodeList defCentreNodes = defSectionNodes.item(j).getChildNodes();
						for (int k = 0; k < defCentreNodes.getLength(); k++) {
							String defCentreNodeName = defCentreNodes.item(k).getNodeName();
							if (defCentreNodeName.equalsIgnoreCase("x")) {
								try {
									position.x = Double.parseDouble(defCentreNodes.item(k).getTextContent());
								} catch (NumberFormatException e) {
									LogSystem.log.error(e.getLocalizedMessage(),null);												
									// An unparsable coordinate falls back to the matching
									// coordinate of the observation pointing.
									String message = "The center x value for the slit " + ident + " must be a valid double.\nThe value will be set to " + obs.getPosition().x + ", that is, the same X value than the observation pointing";
									LogSystem.log.warn(message,null);
									position.x = obs.getPosition().x;
								}
							}
							if (defCentreNodeName.equalsIgnoreCase("y")) {
								try {
									position.y = Double.parseDouble(defCentreNodes.item(k).getTextContent());
								} catch (NumberFormatException e) {
									LogSystem.log.error(e.getLocalizedMessage(),null);
									String message = "The center y value for the slit " + ident + " must be a valid double.\nThe value will be set to " + obs.getPosition().y + ", that is, the same Y value than the observation pointing";
									LogSystem.log.warn(message,null);
									position.y = obs.getPosition().y;
								}
							}
						}
					}
					if (defSectionNodeName.equalsIgnoreCase("Radius")) {
						try {
							radius = Double.parseDouble(defSectionNodes.item(j).getTextContent());
						} catch (NumberFormatException e) {
							LogSystem.log.error(e.getLocalizedMessage(),null);
							// The fallback uses the non-fiducial minimum. The constructor then
							// clamps again using the parsed fiducial flag.
							String message = "The radius value for the slit " + ident + " must be a valid double.\nThe value will be set to " + ManufacturingParamStore.MINIMUM_SLIT_RADIUS_INARCSECS;
							LogSystem.log.warn(message,null);
							// The stored radius is in degrees, the limit is in arcsecs
							radius = ManufacturingParamStore.MINIMUM_SLIT_RADIUS_INARCSECS / 3600.0;
						}							
					}
				}
			}			
		}
		// The target name is passed as null.
		return new CircularSlit(null, obs, offsetObs, position, fiducial, userPriority, isValid, radius, ident);
	}
}
