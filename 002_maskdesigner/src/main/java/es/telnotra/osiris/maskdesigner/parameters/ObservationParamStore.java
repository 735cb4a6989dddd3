/*
 * Holds one project's observation settings and converts them to and from an 'Observation' XML
 * element. The constructor builds the MOSOPMS window first and then copies the window's starting
 * values into the fields. initFromNoFile copies those values again and pushes them back to the
 * window. fromMDPNode overwrites fields from child elements, keeping the current value when a name
 * is unknown or a number or date does not parse, and then pushes the result to the window. A
 * filter read with User set to true is created and registered in OsirisFilter's shared name
 * registry and in KIND_USER, where it replaces any filter already registered under that name.
 */
package es.telnotra.osiris.maskdesigner.parameters;

import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.parameters.gui.MOSOPMS;
import es.telnotra.osiris.opms.OsirisBinning;
import es.telnotra.osiris.opms.OsirisFilter;
import es.telnotra.osiris.opms.OsirisGrism;
import es.telnotra.osiris.opms.OsirisMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parameters of the observation of a project ('Observation' node of the MDP).
 * Each store owns the observation configuration window (MOSOPMS) that edits
 * it; the defaults are those of the instrument configuration that window
 * reads (config/instrument.xml).
 */
public class ObservationParamStore
{
	/** Version of the instrument configuration file */
	public String instrumentXMLVersion = "";

	/**
	 * The constructor sets this from the window, and toMDPNode and the unknown-name warnings call
	 * getName on it, as they do on Grism and Binning.
	 */
	public OsirisMode Mode;
	/** Pre-imaging FITS file, empty if no pre-imaging is used */
	public String ObsImageFile = "";
	public OsirisFilter Filter = OsirisFilter.NO_FILTER;
	public OsirisGrism Grism;
	public boolean GrismRotated = false;
	/** Shuffling lines, in detector pixels */
	public double ShufflingLines = 0;
	public Date ObsDate = new Date();
	/** Pointing, as "RA ,Dec J2000" */
	public String ObsWcCenter = "00:00:00.000 ,+00:00:00.00 J2000";
	public double OffsetRAInDegrees = 0;
	public double OffsetDecInDegrees = 0;
	public OsirisBinning Binning;
	/** Instrument position angle, in degrees */
	public double ObsWcAngleInDegrees = 0;
	/** Hour angle of the observation, in degrees */
	public double HourAngle = 0;
	/** Binning of the image shown in the detector view (pre-imaging or engineering mosaic) */
	public double ObsPreImagingHorizBinning = MaskDesignerParamStore.engineeringMosaicHBin;
	public double ObsPreImagingVertBinning = MaskDesignerParamStore.engineeringMosaicVBin;

	private final MOSOPMS mosOPMS;

	/** Format of the observation date in the MDP files (UTC) */
	private static SimpleDateFormat dateFormat(){
		// A new formatter is made on each call because SimpleDateFormat keeps state while it
		// formats or parses. The UTC zone makes the written text independent of the machine's
		// zone, so a date written and read back is the same instant.
		SimpleDateFormat ret = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		ret.setTimeZone(TimeZone.getTimeZone("UTC"));
		return ret;
	}

	public ObservationParamStore()
	{
		// The window must exist before defaultsFromOPMS runs, because every default is read from
		// it.
		mosOPMS = new MOSOPMS(this, MaskDesignerParamStore.instrumentXMLPath, false);
		defaultsFromOPMS();
	}

	public MOSOPMS getMosOPMS()
	{
		return mosOPMS;
	}

	/** Takes the values the observation window starts with (the instrument defaults) */
	private void defaultsFromOPMS()
	{
		Mode = mosOPMS.getMode();
		ObsImageFile = mosOPMS.getImageFile();
		Filter = mosOPMS.getFilter();
		Grism = mosOPMS.getGrism();
		GrismRotated = mosOPMS.getGrismRotated();
		ShufflingLines = mosOPMS.getShufflingLines();
		ObsDate = mosOPMS.getDate();
		ObsWcCenter = mosOPMS.getCenter();
		OffsetRAInDegrees = mosOPMS.getOffsetRA();
		OffsetDecInDegrees = mosOPMS.getOffsetDec();
		Binning = mosOPMS.getBinning();
		ObsWcAngleInDegrees = mosOPMS.getIPA();
		HourAngle = mosOPMS.getHourAngle();
		calculatePreImagingBinning();
	}

	public void initFromNoFile()
	{
		// The store takes the defaults first, and the window then reloads from the store;
		// reversing the two calls would push stale values.
		defaultsFromOPMS();
		getMosOPMS().setParametersFromObsStore();
	}

	public boolean isOffset()
	{
		// The comparison is exact, so any nonzero offset, however small, counts.
		return (OffsetRAInDegrees != 0) || (OffsetDecInDegrees != 0);
	}

	public boolean isUsePreImaging()
	{
		// Only null or an empty string means no pre-imaging; a name made only of spaces still
		// counts as a file.
		return (ObsImageFile != null) && (ObsImageFile.length() > 0);
	}

	/**
	 * Sets the binning of the image the detector view shows. The pre-imaging
	 * files and the engineering mosaic shown without them are both read as
	 * 2x2 binned images (as MDGUICanvas does); the pointing and angle are the
	 * ones the user gives.
	 */
	public void calculatePreImagingBinning()
	{
		// Both axes are reset to the engineering mosaic binning whatever ObsImageFile holds.
		ObsPreImagingHorizBinning = MaskDesignerParamStore.engineeringMosaicHBin;
		ObsPreImagingVertBinning = MaskDesignerParamStore.engineeringMosaicVBin;
	}

	static Element textNode(Document doc, String tag, String text)
	{
		// The element's text is set with setTextContent. ProjectParamStore uses this same helper.
		Element ret = doc.createElement(tag);
		ret.setTextContent(text);
		return ret;
	}

	public Element toMDPNode(Document doc)
	{
		Element ret = doc.createElement("Observation");
		ret.appendChild(textNode(doc, "Mode", Mode.getName()));
		ret.appendChild(textNode(doc, "ObsImageFile", ObsImageFile));
		Element filterNode = doc.createElement("Filter");
			filterNode.appendChild(textNode(doc, "Name", Filter.getName()));
			filterNode.appendChild(textNode(doc, "Lambda", Double.toString(Filter.getLambda())));
			filterNode.appendChild(textNode(doc, "FWHM", Double.toString(Filter.getFWHM())));
			// Written as true only when the filter's kind is KIND_USER; filterFromMDPNode reads it
			// to decide whether to rebuild the filter from Lambda and FWHM.
			filterNode.appendChild(textNode(doc, "User", Boolean.toString(Filter.kind == OsirisFilter.KIND_USER)));
		ret.appendChild(filterNode);
		ret.appendChild(textNode(doc, "Grism", Grism.getName()));
		ret.appendChild(textNode(doc, "GrismRotated", Boolean.toString(GrismRotated)));
		ret.appendChild(textNode(doc, "ShufflingLines", Double.toString(ShufflingLines)));
		ret.appendChild(textNode(doc, "ObsDate", dateFormat().format(ObsDate)));
		ret.appendChild(textNode(doc, "ObsWcCenter", ObsWcCenter));
		ret.appendChild(textNode(doc, "OffsetRAInDegrees", Double.toString(OffsetRAInDegrees)));
		ret.appendChild(textNode(doc, "OffsetDecInDegrees", Double.toString(OffsetDecInDegrees)));
		ret.appendChild(textNode(doc, "Binning", Binning.getName()));
		ret.appendChild(textNode(doc, "ObsWcAngleInDegrees", Double.toString(ObsWcAngleInDegrees)));
		ret.appendChild(textNode(doc, "HourAngle", Double.toString(HourAngle)));
		return ret;
	}

	public Element toMDFXNode(Document doc)
	{
		// An MDFX file gets exactly the same element as an MDP file.
		return toMDPNode(doc);
	}

	static double doubleFromNode(Node node, String name, double oldValue)
	{
		try
		{
			// The text is trimmed, so " 2.5 " gives 2.5. Text such as "abc" is logged, and
			// oldValue is returned unchanged.
			return Double.parseDouble(node.getTextContent().trim());
		}
		catch(NumberFormatException e)
		{
			LogSystem.log.error(e.getLocalizedMessage(), null);
			String message = "The " + name + " value must be a valid double.\nThe value will be set to " + oldValue;
			LogSystem.log.warn(message, null);
			return oldValue;
		}
	}

	private static void warnUnknown(String what, String name, Object oldValue)
	{
		LogSystem.log.warn("The " + what + " '" + name + "' is not in the instrument configuration.\nThe value will be set to " + oldValue, null);
	}

	/** Reads the filter: one of the instrument, or a user filter with its own wavelength and width */
	private void filterFromMDPNode(Node node)
	{
		NodeList childNodes = node.getChildNodes();
		String name = null;
		// NO_FILTER's wavelength and width stand in when the Lambda or FWHM child is missing or
		// does not parse.
		double lambda = OsirisFilter.NO_FILTER.getLambda();
		double fwhm = OsirisFilter.NO_FILTER.getFWHM();
		boolean user = false;
		for (int i = 0; i<childNodes.getLength(); i++)
		{
			String nodeName = childNodes.item(i).getNodeName();
			if (nodeName.equalsIgnoreCase("Name"))
				name = childNodes.item(i).getTextContent().trim();
			if (nodeName.equalsIgnoreCase("Lambda"))
				lambda = doubleFromNode(childNodes.item(i), "filter lambda", lambda);
			if (nodeName.equalsIgnoreCase("FWHM"))
				fwhm = doubleFromNode(childNodes.item(i), "filter FWHM", fwhm);
			if (nodeName.equalsIgnoreCase("User"))
				user = Boolean.parseBoolean(childNodes.item(i).getTextContent().trim());
		}
		// Without a Name child the current Filter is kept, even if other children are present.
		if (name == null)
			return;
		if (user)
		{
			// Whatever filter is registered under the name is taken out of KIND_USER and out of
			// the registry before the new filter is built, so the old one no longer counts as a
			// user filter.
			OsirisFilter previousUserFilter = OsirisFilter.valueOf(name);
			if (previousUserFilter != null)
			{
				OsirisFilter.KIND_USER.removeFilter(previousUserFilter);
				OsirisFilter.removeFilter(previousUserFilter);
			}
			// The constructor registers the new filter under its name, so valueOf(name) returns it
			// from then on.
			OsirisFilter userFilter = new OsirisFilter(name, lambda, fwhm, true);
			OsirisFilter.KIND_USER.addFilter(userFilter);
			Filter = userFilter;
		}
		else
		{
			// For a name the instrument does not know, Filter keeps its current value and a
			// warning is logged.
			OsirisFilter filter = OsirisFilter.valueOf(name);
			if (filter != null)
				Filter = filter;
			else
				warnUnknown("filter", name, Filter.getName());
		}
	}

	public void fromMDPNode(Node root)
	{
		// Children are handled in document order, so a repeated tag leaves its last value.
		// Whitespace text nodes and unknown tags match no case, and a missing tag leaves its field
		// unchanged, so a partial node only overrides the fields it names.
		NodeList childNodes = root.getChildNodes();
		for (int i = 0; i<childNodes.getLength(); i++)
		{
			Node node = childNodes.item(i);
			String nodeName = node.getNodeName();
			// For the Filter element this text joins all of its children; that branch does not use
			// it and reads the children instead.
			String text = node.getTextContent().trim();
			if (nodeName.equalsIgnoreCase("Mode"))
			{
				OsirisMode mode = OsirisMode.valueOf(text);
				if (mode != null)
					Mode = mode;
				else
					warnUnknown("mode", text, Mode.getName());
			}
			if (nodeName.equalsIgnoreCase("ObsImageFile"))
				ObsImageFile = text;
			if (nodeName.equalsIgnoreCase("Filter"))
				filterFromMDPNode(node);
			if (nodeName.equalsIgnoreCase("Grism"))
			{
				OsirisGrism grism = OsirisGrism.valueOf(text);
				if (grism != null)
					Grism = grism;
				else
					warnUnknown("grism", text, Grism.getName());
			}
			if (nodeName.equalsIgnoreCase("GrismRotated"))
				GrismRotated = Boolean.parseBoolean(text);
			if (nodeName.equalsIgnoreCase("ShufflingLines"))
				ShufflingLines = doubleFromNode(node, "ShufflingLines", ShufflingLines);
			if (nodeName.equalsIgnoreCase("ObsDate"))
			{
				try
				{
					// SimpleDateFormat is lenient by default, so out-of-range fields roll over
					// instead of failing; for example, minute 75 becomes one hour and fifteen
					// minutes.
					ObsDate = dateFormat().parse(text);
				}
				catch(ParseException e)
				{
					LogSystem.log.error(e.getLocalizedMessage(), null);
					// When parsing fails, ObsDate keeps the value it had before.
					String message = "The ObsDate value must be a valid date (yyyy-MM-dd HH:mm:ss.SSS).\nThe value will be set to " + ObsDate;
					LogSystem.log.warn(message, null);
				}
			}
			if (nodeName.equalsIgnoreCase("ObsWcCenter"))
				ObsWcCenter = text;
			if (nodeName.equalsIgnoreCase("OffsetRAInDegrees"))
				OffsetRAInDegrees = doubleFromNode(node, "OffsetRAInDegrees", OffsetRAInDegrees);
			if (nodeName.equalsIgnoreCase("OffsetDecInDegrees"))
				OffsetDecInDegrees = doubleFromNode(node, "OffsetDecInDegrees", OffsetDecInDegrees);
			if (nodeName.equalsIgnoreCase("Binning"))
			{
				OsirisBinning binning = OsirisBinning.valueOf(text);
				if (binning != null)
					Binning = binning;
				else
					warnUnknown("binning", text, Binning.getName());
			}
			if (nodeName.equalsIgnoreCase("ObsWcAngleInDegrees"))
				ObsWcAngleInDegrees = doubleFromNode(node, "ObsWcAngleInDegrees", ObsWcAngleInDegrees);
			if (nodeName.equalsIgnoreCase("HourAngle"))
				HourAngle = doubleFromNode(node, "HourAngle", HourAngle);
		}
		// These two calls run after the loop, so the binning and the window reflect every value
		// just read.
		calculatePreImagingBinning();
		getMosOPMS().setParametersFromObsStore();
	}
}
