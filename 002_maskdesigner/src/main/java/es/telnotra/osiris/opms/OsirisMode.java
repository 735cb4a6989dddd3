package es.telnotra.osiris.opms;

import java.util.HashMap;

/** An OSIRIS observing mode, as read from the instrument configuration
 * (config/instrument.xml) by MOSOPMS. Every mode created is registered by
 * its name, so that the model can look it up with valueOf. */
public class OsirisMode {

	private static final HashMap<String, OsirisMode> modes = new HashMap<String, OsirisMode>();

	private final String name;
	private final String label;

	public OsirisMode(String name, String label){
		this.name = name;
		this.label = label;
		modes.put(name, this);
	}

	/** @return the mode registered with that name, or null if there is none */
	public static OsirisMode valueOf(String name){
		return modes.get(name);
	}

	public String getName(){
		return name;
	}

	@Override
	public String toString(){
		return label;
	}
}
