package es.telnotra.osiris.opms;

import java.util.HashMap;

/** An OSIRIS grism, as read from the instrument configuration by MOSOPMS and
 * registered by its name. The wavelength range is in nm; the dispersion
 * factors give the wavelength in Angstroms along the detector:
 * lambda = a + b*y + c*y*y, with the spectra tilt -e*|dx| - f*dx. */
public class OsirisGrism {

	private static final HashMap<String, OsirisGrism> grisms = new HashMap<String, OsirisGrism>();

	private final String name;
	private final double rangeMin;
	private final double rangeMax;
	private final double resolution;
	private final double rangeZero;
	private final double aDispersionFactor;
	private final double bDispersionFactor;
	private final double cDispersionFactor;
	private final double eDispersionFactor;
	private final double fDispersionFactor;

	public OsirisGrism(String name, double rangeMin, double rangeMax, double resolution, double rangeZero,
			double aDispersionFactor, double bDispersionFactor, double cDispersionFactor,
			double eDispersionFactor, double fDispersionFactor){
		this.name = name;
		this.rangeMin = rangeMin;
		this.rangeMax = rangeMax;
		this.resolution = resolution;
		this.rangeZero = rangeZero;
		this.aDispersionFactor = aDispersionFactor;
		this.bDispersionFactor = bDispersionFactor;
		this.cDispersionFactor = cDispersionFactor;
		this.eDispersionFactor = eDispersionFactor;
		this.fDispersionFactor = fDispersionFactor;
		grisms.put(name, this);
	}

	/** @return the grism registered with that name, or null if there is none */
	public static OsirisGrism valueOf(String name){
		return grisms.get(name);
	}

	public String getName(){
		return name;
	}

	public double getRangeMin(){
		return rangeMin;
	}

	public double getRangeMax(){
		return rangeMax;
	}

	public double getRangeZero(){
		return rangeZero;
	}

	public double getADispersionFactor(){
		return aDispersionFactor;
	}

	public double getBDispersionFactor(){
		return bDispersionFactor;
	}

	public double getCDispersionFactor(){
		return cDispersionFactor;
	}

	public double getEDispersionFactor(){
		return eDispersionFactor;
	}

	public double getFDispersionFactor(){
		return fDispersionFactor;
	}

	@Override
	public String toString(){
		return name + " (R=" + resolution + ")";
	}
}
