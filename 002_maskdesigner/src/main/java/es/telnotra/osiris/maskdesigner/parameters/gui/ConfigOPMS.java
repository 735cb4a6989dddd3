/*
 * Edits a project's ProjectParamStore through a configuration window, where each parameter is
 * looked up by name in the system tree and then in its configuration.
 * setParametersFromProjectStore copies the store into the window. A successful commitChanges
 * copies the window back into the store and reloads the project in the slit editor, if one is set.
 * Discarding, or hiding the window outside a commit, reloads the window from the store, so the
 * window and the store agree whenever the window is not being edited.
 */
package es.telnotra.osiris.maskdesigner.parameters.gui;

import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.parameters.ProjectParamStore;
import es.telnotra.osiris.maskdesigner.ui.SlitEditor;

import org.gatATAC.poris.Cfg;
import org.gatATAC.poris.SubSystem;
import org.gatATAC.poris.Value;
import org.gatATAC.poris.player.astro.app.AstroPorisGUIAppDelegate;

/** The "Project Options" window: edits the ProjectParamStore of a project
 * through the project configuration (config/config.xml), as MOSOPMS does
 * with the observation. */
public class ConfigOPMS extends AstroPorisGUIAppDelegate{

	private final ProjectParamStore projectStore;
	private SlitEditor slitEditor;

	public ConfigOPMS(ProjectParamStore projectStore, String fileName, boolean showInvisible){
		super(fileName,false,showInvisible,false);
		this.projectStore = projectStore;
		setTitle("Project Options");
		// A null version leaves the store's configXMLVersion as it was.
		loadVersion(fileName);
	}

	public void loadVersion(String fileName){
		String version = MOSOPMS.readVersion(fileName, "Config", getPanelFrame());
		if (version!=null)
			projectStore.configXMLVersion = version;
	}

	public void setSlitEditor(SlitEditor slitEditor){
		this.slitEditor = slitEditor;
	}

	/**
	 * The setters return false for a parameter that is not active; that result is ignored here, so
	 * such a parameter is just skipped.
	 */
	public void setParametersFromProjectStore(){
		setObsID(projectStore.ObsID);
		setMinFiducialCount(projectStore.MinFiducialCount);
		setObsMaxMasks(projectStore.ObsMaxMasks);
		setSpectraOverlapCheck(projectStore.SpectraOverlapCheck);
		setObsTemperature(projectStore.ObsTemperature);
		setObsPressure(projectStore.ObsPressure);
		setObsWVPressure(projectStore.ObsWVPressure);
	}

	/**
	 * Only ObsID is checked: an invalid one keeps the store's old ID and warns. The other fields
	 * are copied as read, so an inactive parameter stores its getter's default: 0, 1, false, 7.0,
	 * 0 or 0.
	 */
	public void setParametersToProjectStore(){
		String obsID = getObsID();
		if (projectStore.isValidObsID(obsID))
			projectStore.ObsID = obsID;
		else
			LogSystem.log.warn("The observation ID is not valid.  The value will be set to " + projectStore.ObsID, getPanelFrame());
		projectStore.MinFiducialCount = getMinFiducialCount();
		projectStore.ObsMaxMasks = getObsMaxMasks();
		projectStore.SpectraOverlapCheck = getSpectraOverlapCheck();
		projectStore.ObsTemperature = getObsTemperature();
		projectStore.ObsPressure = getObsPressure();
		projectStore.ObsWVPressure = getObsWVPressure();
	}

	@Override
	public void discardChanges() {
		// The window is reset from the store before the parent discards its own changes.
		setParametersFromProjectStore();
		super.discardChanges();
	}

	@Override
	public void frameWillHide() {
		// The commited flag is true only while the store is updated and the project reloaded, so a
		// hide that happens during those steps does not discard the values being committed.
		if (commited==false)
			discardChanges();
		super.frameWillHide();
	}

	private boolean commited = false;

	/** When commiting we first commit to the configuration window so that it
	 * does all its validations. If everything is correct we copy the results
	 * to the ProjectParamStore and reload the project. */
	@Override
	public boolean commitChanges(){
		// The parent validates first; if it fails, the store is left untouched, but the panel is
		// still hidden.
		boolean ret = super.commitChanges();
		if (ret==true){
			commited=true;
			setParametersToProjectStore();
			if (slitEditor!=null)
				slitEditor.reloadProject();
			commited=false;
		}
		hidePanel();
		return ret;
	}

	/* Access to the data of one parameter ------------------------------------ */

	/** @return the configuration of the parameter with that name, or null if it is not active */
	private Cfg getParameterCfg(String name){
		// A name with no node, a node without a configuration, or a configuration without a
		// selected value all count as inactive and give null.
		SubSystem system = (SubSystem)getSystem().getDescendantFromName(name);
		if (system!=null){
			Cfg config = (Cfg)getConfig().getDescendantForModel(system);
			if (config!=null && config.getValue()!=null)
				return config;
		}
		return null;
	}

	private double getDouble(String name, double defaultValue){
		Cfg config = getParameterCfg(name);
		if (config!=null)
			return ((Double)config.getData().getDataValue()).doubleValue();
		return defaultValue;
	}

	private boolean setDouble(String name, double value){
		Cfg config = getParameterCfg(name);
		if (config!=null){
			config.setDataValue(value);
			return true;
		}
		return false;
	}

	/* Parameters ------------------------------------------------------------- */

	public String getObsID(){
		// Returns "" when the parameter is inactive or has no data.
		Cfg config = getParameterCfg("ObsID");
		if (config!=null && config.getData().getDataValue()!=null)
			return config.getData().getDataValue().toString();
		return "";
	}

	public boolean setObsID(String obsID){
		Cfg config = getParameterCfg("ObsID");
		if (config!=null){
			config.setDataValueFromStr(obsID);
			return true;
		}
		return false;
	}

	public int getMinFiducialCount(){
		// The stored double is rounded to the nearest integer, so 2.6 gives 3; an inactive
		// parameter reads as 0.
		return (int)Math.round(getDouble("MinFiducialCount", 0));
	}

	public boolean setMinFiducialCount(int count){
		return setDouble("MinFiducialCount", count);
	}

	public int getObsMaxMasks(){
		return (int)Math.round(getDouble("ObsMaxMasks", 1));
	}

	public boolean setObsMaxMasks(int count){
		return setDouble("ObsMaxMasks", count);
	}

	public boolean getSpectraOverlapCheck(){
		Cfg config = getParameterCfg("SpectraOverlapCheck");
		if (config!=null)
			return config.getValue().getName().equals("SpectraOverlapCheck_On");
		return false;
	}

	public boolean setSpectraOverlapCheck(boolean check){
		SubSystem system = (SubSystem)getSystem().getDescendantFromName("SpectraOverlapCheck");
		Cfg config = getParameterCfg("SpectraOverlapCheck");
		if (config!=null){
			// The Value object has to be taken from the system node by name. system is not null
			// here, because getParameterCfg returns null whenever the lookup fails.
			Value thisValue = system.getValueFromName(check ? "SpectraOverlapCheck_On" : "SpectraOverlapCheck_Off");
			config.setValue(thisValue);
			return true;
		}
		return false;
	}

	public double getObsTemperature(){
		return getDouble("ObsTemperature", 7.0);
	}

	public boolean setObsTemperature(double temperature){
		return setDouble("ObsTemperature", temperature);
	}

	public double getObsPressure(){
		return getDouble("ObsPressure", 0);
	}

	public boolean setObsPressure(double pressure){
		return setDouble("ObsPressure", pressure);
	}

	public double getObsWVPressure(){
		return getDouble("ObsWVPressure", 0);
	}

	public boolean setObsWVPressure(double pressure){
		return setDouble("ObsWVPressure", pressure);
	}

}
