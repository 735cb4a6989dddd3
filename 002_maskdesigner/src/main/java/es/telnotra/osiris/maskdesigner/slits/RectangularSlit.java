/*
 * Models a slit whose shape is a rectangle, given by a length and a thickness stored in degrees on
 * the sky. Every assignment of either value in this class goes through a clamp against the
 * manufacturing limits, which are kept in arcseconds, and each clamp is logged as a warning. The
 * stored values feed createReferenceGeometry, which builds the sky rectangle. The writers emit
 * Length, Width and Orientation from the definition, manufacturing and detector shapes in turn,
 * and fromMDPNode reads the MDP form back through the same constructor.
 */
package es.telnotra.osiris.maskdesigner.slits;

import es.telnotra.osiris.maskdesigner.geometries.Geometry;
import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.observation.Observation;
import es.telnotra.osiris.maskdesigner.parameters.ManufacturingParamStore;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.mdshapes.MDRectangle;

import java.awt.geom.Point2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RectangularSlit extends Slit {

	/**
	 * Slit width in degrees, kept between the manufacturing thickness limits (divided by 3600) by
	 * the constructor, setThickness and setParameters.
	 */
	private double thickness;
	/**
	 * Slit length in degrees, clamped the same way against the length limits.
	 */
	private double length;

	/**
	 * The parent receives false for its sixth argument, as in setParameters. A null target name is
	 * accepted here, and the clamp warnings then name the slit "#" followed by ident.
	 */
	public RectangularSlit(String targetName,Observation observation,Observation offsetObservation,Point2D.Double position,double orientation,int userPriority,boolean isValid,double thickness,double length,int ident) 
	{
		super(targetName,observation,offsetObservation,position,orientation,false,userPriority,isValid,ident);
		//Check the scientific restrictions
		this.thickness = adjustThicknessRestrictions(thickness, targetName, ident);		
		this.length = adjustLengthRestrictions(length, targetName, ident);				
	}

	/**
	 * Divides the arcsecond limits by 3600 and clamps. For example, if the maximum were 10 arcsec,
	 * an input of 0.004 deg (14.4 arcsec) becomes 10/3600 ≈ 0.00278 deg, and the warning shows
	 * both values in arcseconds. The minimum check runs after the maximum check, so only the last
	 * description is kept. Nothing is logged when the value is already in range.
	 */
	private double adjustThicknessRestrictions(double thickness, String targetName, int ident)
	{		
		boolean changed = false;
		String changeDescr = "";		
		//Check the scientific restrictions
		if (thickness > ManufacturingParamStore.MAXIMUM_SLIT_THICKNESS_INARCSECS/3600.0)
		{
			changeDescr = "Width:" + (thickness*3600.0) + "arcsecs" + " ->" + ManufacturingParamStore.MAXIMUM_SLIT_THICKNESS_INARCSECS + "arcsecs";
			thickness = ManufacturingParamStore.MAXIMUM_SLIT_THICKNESS_INARCSECS/3600.0;			
			changed = true;
		}
		if (thickness < ManufacturingParamStore.MINIMUM_SLIT_THICKNESS_INARCSECS/3600.0)
		{			
			changeDescr = "Width:" + (thickness*3600.0) + "arcsecs" + " ->" + ManufacturingParamStore.MINIMUM_SLIT_THICKNESS_INARCSECS + "arcsecs";
			thickness = ManufacturingParamStore.MINIMUM_SLIT_THICKNESS_INARCSECS/3600.0;
			changed = true;
		}					
		if (changed)
		{
			String slitName = targetName;
			if (targetName == null) slitName = "#"+ident;
			LogSystem.log.warn(MaskDesignerParamStore.msgScientificRestrictionsForcedChange + slitName + ": " + changeDescr,null);
		}

		return thickness;
	}

	/**
	 * Same steps as adjustThicknessRestrictions, but against the length limits. For example, a
	 * length of 0 left by fromMDPNode is raised to the minimum with a warning.
	 */
	private double adjustLengthRestrictions(double length, String targetName, int ident)
	{		
		boolean changed = false;
		String changeDescr = "";		
		//Check the scientific restrictions
		if (length > ManufacturingParamStore.MAXIMUM_SLIT_LENGTH_INARCSECS/3600.0)
		{
			changeDescr = "Length:" + (length*3600.0) + "arcsecs" + " ->" + ManufacturingParamStore.MAXIMUM_SLIT_LENGTH_INARCSECS + "arcsecs";
			length = ManufacturingParamStore.MAXIMUM_SLIT_LENGTH_INARCSECS/3600.0;			
			changed = true;
		}
		if (length < ManufacturingParamStore.MINIMUM_SLIT_LENGTH_INARCSECS/3600.0)
		{			
			changeDescr = "Length:" + (length*3600.0) + "arcsecs" + " ->" + ManufacturingParamStore.MINIMUM_SLIT_LENGTH_INARCSECS + "arcsecs";
			length = ManufacturingParamStore.MINIMUM_SLIT_LENGTH_INARCSECS/3600.0;
			changed = true;
		}					
		if (changed)
		{
			String slitName = targetName;
			if (targetName == null) slitName = "#"+ident;
			LogSystem.log.warn(MaskDesignerParamStore.msgScientificRestrictionsForcedChange + slitName + ": " + changeDescr,null);
		}
		return length;
	}

	/**
	 * Create the reference geometry based on the length and thickness of the slit
	 */
	@Override
	protected boolean createReferenceGeometry() {

		// The geometry lives in sky space, and calculateApparentWidthHeight turns length and
		// thickness into the x and y sizes given to the rectangle.
		Geometry geom = new Geometry(getSkySpace());
		//Create the rectangle according.
		Point2D.Double dim = calculateApparentWidthHeight(getLength(), getThickness());
		MDRectangle slitRect = new MDRectangle("slit", this.getPosition(), this.getOrientation(), dim.x, dim.y);
		//We need to ensure that we can connect the observation rectangle to the device rectangle.
		//Or else the observation does not observe anything!!
		if (geom.addMDShape(slitRect,true)){
			this.addReferenceGeometry(geom);
			return super.createReferenceGeometry();
		} else {
			LogSystem.log.error("This rectangular slit is wrong, this is too far from the observation",null);
		}		
		return false;              
	}

	/**
	 * @return Length 
	 */
	public double getLength()
	{
		return this.length;
	}

	/**
	 * @return Thickness 
	 */
	public double getThickness()
	{
		return this.thickness;
	}

	/**
	 * 
	 * @param length new length in degs
	 * Set the lenght and update the geometry
	 */
	public void setLength(double length)
	{
		// Clamps first, then marks the slit changed and notifies observers with itself as the
		// argument. getTarget() is dereferenced for the warning name, so it must not return null
		// here.
		this.length = adjustLengthRestrictions(length, getTarget().getName(),getIdent());
		//Inform to the device about the updated observation. 		
		this.setChanged();
		this.notifyObservers(this);
	}

	/**
	 * @param thickness new thickness in degs
	 * Set the thickness and update the geometry
	 */
	public void setThickness(double thickness)
	{
		// Same order as setLength: clamp, mark changed, then notify.
		this.thickness = adjustThicknessRestrictions(thickness, getTarget().getName(),getIdent());
		//Inform to the device about the updated observation. 		
		this.setChanged();
		this.notifyObservers(this);
	}
	
	
	/**
	 * Clamps both sizes without notifying on its own. The parent setParameters call handles
	 * notification, and its boolean result is returned unchanged.
	 */
	public boolean setParameters(Point2D.Double position,double orientation,double thickness,double length,int userPriority,boolean isValid)
	{
		//Check the scientific restrictions
		this.thickness = adjustThicknessRestrictions(thickness, getTarget().getName(),getIdent());	
		this.length = adjustLengthRestrictions(length, getTarget().getName(),getIdent());	
		//The parent class will notify and it will be rebuilded the manufactured version.
		return super.setParameters(position,orientation,false,userPriority,isValid);		
	}

	/**
	 * Clones the slit
	 */
	@Override
	public RectangularSlit cloneSlit() {
		// The copy shares the observation objects but gets its own clone of the position and ident
		// 0. Notification is switched off while the spectra range is copied, so that step notifies
		// no observers, then switched back on before returning.
		RectangularSlit ret = new RectangularSlit(getTarget().getName(),getObservation(),offsetObservation,(Point2D.Double) getPosition().clone(),getOrientation(),getUserPriority(),isValid(),getThickness(),getLength(),0);
		ret.setNotificationActive(false);
		Observation.Range thisRange = this.getSpectraRange();
		
		ret.setSpectraRange(thisRange.min, thisRange.zero, thisRange.max);
		ret.setNotificationActive(true);
		return ret;
	}

	/**
	 * Copy the parameters of slitFrom
	 */
	@Override
	public boolean copyParameters(Slit slitFrom) {
		// A slitFrom of any other Slit subtype throws ClassCastException. Values go through
		// setParameters, so they are clamped again.
		RectangularSlit slit = (RectangularSlit)slitFrom;				
		return this.setParameters(slit.getPosition(),slit.getOrientation(),slit.getThickness(),slit.getLength(),slit.getUserPriority(), slit.isValid());			
	}
	
	@Override
	public Element definitionSectionNodeToMDP(Document doc) {
		// Appends Length, Width and Orientation after the parent's children, writing the stored
		// degree values with Double.toString. fromMDPNode looks for these same names inside
		// DefinitionSection.
		Element ret = super.definitionSectionNodeToMDP(doc);		
		Element lengthNode = doc.createElement("Length");
		lengthNode.setTextContent(Double.toString(this.getLength()));
		Element widthNode = doc.createElement("Width");
		widthNode.setTextContent(Double.toString(this.getThickness()));
		Element angleNode = doc.createElement("Orientation");
		angleNode.setTextContent(Double.toString(this.getOrientation()));
		ret.appendChild(lengthNode);
		ret.appendChild(widthNode);
		ret.appendChild(angleNode);

		return ret;
	}

	@Override
	public Element mmSectionNodeToCDFX(Document doc) {
		Element ret = super.mmSectionNodeToCDFX(doc);		
		
		// Sizes here come from the manufacturing shape rather than from the stored length and
		// thickness, and are written through the inherited format. Length is taken from W and
		// Width from H.
		MDRectangle fpRectangle = (MDRectangle) getManufacturingSlit().getManufacturingShape();
		Element lengthNode = doc.createElement("Length");
		lengthNode.setTextContent(format.format(fpRectangle.getW())); /*Along Y axis*/
		Element widthNode = doc.createElement("Width");
		widthNode.setTextContent(format.format(fpRectangle.getH())); /*Along X axis*/
		Element angleNode = doc.createElement("Orientation");
		angleNode.setTextContent(format.format(fpRectangle.getOrientation()));
		ret.appendChild(lengthNode);
		ret.appendChild(widthNode);
		ret.appendChild(angleNode);
		// Orientation is written as stored and again as OrientDeg. Math.toDegrees treats the shape
		// orientation as radians, so 0.5 becomes about 28.65.
		Element angleDegNode = doc.createElement("OrientDeg");
		angleDegNode.setTextContent(format.format(Math.toDegrees(fpRectangle.getOrientation())));
		ret.appendChild(angleDegNode);
		

		return ret;
	}

	
	@Override
	public Element pixelSectionNodeToMDFX(Document doc) {
		Element ret = super.pixelSectionNodeToMDFX(doc);		
		//The reference geometry is the definition shape rotated and limited by the device boundaries. 
		MDRectangle detectorRectangle = getDetectorGeometry().getDefinitionShape().getRotatedBounds();		
		
		Element lengthNode = doc.createElement("Length");
		lengthNode.setTextContent(Double.toString(detectorRectangle.getW())); /*Along Y axis*/
		Element widthNode = doc.createElement("Width");
		widthNode.setTextContent(Double.toString(detectorRectangle.getH())); /*Along X axis*/
		Element angleNode = doc.createElement("Orientation");
		angleNode.setTextContent(Double.toString(detectorRectangle.getOrientation()));
		ret.appendChild(lengthNode);
		ret.appendChild(widthNode);
		ret.appendChild(angleNode);
		Element angleDegNode = doc.createElement("OrientDeg");
		angleDegNode.setTextContent(format.format(Math.toDegrees(detectorRectangle.getOrientation())));
		ret.appendChild(angleDegNode);
		

		return ret;
	}

	/**
	 * Element <type> to fill it in the slit definition node in the mdp file
	 */
	@Override
	public Element typeNodeToMDP(Document doc) {
		Element ret = super.typeNodeToMDP(doc);
		// Replaces the parent's text with RECTANGULAR as the slit type label.
		ret.setTextContent("RECTANGULAR");
		return ret;
	}

	/**
	 * Creates and returns a rectangular slit based in the information of the passed node.  
	 * The slit will be defined for the observation obs.
	 * @param node 
	 * @param obs
	 * @param ident
	 * @return RectangularSlit
	 */
	public static RectangularSlit fromMDPNode(Node node,Observation obs,Observation offsetObs, int ident)
	{							
		// Defaults for absent elements are position (0,0), orientation 0, priority 0 and valid.
		// The sizes start at 0, which the constructor's clamping raises to the minimums with
		// warnings.
		Point2D.Double position = new Point2D.Double();			
		double orientation = 0;
		double thickness = 0;
		double length = 0;
		int userPriority = 0;
		boolean isValid = true;
		//The default slits are created without target. They use the offset observation coordinates		
		NodeList childNodes = node.getChildNodes(); 
		// Only UserGivenPriority, ValidFlag and DefinitionSection children are read, matched
		// case-insensitively, and a repeated element overwrites the earlier value. The slit is
		// built with a null target name, so warnings refer to it by ident.
		for (int i=0;i<childNodes.getLength();i++)
		{
			if (childNodes.item(i).getNodeName().equalsIgnoreCase("UserGivenPriority"))
			{
				try {
					userPriority = Integer.parseInt(childNodes.item(i).getTextContent());
				} catch (NumberFormatException e) {
					LogSystem.log.error(e.getLocalizedMessage(),null);
					String message = "The value must be a valid integer.\n";
					message = message + "The value will be set to 0";	            
					LogSystem.log.warn(message,null);
					userPriority = 0;
				}						
			}
			if (childNodes.item(i).getNodeName().equalsIgnoreCase("ValidFlag"))
			{
				// Boolean.parseBoolean gives true only for "true" in any letter case. Any other
				// text yields false without logging.
				isValid = Boolean.parseBoolean(childNodes.item(i).getTextContent());								
			}			
			if (childNodes.item(i).getNodeName().equalsIgnoreCase("DefinitionSection"))				
			{
				NodeList defSectionNodes = childNodes.item(i).getChildNodes();
				for (int j=0;j<defSectionNodes.getLength();j++)
				{
					String defSectionNodeName = defSectionNodes.item(j).getNodeName();
					if (defSectionNodeName.equalsIgnoreCase("Center"))
					{
						NodeList defCentreNodes = defSectionNodes.item(j).getChildNodes();
						for (int k=0;k<defCentreNodes.getLength();k++)
						{
							String defCentreNodeName = defCentreNodes.item(k).getNodeName();
							if (defCentreNodeName.equalsIgnoreCase("x"))
							{			
								try {
									position.x = Double.parseDouble(defCentreNodes.item(k).getTextContent());									
								} catch (NumberFormatException e) {
									LogSystem.log.error(e.getLocalizedMessage(),null);
									String message = "The center x value for the slit " + ident + " must be a valid double.\n";
									message = message + "The value will be set to " + obs.getPosition().x + ", that is, the same X value than the observation pointing";	            
									LogSystem.log.warn(message,null);
									// Only the bad coordinate falls back to the observation
									// pointing; the other coordinate is parsed on its own.
									position.x = obs.getPosition().x;
								}																
							}								
							if (defCentreNodeName.equalsIgnoreCase("y"))
							{
								try {
									position.y = Double.parseDouble(defCentreNodes.item(k).getTextContent());																		
								} catch (NumberFormatException e) {
									LogSystem.log.error(e.getLocalizedMessage(),null);
									String message = "The center y value for the slit " + ident + " must be a valid double.\n";
									message = message + "The value will be set to " + obs.getPosition().y + ", that is, the same Y value than the observation pointing";	            
									LogSystem.log.warn(message,null);	
									position.y = obs.getPosition().y;
								}								
							}								
						}
					}
					if (defSectionNodeName.equalsIgnoreCase("Length"))
					{																							
						try {
							length = Double.parseDouble(defSectionNodes.item(j).getTextContent());																			
						} catch (NumberFormatException e) {
							LogSystem.log.error(e.getLocalizedMessage(),null);
							String message = "The lenght value for the slit " + ident + " must be a valid double.\n";
							message = message + "The value will be set to " + ManufacturingParamStore.MINIMUM_SLIT_LENGTH_INARCSECS;	            
							LogSystem.log.warn(message,null);
							//The slit length is stored in degrees
							length = ManufacturingParamStore.MINIMUM_SLIT_LENGTH_INARCSECS/3600.0;															
						}																
					}
					if (defSectionNodeName.equalsIgnoreCase("Width"))
					{						
						try {
							thickness = Double.parseDouble(defSectionNodes.item(j).getTextContent());																			
						} catch (NumberFormatException e) {
							LogSystem.log.error(e.getLocalizedMessage(),null);
							String message = "The width value for the slit " + ident + " must be a valid double.\n";
							message = message + "The value will be set to " + ManufacturingParamStore.MINIMUM_SLIT_THICKNESS_INARCSECS;	            
							LogSystem.log.warn(message,null);
							//The slit thickness is stored in degrees
							thickness = ManufacturingParamStore.MINIMUM_SLIT_THICKNESS_INARCSECS/3600.0;															
						}								
					}
					if (defSectionNodeName.equalsIgnoreCase("Orientation"))
					{
						try {
							orientation = Double.parseDouble(defSectionNodes.item(j).getTextContent());																			
						} catch (NumberFormatException e) {
							LogSystem.log.error(e.getLocalizedMessage(),null);
							String message = "The angle value for the slit " + ident + " must be a valid double.\n";
							message = message + "The value will be set to " + 0.0;	            
							LogSystem.log.warn(message,null);
							orientation = 0;							
						}								
					}
				}
			}			
		}	
		//Provide the offset observation to the slit.
		return new RectangularSlit(null,obs,offsetObs,position,orientation,userPriority,isValid,thickness,length,ident);

	}		

}
