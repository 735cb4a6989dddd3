package es.telnotra.osiris.maskdesigner.slits;

import es.telnotra.osiris.maskdesigner.geometries.Device;
import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.observation.Observation;
import es.telnotra.osiris.maskdesigner.process.MaskDilatationProcess;
import es.telnotra.osiris.mdshapes.MDEllipse;
import es.telnotra.osiris.mdshapes.MDPolygon;
import es.telnotra.osiris.mdshapes.MDQuadriLateral;
import es.telnotra.osiris.mdshapes.MDRectangle;
import es.telnotra.osiris.mdshapes.MDShape;

import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of all slit types. The derived devices (slitInTime, manufacturingSlit, wcSlit,
 * minSeparationRegion, spectra, shufflingSpectra, offsetSlit) stay null until first requested and
 * are built in a chain, each from the previous one. They are dropped together by setObservation
 * and flush.
 */
public abstract class Slit extends Device {
	/**
	 * This is the next free ident, shared by every slit. The constructor always leaves it above
	 * the largest ident handed out so far, and resetIdCounter sets it back to 1.
	 */
	private static int identCount = 1;
	
	private boolean fiducial;
	private int userPriority;
	private final int ident;
	
	protected SlitInTime slitInTime;
	protected ManufacturingSlit manufacturingSlit;
	protected WCSlit wcSlit;
	protected MinSeparationRegion minSeparationRegion;
	protected Spectra spectra;
	protected ShufflingSpectra shufflingSpectra;
	protected OffsetSlit offsetSlit;
	private boolean valid;

	private final SlitTarget target;
	private final Observation.Range spectraRange;
	
	protected Observation offsetObservation;
	
	protected static DecimalFormat format;
	protected static DecimalFormat identFormat;
	
	/**
	 * Builds each format only if it is still null. format always writes '.' as the decimal
	 * separator, whatever the locale, with at most 4 fraction digits and no grouping. identFormat
	 * pads to at least 3 digits, so 7 gives "007" and 1234 gives "1234".
	 */
	protected static void calculateFormats(){
		if (format == null){
			format = new DecimalFormat();
			format.setMaximumFractionDigits(4);
			DecimalFormatSymbols symb = new DecimalFormatSymbols();
			symb.setDecimalSeparator('.');
			format.setDecimalFormatSymbols(symb);
			format.setGroupingUsed(false);
		}
		if (identFormat == null){
			identFormat = new DecimalFormat();
			identFormat.setMinimumIntegerDigits(3);
			identFormat.setGroupingUsed(false);
		}
	}
	
	public static void resetIdCounter(){
		identCount = 1;
	}
	
	//************************************ CONSTRUCTORS *************************************************
	
	public Slit(String targetName, Observation observation, Observation offsetObservation, Point2D.Double position, double orientation, boolean fiducial, int userPriority, boolean isValid, int ident) {
		super(observation, observation.getSkySpace(), position, orientation);
		// The formats must exist before identFormat is used below to name unnamed targets.
		if ((format == null) || (identFormat == null)){
			calculateFormats();
		}
		this.offsetObservation = offsetObservation;
		this.fiducial = fiducial;
		this.userPriority = userPriority;
		this.valid = isValid;
		//This section to take into account the input ident, and set the identCount properly for the new slits
		if (ident >= identCount){
			this.ident = ident;
			identCount = ident + 1;
		} else {
			this.ident = identCount;
			identCount ++;
		}
		//Finally, if the targetName is null, name it
		if (targetName == null){
			// For example, ident 7 gives "unnamed_007".
			targetName = "unnamed_" + identFormat.format(this.ident);
		}
		// The target gets its own copy of the position, so moving the slit later does not move the
		// target.
		target = new SlitTarget(getObservation(), targetName, new Point2D.Double(getPosition().x, getPosition().y), new Point2D.Double(0., 0.)); 
		// The range is cloned so that editing this slit's range leaves the observation's range
		// untouched.
		spectraRange = (Observation.Range) getObservation().getSpectraRange().clone();
	}
	
	//************************************ PUBLIC METHODS *************************************************
	
	public Observation getOffsetObservation() {
		return offsetObservation;
	}
	
	public Observation.Range getSpectraRange(){
		return spectraRange;
	}

	/**
	 * Sets the minimum and the maximum of the spectraRange, checking each limit against the
	 * spectra range of the observation. A limit outside that range is replaced by the observation's one.
	 * @param min the new minimum of the spectraRange
	 * @param max the new maximum of the spectraRange
	 * @return true if the spectraRange has been set (min lower than max)
	 */
	public boolean setSpectraRange(double min, double max){
		// If min is not below max, nothing changes and no observer is notified. Otherwise min is
		// accepted in [obsMin, obsMax) and max in (obsMin, obsMax]; a limit outside is replaced.
		// With an observation range of [400, 900], (300, 700) gives [400, 700].
		if (min < max){
			Observation.Range physRange = getObservation().getSpectraRange();
			if ((min >= physRange.min) && (min < physRange.max)){
				spectraRange.min = min;
			} else {
				spectraRange.min = physRange.min;
			}
			if ((max > physRange.min) && (max <= physRange.max)){
				spectraRange.max = max;
			} else {
				spectraRange.max = physRange.max;
			}
			setChanged();
			notifyObservers(this);
			return true;
		} 
		return false;
	}
	
	/**
	 * Sets the zero of the spectraRange, and then its minimum and maximum as in
	 * {@link #setSpectraRange(double, double)}.
	 * @param min the new minimum of the spectraRange
	 * @param zero the new zero of the spectraRange
	 * @param max the new maximum of the spectraRange
	 * @return true if the minimum and maximum have been set 
	 */
	public boolean setSpectraRange(double min, double zero, double max){
		// zero is stored even when min and max are then rejected.
		spectraRange.zero = zero;
		return setSpectraRange(min, max);
	}

	public int getIdent() {
		return ident;
	}

	/**
	 * The old offset slit is dropped so that getOffsetSlit rebuilds it against the new offset
	 * observation.
	 */
	public void setOffsetObservation(Observation offsetObservation) {
		this.offsetObservation = offsetObservation;
		if (offsetSlit != null) 
			deleteObserver(offsetSlit);
		offsetSlit = null;
	}
	
	@Override
	public boolean setObservation(Observation observation) {
		// Every derived device depends on the observation, so all are flushed here and rebuilt
		// lazily on next access.
		if (slitInTime != null){
			deleteObserver(slitInTime);
			slitInTime.flush();
			slitInTime = null;
		}
		if (manufacturingSlit != null){
			manufacturingSlit.flush();
			manufacturingSlit = null;
		}
		if (wcSlit != null){
			wcSlit.flush();
			wcSlit = null;
		}
		if (minSeparationRegion != null){
			minSeparationRegion.flush();
			minSeparationRegion = null;
		}
		if (spectra != null){
			spectra.flush();
			spectra = null;
		}
		if (shufflingSpectra != null){
			shufflingSpectra.flush();
			shufflingSpectra = null;
		}
		if (offsetSlit != null){
			offsetSlit.flush();
			offsetSlit = null;
		}

		// The target is moved to the new observation before the superclass switches, and the range
		// is re-clamped afterwards.
		getTarget().setObservation(observation);
		boolean ret = super.setObservation(observation);
		Observation.Range spectraR = getSpectraRange();
		// Re-applies the current limits so that any limit outside the new observation's range is
		// clamped to it.
		setSpectraRange(spectraR.min, spectraR.zero, spectraR.max);

		return ret;
			
	}
	
	public SlitTarget getTarget() {
		return target;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Sets the valid flag of the slit, notifying the observers if it changes.
	 * @param valid
	 */
	public void setValid(boolean valid) {
		// Observers are notified only on an actual change.
		if (this.valid != valid){
			this.valid = valid;
			setChanged();
			notifyObservers(this);
		}
	}
	
	/**
	 * Same as setValid but never notifies observers.
	 */
	public void setValidNotNotify(boolean valid) {
		if (this.valid != valid){
			this.valid = valid;
		}
	}
	
	/**
	 * Sets the target position to the current slit position, keeping its name and proper motion.
	 */
	public void setTargetPositionFromSlit(){
		setTargetParameters(target.getName(), new Point2D.Double(getPosition().x, getPosition().y), target.getProperMotion());
	}
	
	public boolean setPositionFromTarget(){
		return setParameters((Point2D.Double) target.getPosition().clone(), getOrientation());
	}
	
//************************************* 	GET DEVICES
	
	public WCSlit getWCSlit() {
		// The chain runs SlitInTime, then ManufacturingSlit, then WCSlit; requesting one builds
		// any missing predecessors.
		if (wcSlit == null){
			wcSlit = new WCSlit(getManufacturingSlit());
		}
		return wcSlit;
	}
	
	public ManufacturingSlit getManufacturingSlit() {
		if (manufacturingSlit == null){
			manufacturingSlit = new ManufacturingSlit(getSlitInTime());
		}
		return manufacturingSlit;
	}
	
	public SlitInTime getSlitInTime() {
		if (slitInTime == null){
			slitInTime = new SlitInTime(this);
		}
		return slitInTime;
	}
	
	/**
	 * Calculates the slitPosition when the target position will be at a specified date
	 * @param date
	 * @return the slit position when the target is at the specified date
	 */
	public Point2D.Double getPositionForDate(Date date){
		// The slit is shifted by the target's displacement between its current position and the
		// date. If the target moves by (+0.001, -0.002), a slit at (10, 20) goes to (10.001,
		// 19.998).
		Point2D.Double tgtPosition = getTarget().getPosition();
		Point2D.Double newTgtPosition = getTarget().getPositionForDate(date, getObservation().getGrism(), false);
		Point2D.Double displacement = new Point2D.Double(newTgtPosition.x - tgtPosition.x, newTgtPosition.y - tgtPosition.y);
		Point2D.Double newSlitPosition = (Point2D.Double) getPosition().clone();
		newSlitPosition.x += displacement.x;
		newSlitPosition.y += displacement.y;
		return newSlitPosition;
	}
	
	/**
	 * Calculates the slitPosition when the target position will be at a specified date
	 * @param date
	 * @return the slit position when the target is at the specified date
	 */
	public Point2D.Double getPositionForDateWithoutPrecession(Date date){
		// Same shift, but the target position ignores precession; SlitInTime uses this variant.
		Point2D.Double tgtPosition = getTarget().getPosition();
		Point2D.Double newTgtPosition = getTarget().getPositionForDateWithoutPrecession(date, getObservation().getGrism(), false);
		Point2D.Double displacement = new Point2D.Double(newTgtPosition.x - tgtPosition.x, newTgtPosition.y - tgtPosition.y);
		Point2D.Double newSlitPosition = (Point2D.Double) getPosition().clone();
		newSlitPosition.x += displacement.x;
		newSlitPosition.y += displacement.y;
		return newSlitPosition;
	}

	public boolean setParameters(Point2D.Double position, double orientation, boolean fiducial, int userPriority, boolean valid){
		// The flags are assigned even when super.setParameters returns false.
		this.fiducial = fiducial;
		this.userPriority = userPriority;
		this.valid = valid;
		return super.setParameters(position, orientation);
	}
	

	
	public void setTargetParameters(String name, Point2D.Double tgtPosition, Point2D.Double tgtPM){
		boolean changed = false;
		// A null argument leaves that part unchanged, and observers are notified only if something
		// was given. The position is written into the target's existing point.
		if (tgtPosition != null) {
			target.getPosition().x = tgtPosition.x;
			target.getPosition().y = tgtPosition.y;
			changed = true;
		}
		if (name != null) {
			changed = true;
			target.setName(name);
		}
		if (tgtPM != null) {
			changed = true;
			target.setProperMotion(tgtPM);
		}
		if (changed) {
			setChanged();
			notifyObservers(this);
		}
	}
	
	public MinSeparationRegion getMinSeparationRegion() {
		if (minSeparationRegion == null){
			minSeparationRegion = new MinSeparationRegion(getWCSlit());
		}
		return minSeparationRegion;
	}

	public Spectra getSpectra() {
		if (spectra == null){
			spectra = new Spectra(getWCSlit());
		}
		return spectra;
	}

	public ShufflingSpectra getShufflingSpectra() {
		if (shufflingSpectra == null){
			shufflingSpectra = new ShufflingSpectra(getSpectra());
		}
		return shufflingSpectra;
	}
	
	public OffsetSlit getOffsetSlit() {
		// Returns null while there is no offset observation.
		if ((offsetSlit == null) && (getOffsetObservation() != null)){
			offsetSlit = new OffsetSlit(getOffsetObservation(), getWCSlit());
		}
		return offsetSlit;
	}

	public boolean isFiducial() {
		return fiducial;
	}

	public void setFiducial(boolean fiducial){
		// Only circular slits change their fiducial flag here; for other types the call does
		// nothing. The constructor and setParameters set the flag for any type.
		if (this instanceof CircularSlit){
			this.fiducial = fiducial;
			setChanged();
			notifyObservers(this);
		}
	}
	
	public int getUserPriority() {
		return userPriority;
	}
	
	public void setUserPriority(int userPriority) {
		// No observer is notified.
		this.userPriority = userPriority;
	}
	
	public abstract Slit cloneSlit();
	
	@Override
	public String toString(){
		return getTarget().toString();
	}
	
//****************************CDFX and MDP I/O
	
	public Element typeNodeToMDP(Document doc){
		Element ret = doc.createElement("Type");
		ret.setTextContent("Slit");
		return ret;
	}
	
	public Element definitionSectionNodeToMDP(Document doc){
		Element ret = doc.createElement("DefinitionSection");
		
		Element centerNode = doc.createElement("Center");			
		Element xCenterNode = doc.createElement("x");
		// MDP output uses Double.toString at full precision, unlike CDFX, which uses format.
		xCenterNode.setTextContent(Double.toString(getPosition().x));			
		Element yCenterNode = doc.createElement("y");
		yCenterNode.setTextContent(Double.toString(getPosition().y));			
		centerNode.appendChild(xCenterNode);
		centerNode.appendChild(yCenterNode);
		ret.appendChild(centerNode);
		Element funcSpectraNode = doc.createElement("FunctionalSpectra");
		Element spectraMinNode = doc.createElement("min");
		spectraMinNode.setTextContent(Double.toString(getSpectraRange().min));
		Element spectraMaxNode = doc.createElement("max");
		spectraMaxNode.setTextContent(Double.toString(getSpectraRange().max));
		funcSpectraNode.appendChild(spectraMinNode);
		funcSpectraNode.appendChild(spectraMaxNode);
		ret.appendChild(funcSpectraNode);
		
		return ret;
	}
	
	public Element mmSectionNodeToCDFX(Document doc){
		Element ret = doc.createElement("MMSection");
		Element centerNode = doc.createElement("Center");			
		MDShape mainShape = getManufacturingSlit().getManufacturingShape();
		Element xCenterNode = doc.createElement("x");
		// 4 fraction digits with a '.' separator, so 12.345678 is written as "12.3457".
		xCenterNode.setTextContent(format.format(mainShape.getPosition().x));			
		Element yCenterNode = doc.createElement("y");
		yCenterNode.setTextContent(format.format(mainShape.getPosition().y));			
		centerNode.appendChild(xCenterNode);
		centerNode.appendChild(yCenterNode);
		
		ret.appendChild(centerNode);

		return ret;
	}

	public Element pixelSectionNodeToMDFX(Document doc){
		Element ret = doc.createElement("PixelSection");
		Element centerNode = doc.createElement("Center");			
		MDShape mainShape = getDetectorGeometry().getDefinitionShape();
		Element xCenterNode = doc.createElement("x");
		xCenterNode.setTextContent(Double.toString(mainShape.getPosition().x));			
		Element yCenterNode = doc.createElement("y");
		yCenterNode.setTextContent(Double.toString(mainShape.getPosition().y));			
		centerNode.appendChild(xCenterNode);
		centerNode.appendChild(yCenterNode);
		
		ret.appendChild(centerNode);

		return ret;
	}

	public boolean copyParameters(Slit slitFrom) {
		//TODO: the target name is not coppied
		return setParameters(slitFrom.getPosition(), slitFrom.getOrientation(), slitFrom.isFiducial(), slitFrom.getUserPriority(), slitFrom.isValid());	
	}
	
	public Element toMDP(Document doc, boolean includeDebug){
		Element ret = doc.createElement("SlitDef");
		ret.setAttribute("id", identFormat.format(ident));
		
		Element fiducialNode = doc.createElement("FiducialFlag");
		fiducialNode.setTextContent(Boolean.toString(isFiducial()));
		ret.appendChild(fiducialNode);
		
		Element typeNode = typeNodeToMDP(doc);
		ret.appendChild(typeNode);
		
		Element defSectionNode = definitionSectionNodeToMDP(doc);
		ret.appendChild(defSectionNode);

		Element tgtNode = getTarget().toMDP(doc);
		ret.appendChild(tgtNode);
	
		Element userPriorityNode = doc.createElement("UserGivenPriority");
		userPriorityNode.setTextContent(Integer.toString(getUserPriority()));
		ret.appendChild(userPriorityNode);

		Element validNode = doc.createElement("ValidFlag");
		validNode.setTextContent(Boolean.toString(isValid()));
		ret.appendChild(validNode);
		
		if (includeDebug) {
			// Calls toXML, which builds every derived device that is still missing.
			Element debugNode = toXML(doc, "Debug");
			ret.appendChild(debugNode);
		}
				
		return ret;
	}
	
	/**
	 * Scales the given sky dimensions into the focal plane, builds there a rectangle at the slit
	 * position and orientation, converts it back to the sky space and returns the width and height
	 * of the best fit rectangle of the result.
	 *   
	 * @param width the slit width in the sky space
	 * @param height the slit height in the sky space
	 * @return the apparent width (x) and height (y) in the sky space
	 */

	protected Point2D.Double calculateApparentWidthHeight(double width, double height) {
		Point2D.Double fpPosition = getFpSpace().convert(getPosition(), getSkySpace());
		double fpOrientation = getFpSpace().convertAngle(getOrientation(), getSkySpace(), getPosition());
		// For example, a width of 0.001 becomes 2.97078 in the focal plane.
		double factor = 2970.78; 
		double fpWidth = width * factor;
		double fpHeight = height * factor;
		
		MDRectangle fpRect = new MDRectangle("aux", fpPosition, fpOrientation, fpWidth, fpHeight);
		// A rectangle converted back to the sky is a general quadrilateral, so its best fit
		// rectangle supplies the width and height.
		MDRectangle skyRect = ((MDQuadriLateral) getSkySpace().convert(fpRect, getFpSpace())).getBestFitRectangle();
		
		return new Point2D.Double(skyRect.getW(), skyRect.getH());
	}
	
	/**
	 * This method is useful for construct the XML to provide to CDFX document with the slits information
	 * @param doc the CDFX document
	 * @param dilatation the dilatation process applied to a clone of the slit
	 * @return the SlitDef element of the slit
	 */
	public Element toCDFX(Document doc, MaskDilatationProcess dilatation){
		Element ret = doc.createElement("SlitDef");
		ret.setAttribute("id", identFormat.format(ident));
		
		Element typeNode = typeNodeToMDP(doc);
		ret.appendChild(typeNode);
		
		// The dilatation is applied to a clone so that this slit keeps its geometry.
		Slit slitClone = cloneSlit();
		dilatation.process(slitClone);
		
		Element mmSectionNode = slitClone.mmSectionNodeToCDFX(doc);
		ret.appendChild(mmSectionNode);
				
		return ret;
	}
	
	public Element toMDFX(Document doc){
		Element ret = doc.createElement("SlitDef");
		ret.setAttribute("id", identFormat.format(ident));
		
		Element typeNode = typeNodeToMDP(doc);
		ret.appendChild(typeNode);
		
		Element pixelSectionNode = pixelSectionNodeToMDFX(doc);
		ret.appendChild(pixelSectionNode);
		
		return ret;
	}

	
	@Override
	public Element toXML(Document doc, String tagName) {
		Element ret = super.toXML(doc, tagName);
		// Each getter builds its device if needed, so this fills in the whole chain.
		ret.appendChild(getSlitInTime().toXML(doc, "slitInTime"));
		ret.appendChild(getManufacturingSlit().toXML(doc, "manufacturingSlit"));
		ret.appendChild(getWCSlit().toXML(doc, "wcSlit"));
		ret.appendChild(getMinSeparationRegion().toXML(doc, "minSep"));
		ret.appendChild(getSpectra().toXML(doc, "spectra"));
		return ret;
	}
	
	/**
	 * Creates a slit from its SlitDef node in the MDP format standard
	 * @param node the node with the Slit information
	 * @param obs the observation of the slit
	 * @param offsetObs the offset observation of the slit
	 * @return the slit, or null if its type is not recognised
	 */
	public static Slit fromMDPNode(Node node, Observation obs, Observation offsetObs){
			// Children are read in document order. Target and DefinitionSection are applied only
			// after a Type child has produced a slit, so any that come before Type are skipped,
			// and an unknown type gives null. A missing id gives 0 and a malformed one gives -1;
			// both fall below the counter, so the constructor assigns a fresh ident.
			NodeList slitNodes = node.getChildNodes();

			String typeString = "";
			Slit ret = null;
			int ident = 0;
			
			Node identNode = node.getAttributes().getNamedItem("id");
			if (identNode != null) {
				String identText = identNode.getNodeValue();
				if (identText != null){
					try{
						ident = Integer.parseInt(identText);
					} catch (NumberFormatException e) {
						LogSystem.log.error(e.getLocalizedMessage(), null);
						String message = "The ident must be a valid integer.\nThe value will be set to -1";
						LogSystem.log.warn(message, null);
						ident = -1;
					}
				}
			}

			for (int j=0; j<slitNodes.getLength(); j++) {
				if (slitNodes.item(j).getNodeName().equalsIgnoreCase("Type")) {
					typeString = slitNodes.item(j).getTextContent();
					if (typeString.equalsIgnoreCase("CIRCULAR")) {
						ret = CircularSlit.fromMDPNode(node, obs, offsetObs, ident);
					} else if (typeString.equalsIgnoreCase("RECTANGULAR")) {
						ret = RectangularSlit.fromMDPNode(node, obs, offsetObs, ident);
					} else if (typeString.equalsIgnoreCase("CURVED")) {
						ret = CurvedSlit.fromMDPNode(node, obs, offsetObs, ident);
					}
				}// TODO: Complete other cases...
				if ((ret != null) && (slitNodes.item(j).getNodeName().equalsIgnoreCase("Target"))) {
					SlitTarget.fromMDPNode(slitNodes.item(j), ret.getTarget());
				}
				if ((ret != null) && (slitNodes.item(j).getNodeName().equalsIgnoreCase("DefinitionSection"))) {
					NodeList defSectionNodes = slitNodes.item(j).getChildNodes();
					for (int m=0; m<defSectionNodes.getLength(); m++) {
						if (defSectionNodes.item(m).getNodeName().equalsIgnoreCase("FunctionalSpectra")) {
							NodeList funcSpectraNodes = defSectionNodes.item(m).getChildNodes();
							for (int k=0; k<funcSpectraNodes.getLength(); k++) {
								String funcSpectraNodeName = funcSpectraNodes.item(k).getNodeName();
								if (funcSpectraNodeName.equalsIgnoreCase("min")) {
									try{
										// Written directly, bypassing the clamping in
										// setSpectraRange and any notification. A malformed value
										// keeps the previous limit.
										ret.getSpectraRange().min = Double.parseDouble(funcSpectraNodes.item(k).getTextContent());
									} catch (NumberFormatException e) {
										LogSystem.log.error(e.getLocalizedMessage(), null);
										String message = "The range min value for the spectra be a valid double.\nThe value will be set as default";
										LogSystem.log.warn(message, null);
									}
								}
								if (funcSpectraNodeName.equalsIgnoreCase("max")) {
									try{
										ret.getSpectraRange().max = Double.parseDouble(funcSpectraNodes.item(k).getTextContent());
									} catch (NumberFormatException e) {
										LogSystem.log.error(e.getLocalizedMessage(), null);
										String message = "The range max value for the spectra be a valid double.\nThe value will be set as default";
										LogSystem.log.warn(message, null);
									}
								}
							}
						}
					}
				}
			}
			
			return ret;
	}

	/**
	 * This method adds to the slit geometryReference the target position, the slit center and
	 * a line linking both
	 * @return true if it was possible to add the geometry
	 */
	@Override
	protected boolean createReferenceGeometry() {
		// First, create the target geometry for representing the target position in the geometryReference
		MDEllipse slitTarget = new MDEllipse("target", getTarget().getPosition(), 0., 0.0001, 0.0001);
		// The result of adding the target is not checked; only the centre decides success.
		getReferenceGeometry().addMDShape(slitTarget, true);
		MDEllipse slitCenter = new MDEllipse("center", getPosition(), 0., 0.00005, 0.00005);
		if (getReferenceGeometry().addMDShape(slitCenter, true)){
			Point2D.Double targetPosition = getTarget().getPosition();
			Point2D.Double slitPosition = getPosition();
			Point2D.Double[] linkPoints = new Point2D.Double[2];
			linkPoints[0] = new Point2D.Double(0., 0.);
			// Polygon points are relative to the target, so a target at (1, 1) and a slit at (1.2,
			// 0.9) give (0.2, -0.1).
			linkPoints[1] = new Point2D.Double(slitPosition.x - targetPosition.x, slitPosition.y - targetPosition.y);
			MDPolygon targetLink = new MDPolygon("targetLink", targetPosition, 0., linkPoints, false);
			return getReferenceGeometry().addMDShape(targetLink, false);
		}
		LogSystem.log.error("This slit is wrong, too far from the observation!!!!!", null);
		return false;
	}

	@Override
	public void flush() {
		// Releases every derived device and the offset observation before the superclass flush.
		if (slitInTime != null){
			slitInTime.flush();
			slitInTime = null;
		}
		if (manufacturingSlit != null){
			manufacturingSlit.flush();
			manufacturingSlit = null;
		}
		if (wcSlit != null){
			wcSlit.flush();
			wcSlit = null;
		}
		if (minSeparationRegion != null){
			minSeparationRegion.flush();
			minSeparationRegion = null;
		}
		if (spectra != null){
			spectra.flush();
			spectra = null;
		}
		if (shufflingSpectra != null){
			shufflingSpectra.flush();
			shufflingSpectra = null;
		}
		if (offsetSlit != null){
			offsetSlit.flush();
			offsetSlit = null;
		}
		if (offsetObservation != null){
			offsetObservation = null;
		}
		super.flush();
	}	
}
