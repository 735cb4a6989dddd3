/*
 * Describes a mask observation as a Device whose position comes from the target's sky coordinates,
 * the date, the grism and the site conditions. The constructor works out that position through
 * CoordinateUtils before the Device is built, then derives the observable wavelength range by
 * narrowing the grism range to the filter band. createReferenceGeometry draws a crosshair and a
 * north arrow at that position. Mask and detector fields of view are attached afterwards through
 * their setters, and setDate notifies observers without recomputing the position.
 */
package es.telnotra.osiris.maskdesigner.observation;

import es.telnotra.osiris.maskdesigner.geometries.CoordinateUtils;
import es.telnotra.osiris.maskdesigner.geometries.Device;
import es.telnotra.osiris.maskdesigner.geometries.GeomSpace2D;
import es.telnotra.osiris.maskdesigner.geometries.Geometry;
import es.telnotra.osiris.maskdesigner.instrument.DetectorFOV;
import es.telnotra.osiris.maskdesigner.instrument.MaskFOV;
import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.parameters.ObservationParamStore;
import es.telnotra.osiris.maskdesigner.parameters.ProjectParamStore;
import es.telnotra.osiris.maskdesigner.slits.SlitTarget;
import es.telnotra.osiris.mdshapes.MDRectangle;
import es.telnotra.osiris.opms.OsirisBinning;
import es.telnotra.osiris.opms.OsirisFilter;
import es.telnotra.osiris.opms.OsirisGrism;

import java.awt.geom.Point2D;
import java.util.Date;

import jsky.coords.WorldCoords;

/** Class that defines a Masks observation. It extends the device class adding
 * the information on the real target centre, and the date and time when the
 * observation took/will take place.
 * The target centre is the actual coordinates of the celestial body we wanding
 * to target. The centre of the sky geometry accepted by the mask must be
 * chosen. */
public class Observation extends Device
{
	/** Class that encapsulates the wavelength range of the observation,
	 * according to the selected grims and filter. */
	public class Range
	{
		public double min;
		public double zero;
		public double max;

		public Range()
		{
		}

		public Range(double theMin, double theZero, double theMax)
		{
			min = theMin;
			zero = theZero;
			max = theMax;
		}

		public Object clone()
		{
			return new Range(min, zero, max);
		}

		/**
		 * Two ranges are equal when min and max match; zero is not compared. Double.compare treats
		 * NaN as equal to NaN and 0.0 as different from -0.0.
		 */
		public boolean equals(Object obj)
		{
			if (this==obj)
				return true;
			else if (obj instanceof Range)
			{
				Range thisObj = (Range)obj;
				return
					(Double.compare(min, thisObj.min)==0) &&
					(Double.compare(max, thisObj.max)==0);
			}
			else
				return false;
		}
	}

	private WorldCoords centre;
	private Date date;

	private final OsirisGrism grism;
	private final OsirisBinning binning;
	private final OsirisFilter filter;
	private final boolean rotatedGrism;

	private MaskFOV mask;
	private DetectorFOV detector;

	private final SlitTarget target;
	private final ObservationParamStore obsStore;
	private final ProjectParamStore projectStore;
	private final double shufflingLines;
	private final Range spectraRange;

	/**
	 * Static so the superclass constructor call can use it before any field of this object is set.
	 * The hour angle comes from the observation store; pressure, temperature and water-vapour
	 * pressure come from the project store.
	 */
	private static Point2D.Double calculatePosition(
	  ObservationParamStore obsStore,
	  ProjectParamStore projStore,
	  WorldCoords centre,
	  Date date,
	  OsirisGrism grism
	)
	{
		// Cached coordinate results are discarded so this position reflects the current date and
		// parameters.
		CoordinateUtils.forceRecalculations();

		Point2D.Double tgtPosition = new Point2D.Double(centre.getX(), centre.getY());

		return
		  CoordinateUtils.calculatePositionForDateWithoutPrecession
		  (
		  	centre,
		  	tgtPosition,
		  	date, grism,
		  	obsStore.HourAngle,
		  	projStore.ObsPressure,
		  	projStore.ObsTemperature,
		  	projStore.ObsWVPressure,
		  	new Point2D.Double(0.0,0.0),
		  	true,
		  	obsStore.isUsePreImaging()
		  );
	}

	/**
	 * Reads grism and filter, so it must run after both fields are assigned.
	 */
	private Range calculateSpectraRange()
	{
		Range ret = new Range();
		ret.min = grism.getRangeMin();
		ret.max = grism.getRangeMax();
		ret.zero = grism.getRangeZero();

		// The grism range is clipped to the filter band lambda ± FWHM. For example, grism 500–800
		// with lambda 650 and FWHM 50 gives 600–700. A null or NO_FILTER filter leaves the grism
		// range unchanged.
		if ((filter!=null) && (filter!=OsirisFilter.NO_FILTER))
		{
			double lambda = filter.getLambda();
			double fwhm = filter.getFWHM();

			if (ret.min<lambda-fwhm)
				ret.min = lambda-fwhm;
			if (ret.max>lambda+fwhm)
				ret.max = lambda+fwhm;
			// An empty or inverted range is only logged, and the range is still returned.
			if (ret.min>=ret.max)
				LogSystem.log.error("El filtro no es compatible con éste grisma!!!!", null);
		}

		return ret;
	}

	/**
	 * True when the observation's sky space accepts the definition shape of the other device's sky
	 * geometry.
	 */
	public boolean isValidFor(Device device)
	{
		if (getSkySpace().isValidFor(device.getSkyGeometry().getDefinitionShape()))
			return true;
		else
			return false;
	}

	public double getShufflingLines()
	{
		return shufflingLines;
	}

	public Observation(
		ObservationParamStore obsStore,
	  ProjectParamStore projStore,
	  GeomSpace2D skySpace,
	  GeomSpace2D detectorSpace,
	  GeomSpace2D fpSpace,
	  WorldCoords centre,
	  double orientation,
	  Date date,
	  OsirisGrism grism,
	  boolean rotatedGrism,
	  OsirisFilter filter,
	  double shufflingLines,
	  OsirisBinning binning)
	{
		// skySpace is passed twice, and the position is computed from the raw centre before this
		// object's fields exist.
		super
		(
			skySpace,
		 	detectorSpace,
		 	fpSpace,
		 	skySpace,
		 	calculatePosition(obsStore, projStore, centre, date, grism),
		 	orientation
		);

		this.projectStore = projStore;
		this.obsStore = obsStore;
		this.centre = centre;
		this.date = date;
		this.grism = grism;
		this.binning = binning;
		this.shufflingLines = shufflingLines;
		this.rotatedGrism = rotatedGrism;
		this.filter = filter;
		// Created after super so that getPosition returns the computed position. The offset is
		// zero.
		this.target = new SlitTarget(this, "observation", getPosition(), new Point2D.Double(0.0,0.0));
		this.spectraRange = calculateSpectraRange();

		// Registers this object as its own observation without notifying observers.
		setObservationNoNotification(this);
	}

	public Range getSpectraRange()
	{
		return spectraRange;
	}

	public ObservationParamStore getObsStore()
	{
		return obsStore;
	}

	public ProjectParamStore getProjectStore()
	{
		return projectStore;
	}

	public DetectorFOV getDetector()
	{
		return detector;
	}

	public void setDetector(DetectorFOV detector)
	{
		this.detector = detector;
	}

	public MaskFOV getMask()
	{
		return mask;
	}

	public void setMask(MaskFOV mask)
	{
		this.mask = mask;
	}

	/**
	 * Ten arcseconds expressed in degrees, about 0.00278. Every reference mark is sized from it.
	 */
	private double spotSizeInDegrees = 10.0/3600.0;

	/**
	 * Builds two crosses at the observation position, both turned by the device orientation, plus
	 * a north arrow. With the 10-arcsecond spot, the first cross is 10 by 0.5 and 0.5 by 15
	 * arcseconds. The north line is 15 by 0.1 arcseconds at 90 degrees. The arrowhead strokes are
	 * 2.5 arcseconds long at 45 and 135 degrees.
	 */
	protected boolean createReferenceGeometry()
	{
		Geometry geom = new Geometry(getReferenceSpace());

		MDRectangle horizSpotLine = new MDRectangle
		(
			"horizLine",
			getPosition(),
			getOrientation(),
			spotSizeInDegrees,
			spotSizeInDegrees*0.05
		);

		MDRectangle vertSpotLine = new MDRectangle
		(
			"vertLine",
			getPosition(),
			getOrientation(),
			spotSizeInDegrees*0.05,
			spotSizeInDegrees*1.5
		);

		// Moves half of the 15-arcsecond north line up from the position, 7.5 arcseconds, so the
		// arrowhead sits at the line's top end.
		Point2D.Double northArrowPosition = new Point2D.Double
		(
			getPosition().x,
			getPosition().y+spotSizeInDegrees*1.5/2
		);

		MDRectangle northSpotLine = new MDRectangle
		(
			"northLine",
			getPosition(),
			Math.toRadians(90),
			spotSizeInDegrees*1.5,
			spotSizeInDegrees*0.01
		);

		MDRectangle northArrowLeftSpotLine = new MDRectangle
		(
			"northArrowLeftLine",
			northArrowPosition,
			Math.toRadians(135),
			spotSizeInDegrees*0.25,
			spotSizeInDegrees*0.01,
			true
		);

		MDRectangle northArrowRightSpotLine = new MDRectangle
		(
			"northArrowRightLine",
			northArrowPosition,
			Math.toRadians(45),
			spotSizeInDegrees*0.25,
			spotSizeInDegrees*0.01,
			true
		);

		geom.addMDShape(horizSpotLine, false);
		geom.addMDShape(vertSpotLine, false);
		geom.addMDShape(northSpotLine, false);
		geom.addMDShape(northArrowLeftSpotLine, false);
		geom.addMDShape(northArrowRightSpotLine, false);

		// The second cross shares the position but its vertical bar is 10 arcseconds instead of
		// 15.
		MDRectangle horizTgtSpotLine = new MDRectangle
		(
			"horizTgtLine",
			getPosition(),
			getOrientation(),
			spotSizeInDegrees,
			spotSizeInDegrees*0.05
		);

		MDRectangle vertTgtSpotLine = new MDRectangle
		(
			"vertTgtLine",
			getPosition(),
			getOrientation(),
			spotSizeInDegrees*0.05,
			spotSizeInDegrees
		);

		geom.addMDShape(horizTgtSpotLine, false);
		geom.addMDShape(vertTgtSpotLine, false);

		return addReferenceGeometry(geom);
	}

	public WorldCoords getCentre()
	{
		return centre;
	}

	/**
	 * Only the stored date changes; position, target and spectral range keep their constructor
	 * values.
	 */
	public void setDate(Date date)
	{
		this.date = date;
		setChanged();
		notifyObservers();
	}

	public OsirisGrism getGrism()
	{
		return grism;
	}

	public boolean isRotatedGrism()
	{
		return rotatedGrism;
	}

	public OsirisBinning getBinning()
	{
		return binning;
	}

	public Date getDate()
	{
		return date;
	}
}
