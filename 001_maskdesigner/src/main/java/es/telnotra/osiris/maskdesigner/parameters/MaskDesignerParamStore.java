/*
 * Holds the application's shared settings as static fields: default slit geometry in degrees, file
 * extensions with their descriptions, paths under the config and log directories, feature flags,
 * user-facing message texts and window sizes. Paths are relative, so they resolve against the
 * process's working directory. The three boolean flags are fixed once, when the class first loads,
 * by checking whether a marker file exists in the config directory. LogSystem reads isDevCopy to
 * decide whether debug output is written. Many fields are not final, so other code may reassign
 * them at run time.
 */
package es.telnotra.osiris.maskdesigner.parameters;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.io.File;

public class MaskDesignerParamStore  {
    public static double     DEFAULT_SLIT_WIDTH       = 1./3000.;  /* 1./3000 deg = 1.2 arcsec */
    public static double     DEFAULT_SLIT_LENGTH      = 1./180.;    /* 20 arcsec      = 1./180 deg*/
    /**
     * Math.toRadians(90.) is π/2 ≈ 1.5708, so orientation is held in radians while the sizes
     * around it are in degrees.
     */
    public static double     DEFAULT_SLIT_ORIENTATION = Math.toRadians(90.);    /* Horizontal slit */
    public static double     DEFAULT_SLIT_RADIUS      = 1./1800.;   /* Default radius in degrees (2 arcsec)*/
    public static boolean    DEFAULT_SLIT_FIDUCIAL_FLAG = true;
  
    /**
     * Offsets in degrees: the start (-1/360, -1/720) is (-10, -5) arcsec, the two controls sit at
     * (-5, 0) and (5, 0) arcsec and the end at (10, -5) arcsec. The shape is symmetric about the
     * vertical axis, and its ends lie 1/180 deg apart, the same as DEFAULT_SLIT_LENGTH.
     */
    public static final Point2D.Double DEFAULT_SLIT_CURVE_START = new Point2D.Double(-1./360.,-1./720.);
    public static final Point2D.Double DEFAULT_SLIT_CURVE_CTRL1 = new Point2D.Double(-1./720.,0);
    public static final Point2D.Double DEFAULT_SLIT_CURVE_CTRL2 = new Point2D.Double(1./720.,0);
    public static final Point2D.Double DEFAULT_SLIT_CURVE_END   = new Point2D.Double(1./360.,-1./720.);

    /**
     * Ordered start, first control, second control, end. The entries are the same Point2D objects
     * as the final constants above, so changing a point's x or y through this array also changes
     * the constant. The array field itself can also be replaced.
     */
    public static      Point2D.Double[] curvSlitCtrlPoints = { DEFAULT_SLIT_CURVE_START,
							       DEFAULT_SLIT_CURVE_CTRL1,
							       DEFAULT_SLIT_CURVE_CTRL2,
							       DEFAULT_SLIT_CURVE_END
};


    /**
     * Extensions carry no leading dot; paths built from them add it, as templateFilePath and
     * polyFilePath below do.
     */
    public static final String     imgExportExtension       = "png";
    public static final float      imgExportDPIFactor       = 300.f;
    public static final String     imgExportDescription     = "PNG image"; 
    
    public static final String     mdpExtension             = "mdp";
    public static final String     mdpDescription           = "MaskDesigner Project File";

    public static final String     polyFileExtension        = "dat";
    public static final String     polyFileDescription      = "Polynomials Input File";

    public static final String     polyXMLExtension         = "ply";
    public static final String     polyXMLDescription       = "Mapping XML File";

    public static final String     mdfExtension             = "mdf";
    public static final String     mdfDescription           = "MaskDesigner Project Proposal File";

    public static final String     mdfxExtension            = "mdfx";
    /**
     * Unlike the other descriptions, this text is a prompt: one base name serves both the mdfx and
     * the cdfx files.
     */
    public static final String     mdfxDescription          = "Enter base name for MDFX files (it will be used also for CDFX ones)";

    public static final String     cdfxExtension            = "cdfx";
    public static final String     cdfxDescription          = "MaskDesigner Machine File";

    public static final String     tgtExtension             = "tgt";
    public static final String     tgtDescription          = "MaskDesigner Targets File";

    public static final String     configDir               = "config";
    /**
     * configDir is a constant, so these joined paths are compile-time constants; a copy such as
     * LogSystem's LOG_XML_FILE is inlined and does not load this class.
     */
    public static final String     instrumentXMLPath       = configDir + "/" + "instrument.xml";
    public static final String     configXMLPath            = configDir + "/" + "config.xml";

    public static final String     engineeringMosaicPath   = configDir + "/engineeringMosaic2x2.fits";
    public static final double     engineeringMosaicHBin   = 2.0;
    public static final double     engineeringMosaicVBin   = 2.0;

    public static final String     engineeringMaskPath     = configDir + "/MDMaskEditor.fits";

    public static final String     logConfigPath           = configDir + "/LogConfigure";
    public static final String     logConfigurePropPath    = configDir + "/LogConfigure.properties";
    public static final String     logConfigureXMLPath     = configDir + "/LogConfigure.xml";
    public static final String     logDir                  = "log"; 
    /**
     * Resolves to log/OSIRIS_Log.log, under a directory separate from config.
     */
    public static final String     logFilePath             = logDir + "/" + "OSIRIS_Log.log"; 

    public static final String     projectsDir             = "projects"; 

    public static final String     templateFileName        = "template";
    /**
     * config + "/" + template + "." + mdp gives config/template.mdp.
     */
    public static final String     templateFilePath        = configDir + "/" + templateFileName + "." + mdpExtension;

    public static final String     polyFileName            = "mapping";
    /**
     * Joined with polyXMLExtension, not polyFileExtension, so the path is config/mapping.ply
     * rather than a .dat file.
     */
    public static final String     polyFilePath            = configDir + "/" + polyFileName + "." + polyXMLExtension;

    //We have a cfg file in the config directory to differenciate "manufacturing" copies
    //from "science" copies
    private static boolean checkIfManufCopy() {
      // Only existence counts; the file's content is never read. Because the path is relative, a
      // copy started from another directory does not see the marker.
      File file = new File(configDir + "/" + "manufFlag.cfg");
      return file.exists();
    }
    /**
     * Evaluated once during class initialization; adding or removing the marker file later takes
     * effect only after a restart.
     */
    public static final boolean isManufacturingCopy = checkIfManufCopy();


    //We have a cfg file in the config directory to differenciate "development" copies
    //from "release" copies
    private static boolean checkIfDevCopy() {
      File file = new File(configDir + "/" + "devFlag.cfg");
      return file.exists();
    }
    /**
     * LogSystem.debug writes to the logger only when this is true.
     */
    public static final boolean isDevCopy = checkIfDevCopy();

    //We have a cfg file in the config directory to detect if we have 
    //the Curve ToolBar button (show when the cvFlag.cfg file exist)
    private static boolean checkIfCurveActive() {
      File file = new File(configDir + "/" + "cvFlag.cfg");
      return file.exists();
    }

    /**
     * Same existence test as the other flags, on cvFlag.cfg in the config directory.
     */
    public static final boolean isCurveActive = checkIfCurveActive();

  

    


    public static String     dialogInfoTitle = "Information";
    public static String     dialogWarningTitle = "Warning";
    public static String     dialogErrorTitle = "Error";
    /**
     * Both end in a space so that a description can follow: "Open " + mdpDescription gives "Open
     * MaskDesigner Project File".
     */
    public static String     dialogFileOpenExt = "Open ";
    public static String     dialogFileSaveExt = "Save ";


    public static String     msgManufacturingRestrictionsForcedChange = "The mechanical restrictions forced to change the size of the slit:";
    public static String     msgScientificRestrictionsForcedChange = "The scientific restrictions forced to change the size of the slit:";
     public static String     msgScientificRestrictionsCurvedLengthShouldChange = "The scientific restrictions do not allow the length of this curved slit.  You are warned to modify it to be shorter.  The slit ident is:";

     public static String     msgScientificRestrictionsCurvedCtrlPointsChanged = "The mechanical restrictions do not allow the ctrl points of this curved slit.  The ctrlPoints have been changed to allow manufacturing.  The slit ident is:";
     public static String     msgWrongSlitRadius = "Slit radius out of range ";
     public static String     msgWrongSlitThickness = "Slit width out of range ";
     public static String     msgWrongSlitLength = "Slit length out of range ";
     /**
      * Contains a \n, so a JOptionPane shows the question on its own line.
      */
     public static String     msgSaveBeforeCommitingOPMS = "Caution: the Observation center has changed. This can lead to the deletion of slits very far to the new observation center.\n Do you want to continue ?  [YES / NO]";
     public static String     msgOutputFileAlreadyExists = "Output file already exist, can not overwrite it.";
     public static String     msgOutputFileOverwriteConfirmation = "Output file already exist, are you sure to overwrite it?";
     public static String     msgObservationIdNotValid = "Observation ID is not valid. Please, click on accept to open the configuration window";
     public static String     msgNotEnoughFiducials = "Observation has not enough fiducials. Please, click on accept to open the configuration window";
     /**
      * The leading space lets it follow a name directly: "x.mdp" + this gives "x.mdp successfully
      * loaded".
      */
     public static String     msgMDPSuccessfullyLoaded = " successfully loaded";
     public static String     msgTemplateMDPSuccessfullyLoaded = "Template MDP succesfully loaded";
     public static String     msgSpectraOutOfDetector = "Slit-let spectrum is out of the detector";
     public static String     msgSlitOutOfDetector = "Slit-let is out of the detector";
     public static String     msgSlitOutOfMask = "The slit-let is out of the mask";
     public static String     msgSlitOutOfRepresentation = "The slit-let is out of the observation representation limit due to the gnomonic projection.  If you have changed the observation pointing, this slit has been deleted: ";
     public static String     msgChangeInvalidatesSlit = "After the last change, the slit-let is no longer valid. The slit-let will be recovered as it was before the last change.";
     public static String     msgCantCreateSlit = "The slit-let can not be created because it collides with a fiducial slit-let or with another slit-let of same priority.";
     public static String     msgCantMoveFiducialSlit = "You can not move a fiducial slit where it collides with already existing slit-lets. The last change is being discarded.";
     public static String     msgCantCreateFiducialSlit = "The slit-let can not be created because it is a fiducial one and collides with already existing slit-lets.";
     /**
      * Part1 and Part2 wrap a count: Part1 + 3 + Part2 reads "...collides with 3 already existing
      * slit-lets. Would you like...".
      */
     public static String     msgNewBeforePriorityChangePart1 = "The slit-let that you are trying to create collides with ";
     public static String     msgNewBeforePriorityChangePart2 = " already existing slit-lets. Would you like to modify its priority and create it?";
     public static String     msgNewBeforePriorityIncrement = "Would you like to increase the priority of the slit-let that you are creating?\n If you choose no or Cancel, you will decrease its priority.\n NOTE: Later you will still be able to manually modify priorities in \n the slit-let properties' window."; 
     public static String     msgBeforePriorityIncrementPart1 =  "The slit-let collides with other ";
     public static String     msgBeforePriorityIncrementPart2 = " slit-lets\nWould you like to increase the priority of the slit-let you are editing?\n If you choose no or Cancel, you will decrease its priority.\n NOTE: Later you will still be able to manually modify priorities in \n the slit-let properties' window."; 
     public static String     msgFinalPriority = "The priority ended up being ";
     /**
      * Parts 1 to 4 wrap three inserted values in turn: the file name, the pointing and the angle.
      * The surrounding single quotes are already in the parts.
      */
     public static String     msgPreImgKWWrongPart1 = "The keywords in the specified '";
     public static String     msgPreImgKWWrongPart2 = "' are wrong or missing.\n The observation pointing will be set to '";
     public static String     msgPreImgKWWrongPart3 = "'\n and the observing angle will be set to '"; 
     public static String     msgPreImgKWWrongPart4 = "'.\n  This may cause the slits to not appear in your FOV.";
     /**
      * Parts 1 to 3 wrap the missing file name and its replacement, each inside single quotes.
      */
     public static String     msgPreImgNotFoundPart1 = "The specified '";
     public static String     msgPreImgNotFoundPart2 = "' file could not be found, we will change it to '";
     public static String     msgPreImgNotFoundPart3 = "'"; 
     public static String     msgTgtFileSuccesfullyLoad = "Target file loaded successfully";
     /**
      * Joined around a count: "Attention: " + 2 + msgTargetsOverriten2 gives "Attention: 2 targets
      * with same name have been overwritten".
      */
     public static String     msgTargetsOverriten1 = "Attention: ";
     public static String     msgTargetsOverriten2 = " targets with same name have been overwritten";
     public static String     msgTargetNameAlreadyInUse = "The target name of an slit has been renamed because another slit already uses it: ";
     public static String     msgMDVersionDontMatch = "Warning!  This project has been developed with another MD software version.  Errors may occur";
     public static String     msgPolyVersionDontMatch = "Warning!  This project has been developed with another mapping.ply file version.  Errors may occur";
     public static String     msgInstrumentXMLVersionDontMatch = "Warning!  This project has been developed with another instrument.xml file version.  Errors may occur";
     public static String     msgConfigXMLVersionDontMatch = "Warning!  This project has been developed with another config.xml file version.  Errors may occur";

     public static String     msgEmptyTargetFile = "File does not contain any targets";
     public static String     msgWrongTargetFile = "Target file is corrupted, can't load it";

     public static String     msgWarnBeforeDeletingSlit = "Are you sure you want to delete this slit?";
     public static String     msgWarnBeforeClearingMDP = "Do you want to save current project?";
     /**
      * Wrap the slit limit: Part1 + 50 + Part2 gives "Mask cannot contain more than 50
      * slit-lets!!".
      */
     public static String     msgErrorTooMuchSlitsPart1 = "Mask cannot contain more than ";
     public static String     msgErrorTooMuchSlitsPart2 = " slit-lets!!";
     public static String     msgTemplateProjectFileDoesNotExist = "The template project file does not exist in the configuration directory";
     public static String     msgProjectFileDoesNotExist = "The project file does not exist";
     public static String     msgPolyFileDoesNotExist = "The polynomials file does not exist in the configuration directory";

     /**
      * Ends with an opening single quote, ready for the file name that follows.
      */
     public static String     msgTargetFileParseExcep = "Error reading target list file '";
     public static String     msgPreImgFileMissingExcep = "Pre-imaging file does not exist ";
     public static String     msgFilterLambdaOrFWHMNotFound = "We can not find the lambda and fwhm configs in the filter panel";
     public static String     msgManualSlitCreationWarning1 = "This slit has been created manually, you are adviced to adjust numerically the RA,Dec coordinates in the property window.";
     public static String     msgManualSlitCreationWarning2 = "It is also convenient to set the target number and position.  Target loading should be the preferred system to create new slits.";





    /**
     * The default size equals the minimum, 512 by 700, and the maximum is 1200 by 1200. Dimension
     * objects are mutable, so changing one of these objects changes it for every holder of that
     * reference.
     */
    public static Dimension  opmsMinDimension = new Dimension(512, 700);
    public static Dimension  opmsMaxDimension = new Dimension(1200, 1200);
    public static Dimension  opmsDefaultDimension = new Dimension(512, 700);
    /**
     * Its "PNG" matches imgExportExtension, the format used for image export.
     */
    public static String     msgSaveImgPreview = "Save PNG preview as ...";
}
