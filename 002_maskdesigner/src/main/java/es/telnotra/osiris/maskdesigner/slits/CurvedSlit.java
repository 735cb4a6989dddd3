/*
 * Models a slit whose shape is a cubic curve with a thickness, kept in the curve field; the slit's
 * thickness and orientation are read from that curve. The constructor, setCurve and setParameters
 * each run the same three checks before storing a curve: control-point x values are made
 * non-decreasing, thickness is clamped to the manufacturing limits, and the path length is checked
 * against its limits with a warning. fromMDPNode builds a slit from an MDP XML node, and
 * definitionSectionNodeToMDP writes the fields it reads back. The remaining methods write the
 * manufacturing curve (CDFX) or the detector-pixel curve (MDFX) into XML, and build the reference
 * geometry from the curve.
 */
package es.telnotra.osiris.maskdesigner.slits;

import es.telnotra.osiris.maskdesigner.geometries.Geometry;
import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.observation.Observation;
import es.telnotra.osiris.maskdesigner.parameters.ManufacturingParamStore;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.mdshapes.MDCubicCurveThickness;
import es.telnotra.osiris.mdshapes.MDPolygon;

import java.awt.geom.Point2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CurvedSlit extends Slit {

	/**
	 * Shape of the slit; getThickness, getOrientation and the XML writers read it, so it must be
	 * set before any of them is used.
	 */
	private MDCubicCurveThickness curve;

	public MDCubicCurveThickness getCurve() {
		return curve;
	}

	/**
	 * Clamps a width given in degrees to the manufacturing limits, which are held in arcseconds
	 * and divided by 3600. For example, a limit of 2 arcsecs becomes 2/3600 ≈ 0.000556 degrees. A
	 * clamped value logs one warning naming the target, or "#" plus ident when the name is null.
	 */
	private double adjustThicknessRestrictions(double thickness,
			String targetName, int ident) {
		boolean changed = false;
		String changeDescr = "";
		if (thickness > ManufacturingParamStore.MAXIMUM_SLIT_THICKNESS_INARCSECS / 3600.0) {
			changeDescr = "Width:" + thickness * 3600 + "arcsecs ->"
					+ ManufacturingParamStore.MAXIMUM_SLIT_THICKNESS_INARCSECS
					+ "arcsecs";
			thickness = ManufacturingParamStore.MAXIMUM_SLIT_THICKNESS_INARCSECS / 3600.0;
			changed = true;
		}
		// Runs after the maximum check on the already reduced value, so the minimum wins if both
		// limits apply, and changeDescr then holds only the last change.
		if (thickness < ManufacturingParamStore.MINIMUM_SLIT_THICKNESS_INARCSECS / 3600.0) {
			changeDescr = "Width:" + thickness * 3600 + "arcsecs ->"
					+ ManufacturingParamStore.MINIMUM_SLIT_THICKNESS_INARCSECS
					+ "arcsecs";
			thickness = ManufacturingParamStore.MINIMUM_SLIT_THICKNESS_INARCSECS / 3600.0;
			changed = true;
		}
		if (changed) {
			String slitName;
			if (targetName == null)
				slitName = "#" + ident;
			else
				slitName = targetName;
			LogSystem.log.warn(
					MaskDesignerParamStore.msgScientificRestrictionsForcedChange
							+ slitName + ": " + changeDescr, null);
		}
		return thickness;
	}

	/**
	 * Same clamping as for thickness, but callers discard the returned value, so the only effect
	 * is the warning; the curve's path is not altered.
	 */
	private double adjustLengthRestrictions(double length, String targetName,
			int ident) {
		boolean changed = false;
		String changeDescr = "";
		if (length > ManufacturingParamStore.MAXIMUM_SLIT_LENGTH_INARCSECS / 3600.0) {
			changeDescr = "Length:" + length * 3600 + "arcsecs ->"
					+ ManufacturingParamStore.MAXIMUM_SLIT_LENGTH_INARCSECS
					+ "arcsecs";
			length = ManufacturingParamStore.MAXIMUM_SLIT_LENGTH_INARCSECS / 3600.0;
			changed = true;
		}
		if (length < ManufacturingParamStore.MINIMUM_SLIT_LENGTH_INARCSECS / 3600.0) {
			changeDescr = "Length:" + length * 3600 + "arcsecs ->"
					+ ManufacturingParamStore.MINIMUM_SLIT_LENGTH_INARCSECS
					+ "arcsecs";
			length = ManufacturingParamStore.MINIMUM_SLIT_LENGTH_INARCSECS / 3600.0;
			changed = true;
		}
		if (changed) {
			String slitName;
			if (targetName == null)
				slitName = "#" + ident;
			else
				slitName = targetName;
			LogSystem.log.warn(
					MaskDesignerParamStore.msgScientificRestrictionsCurvedLengthShouldChange
							+ slitName + ": " + changeDescr, null);
		}
		return length;
	}

	/**
	 * Sweeps the control points left to right, raising any x that falls below the running maximum,
	 * so x = 0, 2, 1, 3 becomes 0, 2, 2, 3. The corrected x is written into the array returned by
	 * getRelativePoints. The curve needs at least one control point, since points[0] is read
	 * unconditionally. Returns true when any point was raised.
	 */
	private boolean adjustCtrlPointsRestrictions(MDCubicCurveThickness curve,
			String targetName, int ident) {
		boolean ret = false;
		Point2D.Double[] points = curve.getCtrlMDPolygon().getRelativePoints();
		// X VALUES NEED TO BE GROWING (MONOTONOUS).
		// WE CHANGE NON-GROWING dataX[i]=dataX[i-1]
		double lastX = points[0].x;
		for (int i = 1; i < points.length; i++)
			if (points[i].x < lastX) {
				// lastX is not updated here because the raised value equals it already.
				points[i].x = lastX;
				ret = true;
			} else
				lastX = points[i].x;
		if (ret)
			LogSystem.log
					.warn(MaskDesignerParamStore.msgScientificRestrictionsCurvedCtrlPointsChanged
							+ targetName, null);
		return ret;
	}

	/**
	 * Clamps first, then compares with the stored thickness, so observers are notified only when
	 * the clamped value actually changes. getTarget() must be non-null here.
	 */
	public void setThickness(double thickness) {
		thickness = adjustThicknessRestrictions(thickness, getTarget().getName(), getIdent());
		if (thickness != getCurve().getThickness()) {
			getCurve().setThickness(thickness);
			setChanged();
			notifyObservers(this);
		}
	}

	public double getThickness() {
		return getCurve().getThickness();
	}

	/**
	 * Unlike setThickness, this notifies observers even when the curve is unchanged. The passed
	 * curve may have its thickness changed in place before it is stored.
	 */
	public void setCurve(MDCubicCurveThickness curve) {
		adjustCtrlPointsRestrictions(curve, getTarget().getName(), getIdent());
		adjustLengthRestrictions(curve.getPathDistance(), getTarget().getName(), getIdent());
		double thickness = adjustThicknessRestrictions(curve.getThickness(), getTarget().getName(), getIdent());
		if (curve.getThickness() != thickness)
			curve.setThickness(thickness);
		this.curve = curve;
		setChanged();
		notifyObservers(this);
	}

	@Override
	public double getOrientation() {
		return curve.getOrientation();
	}

	/**
	 * Changes the curve's orientation directly and sends no observer notification.
	 */
	@Override
	public void setOrientation(double orientation) {
		curve.setOrientation(orientation);
	}

	/**
	 * The curve's own orientation is handed to the parent constructor, so the parent and the curve
	 * start out with the same angle. The checks here use the targetName argument, not getTarget().
	 */
	public CurvedSlit(String targetName, Observation observation, Observation offsetObservation,
			Point2D.Double position, int userPriority, boolean isValid,
			MDCubicCurveThickness curve, int ident) {
		super(targetName, observation, offsetObservation, position, curve.getOrientation(),
				false, userPriority, isValid, ident);

		adjustCtrlPointsRestrictions(curve, targetName, ident);
		// Thickness is clamped before the length check here, the reverse of the order in setCurve
		// and setParameters; neither check depends on the other's result.
		double thickness = adjustThicknessRestrictions(curve.getThickness(), targetName, ident);
		if (curve.getThickness() != thickness)
			curve.setThickness(thickness);
		adjustLengthRestrictions(curve.getPathDistance(), targetName, ident);
		this.curve = curve;
	}

	/**
	 * Overwrites the text the parent wrote into the type node with CURVED.
	 */
	public Element typeNodeToMDP(Document doc) {
		Element ret = super.typeNodeToMDP(doc);
		ret.setTextContent("CURVED");
		return ret;
	}

	/**
	 * The copy gets ident 0 and clones of the position and the curve. Notification is switched off
	 * while the spectral range is copied, so the copy's observers are not told about that update,
	 * and switched back on before return.
	 */
	public CurvedSlit cloneSlit() {
		CurvedSlit ret = new CurvedSlit(getTarget().getName(), getObservation(),
				offsetObservation,
				(Point2D.Double) getPosition().clone(), getUserPriority(),
				isValid(), (MDCubicCurveThickness) getCurve().clone(), 0);
		ret.setNotificationActive(false);
		Observation.Range thisRange = getSpectraRange();
		ret.setSpectraRange(thisRange.min, thisRange.zero, thisRange.max);
		ret.setNotificationActive(true);
		return ret;
	}

	/**
	 * Reads the children of an MDP slit node, matching names case-insensitively. UserGivenPriority
	 * and ValidFlag are read directly, and DefinitionSection holds Center x/y, Polygon points,
	 * Width and Orientation. A value that fails to parse is logged and replaced. Center and point
	 * coordinates fall back to the observation's pointing, width to the minimum thickness and
	 * orientation to 0. The slit is built with a null target name, so its warnings carry "#" plus
	 * ident.
	 */
	@SuppressWarnings("ucd")
	public static CurvedSlit fromMDPNode(Node node, Observation obs,
			Observation offsetObs, int ident) {
		// Defaults used when the matching node is absent: centre (0,0), orientation 0, thickness
		// 0, priority 0, valid true and no points.
		Point2D.Double position = new Point2D.Double();
		double orientation = 0;
		// A thickness left at 0 because no Width node exists is raised to the minimum by the
		// constructor, with a warning.
		double thickness = 0;
		int userPriority = 0;
		boolean isValid = true;
		Point2D.Double[] points = null;

		NodeList childNodes = node.getChildNodes();

		for (int i = 0; i < childNodes.getLength(); i++) {

			if (childNodes.item(i).getNodeName()
					.equalsIgnoreCase("UserGivenPriority")) {
				try {
					userPriority = Integer.parseInt(childNodes.item(i)
							.getTextContent());
				} catch (NumberFormatException e) {
					LogSystem.log.error(e.getLocalizedMessage(), null);
					String message = "The value must be a valid integer.\nThe value will be set to 0";
					LogSystem.log.warn(message, null);
					userPriority = 0;

				}

			}
			if (childNodes.item(i).getNodeName()
					.equalsIgnoreCase("ValidFlag")) {
				// Boolean.parseBoolean yields true only for the text "true" in any case, so any
				// other content marks the slit invalid.
				isValid = Boolean.parseBoolean(childNodes.item(i)
						.getTextContent());

			}
			if (childNodes.item(i).getNodeName()
					.equalsIgnoreCase("DefinitionSection")) {

				NodeList defSectionNodes = childNodes.item(i).getChildNodes();
				for (int j = 0; j < defSectionNodes.getLength(); j++) {

					String defSectionNodeName = defSectionNodes.item(j)
							.getNodeName();
					if (defSectionNodeName.equalsIgnoreCase("Center")) {
						NodeList defCentreNodes = defSectionNodes.item(j)
								.getChildNodes();

						for (int k = 0; k < defCentreNodes.getLength(); k++) {

							String defCentreNodeName = defCentreNodes.item(k)
									.getNodeName();

							if (defCentreNodeName.equalsIgnoreCase("x")) {
								try {
									position.x = Double
											.parseDouble(defCentreNodes.item(k)
													.getTextContent());
								} catch (NumberFormatException e) {
									LogSystem.log.error(e.getLocalizedMessage(),
											null);
									String message = "The center x value for the slit "
											+ ident
											+ " must be a valid double."
											+ "\nThe value will be set to "
											+ obs.getPosition().x
											+ ", that is, the same X value than the observation pointing";
									LogSystem.log.warn(message, null);
									position.x = obs.getPosition().x;

								}

							}

							if (defCentreNodeName.equalsIgnoreCase("y")) {
								try {
									position.y = Double
											.parseDouble(defCentreNodes.item(k)
													.getTextContent());
								} catch (NumberFormatException e) {
									LogSystem.log.error(e.getLocalizedMessage(),
											null);
									String message = "The center y value for the slit "
											+ ident
											+ " must be a valid double."
											+ "\nThe value will be set to "
											+ obs.getPosition().y
											+ ", that is, the same Y value than the observation pointing";
									LogSystem.log.warn(message, null);
									position.y = obs.getPosition().y;

								}

							}
						}

					}
					if (defSectionNodeName.equalsIgnoreCase("Polygon")) {
						int pointCount;
						// The count attribute is required; a missing one leaves getNamedItem with
						// nothing to read.
						String countStr = defSectionNodes.item(j)
								.getAttributes().getNamedItem("count")
								.getTextContent();
						try {
							pointCount = Integer.parseInt(countStr);
						} catch (NumberFormatException e) {
							LogSystem.log.error(e.getLocalizedMessage(), null);
							String message = "The number of points in the polygon must be a valid integer.\nThe value will be set to 0";
							LogSystem.log.warn(message, null);
							pointCount = 0;
						}

						// A count of zero or less, including a failed parse, leaves points null. A
						// later Polygon node replaces the array from an earlier one.
						if (pointCount > 0) {
							points = new Point2D.Double[pointCount];
							NodeList pointNodes = defSectionNodes.item(j)
									.getChildNodes();
							int count = 0;
							for (int k = 0; k < pointNodes.getLength(); k++) {
								String pointNodesName = pointNodes.item(k)
										.getNodeName();
								if (pointNodesName.equalsIgnoreCase("Point")) {
									Point2D.Double newPoint = new Point2D.Double();
									NodeList singlePointNodes = pointNodes
											.item(k).getChildNodes();
									for (int m = 0; m < singlePointNodes
											.getLength(); m++) {

										String singlePointNodeName = singlePointNodes
												.item(m).getNodeName();
										if (singlePointNodeName
												.equalsIgnoreCase("x")) {
											try {
												newPoint.x = Double
														.parseDouble(singlePointNodes
																.item(m)
																.getTextContent());
											} catch (NumberFormatException e) {
												LogSystem.log.error(
														e.getLocalizedMessage(),
														null);
												String message = "The point x value for the slit "
														+ ident
														+ " must be a valid double."
														+ "\nThe value will be set to "
														+ obs.getPosition().x
														+ ", that is, the same X value than the observation pointing";
												LogSystem.log.warn(message,
														null);
												newPoint.x = obs.getPosition().x;

											}

										}
										if (singlePointNodeName
												.equalsIgnoreCase("y")) {
											try {
												newPoint.y = Double
														.parseDouble(singlePointNodes
																.item(m)
																.getTextContent());
											} catch (NumberFormatException e) {
												LogSystem.log.error(
														e.getLocalizedMessage(),
														null);
												String message = "The point y value for the slit "
														+ ident
														+ " must be a valid double."
														+ "\nThe value will be set to "
														+ obs.getPosition().y
														+ ", that is, the same Y value than the observation pointing";
												LogSystem.log.warn(message,
														null);
												newPoint.y = obs.getPosition().y;

											}

										}

									}
									// Points beyond count are dropped. If fewer Point nodes than
									// count exist, the trailing entries stay null.
									if (count < pointCount) {
										points[count++] = newPoint;
									}
								}
							}
						}
					}

					if (defSectionNodeName.equalsIgnoreCase("Width")) {
						try {
							thickness = Double.parseDouble(defSectionNodes
									.item(j).getTextContent());
						} catch (NumberFormatException e) {
							LogSystem.log.error(e.getLocalizedMessage(), null);
							String message = "The width value for the slit "
									+ ident
									+ " must be a valid double."
									+ "\nThe value will be set to "
									+ ManufacturingParamStore.MINIMUM_SLIT_THICKNESS_INARCSECS;
							LogSystem.log.warn(message, null);
							// The width is kept in degrees, the constant is in arcsecs
							thickness = ManufacturingParamStore
									.MINIMUM_SLIT_THICKNESS_INARCSECS / 3600.0;
						}
					}

					if (defSectionNodeName.equalsIgnoreCase("Orientation")) {
						try {
							orientation = Double.parseDouble(defSectionNodes
									.item(j).getTextContent());
						} catch (NumberFormatException e) {
							LogSystem.log.error(e.getLocalizedMessage(), null);
							String message = "The angle value for the slit "
									+ ident
									+ " must be a valid double."
									+ "\nThe value will be set to "
									+ 0.0;
							LogSystem.log.warn(message, null);
							orientation = 0.0;
						}
					}
				}

			}

		}

		// The curve is placed at the origin with the parsed points as relative coordinates, while
		// the parsed centre goes to the slit as its position.
		MDCubicCurveThickness newCurve = new MDCubicCurveThickness("curve",
				new Point2D.Double(0, 0), orientation, points, false,
				thickness, obs.getSkySpace().getStrokeMaxFlatness());
		return new CurvedSlit(null, obs, offsetObs, position, userPriority, isValid,
				newCurve, ident);
	}

	/**
	 * Fixed value, not derived from the curve's thickness.
	 */
	public double getMMSectionWidth() {
		return 0.1;
	}

	@Override
	public Element mmSectionNodeToCDFX(Document doc) {
		// The absolute form is the one emitted; the relative form is kept as a separate method.
		return mmAbsoluteSectionNodeToCDFX(doc);
	}

	/**
	 * Writes the manufacturing curve's relative points, its width and its orientation both as
	 * stored and as degrees. Math.toDegrees treats the stored value as radians, so 0.5 is written
	 * as about 28.65. The manufacturing shape must be an MDCubicCurveThickness or the cast fails.
	 */
	public Element mmRelativeSectionNodeToCDFX(Document doc) {
		Element ret = super.mmSectionNodeToCDFX(doc);
		MDCubicCurveThickness fpCurve = (MDCubicCurveThickness) getManufacturingSlit()
				.getManufacturingShape();

		Element polyNode = doc.createElement("Polygon");
		for (int i = 0; i < fpCurve.getRelativePoints().length; i++) {
			Element pointNode = doc.createElement("Point");
			Element xPointNode = doc.createElement("x");
			xPointNode.setTextContent(format.format(fpCurve.getRelativePoints()[i]
					.getX()));
			pointNode.appendChild(xPointNode);
			Element yPointNode = doc.createElement("y");
			yPointNode.setTextContent(format.format(fpCurve.getRelativePoints()[i]
					.getY()));
			pointNode.appendChild(yPointNode);
			polyNode.appendChild(pointNode);

		}
		ret.appendChild(polyNode);

		Element width = doc.createElement("Width");
		width.setTextContent(format.format(fpCurve.getThickness()));

		ret.appendChild(width);
		Element angleNode = doc.createElement("Orientation");
		angleNode.setTextContent(format.format(fpCurve.getOrientation()));
		ret.appendChild(angleNode);

		Element angleDegNode = doc.createElement("OrientDeg");
		angleDegNode.setTextContent(format.format(Math.toDegrees(fpCurve
				.getOrientation())));
		ret.appendChild(angleDegNode);

		return ret;
	}

	/**
	 * Writes the manufacturing curve in absolute coordinates. The control points go under
	 * CtrlPoints, followed by Width and then an Outline of the stroked curve's polygon. The
	 * outline's size attribute equals the number of its points, and its precission attribute holds
	 * the curve's stroke flatness.
	 */
	public Element mmAbsoluteSectionNodeToCDFX(Document doc) {
		Element ret = super.mmSectionNodeToCDFX(doc);

		// Center elements written by the parent are removed, since the absolute control points
		// already place the slit.
		NodeList elems = ret.getElementsByTagName("Center");

		for (int i = 0; i < elems.getLength(); i++)
			ret.removeChild(elems.item(i));

		MDCubicCurveThickness fpCurve = (MDCubicCurveThickness) getManufacturingSlit()
				.getManufacturingShape();

		Element polyNode = doc.createElement("CtrlPoints");
		for (int i = 0; i < fpCurve.getAbsolutePoints().length; i++) {
			Point2D.Double thisPoint = fpCurve.getAbsolutePoints()[i];
			Element pointNode = doc.createElement("Point");
			Element xPointNode = doc.createElement("x");
			xPointNode.setTextContent(format.format(thisPoint.getX()));
			pointNode.appendChild(xPointNode);
			Element yPointNode = doc.createElement("y");
			yPointNode.setTextContent(format.format(thisPoint.getY()));
			pointNode.appendChild(yPointNode);
			polyNode.appendChild(pointNode);

		}

		Element widthNode = doc.createElement("Width");
		widthNode.setTextContent(format.format(fpCurve.getThickness()));

		ret.appendChild(polyNode);
		ret.appendChild(widthNode);

		// The stroked outline is the polygon bounding the curve at its width, flattened with the
		// curve's stroke flatness.
		MDPolygon fpPoly = fpCurve.getStrokedOutlineMDPolygon();

		Element outlineNode = doc.createElement("Outline");
		outlineNode.setAttribute("size",
				Integer.toString(fpPoly.getAbsolutePoints().length));
		outlineNode.setAttribute("precission",
				Double.toString(fpCurve.getStrokeMaxFlatness()));

		for (int i = 0; i < fpPoly.getAbsolutePoints().length; i++) {
			Point2D.Double thisPoint = fpPoly.getAbsolutePoints()[i];
			Element pointNode = doc.createElement("Point");
			Element xPointNode = doc.createElement("x");
			xPointNode.setTextContent(format.format(thisPoint.getX()));
			pointNode.appendChild(xPointNode);
			Element yPointNode = doc.createElement("y");
			yPointNode.setTextContent(format.format(thisPoint.getY()));
			pointNode.appendChild(yPointNode);
			outlineNode.appendChild(pointNode);

		}
		ret.appendChild(outlineNode);
		return ret;
	}

	/**
	 * Same layout as the relative CDFX section, but taken from the detector geometry's definition
	 * shape, so the values are in detector coordinates.
	 */
	public Element pixelRelativeSectionNodeToMDFX(Document doc) {
		Element ret = super.pixelSectionNodeToMDFX(doc);

		MDCubicCurveThickness pixelCurve = (MDCubicCurveThickness) getManufacturingSlit()
				.getDetectorGeometry().getDefinitionShape();

		Element polyNode = doc.createElement("Polygon");

		for (int i = 0; i < pixelCurve.getRelativePoints().length; i++) {
			Element pointNode = doc.createElement("Point");
			Element xPointNode = doc.createElement("x");
			xPointNode.setTextContent(format.format(pixelCurve.getRelativePoints()[i]
					.getX()));
			pointNode.appendChild(xPointNode);
			Element yPointNode = doc.createElement("y");
			yPointNode.setTextContent(format.format(pixelCurve.getRelativePoints()[i]
					.getY()));
			pointNode.appendChild(yPointNode);
			polyNode.appendChild(pointNode);
		}

		Element widthNode = doc.createElement("Width");
		widthNode.setTextContent(format.format(pixelCurve.getThickness()));
		Element angleNode = doc.createElement("Orientation");
		angleNode.setTextContent(format.format(pixelCurve.getOrientation()));

		ret.appendChild(polyNode);
		ret.appendChild(widthNode);
		ret.appendChild(angleNode);
		Element angleDegNode = doc.createElement("OrientDeg");
		angleDegNode.setTextContent(format.format(Math.toDegrees(pixelCurve.getOrientation())));
		ret.appendChild(angleDegNode);
		return ret;
	}

	/**
	 * Absolute pixel form; it writes points and Width but no Orientation or OrientDeg.
	 */
	public Element pixelAbsoluteSectionNodeToMDFX(Document doc) {
		Element ret = super.pixelSectionNodeToMDFX(doc);

		MDCubicCurveThickness pixelCurve = (MDCubicCurveThickness) getManufacturingSlit()
				.getDetectorGeometry().getDefinitionShape();

		Element polyNode = doc.createElement("Polygon");

		for (int i = 0; i < pixelCurve.getAbsolutePoints().length; i++) {
			Element pointNode = doc.createElement("Point");
			Element xPointNode = doc.createElement("x");
			xPointNode.setTextContent(format.format(pixelCurve.getAbsolutePoints()[i]
					.getX()));
			pointNode.appendChild(xPointNode);
			Element yPointNode = doc.createElement("y");
			yPointNode.setTextContent(format.format(pixelCurve.getAbsolutePoints()[i]
					.getY()));
			pointNode.appendChild(yPointNode);
			polyNode.appendChild(pointNode);
		}

		Element widthNode = doc.createElement("Width");
		widthNode.setTextContent(format.format(pixelCurve.getThickness()));

		ret.appendChild(polyNode);
		ret.appendChild(widthNode);
		return ret;
	}

	@Override
	public Element pixelSectionNodeToMDFX(Document doc) {

		// The relative pixel form is the one emitted for MDFX.
		return pixelRelativeSectionNodeToMDFX(doc);

	}

	/**
	 * Builds a fresh curve named slit at the slit's current position and orientation, using the
	 * stored curve's relative points and thickness. The outline polygon is added and the geometry
	 * registered only when the curve itself is accepted. Otherwise it returns false without
	 * calling the parent.
	 */
	@Override
	protected boolean createReferenceGeometry() {
		Geometry geom = new Geometry(getSkySpace());
		MDCubicCurveThickness slitCurve = new MDCubicCurveThickness("slit",
				getPosition(), getOrientation(), curve.getRelativePoints(),
				false, getThickness(), getSkySpace().getStrokeMaxFlatness());

		if (geom.addMDShape(slitCurve, true)) {
			// ADD CLOSED OUTLINE TO GEOMETRY
			geom.addMDShape(slitCurve.getOutlineMDPolygon(), false);
			addReferenceGeometry(geom);
			return super.createReferenceGeometry();
		}
		return false;
	}

	/**
	 * The source must be a CurvedSlit or the cast throws. A clone of its curve is passed, not the
	 * source's own instance, and it goes through the same checks as in setParameters.
	 */
	@SuppressWarnings("ucd")
	@Override
	public boolean copyParameters(Slit slitFrom) {
		CurvedSlit slit = (CurvedSlit) slitFrom;
		return setParameters(slit.getPosition(), slit.getOrientation(),
				(MDCubicCurveThickness) slit.getCurve().clone(), slit.getUserPriority(), slit.isValid());
	}

	/**
	 * Writes the definition in the layout fromMDPNode reads: Polygon with a count attribute, then
	 * Width and Orientation. Values use Double.toString rather than the format used in the
	 * CDFX/MDFX writers.
	 */
	@Override
	public Element definitionSectionNodeToMDP(Document doc) {
		Element ret = super.definitionSectionNodeToMDP(doc);

		Element polyNode = doc.createElement("Polygon");
		polyNode.setAttribute("count",
				Integer.toString(curve.getRelativePoints().length));
		for (int i = 0; i < curve.getRelativePoints().length; i++) {
			Element pointNode = doc.createElement("Point");
			Element xPointNode = doc.createElement("x");
			xPointNode.setTextContent(Double.toString(curve
					.getRelativePoints()[i].getX()));
			pointNode.appendChild(xPointNode);
			Element yPointNode = doc.createElement("y");
			yPointNode.setTextContent(Double.toString(curve
					.getRelativePoints()[i].getY()));
			pointNode.appendChild(yPointNode);
			polyNode.appendChild(pointNode);
		}

		Element widthNode = doc.createElement("Width");
		widthNode.setTextContent(Double.toString(getThickness()));
		Element angleNode = doc.createElement("Orientation");
		angleNode.setTextContent(Double.toString(getOrientation()));

		ret.appendChild(polyNode);
		ret.appendChild(widthNode);
		ret.appendChild(angleNode);

		return ret;
	}

	/**
	 * Runs the same checks as setCurve, stores the curve without notifying, and returns the result
	 * of the parent's setParameters. getTarget() must be non-null here.
	 */
	@SuppressWarnings("ucd")
	public boolean setParameters(Point2D.Double position,
			double orientation, MDCubicCurveThickness curve, int userPriority,
			boolean isValid) {
		adjustCtrlPointsRestrictions(curve, getTarget().getName(), getIdent());
		adjustLengthRestrictions(curve.getPathDistance(), getTarget().getName(), getIdent());
		double thickness = adjustThicknessRestrictions(curve.getThickness(), getTarget().getName(), getIdent());
		if (curve.getThickness() != thickness)
			curve.setThickness(thickness);
		this.curve = curve;
		return super.setParameters(position, orientation, false, userPriority,
				isValid);
	}

}
