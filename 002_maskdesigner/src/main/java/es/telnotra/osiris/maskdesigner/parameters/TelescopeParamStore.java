/*
 * Holds the observatory coordinates as static fields shared by the whole program, starting at the
 * defaults. fromMDPNode reads them from the child elements of a parameter node, and toMDPNode
 * writes them back as a 'Telescope' element with the same child names, so the two round-trip.
 * initFromNoFile puts both coordinates back to the defaults.
 */
package es.telnotra.osiris.maskdesigner.parameters;

import es.telnotra.osiris.maskdesigner.log.LogSystem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Parameters of the telescope (GTC, Roque de los Muchachos observatory) */
public class TelescopeParamStore
{
	public static final double DEFAULT_LATITUDE = 28.7567;
	public static final double DEFAULT_LONGITUDE = 17.8919;

	/** Latitude of the observatory, in degrees (north positive) */
	public static double Latitude = DEFAULT_LATITUDE;
	/** Longitude of the observatory, in degrees (west positive) */
	public static double Longitude = DEFAULT_LONGITUDE;

	/**
	 * fromMDPNode never resets a value, so this is the only way back to the defaults when a node
	 * lacks one of the children.
	 */
	public static void initFromNoFile()
	{
		Latitude = DEFAULT_LATITUDE;
		Longitude = DEFAULT_LONGITUDE;
	}

	public static void fromMDPNode(Node root)
	{
		NodeList childNodes = root.getChildNodes();
		// Children are matched by node name, ignoring case, and all other children are skipped; if
		// a name appears twice, the last one read wins.
		for (int i = 0; i<childNodes.getLength(); i++)
		{
			String nodeName = childNodes.item(i).getNodeName();
			if (nodeName.equalsIgnoreCase("Latitude"))
			{
				try
				{
					// parseDouble trims surrounding whitespace, so text such as " 28.5 " in the
					// element is accepted.
					Latitude = Double.parseDouble(childNodes.item(i).getTextContent());
				}
				catch(NumberFormatException e)
				{
					// On unparsable text the value falls back to the default rather than keeping
					// the previous one, with an error and a warning logged.
					LogSystem.log.error(e.getLocalizedMessage(), null);
					String message = "The Latitude value must be a valid double.\nThe value will be set to " + DEFAULT_LATITUDE;
					LogSystem.log.warn(message, null);
					Latitude = DEFAULT_LATITUDE;
				}
			}
			if (nodeName.equalsIgnoreCase("Longitude"))
			{
				try
				{
					Longitude = Double.parseDouble(childNodes.item(i).getTextContent());
				}
				catch(NumberFormatException e)
				{
					LogSystem.log.error(e.getLocalizedMessage(), null);
					String message = "The Longitude value must be a valid double.\nThe value will be set to " + DEFAULT_LONGITUDE;
					LogSystem.log.warn(message, null);
					Longitude = DEFAULT_LONGITUDE;
				}
			}
		}
	}

	/**
	 * The element is created in doc but not attached; the caller must append it. Double.toString
	 * text parses back to the same double.
	 */
	public static Element toMDPNode(Document doc)
	{
		Element ret = doc.createElement("Telescope");

			Element latitudeNode = doc.createElement("Latitude");
			latitudeNode.setTextContent(Double.toString(Latitude));
			ret.appendChild(latitudeNode);

			Element longitudeNode = doc.createElement("Longitude");
			longitudeNode.setTextContent(Double.toString(Longitude));
			ret.appendChild(longitudeNode);

		return ret;
	}
}
