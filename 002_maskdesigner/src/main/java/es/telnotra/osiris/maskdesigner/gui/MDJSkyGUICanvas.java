package es.telnotra.osiris.maskdesigner.gui;

import diva.canvas.interactor.SelectionModel;

import es.telnotra.osiris.maskdesigner.coregui.panels.LayerActivationPanel;
import es.telnotra.osiris.maskdesigner.gui.handlers.DetectorJSkyGUIHandler;
import es.telnotra.osiris.maskdesigner.gui.handlers.DeviceJSkyGUIHandler;
import es.telnotra.osiris.maskdesigner.gui.handlers.MaskJSkyGUIHandler;
import es.telnotra.osiris.maskdesigner.gui.handlers.ObservationJSkyGUIHandler;
import es.telnotra.osiris.maskdesigner.gui.handlers.SlitGUIHandler;
import es.telnotra.osiris.maskdesigner.gui.handlers.SlitJSkyGUIHandler;
import es.telnotra.osiris.maskdesigner.gui.pickobject.MDPickObjectStatistics;
import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.parameters.InstrumentParamStore;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.maskdesigner.slits.Slit;
import es.telnotra.osiris.maskdesigner.ui.SlitEditor;
import es.telnotra.osiris.maskdesigner.ui.SlitEditorUI;

import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import jsky.coords.CoordinateConverter;
import jsky.image.graphics.ImageFigure;
import jsky.image.gui.DivaMainImageDisplay;

/**
 * JSky impl of a base canvas for drawing all the relevant
 * slit objects in the SlitEditor GUI (preview, editor, ...).
 */
public class MDJSkyGUICanvas extends MDGUICanvas {

    private DetectorJSkyGUIHandler detectorFOVHandler;  /// displays the detector FOV
    private MaskJSkyGUIHandler maskFOVHandler; /// displays the mask FOV
    private ObservationJSkyGUIHandler observationHandler;
    private ImageFigure selectedFig; /// Keeps track of the last selected figure

    /**
     *  The DivaJSkyMainImageDisplay is intended to be used as the drawing canvas
     */
    public MDJSkyGUICanvas(SlitEditor editor,
            DivaMainImageDisplay imageDisplay,
            SlitEditorUI thisGUI,
            boolean readonly,
            boolean offset,
            boolean bitmap,
            boolean maskFlag,
            LayerActivationPanel layersPanel) {
        super(editor, imageDisplay, thisGUI, readonly, offset, bitmap, maskFlag, layersPanel);
        redrawInteractiveFigures();
    }

    /**
     * The handlers' figures must be cleared before the handler list is emptied; once the list is
     * cleared, those figures have no handler left to remove them.
     */
    @Override
    public void flush() {
        clearExtraHandlers();
        clearFigures();
        slitHandlers.clear();
        // The highlight figure belongs to this canvas, not to any slit handler, so it is
        // deselected and removed separately.
        if (selectedFig != null) {
            getGraphics().deselect(selectedFig);
            getGraphics().remove(selectedFig);
            selectedFig = null;
        }
        super.flush();
    }

    @Override
    public void clear() {
        clearExtraHandlers();
        clearFigures();
        slitHandlers.clear();
        if (selectedFig != null) {
            getGraphics().deselect(selectedFig);
            getGraphics().remove(selectedFig);
            selectedFig = null;
        }
        super.clear();
    }

    /**
     * Reloads the slits and object data from the loaded project.
     *
     * @return true if successful.
     */
    @Override
    public boolean reloadFromProject(boolean fromImageChange) {
        // The reload in the superclass rebuilds the slit handlers; their handles are redrawn
        // afterwards so they sit on the new figures.
        boolean ret = super.reloadFromProject(fromImageChange);
        redrawInteractiveFigures();
        return ret;
    }

    public void redrawInteractiveFigures() {
        // Redraw the interactive components of the slits, like handles etc.
       if (!isReadonly()){
            for (int i = 0; i < slitHandlers.size(); i++) {
                slitHandlers.get(i).redrawInteractive();
            }
       }
    }

    @Override
    public void updateLayerActivations(LayerActivationPanel panel){
    	super.updateLayerActivations(panel);
        redrawInteractiveFigures();
    }    
 
    public void clearInteractiveFigures() {
        for (int i = 0; i < slitHandlers.size(); i++) {
            slitHandlers.get(i).clearInteractive();
        }
    }

    public void clearFigures() {
        for (int i = 0; i < slitHandlers.size(); i++) {
            slitHandlers.get(i).clearSlit();
        }
    }

    public void flushFigures() {
        for (int i = 0; i < slitHandlers.size(); i++) {
            slitHandlers.get(i).flushSlit();
        }
    }

    @Override
    public void redrawProject(boolean totally) {
        // Nothing is drawn until redrawExtraHandlers has run. It creates all three handlers
        // together, so checking observationHandler covers the other two.
        if (observationHandler != null) {
            if (totally) {
                observationHandler.redraw();
                maskFOVHandler.redraw();
                detectorFOVHandler.redraw();
            }
            super.redrawProject(totally);
        }
    }

    @Override
    public void clearExtraHandlers() {
        // Each handler is cleared, flushed and set to null, so redrawProject skips drawing until
        // redrawExtraHandlers creates new ones.
        if (this.detectorFOVHandler != null) {
            this.detectorFOVHandler.clear();
            this.detectorFOVHandler.flush();
            this.detectorFOVHandler = null;
        }
        if (this.maskFOVHandler != null) {
            this.maskFOVHandler.clear();
            this.maskFOVHandler.flush();
            this.maskFOVHandler = null;
        }
        if (this.observationHandler != null) {
            this.observationHandler.clear();
            this.observationHandler.flush();
            this.observationHandler = null;
        }
    }

    @Override
    public SlitGUIHandler addedSlit(Slit slit, boolean flagInteractive) {
        SlitJSkyGUIHandler h = new SlitJSkyGUIHandler(slit, this, true);
        if (h != null) {
            this.slitHandlers.add(h);
            return h;
        }
        return null;
    }

    @Override
    public void redrawExtraHandlers() {
        // Add extra handlers for editor
        observationHandler = new ObservationJSkyGUIHandler(getObservation(), this);
        detectorFOVHandler = new DetectorJSkyGUIHandler(getDetectorFOV(), this);
        maskFOVHandler = new MaskJSkyGUIHandler(getMaskFOV(), this);
        observationHandler.paint();
        detectorFOVHandler.paint();
        maskFOVHandler.paint();

    }

    /**
     * Returns the selected handler only while its first canvas figure is still in the selection
     * model; otherwise null.
     */
    private SlitJSkyGUIHandler getSelectedSlitFromInteractor() {
    SelectionModel sm = getGraphics().getSelectionInteractor().getSelectionModel();
        if (getSelectedSlitHandler() != null) {
            SlitJSkyGUIHandler handler = (SlitJSkyGUIHandler) getSelectedSlitHandler();
    
            // on the offset viewer the slit is drawn by its offset handler
            DeviceJSkyGUIHandler figHandler = isOffset() ? handler.getOffsetHandler() : handler;
            if (sm.containsSelection(figHandler.getCanvasFigures().get(0))){
                return handler;
            }
        }
        return null;
    }
  
    // Set or unset the selected slit
    @Override
    public void setSelectedSlitHandler(SlitGUIHandler slitHandler, SlitEditorUI changeSource) {
        // A null source goes to the main GUI instead of changing the selection here.
        if (changeSource == null) {
            mdGUI.setCurrentSlit(slitHandler.getSlit(), changeSource);
        } else {
            super.setSelectedSlitHandler(slitHandler, changeSource);
            Shape thisShape;
            if (slitHandler != null) {
                SlitJSkyGUIHandler handler = (SlitJSkyGUIHandler) getSelectedSlitHandler();
                // At most one highlight figure exists; the old one is removed before the new one
                // is made.
                if (selectedFig != null) {
                    getGraphics().remove(selectedFig);
                    selectedFig=null;
                }
                if (isOffset()) {
                    thisShape = ((ImageFigure) handler.getOffsetHandler().getCanvasFigures().get(0)).getShape();
                } else {
                    thisShape = ((ImageFigure) handler.getCanvasFigures().get(0)).getShape();
                }
                // The highlight reuses the shape of the slit's first figure (the offset handler's
                // figure on the offset viewer). It is added and selected as a separate figure.
                selectedFig = (ImageFigure) getGraphics().makeFigure(thisShape, MDGUICanvas.COLOR_SLIT_SELECTED, MDGUICanvas.COLOR_SLIT_SELECTED, 1.0f, null);

                getGraphics().add(selectedFig);
                getGraphics().select(selectedFig);
                 } else {
                if (selectedFig != null) {
                    getGraphics().remove(selectedFig);
                    selectedFig = null;
                }
            }
        }
    }

    // Interaction
    public void mouseClicked(MouseEvent e) {
        // A left double-click creates a slit at the click. A single left click deselects when the
        // selected slit's figure is no longer selected.
        if (e.getClickCount() > 1 && e.getButton() == MouseEvent.BUTTON1) {

            boolean interactive = LogSystem.log.isInteractive();
            // Logging is made interactive for the duration so the warning below is shown; the
            // previous mode is restored afterwards.
            if (!interactive) {
                LogSystem.log.setInteractive(true);
            }
            setSelectedSlitHandler(null, mdGUI);

            Point2D.Double pScreen = new Point2D.Double(e.getX(), e.getY());
            
            if (null == getSelectedSlitHandler() &&
                !isReadonly()) {
                Point2D.Double p;

                if (isFitsLoaded()) {
                    Point2D.Double pUser = (Point2D.Double) pScreen.clone();
                    imageDisplay.getCoordinateConverter().screenToUserCoords(pUser, false);

                    // Pick the object within a box of w x w pixels centered on the click
                    int w = 50;
                    int x = (int) (pUser.x - w / 2);
                    int y = (int) (pUser.y - w / 2);
                    MDPickObjectStatistics stat = new MDPickObjectStatistics(getImageDisplay(), x, y, w, w);
                    Point2D.Double p2 = new Point2D.Double(stat.getImageX(), stat.getImageY());
                    imageDisplay.getCoordinateConverter().imageToScreenCoords(p2, false);
                    p = canvas2SkyCoords(p2);
                } else {
                    p = canvas2SkyCoords(pScreen);
                }
                // The new slit is a copy of the default slit and keeps its orientation. Its target
                // is put at the same point with a (0,0) offset.
                Slit newSlit = mdGUI.getDefaultSlit().cloneSlit();
 
                if (newSlit.setParameters(p, newSlit.getOrientation())) {
                    newSlit.setTargetParameters(newSlit.getTarget().getName(),
                            p, new Point2D.Double(0, 0));
                    // The warning is shown, and the slit made current, only if the editor accepted
                    // it.
                    if (this.getEditor().addSlit(newSlit)) {
                        LogSystem.log.warn(MaskDesignerParamStore.msgManualSlitCreationWarning1
                                +"\n"+MaskDesignerParamStore.msgManualSlitCreationWarning2, getImageDisplay());
                        mdGUI.setCurrentSlit(newSlit, null);
                    }
                } else {
                    LogSystem.log.error("This slit has a reference system not valid for the new position", getImageDisplay());
                }
            }
            if (!interactive) {
                LogSystem.log.setInteractive(false);
            }

        } else // Mouse is released and there is a slit selected
	if (e.getButton() == MouseEvent.BUTTON1) {
            if (getSelectedSlitHandler() != null) {
                if (getSelectedSlitFromInteractor() == null) {
                    mdGUI.setCurrentSlit(null, mdGUI);
                }
            }
        }
    }

    /**
     *
     * Converts work coordinates into canvas coordinates according to the context
     *
     * @param coords
     */
    public Point2D.Double work2CanvasCoords(Point2D.Double coords) {
        // Works on a copy; the caller's point is never modified.
        Point2D.Double p = (Point2D.Double) coords.clone();

        if (isBitmap()) {
            if (isMask()) // Bitmap is mask
            {
                // Maps mask millimetres centred on (0,0), across the mask plus a frame margin on
                // each side, to image pixels. Example: a 200 mm extended width over 1000 px gives
                // x = -10 mm, then -50 px, then 450 px.
                double calcImageWidth = imageDisplay.getImageWidth();
                double calcImageHeight = imageDisplay.getImageHeight();

                double extendedMaskWidth = InstrumentParamStore.MaskWidthInMM +
                        InstrumentParamStore.MaskFrameExtraWidth * 2.0d;
                double extendedMaskHeight = InstrumentParamStore.MaskHeightInMM +
                        InstrumentParamStore.MaskFrameExtraHeight * 2.0d;

                p.x *= calcImageWidth / (extendedMaskWidth);
                p.y *= calcImageHeight / (extendedMaskHeight);

                // Center point is (0,0) now in mm coords. Translate to pixel coords.
                p.x += calcImageWidth / 2.0d;
                p.y += calcImageHeight / 2.0d;
            } else
            // Bitmap is Astronomical image whose coordinates should be corrected for binning
            {
                // Work coordinates are unbinned pixels. With a horizontal binning of 2, x = 1000
                // becomes image x = 500.
                p.x /= getEditor().getObsStore().ObsPreImagingHorizBinning;
                p.y /= getEditor().getObsStore().ObsPreImagingVertBinning;
            }
            getCoordinateConverter().convertCoords(p, CoordinateConverter.IMAGE, CoordinateConverter.SCREEN, false);
        } else // Jsky canvas is in WCS coordinates, which must be passed to WCS space
        {
            // Off bitmap, work coordinates are world (WCS) coordinates.
            getCoordinateConverter().convertCoords(p, CoordinateConverter.WORLD, CoordinateConverter.SCREEN, false);
        }

        return p;
    }

    /*
     * Adjusts an angle X, that is between 0º and 360º, to an angle
     * equivalent to it minus or plus multiples of 360º, that has as maximum 
     * deviation 180º from the angle reflected by the observation. It is
     * used when the X position of a slit must be changed only afecting the
     * decimal part, so 360º would be 0º if they do not consider the decimal part.
     */
    private double adjustAngleToObsAngle(double x) {
        // When maxDeviation > 180º from obs angle, the angle X is
        // adjusted to an equivalent angle that is a multiple of 360º,
        // below or upper.
        if (Math.abs(getObservation().getPosition().getX()-x)>180) {
            // Shifts by at most one 360° step. With obs x 355, x = 5 becomes 365; with obs x 5, x
            // = 358 becomes -2. Inputs within 0–360 therefore end within 180° of the observation.
            x += Math.signum(getObservation().getPosition().getX()-x) * 360;
        }
        return x;
    }

    /**
     *
     * Converts canvas coordinates into work coordinates according to the context
     *
     * @param coords
     */
    public Point2D.Double canvas2WorkCoords(Point2D.Double coords) {
        if (!isBitmap()) {
            Point2D.Double p = (Point2D.Double) coords.clone();
            // Only x is adjusted to the observation angle; y is returned as converted.
            imageDisplay.getCoordinateConverter().convertCoords(p, CoordinateConverter.SCREEN, CoordinateConverter.WORLD, false);
            //The angle adjustment is necessary because the WCS uses angles
            //1 to 360º, but the central angle of the observation could be
            //for instance 355 or 375º, and with the current MaskDesigner code
            //it would be necessary to modify all the angles when creating a slit
            //in order to match this range, what is against the nature of the
            //angle, because a pair more/less 360 degrees of rotation would be
            //equivalent.
            p.x = adjustAngleToObsAngle(p.x);
            return p;
        } else {
            Point2D.Double p = (Point2D.Double) coords.clone();
            imageDisplay.getCoordinateConverter().convertCoords(p, CoordinateConverter.SCREEN, CoordinateConverter.IMAGE, false);
            // This is the inverse of work2CanvasCoords: translate, then divide by the same ratio.
            // For example, 450 px becomes -50, which becomes -10 mm.
            if (isMask()) // Bitmap is mask
            {
                double calcImageWidth = imageDisplay.getImageWidth();
                double calcImageHeight = imageDisplay.getImageHeight();

                double extendedMaskWidth = InstrumentParamStore.MaskWidthInMM +
                        InstrumentParamStore.MaskFrameExtraWidth * 2.0d;
                double extendedMaskHeight = InstrumentParamStore.MaskHeightInMM +
                        InstrumentParamStore.MaskFrameExtraHeight * 2.0d;

                // Center point is (0,0) now in mm coords. Translate to 0,0
                p.x -= calcImageWidth / 2.0d;
                p.y -= calcImageHeight / 2.0d;

                p.x /= calcImageWidth / (extendedMaskWidth);
                p.y /= calcImageHeight / (extendedMaskHeight);

            } else // Bitmap is Astronomical image whose coordinates should be corrected for binning
            {
                // Multiplying by the binning restores unbinned work pixels; for example, image x =
                // 500 with binning 2 gives 1000.
                p.x *=  getEditor().getObsStore().ObsPreImagingHorizBinning;
                p.y *=  getEditor().getObsStore().ObsPreImagingVertBinning;

            }
            return p;
        }
    }

    /**
     *
     * Converts canvas coordinates into sky coordinates according to the context
     *
     * @param coords
     */
    private Point2D.Double canvas2SkyCoords(Point2D.Double coords) {
        // World coordinates pass through unchanged. Bitmap coordinates are converted through sky
        // space, using the focal-plane space for the mask and the detector space otherwise.
        Point2D.Double workCoords = canvas2WorkCoords(coords);

        if (isBitmap()) {

            if (isMask()) {
                return (getSkySpace().convert(workCoords, getEditor().getObservation().getFpSpace()));
            } else {
                return (getSkySpace().convert(workCoords, getEditor().getObservation().getDetectorSpace()));
            }
        } else {
            return (workCoords);
        }
    }
}
