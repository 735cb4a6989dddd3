package es.telnotra.osiris.maskdesigner.ui;

import es.telnotra.osiris.maskdesigner.files.TargetFileImporter;
import es.telnotra.osiris.maskdesigner.formats.WorldCoordsFormat;
import es.telnotra.osiris.maskdesigner.geometries.DetectorGeomSpace;
import es.telnotra.osiris.maskdesigner.geometries.FocalPlaneGeomSpace;
import es.telnotra.osiris.maskdesigner.geometries.SkyGeomSpace;
import es.telnotra.osiris.maskdesigner.instrument.DetectorFOV;
import es.telnotra.osiris.maskdesigner.instrument.MaskFOV;
import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.masks.Mask;
import es.telnotra.osiris.maskdesigner.maskviewer.MaskViewer;
import es.telnotra.osiris.maskdesigner.observation.Observation;
import es.telnotra.osiris.maskdesigner.parameters.InstrumentParamStore;
import es.telnotra.osiris.maskdesigner.parameters.ManufacturingParamStore;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.maskdesigner.parameters.ObservationParamStore;
import es.telnotra.osiris.maskdesigner.parameters.ProjectParamStore;
import es.telnotra.osiris.maskdesigner.parameters.TelescopeParamStore;
import es.telnotra.osiris.maskdesigner.parameters.gui.ConfigOPMS;
import es.telnotra.osiris.maskdesigner.parameters.gui.MOSOPMS;
import es.telnotra.osiris.maskdesigner.process.MaskDilatationProcess;
import es.telnotra.osiris.maskdesigner.process.MaskList;
import es.telnotra.osiris.maskdesigner.process.SlitChecker;
import es.telnotra.osiris.maskdesigner.slits.CircularSlit;
import es.telnotra.osiris.maskdesigner.slits.CurvedSlit;
import es.telnotra.osiris.maskdesigner.slits.RectangularSlit;
import es.telnotra.osiris.maskdesigner.slits.Slit;
import es.telnotra.osiris.maskdesigner.utils.MaskXMLSplitter;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jsky.coords.WorldCoords;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  Class to manage and handle all the inputs and ouputs of the current MDP.
 *
 */
public class SlitEditor extends Observable {

    protected static final int INITIAL_SLIT_ARRAY_SIZE = 10;   // Initial heap size of the slits array

    protected ArrayList<Slit> slits;                    // Dynamic array of slits
    private ArrayList<String> targetNames;              // Dynamic array of the target names of the slits
    private Observation observation;                    // Current observation
    private Observation offsetObservation;              // Current offset observation
    private final ObservationParamStore obsStore;       // 'Observation' parameter tree
    private final ProjectParamStore projectStore;       // 'Project' parameter tree
    private MaskFOV maskFOV;                            // FOV of the mask to be used in the working geometry space, computed from the observation
    private DetectorFOV detectorFOV;                    // FOV of the detector
    private MaskFOV offsetMaskFOV;                      // Offset FOV of the mask
    private DetectorFOV offsetDetectorFOV;              // Offset FOV of the detector
    private final SlitChecker slitChecker;              // Class to manage the translation from physical slits to mask slits and to check if they fit in the mask
    private final TargetFileImporter targetImporter;    // Class to import/export a target file form the current MDP
    private final ProgressIndicator progressIndicator;

    // Values of the default slit to be inserted when the user clicks on an empty part of the sky space
    private CircularSlit defaultCircularSlit;
    private RectangularSlit defaultRectangularSlit;
    private CurvedSlit defaultCurvedSlit;

    /**
     * True if the current observation has been configured.
     */
    public boolean isObservationConfigured() {
        // The getters configure the observation lazily, so this becomes true after the first call
        // to getObservation or getOffsetObservation.
        return (this.observation != null);
    }

    /**
     * Frees all the resources used by the SlitEditor object
     */
    public void flush() {
        // Each member is nulled after its flush, so a later flush, for example from finalize,
        // skips it. The checker is kept and only flushed.
        this.removeAllSlits();
        if (this.slitChecker != null) {
            this.slitChecker.flush();
        }
        if (this.detectorFOV != null) {
            this.detectorFOV.flush();
            this.detectorFOV = null;
        }
        if (this.maskFOV != null) {
            this.maskFOV.flush();
            this.maskFOV = null;
        }
        if (this.observation != null) {
            this.observation.flush();
            this.observation = null;
        }
        if (this.offsetDetectorFOV != null) {
            this.offsetDetectorFOV.flush();
            this.offsetDetectorFOV = null;
        }
        if (this.offsetMaskFOV != null) {
            this.offsetMaskFOV.flush();
            this.offsetMaskFOV = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        this.flush();
        super.finalize();
    }

    /**
     * @return the slits
     */
    public ArrayList<Slit> getSlits() {
        return slits;
    }

    /**
     * @return the slitChecker
     */
    public SlitChecker getSlitChecker() {
        return slitChecker;
    }

    /**
     * @return the obsStore
     */
    public ObservationParamStore getObsStore() {
        return obsStore;
    }

    /**
     * @return the projectStore
     */
    public ProjectParamStore getProjectStore() {
        return projectStore;
    }

    /**
     * @return the maskFOV
     */
    public MaskFOV getMaskFOV() {
        // The mask FOV is built lazily and cached until configureObs clears it. The observation
        // position is converted to the focal plane and then shifted by the instrument mask
        // offsets, in millimetres.
        if (this.maskFOV == null) {
            // Transform the observation position to the Focal Plane space and translate it according mask position corrections
            Point2D.Double position = getObservation().getFpSpace().convert(getObservation().getPosition(), getObservation().getReferenceSpace());
            position.x += InstrumentParamStore.MaskOffsetXInMM;
            position.y += InstrumentParamStore.MaskOffsetYInMM;
            // The mask orientation is stored in degrees and converted to radians here.
            this.maskFOV = new MaskFOV(getObservation(), position, Math.toRadians(InstrumentParamStore.MaskOrientationInDegrees));
        }
        return this.maskFOV;
    }

    /**
     * @return the detectorFOV
     */
    public DetectorFOV getDetectorFOV() {
        if (this.detectorFOV == null) {
            // Transform the maskFOV position to the Detector space
            Point2D.Double position = getMaskFOV().getDetectorSpace().convert(getMaskFOV().getPosition(), getMaskFOV().getReferenceSpace());
            // The detector FOV is derived from the mask FOV position, so getMaskFOV is built
            // first. Its rotation is zero.
            this.detectorFOV = new DetectorFOV(getObservation(), position, Math.toRadians(0));
        }
        return this.detectorFOV;
    }

    /**
     * @return the offsetMaskFOV
     */
    public MaskFOV getOffsetMaskFOV() {
        if (this.offsetMaskFOV == null) {
            // Unlike getMaskFOV, no mask X/Y offset is added to the offset mask position.
            this.offsetMaskFOV = new MaskFOV(getOffsetObservation(),
                                                getOffsetObservation().getFpSpace().convert(getOffsetObservation().getPosition(), getOffsetObservation().getReferenceSpace()),
                                                Math.toRadians(InstrumentParamStore.MaskOrientationInDegrees)   // TODO Comprobar si aquí también hay que tener en cuenta el offset del MOS
                                            );
        }
        return this.offsetMaskFOV;
    }

    /**
     * @return the offsetDetectorFOV
     */
    public DetectorFOV getOffsetDetectorFOV() {
        if (this.offsetDetectorFOV == null) {
            this.offsetDetectorFOV = new DetectorFOV(getOffsetObservation(),
                                                        getOffsetMaskFOV().getDetectorSpace().convert(getOffsetMaskFOV().getPosition(), getOffsetMaskFOV().getReferenceSpace()),
                                                        0   // TODO Hay que tener en cuenta igualmente el offset del detector
                                                    );
        }
        return this.offsetDetectorFOV;
    }

    /**
     * Load a Mask Designer Project with extension .MDP
     * @param mdpFile the file to load
     * @return True if the file was successfully loaded
     */
    public boolean loadFromMDP(File mdpFile, boolean devMode) {
        boolean ret = false;
        // Interactive logging is turned off for the whole load. It is restored after the catch, so
        // a caught exception does not leave it off.
        boolean interactive = LogSystem.log.isInteractive();
        if (interactive)
            LogSystem.log.setInteractive(false);
        try {
            progressIndicator.setProgress(0);
            // Create a new XML reader
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Parse the given file
            Document doc = db.parse(mdpFile);
            // Find the root node
            Element root = doc.getDocumentElement();
            // Get this root node child list
            NodeList childNodes = root.getChildNodes();
            NodeList slitsNodes = null;
            NodeList defaultSlitsNodes = null;
            // This stays off while slits are added, so no per-slit notifications are sent. It is
            // set back to true after the catch, even on failure.
            notificationActive = false;
            
            // In dev mode the telescope and instrument stores are initialised without a file. The
            // file's Telescope and Instrument nodes are then ignored, and so is the Editor version
            // check.
            if (devMode) {
                TelescopeParamStore.initFromNoFile();
                InstrumentParamStore.initFromNoFile();
                progressIndicator.incrementProgress(10);
            }
            // Configure the slitEditor according to the contents of the partial document nodes
            Node editorNode = null;
            // All parameter stores are filled in this loop before any slit is built, so the order
            // of the nodes in the file does not matter.
            for (int i=0; i<childNodes.getLength(); i++) {
                String nodeName = childNodes.item(i).getNodeName();
                if (nodeName.equalsIgnoreCase("Telescope") && !devMode) {
                    TelescopeParamStore.fromMDPNode(childNodes.item(i));
                    progressIndicator.incrementProgress(5);
                }
                if (nodeName.equalsIgnoreCase("Editor")) {
                    editorNode = childNodes.item(i);
                    progressIndicator.incrementProgress(5);
                }
                if (nodeName.equalsIgnoreCase("Instrument") && !devMode) {
                    InstrumentParamStore.fromMDPNode(childNodes.item(i), false);
                    progressIndicator.incrementProgress(5);
                }
                if (nodeName.equalsIgnoreCase("Project")) {
                    getProjectStore().fromMDPNode(childNodes.item(i));
                    progressIndicator.incrementProgress(5);
                }
                if (nodeName.equalsIgnoreCase("Observation")) {
                    getObsStore().fromMDPNode(childNodes.item(i));
                    progressIndicator.incrementProgress(10);
                }
                if (nodeName.equalsIgnoreCase("Slits"))
                    // Save the slit nodes
                    slitsNodes = childNodes.item(i).getChildNodes();
                if (nodeName.equalsIgnoreCase("DefaultSlits"))
                    // Save the default slit nodes
                    defaultSlitsNodes = childNodes.item(i).getChildNodes();
            }
            // Default slits are read only when an Editor node exists. They are reset first, so a
            // file without DefaultSlits leaves none set.
            if (editorNode != null) {
                if (!devMode)
                    fromMDPNode(editorNode);
                // Reset the default slits values
                this.defaultCircularSlit = null;
                this.defaultCurvedSlit = null;
                this.defaultRectangularSlit = null;
                if (defaultSlitsNodes != null) {
                    // Create the default slits from the 'SlitDef' document nodes list
                    for (int j=0; j<defaultSlitsNodes.getLength(); j++) {
                        String slitNodeName = defaultSlitsNodes.item(j).getNodeName();
                        if (slitNodeName.equalsIgnoreCase("SlitDef")) {
                            Slit newSlit = Slit.fromMDPNode(defaultSlitsNodes.item(j), getObservation(), getOffsetObservation());
                            if (newSlit != null) {
                                // this.observation is set here because getObservation() in the
                                // call above configures it when needed. Each default slit is
                                // placed at the observation position.
                                newSlit.setPosition(this.observation.getPosition());
                                // Only exact classes are matched, so a subclass of these slit
                                // types falls through to the error branch.
                                if (newSlit.getClass() == RectangularSlit.class)
                                    setDefaultRectangularSlit((RectangularSlit) newSlit);
                                else if (newSlit.getClass() == CircularSlit.class)
                                    setDefaultCircularSlit((CircularSlit) newSlit);
                                else if (newSlit.getClass() == CurvedSlit.class)
                                    setDefaultCurvedSlit((CurvedSlit) newSlit);
                                else
                                    LogSystem.log.error("No he podido cargar la slit del nodo " + defaultSlitsNodes.item(j), null);
                            }
                            else
                                LogSystem.log.error("No he podido cargar la slit del nodo " + defaultSlitsNodes.item(j), null);
                        }
                    }
                }
            }

            if (slitsNodes != null) {
                // Create new slits from the 'slit' document nodes list and add them to the slits list
                double progressIncrement = (100 - progressIndicator.getProgress()) / (slitsNodes.getLength());
                for (int j=0; j<slitsNodes.getLength(); j++) {
                    String slitNodeName = slitsNodes.item(j).getNodeName();
                    if (slitNodeName.equalsIgnoreCase("SlitDef")) {
                        Slit newSlit = Slit.fromMDPNode(slitsNodes.item(j), getObservation(), getOffsetObservation());
                        // Curved slits are skipped without any log entry unless curves are active.
                        if (newSlit != null) {
                            // Determine if slit may be loaded
                            if ( (MaskDesignerParamStore.isCurveActive) || (newSlit.getClass() != CurvedSlit.class) ){ 
                                // Add the slit to the list
                                if (this.addSlit(newSlit)) {
                                    progressIndicator.incrementProgress(progressIncrement);
                                }
                                else
                                    LogSystem.log.error("No he podido cargar la slit " + newSlit.getIdent(), null);
                            }
                        }
                        else
                            LogSystem.log.error("No he podido cargar la slit del nodo " + slitsNodes.item(j), null);
                    }
                }
            }
            ret = true;
            progressIndicator.setProgress(100.01);
        }
        catch (Exception exc) {
            // ERROR
            LogSystem.log.error("Excepción en newDocumentBuilder ["+exc.getLocalizedMessage()+"]", null);
        }
        notificationActive = true;
        if (interactive) {
            LogSystem.log.setInteractive(true);
        }
        return ret;
    }

    /**
     * Returns the path of the pre-imaging file
     */
    public String getPreImagingPath() {
        return this.getObsStore().ObsImageFile;
    }

    /**
     * @return The current default circular slit
     */
    public CircularSlit getDefaultCircularSlit() {
        return defaultCircularSlit;
    }

    /**
     * @return The current default rectangular slit
     */
    public RectangularSlit getDefaultRectangularSlit() {
        return defaultRectangularSlit;
    }
    
    /**
     * @param defaultCircularSlit sets the default circular slit
     */
    public void setDefaultCircularSlit(CircularSlit defaultCircularSlit) {
        this.defaultCircularSlit = defaultCircularSlit;
    }

    /**
     * @param defaultRectangularSlit sets the default rectangular slit
     */
    public void setDefaultRectangularSlit(RectangularSlit defaultRectangularSlit) {
        this.defaultRectangularSlit = defaultRectangularSlit;
    }

    /**
     * @return the defaultCurvedSlit
     */
    public CurvedSlit getDefaultCurvedSlit() {
        return defaultCurvedSlit;
    }

    /**
     * @param defaultCurvedSlit the defaultCurvedSlit to set
     */
    public void setDefaultCurvedSlit(CurvedSlit defaultCurvedSlit) {
        this.defaultCurvedSlit = defaultCurvedSlit;
    }

    public void initFromNoFile(){
        InstrumentParamStore.initFromNoFile();
        TelescopeParamStore.initFromNoFile();
        getProjectStore().initFromNoFile();
        getObsStore().initFromNoFile();
        this.configureObs();       
    }


    /**
     * notificationActive: indicates to skip or not the notifications tha appears when the user adds or delete a slit.
     */
    private boolean notificationActive = true;
    
    /**
     * Use this method to re-load the slits when the project has been changed
     */
    public void reloadProject() {
        boolean interactive = LogSystem.log.isInteractive();
        if (interactive) {
            LogSystem.log.setInteractive(false);
        }
        progressIndicator.setProgress(0);
        
        // The checker is flushed so the reloaded slits are checked afresh against the new
        // configuration, not against what it held before.
        this.getSlitChecker().flush();
        // The slits are copied out because the live list is cleared and refilled through addSlit.
        // That call re-runs the checker and the target-name bookkeeping for each slit.
        ArrayList<Slit> slitsToReload = new ArrayList<Slit>();
        for (int i=0; i<this.getSlits().size(); i++) {
            slitsToReload.add(this.getSlits().get(i));
        }
        this.getSlits().clear();
        // Target names are cleared as well. Otherwise adjustTargetName would find each reloaded
        // slit's own name and append "_cp" to it.
        this.targetNames.clear();
        this.configureObs();
        
        // Per-slit notifications are suppressed during the reload. Observers get a single
        // NOTIFICATION_PROJECT_CHANGED at the end instead.
        notificationActive = false;
        // The remaining progress is split evenly over the slits. Example: from 0 with 50 slits,
        // each step adds 2.
        double progressIncrement = (100 - progressIndicator.getProgress()) / (slitsToReload.size());
        // Reload the slits
        for (int i=0; i<slitsToReload.size(); i++) {
            // Change the slit observation and offset observation
            slitsToReload.get(i).setOffsetObservation(this.getOffsetObservation());
            // The offset observation is set before the main one. A false result from
            // setObservation means the slit cannot be represented in the new observation, so it is
            // flushed and left out with a warning.
            if (slitsToReload.get(i).setObservation(this.getObservation())) {
                // TODO: Update the slit magnitudes?
                this.addSlit(slitsToReload.get(i));
            }
            else {
                slitsToReload.get(i).flush();
                LogSystem.log.warn(MaskDesignerParamStore.msgSlitOutOfRepresentation + ": " + slitsToReload.get(i), null);
            }
            progressIndicator.incrementProgress(progressIncrement);
        }
        slitsToReload.clear();
        notificationActive = true;
        // setChanged must come before notifyObservers, or Observable delivers nothing.
        setChanged();
        progressIndicator.setProgress(100.01);
        notifyObservers(notificationList.NOTIFICATION_PROJECT_CHANGED);
        if (interactive) {
            LogSystem.log.setInteractive(true);
        }
    }

    /**
     * Constructor
     * @param ui: User Interface for Progress indication.
     */
    public SlitEditor(ProgressIndicator ui) {
        this.progressIndicator = ui;
        this.slits = new ArrayList<Slit>(INITIAL_SLIT_ARRAY_SIZE);
        this.targetNames = new ArrayList<String>(INITIAL_SLIT_ARRAY_SIZE);
        this.projectStore = new ProjectParamStore();
        // The stores and the checker hold a back-reference to this editor, so they are created
        // after the slit lists exist.
        this.projectStore.setSlitEditor(this);
        this.obsStore = new ObservationParamStore();
        this.getObsStore().getMosOPMS().setSlitEditor(this);
        this.slitChecker = new SlitChecker(this);
        this.targetImporter = new TargetFileImporter(this);
        // Each new editor restarts the Slit id counter.
        Slit.resetIdCounter();
    }

    public static enum notificationList {NOTIFICATION_ADDSLIT, NOTIFICATION_DELETESLIT, NOTIFICATION_PROJECT_CHANGED};

    /**
     * Does not add a slit with the same target name in the current SlitEditor session
     * @param slit the slit whose target name is checked
     * @return true if the target was renamed
     */
    private boolean adjustTargetName(Slit slit) {
        boolean ret = false;
        String targetName = slit.getTarget().getName();
        // "_cp" is appended until the name is unused. Example: with "A" and "A_cp" taken, "A"
        // becomes "A_cp_cp". The check is case-sensitive.
        String prevName = targetName;
        // The slit gets a new name if there is another slit with the same target name
        while (this.targetNames.contains(targetName)) {
            targetName += "_cp";
            ret = true;
        }
        if (ret) {
            slit.getTarget().setName(targetName);
            LogSystem.log.info(MaskDesignerParamStore.msgTargetNameAlreadyInUse + prevName + " -> " + targetName, null);
        }
        return ret;
    }

    /**
     * Adds a new slit and notifies all observers.
     * @param s: Object of one of the Slit classes
     * @return true if the slit has been successfully added
     */
    public boolean addSlit(Slit s) {
        // Add the slit to the list only if it fits in the mask
        if (this.getSlitChecker().checkSlit(s) && this.getSlits().add(s)) {
            // checkSlit runs first, so a slit that does not fit is never put in the list. The name
            // is adjusted after the slit is accepted and before it is recorded, so targetNames
            // holds the final name.
            this.adjustTargetName(s);
            this.targetNames.add(s.getTarget().getName());
            // The notification is skipped while notificationActive is false. Bulk operations turn
            // it off and send one notification themselves.
            if (notificationActive) {
                setChanged();
                notifyObservers( notificationList.NOTIFICATION_ADDSLIT );            
            }
            return true;
        }
        return false;
    }

    /**
     * Deletes a slit from the MDP
     * @param slit: Object of one of the Slit classes
     * @return true if the slit has been successfully deleted
     */
    public boolean deleteSlit(Slit slit) {
        try {
            // The slit is released from the checker before it is removed from the list. If either
            // step fails, false is returned. Any exception also yields false.
            if (!this.getSlitChecker().uncheckSlit(slit))
                return false;
            if (!this.getSlits().remove(slit))
                return false;
            // Only the first matching name is removed from targetNames.
            this.targetNames.remove(slit.getTarget().getName());
            // Deletion always notifies, whatever notificationActive says.
            setChanged();
            notifyObservers( notificationList.NOTIFICATION_DELETESLIT );
            return true;
        }
        catch (Exception noslit) {
            return false;
        }
    }

    /**
     * Removes all the slits
     */
    private void removeAllSlits() {
        this.getSlits().clear();
        this.targetNames.clear();
    }

    /**
     * Configures the current observation using the param tree
     */
    private void configureObs() {
        // Reset the mask and detector FOV
        this.detectorFOV = null;
        // All four FOVs are cleared so the lazy getters rebuild them against the observation
        // created below. The offset FOVs are cleared even when no offset is configured.
        this.maskFOV = null;
        this.offsetDetectorFOV = null;
        this.offsetMaskFOV = null;

        SkyGeomSpace skySpace = new SkyGeomSpace();
        // The detector and focal-plane spaces are shared by the main and the offset observation.
        // Each observation gets its own sky space.
        DetectorGeomSpace detectorSpace = new DetectorGeomSpace(InstrumentParamStore.polyHorizBinning,
                InstrumentParamStore.polyVertBinning);
        FocalPlaneGeomSpace fpSpace = new FocalPlaneGeomSpace();
        WorldCoordsFormat wcf = new WorldCoordsFormat();
        WorldCoords centre = null;
        try {
            centre = wcf.parse(this.getObsStore().ObsWcCenter);
        }
        catch (Exception e) {
            LogSystem.log.error("Impossible to parse this image centre " +
                                                this.getObsStore().ObsWcCenter + " . e: " + e.getLocalizedMessage(), null);
            // Set default centre
            centre = new WorldCoords();
            LogSystem.log.warn("The centre has been set to " + centre.toString(), null);
        }
        // A parse failure falls back to a default WorldCoords, so this block is skipped only if
        // parse returns null without throwing.
        if (centre != null){
            double angle = Math.toRadians(this.getObsStore().ObsWcAngleInDegrees);
            // The field is assigned before the offset block and the FOV getters below run.
            // getOffsetObservation, getMaskFOV and getDetectorFOV all go through getObservation or
            // check this field, and they would call configureObs again if it were still null.
            observation = new Observation(this.getObsStore(), this.getProjectStore(),
                                            skySpace, detectorSpace, fpSpace,
                                            centre, angle,
                                            this.getObsStore().ObsDate,
                                            this.getObsStore().Grism, this.getObsStore().GrismRotated,
                                            this.getObsStore().Filter,
                                            this.getObsStore().ShufflingLines, this.getObsStore().Binning
                                            );
            skySpace.setObservation(this.getObservation());

            // Create offset observation if proceeds
            if (this.getObsStore().isOffset()) {
                // Configure offset observation
                double dec = centre.getDecDeg()+this.getObsStore().OffsetDecInDegrees;
                // The offsets are added straight to the centre in degrees, and the offset
                // observation keeps the main position angle. Example: centre RA 150.0, Dec 2.0
                // with offsets RA 0.01 and Dec -0.02 gives RA 150.01, Dec 1.98.
                double ra = centre.getRaDeg()+this.getObsStore().OffsetRAInDegrees;
                Point2D.Double offsetPosition = new Point2D.Double(ra, dec);
                WorldCoords offsetCentre = new WorldCoords(offsetPosition);
                double offsetAngle = Math.toRadians(this.getObsStore().ObsWcAngleInDegrees);
                SkyGeomSpace offsetSkySpace = new SkyGeomSpace();
                offsetObservation = new Observation(this.getObsStore(), this.getProjectStore(),
                                                        offsetSkySpace, detectorSpace, fpSpace,
                                                        offsetCentre, offsetAngle,
                                                        this.getObsStore().ObsDate,
                                                        this.getObsStore().Grism, this.getObsStore().GrismRotated,
                                                        this.getObsStore().Filter,
                                                        this.getObsStore().ShufflingLines, this.getObsStore().Binning
                                                    );
                offsetSkySpace.setObservation(offsetObservation);
                // The offset FOV getters run only after offsetObservation is assigned, because
                // they build the FOVs from getOffsetObservation(). Called earlier, they would pick
                // up the previous offset observation, or null.
                offsetObservation.setDetector(this.getOffsetDetectorFOV());
                offsetObservation.setMask(this.getOffsetMaskFOV());
            }
            else {
                // Remove the previous offset structures and observers
                if (offsetObservation != null) {
                    // Observers are detached from the old offset objects before they are dropped,
                    // so nothing stays registered on them once the offset is switched off.
                    offsetObservation.deleteObservers();
                    offsetObservation = null;
                }
                if (offsetDetectorFOV != null) {
                    offsetDetectorFOV.deleteObservers();
                    offsetDetectorFOV = null;
                }
                if (offsetMaskFOV != null) {
                    offsetMaskFOV.deleteObservers();
                    offsetMaskFOV = null;
                }
            }

            // Set the new observation to the default slits
            if (this.defaultCircularSlit != null)
                this.getDefaultCircularSlit().setObservationPosition(this.observation, this.observation.getPosition());
            if (this.defaultCurvedSlit != null)
                this.getDefaultCurvedSlit().setObservationPosition(this.observation, this.observation.getPosition());
            if (this.defaultRectangularSlit != null)
                this.getDefaultRectangularSlit().setObservationPosition(this.observation, this.observation.getPosition());
            // Attach the detector FOV and mask FOV to the new observation
            this.getObservation().setDetector(this.getDetectorFOV());
            this.getObservation().setMask(this.getMaskFOV());
        }
    }

    /**
     * Returns the Observation in SlitEditor
     * @return Observation object
     */
    public Observation getObservation() {
        if (this.observation == null)
            configureObs();
        return this.observation;
    }

    /**
     * @return the offsetObservation
     */
    public Observation getOffsetObservation() {
        // This tests only the main observation. It returns null whenever the observation store has
        // no offset configured.
        if (this.observation == null)
            configureObs();
        return offsetObservation;
    }

    /**
     * Checks if there are enough fiducial stars
     * @return true if there are enough fiducial star slits
     */
    public boolean enoughFiducials() {
        int minFiducials = this.getProjectStore().MinFiducialCount;
        // A minimum of 0 disables the check. Otherwise at least that many fiducial slits are
        // needed.
        if (minFiducials == 0)
            return true;
        // Count the fiducial slits
        int fidcount = 0;
        for (int i=0; i<this.getSlits().size(); i++) {
            Slit thisSlit = this.getSlits().get(i);
            if (thisSlit.isFiducial())
                fidcount++;
        }
        return (fidcount >= minFiducials);
    }

    /**
     * Shows the OPMS configuration window
     */
    public void showOPMSWindow() {
        // TODO Meter una ventana para elegir la versión que se quiere ver
        MOSOPMS cmd = this.getObsStore().getMosOPMS();
        cmd.showPanel();
    }

    /**
     * Shows the MDP configuration window
     */
    public void showMDPCfgWindow() {
        ConfigOPMS cmd = this.getProjectStore().getConfigOPMS();
        cmd.showPanel();
    }

    /**
     * Saves the current Mask Designer Project (MDP)
     * @param outputFile The File of the MDP to be saved. We recommend the extension '.MDP'
     * @param includeDebug: will include debug information into XML, if true
     * @return true if was successfully saved.
     */
    public boolean saveMDP(File outputFile, boolean includeDebug) {
        try {
            progressIndicator.setProgress(0);
            // Create a new XML builder
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Create a new document
            Document doc = db.newDocument();
            // Create root node
            Element rootNode = doc.createElement("root");
            // Export the contents of every partial node to a new node that is added to the previous root node
            // Export SlitEditor contents
            Node editorNode = toMDPNode(doc);
            // Each part is added only if the previous one was produced. If any returns null, no
            // file is written and false is returned. The loader matches nodes by name, not by this
            // order.
            if (editorNode != null) {
                rootNode.appendChild(editorNode);
                progressIndicator.incrementProgress(2);
                // Export Project parameters
                Node projectNode = getProjectStore().toMDPNode(doc);
                if (projectNode != null) {
                    rootNode.appendChild(projectNode);
                    progressIndicator.incrementProgress(5);
                    // Export Observational parameters
                    Node obsNode = getObsStore().toMDPNode(doc);
                    if (obsNode != null) {
                        rootNode.appendChild(obsNode);
                        progressIndicator.incrementProgress(10);
                        // Export Instrumental parameters
                        Element instrumentNode = InstrumentParamStore.toMDPNode(doc, this, includeDebug);
                        if (instrumentNode != null) {
                            rootNode.appendChild(instrumentNode);
                            progressIndicator.incrementProgress(5);
                            // Export Telescope parameters
                            Element telescopeNode = TelescopeParamStore.toMDPNode(doc);
                            if (telescopeNode != null) {
                                rootNode.appendChild(telescopeNode);
                                // Export the default slit definitions
                                Element defaultSlitsNode = doc.createElement("DefaultSlits");
                                // Export the default rectangular slit definition to the 'slits' node
                                RectangularSlit rectangularSlit = this.getDefaultRectangularSlit();
                                if (rectangularSlit != null)
                                    defaultSlitsNode.appendChild(rectangularSlit.toMDP(doc, includeDebug));
                                // Export the default circular slit definition to the 'slits' node
                                CircularSlit circularSlit = this.getDefaultCircularSlit();
                                if (circularSlit != null)
                                    defaultSlitsNode.appendChild(circularSlit.toMDP(doc, includeDebug));
                                // Export the default curved slit definition to the 'slits' node
                                CurvedSlit curvedSlit = this.getDefaultCurvedSlit();
                                if (curvedSlit != null)
                                    defaultSlitsNode.appendChild(curvedSlit.toMDP(doc, includeDebug));
                                rootNode.appendChild(defaultSlitsNode);
                                progressIndicator.incrementProgress(5);
                                // Export the slits to a new 'slits' node
                                Element slitsNode = doc.createElement("Slits");
                                if (this.getSlits() != null) {
                                    // The remaining progress is split over the slits. Example: at
                                    // 27 with 73 slits, each adds 1.
                                    double progressIncrement = (100 - progressIndicator.getProgress()) / (this.getSlits().size());
                                    for (int i = 0; i < this.getSlits().size(); i++) {
                                        Slit thisSlit = this.getSlits().get(i);
                                        slitsNode.appendChild(thisSlit.toMDP(doc, includeDebug));
                                        progressIndicator.incrementProgress(progressIncrement);
                                    }
                                }
                                // Add the 'slits' node to the root node
                                rootNode.appendChild(slitsNode);
                                // Add the root node to the document
                                doc.appendChild(rootNode);
                                // Write the XML file to the new file
                                TransformerFactory tf = TransformerFactory.newInstance();
                                Transformer transformer = tf.newTransformer();
                                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                                DOMSource source = new DOMSource(doc);
                                // Nothing is written to outputFile until the transform below. A
                                // failure while building the document never touches the file.
                                StreamResult resultFile = new StreamResult(outputFile);
                                // Write a new XML file with the contents of the document
                                transformer.transform(source, resultFile);
                                progressIndicator.setProgress(100.01);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception exc) {
            // ERROR
            LogSystem.log.error("Excepción en newDocumentBuilder ["+exc.getLocalizedMessage()+"]", null);
        }
        // The progress bar is completed on failure too.
        progressIndicator.setProgress(100.01);
        return false;
    }

    /**
     * Export the current Editor data to XML as a DOM object
     * @param doc The document that will contain all the data
     * @return The root node of the current slit editor data
     */
    private Element toMDPNode(Document doc) {
        Element ret = doc.createElement("Editor");
        // Export the current date
        Element fileDateNode = doc.createElement("FileDate");
        Date date = new Date();
        // The save date uses Date.toString(). fromMDPNode never reads FileDate back.
        fileDateNode.setTextContent(date.toString());
        ret.appendChild(fileDateNode);
        // Export the application version
        ResourceBundle bundle = ResourceBundle.getBundle("es/telnotra/osiris/maskdesigner/coregui/resources/MDCoreGUIApp");
        Element versionNode = doc.createElement("MDVersion");
        versionNode.setTextContent( bundle.getString("Application.version") );
        ret.appendChild(versionNode);
        // Export the polynomial XML version
        Element mappingVersionNode = doc.createElement("MappingVersion");
        mappingVersionNode.setTextContent( InstrumentParamStore.polyXMLVersion );
        ret.appendChild(mappingVersionNode);
        // Export the instrument XML version
        Element instruVersionNode = doc.createElement("InstrumentXMLVersion");
        instruVersionNode.setTextContent( obsStore.instrumentXMLVersion );
        ret.appendChild(instruVersionNode);
        // Export the configuration XML version
        Element configVersionNode = doc.createElement("ConfigXMLVersion");
        configVersionNode.setTextContent( projectStore.configXMLVersion );
        ret.appendChild(configVersionNode);
        return ret;
    }

    /**
     * Sets the current values of the editor from a XML MDP node
     * @param root The root node of the editor in the MDP file
     */
    private void fromMDPNode(Node root) {
        boolean retSW = false;
        boolean retInstru = false;
        boolean retConfig = false;
        boolean retPoly = false;
        // Each version is compared case-insensitively with the running values. A mismatch only
        // shows a warning dialog and loading goes on. A missing node leaves its version null, and
        // "null" appears in the message.
        NodeList childNodes = root.getChildNodes();
        String mdVersion = null;
        String polyVersion = null;
        String instruVersion = null;
        String configVersion = null;
        ResourceBundle bundle = ResourceBundle.getBundle("es/telnotra/osiris/maskdesigner/coregui/resources/MDCoreGUIApp");
        // Read the node data
        for (int i=0; i<childNodes.getLength(); i++) {
            String nodeName = childNodes.item(i).getNodeName();
            if (nodeName.equalsIgnoreCase("MDVersion")) {
                mdVersion = childNodes.item(i).getTextContent();
                if (mdVersion.equalsIgnoreCase( bundle.getString("Application.version")) )
                    retSW = true;
            }
            if (nodeName.equalsIgnoreCase("MappingVersion")) {
                polyVersion = childNodes.item(i).getTextContent();
                if (polyVersion.equalsIgnoreCase( InstrumentParamStore.polyXMLVersion ) )
                    retPoly = true;
            }
            if (nodeName.equalsIgnoreCase("InstrumentXMLVersion")) {
                instruVersion = childNodes.item(i).getTextContent();
                if (instruVersion.equalsIgnoreCase( obsStore.instrumentXMLVersion) )
                    retInstru = true;
            }
            if (nodeName.equalsIgnoreCase("ConfigXMLVersion")) {
                configVersion = childNodes.item(i).getTextContent();
                if (configVersion.equalsIgnoreCase( projectStore.configXMLVersion ))
                    retConfig = true;
            }
        }
        // Check if the XML file has the correct version
        if (!retSW)
            JOptionPane.showMessageDialog(null,
                    MaskDesignerParamStore.msgMDVersionDontMatch + " (" +
                    mdVersion + " != " + bundle.getString("Application.version") + ")", MaskDesignerParamStore.dialogWarningTitle, JOptionPane.WARNING_MESSAGE);
        if (!retPoly)
            JOptionPane.showMessageDialog(null,
                    MaskDesignerParamStore.msgPolyVersionDontMatch + " (" +
                    polyVersion + " != " + InstrumentParamStore.polyXMLVersion + ")", MaskDesignerParamStore.dialogWarningTitle, JOptionPane.WARNING_MESSAGE);
        if (!retInstru)
            JOptionPane.showMessageDialog(null,
                    MaskDesignerParamStore.msgInstrumentXMLVersionDontMatch + " (" +
                    instruVersion + " != " + obsStore.instrumentXMLVersion + ")", MaskDesignerParamStore.dialogWarningTitle, JOptionPane.WARNING_MESSAGE);
        if (!retConfig)
            JOptionPane.showMessageDialog(null,
                    MaskDesignerParamStore.msgConfigXMLVersionDontMatch + " (" +
                    configVersion + " != " + projectStore.configXMLVersion + ")", MaskDesignerParamStore.dialogWarningTitle, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Export the current Editor data to a CDFX XML format as a DOM object
     * @param doc The document that will contain all the data
     * @return The root node of the MDP CDFX file
     */
    private Element toCDFXNode(Document doc) {
        // CDFX and MDFX files carry the same Editor node as an MDP.
        return toMDPNode(doc);
    }

    /**
     * Export the current Editor data to a MDFX XML format as a DOM object
     * @param doc The document that will contain all the data
     * @return The root node of the MDFX
     */
    private Element toMDFXNode(Document doc) {
        return toCDFXNode(doc);
    }

    /**
     * Saves the MDP to Calibration Data Format XML (CDFX)
     * @param outputFile The File to be saved
     */
    public boolean saveCDFX(File outputFile) {
        MaskList maskList = new MaskList(this);
        boolean ret = maskList.process(this.getSlits());
        // Export goes ahead if the split into masks succeeded, or if it failed but the fiducial
        // mask still has slits.
        if (!ret && maskList.getFiducialMask().getSlits().size() <= 0) {
            LogSystem.log.error("No podemos crear el reparto de rendijas en máscaras", null);
        }
        else {
            try {
                // Create a new XML builder
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                // Create a new document
                Document doc = db.newDocument();
                // Create root node
                Element rootNode = doc.createElement("root");
                // Export the contents of every partial node to a new node that is added to the previous root node
                // Export SlitEditor contents
                Node editorNode = toCDFXNode(doc);
                if (editorNode == null)
                    return false;
                rootNode.appendChild(editorNode);
                // Export Project parameters
                Node projectNode = getProjectStore().toCDFXNode(doc);
                if (projectNode == null)
                    return false;
                rootNode.appendChild(projectNode);
                // Export Data of the Masks
                Element  cdfxNode = doc.createElement("CDFX");
                if (cdfxNode == null)
                    return false;

                // Store mask dilatation properties
                MaskDilatationProcess dilatation = new MaskDilatationProcess(ManufacturingParamStore.MANUFACTURING_TEMPERATURE_INCELSIUS, this.projectStore.ObsTemperature);

                // Store the manufacturing and observation temperatures
                    Element temperatureNode = doc.createElement("ManufacturinTemp");
                    // Both temperatures are written next to the masks, which are exported with a
                    // dilatation from manufacturing to observation temperature.
                    temperatureNode.setTextContent(Double.toString(ManufacturingParamStore.MANUFACTURING_TEMPERATURE_INCELSIUS));
                    cdfxNode.appendChild(temperatureNode);

                    Element obsTemperatureNode = doc.createElement("ObservationTemp");
                    obsTemperatureNode.setTextContent(Double.toString(projectStore.ObsTemperature));
                    cdfxNode.appendChild(obsTemperatureNode);
                rootNode.appendChild(cdfxNode);

                Element masksNode = doc.createElement("Masks");
                ArrayList<Mask> masks = maskList.getMasks();
                // Export only MDP.ObsMaxMasks
                int numMasks = Math.min(masks.size(), this.projectStore.ObsMaxMasks);
                // Only the first ObsMaxMasks masks are exported. Example: 5 masks with a limit of
                // 3 export masks 0 to 2.
                for (int i=0; i<numMasks; i++) {
                    if (masks.get(i).getSlits() != null)
                        masksNode.appendChild(masks.get(i).toCDFX(doc, dilatation));
                }
                // Export the Fiducial Mask
                Mask fiducialMask = maskList.getFiducialMask();
                // The fiducial and residual masks are added after the limited list and do not
                // count towards ObsMaxMasks.
                if (fiducialMask != null)
                    masksNode.appendChild(fiducialMask.toCDFX(doc, dilatation));
                // Export the Residual Mask
                Mask residualMask = maskList.getResidualMask();
                // The residual mask is exported only when it has slits.
                if (residualMask != null && residualMask.getSlits().size() > 0)
                    masksNode.appendChild(residualMask.toCDFX(doc, dilatation));

                rootNode.appendChild(masksNode);
                // Add the root node to the document
                doc.appendChild(rootNode);
                // Write the XML file to the new file
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer = tf.newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                DOMSource source = new DOMSource(doc);
                StreamResult resultFile = new StreamResult(outputFile);
                // Write a new XML file with the contents of the document
                transformer.transform(source, resultFile);

                // Split the output file into separate files
                MaskXMLSplitter.splitInFiles(doc, outputFile.getAbsolutePath());
                
                return true;
            }
            catch (Exception exc) {
                // ERROR
                LogSystem.log.error("Exception in SlitEditor.saveCDFX ["+exc.getLocalizedMessage()+"]", null);
                return false;
            }
        }
        return false;
    }

    /**
     * Show the visualizer of the masks
     */
    public boolean showMaskVisualizer() {
        MaskList maskList = new MaskList(this);
        boolean ret = maskList.process(this.getSlits());
        if (ret || maskList.getFiducialMask().getSlits().size() > 0) {
            // Open the mask viewer
            MaskViewer maskLayout = new MaskViewer(maskList, "Masks viewer", MaskDesignerParamStore.isManufacturingCopy);
            maskLayout.getFrame().setVisible(true);

            // Tab 2 is selected only when there are masks. The later calls leave tab 0 selected in
            // the end.
            if( maskList.getMasks().size()>0 ){
                maskLayout.getFrame().setSelectedTab(2);
            }           
            maskLayout.getFrame().setSelectedTab(1);
            maskLayout.getFrame().setSelectedTab(0);
            return true;
        }
        else {

            LogSystem.log.error("The mask layout could not be generated, no valid slits found", null);
        }

        return false;
    }

    /**
     * Saves the MDP to Mask Definition Format (MDFX)
     * @param outputFile The File to be saved
     */
    public boolean saveMDFX(File outputFile) {
        MaskList maskList = new MaskList(this);
        boolean ret = maskList.process(this.getSlits());
        // The same acceptance rule as saveCDFX applies. MDFX carries no temperatures or
        // dilatation.
        if (!ret && maskList.getFiducialMask().getSlits().size() <= 0) {
            LogSystem.log.error("No podemos crear el reparto de rendijas en máscaras", null);
            return false;
        }
        else {

            try {
                // Create a new XML builder
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                // Create a new document
                Document doc = db.newDocument();
                // Create root node
                Element rootNode = doc.createElement("root");
                // Export the contents of every partial node to a new node that is added to the previous root node
                // Export SlitEditor contents
                Node editorNode = toMDFXNode(doc);
                if (editorNode != null) {
                    rootNode.appendChild(editorNode);
                    // Export Project parameters
                    Node projectNode = getProjectStore().toMDFXNode(doc);
                    if (projectNode != null) {
                        rootNode.appendChild(projectNode);
                        // Export Observational parameters
                        Node obsNode = getObsStore().toMDFXNode(doc);
                        if (obsNode != null) {
                            rootNode.appendChild(obsNode);
                            // Export Data of the Masks
                            Element masksNode = doc.createElement("Masks");

                            ArrayList<Mask> masks = maskList.getMasks();
                            // Export only MDP.ObsMaxMasks
                            int numMasks = Math.min(masks.size(), this.projectStore.ObsMaxMasks);
                            // The same ObsMaxMasks limit applies here. The fiducial and residual
                            // masks come after it.
                            for (int i=0; i<numMasks; i++) {
                                if (masks.get(i).getSlits() != null)
                                    // Export mask i
                                    masksNode.appendChild(masks.get(i).toMDFX(doc));
                            }
                            // Export the Fiducial Mask
                            Mask fiducialMask = maskList.getFiducialMask();
                            if (fiducialMask != null)
                                masksNode.appendChild(fiducialMask.toMDFX(doc));
                            // Export the Residual Mask
                            Mask residualMask = maskList.getResidualMask();
                            if (residualMask != null && residualMask.getSlits().size() > 0)
                                masksNode.appendChild(residualMask.toMDFX(doc));

                            rootNode.appendChild(masksNode);
                            // Add the root node to the document
                            doc.appendChild(rootNode);
                            // Write the XML file to the new file
                            TransformerFactory tf = TransformerFactory.newInstance();
                            Transformer transformer = tf.newTransformer();
                            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                            DOMSource source = new DOMSource(doc);
                            StreamResult resultFile = new StreamResult(outputFile);
                            // Write a new XML file with the contents of the document
                            transformer.transform(source, resultFile);

                            // Split the output file into separate files
                            MaskXMLSplitter.splitInFiles(doc, outputFile.getAbsolutePath());
                        }
                    }
                }
            }
            catch (Exception exc) {
                // ERROR
                LogSystem.log.error("Excepción en newDocumentBuilder ["+exc.getLocalizedMessage()+"]", null);
                return false;
            }
        }
        return true;
    }

    /**
     * Saves a target coordinate file from the current slit list
     * @param outputFile The File to be saved
     * @return true if the file was successfully saved
     */
    public boolean saveTgt(File outputFile) {
        return this.targetImporter.export(outputFile);
    }

    /**
     * Removes every slit whose target name matches, ignoring case, and returns how many were
     * removed. adjustTargetName compares names case-sensitively.
     */
    private int removeSlitWithSameTargetName(Slit newSlit) {
        int ret = 0;
        int slitCount = this.getSlits().size();
        ArrayList<Slit> slitsToDelete = new ArrayList<Slit>();
        // Matches are collected first and removed afterwards, so the indexed loop never runs over
        // a list that is shrinking.
        for (int i=0; i<slitCount; i++) {
            Slit thisSlit = this.getSlits().get(i);
            if (thisSlit.getTarget().getName().equalsIgnoreCase(newSlit.getTarget().getName()))
                slitsToDelete.add(thisSlit);
        }
        ret = slitsToDelete.size();
        for (int i=0; i<slitsToDelete.size(); i++) {
            // The slits are released from the checker and dropped without notifying observers.
            this.getSlitChecker().uncheckSlit(slitsToDelete.get(i));
            this.getSlits().remove(slitsToDelete.get(i));
            this.targetNames.remove(slitsToDelete.get(i).getTarget().getName());
        }
        slitsToDelete.clear();
        return ret;
    }

    /**
     * Imports a coordinate file to the current SlitEditor
     * @param targetFile the target file to be imported
     * @return True if the file was successfully loaded
     */
    public boolean importTargetFile(File targetFile){
        boolean ret = true;
        boolean interactive = LogSystem.log.isInteractive();
        if (interactive)
            LogSystem.log.setInteractive(false);  
        try {
            progressIndicator.setProgress(0);
            
            ArrayList theSlits = this.targetImporter.readCoordinatesFile(targetFile.toString());            
            
            progressIndicator.setProgress(50);
            
            if (theSlits != null && !theSlits.isEmpty()) {
                int overwriteCount = 0;
                // Per-slit notifications are off during the import. One notification with no
                // argument is sent once all slits are in.
                notificationActive = false;
                double progressIncrement = (100 - progressIndicator.getProgress()) / (theSlits.size());
                for (int i=0; i<theSlits.size(); i++) {
                    Slit newSlit = (Slit) theSlits.get(i);
                    if (newSlit != null) {
                        // An existing slit with the same target name is replaced, so the imported
                        // slit keeps its name. ret holds only the result for the last slit added.
                        overwriteCount += this.removeSlitWithSameTargetName(newSlit);
                        // Add the slit to the slit array
                        ret = this.addSlit(newSlit);
                        progressIndicator.incrementProgress(progressIncrement);
                    }
                }
                notificationActive = true;
                setChanged();
                notifyObservers();
                // Tell the user that the file was successfully imported
                JOptionPane.showMessageDialog(null,
                    MaskDesignerParamStore.msgTgtFileSuccesfullyLoad, MaskDesignerParamStore.dialogInfoTitle, JOptionPane.INFORMATION_MESSAGE);
                if (overwriteCount > 0)
                    JOptionPane.showMessageDialog(null,
                        MaskDesignerParamStore.msgTargetsOverriten1 + " " + overwriteCount + " " + MaskDesignerParamStore.msgTargetsOverriten2,
                        MaskDesignerParamStore.dialogInfoTitle, JOptionPane.INFORMATION_MESSAGE);
            }else {
                // Tell the user that the file is empty
                JOptionPane.showMessageDialog(null,
                        MaskDesignerParamStore.msgEmptyTargetFile,
                        MaskDesignerParamStore.dialogWarningTitle, JOptionPane.ERROR_MESSAGE);
            }
        }
        catch (Exception e){
            LogSystem.log.error(
                    MaskDesignerParamStore.msgWrongTargetFile + "\n" +
                    MaskDesignerParamStore.msgTargetFileParseExcep + targetFile + "': " + e, null);
            ret = false;
        }
        if (interactive)
            LogSystem.log.setInteractive(true);
        progressIndicator.setProgress(100.01);
        return ret;
    }

}
