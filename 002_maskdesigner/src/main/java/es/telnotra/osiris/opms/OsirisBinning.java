package es.telnotra.osiris.opms;

import java.util.HashMap;

/** A binning of the OSIRIS detector (horizontal x vertical pixels), as read
 * from the instrument configuration by MOSOPMS and registered by its name. */
public class OsirisBinning {

	private static final HashMap<String, OsirisBinning> binnings = new HashMap<String, OsirisBinning>();

	private final String name;
	private final double horizontal;
	private final double vertical;

	public OsirisBinning(String name, double horizontal, double vertical){
		this.name = name;
		this.horizontal = horizontal;
		this.vertical = vertical;
		// Registering in the constructor means a later binning with the same name replaces the
		// earlier one for valueOf.
		binnings.put(name, this);
	}

	/** @return the binning registered with that name, or null if there is none */
	public static OsirisBinning valueOf(String name){
		// Exact, case-sensitive lookup.
		return binnings.get(name);
	}

	public String getName(){
		return name;
	}

	public double getHorizontal(){
		return horizontal;
	}

	public double getVertical(){
		return vertical;
	}

	@Override
	public String toString(){
		return name;
	}
}
