/*
 * Presents the instrument's observation settings in a configuration window and copies them to and
 * from a shared ObservationParamStore. At construction it reads the instrument XML's Version
 * element into the store. During initialization it takes the window's size limits from the
 * configuration and builds OsirisMode, OsirisBinning, OsirisFilter and OsirisGrism objects from
 * the configuration's values. Each getter or setter finds a model node by name under getSystem()
 * and then reads or changes the matching Cfg under getConfig(). setParametersFromObsStore fills
 * the form from the store, and commitChanges validates, copies the form back through
 * setParametersToObsStore and tells the slit editor to reload. The commited flag, shared with
 * frameWillHide, decides whether hiding the window reverts the form.
 */
package es.telnotra.osiris.maskdesigner.parameters.gui;

import es.telnotra.osiris.maskdesigner.formats.WorldCoordsFormat;
import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.maskdesigner.parameters.ObservationParamStore;
import es.telnotra.osiris.maskdesigner.ui.SlitEditor;
import es.telnotra.osiris.opms.OsirisBinning;
import es.telnotra.osiris.opms.OsirisFilter;
import es.telnotra.osiris.opms.OsirisGrism;
import es.telnotra.osiris.opms.OsirisMode;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jsky.coords.WorldCoords;

import org.gatATAC.poris.Cfg;
import org.gatATAC.poris.Data;
import org.gatATAC.poris.Mode;
import org.gatATAC.poris.SNode;
import org.gatATAC.poris.SNodeAttribute;
import org.gatATAC.poris.SubSystem;
import org.gatATAC.poris.Value;
import org.gatATAC.poris.ValueDoubleRange;
import org.gatATAC.poris.player.astro.app.AstroPorisGUIAppDelegate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * getSystem() gives the model tree of subsystems, modes and values, and getConfig() gives the Cfg
 * tree that holds the current choices. A model node is matched to its Cfg with getCfgForModel or
 * getDescendantForModel, and the methods below rely on that pairing throughout.
 */
public class MOSOPMS extends AstroPorisGUIAppDelegate{
	
	/**
	 * The store is read when the form is filled or reverted, and written on commit. It is also the
	 * target of loadVersion, so it must be assigned before loadVersion runs.
	 */
	private final ObservationParamStore obsStore;
	/**
	 * This stays null until setSlitEditor is called. setParametersToObsStore only asks it to
	 * reload when it has been set.
	 */
	private SlitEditor slitEditor;
	/**
	 * This field is null until initializeWindow captures the current size. adjustWindowSize then
	 * changes this Dimension in place.
	 */
	private Dimension windowSize;
	
	/**
	 * The superclass loads the configuration file. The store has to be assigned before
	 * loadVersion, because loadVersion writes the version into it.
	 */
	public MOSOPMS(ObservationParamStore obsStore, String fileName, boolean showInvisible){
		super(fileName,false,showInvisible,false);
		this.obsStore = obsStore;
		setTitle("Observation configuration");
		loadVersion(fileName);
	}
	
	/** Sometimes the window size polled from the configuration is too small
	 * to show all the information gracefully. This method increases the size
	 * to the minimum if necessary. */
	private void adjustWindowSize(){
		// Worked example: with a 400x300 window and a 600x500 minimum, both sides are raised and
		// setSize(600x500) is called. With 800x300, only the height becomes 500. When neither side
		// is below the minimum, setSize is not called.
		boolean sizeChanged = false;
		if (windowSize.height<MaskDesignerParamStore.opmsMinDimension.height){
			windowSize.height = MaskDesignerParamStore.opmsMinDimension.height;
			sizeChanged = true;
		}
		if (windowSize.width<MaskDesignerParamStore.opmsMinDimension.width){
			windowSize.width = MaskDesignerParamStore.opmsMinDimension.width;
			sizeChanged = true;
		}
		if (sizeChanged)
			setSize(windowSize);
	}
	
    public void loadVersion(String fileName){
    	// "Instrument" appears only in the error message. The panel frame is passed as the parent
    	// for any error dialog.
    	String version = readVersion(fileName, "Instrument", getPanelFrame());
    	// A null result comes from a missing file, a parse error or a root with no Version child.
    	// In that case the store's earlier version is kept.
    	if (version!=null)
    		obsStore.instrumentXMLVersion = version;
    }

    /** @return the text of the root's Version element of an XML file (the
     * instrument or the project configuration), or null if it has none */
    static String readVersion(String fileName, String xmlName, java.awt.Component parent){
    	// The method is static and uses no instance state. xmlName serves only to label the log
    	// message.
    	String version = null;
    	File inputFile = new File(fileName);
    	// A file that does not exist is skipped without a log entry, and the method returns null.
    	if (inputFile.exists()){
    		try {
    			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    			// Do not resolve external entities or DTDs
    			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    			dbf.setExpandEntityReferences(false);
    			DocumentBuilder db = dbf.newDocumentBuilder();
    			Document doc = db.parse(inputFile);
    			Element root = doc.getDocumentElement();
    			NodeList childNodes = root.getChildNodes();
    			// Only direct children of the root are checked, and the name is matched
    			// case-insensitively. The loop does not stop at the first match, so when several
    			// Version children exist the last one wins. getTextContent returns all the text
    			// inside the element.
    			for (int i=0; i<childNodes.getLength(); i++){
    			 String nodeName = childNodes.item(i).getNodeName();
    			 if (nodeName.equalsIgnoreCase("Version")){
    				 version =childNodes.item(i).getTextContent();
    			 }
    			}
    		}catch (Exception excp) {
    			// Parser set-up, I/O and parse failures all end here. They are logged against the
    			// given parent, and the method returns whatever version was read so far, usually
    			// null.
    			LogSystem.log.error("Error loading the "+xmlName+" XML Version: "+excp.getLocalizedMessage(), parent);
    		}
    	}
    	return version;
    }
	
	@Override
	protected boolean initialization(){
		// The superclass result is ignored, and this method always reports success.
		super.initialization();
		// The window limits are read first, so the size is adjusted before the value lists are
		// built. The objects built in the next four calls carry the configuration's names, and the
		// getters later turn a selection into a typed value by passing those names to valueOf.
		initializeWindow();
		initializeModes();
		initializeBinnings();
		initializeFilters();
		initializeGrisms();
		return true;
	}
	
	/** Before initializing the rest of the application we need to retrieve
	 * its dimensions from the configuration */
	private void initializeWindow(){
		//Keep the original just in case
		windowSize = this.getSize();
		//Start searching
		SubSystem windowPrefSystem = (SubSystem)getSystem().getSubSystemFromName("WindowPref");
		// Without a WindowPref subsystem, the shared minimum, maximum and default dimensions keep
		// their earlier values. adjustWindowSize still runs against them.
		if (windowPrefSystem!=null){
			ArrayList<SNode> windowPrefValues = windowPrefSystem.getValues();
			// Value names are matched case-insensitively, and other values are ignored. The double
			// Object cast lets the code treat a Value as a ValueDoubleRange, so a width or height
			// that is not a range fails with ClassCastException.
			for (int i=0; i<windowPrefValues.size(); i++){
				Value thisValue = (Value)windowPrefValues.get(i);
				if (thisValue.getName().equalsIgnoreCase("width")){
					// intValue truncates, so a minimum of 640.9 becomes 640. These are static
					// fields of MaskDesignerParamStore, so the change is seen by every user of
					// those dimensions.
					MaskDesignerParamStore.opmsMinDimension.width = 
						((ValueDoubleRange)(Object)thisValue).getMin().intValue();
					MaskDesignerParamStore.opmsMaxDimension.width = 
						((ValueDoubleRange)(Object)thisValue).getMax().intValue();
					MaskDesignerParamStore.opmsDefaultDimension.width = 
						((ValueDoubleRange)(Object)thisValue).getDefaultValue().intValue();
				}
				if (thisValue.getName().equalsIgnoreCase("height")){
					MaskDesignerParamStore.opmsMinDimension.height = 
						((ValueDoubleRange)(Object)thisValue).getMin().intValue();
					MaskDesignerParamStore.opmsMaxDimension.height = 
						((ValueDoubleRange)(Object)thisValue).getMax().intValue();
					MaskDesignerParamStore.opmsDefaultDimension.height = 
						((ValueDoubleRange)(Object)thisValue).getDefaultValue().intValue();
				}
			}
		}
		//Once found, adjust if necessary for optimum appearance
		adjustWindowSize();
	}

	public void setParametersFromObsStore(){
		// The mode is applied first. Every setter's boolean result is ignored, so a value that
		// cannot be applied leaves the form's earlier choice in place.
		setMode(obsStore.Mode);
		setImageFile(obsStore.ObsImageFile);
		setFilter(obsStore.Filter);
		setGrism(obsStore.Grism);
		setGrismRotated(obsStore.GrismRotated);
		setShufflingLines(obsStore.ShufflingLines);
		setDate(obsStore.ObsDate);
		setCenter(obsStore.ObsWcCenter);
		setOffsetRA(obsStore.OffsetRAInDegrees);
		setOffsetDec(obsStore.OffsetDecInDegrees);
		setBinning(obsStore.Binning);
		setIPA(obsStore.ObsWcAngleInDegrees);
		setHourAngle(obsStore.HourAngle);
	}

	public void setSlitEditor(SlitEditor slitEditor){
		this.slitEditor = slitEditor;
	}
	
	@Override
	public void discardChanges() {
		// The form is refilled from the store before the superclass runs its own discard step.
		setParametersFromObsStore();
		super.discardChanges();
	}

	@Override
	public void frameWillHide() {
		// commited is true only while commitChanges runs setParametersToObsStore. Any other hide,
		// including the hidePanel calls in commitChanges, reloads the form from the store, which
		// by then holds any values just copied into it.
		if (commited==false)
			discardChanges();
		super.frameWillHide();
	}

	private boolean changeCenter(){
		boolean ret = true;

		// A confirmation is asked when the center string (compared case-insensitively), the date,
		// the hour angle (compared exactly as doubles) or the image file differ from the store.
		// Otherwise the method returns true without asking.
		if ( (!getCenter().equalsIgnoreCase(obsStore.ObsWcCenter)) || 
				(getDate().compareTo(obsStore.ObsDate)!=0) ||
				(getHourAngle()!=obsStore.HourAngle) || (!getImageFile().equals(obsStore.ObsImageFile))){
			int answer = JOptionPane.showConfirmDialog(
					getPanelFrame(), MaskDesignerParamStore.msgSaveBeforeCommitingOPMS,"Warning",JOptionPane.YES_NO_OPTION);
			// Only an explicit NO refuses the change. YES, or closing the dialog, takes the else
			// branch.
			if (answer == JOptionPane.NO_OPTION){
				ret = false;
			}
			else{
				// Only the center is stored here. The date, hour angle and image file are copied
				// by setParametersToObsStore once this returns true.
				obsStore.ObsWcCenter = getCenter();
				ret = true;
			}
		}
		return ret;
	}
	
	public boolean setParametersToObsStore(){
		// changeCenter may ask the user first. On refusal nothing is copied and the form is
		// reverted.
		if (changeCenter()==true){
			obsStore.ObsWcAngleInDegrees = getIPA();
			obsStore.Grism = getGrism();
			obsStore.GrismRotated = getGrismRotated();
			obsStore.Mode = getMode();
			obsStore.ShufflingLines = getShufflingLines();
			obsStore.Filter = getFilter();
			obsStore.OffsetRAInDegrees = getOffsetRA();
			obsStore.OffsetDecInDegrees = getOffsetDec();
			obsStore.ObsDate = getDate();
			obsStore.Binning = getBinning();
			obsStore.HourAngle = getHourAngle();
			obsStore.ObsImageFile = getImageFile();
			// This must run after the field copies, because it works from the values just stored.
			obsStore.calculatePreImagingBinning();
			//Notify the Mask Slit Editor
			if (slitEditor!=null)
				slitEditor.reloadProject();
			return true;
		}
		else{
			// A refused change reverts the form to the store, so the window never shows values the
			// store does not hold.
			discardChanges();
			return false;
		}
	}

	
	/**
	 * This is set to true only around setParametersToObsStore in commitChanges, and frameWillHide
	 * reads it.
	 */
	private boolean commited = false;
	
	/** When commiting the MOSOPMS we first commit to the configuration window
	 * so that it does all its validations. If everything is correct we retrieve
	 * the results to the ObservationParamStore and inform the Mask Slit Editor.
	 */
	@Override
	public boolean commitChanges(){
		// The superclass validates the form first. If it rejects the form, the panel is hidden and
		// false is returned without touching the store.
		boolean ret = super.commitChanges();
		if (ret==true){
			commited=true;
			// This result is false when the user declined the center, date, hour angle or image
			// change in changeCenter.
			ret = setParametersToObsStore();
			commited=false;
			hidePanel();
			return ret;
		}
		else
			hidePanel();
			return false;
	}
	
	/* Date----------------------------------------------------------------- */
	
	/** Get and set the date in which the observation will be made. */
	public Date getDate(){
		// The fallback is the current time. It is returned when the Date subsystem, its Cfg or its
		// selected value is missing.
		Date dateValue = new Date();
		SubSystem dateSystem = (SubSystem)getSystem().getDescendantFromName("Date");
		if (dateSystem!=null){	
			Cfg dateConfig = (Cfg)getConfig().getDescendantForModel(dateSystem);
			if (dateConfig!=null){
				Value dateConfigValue = dateConfig.getValue();
				if (dateConfigValue!=null){
					// The stored data must be a java.util.Date, or the cast throws.
					dateValue = (Date)dateConfig.getData().getDataValue();
					return dateValue;
				}
			}
		}
		return dateValue;
	}
	/**
	 * Returns false, changing nothing, when the Date node, its Cfg or a selected value is missing.
	 */
	public boolean setDate(Date date){
		SubSystem dateSystem = (SubSystem)getSystem().getDescendantFromName("Date");
		if (dateSystem!=null){	
			Cfg dateConfig = (Cfg)getConfig().getDescendantForModel(dateSystem);
			if (dateConfig!=null){
				Value dateConfigValue = dateConfig.getValue();
				if (dateConfigValue!=null){
					dateConfig.setDataValue(date);
					return true;
				}
			}
		}
		return false;
	}
	
	/* Grism ---------------------------------------------------------------- */

	
	public OsirisGrism getGrism(){
    	// The path is Dispersion then Grism. This method has no null checks, so both subsystems,
    	// their Cfgs and a selected value must exist.
    	SubSystem dispersionSystem = (SubSystem) getSystem().getSubSystemFromName("Dispersion");
		Cfg dispersionConfig = getConfig().getCfgForModel(dispersionSystem);
		SubSystem grismSystem = (SubSystem) dispersionSystem.getSubSystemFromName("Grism");
		Cfg grismConfig = (Cfg) dispersionConfig.getCfgForModel(grismSystem);
		Value grismValue = grismConfig.getValue();
		// The selected value's name is turned into a grism object built by initializeGrisms.
		return OsirisGrism.valueOf(grismValue.getName());
	}
	
	public boolean setGrism(OsirisGrism grism){
    	SubSystem dispersionSystem = (SubSystem) getSystem().getSubSystemFromName("Dispersion");
		Cfg dispersionConfig = getConfig().getCfgForModel(dispersionSystem);
		SubSystem grismSystem = (SubSystem) dispersionSystem.getSubSystemFromName("Grism");
		Cfg grismConfig = (Cfg) dispersionConfig.getCfgForModel(grismSystem);
		// The grism is looked up by name among the configuration's values. When the configuration
		// has no grism of that name, the selection is left as it was and false is returned.
		Value grismValue = grismSystem.getValueFromName(grism.getName());
		if (grismValue!=null){
			grismConfig.setValue(grismValue);
			return true;
		}
		else
			return false;
	}

	/* Mode----------------------------------------------------------------- */
	
	/** Queries the general mode. */
	public OsirisMode getMode(){
		Cfg mainConfig = getConfig();
		Mode mainMode = mainConfig.getMode();
		// Only the top-level mode is read. Its name must match an OsirisMode built in
		// initializeModes.
		return OsirisMode.valueOf(mainMode.getName());
	}
	/** Allows setting the general mode */
	public boolean setMode(OsirisMode mode){
		SubSystem mainSystem = getSystem();
		Cfg mainConfig = getConfig();
		// Returns false, leaving the mode unchanged, when the main system has no mode of that
		// name.
		Mode mainMode = mainSystem.getModeFromName(mode.getName());
		if (mainMode!=null){
			mainConfig.setMode(mainMode);
			return true;
		}
		else
			return false;
	}
	
	/* Filter --------------------------------------------------------------- */
	
	/** Allows setting the active filter */
	public boolean setFilter(OsirisFilter filter){
		// Get the "Filters" branch config
		SubSystem filtersSystem = (SubSystem) getSystem().getSubSystemFromName("Filters");
		// The method has three paths: no filter, a user filter given by its wavelength and width,
		// or a named filter searched for in the mode tree.
		Cfg filtersConfig = getConfig().getCfgForModel(filtersSystem);
		
		//If the filter is "no filter", select the no filter option
		if (filter==OsirisFilter.NO_FILTER){
			// Navigate to filters, normal
			Mode filtersNormalMode = filtersSystem.getModeFromName("Filters_Normal");		
			// Each level is selected from the top down. The Filters_Normal mode is chosen first,
			// then the Filter_NoFilter sub-mode is set on the Cfg of that sub-mode's first system.
			filtersConfig.setMode(filtersNormalMode);
			// Navigate to no filter
			Mode filtersNormalSubMode = filtersNormalMode.getSubModeFromName("Filter_NoFilter");
			SubSystem filtersNormalSystem = (SubSystem)filtersNormalSubMode.getSystems().get(0);
			Cfg filtersNormalCfg = filtersConfig.getCfgForModel(filtersNormalSystem);
			filtersNormalCfg.setMode(filtersNormalSubMode);
			return true;
		}
		else{
			// Check if it is a user filter
			if (filter.kind==OsirisFilter.KIND_USER){
				// Navigate to filters, normal
				Mode filtersNormalMode = filtersSystem.getModeFromName("Filters_Normal");		
				filtersConfig.setMode(filtersNormalMode);
				// Navigate to user filter
				Mode filtersNormalSubMode = filtersNormalMode.getSubModeFromName("Filter_User");
				SubSystem filtersNormalSystem = (SubSystem)filtersNormalSubMode.getSystems().get(0);
				Cfg filtersNormalCfg = filtersConfig.getCfgForModel(filtersNormalSystem);
				// The path matches the no-filter case but ends at Filter_User. A user filter also
				// needs its wavelength and FWHM written below that sub-mode.
				filtersNormalCfg.setMode(filtersNormalSubMode);

				// Set the values (required for user filters)
				SubSystem userFilterLambdaSystem = 
					(SubSystem) filtersNormalSystem.getDescendantFromName("UserFilterLambda");
				SubSystem userFilterFWHMSystem = 
					(SubSystem) filtersNormalSystem.getDescendantFromName("UserFilterFWHM");
				if (userFilterLambdaSystem!=null && userFilterFWHMSystem!=null){
					Cfg lambdaConfig = filtersNormalCfg.getDescendantForModel(userFilterLambdaSystem);
					Cfg fwhmConfig = filtersNormalCfg.getDescendantForModel(userFilterFWHMSystem);
					if (lambdaConfig!=null && fwhmConfig!=null){
						// Both values are written only when both Cfgs are found, so one is never
						// updated without the other.
						lambdaConfig.setDataValue(filter.getLambda());
						fwhmConfig.setDataValue(filter.getFWHM());
						return true;
					}
					else{
						// This failure is only logged, and the method falls through to the final
						// return false.
						LogSystem.log.error(MaskDesignerParamStore.msgFilterLambdaOrFWHMNotFound, null);
					}
				}
				else{
					LogSystem.log.error(MaskDesignerParamStore.msgFilterLambdaOrFWHMNotFound, null);
				}								
			}
			else{
				//If it is not "NO_FILTER" and it is not "USER_FILTER", we have to search it
				for (int i=0; i<filtersSystem.getModes().size(); i++){
					Mode thisMode = (Mode)filtersSystem.getModes().get(i);
					for (int j=0; j<thisMode.getSubModes().size(); j++){
						Mode thisSubMode = (Mode)thisMode.getSubModes().get(j);
						for (int k=0; k<thisSubMode.getSubModes().size(); k++){
							Mode thisSubSubMode = (Mode)thisSubMode.getSubModes().get(k);
							Value thisValue = thisSubSubMode.getValueFromName(filter.getName());
							if (thisValue!=null){
								// The top mode is set before the sub-Cfgs are looked up and given
								// their modes, matching the top-down order of the other two paths.
								filtersConfig.setMode(thisMode);
								SubSystem filtersSubSystem = (SubSystem)thisSubMode.getSystems().get(0);
								Cfg filtersSubConfig = filtersConfig.getCfgForModel(filtersSubSystem);
								SubSystem filtersSubSubSystem = (SubSystem)thisSubSubMode.getSystems().get(0);
								Cfg filtersSubSubConfig = filtersSubConfig.getCfgForModel(filtersSubSubSystem);								
								filtersSubConfig.setMode(thisSubMode);
								filtersSubSubConfig.setMode(thisSubSubMode);
								filtersSubSubConfig.setValue(thisValue);
								return true;
							}
						}	
					}
				}
				// No sub-sub-mode holds a value with this name, so nothing is changed.
				return false;
			}
		}
		// This is reached only when a user filter's wavelength or FWHM node could not be found.
		return false;
	}

	/**
	 * Holds a grism's spectral range, resolution and dispersion factors, read from a configuration
	 * value's attributes.
	 */
	private class GrismAttributes{
		public double rangemin;
		public double rangemax;
		public double resolution;
		public double rangeZero;
		public double aDispersionFactor; 
		public double bDispersionFactor;
		public double cDispersionFactor;
		public double eDispersionFactor;
		public double fDispersionFactor;
		
		public GrismAttributes(
				double rangemin,
				double rangemax,
				double resolution,
				double rangeZero,
				double aDispersionFactor, 
				double bDispersionFactor,
				double cDispersionFactor, 
				double eDispersionFactor,
				double fDispersionFactor
				){
			this.rangemin = rangemin;
			this.rangemax = rangemax;
			this.resolution = resolution;
			this.rangeZero = rangeZero;
			this.aDispersionFactor = aDispersionFactor;
			this.bDispersionFactor = bDispersionFactor;
			this.cDispersionFactor = cDispersionFactor;
			this.eDispersionFactor = eDispersionFactor;
			this.fDispersionFactor = fDispersionFactor;
		}
		
		/**
		 * Every field starts at 0. Only attributes whose names exactly match the strings below,
		 * with units included, are read, and any others are ignored.
		 */
		public GrismAttributes(Value grismValue){
			rangemin = 0;
			rangemax = 0;
			resolution = 0;
			rangeZero = 0;
			aDispersionFactor = 0; 
			bDispersionFactor = 0;
			cDispersionFactor = 0;
			eDispersionFactor = 0;
			fDispersionFactor = 0;
			for (int i = 0; i < grismValue.getAttributes().size(); i++) {
				if (((SNodeAttribute)grismValue.getAttributes().get(i)).getName().equals("rangeMin(Å)"))
					rangemin = Double.parseDouble(((SNodeAttribute)grismValue.getAttributes().get(i)).getContent());
				if (((SNodeAttribute)grismValue.getAttributes().get(i)).getName().equals("rangeMax(Å)"))
					rangemax = Double.parseDouble(((SNodeAttribute)grismValue.getAttributes().get(i)).getContent());
				if (((SNodeAttribute)grismValue.getAttributes().get(i)).getName().equals("resolution"))
					resolution = Double.parseDouble(((SNodeAttribute)grismValue.getAttributes().get(i)).getContent());
				if (((SNodeAttribute)grismValue.getAttributes().get(i)).getName().equals("rangeZero(Å)"))
					rangeZero = Double.parseDouble(((SNodeAttribute)grismValue.getAttributes().get(i)).getContent());
				if (((SNodeAttribute)grismValue.getAttributes().get(i)).getName().equals("aDispersionFactor(Å/px)"))
					aDispersionFactor = Double.parseDouble(((SNodeAttribute)grismValue.getAttributes().get(i)).getContent());
				if (((SNodeAttribute)grismValue.getAttributes().get(i)).getName().equals("bDispersionFactor(Å/px)"))
					bDispersionFactor = Double.parseDouble(((SNodeAttribute)grismValue.getAttributes().get(i)).getContent());
				if (((SNodeAttribute)grismValue.getAttributes().get(i)).getName().equals("cDispersionFactor(Å/px)"))
					cDispersionFactor = Double.parseDouble(((SNodeAttribute)grismValue.getAttributes().get(i)).getContent());
				if (((SNodeAttribute)grismValue.getAttributes().get(i)).getName().equals("eDispersionFactor(Å/px)"))
					eDispersionFactor = Double.parseDouble(((SNodeAttribute)grismValue.getAttributes().get(i)).getContent());
				if (((SNodeAttribute)grismValue.getAttributes().get(i)).getName().equals("fDispersionFactor(Å/px)"))
					fDispersionFactor = Double.parseDouble(((SNodeAttribute)grismValue.getAttributes().get(i)).getContent());
			}
			// A missing or zero rangeZero defaults to the midpoint of the range. For example, a
			// range of 4000 to 6000 gives 5000.
			if (rangeZero==0)
				rangeZero=(rangemin+rangemax)/2;
		}
	}

	
	/**
	 * This has no null checks, so the Dispersion and Grism subsystems must exist.
	 */
	private void initializeGrisms(){
    	SubSystem dispersionSystem = (SubSystem) getSystem().getSubSystemFromName("Dispersion");
    	SubSystem grismSystem = (SubSystem) dispersionSystem.getSubSystemFromName("Grism");
		ArrayList<SNode> grismValues = grismSystem.getValues();

		for (int i=0; i<grismValues.size(); i++){
			Value thisValue = (Value)grismValues.get(i);
			// Every grism value produces one OsirisGrism, and the reference is not kept here.
			GrismAttributes attrs = new GrismAttributes(thisValue);
			// The range limits and rangeZero are in Å and are divided by 10, which converts them
			// to nanometres. For example, 5000 Å becomes 500. Resolution and the dispersion
			// factors are passed unscaled.
			new OsirisGrism(thisValue.getName(), 
					attrs.rangemin/10,
					attrs.rangemax/10,
					attrs.resolution, 
					attrs.rangeZero/10, 
					attrs.aDispersionFactor, 
					attrs.bDispersionFactor, 
					attrs.cDispersionFactor, 
					attrs.eDispersionFactor, 
					attrs.fDispersionFactor);
		}
	}

	private void initializeModes(){
    	SubSystem mainSystem = (SubSystem) getSystem();
		ArrayList<SNode> mainModes = mainSystem.getModes();
		
		for (int i=0; i<mainModes.size(); i++){
			Mode thisMode = (Mode)mainModes.get(i);
			// Every top-level mode produces one OsirisMode carrying the mode's name and label.
			new OsirisMode(thisMode.getName(), thisMode.getLabel());
		}
	
	}
	
	public OsirisFilter getFilter(){
		// This reads the Filter descendant, not the Filters subsystem that setFilter starts from.
		// When either node is missing, the method falls back to NO_FILTER.
		SubSystem filterSystem = (SubSystem)getSystem().getDescendantFromName("Filter");
		if (filterSystem!=null){
			Cfg filterConfig = (Cfg)getConfig().getDescendantForModel(filterSystem);
			if (filterConfig!=null){
				Mode filterMode = filterConfig.getMode();
				if (filterMode.getName().equals("Filter_NoFilter")){
					return OsirisFilter.NO_FILTER;
				}
				else{
					if (filterMode.getName().equals("Filter_User")){
		                // The NO_FILTER values are the defaults when the wavelength or FWHM node,
		                // or its Cfg, is missing.
		                Double lambdaDouble = OsirisFilter.NO_FILTER.getLambda();
		                Double fwhmDouble = OsirisFilter.NO_FILTER.getFWHM();
		                
						SubSystem lambdaSystem = (SubSystem)filterSystem.getDescendantFromName("UserFilterLambda");
		                SubSystem fwhmSystem = (SubSystem)filterSystem.getDescendantFromName("UserFilterFWHM");
		                
		                if (lambdaSystem != null){
		                    Cfg lambdaConfig = (Cfg)filterConfig.getDescendantForModel(lambdaSystem);
		                    if (lambdaConfig != null)
		                        lambdaDouble = (Double)lambdaConfig.getData().getDataValue();
		                }
		                
		                if (fwhmSystem != null){
		                    Cfg fwhmConfig = (Cfg)filterConfig.getDescendantForModel(fwhmSystem);
		                    if (fwhmConfig != null)
		                        fwhmDouble = (Double)fwhmConfig.getData().getDataValue();
		                }
		                // A single filter named "UserFilter" is kept. It is reused when its FWHM
		                // and wavelength exactly equal the configured values.
		                OsirisFilter previousUserFilter = OsirisFilter.valueOf("UserFilter");
		                OsirisFilter userFilter = null;
		                if (previousUserFilter!=null){
                    		if (previousUserFilter.getFWHM()==fwhmDouble.doubleValue() &&
                    				previousUserFilter.getLambda()==lambdaDouble.doubleValue()){
                    			userFilter = previousUserFilter;
                    		}
                    		else{
			                	// On a mismatch, the old user filter is removed from the user kind
			                	// and from the global filter set before a new one replaces it. For
			                	// example, an old filter with wavelength 650 and FWHM 20 is
			                	// replaced when the form now holds 650 and 25.
			                	OsirisFilter.KIND_USER.removeFilter(previousUserFilter);
			                	OsirisFilter.removeFilter(previousUserFilter);
                    		}
		                }
		                if (userFilter==null){
		                	userFilter = new OsirisFilter("UserFilter", lambdaDouble, fwhmDouble, true);
		                	OsirisFilter.KIND_USER.addFilter(userFilter);
		                }
		                return userFilter;
                	}
					else{
		                // For a named filter, the selected sub-mode's first system holds the
		                // chosen value, and its name is turned back into a filter object.
		                Mode selectedFilterMode = filterConfig.getSubMode();
		                SubSystem selectedSubFilter = (SubSystem)selectedFilterMode.getSystems().get(0);
		                Cfg selectedSubFilterConfig = (Cfg)filterConfig.getDescendantForModel(selectedSubFilter);
		                Value filtersValue = selectedSubFilterConfig.getValue();
						return (OsirisFilter.valueOf(filtersValue.getName()));
					}

				}
			}
		}
    	return OsirisFilter.NO_FILTER;
	}
	
	public OsirisBinning getBinning(){
		// Returns null when the Binning subsystem or its Cfg is missing.
		SubSystem binningSystem = (SubSystem)getSystem().getDescendantFromName("Binning");
		if (binningSystem!=null){
			Cfg binningConfig = (Cfg)getConfig().getDescendantForModel(binningSystem);
			if (binningConfig!=null){
				Value binningsValue = binningConfig.getValue();
				// The selected value's name must match an OsirisBinning built in
				// initializeBinnings.
				return (OsirisBinning.valueOf(binningsValue.getName()));
			}
		}
    	return null;
	}

	/**
	 * This has no null checks, so the Binning node must exist. It always reports true.
	 */
	public boolean setBinning(OsirisBinning binning){
		SubSystem binningSystem = (SubSystem)getSystem().getDescendantFromName("Binning");
		Cfg binningConfig = (Cfg)getConfig().getDescendantForModel(binningSystem);
		Value thisValue = binningSystem.getValueFromName(binning.getName());
		binningConfig.setValue(thisValue);
		return true;
	}

	/* Grism_Rotated -------------------------------------------------------- */

    public boolean getGrismRotated(){
        SubSystem grismRotatedSystem = (SubSystem)getSystem().getDescendantFromName("Grism_Rotated");
        if (grismRotatedSystem!=null){
            Cfg grismRotatedConfig = (Cfg)getConfig().getDescendantForModel(grismRotatedSystem);
            if (grismRotatedConfig!=null){
                Value grismRotatedValue = grismRotatedConfig.getValue();
                // Returns true only when the selected value is named "Grism_Rotated". Returns
                // false when nodes are missing or any other value is selected.
                return grismRotatedValue.getName().equals("Grism_Rotated");
            }
        }
        return false;
    }
    
    /**
     * One of two named values is selected according to the flag. The method always reports true.
     */
    public boolean setGrismRotated(boolean grismRotated){
    	SubSystem grismRotatedSystem = (SubSystem)getSystem().getDescendantFromName("Grism_Rotated");
        Cfg grismRotatedConfig = (Cfg)getConfig().getDescendantForModel(grismRotatedSystem);
        if (grismRotated){
            Value thisValue = grismRotatedSystem.getValueFromName("Grism_Rotated");
            grismRotatedConfig.setValue(thisValue);
        }
        else{
            Value thisValue = grismRotatedSystem.getValueFromName("Grism_NotRotated");
            grismRotatedConfig.setValue(thisValue);
        }   
        return true;
    }

	/* ShuffleLines --------------------------------------------------------- */

	public double getShufflingLines(){
        //Look for the modes available for the DAS system
        SubSystem dasSystem = (SubSystem)getSystem().getDescendantFromName("DAS");
        // Returns 0 when there is no DAS Cfg or no DAS mode is active.
        Cfg dasConfig = (Cfg)getConfig().getDescendantForModel(dasSystem);
        if (dasConfig!=null){
            Mode dasMode = dasConfig.getMode();
            if (dasMode != null){
                //If we have a valid mode, then look for the value we are looking for
                //by comparing with the mask descendants of the selected mode
                SubSystem shuffleLinesSystem = (SubSystem) dasSystem.getDescendantFromName("ShuffleLines");
                //Get all the modes available for the shuffling lines system
                ArrayList<SNode> shuffleLinesModeList = shuffleLinesSystem.getModes();
                // The shuffle count is read only when one of the ShuffleLines modes is a sub-mode
                // of the DAS mode now active. Otherwise the loop ends without a match and 0 is
                // returned.
                for (int i=0; i<shuffleLinesModeList.size(); i++){
                	//take the mode...
                    Mode thisMode = (Mode)shuffleLinesModeList.get(i);
                    //...and look for it in the mode that is active now
                    ArrayList<SNode> selectedModeSubModesList = dasMode.getSubModes();
                    if (selectedModeSubModesList!=null){
	                    if (selectedModeSubModesList.contains(thisMode)){
	                    	//If we find it, get its value config
	                        Cfg shuffleLinesConfig = (Cfg) dasConfig.getDescendantForModel(shuffleLinesSystem);
	                        //And retrieve the shuffle period
	                        return (Double)(shuffleLinesConfig.getData().getDataValue());
	                    }
	                }
                }
            }
        }
		return 0;
	}

    /**
     * This uses the same sub-mode test as getShufflingLines, but it does not stop at the first
     * match. It always returns true, even when no active mode allowed a write.
     */
    public boolean setShufflingLines(double shufflingLines){
        // Look for the modes available for the DAS system
        SubSystem dasSystem = (SubSystem)getSystem().getDescendantFromName("DAS");
        Cfg dasConfig = (Cfg)getConfig().getDescendantForModel(dasSystem);
        if (dasConfig != null){
            Mode dasMode = dasConfig.getMode();
            if (dasMode != null){
                // If we have a valid mode, then look for the value we are looking for
                // by comparing with the mask descendants of the selected mode
                SubSystem shuffleLinesSystem = (SubSystem)dasSystem.getDescendantFromName("ShuffleLines");
                // Get all the modes available for the shuffling lines system
                ArrayList<SNode> shuffleLinesModeList = shuffleLinesSystem.getModes();
                for (int i=0; i<shuffleLinesModeList.size(); i++){
                    // take the mode...
                    Mode thisMode = (Mode)shuffleLinesModeList.get(i);
                    // ...and look for it in the mode that is active now
                    ArrayList<SNode> selectedModeSubModesList = dasMode.getSubModes();
                    if (selectedModeSubModesList != null){
                        if (selectedModeSubModesList.contains(thisMode)){
                            // If we find it, get its value config
                            Cfg shuffleLinesConfig = (Cfg)dasConfig.getDescendantForModel(shuffleLinesSystem);
                            //And set the shuffle period
                            shuffleLinesConfig.setDataValue(shufflingLines);
                        }
                    }
                }
            }
        }
        return true;
    }
    
	/* Center in world coordinates ------------------------------------------- */
	
	/** Allows retrieving the "Center" parameter as a single String */
	public String getCenter(){
		// A missing RA or Dec node gives an empty part, so with both missing the result is " ,
		// J2000". For example, RA "10:00:00" and Dec "+20:00:00" give "10:00:00 ,+20:00:00 J2000".
		// changeCenter compares this exact format with the store's center.
		String raString = "";
		SubSystem raSystem = (SubSystem)getSystem().getDescendantFromName("RA");
		if (raSystem!=null){	
			Cfg raConfig = (Cfg) getConfig().getDescendantForModel(raSystem);
			if (raConfig!=null){
				Value raValue = raConfig.getValue();
				if (raValue!=null){
					Data raData = raConfig.getData();
					if (raData!=null)
						raString = raData.toString();
				}
			}
		}
		String decString = "";
		SubSystem decSystem = (SubSystem)getSystem().getDescendantFromName("Dec");
		if (decSystem!=null){	
			Cfg decConfig = (Cfg) getConfig().getDescendantForModel(decSystem);
			if (decConfig!=null){
				Value decValue = decConfig.getValue();
				if (decValue!=null){
					Data decData = decConfig.getData();
					if (decData!=null)
						decString = decData.toString();
				}
			}
		}
		return(raString+" ,"+decString+" J2000");
	}
	
	/**
	 * The result is in degrees, to match the store's OffsetRAInDegrees. It is 0 unless
	 * OffsetPointing is in OffsetPointing_Normal mode.
	 */
	public double getOffsetRA(){
		SubSystem offsetSystem = (SubSystem) getSystem().getDescendantFromName("OffsetPointing");
		if (offsetSystem!=null){
			Cfg offsetSystemCfg=(Cfg)getConfig().getDescendantForModel(offsetSystem);
			if (offsetSystemCfg!=null){
				Mode offsetSystemMode=(Mode)offsetSystemCfg.getMode();
				if (offsetSystemMode!=null){
					if (offsetSystemMode.getName().equalsIgnoreCase("OffsetPointing_Normal") == true){
						Double raDouble = 0.0;
						SubSystem raSystem = (SubSystem)offsetSystem.getDescendantFromName("OffsetRA");
						if (raSystem!=null){
							Cfg raConfig = (Cfg) offsetSystemCfg.getDescendantForModel(raSystem);
							if (raConfig!=null){
								Value raValue = raConfig.getValue();
								if (raValue!=null){
									Data raData = raConfig.getData();
									raDouble = ((Double)raData.getDataValue()).doubleValue();
									// Dividing once by 60 treats the data as arcminutes. An
									// offsetRAArcsecsRange value is divided by 60 again. For
									// example, 36 arcsec becomes 0.01 degrees, and 3 arcmin
									// becomes 0.05 degrees.
									raDouble = raDouble / 60.0d;
									if (raValue.getName().equalsIgnoreCase("offsetRAArcsecsRange") == true){
										raDouble = raDouble / 60.0d;
									}
									
								}
							}
						}
						return raDouble.doubleValue();
					}
				}
			}
		}
		return 0.0;
	}

	/**
	 * Works like getOffsetRA but for Dec. The result is in degrees, and it is 0 unless
	 * OffsetPointing is in Normal mode.
	 */
	public double getOffsetDec(){
		SubSystem offsetSystem = (SubSystem) getSystem().getDescendantFromName("OffsetPointing");
		if (offsetSystem!=null){
			Cfg offsetSystemCfg=(Cfg)getConfig().getDescendantForModel(offsetSystem);
			if (offsetSystemCfg!=null){
				Mode offsetSystemMode=(Mode)offsetSystemCfg.getMode();
				if (offsetSystemMode!=null){
					if (offsetSystemMode.getName().equalsIgnoreCase("OffsetPointing_Normal") == true){
						Double decDouble = 0.0;
						SubSystem decSystem = (SubSystem)offsetSystem.getDescendantFromName("OffsetDec");
						if (decSystem!=null){
							Cfg decConfig = (Cfg) offsetSystemCfg.getDescendantForModel(decSystem);
							if (decConfig!=null){
								Value decValue = decConfig.getValue();
								if (decValue!=null){
									Data decData = decConfig.getData();
									decDouble = ((Double)decData.getDataValue()).doubleValue();
									// For example, 72 arcsec becomes 72/60/60 = 0.02 degrees, and
									// 6 arcmin becomes 0.1 degrees.
									decDouble = decDouble / 60.0d;
									if (decValue.getName().equalsIgnoreCase("offsetDecArcsecsRange") == true){
										decDouble = decDouble / 60.0d;
									}
								}
							}
						}
						return decDouble.doubleValue();
					}
				}
			}
		}
		return 0.0;
	}

	/** Sets the "Center" parameter from a String */
	public boolean setCenter(String center){
		// The string is parsed with WorldCoordsFormat. A parse error is logged with a warning, and
		// nothing is changed.
		WorldCoordsFormat wcf = new WorldCoordsFormat();
		try{
			boolean ret = false;
			WorldCoords imageCentre;
			try {
				imageCentre=wcf.parse(center);
				// RA is written before Dec, and the method returns false when RA cannot be
				// written. If Dec then fails, the new RA is kept.
				SubSystem raSystem = (SubSystem) getSystem().getDescendantFromName("RA");
				if (raSystem!=null){
					Cfg raConfig = (Cfg) getConfig().getDescendantForModel(raSystem);
					if (raConfig!=null){
						Value raValue = raConfig.getValue();
						if (raValue!=null){
							// Each coordinate is written back as the text form of the parsed
							// value.
							raConfig.setDataValueFromStr(imageCentre.getRA().toString());
							ret=true;
						}
					}
				}
				else
					return false;
				if (ret==false)
					return false;

				SubSystem decSystem = (SubSystem) getSystem().getDescendantFromName("Dec");
				if (decSystem!=null){
					Cfg decConfig = (Cfg) getConfig().getDescendantForModel(decSystem);
					if (decConfig!=null){
						Value decValue = decConfig.getValue();
						if (decValue!=null){
							decConfig.setDataValueFromStr(imageCentre.getDec().toString());
							return true;
						}
					}
				}
				else
					return false;
			}
			catch (Exception e) {
				LogSystem.log.error(e.getLocalizedMessage(), getPanelFrame());
				LogSystem.log.warn(
					"The center value will not be changed ", getPanelFrame());
				return false;
			}
		}
		catch (Exception e){
			LogSystem.log.error(e.getLocalizedMessage(), null);
			return false;
		}
		// This is reached when RA was written but the Dec Cfg or its selected value is missing.
		return false;
	}

	/**
	 * The offset is given in degrees and stored in the Cfg's current unit. In OffsetRA_Arcsecs
	 * mode it is multiplied by 3600, so 0.01 becomes 36. In any other mode it is multiplied by 60,
	 * so 0.05 becomes 3. With no mode set, arcseconds are selected first.
	 */
	public boolean setOffsetRA(double offsetRA){
		double finaloffsetRA;
		SubSystem raSystem = (SubSystem) getSystem().getDescendantFromName("OffsetRA");
		if (raSystem!=null){
			Cfg raConfig = (Cfg) getConfig().getDescendantForModel(raSystem);
			if (raConfig!=null){
				Mode previousMode = raConfig.getMode();
				Mode arcsecMode = (Mode)raSystem.getModeFromName("OffsetRA_Arcsecs"); 
				if (previousMode==null){
					raConfig.setMode(arcsecMode);
					previousMode=arcsecMode;
				}
				if (previousMode==arcsecMode){
					finaloffsetRA = offsetRA * 3600.0d;
					raConfig.setDataValue(finaloffsetRA);
				}
				else{
					finaloffsetRA = offsetRA * 60.0d;
					raConfig.setDataValue(finaloffsetRA);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Works like setOffsetRA for Dec. In OffsetDec_Arcsecs mode 0.02 becomes 72, and in any other
	 * mode 0.1 becomes 6. With no mode set, arcseconds are chosen.
	 */
	public boolean setOffsetDec(double offsetDec){
		double finaloffsetDec;
		SubSystem decSystem = (SubSystem) getSystem().getDescendantFromName("OffsetDec");
		if (decSystem!=null){
			Cfg decConfig = (Cfg) getConfig().getDescendantForModel(decSystem);
			if (decConfig!=null){
				Mode previousMode = decConfig.getMode();
				Mode arcsecMode = (Mode)decSystem.getModeFromName("OffsetDec_Arcsecs"); 
				if (previousMode==null){
					decConfig.setMode(arcsecMode);
					previousMode=arcsecMode;
				}
				if (previousMode==arcsecMode){
					finaloffsetDec = offsetDec * 3600.0d;
					decConfig.setDataValue(finaloffsetDec);
				}
				else{
					finaloffsetDec = offsetDec * 60.0d;
					decConfig.setDataValue(finaloffsetDec);
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A path is returned only when UsePreImaging is in its UsePreImaging_Use mode. Otherwise, or
	 * when nodes are missing, the result is the empty string, which setImageFile treats as no
	 * pre-image.
	 */
	public String getImageFile(){
		// Find the "UsePreImaging" folder
		SubSystem usePreImgSystem = (SubSystem)getSystem().getDescendantFromName("UsePreImaging");
		
		//Is "USE" the mode?
		Mode preImgMode = usePreImgSystem.getModeFromName("UsePreImaging_Use");
		
		
		//Get the config for "UsePreImaging_Use" in UsePreImaging
		Cfg usePreImgCfg = (Cfg)getConfig().getDescendantForModel(usePreImgSystem);
		if (usePreImgCfg!=null && preImgMode!=null){
			
			if (usePreImgCfg.getMode()!=preImgMode){
				return "";
			}
			
			//If the mode is "USE", get the PreImagingFile Subsystem in "UsePreImaging"
			String retString = "";
			SubSystem imageFileSystem = (SubSystem)usePreImgSystem.getDescendantFromName("PreImagingFile");
			if (imageFileSystem!=null){
				Cfg imageFileConfig = (Cfg)usePreImgCfg.getDescendantForModel(imageFileSystem);
				if (imageFileConfig!=null){
					Value imageFileValue = imageFileConfig.getValue(); 
					if (imageFileValue!=null){
						// The stored data must be a String, or the cast throws.
						retString = (String)imageFileConfig.getData().getDataValue();
					}
				}
			}
			return retString;
		}
		else
			return "";
	}

	/**
	 * An empty string selects UsePreImaging_Dont. A non-empty one selects UsePreImaging_Use and
	 * stores the path, so getImageFile returns it afterwards.
	 */
	public boolean setImageFile(String imageFile){
		if (imageFile.length()>0){
			//Search for "Observation" Folder
			SubSystem obsSystem = (SubSystem)getSystem().getDescendantFromName("Observation");
			Cfg obsCfg = (Cfg)getConfig().getDescendantForModel(obsSystem);
			obsCfg.getMode();
			//And inside, "UsePreImaging" folder
			SubSystem usePreImgSystem = (SubSystem)obsSystem.getDescendantFromName("UsePreImaging");
			//is "USE" the mode?
			Mode usePreImgMode = usePreImgSystem.getModeFromName("UsePreImaging_Use");
			//get the config for "UsePreImaging_Use "
			Cfg usePreImgCfg = (Cfg)obsCfg.getDescendantForModel(usePreImgSystem);
			// Returns false when the UsePreImaging Cfg or its Use mode is missing.
			if (usePreImgCfg!=null && usePreImgMode!=null){
				//if the mode is not "USE", then change the mode
				if (usePreImgCfg.getMode()!=usePreImgMode){
					usePreImgCfg.setMode(usePreImgMode);
				}
				//Now look for the file
				SubSystem imageFileSystem = (SubSystem)getSystem().getDescendantFromName("PreImagingFile");
				if (imageFileSystem!=null){
					Cfg imageFileConfig = (Cfg)getConfig().getDescendantForModel(imageFileSystem);
					if (imageFileConfig!=null){
						Value imageFileValue = imageFileConfig.getValue(); 
						if (imageFileValue!=null){
							// The path is written through the string setter, so the Cfg converts
							// the text to its own data type.
							imageFileConfig.setDataValueFromStr(imageFile);
							return true;
						}
					}
				}
				return false;
			}
			else{
				return false;
			}
		}
		else{
			//Search for "Observation" Folder
			SubSystem obsSystem = (SubSystem)getSystem().getDescendantFromName("Observation");
			Cfg obsCfg = (Cfg)getConfig().getDescendantForModel(obsSystem);
			obsCfg.getMode();
			//And inside, "UsePreImaging" folder
			SubSystem usePreImgSystem = (SubSystem)obsSystem.getDescendantFromName("UsePreImaging");
			//is "DONT USE" the mode?
			Mode noPreImgMode = usePreImgSystem.getModeFromName("UsePreImaging_Dont");
			
			
			//get the config for "UsePreImaging_Dont "
			Cfg usePreImgCfg = (Cfg)obsCfg.getDescendantForModel(usePreImgSystem);
			// The Dont mode is selected only when it differs from the current one. No path is
			// cleared, and the method returns true.
			if (usePreImgCfg!=null && noPreImgMode!=null){
				//if the mode is not "DONT USE", then change the mode
				if (usePreImgCfg.getMode()!=noPreImgMode){
					usePreImgCfg.setMode(noPreImgMode);
				}
				return true;
			}
			else{
				return false;
			}
		}
	}
	
	/**
	 * Returns 0 when the IPA node, its Cfg, its selected value or its data is missing.
	 */
	public double getIPA(){
    	double ipaValue = 0;
    	
		SubSystem orientationSystem = (SubSystem)getSystem().getDescendantFromName("IPA");
		if (orientationSystem!=null){
			Cfg orientationSystemConfig = (Cfg) getConfig().getDescendantForModel(orientationSystem);
			if (orientationSystemConfig!=null){
				Value ipaUserValue = orientationSystemConfig.getValue();
				if (ipaUserValue!=null){
			        Data data = orientationSystemConfig.getData();
			        if (data!=null){
			    		ipaValue = ((Double)data.getDataValue()).doubleValue();
			    		return ipaValue;
			        }
				}
			}
		}
    	return ipaValue;
	}
	
	public boolean setIPA(double angle){
		SubSystem orientationSystem = (SubSystem)getSystem().getDescendantFromName("IPA");
		if (orientationSystem!=null){	
			Cfg orientationSystemConfig = (Cfg) getConfig().getDescendantForModel(orientationSystem);
			if (orientationSystemConfig!=null){
			    // The Cfg is forced into IPA_User mode before writing, so the angle is stored as a
			    // user-given value. It returns false when no value is selected after the switch.
			    Mode ipaUserMode = orientationSystem.getModeFromName("IPA_User");
				Mode currentIPAMode = (Mode)(orientationSystemConfig.getMode());
			    if (currentIPAMode!=ipaUserMode){
			    	orientationSystemConfig.setMode(ipaUserMode);
			    }
				Value ipaUserValue = orientationSystemConfig.getValue();
				if (ipaUserValue!=null){
					orientationSystemConfig.setDataValue(angle);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns 0 when the HourAngle node, its Cfg or its selected value is missing. The stored data
	 * must be a Double.
	 */
	public double getHourAngle(){
		double hourAngle = 0;
		SubSystem haSystem = (SubSystem)getSystem().getDescendantFromName("HourAngle");
		if (haSystem!=null){
			Cfg haConfig = (Cfg) getConfig().getDescendantForModel(haSystem);
			if (haConfig!=null){
				Value haValue = haConfig.getValue();
				if (haValue!=null){
					hourAngle = ((Double)haConfig.getData().getDataValue()).doubleValue();
					return hourAngle;
				}
			}
		}
    	return hourAngle;
	}
	
	/**
	 * Returns false, changing nothing, when the HourAngle node, its Cfg or a selected value is
	 * missing.
	 */
	public boolean setHourAngle(double hourAngle){
		SubSystem haSystem = (SubSystem)getSystem().getDescendantFromName("HourAngle");
		if (haSystem!=null){	
			Cfg haConfig = (Cfg) getConfig().getDescendantForModel(haSystem);
			if (haConfig!=null){
				Value haValue = haConfig.getValue();
				if (haValue!=null){
					haConfig.setDataValue(hourAngle);
					return true;
				}
			}
		}
		return false;
	}
	
	/** This class is used internally to read the Filter attributes from
	 * a Filter value of the configuration. */
	private class FilterAttributes {
		public double lambda;
		public double fwhm;
		
		public FilterAttributes(double lambda, double fwhm){
			this.lambda = lambda;
			this.fwhm = fwhm;
		}
		
		/**
		 * Both fields default to 0. Only attributes named exactly "lambda(Å)" and "fwhm(Å)" are
		 * read, and text that is not a number throws NumberFormatException.
		 */
		public FilterAttributes(Value filterValue){
			lambda = 0;
			fwhm = 0;

			for (int i = 0; i < filterValue.getAttributes().size(); i++) {
				if (((SNodeAttribute)filterValue.getAttributes().get(i)).getName().equals("lambda(Å)"))
					lambda = Double.parseDouble(((SNodeAttribute)filterValue.getAttributes().get(i)).getContent());
				if (((SNodeAttribute)filterValue.getAttributes().get(i)).getName().equals("fwhm(Å)"))
					fwhm = Double.parseDouble(((SNodeAttribute)filterValue.getAttributes().get(i)).getContent());
			}
		}
		
	};

	/**
	 * Holds the horizontal and vertical binning factors read from a binning value's attributes.
	 */
	private class BinningAttributes {
		public double horizontal;
		public double vertical;

		public BinningAttributes(double horizontal, double vertical){
			this.horizontal = horizontal;
			this.vertical = vertical;
		}
		
		/**
		 * Both factors default to 1, so a value with only "horizontal" = 2 gives 2 by 1.
		 */
		public BinningAttributes(Value binningValue){
			horizontal = 1;
			vertical = 1;

			for (int i = 0; i < binningValue.getAttributes().size(); i++) {
				if (((SNodeAttribute)binningValue.getAttributes().get(i)).getName().equals("horizontal"))
					horizontal = Double.parseDouble(((SNodeAttribute)binningValue.getAttributes().get(i)).getContent());
				if (((SNodeAttribute)binningValue.getAttributes().get(i)).getName().equals("vertical"))
					vertical = Double.parseDouble(((SNodeAttribute)binningValue.getAttributes().get(i)).getContent());
			}
		}
		
	};

	
	/**
	 * The path is Filters, then Filter, then each of Filter's child subsystems, and every value in
	 * those children becomes a filter.
	 */
	private void initializeFilters(){
		SubSystem filtersSystem = (SubSystem) getSystem().getSubSystemFromName("Filters");
		SubSystem filterSystem = (SubSystem) filtersSystem.getSubSystemFromName("Filter");
		for(int i=0; i<filterSystem.getSubSystems().size(); i++){
			SubSystem thisSubSystem = (SubSystem)filterSystem.getSubSystems().get(i);
			ArrayList<SNode> filterValues = thisSubSystem.getValues();
			for (int j=0; j<filterValues.size(); j++){
				Value thisValue = (Value)filterValues.get(j);
				FilterAttributes attrs = new FilterAttributes(thisValue);
				// The wavelength and FWHM are in Å and are divided by 10. For example, 6563 Å
				// becomes 656.3.
				new OsirisFilter(thisValue.getName(), attrs.lambda/10, attrs.fwhm/10, true);
			}
		}
	}

	private void initializeBinnings(){
		SubSystem binningSystem = (SubSystem)getSystem().getDescendantFromName("Binning");
		ArrayList<SNode> binningValues = binningSystem.getValues();
		for (int i=0; i<binningValues.size(); i++){
			Value thisValue = (Value)binningValues.get(i);
			BinningAttributes attrs = new BinningAttributes(thisValue);
			// Every binning value produces one OsirisBinning with its two factors.
			new OsirisBinning(thisValue.getName(), attrs.horizontal, attrs.vertical);
		}
	};
	
    /**
     * Runs the window on its own. The store provides the MOSOPMS instance, and closing the window
     * ends the JVM.
     */
    public static void main(String args[]){
        ObservationParamStore obsParam = new ObservationParamStore();
        MOSOPMS loader = obsParam.getMosOPMS();
        loader.showPanel();
        loader.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    }
	
}//end class
