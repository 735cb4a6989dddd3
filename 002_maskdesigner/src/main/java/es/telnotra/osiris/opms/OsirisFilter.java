package es.telnotra.osiris.opms;

import java.util.ArrayList;
import java.util.HashMap;

/** An OSIRIS filter (central wavelength and FWHM, in nm), as read from the
 * instrument configuration by MOSOPMS and registered by its name. NO_FILTER
 * stands for observing without filter; its wavelength and width are the
 * defaults of a user filter. User filters are kept in KIND_USER. */
public class OsirisFilter {

	/** A group of filters; a filter added to it knows its kind. */
	public static class Kind {
		private final ArrayList<OsirisFilter> filters = new ArrayList<OsirisFilter>();

		public void addFilter(OsirisFilter filter){
			filters.add(filter);
			filter.kind = this;
		}

		public void removeFilter(OsirisFilter filter){
			filters.remove(filter);
			if (filter.kind == this)
				filter.kind = null;
		}
	}

	private static final HashMap<String, OsirisFilter> filters = new HashMap<String, OsirisFilter>();

	public static final Kind KIND_USER = new Kind();

	public static final OsirisFilter NO_FILTER = new OsirisFilter("NoFilter", 650.0, 20.0, true);

	/** The kind of filter this is, or null */
	public Kind kind;

	private final String name;
	private final double lambda;
	private final double fwhm;

	/** @param flag always true where the Mask Designer creates filters */
	public OsirisFilter(String name, double lambda, double fwhm, boolean flag){
		this.name = name;
		this.lambda = lambda;
		this.fwhm = fwhm;
		filters.put(name, this);
	}

	/** @return the filter registered with that name, or null if there is none */
	public static OsirisFilter valueOf(String name){
		return filters.get(name);
	}

	/** Unregisters the filter, if it is the one registered under its name */
	public static void removeFilter(OsirisFilter filter){
		if (filters.get(filter.getName()) == filter)
			filters.remove(filter.getName());
	}

	public String getName(){
		return name;
	}

	public double getLambda(){
		return lambda;
	}

	public double getFWHM(){
		return fwhm;
	}

	@Override
	public String toString(){
		return name;
	}
}
