/*
 * Holds mutable static limits for slit size and spacing, manufacturing temperature and extra cut
 * sizes, with units given in each name.
 */
package es.telnotra.osiris.maskdesigner.parameters;

public class ManufacturingParamStore
{
	public static double MINIMUM_SLIT_SEPARATION_INMM = 5.0;

	public static double MINIMUM_SLIT_THICKNESS_INARCSECS = 0.63;
	public static double MAXIMUM_SLIT_THICKNESS_INARCSECS = 2.0;
	public static double MINIMUM_FIDUCIAL_SLIT_RADIUS_INARCSECS = 2.0;
	public static double MINIMUM_SLIT_RADIUS_INARCSECS = 0.5;
	public static double MAXIMUM_FIDUCIAL_SLIT_RADIUS_INARCSECS = 4.0;
	public static double MAXIMUM_SLIT_RADIUS_INARCSECS = 2.0;
	/**
	 * Copied from the thickness minimum once, when the class is initialised. Later changes to the
	 * thickness minimum do not reach it.
	 */
	public static double MINIMUM_SLIT_LENGTH_INARCSECS = MINIMUM_SLIT_THICKNESS_INARCSECS;
	public static double MAXIMUM_SLIT_LENGTH_INARCSECS = 24.0;
	public static double MANUFACTURING_TEMPERATURE_INCELSIUS = 30.0;

	public static double EXTRA_WC_LENGTH_INMM = 0.90;
	public static double EXTRA_WC_WIDTH_INMM = 0.03;
	public static double MANUFACTURING_STROKEMAXFLATNESS = 0.100;

	/**
	 * These restriction values are separate fields from the minimum and maximum limits above and
	 * can differ from them, for example 20 against 24 for maximum length.
	 */
	public static double MAX_LENGTH_RESTRICTION = 20.0;
	public static double MIN_LENGTH_RESTRICTION = 0.5;
	public static double MAX_THICKNESS_RESTRICTION = 1.7;
	public static double MIN_THICKNESS_RESTRICTION = 0.5;
	public static double MAX_RADIUS_RESTRICTION = 3.5;
	public static double MIN_RADIUS_RESTRICTION = 0.4;
}
