/*
 * Reads a target list into slit objects and writes the editor's current slits back out in the same
 * column layout. readCoordinatesFile skips blank and "//" lines and hands each remaining line to
 * parseLine_, which turns the position, given in one of six coordinate systems, into sky
 * coordinates through the observation's coordinate spaces. It then clones a default slit of the
 * requested shape from the SlitEditor and sets its target name, proper motion and priority. export
 * writes a header and, for each slit, one active "sky" line plus commented skyDeg, mask, ccd and
 * img lines, so re-reading an exported file takes only the sky position. The first constructor
 * call also rotates the log file, using static state shared by every instance.
 */
package es.telnotra.osiris.maskdesigner.files;

import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.maskdesigner.slits.CircularSlit;
import es.telnotra.osiris.maskdesigner.slits.CurvedSlit;
import es.telnotra.osiris.maskdesigner.slits.RectangularSlit;
import es.telnotra.osiris.maskdesigner.slits.Slit;
import es.telnotra.osiris.maskdesigner.ui.SlitEditor;
import es.telnotra.osiris.opms.OsirisBinning;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import jsky.coords.WorldCoords;

public class  TargetFileImporter {
	/**
	 * Comment marker: lines that start with it after trimming are skipped on import, and export
	 * puts it in front of each alternate-coordinate line so only the sky line is read back.
	 */
	public final static String comment_ = "//";

	/** name of the log file */	
	protected static String logFileName_ = null;

	/** did we trace the log messages to a file*/	
	private static boolean logFileTrace_ = false;

	/**
	 * Supplies the observation (coordinate spaces and binning), the default slits cloned as
	 * templates on import, and the slit list written on export.
	 */
	private final SlitEditor slitEditor;
	
	private String exportHeader;
	
	
	/**
	 * Sets up the export header and, the first time, wraps
	 * the log file when it has grown too large.
	 * 
	 */
	public TargetFileImporter(SlitEditor slitEditor)  {
		this.slitEditor = slitEditor;
		
		// Each header line starts with the comment marker, so the header is skipped when an
		// exported file is read again.
		exportHeader = 	"//	defType(sky/skyDeg/mask/ccd/img)			" +
						"PMRA(XX.xxx arcsec/year)	PMDEC(XX.xxx arcsec/year)	" +
						"SlitType(C/R/V)	Angle(DD.ddd)	Fiducial/Normal(F/N)	" +
						"Priority(int)	TargetName(string)\n" +
						"//		sky	RA(HH:MM:SS.sssss)	DEC(+/-DD:MM:SS.sss)\n" +
						"//		skyDeg	RA(DDD.ddddddd)	DEC(+/-DD.ddddddd)\n" +
						"//		mask	xMM(XXXX.xx)	yMM(YYYY.yy)\n" +
						"//		ccd (solo pixeles fisicos)	xPix(XXXX.xx)	yPix(YYYY.yy)\n" +
						"//		img (pixeles cualquier binning)	xPix(XXXX.xx)	yPix(YYYY.yy)\n";

		// The log name is static and null only until the first instance is built, so the size
		// check and rotation run once, not once per instance.
		if (logFileName_ ==  null) {

			logFileName_ = MaskDesignerParamStore.logFilePath;
			logFileTrace_ = false;

			// wrap the log file
			
			File log = new File(logFileName_);
			int maxSize = 0;
			// The limit that is always applied is 1,000,000 bytes.
			if (maxSize == 0) maxSize = 1000000;
			// File.length gives 0 for a missing file, so a log that does not exist yet is left
			// alone.
			if (log.length() > maxSize) {

				// Any earlier ".old" copy is deleted first so the current log can be renamed onto
				// that name.
				File oldLog = new File(logFileName_ + ".old");
				oldLog.delete();
				log.renameTo(oldLog);
			}
		}
	}

	

	/** We read the target coordinates from a file 
	 *  Sky coordinates are read in the epoch given by the epoch field.
	 *  The structure of each non-comment line is <br>
	 *  defType X Y PMRA PMDEC slitType Angle Fiducial priority TargetName<br>
	 *  Values can be:<br>
	 *  defType: sky skyDeg mask ccd img preImg (slit position reference)<br>
	 *  X,Y: coordinates with format determined by defType<br>
	 *  PMRA,PMDEC: proper motion in arcsec/year<br>
	 *  slitType: C (circle) V (curve) R (rectangle)<br>
	 *  Angle: angle of rotation for R<br>
	 *  Fiducial: F or N<br>
	 *  priority: integer value<br>
	 *  Any words after the priority value compose the targetName<br>
	 *  Lines that cannot be parsed are skipped.<br>
	 */
	public ArrayList readCoordinatesFile(String fileName) {		
		// The list is never null; a missing or unreadable file yields an empty or partial list
		// after logging the error.
		ArrayList slitList = new ArrayList();		
		try{
			BufferedReader reader = new BufferedReader (new FileReader(fileName));
		    String inputLine;
		    try (reader) {		        
		        while ((inputLine = reader.readLine()) != null) {
			    	inputLine = inputLine.trim();			    	
			    	// Because the line is trimmed first, an indented "//" line is still treated as
			    	// a comment.
			    	if (!inputLine.startsWith(comment_) && inputLine.length() != 0) {
			    		Slit slit = null;
			    		try{
			    			// Runtime errors are swallowed, such as NoSuchElementException on a
			    			// line with fewer than eight tokens, so that line is dropped and
			    			// reading goes on.
			    			slit = parseLine_(inputLine);
			    		} catch (RuntimeException  re) {}
			    		if ( slit != null)
			    			slitList.add(slit);
			    	}
		        }
		    } catch(IOException ioe){
		      LogSystem.log.error("IOexception reading line from coordinates file: " + ioe.getLocalizedMessage(), null);
		    }
		    slitList.trimToSize();
		} catch(FileNotFoundException fnfe){
			LogSystem.log.error("Coordinates file not found " + fileName + " : " + fnfe.getLocalizedMessage(), null);
		} 
		return slitList;
	}
	
	/**
	 * Epoch passed to WorldCoords when sexagesimal "sky" coordinates are parsed.
	 */
	private double epoch = 2000.0;
	
	/**
	 * Returns null for an unknown defType, a rejected slit geometry or an inactive curved type.
	 * Each coordinate branch leaves the position in sky space, which is what the slit setters
	 * expect.
	 */
	private Slit parseLine_(String line) {
		final StringTokenizer st = new StringTokenizer(line);
		Slit slit = null;
		final String defType = st.nextToken();
		Point2D.Double slitPosition = new Point2D.Double();
		if (defType.equalsIgnoreCase("sky")) {
			final String ra = st.nextToken(); 			
			final String dec = st.nextToken();
			final WorldCoords vals = new WorldCoords(ra,	dec, epoch);
			slitPosition = new Point2D.Double(vals.getX(), vals.getY());
		} else {
			if (defType.equalsIgnoreCase("ccd")) {
				final String xPix = st.nextToken();
				final String yPix = st.nextToken();
				Point2D.Double pixPosition;
				try {
					pixPosition = new Point2D.Double(Double.parseDouble(xPix), 
							Double.parseDouble(yPix));				
				} catch(final NumberFormatException e) {
					LogSystem.log.error(e.getLocalizedMessage(), null);
					final String message = "The pixPosition value for the target must be a valid pair of doubles.\nThe value will be set to <0.0,0.0>";
					LogSystem.log.warn(message, null);
					pixPosition = new Point2D.Double(0.0,0.0);				
				}					
				// convert takes the point and the space it is expressed in and returns it in the
				// receiving space, here from physical detector pixels to sky.
				slitPosition = slitEditor.getObservation().getSkySpace().convert(pixPosition, slitEditor.getObservation().getDetectorSpace());

			} else {
				if (defType.equalsIgnoreCase("mask")) {
					final String xMask = st.nextToken();
					final String yMask = st.nextToken();
					Point2D.Double maskPosition;
					try {
						maskPosition = new Point2D.Double(Double.parseDouble(xMask), 
								Double.parseDouble(yMask));				
					} catch(final NumberFormatException e) {
						LogSystem.log.error(e.getLocalizedMessage(), null);
						final String message = "The maskPosition value for the target must be a valid pair of doubles.\nThe value will be set to <0.0,0.0>";
						LogSystem.log.warn(message, null);
						maskPosition = new Point2D.Double(0.0,0.0);				
					}					
					slitPosition = slitEditor.getObservation().getSkySpace().convert(maskPosition, slitEditor.getObservation().getFpSpace());

				} else {
					if (defType.equalsIgnoreCase("skyDeg")) {
						final String ra = st.nextToken();
						final String dec = st.nextToken();
						try {
							slitPosition = new Point2D.Double(Double.parseDouble(ra), 
									Double.parseDouble(dec));				
						} catch(final NumberFormatException e) {
							LogSystem.log.error(e.getLocalizedMessage(), null);
							final String message = "The slitPosition value for the target must be a valid pair of doubles.\nThe value will be set to the center of the observation";
							LogSystem.log.warn(message, null);
							// A clone is used so that later changes to the slit cannot move the
							// observation's own centre.
							slitPosition = (Point2D.Double)slitEditor.getObservation().getPosition().clone();				
						}					
						
					} else {
						if (defType.equalsIgnoreCase("img")) {							
							final String xPix = st.nextToken(); 			
							final String yPix = st.nextToken();
							final OsirisBinning binning = slitEditor.getObservation().getBinning();
							final double horizBinning = binning.getHorizontal();
							final double vertBinning = binning.getVertical();
							Point2D.Double pixPosition;
							try {
								// Binned pixels are scaled up to physical ones, e.g. x = 512 with
								// horizontal binning 2 becomes 1024 before conversion; exportImg
								// divides by the same factors.
								pixPosition = new Point2D.Double(Double.parseDouble(xPix) * horizBinning, 
								Double.parseDouble(yPix) * vertBinning);				
							} catch(final NumberFormatException e) {
								LogSystem.log.error(e.getLocalizedMessage(), null);
								final String message = "The pixPosition value for the target must be a valid pair of doubles.\nThe value will be set to <0.0,0.0>";
								LogSystem.log.warn(message, null);
								pixPosition = new Point2D.Double(0.0,0.0);				
							}					
							slitPosition = slitEditor.getObservation().getSkySpace().convert(pixPosition, slitEditor.getObservation().getDetectorSpace());
	
						} else if (defType.equalsIgnoreCase("preImg")) { // pre-imaging pixels
							final String xPix = st.nextToken(); 			
							final String yPix = st.nextToken();
							// Uses the pre-imaging binning stored with the observation instead of
							// the current detector binning.
							final double horizBinning = slitEditor.getObservation().getObsStore().ObsPreImagingHorizBinning;
							final double vertBinning = slitEditor.getObservation().getObsStore().ObsPreImagingVertBinning;
							Point2D.Double pixPosition;
							try {
								pixPosition = new Point2D.Double(Double.parseDouble(xPix) * horizBinning, 
								Double.parseDouble(yPix) * vertBinning);				
							} catch(final NumberFormatException e) {
								LogSystem.log.error(e.getLocalizedMessage(), null);
								final String message = "The pixPosition value for the target must be a valid pair of doubles.\nThe value will be set to <0.0,0.0>";
								LogSystem.log.warn(message, null);
								pixPosition = new Point2D.Double(0.0,0.0);				
							}					
							slitPosition = slitEditor.getObservation().getSkySpace().convert(pixPosition, slitEditor.getObservation().getDetectorSpace());

						} else {
							return null;
						}
					}
				}
			}
		}
		// These six fields are required in this order; a missing one throws and the whole line is
		// skipped by the caller.
		final String PMa = st.nextToken();
		final String PMd = st.nextToken();
		final String slitType = st.nextToken();
		final String angle = st.nextToken();
		final String isFiducial = st.nextToken();
		final String priority = st.nextToken();
		boolean first  = true;
		String targetName = null;
		// Leftover tokens are joined with single spaces, so "NGC  1234" in the file becomes "NGC
		// 1234".
		while (st.hasMoreTokens()) {
			// other items in line are "loose words"
			// to compose the target name			
			final String targetWord = st.nextToken();
			if (first) {
				targetName = targetWord;
				first = false;
			} else {
				targetName += " " + targetWord;
			}			
		}    	
		// Any slit type other than C or V, in any case and including a misspelling, falls through
		// to a rectangular slit.
		if ("C".equalsIgnoreCase(slitType)) {
			// circular slit
			final CircularSlit cs = slitEditor.getDefaultCircularSlit().cloneSlit();
			// Keeps the template radius and takes only the fiducial flag from the file; the angle
			// column is ignored.
			if (cs.setParameters(slitPosition, cs.getRadius(), "F".equalsIgnoreCase(isFiducial), 0, true)) {
				slit = cs;
			}			
		} else {
			if ("V".equalsIgnoreCase(slitType)) {
				// curved slit
				if (MaskDesignerParamStore.isCurveActive) {
					final CurvedSlit cs = slitEditor.getDefaultCurvedSlit().cloneSlit();
					if (cs.setParameters(slitPosition, 0.0, false, 0, true)) {
						slit = cs;
					}			
				} else {
					slit = null;
				}
			} else {
				// rectangular slit				
				double angleRad = 0.0;
				try {
					try {
						// The file angle is 90 degrees minus the orientation, e.g. 30 gives 60
						// degrees, about 1.047 radians; an invalid value acts like 0 and gives 90
						// degrees.
						angleRad = 90.0 - Double.parseDouble(angle);
					} catch(final NumberFormatException e) {
						LogSystem.log.error(e.getLocalizedMessage(), null);
						final String message = "The angle value for the target must be a valid double.\nThe value will be set to <0.0>";
						LogSystem.log.warn(message, null);
						angleRad = 90.0;				
					}
					angleRad = Math.toRadians(angleRad);
				} catch(final NumberFormatException e) {}
				final RectangularSlit rs = slitEditor.getDefaultRectangularSlit().cloneSlit();
				// Thickness and length come from the default rectangular template.
				if (rs.setParameters(slitPosition, angleRad, rs.getThickness(), rs.getLength(), 0, true)) {
					slit = rs;
				}			
			}
		} 
		// Proper motion falls back to 0.0 on bad input and only affects the result when a slit was
		// created.
		double properMotionAlpha = 0.0;
		double properMotionDelta = 0.0;
		try {
			properMotionAlpha = Double.parseDouble(PMa);
		} catch(final NumberFormatException e) {
			LogSystem.log.error(e.getLocalizedMessage(), null);
			final String message = "The properMotionAlpha value for the target must be a valid double.\nThe value will be set to <0.0>";
			LogSystem.log.warn(message, null);
		}
		try {
			properMotionDelta = Double.parseDouble(PMd);
		} catch(final NumberFormatException e) {
			LogSystem.log.error(e.getLocalizedMessage(), null);
			final String message = "The properMotionDelta value for the target must be a valid double.\nThe value will be set to <0.0>";
			LogSystem.log.warn(message, null);				
		}					
		if (slit != null) {
			// With no name words on the line, the template's target name is kept.
			if (targetName == null) {
				targetName = slit.getTarget().getName();
			}
			// The position passed is the one the slit holds after setParameters, not the raw
			// parsed point.
			slit.setTargetParameters(targetName, slit.getPosition(), new Point2D.Double(properMotionAlpha, properMotionDelta));
			try {
				// An invalid priority is logged and replaced by 0 rather than dropping the slit.
				slit.setUserPriority(Integer.parseInt(priority));
			} catch(final NumberFormatException e) {
				LogSystem.log.error(e.getLocalizedMessage(), null);
				final String message = "The priority must be a valid integer.\nThe value will be set to 0";
				LogSystem.log.warn(message, null);
				slit.setUserPriority(0);
			}					
		}
		return slit;
	}



	
	
	/**
	 * This line has no comment marker, so it is the one read back as a "sky" entry.
	 */
	private String exportSky(Slit slit) {
		final WorldCoords coords = new WorldCoords(slit.getPosition());
		final String[] strCoords = coords.format();
		return "	" + "sky"	+ "	"	+ strCoords[0] + "	" + strCoords[1];
	}
	
	private String exportSkyDeg(Slit slit) {
		final Point2D.Double pos = slit.getPosition();
		return "	" + "skyDeg"	+ "	"	+ exportPoint(pos); 
	}

	/**
	 * Converts the sky position into focal-plane (mask) coordinates, the reverse of the "mask"
	 * import branch.
	 */
	private String exportMask(Slit slit) {
		final Point2D.Double pos = slitEditor.getObservation().getFpSpace().convert(slit.getPosition(), slitEditor.getObservation().getSkySpace()); 
		return "	" + "mask"	+ "	"	+ exportPoint(pos);

	}

	private String exportCCD(Slit slit) {
		final Point2D.Double pos = slitEditor.getObservation().getDetectorSpace().convert(slit.getPosition(), slitEditor.getObservation().getSkySpace()); 
		return "	" + "ccd"	+ "	"	+ exportPoint(pos);

	}

	/**
	 * Divides physical pixels by the current binning, e.g. 1024 with horizontal binning 2 gives
	 * 512, matching the "img" import path.
	 */
	private String exportImg(Slit slit) {
		final OsirisBinning binning = slitEditor.getObservation().getBinning();
		final double horizBinning = binning.getHorizontal();
		final double vertBinning = binning.getVertical();
		
		final Point2D.Double pos = slitEditor.getObservation().getDetectorSpace().convert(slit.getPosition(), slitEditor.getObservation().getSkySpace());
		pos.x /= horizBinning;
		pos.y /= vertBinning;
		return "	" + "img"	+ "	"	+ exportPoint(pos);

	}

	/**
	 * Double.toString can give exponent form such as 1.0E-4, which Double.parseDouble reads back
	 * on import.
	 */
	private String exportPoint(Point2D.Double point) {
		return Double.toString(point.getX())	+ "	"	+ Double.toString(point.getY());
		
	}

	/**
	 * Produces the six shared columns plus a name, in the order parseLine_ reads them after the
	 * coordinates.
	 */
	private String exportCommon(Slit slit) {
		// PMRA PMDEC	
		// Slit type (R/C/V) - R = rectangle / C = circle / V = curve
		// Angle	Fiducial/Normal	Priority(int)	TargetName(string)
		String content = exportPoint(slit.getTarget().getProperMotion()) + "	";
		if (slit instanceof RectangularSlit) {
			content += "R	";
			// Reverses the import formula, so an orientation of 60 degrees is written as 30.
			final double angle = 90.0 - Math.toDegrees(slit.getOrientation());			
			content += Double.toString(angle) + "	N	";
		} else {
			if (slit instanceof CircularSlit) {
				content += "C	0.0	";
				if (slit.isFiducial()) {
					content += "F	";
				} else {
					content += "N	";
				}				
			} else {
				// Any slit that is neither rectangular nor circular is written as V with its raw
				// orientation in degrees, but import ignores this angle for V.
				content += "V	";
				final double angle = Math.toDegrees(slit.getOrientation());			
				content += Double.toString(angle) + "	N	";				
			}
		}
		content += Integer.toString(slit.getUserPriority()) + "	";			
		// The name column is whatever the slit's toString gives; on import every remaining token
		// becomes the name.
		content += slit.toString();
		return content;
	}

	
	private String exportSkyLayer(Slit slit) {
		String content = exportSky(slit) + "	" + exportCommon(slit) + "\n";
		content += comment_ + exportSkyDeg(slit) + "	" + exportCommon(slit) + "\n";
		return content;
	}


	private String exportFpLayer(Slit slit) {
		return comment_ + exportMask(slit) + "	" + exportCommon(slit) + "\n";
	}


	private String exportDetectorLayer(Slit slit) {
		String content = comment_ + exportCCD(slit) + "	" + exportCommon(slit) + "\n";
		content += comment_ + exportImg(slit) + "	" + exportCommon(slit) + "\n";
		return content;
	}
	/**
	 * Each slit yields five lines, and only the first (sky) line is left uncommented.
	 */
	private String export(Slit slit) {
		String content = exportSkyLayer(slit);
		content += exportFpLayer(slit);
		content += exportDetectorLayer(slit);
		return content;
	}

	/**
	 * Returns true also when the editor has no slit list, in which case no file is written; false
	 * only after an IOException, and an existing file is overwritten.
	 */
	public boolean export(File outputFile) {
		final ArrayList<Slit> thisSlits = slitEditor.getSlits();
		if (thisSlits != null) {			
			try (final FileWriter fw = new FileWriter(outputFile.getAbsoluteFile());
					final BufferedWriter bw = new BufferedWriter(fw)) {
				bw.write(exportHeader);
				for (int i = 0 ; i < thisSlits.size(); i++) {
					final Slit thisSlit = thisSlits.get(i);
					final String content = export(thisSlit);					
					bw.write(content);
				}
			} catch (final IOException e) {
				 LogSystem.logger.error(e.getLocalizedMessage());
				 return false;
			} 
		}
		return true;
	}


}
