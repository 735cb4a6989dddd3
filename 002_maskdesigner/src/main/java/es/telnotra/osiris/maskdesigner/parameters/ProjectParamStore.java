package es.telnotra.osiris.maskdesigner.parameters;

import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.parameters.gui.ConfigOPMS;
import es.telnotra.osiris.maskdesigner.ui.SlitEditor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parameters of a project ('Project' node of the MDP): observation ID,
 * fiducials and masks wanted, checks and site conditions. Each store owns the
 * "Project Options" window (ConfigOPMS) that edits it; the defaults are those
 * of the project configuration that window reads (config/config.xml).
 */
public class ProjectParamStore
{
	/** Version of the project configuration file */
	public String configXMLVersion = "";

	/** Observation ID given to the project; MDFX and CDFX files need a valid one */
	public String ObsID = "";
	/** Minimum number of fiducial slits of a proposal (MDF); 0 means no check */
	public int MinFiducialCount = 0;
	/** Maximum number of masks of the observation (at least 1) */
	public int ObsMaxMasks = 1;
	/** Check that the spectra of the slits do not overlap */
	public boolean SpectraOverlapCheck = true;
	/** Temperature at the observation, in Celsius */
	public double ObsTemperature = 7.0;
	/** Atmospheric pressure at the observation, in mmHg */
	public double ObsPressure = 580.0;
	/** Water vapour pressure at the observation, in mmHg */
	public double ObsWVPressure = 5.0;

	private final ConfigOPMS configOPMS;

	public ProjectParamStore()
	{
		configOPMS = new ConfigOPMS(this, MaskDesignerParamStore.configXMLPath, false);
		defaultsFromOPMS();
	}

	public ConfigOPMS getConfigOPMS()
	{
		return configOPMS;
	}

	public void setSlitEditor(SlitEditor slitEditor)
	{
		configOPMS.setSlitEditor(slitEditor);
	}

	/** Takes the values the options window starts with (the configuration defaults) */
	private void defaultsFromOPMS()
	{
		ObsID = configOPMS.getObsID();
		MinFiducialCount = configOPMS.getMinFiducialCount();
		ObsMaxMasks = configOPMS.getObsMaxMasks();
		SpectraOverlapCheck = configOPMS.getSpectraOverlapCheck();
		ObsTemperature = configOPMS.getObsTemperature();
		ObsPressure = configOPMS.getObsPressure();
		ObsWVPressure = configOPMS.getObsWVPressure();
	}

	public void initFromNoFile()
	{
		defaultsFromOPMS();
		configOPMS.setParametersFromProjectStore();
	}

	/** @return true if the given text may be used as observation ID */
	public boolean isValidObsID(String obsID)
	{
		return (obsID != null) && (obsID.trim().length() > 0);
	}

	public boolean isValidObsID()
	{
		return isValidObsID(ObsID);
	}

	public Element toMDPNode(Document doc)
	{
		Element ret = doc.createElement("Project");
		ret.appendChild(ObservationParamStore.textNode(doc, "ObsID", ObsID));
		ret.appendChild(ObservationParamStore.textNode(doc, "MinFiducialCount", Integer.toString(MinFiducialCount)));
		ret.appendChild(ObservationParamStore.textNode(doc, "ObsMaxMasks", Integer.toString(ObsMaxMasks)));
		ret.appendChild(ObservationParamStore.textNode(doc, "SpectraOverlapCheck", Boolean.toString(SpectraOverlapCheck)));
		ret.appendChild(ObservationParamStore.textNode(doc, "ObsTemperature", Double.toString(ObsTemperature)));
		ret.appendChild(ObservationParamStore.textNode(doc, "ObsPressure", Double.toString(ObsPressure)));
		ret.appendChild(ObservationParamStore.textNode(doc, "ObsWVPressure", Double.toString(ObsWVPressure)));
		return ret;
	}

	public Element toMDFXNode(Document doc)
	{
		return toMDPNode(doc);
	}

	public Element toCDFXNode(Document doc)
	{
		Element ret = doc.createElement("Project");
		ret.appendChild(ObservationParamStore.textNode(doc, "ObsID", ObsID));
		return ret;
	}

	private static int intFromNode(Node node, String name, int oldValue)
	{
		try
		{
			return Integer.parseInt(node.getTextContent().trim());
		}
		catch(NumberFormatException e)
		{
			LogSystem.log.error(e.getLocalizedMessage(), null);
			String message = "The " + name + " value must be a valid integer.\nThe value will be set to " + oldValue;
			LogSystem.log.warn(message, null);
			return oldValue;
		}
	}

	public void fromMDPNode(Node root)
	{
		NodeList childNodes = root.getChildNodes();
		for (int i = 0; i<childNodes.getLength(); i++)
		{
			Node node = childNodes.item(i);
			String nodeName = node.getNodeName();
			if (nodeName.equalsIgnoreCase("ObsID"))
				ObsID = node.getTextContent().trim();
			if (nodeName.equalsIgnoreCase("MinFiducialCount"))
				MinFiducialCount = intFromNode(node, "MinFiducialCount", MinFiducialCount);
			if (nodeName.equalsIgnoreCase("ObsMaxMasks"))
				ObsMaxMasks = intFromNode(node, "ObsMaxMasks", ObsMaxMasks);
			if (nodeName.equalsIgnoreCase("SpectraOverlapCheck"))
				SpectraOverlapCheck = Boolean.parseBoolean(node.getTextContent().trim());
			if (nodeName.equalsIgnoreCase("ObsTemperature"))
				ObsTemperature = ObservationParamStore.doubleFromNode(node, "ObsTemperature", ObsTemperature);
			if (nodeName.equalsIgnoreCase("ObsPressure"))
				ObsPressure = ObservationParamStore.doubleFromNode(node, "ObsPressure", ObsPressure);
			if (nodeName.equalsIgnoreCase("ObsWVPressure"))
				ObsWVPressure = ObservationParamStore.doubleFromNode(node, "ObsWVPressure", ObsWVPressure);
		}
		configOPMS.setParametersFromProjectStore();
	}
}
