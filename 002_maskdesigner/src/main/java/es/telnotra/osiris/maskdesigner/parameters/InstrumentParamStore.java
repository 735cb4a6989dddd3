/*
 * Holds the instrument's geometry as mutable static state shared across the program: field-of-view
 * size, mask plate size and placement, detector outline polygons in binned pixels, and eight
 * coefficient matrices for mapping between detector, mask and sky coordinates, together with their
 * binning. The initFromNoFile group fills everything with built-in defaults. fromMDPNode refreshes
 * the state from a parsed project XML node, taking the matrices either from that node or from a
 * separate polynomials file. toMDPNode writes the same values back into an Instrument element,
 * using the tag names the readers match case-insensitively. Readers replace numbers that do not
 * parse with fixed fallbacks and log the problem instead of failing.
 */
package es.telnotra.osiris.maskdesigner.parameters;

import Jama.Matrix;

import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.ui.SlitEditor;

import java.awt.geom.Point2D;
import java.io.File;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InstrumentParamStore 
{	
	/**
	 * Field-of-view width and height in arcseconds. generalInitFromNoFile sets them to 300 and
	 * generalFromMDPNode reads them from the MOSFOV node. detectorInitRecalculations divides them
	 * by 3600 to get the degree fields.
	 */
	public static double MOSFOVWidthInArcsecs;
	public static double MOSFOVHeightInArcsecs;
	/**
	 * Mask plate size in millimetres, written as Width and Height under MaskFOV; the defaults are
	 * 300 by 410.06.
	 */
	public static double MaskWidthInMM;
	public static double MaskHeightInMM;
	
	/**
	 * Frame margins around the mask, plus its offset in millimetres and its rotation in degrees.
	 * The rotation is stored in the file under the PositionAngle tag, not under its field name.
	 */
	public static double MaskFrameExtraWidth;
	public static double MaskFrameExtraHeight;
	public static double MaskOffsetXInMM;
	public static double MaskOffsetYInMM;
	public static double MaskOrientationInDegrees;
	
	/**
	 * Coefficient matrices for four mappings, one per output axis. Every method here that changes
	 * them assigns a new Matrix object rather than editing the old one. Code that kept a reference
	 * from an earlier getter call therefore still sees the old coefficients after a reload.
	 */
	public static Matrix DETECTOR2MASK_XMATRIX;
	public static Matrix DETECTOR2MASK_YMATRIX;
	public static Matrix MASK2DETECTOR_XMATRIX;
	public static Matrix MASK2DETECTOR_YMATRIX;
	public static Matrix MASK2SKY_XMATRIX; 
	public static Matrix MASK2SKY_YMATRIX;
	public static Matrix SKY2MASK_XMATRIX; 
	public static Matrix SKY2MASK_YMATRIX;
	
	/**
	 * Binning the mapping matrices belong to. The V1 and V2 defaults set it to 1 and V3 sets it to
	 * 2. Otherwise it holds whatever the Detector2MaskMappingBinning node contains, falling back
	 * to 1 when the text does not parse.
	 */
	public static double polyHorizBinning;
	public static double polyVertBinning;
	
	public static double ipa2paSum = 216.3;
	
	//derived values, not saved
	public static double MOSFOVWidthInDegrees;
	/**
	 * Only detectorInitRecalculations derives these from the arcsecond fields, so they stay stale
	 * after an arcsecond change until that method runs. For the default 300 arcseconds the result
	 * is 300/3600 ≈ 0.0833 degrees.
	 */
	public static double MOSFOVHeightInDegrees;
		

	/**
	 * Called at the end of both detector loaders, so the MOSFOV arcsecond values must already be
	 * set when either loader runs.
	 */
	private static void detectorInitRecalculations()
	{
		MOSFOVWidthInDegrees = MOSFOVWidthInArcsecs/3600;
		MOSFOVHeightInDegrees = MOSFOVHeightInArcsecs/3600;
	}
	
	/**
	 * Resets the whole store to built-in defaults. Order matters here: generalInitFromNoFile must
	 * run before detectorInitFromNoFile, because the latter's recalculation reads the arcsecond
	 * fields that the former sets.
	 */
	public static void initFromNoFile()
	{
		generalInitFromNoFile();
		detectorInitFromNoFile();
		maskInitFromNoFile();
		matricesInitFromNoFile();
		
	}
	
	/**
	 * Scale and flip factors used in the default polygon literals below. Static initializers run
	 * in textual order, so these must stay declared above the default arrays. If they were moved
	 * below, they would still be 0 while the arrays are built, and every default vertex would
	 * collapse to (0, 0).
	 */
	public static double hBinnin4PolyPoints = 2;
	public static double vBinnin4PolyPoints = 2;
	public static double vertSize4YFlip = 2050;
	
	/**
	 * Current detector outline polygons: two CCD areas, their shuffling regions and an obscured
	 * region. detectorFromMDPNode can set any of them to null when a file declares no points,
	 * while detectorToMDP reads the length of every one.
	 */
	public static Point2D.Double [] ccd1PolyPoints;
	public static Point2D.Double [] ccd2PolyPoints;
	public static Point2D.Double [] ccd1ShufflingPolyPoints;
	public static Point2D.Double [] ccd2ShufflingPolyPoints;
	public static Point2D.Double [] obscurationPolyPoints;

	// default polygons in binned detector pixels, with the y axis flipped
	public static Point2D.Double [] defaultCCD1PolyPoints={ new Point2D.Double(32*hBinnin4PolyPoints,(vertSize4YFlip-19)*vBinnin4PolyPoints),
		new Point2D.Double(21*hBinnin4PolyPoints,(vertSize4YFlip-2047)*vBinnin4PolyPoints),
		new Point2D.Double(1047*hBinnin4PolyPoints,(vertSize4YFlip-2049)*vBinnin4PolyPoints),
		new Point2D.Double(1046*hBinnin4PolyPoints,(vertSize4YFlip-13)*vBinnin4PolyPoints),
		new Point2D.Double(955*hBinnin4PolyPoints,(vertSize4YFlip-12)*vBinnin4PolyPoints),
		new Point2D.Double(926*hBinnin4PolyPoints,(vertSize4YFlip-5)*vBinnin4PolyPoints),
		new Point2D.Double(53*hBinnin4PolyPoints,(vertSize4YFlip-0)*vBinnin4PolyPoints)};
	
	/**
	 * Worked example for the first CCD2 vertex: x = 2032.18 × 2 = 4064.36 and y = (2050 − 35.78) ×
	 * 2 = 4028.44.
	 */
	public static Point2D.Double [] defaultCCD2PolyPoints={  new Point2D.Double(2032.18*hBinnin4PolyPoints,(vertSize4YFlip-35.78)*vBinnin4PolyPoints),
		new Point2D.Double(1083*hBinnin4PolyPoints,(vertSize4YFlip-15)*vBinnin4PolyPoints),
		new Point2D.Double(1085*hBinnin4PolyPoints,(vertSize4YFlip-2050)*vBinnin4PolyPoints),
		new Point2D.Double(2057*hBinnin4PolyPoints,(vertSize4YFlip-2048)*vBinnin4PolyPoints),
		new Point2D.Double(2072*hBinnin4PolyPoints,(vertSize4YFlip-2029)*vBinnin4PolyPoints),
		new Point2D.Double(2083*hBinnin4PolyPoints,(vertSize4YFlip-2005)*vBinnin4PolyPoints),
		new Point2D.Double(2084*hBinnin4PolyPoints,(vertSize4YFlip-1989)*vBinnin4PolyPoints),
		new Point2D.Double(2072*hBinnin4PolyPoints,(vertSize4YFlip-1286)*vBinnin4PolyPoints),
		new Point2D.Double(2072*hBinnin4PolyPoints,(vertSize4YFlip-810)*vBinnin4PolyPoints),
		new Point2D.Double(2086*hBinnin4PolyPoints,(vertSize4YFlip-126)*vBinnin4PolyPoints),
		new Point2D.Double(2079*hBinnin4PolyPoints,(vertSize4YFlip-86)*vBinnin4PolyPoints),
		new Point2D.Double(2063*hBinnin4PolyPoints,(vertSize4YFlip-59)*vBinnin4PolyPoints)};
	
    /**
     * Each shuffling polygon has four vertices. The first CCD1 vertex becomes (1046 × 2, (2050 −
     * 694) × 2) = (2092, 2712).
     */
    public static Point2D.Double [] defaultCCD1ShufflingPolyPoints={ new Point2D.Double(1046*hBinnin4PolyPoints,(vertSize4YFlip-694)*vBinnin4PolyPoints),
		new Point2D.Double(1047*hBinnin4PolyPoints,(vertSize4YFlip-1377)*vBinnin4PolyPoints),
		new Point2D.Double(25*hBinnin4PolyPoints,(vertSize4YFlip-1365)*vBinnin4PolyPoints),
		new Point2D.Double(28*hBinnin4PolyPoints,(vertSize4YFlip-682)*vBinnin4PolyPoints)};
	
	public static Point2D.Double [] defaultCCD2ShufflingPolyPoints={ new Point2D.Double(1084*hBinnin4PolyPoints,(vertSize4YFlip-697)*vBinnin4PolyPoints),
    	new Point2D.Double(2074*hBinnin4PolyPoints,(vertSize4YFlip-721)*vBinnin4PolyPoints),
    	new Point2D.Double(2074*hBinnin4PolyPoints,(vertSize4YFlip-1403)*vBinnin4PolyPoints),
    	new Point2D.Double(1084*hBinnin4PolyPoints,(vertSize4YFlip-1379)*vBinnin4PolyPoints)};
	
	/**
	 * The first and last vertices share x = 0 and span raw rows 0 and 2050. After the flip and
	 * scaling these become y = 4100 and y = 0.
	 */
	public static Point2D.Double [] defaultObscurationPolyPoints={ new Point2D.Double(0*hBinnin4PolyPoints,(vertSize4YFlip-0)*vBinnin4PolyPoints),
		new Point2D.Double(123*hBinnin4PolyPoints,(vertSize4YFlip-0)*vBinnin4PolyPoints),
		new Point2D.Double(123*hBinnin4PolyPoints,(vertSize4YFlip-350)*vBinnin4PolyPoints),
		new Point2D.Double(210*hBinnin4PolyPoints,(vertSize4YFlip-410)*vBinnin4PolyPoints),
		new Point2D.Double(210*hBinnin4PolyPoints,(vertSize4YFlip-970)*vBinnin4PolyPoints),
		new Point2D.Double(25*hBinnin4PolyPoints,(vertSize4YFlip-1340)*vBinnin4PolyPoints),
		new Point2D.Double(25*hBinnin4PolyPoints,(vertSize4YFlip-1435)*vBinnin4PolyPoints),
		new Point2D.Double(285*hBinnin4PolyPoints,(vertSize4YFlip-1435)*vBinnin4PolyPoints),
		new Point2D.Double(285*hBinnin4PolyPoints,(vertSize4YFlip-2050)*vBinnin4PolyPoints),
		new Point2D.Double(0*hBinnin4PolyPoints,(vertSize4YFlip-2050)*vBinnin4PolyPoints)};
	
	
	//version of the loaded polynomials file
	public static String polyXMLVersion;
	
	/**
	 * Points every polygon field at the matching default array. No copy is made, so the current
	 * and default fields share the same arrays and Point objects, and changing a vertex in place
	 * through one is visible through the other. fromMDPNode uses this as the fallback when a
	 * project's detector cannot be read.
	 */
	public static void detectorInitFromNoFile()
	{
		ccd1PolyPoints = defaultCCD1PolyPoints;
		ccd2PolyPoints = defaultCCD2PolyPoints;
		ccd1ShufflingPolyPoints = defaultCCD1ShufflingPolyPoints;
		ccd2ShufflingPolyPoints = defaultCCD2ShufflingPolyPoints;
		obscurationPolyPoints = defaultObscurationPolyPoints;
		// Recomputing here keeps the degree fields consistent with whatever MOSFOV values are
		// current when the defaults are restored.
		detectorInitRecalculations();
	}
	
	public static void generalInitFromNoFile()
	{
		MOSFOVWidthInArcsecs = 300;
		MOSFOVHeightInArcsecs = 300;
	}
	
	/**
	 * Restores mask size, frame margins, offset and orientation. The manufacturing values that
	 * plateFromMDPNode can also load are left untouched.
	 */
	public static void maskInitFromNoFile()
	{
		MaskWidthInMM = 300;
		MaskHeightInMM = 410.06;
		MaskFrameExtraWidth = 5;
		MaskFrameExtraHeight = 8.97;
		
		MaskOffsetXInMM = 0;
		MaskOffsetYInMM = 0;
		MaskOrientationInDegrees = 0;
		
		
	}
	
	/**
	 * The defaults come from the V3 set, which also sets the binning to 2. V1 and V2 are
	 * alternative built-in sets that use a binning of 1.
	 */
	public static void matricesInitFromNoFile()
	{	
		matricesInitFromNoFileBongiovanniV3();
	}
	
	
	/**
	 * Builds all eight 4×4 matrices from literals, allocating each one itself rather than through
	 * matricesInitVoidBongiovanniV3, and then sets the binning to 1. Entries are placed with
	 * Jama's set(row, column, value), filled column by column.
	 */
	public static void matricesInitFromNoFileBongiovanniV1() 
	{
				
		DETECTOR2MASK_XMATRIX = new  Matrix(4,4);

		DETECTOR2MASK_XMATRIX.set(0, 0, 2.2271868e+02); 
		DETECTOR2MASK_XMATRIX.set(1, 0, -2.4905267e-03); 
		DETECTOR2MASK_XMATRIX.set(2, 0, 7.9305516e-07); 
		DETECTOR2MASK_XMATRIX.set(3, 0, -4.2926063e-11); 
		DETECTOR2MASK_XMATRIX.set(0, 1, -1.0328139e-01); 
		DETECTOR2MASK_XMATRIX.set(1, 1, 5.1314801e-07); 
		DETECTOR2MASK_XMATRIX.set(2, 1, -3.1234128e-10); 
		DETECTOR2MASK_XMATRIX.set(3, 1, 5.5103519e-14); 
		DETECTOR2MASK_XMATRIX.set(0, 2, -3.0413078e-07); 
		DETECTOR2MASK_XMATRIX.set(1, 2, -3.3134382e-10); 
		DETECTOR2MASK_XMATRIX.set(2, 2, 1.8406151e-13); 
		DETECTOR2MASK_XMATRIX.set(3, 2, -3.0014622e-17); 
		DETECTOR2MASK_XMATRIX.set(0, 3, -4.6177977e-11); 
		DETECTOR2MASK_XMATRIX.set(1, 3, 4.9643145e-14); 
		DETECTOR2MASK_XMATRIX.set(2, 3, -2.834906e-17); 
		DETECTOR2MASK_XMATRIX.set(3, 3, 4.7642979e-21); 
		
		DETECTOR2MASK_YMATRIX = new  Matrix(4,4);

		DETECTOR2MASK_YMATRIX.set(0, 0, -2.0564692e+02); 
		DETECTOR2MASK_YMATRIX.set(1, 0, 1.0373897e-01); 
		DETECTOR2MASK_YMATRIX.set(2, 0, -4.6244168e-07); 
		DETECTOR2MASK_YMATRIX.set(3, 0, 6.8558475e-11); 
		DETECTOR2MASK_YMATRIX.set(0, 1, -1.1297636e-03); 
		DETECTOR2MASK_YMATRIX.set(1, 1, -3.4280751e-07); 
		DETECTOR2MASK_YMATRIX.set(2, 1, 7.5720417e-10); 
		DETECTOR2MASK_YMATRIX.set(3, 1, -1.1551550e-13); 
		DETECTOR2MASK_YMATRIX.set(0, 2, -5.4470609e-07); 
		DETECTOR2MASK_YMATRIX.set(1, 2, 6.5823087e-10); 
		DETECTOR2MASK_YMATRIX.set(2, 2, -3.3125056e-13); 
		DETECTOR2MASK_YMATRIX.set(3, 2, 4.9872599e-17); 
		DETECTOR2MASK_YMATRIX.set(0, 3, 9.3976526e-11); 
		DETECTOR2MASK_YMATRIX.set(1, 3, -9.9429075e-14); 
		DETECTOR2MASK_YMATRIX.set(2, 3, 4.6194317e-17); 
		DETECTOR2MASK_YMATRIX.set(3, 3, -6.9398599e-21); 

		MASK2DETECTOR_XMATRIX = new  Matrix(4,4);

		MASK2DETECTOR_XMATRIX.set(0, 0, 2.1175631e+03); 
		MASK2DETECTOR_XMATRIX.set(1, 0, 1.2477610e-02); 
		MASK2DETECTOR_XMATRIX.set(2, 0, 5.1089885e-04); 
		MASK2DETECTOR_XMATRIX.set(3, 0, -1.2490842e-07); 
		MASK2DETECTOR_XMATRIX.set(0, 1, -9.4916671e+00); 
		MASK2DETECTOR_XMATRIX.set(1, 1, -1.9456966e-05); 
		MASK2DETECTOR_XMATRIX.set(2, 1, -1.5936762e-07); 
		MASK2DETECTOR_XMATRIX.set(3, 1, 5.3840693e-10); 
		MASK2DETECTOR_XMATRIX.set(0, 2, -5.2151524e-04); 
		MASK2DETECTOR_XMATRIX.set(1, 2, 2.0203727e-08); 
		MASK2DETECTOR_XMATRIX.set(2, 2, 3.4428813e-10); 
		MASK2DETECTOR_XMATRIX.set(3, 2, 1.4002014e-13); 
		MASK2DETECTOR_XMATRIX.set(0, 3, 1.2204195e-07); 
		MASK2DETECTOR_XMATRIX.set(1, 3, 5.1617850e-10); 
		MASK2DETECTOR_XMATRIX.set(2, 3, -2.4058795e-13); 
		MASK2DETECTOR_XMATRIX.set(3, 3, -3.1387979e-14); 
		
		MASK2DETECTOR_YMATRIX = new  Matrix(4,4);

		MASK2DETECTOR_YMATRIX.set(0, 0, 1.9935081e+03); 
		MASK2DETECTOR_YMATRIX.set(1, 0, 9.5077348e+00); 
		MASK2DETECTOR_YMATRIX.set(2, 0, 1.2619871e-05); 
		MASK2DETECTOR_YMATRIX.set(3, 0, 1.0124294e-07); 
		MASK2DETECTOR_YMATRIX.set(0, 1, -3.8544846e-03); 
		MASK2DETECTOR_YMATRIX.set(1, 1, 8.9257130e-04); 
		MASK2DETECTOR_YMATRIX.set(2, 1, -7.5830838e-08); 
		MASK2DETECTOR_YMATRIX.set(3, 1, 1.0285174e-10); 
		MASK2DETECTOR_YMATRIX.set(0, 2, 4.6171905e-07); 
		MASK2DETECTOR_YMATRIX.set(1, 2, 5.7619348e-07); 
		MASK2DETECTOR_YMATRIX.set(2, 2, 1.9001476e-10); 
		MASK2DETECTOR_YMATRIX.set(3, 2, -4.3643203e-12); 
		MASK2DETECTOR_YMATRIX.set(0, 3, 1.9746439e-07); 
		MASK2DETECTOR_YMATRIX.set(1, 3, 2.1266571e-10); 
		MASK2DETECTOR_YMATRIX.set(2, 3, 3.2006811e-12); 
		MASK2DETECTOR_YMATRIX.set(3, 3, -4.4629700e-14); 
		
		MASK2SKY_XMATRIX = new  Matrix(4,4);

		MASK2SKY_XMATRIX.set(0, 0, 2.9219152e-02); 
		MASK2SKY_XMATRIX.set(1, 0, -9.769229e-03); 
		MASK2SKY_XMATRIX.set(2, 0, -1.1707897e-07); 
		MASK2SKY_XMATRIX.set(3, 0, 3.1394966e-08); 
		MASK2SKY_XMATRIX.set(0, 1, 1.2092436e+00); 
		MASK2SKY_XMATRIX.set(1, 1, 1.1325983e-05); 
		MASK2SKY_XMATRIX.set(2, 1, -1.3766720e-08); 
		MASK2SKY_XMATRIX.set(3, 1, -3.5585514e-10); 
		MASK2SKY_XMATRIX.set(0, 2, 1.4378011e-05); 
		MASK2SKY_XMATRIX.set(1, 2, 7.4434644e-09); 
		MASK2SKY_XMATRIX.set(2, 2, 6.1716914e-11); 
		MASK2SKY_XMATRIX.set(3, 2, -8.7608306e-13); 
		MASK2SKY_XMATRIX.set(0, 3, -3.2467328e-08); 
		MASK2SKY_XMATRIX.set(1, 3, -4.8852409e-10); 
		MASK2SKY_XMATRIX.set(2, 3, -2.3998082e-14); 
		MASK2SKY_XMATRIX.set(3, 3, 1.6072177e-14); 
		
		MASK2SKY_YMATRIX = new  Matrix(4,4);

		MASK2SKY_YMATRIX.set(0, 0, -7.8949911e-02); 
		MASK2SKY_YMATRIX.set(1, 0, 1.2120125e+00); 
		MASK2SKY_YMATRIX.set(2, 0, -2.0192237e-06); 
		MASK2SKY_YMATRIX.set(3, 0, -3.0269920e-08); 
		MASK2SKY_YMATRIX.set(0, 1, 8.8157209e-03); 
		MASK2SKY_YMATRIX.set(1, 1, -1.7499480e-06); 
		MASK2SKY_YMATRIX.set(2, 1, 1.7173783e-09); 
		MASK2SKY_YMATRIX.set(3, 1, -7.7026850e-11); 
		MASK2SKY_YMATRIX.set(0, 2, 1.2739900e-07); 
		MASK2SKY_YMATRIX.set(1, 2, 2.3948541e-08); 
		MASK2SKY_YMATRIX.set(2, 2, 1.7580921e-11); 
		MASK2SKY_YMATRIX.set(3, 2, -6.2569913e-13); 
		MASK2SKY_YMATRIX.set(0, 3, -3.9163768e-09); 
		MASK2SKY_YMATRIX.set(1, 3, -7.9753486e-11); 
		MASK2SKY_YMATRIX.set(2, 3, 3.5190243e-13); 
		MASK2SKY_YMATRIX.set(3, 3, -1.6970172e-15); 
		
		SKY2MASK_XMATRIX = new  Matrix(4,4);

		SKY2MASK_XMATRIX.set(0, 0, -2.3358763e-02); 
		SKY2MASK_XMATRIX.set(1, 0, 6.6668864e-03); 
		SKY2MASK_XMATRIX.set(2, 0, 4.1833809e-08); 
		SKY2MASK_XMATRIX.set(3, 0, -1.4474518e-08); 
		SKY2MASK_XMATRIX.set(0, 1, 8.2691094e-01); 
		SKY2MASK_XMATRIX.set(1, 1, -6.5353166e-06); 
		SKY2MASK_XMATRIX.set(2, 1, 6.9662643e-09); 
		SKY2MASK_XMATRIX.set(3, 1, 1.3688049e-10); 
		SKY2MASK_XMATRIX.set(0, 2, -8.1706187e-06); 
		SKY2MASK_XMATRIX.set(1, 2, -3.5502605e-09); 
		SKY2MASK_XMATRIX.set(2, 2, -2.2064563e-11); 
		SKY2MASK_XMATRIX.set(3, 2, 2.8670435e-13); 
		SKY2MASK_XMATRIX.set(0, 3, 1.5564845e-08); 
		SKY2MASK_XMATRIX.set(1, 3, 1.9046400e-10); 
		SKY2MASK_XMATRIX.set(2, 3, -4.6031734e-15); 
		SKY2MASK_XMATRIX.set(3, 3, -4.2421250e-15); 
		
		SKY2MASK_YMATRIX = new  Matrix(4,4);

		SKY2MASK_YMATRIX.set(0, 0, 6.5339466e-02); 
		SKY2MASK_YMATRIX.set(1, 0, 8.2502600e-01); 
		SKY2MASK_YMATRIX.set(2, 0, 1.1565997e-06); 
		SKY2MASK_YMATRIX.set(3, 0, 1.4133574e-08); 
		SKY2MASK_YMATRIX.set(0, 1, -6.0146186e-03); 
		SKY2MASK_YMATRIX.set(1, 1, 9.9383946e-07); 
		SKY2MASK_YMATRIX.set(2, 1, -1.2353584e-09); 
		SKY2MASK_YMATRIX.set(3, 1, 2.9424480e-11); 
		SKY2MASK_YMATRIX.set(0, 2, -3.6868632e-08); 
		SKY2MASK_YMATRIX.set(1, 2, -1.1048686e-08); 
		SKY2MASK_YMATRIX.set(2, 2, -6.3522121e-12); 
		SKY2MASK_YMATRIX.set(3, 2, 1.9266237e-13); 
		SKY2MASK_YMATRIX.set(0, 3, 1.7959846e-09); 
		SKY2MASK_YMATRIX.set(1, 3, 3.0244104e-11); 
		SKY2MASK_YMATRIX.set(2, 3, -1.1461844e-13); 
		SKY2MASK_YMATRIX.set(3, 3, 4.5399885e-16); 
		

		
		polyHorizBinning = 1;
		polyVertBinning = 1;
	}
	
	/**
	 * Allocates fresh 4×4 zero matrices for all eight mappings. The V2 and V3 fillers call it
	 * first because set needs an existing matrix of at least that size. Assigning new objects also
	 * leaves any holder of the old matrices unaffected.
	 */
	public static void matricesInitVoidBongiovanniV3()
	{
		MASK2SKY_XMATRIX = new  Matrix(4,4);
		MASK2SKY_YMATRIX = new  Matrix(4,4);
		SKY2MASK_XMATRIX = new  Matrix(4,4);
		SKY2MASK_YMATRIX = new  Matrix(4,4);
		MASK2DETECTOR_XMATRIX = new  Matrix(4,4);
		MASK2DETECTOR_YMATRIX = new  Matrix(4,4);
		DETECTOR2MASK_XMATRIX = new  Matrix(4,4);
		DETECTOR2MASK_YMATRIX = new  Matrix(4,4);
	}
	
	/**
	 * Same as the 4×4 allocator, but every mapping becomes a 5×5 zero matrix.
	 */
	public static void matricesInitVoidBongiovanniV4()
	{
		MASK2SKY_XMATRIX = new  Matrix(5,5);
		MASK2SKY_YMATRIX = new  Matrix(5,5);
		SKY2MASK_XMATRIX = new  Matrix(5,5);
		SKY2MASK_YMATRIX = new  Matrix(5,5);
		MASK2DETECTOR_XMATRIX = new  Matrix(5,5);
		MASK2DETECTOR_YMATRIX = new  Matrix(5,5);
		DETECTOR2MASK_XMATRIX = new  Matrix(5,5);
		DETECTOR2MASK_YMATRIX = new  Matrix(5,5);
	}
	
	/**
	 * Allocates all eight matrices with the two given sizes, passing them to the Jama constructor
	 * in the order received. Every new cell starts at zero.
	 */
	public static void matricesInitVoidBongiovanniV5(int columns, int rows)
	{
		MASK2SKY_XMATRIX = new  Matrix(columns,rows);
		MASK2SKY_YMATRIX = new  Matrix(columns,rows);
		SKY2MASK_XMATRIX = new  Matrix(columns,rows);
		SKY2MASK_YMATRIX = new  Matrix(columns,rows);
		MASK2DETECTOR_XMATRIX = new  Matrix(columns,rows);
		MASK2DETECTOR_YMATRIX = new  Matrix(columns,rows);
		DETECTOR2MASK_XMATRIX = new  Matrix(columns,rows);
		DETECTOR2MASK_YMATRIX = new  Matrix(columns,rows);
	}
	
	/**
	 * Default coefficient set used by matricesInitFromNoFile. It allocates zero 4×4 matrices,
	 * overwrites all sixteen cells of each one, and sets the binning to 2.
	 */
	public static void matricesInitFromNoFileBongiovanniV3()
	{
		matricesInitVoidBongiovanniV3();

		DETECTOR2MASK_XMATRIX.set(0, 0,  2.0568625e+02); 
		DETECTOR2MASK_XMATRIX.set(1, 0, -2.0740479e-01); 
		DETECTOR2MASK_XMATRIX.set(2, 0,  1.8160058e-06); 
		DETECTOR2MASK_XMATRIX.set(3, 0, -5.5411866e-10); 
		DETECTOR2MASK_XMATRIX.set(0, 1,  2.3626723e-03); 
		DETECTOR2MASK_XMATRIX.set(1, 1,  9.2769677e-07); 
		DETECTOR2MASK_XMATRIX.set(2, 1, -5.7410110e-09); 
		DETECTOR2MASK_XMATRIX.set(3, 1,  1.8096980e-12); 
		DETECTOR2MASK_XMATRIX.set(0, 2,  2.0624341e-06); 
		DETECTOR2MASK_XMATRIX.set(1, 2, -4.8252873e-09); 
		DETECTOR2MASK_XMATRIX.set(2, 2,  4.9696044e-12); 
		DETECTOR2MASK_XMATRIX.set(3, 2, -1.5487167e-15); 
		DETECTOR2MASK_XMATRIX.set(0, 3, -7.1337610e-10); 
		DETECTOR2MASK_XMATRIX.set(1, 3,  1.4584944e-12); 
		DETECTOR2MASK_XMATRIX.set(2, 3, -1.3732926e-15); 
		DETECTOR2MASK_XMATRIX.set(3, 3,  4.2676575e-19); 
		
		DETECTOR2MASK_YMATRIX.set(0, 0,  2.2272697e+02); 
		DETECTOR2MASK_YMATRIX.set(1, 0, -4.7962168e-03); 
		DETECTOR2MASK_YMATRIX.set(2, 0,  2.8999341e-06); 
		DETECTOR2MASK_YMATRIX.set(3, 0, -2.3695162e-10); 
		DETECTOR2MASK_YMATRIX.set(0, 1, -2.0636134e-01); 
		DETECTOR2MASK_YMATRIX.set(1, 1,  1.0497855e-06); 
		DETECTOR2MASK_YMATRIX.set(2, 1, -1.1727829e-09); 
		DETECTOR2MASK_YMATRIX.set(3, 1,  3.9906516e-13); 
		DETECTOR2MASK_YMATRIX.set(0, 2, -1.4676799e-06); 
		DETECTOR2MASK_YMATRIX.set(1, 2, -1.3764159e-09); 
		DETECTOR2MASK_YMATRIX.set(2, 2,  1.3198767e-12); 
		DETECTOR2MASK_YMATRIX.set(3, 2, -3.8491327e-16); 
		DETECTOR2MASK_YMATRIX.set(0, 3, -2.9130997e-10); 
		DETECTOR2MASK_YMATRIX.set(1, 3,  3.9794191e-13); 
		DETECTOR2MASK_YMATRIX.set(2, 3, -4.0735589e-16); 
		DETECTOR2MASK_YMATRIX.set(3, 3,  1.2959700e-19); 
		
		MASK2DETECTOR_XMATRIX.set(0, 0,  1.0590177e+03); 
		MASK2DETECTOR_XMATRIX.set(1, 0, -4.7459727e+00); 
		MASK2DETECTOR_XMATRIX.set(2, 0, -2.6153200e-04); 
		MASK2DETECTOR_XMATRIX.set(3, 0,  5.7660507e-08); 
		MASK2DETECTOR_XMATRIX.set(0, 1, -5.9296658e-03); 
		MASK2DETECTOR_XMATRIX.set(1, 1,  2.8884169e-06); 
		MASK2DETECTOR_XMATRIX.set(2, 1, -8.7640458e-09); 
		MASK2DETECTOR_XMATRIX.set(3, 1, -8.1587958e-11); 
		MASK2DETECTOR_XMATRIX.set(0, 2,  2.5546162e-04); 
		MASK2DETECTOR_XMATRIX.set(1, 2, -8.2775591e-08); 
		MASK2DETECTOR_XMATRIX.set(2, 2,  2.3003852e-10); 
		MASK2DETECTOR_XMATRIX.set(3, 2,  2.5848082e-13); 
		MASK2DETECTOR_XMATRIX.set(0, 3,  4.5680566e-08); 
		MASK2DETECTOR_XMATRIX.set(1, 3,  6.3871493e-11); 
		MASK2DETECTOR_XMATRIX.set(2, 3, -2.1773161e-13); 
		MASK2DETECTOR_XMATRIX.set(3, 3,  7.0367963e-15); 
		
		MASK2DETECTOR_YMATRIX.set(0, 0,  9.9697059e+02); 
		MASK2DETECTOR_YMATRIX.set(1, 0, -1.9552234e-03); 
		MASK2DETECTOR_YMATRIX.set(2, 0,  2.3433619e-06); 
		MASK2DETECTOR_YMATRIX.set(3, 0,  1.0127002e-07); 
		MASK2DETECTOR_YMATRIX.set(0, 1, -4.7540413e+00); 
		MASK2DETECTOR_YMATRIX.set(1, 1, -4.4718129e-04); 
		MASK2DETECTOR_YMATRIX.set(2, 1, -2.9003954e-07); 
		MASK2DETECTOR_YMATRIX.set(3, 1, -4.7486460e-11); 
		MASK2DETECTOR_YMATRIX.set(0, 2,  7.6124339e-06); 
		MASK2DETECTOR_YMATRIX.set(1, 2, -3.0364171e-08); 
		MASK2DETECTOR_YMATRIX.set(2, 2,  6.6103066e-11); 
		MASK2DETECTOR_YMATRIX.set(3, 2,  1.2167299e-12); 
		MASK2DETECTOR_YMATRIX.set(0, 3, -4.4455513e-08); 
		MASK2DETECTOR_YMATRIX.set(1, 3, -5.1210610e-11); 
		MASK2DETECTOR_YMATRIX.set(2, 3,  2.4706022e-12); 
		MASK2DETECTOR_YMATRIX.set(3, 3,  2.2636350e-14); 
		
		SKY2MASK_XMATRIX.set(0, 0, -7.4576817e-04); 
		SKY2MASK_XMATRIX.set(1, 0, -8.2502850e-01); 
		SKY2MASK_XMATRIX.set(2, 0, -1.1433665e-06); 
		SKY2MASK_XMATRIX.set(3, 0, -1.3797088e-08); 
		SKY2MASK_XMATRIX.set(0, 1,  6.0122153e-03); 
		SKY2MASK_XMATRIX.set(1, 1, -1.0525913e-06); 
		SKY2MASK_XMATRIX.set(2, 1,  1.6420845e-09); 
		SKY2MASK_XMATRIX.set(3, 1, -2.2117470e-11); 
		SKY2MASK_XMATRIX.set(0, 2,  4.0008810e-08); 
		SKY2MASK_XMATRIX.set(1, 2,  1.1380058e-08); 
		SKY2MASK_XMATRIX.set(2, 2,  5.4020162e-12); 
		SKY2MASK_XMATRIX.set(3, 2, -2.3588950e-13); 
		SKY2MASK_XMATRIX.set(0, 3, -1.7202647e-09); 
		SKY2MASK_XMATRIX.set(1, 3, -2.7602186e-11); 
		SKY2MASK_XMATRIX.set(2, 3,  1.0218315e-13); 
		SKY2MASK_XMATRIX.set(3, 3, -7.8710781e-16); 
		
		SKY2MASK_YMATRIX.set(0, 0, -9.3787992e-03); 
		SKY2MASK_YMATRIX.set(1, 0,  6.7620054e-03); 
		SKY2MASK_YMATRIX.set(2, 0,  9.4835681e-07); 
		SKY2MASK_YMATRIX.set(3, 0, -1.7248864e-08); 
		SKY2MASK_YMATRIX.set(0, 1,  8.2919729e-01); 
		SKY2MASK_YMATRIX.set(1, 1, -4.8319207e-06); 
		SKY2MASK_YMATRIX.set(2, 1, -7.4027439e-08); 
		SKY2MASK_YMATRIX.set(3, 1,  8.4340050e-11); 
		SKY2MASK_YMATRIX.set(0, 2, -1.3881432e-05); 
		SKY2MASK_YMATRIX.set(1, 2, -1.3366360e-08); 
		SKY2MASK_YMATRIX.set(2, 2,  1.7632446e-10); 
		SKY2MASK_YMATRIX.set(3, 2,  5.9909688e-13); 
		SKY2MASK_YMATRIX.set(0, 3, -1.6750698e-08); 
		SKY2MASK_YMATRIX.set(1, 3,  1.0663595e-10); 
		SKY2MASK_YMATRIX.set(2, 3,  1.1200374e-12); 
		SKY2MASK_YMATRIX.set(3, 3, -1.7397755e-15); 
		
		MASK2SKY_XMATRIX.set(0, 0, -9.3914740e-04); 
		MASK2SKY_XMATRIX.set(1, 0,  1.2063231e+00); 
		MASK2SKY_XMATRIX.set(2, 0,  2.5289075e-05); 
		MASK2SKY_XMATRIX.set(3, 0,  1.8387354e-08); 
		MASK2SKY_XMATRIX.set(0, 1,  9.8825809e-03); 
		MASK2SKY_XMATRIX.set(1, 1, -8.3091400e-06); 
		MASK2SKY_XMATRIX.set(2, 1, -2.6728514e-08); 
		MASK2SKY_XMATRIX.set(3, 1,  2.9954470e-10); 
		MASK2SKY_XMATRIX.set(0, 2, -1.0423610e-06); 
		MASK2SKY_XMATRIX.set(1, 2,  1.3811130e-07); 
		MASK2SKY_XMATRIX.set(2, 2, -4.9965601e-10); 
		MASK2SKY_XMATRIX.set(3, 2, -2.6126845e-12); 
		MASK2SKY_XMATRIX.set(0, 3, -3.6472093e-08); 
		MASK2SKY_XMATRIX.set(1, 3,  2.2261232e-10); 
		MASK2SKY_XMATRIX.set(2, 3,  1.7538426e-12); 
		MASK2SKY_XMATRIX.set(3, 3, -7.5943944e-15); 
		
		MASK2SKY_YMATRIX.set(0, 0, -8.7050103e-04); 
		MASK2SKY_YMATRIX.set(1, 0,  8.7915836e-03); 
		MASK2SKY_YMATRIX.set(2, 0,  2.1169169e-07); 
		MASK2SKY_YMATRIX.set(3, 0, -3.3987013e-09); 
		MASK2SKY_YMATRIX.set(0, 1, -1.2120081e+00); 
		MASK2SKY_YMATRIX.set(1, 1,  1.8636744e-06); 
		MASK2SKY_YMATRIX.set(2, 1, -2.4768121e-08); 
		MASK2SKY_YMATRIX.set(3, 1,  7.2179471e-11); 
		MASK2SKY_YMATRIX.set(0, 2, -2.0055717e-06); 
		MASK2SKY_YMATRIX.set(1, 2,  3.7116161e-09); 
		MASK2SKY_YMATRIX.set(2, 2,  1.0450234e-11); 
		MASK2SKY_YMATRIX.set(3, 2,  2.8870642e-13); 
		MASK2SKY_YMATRIX.set(0, 3,  2.9535087e-08); 
		MASK2SKY_YMATRIX.set(1, 3,  5.8147954e-11); 
		MASK2SKY_YMATRIX.set(2, 3,  7.6290302e-13); 
		MASK2SKY_YMATRIX.set(3, 3,  2.9600072e-15); 
		
		
		// This binning differs from V1 and V2, which both set 1. mappingBinningToMDP writes it
		// next to the matrices, so a reloaded project keeps the binning paired with its
		// coefficients.
		polyHorizBinning = 2;
		polyVertBinning = 2;
	}
	
	/**
	 * Same layout as V3, and the four sky mappings carry the same coefficients as V3. The four
	 * detector mappings differ, and the binning is 1 instead of 2.
	 */
	public static void matricesInitFromNoFileBongiovanniV2() 
	{
		matricesInitVoidBongiovanniV3();
				
		DETECTOR2MASK_XMATRIX.set(0, 0, 2.0570172e+02); 
		DETECTOR2MASK_XMATRIX.set(1, 0, -1.0384339e-01); 
		DETECTOR2MASK_XMATRIX.set(2, 0, 5.2452059e-07); 
		DETECTOR2MASK_XMATRIX.set(3, 0, -8.0041058e-11); 
		DETECTOR2MASK_XMATRIX.set(0, 1, 1.0446495e-03); 
		DETECTOR2MASK_XMATRIX.set(1, 1, 5.0768971e-07); 
		DETECTOR2MASK_XMATRIX.set(2, 1, -8.5616054e-10); 
		DETECTOR2MASK_XMATRIX.set(3, 1, 1.3389948e-13); 
		DETECTOR2MASK_XMATRIX.set(0, 2, 5.8337419e-07); 
		DETECTOR2MASK_XMATRIX.set(1, 2, -7.3390622e-10); 
		DETECTOR2MASK_XMATRIX.set(2, 2, 3.7692560e-13); 
		DETECTOR2MASK_XMATRIX.set(3, 2, -5.8378117e-17); 
		DETECTOR2MASK_XMATRIX.set(0, 3, -9.9274216e-11); 
		DETECTOR2MASK_XMATRIX.set(1, 3, 1.0986509e-13); 
		DETECTOR2MASK_XMATRIX.set(2, 3, -5.2515138e-17); 
		DETECTOR2MASK_XMATRIX.set(3, 3, 8.1184295e-21); 
		
		DETECTOR2MASK_YMATRIX.set(0, 0, 2.2278642e+02); 
		DETECTOR2MASK_YMATRIX.set(1, 0, -2.3356008e-03); 
		DETECTOR2MASK_YMATRIX.set(2, 0, 3.6731530e-07); 
		DETECTOR2MASK_YMATRIX.set(3, 0, 6.7614240e-11); 
		DETECTOR2MASK_YMATRIX.set(0, 1, -1.0374876e-01); 
		DETECTOR2MASK_YMATRIX.set(1, 1, 9.0201759e-07); 
		DETECTOR2MASK_YMATRIX.set(2, 1, 2.0441458e-10); 
		DETECTOR2MASK_YMATRIX.set(3, 1, -1.2036172e-13); 
		DETECTOR2MASK_YMATRIX.set(0, 2, -1.4411251e-08); 
		DETECTOR2MASK_YMATRIX.set(1, 2, -6.4361150e-10); 
		DETECTOR2MASK_YMATRIX.set(2, 2, -1.9526608e-14); 
		DETECTOR2MASK_YMATRIX.set(3, 2, 5.0503527e-17); 
		DETECTOR2MASK_YMATRIX.set(0, 3, -7.9705139e-11); 
		DETECTOR2MASK_YMATRIX.set(1, 3, 8.1755358e-14); 
		DETECTOR2MASK_YMATRIX.set(2, 3, 2.4748137e-18); 
		DETECTOR2MASK_YMATRIX.set(3, 3, -6.3402493e-21); 
		
		MASK2DETECTOR_XMATRIX.set(0, 0, 2.1174324e+03); 
		MASK2DETECTOR_XMATRIX.set(1, 0, -9.4690270e+00); 
		MASK2DETECTOR_XMATRIX.set(2, 0, -6.0608130e-04); 
		MASK2DETECTOR_XMATRIX.set(3, 0, -2.7201112e-07); 
		MASK2DETECTOR_XMATRIX.set(0, 1, -1.3359103e-02); 
		MASK2DETECTOR_XMATRIX.set(1, 1, -3.9806809e-06); 
		MASK2DETECTOR_XMATRIX.set(2, 1, 1.2974889e-07); 
		MASK2DETECTOR_XMATRIX.set(3, 1, 9.5256486e-10); 
		MASK2DETECTOR_XMATRIX.set(0, 2, 5.1811107e-04); 
		MASK2DETECTOR_XMATRIX.set(1, 2, -1.3361947e-06); 
		MASK2DETECTOR_XMATRIX.set(2, 2, 4.6890262e-09); 
		MASK2DETECTOR_XMATRIX.set(3, 2, 1.9769722e-11); 
		MASK2DETECTOR_XMATRIX.set(0, 3, 1.6458211e-07); 
		MASK2DETECTOR_XMATRIX.set(1, 3, 5.0091527e-10); 
		MASK2DETECTOR_XMATRIX.set(2, 3, -7.0086995e-12); 
		MASK2DETECTOR_XMATRIX.set(3, 3, -3.4844809e-14); 
		
		MASK2DETECTOR_YMATRIX.set(0, 0, 1.9935087e+03); 
		MASK2DETECTOR_YMATRIX.set(1, 0, -3.8904424e-03); 
		MASK2DETECTOR_YMATRIX.set(2, 0, 4.8669476e-07); 
		MASK2DETECTOR_YMATRIX.set(3, 0, 1.9808564e-07); 
		MASK2DETECTOR_YMATRIX.set(0, 1, -9.5076972e+00); 
		MASK2DETECTOR_YMATRIX.set(1, 1, -8.9162476e-04); 
		MASK2DETECTOR_YMATRIX.set(2, 1, -5.8324405e-07); 
		MASK2DETECTOR_YMATRIX.set(3, 1, -2.7684080e-10); 
		MASK2DETECTOR_YMATRIX.set(0, 2, 1.2605824e-05); 
		MASK2DETECTOR_YMATRIX.set(1, 2, -7.1164996e-08); 
		MASK2DETECTOR_YMATRIX.set(2, 2, 1.9156610e-10); 
		MASK2DETECTOR_YMATRIX.set(3, 2, 3.0965474e-12); 
		MASK2DETECTOR_YMATRIX.set(0, 3, -1.0789873e-07); 
		MASK2DETECTOR_YMATRIX.set(1, 3, -2.7068298e-10); 
		MASK2DETECTOR_YMATRIX.set(2, 3, 5.6149768e-12); 
		MASK2DETECTOR_YMATRIX.set(3, 3, 5.6011137e-14); 
		
		SKY2MASK_XMATRIX.set(0, 0, -7.4576817e-04); 
		SKY2MASK_XMATRIX.set(1, 0, -8.2502850e-01); 
		SKY2MASK_XMATRIX.set(2, 0, -1.1433665e-06); 
		SKY2MASK_XMATRIX.set(3, 0, -1.3797088e-08); 
		SKY2MASK_XMATRIX.set(0, 1, 6.0122153e-03); 
		SKY2MASK_XMATRIX.set(1, 1, -1.0525913e-06); 
		SKY2MASK_XMATRIX.set(2, 1, 1.6420845e-09); 
		SKY2MASK_XMATRIX.set(3, 1, -2.2117470e-11); 
		SKY2MASK_XMATRIX.set(0, 2, 4.0008810e-08); 
		SKY2MASK_XMATRIX.set(1, 2, 1.1380058e-08); 
		SKY2MASK_XMATRIX.set(2, 2, 5.4020162e-12); 
		SKY2MASK_XMATRIX.set(3, 2, -2.3588950e-13); 
		SKY2MASK_XMATRIX.set(0, 3, -1.7202647e-09); 
		SKY2MASK_XMATRIX.set(1, 3, -2.7602186e-11); 
		SKY2MASK_XMATRIX.set(2, 3, 1.0218315e-13); 
		SKY2MASK_XMATRIX.set(3, 3, -7.8710781e-16); 
		
		SKY2MASK_YMATRIX.set(0, 0, -9.3787992e-03); 
		SKY2MASK_YMATRIX.set(1, 0, 6.7620054e-03); 
		SKY2MASK_YMATRIX.set(2, 0, 9.4835681e-07); 
		SKY2MASK_YMATRIX.set(3, 0, -1.7248864e-08); 
		SKY2MASK_YMATRIX.set(0, 1, 8.2919729e-01); 
		SKY2MASK_YMATRIX.set(1, 1, -4.8319207e-06); 
		SKY2MASK_YMATRIX.set(2, 1, -7.4027439e-08); 
		SKY2MASK_YMATRIX.set(3, 1, 8.4340050e-11); 
		SKY2MASK_YMATRIX.set(0, 2, -1.3881432e-05); 
		SKY2MASK_YMATRIX.set(1, 2, -1.3366360e-08); 
		SKY2MASK_YMATRIX.set(2, 2, 1.7632446e-10); 
		SKY2MASK_YMATRIX.set(3, 2, 5.9909688e-13); 
		SKY2MASK_YMATRIX.set(0, 3, -1.6750698e-08); 
		SKY2MASK_YMATRIX.set(1, 3, 1.0663595e-10); 
		SKY2MASK_YMATRIX.set(2, 3, 1.1200374e-12); 
		SKY2MASK_YMATRIX.set(3, 3, -1.7397755e-15); 
		
		MASK2SKY_XMATRIX.set(0, 0, -9.3914740e-04); 
		MASK2SKY_XMATRIX.set(1, 0, 1.2063231e+00); 
		MASK2SKY_XMATRIX.set(2, 0, 2.5289075e-05); 
		MASK2SKY_XMATRIX.set(3, 0, 1.8387354e-08); 
		MASK2SKY_XMATRIX.set(0, 1, 9.8825809e-03); 
		MASK2SKY_XMATRIX.set(1, 1, -8.3091400e-06); 
		MASK2SKY_XMATRIX.set(2, 1, -2.6728514e-08); 
		MASK2SKY_XMATRIX.set(3, 1, 2.9954470e-10); 
		MASK2SKY_XMATRIX.set(0, 2, -1.0423610e-06); 
		MASK2SKY_XMATRIX.set(1, 2, 1.3811130e-07); 
		MASK2SKY_XMATRIX.set(2, 2, -4.9965601e-10); 
		MASK2SKY_XMATRIX.set(3, 2, -2.6126845e-12); 
		MASK2SKY_XMATRIX.set(0, 3, -3.6472093e-08); 
		MASK2SKY_XMATRIX.set(1, 3, 2.2261232e-10); 
		MASK2SKY_XMATRIX.set(2, 3, 1.7538426e-12); 
		MASK2SKY_XMATRIX.set(3, 3, -7.5943944e-15); 
		
		MASK2SKY_YMATRIX.set(0, 0, -8.7050103e-04); 
		MASK2SKY_YMATRIX.set(1, 0, 8.7915836e-03); 
		MASK2SKY_YMATRIX.set(2, 0, 2.1169169e-07); 
		MASK2SKY_YMATRIX.set(3, 0, -3.3987013e-09); 
		MASK2SKY_YMATRIX.set(0, 1, -1.2120081e+00); 
		MASK2SKY_YMATRIX.set(1, 1, 1.8636744e-06); 
		MASK2SKY_YMATRIX.set(2, 1, -2.4768121e-08); 
		MASK2SKY_YMATRIX.set(3, 1, 7.2179471e-11); 
		MASK2SKY_YMATRIX.set(0, 2, -2.0055717e-06); 
		MASK2SKY_YMATRIX.set(1, 2, 3.7116161e-09); 
		MASK2SKY_YMATRIX.set(2, 2, 1.0450234e-11); 
		MASK2SKY_YMATRIX.set(3, 2, 2.8870642e-13); 
		MASK2SKY_YMATRIX.set(0, 3, 2.9535087e-08); 
		MASK2SKY_YMATRIX.set(1, 3, 5.8147954e-11); 
		MASK2SKY_YMATRIX.set(2, 3, 7.6290302e-13); 
		MASK2SKY_YMATRIX.set(3, 3, 2.9600072e-15); 
		
		polyHorizBinning = 1;
		polyVertBinning = 1;
	}

	/**
	 * Returns a new two-element array with the X mapping at index 0 and the Y mapping at index 1.
	 * The matrices are the stored objects, not copies, so calling set on them changes the store.
	 */
	public static Matrix[] getDetector2MaskMatrices()
	{
		Matrix[] ret = new Matrix[2];
		ret[0] = DETECTOR2MASK_XMATRIX;
		ret[1] = DETECTOR2MASK_YMATRIX;
		return ret;
	}
	
	/**
	 * Same layout as the other getters: index 0 holds X, index 1 holds Y, and the matrix objects
	 * are shared with the store.
	 */
	public static Matrix[] getMask2DetectorMatrices()
	{
		Matrix[] ret = new Matrix[2];
		ret[0] = MASK2DETECTOR_XMATRIX;
		ret[1] = MASK2DETECTOR_YMATRIX;
		return ret;
	}
	
	/**
	 * Index 0 is the sky-to-mask X matrix and index 1 the Y matrix; both are the live stored
	 * objects.
	 */
	public static Matrix[] getSky2MaskMatrices()
	{
		Matrix[] ret = new Matrix[2];
		ret[0] = SKY2MASK_XMATRIX;
		ret[1] = SKY2MASK_YMATRIX;
		return ret;
	}
	
	/**
	 * Index 0 is the mask-to-sky X matrix and index 1 the Y matrix; both are the live stored
	 * objects.
	 */
	public static Matrix[] getMask2SkyMatrices()
	{
		Matrix[] ret = new Matrix[2];
		ret[0] = MASK2SKY_XMATRIX;
		ret[1] = MASK2SKY_YMATRIX;
		return ret;
	}

	//toXML
	public static org.w3c.dom.Element detectorToMDP(org.w3c.dom.Document doc)
	{
		// Builds a Detector element with one child per polygon, in the order CCD1Poly, CCD2Poly,
		// CCD1ShufflingPoly, CCD2ShufflingPoly, ObscurationPoly. Each child carries a count
		// attribute and one Point, with x and y children, per vertex. All five polygon fields must
		// be non-null when this runs.
		org.w3c.dom.Element ret = doc.createElement("Detector");
		
		org.w3c.dom.Element ccd1PolyNode = doc.createElement("CCD1Poly");
		// polygonPointsFromMDPNode sizes its array from this count attribute, so it must equal the
		// number of Point children written below.
		ccd1PolyNode.setAttribute("count", Integer.toString(ccd1PolyPoints.length));
		for (int i = 0; i < ccd1PolyPoints.length; i++)
		{
			Element pointNode = doc.createElement("Point");
		
			Element xPointNode = doc.createElement("x");
			// Double.toString produces text that Double.parseDouble reads back to the same double,
			// so a save and load cycle keeps coordinates exact.
			xPointNode.setTextContent(Double.toString(ccd1PolyPoints[i].getX()));
			pointNode.appendChild(xPointNode);
			
			Element yPointNode = doc.createElement("y");
			yPointNode.setTextContent(Double.toString(ccd1PolyPoints[i].getY()));
			pointNode.appendChild(yPointNode);
			
			ccd1PolyNode.appendChild(pointNode);
		}
		
		org.w3c.dom.Element ccd2PolyNode = doc.createElement("CCD2Poly");
		ccd2PolyNode.setAttribute("count", Integer.toString(ccd2PolyPoints.length));
		for (int i = 0; i < ccd2PolyPoints.length; i++)
		{
			Element pointNode = doc.createElement("Point");
		
			Element xPointNode = doc.createElement("x");
			xPointNode.setTextContent(Double.toString(ccd2PolyPoints[i].getX()));
			pointNode.appendChild(xPointNode);
			
			Element yPointNode = doc.createElement("y");
			yPointNode.setTextContent(Double.toString(ccd2PolyPoints[i].getY()));
			pointNode.appendChild(yPointNode);
			
			ccd2PolyNode.appendChild(pointNode);
		}

		org.w3c.dom.Element ccd1ShufflingPolyNode = doc.createElement("CCD1ShufflingPoly");
		ccd1ShufflingPolyNode.setAttribute("count", Integer.toString(ccd1ShufflingPolyPoints.length));
		for (int i = 0; i < ccd1ShufflingPolyPoints.length; i++)
		{
			Element pointNode = doc.createElement("Point");
		
			Element xPointNode = doc.createElement("x");
			xPointNode.setTextContent(Double.toString(ccd1ShufflingPolyPoints[i].getX()));
			pointNode.appendChild(xPointNode);
			
			Element yPointNode = doc.createElement("y");
			yPointNode.setTextContent(Double.toString(ccd1ShufflingPolyPoints[i].getY()));
			pointNode.appendChild(yPointNode);
			
			ccd1ShufflingPolyNode.appendChild(pointNode);
		}
		
		org.w3c.dom.Element ccd2ShufflingPolyNode = doc.createElement("CCD2ShufflingPoly");
		ccd2ShufflingPolyNode.setAttribute("count", Integer.toString(ccd2ShufflingPolyPoints.length));
		for (int i = 0; i < ccd2ShufflingPolyPoints.length; i++)
		{
			Element pointNode = doc.createElement("Point");
		
			Element xPointNode = doc.createElement("x");
			xPointNode.setTextContent(Double.toString(ccd2ShufflingPolyPoints[i].getX()));
			pointNode.appendChild(xPointNode);
			
			Element yPointNode = doc.createElement("y");
			yPointNode.setTextContent(Double.toString(ccd2ShufflingPolyPoints[i].getY()));
			pointNode.appendChild(yPointNode);
			
			ccd2ShufflingPolyNode.appendChild(pointNode);
		}

		org.w3c.dom.Element obscurationPolyNode = doc.createElement("ObscurationPoly");
		obscurationPolyNode.setAttribute("count", Integer.toString(obscurationPolyPoints.length));
		for (int i = 0; i < obscurationPolyPoints.length; i++)
		{
			Element pointNode = doc.createElement("Point");
		
			Element xPointNode = doc.createElement("x");
			xPointNode.setTextContent(Double.toString(obscurationPolyPoints[i].getX()));
			pointNode.appendChild(xPointNode);
			
			Element yPointNode = doc.createElement("y");
			yPointNode.setTextContent(Double.toString(obscurationPolyPoints[i].getY()));
			pointNode.appendChild(yPointNode);
			
			obscurationPolyNode.appendChild(pointNode);
		}
		
		
		// The children are attached only after all of them are built. This sets their order in the
		// file, although detectorFromMDPNode matches them by name.
		ret.appendChild(ccd1PolyNode);
		ret.appendChild(ccd2PolyNode);
		ret.appendChild(ccd1ShufflingPolyNode);
		ret.appendChild(ccd2ShufflingPolyNode);
		ret.appendChild(obscurationPolyNode);
		
		return ret;
		
	}

	/**
	 * Serialises one matrix as an element named by tag, with rows and columns attributes, one row
	 * child per row index and one element child per column index. For example, a 4×4 matrix yields
	 * 4 row nodes of 4 element nodes each, 16 values in all.
	 */
	public static org.w3c.dom.Element matrixToMDP(org.w3c.dom.Document doc, String tag, Matrix matrix)
	{
		
		org.w3c.dom.Element ret = doc.createElement(tag);
		ret.setAttribute("rows", Integer.toString(matrix.getRowDimension()));
		ret.setAttribute("columns", Integer.toString(matrix.getColumnDimension()));
		for (int i = 0; i < matrix.getRowDimension(); i++)
		{
			org.w3c.dom.Element rowNode = doc.createElement("row");
			// Indices are stored explicitly, so matrixFromMDPNode places each value by its
			// attributes rather than by its position in the file.
			rowNode.setAttribute("index", Integer.toString(i));
			for (int j = 0; j < matrix.getColumnDimension(); j++)
			{
				org.w3c.dom.Element factorNode = doc.createElement("element");
				factorNode.setAttribute("index", Integer.toString(j));
				factorNode.setTextContent(Double.toString(matrix.get(i, j)));
				rowNode.appendChild(factorNode);
			}
			ret.appendChild(rowNode);
			
		}
			
		return ret;
	}

	/**
	 * Appends the MOSFOV node directly onto the given root instead of returning it. This matches
	 * generalFromMDPNode, which looks for MOSFOV among the root's own children.
	 */
	public static void generalToMDP(org.w3c.dom.Document doc, org.w3c.dom.Element root)
	{
		
		org.w3c.dom.Element mosFovNode = doc.createElement("MOSFOV");
		org.w3c.dom.Element mosFovWidth = doc.createElement("width");
		mosFovWidth.setTextContent(Double.toString(MOSFOVWidthInArcsecs));
		mosFovNode.appendChild(mosFovWidth);
		org.w3c.dom.Element mosFovHeight = doc.createElement("height");
		mosFovHeight.setTextContent(Double.toString(MOSFOVHeightInArcsecs));
		mosFovNode.appendChild(mosFovHeight);
		
		root.appendChild(mosFovNode);
	}
	
	
	/**
	 * Builds the MaskFOV element from the mask fields and from two values owned by
	 * ManufacturingParamStore. plateFromMDPNode reads all of them back by the same tag names.
	 */
	public static org.w3c.dom.Element plateToMDP(org.w3c.dom.Document doc)
	{
		org.w3c.dom.Element ret = doc.createElement("MaskFOV");
		
			org.w3c.dom.Element widthNode = doc.createElement("Width");
			widthNode.setTextContent(Double.toString(MaskWidthInMM));
			ret.appendChild(widthNode);
			
			org.w3c.dom.Element heightNode = doc.createElement("Height");
			heightNode.setTextContent(Double.toString(MaskHeightInMM));
			ret.appendChild(heightNode);
			
			org.w3c.dom.Element extraWidthNode = doc.createElement("ExtraWidth");
			extraWidthNode.setTextContent(Double.toString(MaskFrameExtraWidth));
			ret.appendChild(extraWidthNode);
			
			org.w3c.dom.Element extraHeightNode = doc.createElement("ExtraHeight");
			extraHeightNode.setTextContent(Double.toString(MaskFrameExtraHeight));
			ret.appendChild(extraHeightNode);
			
			org.w3c.dom.Element offsetNode = doc.createElement("Offset");
			
				org.w3c.dom.Element offsetXNode = doc.createElement("x");
				offsetXNode.setTextContent(Double.toString(MaskOffsetXInMM));
				offsetNode.appendChild(offsetXNode);
				
				org.w3c.dom.Element offsetYNode = doc.createElement("y");
				offsetYNode.setTextContent(Double.toString(MaskOffsetYInMM));
				offsetNode.appendChild(offsetYNode);
			
			ret.appendChild(offsetNode);
		
			// Written from ManufacturingParamStore, so saving a project also captures that store's
			// current separation and temperature.
			org.w3c.dom.Element minSepNode = doc.createElement("MinimumSlitSeparation");
			minSepNode.setTextContent(Double.toString(ManufacturingParamStore.MINIMUM_SLIT_SEPARATION_INMM));
			ret.appendChild(minSepNode);
				
			org.w3c.dom.Element fabTempNode = doc.createElement("FabricationTemperature");
			fabTempNode.setTextContent(Double.toString(ManufacturingParamStore.MANUFACTURING_TEMPERATURE_INCELSIUS));
			ret.appendChild(fabTempNode);
			
			org.w3c.dom.Element posAngleNode = doc.createElement("PositionAngle");
			posAngleNode.setTextContent(Double.toString(MaskOrientationInDegrees));
			ret.appendChild(posAngleNode);
			
		return ret;
		
	}
	
	
	/**
	 * Writes the binning node first and then the eight matrix nodes into the given element; it
	 * always returns true.
	 */
	public static boolean matricesToMDPNode(org.w3c.dom.Document doc, org.w3c.dom.Element element)
	{
   	
		org.w3c.dom.Element mappingBinning = mappingBinningToMDP(doc);
		element.appendChild(mappingBinning);
		
		// The boolean result is discarded, since matrixToMDPNode only ever returns true.
		matrixToMDPNode(doc,element);
		
		return true;
	}
	
	/**
	 * Appends the eight mapping matrices as X and Y pairs for detector-to-mask, mask-to-detector,
	 * mask-to-sky and sky-to-mask. The tag names must stay identical to those tested in
	 * polyFromMDPNode, which compares them case-insensitively.
	 */
	public static boolean matrixToMDPNode(org.w3c.dom.Document doc, org.w3c.dom.Element element)
	{
		//detector to mask
		org.w3c.dom.Element detector2MaskX = matrixToMDP(doc, "Detector2MaskXMapping", DETECTOR2MASK_XMATRIX);
		element.appendChild(detector2MaskX);
		org.w3c.dom.Element detector2MaskY = matrixToMDP(doc, "Detector2MaskYMapping", DETECTOR2MASK_YMATRIX);
		element.appendChild(detector2MaskY);
		
		//mask to detector
		org.w3c.dom.Element mask2DetectorX = matrixToMDP(doc, "Mask2DetectorXMapping", MASK2DETECTOR_XMATRIX);
		element.appendChild(mask2DetectorX);
		org.w3c.dom.Element mask2DetectorY = matrixToMDP(doc, "Mask2DetectorYMapping", MASK2DETECTOR_YMATRIX);
		element.appendChild(mask2DetectorY);
	
		//mask2sky
		org.w3c.dom.Element mask2SkyX = matrixToMDP(doc, "Mask2SkyXMapping", MASK2SKY_XMATRIX);
		element.appendChild(mask2SkyX);
		org.w3c.dom.Element mask2SkyY = matrixToMDP(doc, "Mask2SkyYMapping", MASK2SKY_YMATRIX);
		element.appendChild(mask2SkyY);
		
		//sky2mask
		org.w3c.dom.Element sky2MaskX = matrixToMDP(doc, "Sky2MaskXMapping", SKY2MASK_XMATRIX);
		element.appendChild(sky2MaskX);
		org.w3c.dom.Element sky2MaskY = matrixToMDP(doc, "Sky2MaskYMapping", SKY2MASK_YMATRIX);
		element.appendChild(sky2MaskY);
	
	return true;
	
	}//matrixToMDPNode
	
	
	
	/**
	 * Assembles the Instrument element in this order: MOSFOV, MaskFOV when the editor has a mask
	 * field of view, Detector, then binning and matrices. With includeDebug, a Debug child built
	 * by the editor is nested inside MaskFOV and Detector. The readers skip it, because they only
	 * act on names they know.
	 */
	public static org.w3c.dom.Element toMDPNode(org.w3c.dom.Document doc, SlitEditor slitEditor, boolean includeDebug)
	{
	
		org.w3c.dom.Element ret = doc.createElement("Instrument");
		
			generalToMDP(doc, ret);
		
			// Without a mask field of view no MaskFOV node is written. On reading, the mask fields
			// then keep their previous values.
			if (slitEditor.getMaskFOV() != null)
			{	
				org.w3c.dom.Element plate = plateToMDP(doc);
				if (includeDebug)
				{
					org.w3c.dom.Element debugPlate= slitEditor.getMaskFOV().toXML(doc, "Debug");
					plate.appendChild(debugPlate);
				}
				
				ret.appendChild(plate);
			}
		
			org.w3c.dom.Element detector = detectorToMDP(doc);
			if (includeDebug)
			{
				org.w3c.dom.Element debugDetector= slitEditor.getDetectorFOV().toXML(doc, "Debug");
				detector.appendChild(debugDetector);
			}
			
		
			ret.appendChild(detector);
			
			// Matrices and binning go directly under Instrument, which is the node polyFromMDPNode
			// scans when fromMDPNode is called with polyFromMDP set.
			matricesToMDPNode(doc, ret);
		
		return ret;
	
	}


	/**
	 * Reads width and height from a MOSFOV child of the given node. A value that does not parse is
	 * replaced by 300 and logged, while a missing width or height leaves the field untouched. The
	 * degree fields are not refreshed here.
	 */
	public static void generalFromMDPNode(org.w3c.dom.Node node)
	{
	
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i<childNodes.getLength(); i++)
		{
			// Whitespace text nodes also appear among the children. Their names never match the
			// tags, so they are skipped.
			String nodeName = childNodes.item(i).getNodeName();
			
			//MOSFOV
			if ( nodeName.equalsIgnoreCase("MOSFOV"))
			{
				NodeList mosFovNodes = childNodes.item(i).getChildNodes();
				for (int j = 0; j < mosFovNodes.getLength(); j++)
				{
					String mosFovName = mosFovNodes.item(j).getNodeName();
					
					if (mosFovName.equalsIgnoreCase("width"))
					{
						try
						{
							MOSFOVWidthInArcsecs = Double.parseDouble( mosFovNodes.item(j).getTextContent());
						}
						catch(NumberFormatException e)
						{
							LogSystem.log.error(e.getLocalizedMessage(), null);
							
							String message = "The MOSFOVWidthInArcsecs value for the spectra be a valid double.\nThe value will be set to " + 300;
							LogSystem.log.warn(message, null);
							MOSFOVWidthInArcsecs = 300;
						}
					}
					
					if (mosFovName.equalsIgnoreCase("height"))
					{
						try
						{
							MOSFOVHeightInArcsecs = Double.parseDouble( mosFovNodes.item(j).getTextContent());
						}
						catch(NumberFormatException e)
						{
							LogSystem.log.error(e.getLocalizedMessage(), null);
							
							String message = "The MOSFOVHeightInArcsecs value for the spectra be a valid double.\nThe value will be set to " + 300;
							LogSystem.log.warn(message, null);
							MOSFOVHeightInArcsecs = 300;
						}
					}
				}
			}

		}
	}
	
	
	
	/**
	 * Reads one polygon element. The count attribute sizes the result, and Point children then
	 * fill it in document order. For example, count 3 with four Point children keeps the first
	 * three and parses but drops the fourth, while count 3 with two Point children leaves index 2
	 * null. A count that is zero, negative or unparsable returns null.
	 */
	private static Point2D.Double [] polygonPointsFromMDPNode( org.w3c.dom.Node node  )
	{
		int pointCount;
		// getNamedItem returns null when the attribute is absent, and this call then throws.
		// detectorFromMDPNode catches that, logs it, and keeps the previous polygon.
		String countStr = node.getAttributes().getNamedItem("count").getTextContent();
		
		try
		{
			pointCount = Integer.parseInt(countStr);
		}
		catch(NumberFormatException e)
		{
			LogSystem.log.error(e.getLocalizedMessage(), null);
			
			String message = "The number of points in the polygon must be a valid integer.\nThe value will be set to " + 0;
			LogSystem.log.warn(message, null);
			
			pointCount = 0; 
		}

		
		if (pointCount > 0)
		{
			Point2D.Double [] ret = new Point2D.Double[pointCount];
			Point2D.Double  newPoint ; 	
			org.w3c.dom.NodeList pointNodes = node.getChildNodes();
			//for each point 
			int count = 0;
			for (int k = 0; k<pointNodes.getLength(); k++)				
			{
				String pointNodesName = pointNodes.item(k).getNodeName();
				
				if ( pointNodesName.equalsIgnoreCase( "Point" ))
				{
					 // A fresh point is created for each Point node, so every array slot holds its
					 // own object. A coordinate whose child is missing keeps the constructor's
					 // 0.0.
					 newPoint = new Point2D.Double(); 
					 //for every coordinate inside this point
					org.w3c.dom.NodeList singlePointNodes = pointNodes.item(k).getChildNodes();
					
					for (int m = 0; m < singlePointNodes.getLength(); m++)
					{
						String singlePointNodeName = singlePointNodes.item(m).getNodeName();
						
						//x
						if (singlePointNodeName.equalsIgnoreCase("x"))
						{
							try
							{
								newPoint.x = Double.parseDouble( singlePointNodes.item(m).getTextContent());
							}
							catch(NumberFormatException e)
							{
								LogSystem.log.error(e.getLocalizedMessage(), null);
								
								String message = "The point x value for the Detector must be a valid double.\n" +
					 			"The value will be set to 0.0";
								LogSystem.log.warn(message, null);
								newPoint.x = 0;
							}
						}
						
						//y
						if (singlePointNodeName.equalsIgnoreCase("y"))
						{
							try
							{
								newPoint.y = Double.parseDouble( singlePointNodes.item(m).getTextContent());
							}
							catch(NumberFormatException e)
							{
								LogSystem.log.error(e.getLocalizedMessage(), null);
								
								String message = "The point y value for the Detector must be a valid double.\n" +
								"The value will be set to 0.0";
								LogSystem.log.warn(message, null);
								newPoint.y = 0;
							}
						}
					}//for every coordinate inside this point
						
					//store it, ignoring points beyond the declared count
					if (count < pointCount)
					{
						ret[count++] = newPoint;
					}
						
					newPoint = null;
					
				}//for each point
					
			}//node of single polygon
			
			return ret;
		}
		else
		{
			return null;
		}
	}
	
	
	/**
	 * Replaces each polygon field whose element is present and leaves the others unchanged, then
	 * refreshes the degree fields. It returns true only when both CCD outlines are non-null. The
	 * shuffling and obscuration polygons do not affect the result, even if they end up null.
	 */
	public static boolean detectorFromMDPNode(org.w3c.dom.Node node)
	{
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i<childNodes.getLength(); i++)
		{
			String nodeName = childNodes.item(i).getNodeName();
			
			// The try sits inside the loop, so a failure in one polygon is logged and the
			// remaining polygons are still read.
			try
			{
				if ( nodeName.equalsIgnoreCase("CCD1Poly"))
				{
					ccd1PolyPoints = polygonPointsFromMDPNode(childNodes.item(i));
				}
				else if ( nodeName.equalsIgnoreCase("CCD2Poly"))
				{
					ccd2PolyPoints = polygonPointsFromMDPNode(childNodes.item(i));
				}
				else if ( nodeName.equalsIgnoreCase("CCD1ShufflingPoly"))
				{
					ccd1ShufflingPolyPoints = polygonPointsFromMDPNode(childNodes.item(i));
				}
				else if ( nodeName.equalsIgnoreCase("CCD2ShufflingPoly"))
				{
					ccd2ShufflingPolyPoints = polygonPointsFromMDPNode(childNodes.item(i));
				}
				else if ( nodeName.equalsIgnoreCase("ObscurationPoly"))
				{
					obscurationPolyPoints = polygonPointsFromMDPNode(childNodes.item(i));
				}
			}
			catch (Exception e)
			{
				LogSystem.log.error("Error: en "+nodeName+" : "+e.getLocalizedMessage(), null);
			}
		}//for es el if importante porque no siempre existen los campos

		detectorInitRecalculations();
		
		
		// fromMDPNode treats false as an unreadable detector and reloads all five default
		// polygons.
		return ccd1PolyPoints != null && ccd2PolyPoints!=null;
		
	}
	
	//reads the horizontal and vertical binning of the mapping polynomials
	public static void mappingBinningFromMDPNode(org.w3c.dom.Node node)
	{
		// Horiz and Vert are parsed independently. A bad value becomes 1 and is logged, and a
		// missing one keeps the current binning.
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i<childNodes.getLength(); i++)
		{
			String nodeName = childNodes.item(i).getNodeName();
			
			//horiz
			if ( nodeName.equalsIgnoreCase("Horiz"))
			{
				try
				{
					polyHorizBinning = Double.parseDouble(childNodes.item(i).getTextContent());
				}
				catch(NumberFormatException e)
				{
					LogSystem.log.error(e.getLocalizedMessage(), null);
					
					String message = "The polyHorizBinning value for the spectra be a valid double.\nThe value will be set to " + 1.0;
					LogSystem.log.warn(message, null);
					polyHorizBinning = 1;
				}
			}
			
			//vert
			if ( nodeName.equalsIgnoreCase("Vert"))
			{
				try
				{
					polyVertBinning = Double.parseDouble(childNodes.item(i).getTextContent());
				}
				catch(NumberFormatException e)
				{
					LogSystem.log.error(e.getLocalizedMessage(), null);
					
					String message = "The polyVertBinning value for the spectra be a valid double.\nThe value will be set to " + 1.0;
					LogSystem.log.warn(message, null);
					polyVertBinning = 1;
				}
			}
			
		}
		
	}
	
	//writes the horizontal and vertical binning of the mapping polynomials
	public static org.w3c.dom.Element mappingBinningToMDP(org.w3c.dom.Document doc)
	{
		// This element name is the one polyFromMDPNode dispatches to mappingBinningFromMDPNode
		// when reading.
		org.w3c.dom.Element ret = doc.createElement("Detector2MaskMappingBinning");
		
			org.w3c.dom.Element horizNode = doc.createElement("Horiz");
			horizNode.setTextContent(Double.toString(polyHorizBinning));
			ret.appendChild(horizNode);
		
			org.w3c.dom.Element vertNode = doc.createElement("Vert");
			vertNode.setTextContent(Double.toString(polyVertBinning));
			ret.appendChild(vertNode);
			
		return ret;
	}
	
	
	/**
	 * Reads the MaskFOV children by name, in any order. A recognised value that fails to parse is
	 * logged and replaced by a fixed fallback: 300 for width, 410.06 for height, 5 for both
	 * margins, 0 for offsets and orientation, 5 for slit separation, and 30 for temperature.
	 * Absent children leave their fields unchanged.
	 */
	public static void plateFromMDPNode(org.w3c.dom.Node node)
	{
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i<childNodes.getLength(); i++)
		{
			String nodeName = childNodes.item(i).getNodeName();
			
			//width
			if ( nodeName.equalsIgnoreCase("Width"))
			{
				try
				{
					MaskWidthInMM = Double.parseDouble(childNodes.item(i).getTextContent());
				}
				catch(NumberFormatException e)
				{
					LogSystem.log.error(e.getLocalizedMessage(), null);
					
					String message = "The MaskWidthInMM value for the spectra be a valid double.\nThe value will be set to " + 300.0;
					LogSystem.log.warn(message, null);
					MaskWidthInMM = 300.0;
				}
			}
			//height
			if ( nodeName.equalsIgnoreCase("Height"))
			{
				try
				{
					MaskHeightInMM = Double.parseDouble(childNodes.item(i).getTextContent());
				}
				catch(NumberFormatException e)
				{
					LogSystem.log.error(e.getLocalizedMessage(), null);
					
					String message = "The MaskHeightInMM value for the spectra be a valid double.\nThe value will be set to " + 410.06;
					LogSystem.log.warn(message, null);
					MaskHeightInMM = 410.06;
				}
			}
			//extra width
			if ( nodeName.equalsIgnoreCase("ExtraWidth"))
			{
				try
				{
					MaskFrameExtraWidth = Double.parseDouble(childNodes.item(i).getTextContent());
				}
				catch(NumberFormatException e)
				{
					LogSystem.log.error(e.getLocalizedMessage(), null);
					
					String message = "The MaskFrameExtraWidth value for the spectra be a valid double.\nThe value will be set to " + 5.0;
					LogSystem.log.warn(message, null);
					MaskFrameExtraWidth = 5.0;
				}
			}
			//extra height
			if ( nodeName.equalsIgnoreCase("ExtraHeight"))
			{
				try
				{
					MaskFrameExtraHeight = Double.parseDouble(childNodes.item(i).getTextContent());
				}
				catch(NumberFormatException e)
				{
					LogSystem.log.error(e.getLocalizedMessage(), null);
					
					String message = "The MaskFrameExtraHeight value for the spectra be a valid double.\nThe value will be set to " + 5.0;
					LogSystem.log.warn(message, null);
					MaskFrameExtraHeight = 5.0;
				}
			}
			
			// Offset holds nested x and y children, read the same way as the MOSFOV pair.
			if ( nodeName.equalsIgnoreCase("Offset"))
			{
				NodeList offsetNodes = childNodes.item(i).getChildNodes();
				for (int j = 0; j < offsetNodes.getLength(); j++)
				{
					String offsetName = offsetNodes.item(j).getNodeName();
					
					if (offsetName.equalsIgnoreCase("x"))
					{
						try
						{
							MaskOffsetXInMM = Double.parseDouble( offsetNodes.item(j).getTextContent());
						}
						catch(NumberFormatException e)
						{
							LogSystem.log.error(e.getLocalizedMessage(), null);
							
							String message = "The MaskOffsetXInMM value must be a valid double.\n" +
				 			"The value will be set to 0.0";
							LogSystem.log.warn(message, null);
							MaskOffsetXInMM = 0;
						}
					}
					
					if (offsetName.equalsIgnoreCase("y"))
					{
						try
						{
							MaskOffsetYInMM = Double.parseDouble( offsetNodes.item(j).getTextContent());
						}
						catch(NumberFormatException e)
						{
							LogSystem.log.error(e.getLocalizedMessage(), null);
							
							String message = "The MaskOffsetYInMM value must be a valid double.\n" +
							"The value will be set to 0.0";
							LogSystem.log.warn(message, null);
							MaskOffsetYInMM = 0;
						}
					}
				}
			}
			
			//MinimumSlitSeparation
			if ( nodeName.equalsIgnoreCase("MinimumSlitSeparation"))
			{
				try
				{
					// These two values live in ManufacturingParamStore, so loading a mask plate
					// also changes that store's state.
					ManufacturingParamStore.MINIMUM_SLIT_SEPARATION_INMM = Double.parseDouble(childNodes.item(i).getTextContent());
				}
				catch(NumberFormatException e)
				{
					LogSystem.log.error(e.getLocalizedMessage(), null);
					
					String message = "The MINIMUM_SLIT_SEPARATION_INMM value must be a valid double.\n" +
					"The value will be set to 5.0";
					LogSystem.log.warn(message, null);
					ManufacturingParamStore.MINIMUM_SLIT_SEPARATION_INMM = 5;
				}
			}

			//FabricationTemperature
			if ( nodeName.equalsIgnoreCase("FabricationTemperature"))
			{
				try
				{
					ManufacturingParamStore.MANUFACTURING_TEMPERATURE_INCELSIUS = Double.parseDouble(childNodes.item(i).getTextContent());
				}
				catch(NumberFormatException e)
				{
					LogSystem.log.error(e.getLocalizedMessage(), null);
					
					String message = "The MANUFACTURING_TEMPERATURE_INCELSIUS value must be a valid double.\n" +
					"The value will be set to 30.0";
					LogSystem.log.warn(message, null);
					ManufacturingParamStore.MANUFACTURING_TEMPERATURE_INCELSIUS = 30;
				}
			}
			
			//PositionAngle
			if ( nodeName.equalsIgnoreCase("PositionAngle"))
			{
				try
				{
					MaskOrientationInDegrees = Double.parseDouble(childNodes.item(i).getTextContent());
				}
				catch(NumberFormatException e)
				{
					LogSystem.log.error(e.getLocalizedMessage(), null);
					
					String message = "The MaskOrientationInDegrees angle must be a valid double.\n" +
					"The value will be set to 0.0";
					LogSystem.log.warn(message, null);
					MaskOrientationInDegrees = 0;
				}
			}
			
		}

		
		
			
		
	}
	
	
	/**
	 * Builds a zero matrix of the size given by the rows and columns attributes, then fills cells
	 * from row and element children. Each value goes to the indices named by its index attributes
	 * rather than to its position, so cells absent from the file stay 0. A dimension that does not
	 * parse becomes 0 and is logged.
	 */
	public static Matrix matrixFromMDPNode(org.w3c.dom.Node node)
	{
		Matrix matrix = null;
		int i, j, rows, columns;
		
		NodeList childNodes = node.getChildNodes();
		
		try{
			columns = Integer.parseInt(node.getAttributes().getNamedItem("columns").getTextContent());
		}
		catch(NumberFormatException e)
		{
			LogSystem.log.error(e.getLocalizedMessage(), null);
			
			String message = "The columns number of the matrix must be a valid double.\nThe value will be set to " + 0;
			LogSystem.log.warn(message, null);
			columns = 0;
		}
		
		
		try{
			rows = Integer.parseInt(node.getAttributes().getNamedItem("rows").getTextContent());
		}
		catch(NumberFormatException e)
		{
			LogSystem.log.error(e.getLocalizedMessage(), null);
			
			String message = "The rows number of the matrix must be a valid double.\nThe value will be set to " + 0;
			LogSystem.log.warn(message, null);
			rows = 0;
		}

		// Jama's constructor takes rows first, then columns, and every cell starts at 0.
		matrix = new  Matrix(rows,columns);
		
		for (i = 0; i<childNodes.getLength(); i++)
		{
			String nodeName = childNodes.item(i).getNodeName();
			
			//row
			if ( nodeName.equalsIgnoreCase("row"))
			{
				//get factor nodes
				Node thisRowNode = childNodes.item(i);
				NodeList rowNodes = thisRowNode.getChildNodes();
				for (j = 0; j<rowNodes.getLength(); j++)
				{
					String rowNodeName = rowNodes.item(j).getNodeName();
					
					if (rowNodeName.equalsIgnoreCase("element"))
					{
						Node thisColumnNode = rowNodes.item(j);
						
						try{
							// The row index comes from the enclosing row node and the column index
							// from this element node.
							matrix.set(Integer.parseInt(thisRowNode.getAttributes().getNamedItem("index").getTextContent()), 
									Integer.parseInt(thisColumnNode.getAttributes().getNamedItem("index").getTextContent()), 
									Double.parseDouble(thisColumnNode.getTextContent()));
						}
						catch(NumberFormatException e)
						{
							LogSystem.log.error(e.getLocalizedMessage(), null);
							
							String message = "The polynomials of the matrix must be a valid trio <row,column,value>.\n They will be set to <0,0,0>";
							LogSystem.log.warn(message, null);
							
							// Any unparsable index or value zeroes cell (0,0) rather than the
							// offending cell, and reading continues with the next element.
							matrix.set(0,0,0);
						}
					}
				}
			}
		}
		
		// The caller assigns this new object to a field, replacing the previous matrix outright.
		return matrix; 
	}
	
	
	
	/**
	 * Loads the instrument from a project's Instrument node. MOSFOV is read first, so the detector
	 * loader, which recomputes the degree fields, sees the new arcseconds. MaskFOV and Detector
	 * children are then handled as they are found. Finally the matrices come from this same node
	 * or, when polyFromMDP is false, from the external polynomials file, in which case any
	 * matrices stored in the project are ignored.
	 */
	public static void fromMDPNode(org.w3c.dom.Node root, boolean polyFromMDP)
	{
		org.w3c.dom.NodeList childNodes = root.getChildNodes();
		
		generalFromMDPNode(root);
		
		// The loop does not stop at a match. If MaskFOV or Detector appears more than once, each
		// occurrence is applied in order and the last one's values remain.
		for (int i = 0; i<childNodes.getLength(); i++)
		{
			String nodeName = childNodes.item(i).getNodeName();
						
				//Plate 
				if ( nodeName.equalsIgnoreCase("MaskFOV"))
				{
					plateFromMDPNode(childNodes.item(i));
				}
				
	
				//Detector
				if ( nodeName.equalsIgnoreCase("Detector"))
				{
					// When no Detector child exists at all, the polygons and degree fields keep
					// their previous values.
					if (!detectorFromMDPNode(childNodes.item(i)))
					{
						String message = "The Detector polygons could not be read from the project file,\n maybe is a project made with an older version? < 3.1.\n"+
						"The detector will be built based on software";
						JOptionPane.showMessageDialog(null, message, MaskDesignerParamStore.dialogWarningTitle, JOptionPane.WARNING_MESSAGE);
						LogSystem.log.error(message, null);
												
						// Replaces all five polygons with the defaults, not only the ones that
						// failed to load.
						detectorInitFromNoFile();
					}
				}
				
				
		} //for 

		if (polyFromMDP)
		{
			polyFromMDPNode(root);
		}
		else
		{
			// Uses MaskDesignerParamStore.polyFilePath. If that load fails, the matrices keep
			// their current values.
			polyFromFile();
		}
		
		return ;
	}

	//reads the version of a polynomials file
	public static void loadVersion(String fileName)
	{
		// Sets polyXMLVersion from a Version child of the file's root element. If the file is
		// missing, cannot be parsed, or has no Version child, the field keeps its previous value.
		// Parse errors are logged; a missing file is not.
		File inputFile = new File(fileName);
		
		if(inputFile.exists()) 
		{
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// External general and parameter entities are switched off before parsing, so
				// entity declarations in the file are not resolved from outside it.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(inputFile);

				/* Get the root element */
				Element root = doc.getDocumentElement();
				NodeList childNodes = root.getChildNodes();
				
				// When several Version children exist, the last one wins.
				for (int i = 0; i<childNodes.getLength(); i++)
				{
					String nodeName = childNodes.item(i).getNodeName();
					if ( nodeName.equalsIgnoreCase("Version"))
					{
						polyXMLVersion = childNodes.item(i).getTextContent();
					}	
				}
			}
			catch(Exception excp) 
			{
				LogSystem.log.error("Error loading the Polynomials XML Version: "+excp.getLocalizedMessage(), null);
			}
		}
	}
	/**
	 * Loads the mapping matrices and binning from the polynomials file configured in
	 * MaskDesignerParamStore. The file is parsed twice, once by loadVersion and once here. Any
	 * exception is logged: matrices replaced before it stay replaced, and the rest keep their old
	 * values.
	 */
	private static void polyFromFile()
	{
		String theFile = MaskDesignerParamStore.polyFilePath;
		
		// loadVersion runs first and independently, so polyXMLVersion can change even when the
		// matrices below fail to load.
		loadVersion(theFile);
		
		File inputFile = new File(theFile);
		
		if(inputFile.exists()) 
		{
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(inputFile);

				/* Get the root element */
				Element root = doc.getDocumentElement();
				
				polyFromMDPNode(root);
									
				return ;
			}
			catch(Exception excp)
			{
				LogSystem.log.error(excp.getLocalizedMessage(), null);
				return;
			}
		}
		else
		{
			// A missing file only logs, leaving the matrices and binning exactly as they were.
			LogSystem.log.error(MaskDesignerParamStore.msgPolyFileDoesNotExist, null);
			return;
		}
		
	}

	/**
	 * Dispatches each child of root by name: the binning node and the eight X and Y mapping nodes.
	 * They may appear in any order. Each one present replaces its field with a newly built matrix,
	 * missing ones leave the current matrix in place, and if a mapping appears twice the later one
	 * wins.
	 */
	private static void polyFromMDPNode(org.w3c.dom.Node root)
	{
		org.w3c.dom.NodeList childNodes = root.getChildNodes();
		
		for (int i = 0; i<childNodes.getLength(); i++)
		{
			String nodeName = childNodes.item(i).getNodeName();
			
			//Detector2MaskMappingBinning
			if ( nodeName.equalsIgnoreCase("Detector2MaskMappingBinning"))
			{
				// Binning is read from the same node as the matrices, so a file without it pairs
				// new coefficients with the previous binning.
				mappingBinningFromMDPNode(childNodes.item(i));
			}
			
			//mappings
			//detector to mask
			if ( nodeName.equalsIgnoreCase("Detector2MaskXMapping"))
			{
				DETECTOR2MASK_XMATRIX = matrixFromMDPNode(childNodes.item(i));
			}
			//mask to detector
			if ( nodeName.equalsIgnoreCase("Mask2DetectorXMapping"))
			{
				MASK2DETECTOR_XMATRIX = matrixFromMDPNode(childNodes.item(i));
			}
			//mask2sky matrix x
			if ( nodeName.equalsIgnoreCase("Mask2SkyXMapping"))
			{
				MASK2SKY_XMATRIX = matrixFromMDPNode(childNodes.item(i));
			}
			//sky2mask matrix x
			if ( nodeName.equalsIgnoreCase("Sky2MaskXMapping"))
			{
				SKY2MASK_XMATRIX = matrixFromMDPNode(childNodes.item(i));
			}
			
			//detector to mask
			if ( nodeName.equalsIgnoreCase("Detector2MaskYMapping"))
			{
				DETECTOR2MASK_YMATRIX = matrixFromMDPNode(childNodes.item(i));
			}
			//mask to detector
			if ( nodeName.equalsIgnoreCase("Mask2DetectorYMapping"))
			{
				MASK2DETECTOR_YMATRIX = matrixFromMDPNode(childNodes.item(i));
			}
			//mask2sky matrix y
			if ( nodeName.equalsIgnoreCase("Mask2SkyYMapping"))
			{
				MASK2SKY_YMATRIX = matrixFromMDPNode(childNodes.item(i));
			}
			//sky2mask matrix y
			if ( nodeName.equalsIgnoreCase("Sky2MaskYMapping"))
			{
				SKY2MASK_YMATRIX = matrixFromMDPNode(childNodes.item(i));
			}
			
		}
	}
	
}
