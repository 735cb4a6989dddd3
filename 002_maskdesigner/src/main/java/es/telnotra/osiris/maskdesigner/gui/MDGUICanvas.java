/*
 * Drives the slit-editing drawing layer over a JSky image display. It keeps one SlitGUIHandler per
 * slit, tracks the selected handler and the one queued for removal, and holds layer visibility
 * flags copied from a LayerActivationPanel. A reload drops all handlers, recomputes the WCS for
 * the displayed image, redraws the subclass's extra handlers, and rebuilds the slit handlers from
 * the editor. Image change events from the display trigger that reload once a new image has
 * loaded. The observation, FOVs and sky space come from the editor's normal or offset set,
 * depending on the offset flag.
 */
package es.telnotra.osiris.maskdesigner.gui;

import diva.canvas.interactor.SelectionModel;

import es.telnotra.osiris.maskdesigner.coregui.panels.LayerActivationPanel;
import es.telnotra.osiris.maskdesigner.geometries.GeomSpace2D;
import es.telnotra.osiris.maskdesigner.gui.handlers.SlitGUIHandler;
import es.telnotra.osiris.maskdesigner.instrument.DetectorFOV;
import es.telnotra.osiris.maskdesigner.instrument.MaskFOV;
import es.telnotra.osiris.maskdesigner.observation.Observation;
import es.telnotra.osiris.maskdesigner.slits.Slit;
import es.telnotra.osiris.maskdesigner.ui.SlitEditor;
import es.telnotra.osiris.maskdesigner.ui.SlitEditorUI;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jsky.coords.CoordinateConverter;
import jsky.coords.WCSTransform;
import jsky.image.ImageChangeEvent;
import jsky.image.fits.FITSKeywordProvider;
import jsky.image.fits.codec.FITSImage;
import jsky.image.graphics.DivaImageGraphics;
import jsky.image.graphics.gui.CanvasDraw;
import jsky.image.gui.DivaMainImageDisplay;

public abstract class MDGUICanvas extends CanvasDraw implements ChangeListener {
   /**
    * Selection changes are pushed to this UI; autoSetWCS also casts it to a bitmap or sky frame
    * type depending on the bitmap flag.
    */
   protected final SlitEditorUI mdGUI;
   private final SlitEditor editor;
   private boolean showSpectra = true;
   private boolean showMinimumSeparationRegion = true;
   private boolean showWcSlit = true;
   private boolean showManufacturingSlit = true;
   private boolean showSlitInTime = true;
   private boolean showShuffling = true;
   /**
    * Binning factors set in stateChanged from the loaded image: 1 for non-FITS images and 2 for
    * FITS images.
    */
   protected double hBinImage = 1.0; // hBin of image in Y (FITS)
   protected double vBinImage = 1.0; // vBin of image in X (FITS)
   /**
    * Flags fixed for the canvas lifetime. offset switches every observation, FOV and sky-space
    * getter to the editor's offset variants; bitmap decides whether a WCS is built.
    */
   private final boolean readonly;
   private final boolean offset;
   private final boolean bitmap;
   private final boolean mask;
   private SlitGUIHandler selectedSlitHandler;
   /**
    * Last selected handler, kept after deselection so removeSelectedGraphicalSlit can still find
    * it.
    */
   private SlitGUIHandler slitHandlerToRemove;
   protected static final int INITIAL_SLIT_ARRAY_SIZE = 10;

   public boolean isShowManufacturingSlit() {
      return showManufacturingSlit;
   }

   public SlitGUIHandler getSelectedSlitHandler() {
      return selectedSlitHandler;
   }

   public SlitGUIHandler getSlitHandlerToRemove() {
      return slitHandlerToRemove;
   }

   /**
    * changeSource prevents echo: the UI is told only when the change did not come from mdGUI
    * itself. Selecting null leaves slitHandlerToRemove untouched.
    */
   public void setSelectedSlitHandler(SlitGUIHandler slitHandler, SlitEditorUI changeSource) {
      if (slitHandler != null) {
         selectedSlitHandler = slitHandler;
         if (changeSource != mdGUI) {
            mdGUI.setCurrentSlit(selectedSlitHandler.getSlit(), mdGUI);
         }
         slitHandlerToRemove = selectedSlitHandler;
      } else {
         selectedSlitHandler = null;
         if (changeSource != mdGUI) {
            mdGUI.setCurrentSlit(null, mdGUI);
         }
      }
   }

   /**
    * Linear search by slit identity. It returns null when the slit has no handler, which
    * setSelectedSlit passes on as a deselection.
    */
   public SlitGUIHandler getSlitHandler(Slit slit) {
      for (int i = 0; i < slitHandlers.size(); i++) {
         if (slitHandlers.get(i).getSlit() == slit) {
            return slitHandlers.get(i);
         }
      }
      return null;
   }

   public void setSelectedSlit(Slit slit, SlitEditorUI changeSource) {
      SlitGUIHandler handler = getSlitHandler(slit);
      setSelectedSlitHandler(handler, changeSource);
   }

   /**
    * The handler is unhooked and flushed only if it was still in the list. Either way the removal
    * target is forgotten and the selection cleared with mdGUI as source, so the UI is not
    * notified.
    */
   public void removeSelectedGraphicalSlit() {
      SlitGUIHandler selSlit = slitHandlerToRemove;
      if (selSlit != null) {
         if (slitHandlers.remove(selSlit)) {
            selSlit.removeListener();
            selSlit.flushSlit();
         }
         slitHandlerToRemove = null;
         setSelectedSlitHandler(null, mdGUI);
      }
   }

   /**
    * Order matters: handlers are flushed while still in the list, then the list is emptied, then
    * the parent canvas clears.
    */
   public void clear() {
      selectedSlitHandler = null;
      slitHandlerToRemove = null;
      removeAllSlits();
      clearExtraHandlers();
      slitHandlers.clear();
      super.clear();
   }

   public void setShowManufacturingSlit(boolean showManufacturingSlit) {
      this.showManufacturingSlit = showManufacturingSlit;
   }

   public boolean isShowShuffling() {
      return showShuffling;
   }

   public void setShowShuffling(boolean showShuffling) {
      this.showShuffling = showShuffling;
   }

   public boolean isShowMinimumSeparationRegion() {
      return showMinimumSeparationRegion;
   }

   public void setShowMinimumSeparationRegion(boolean showMinimumSeparationRegion) {
      this.showMinimumSeparationRegion = showMinimumSeparationRegion;
   }

   public boolean isShowSlitInTime() {
      return showSlitInTime;
   }

   public void setShowSlitInTime(boolean showSlitInTime) {
      this.showSlitInTime = showSlitInTime;
   }

   public boolean isShowSpectra() {
      return showSpectra;
   }

   public void setShowSpectra(boolean showSpectra) {
      this.showSpectra = showSpectra;
   }

   public boolean isShowWcSlit() {
      return showWcSlit;
   }

   public void setShowWcSlit(boolean showWcSlit) {
      this.showWcSlit = showWcSlit;
   }

   /**
    * Copies all six flags from the panel and redraws slits once, and only if at least one flag
    * changed.
    */
   public void updateLayerActivations(LayerActivationPanel panel) {
      boolean changed = false;
      if (showManufacturingSlit != panel.isShowManuf()) {
         changed = true;
         showManufacturingSlit = panel.isShowManuf();
      }
      if (showShuffling != panel.isShowShuffling()) {
         changed = true;
         showShuffling = panel.isShowShuffling();
      }
      if (showMinimumSeparationRegion != panel.isShowMinSeparation()) {
         changed = true;
         showMinimumSeparationRegion = panel.isShowMinSeparation();
      }
      if (showSlitInTime != panel.isShowSlitInTime()) {
         changed = true;
         showSlitInTime = panel.isShowSlitInTime();
      }
      if (showSpectra != panel.isShowSpectra()) {
         changed = true;
         showSpectra = panel.isShowSpectra();
      }
      if (showWcSlit != panel.isShowWcSlit()) {
         changed = true;
         showWcSlit = panel.isShowWcSlit();
      }
      if (changed) {
         redrawProject(false);
      }
   }

   /**
    * One handler per slit; clear, flush and reloadFromProject empty it.
    */
   protected ArrayList<SlitGUIHandler> slitHandlers = new ArrayList<SlitGUIHandler>(INITIAL_SLIT_ARRAY_SIZE);

   private double targetRangeXInArcMin = 10;
   private double targetRangeYInArcMin = 10;


   public static final Color COLOR_SLIT_NORMAL = Color.white;
   public static final Color COLOR_SLIT_INVALID = Color.red;
   public static final Color COLOR_SLIT_SELECTED = Color.blue;
   /**
    * ANDing with 0x6fffffff keeps the RGB bits and lowers alpha from 255 to 0x6f (111); the 0x4f
    * and 0x1f masks give 79 and 31.
    */
   public static final Color COLOR_SLIT_SELECTEDBOX = new Color(Color.blue.getRGB() & 0x6fffffff, true);
   public static final Color COLOR_SLIT_FIDUCIAL = Color.white;
   public static final Color COLOR_SLIT_MINSEPARATION_FILL = new Color(Color.yellow.getRGB() & 0x4fffffff, true);
   public static final Color COLOR_SLIT_MINSEPARATION_OUTLINE = new Color(Color.yellow.getRGB() & 0x1fffffff, true);
   public static final Color COLOR_SLIT_WCSLIT = Color.yellow;
   public static final Color COLOR_SLIT_MANUFACTURING = Color.orange;
   public static final Color COLOR_SLIT_INTIME = Color.pink;
   public static final Color COLOR_OBSERVATION = Color.pink;
   public static final Color COLOR_SPECTRA = new Color(Color.green.getRGB() & 0x6fffffff, true);
   public static final Color COLOR_SHUFFLING_FILL = null;
   public static final Color COLOR_SHUFFLING_OUTLINE = new Color(Color.green.getRGB() & 0x1fffffff, true);
   public static final Color COLOR_DETECTOR = Color.green;
   public static final Color COLOR_MASK = Color.yellow;

   /**
    * While true, stateChanged skips the reload after a new image.
    */
   protected boolean flushing = false;

   public boolean isFitsLoaded() {
      return imageDisplay.getFitsImage() != null;
   }

   public boolean isImageLoaded() {
      return imageDisplay.getImage() != null;
   }

   public void redrawProject(boolean extraDevicesToo) {
      // redraw slits
      for (int i = 0; i < slitHandlers.size(); i++) {
         slitHandlers.get(i).redraw();
      }
   }

   /**
    * Unlike clear, this does not flush or unhook handlers; the image is cleared only if one is
    * loaded.
    */
   public void flush() {
      if (isImageLoaded()) {
         imageDisplay.clear();
      }
      if (selectedSlitHandler != null) {
         selectedSlitHandler.clear();
      }
      if (slitHandlers != null) {
         slitHandlers.clear();
      }
   }

   /**
    * The editor decides first; the handler is dropped and flushed only when the editor reports the
    * slit deleted.
    */
   public void deleteSlit(SlitGUIHandler h) {
      if (getEditor().deleteSlit(h.getSlit())) {
         if (slitHandlers.remove(h)) {
            h.removeListener();
            h.flushSlit();
         }
      }
   }

   public void clearSlit(Slit slit) {
      for (int i = 0; i < slitHandlers.size(); i++) {
         if (slitHandlers.get(i).getSlit() == slit) {
            slitHandlers.get(i).clearSlit();
            return;
         }
      }
   }

   /**
    * Paints every handler, then redraws them all through redrawProject.
    */
   public void paintAllSlits() {
      for (int i = 0; i < slitHandlers.size(); i++) {
         slitHandlers.get(i).paint();
      }
      redrawProject(false);
   }

   /**
    * Creates handlers through the subclass's addedSlit with redraw false, re-reading the editor's
    * slit list on each pass.
    */
   public void addedAllSlits() {
      for (int i = 0; i < getEditor().getSlits().size(); i++) {
         addedSlit(getEditor().getSlits().get(i), false);
      }
   }

   /**
    * Sequence: flush and drop all handlers, refresh the image unless the call came from an image
    * change, recompute the WCS and redraw, then recreate handlers from the editor. Handlers are
    * recreated, and true returned, only when redrawObservation succeeds.
    */
   public boolean reloadFromProject(boolean fromImageChange) {
      removeAllSlits();
      clearExtraHandlers();
      slitHandlers.clear();
      if (!fromImageChange) {
         imageDisplay.updateImage();
      }
      if (redrawObservation(fromImageChange)) {
         addedAllSlits();
         return true;
      } else {
         return false;
      }
   }

   public boolean reloadFromProject() {
      return reloadFromProject(false);
   }

   public abstract void clearExtraHandlers();

   public boolean isBitmap() {
      return bitmap;
   }

   public boolean isMask() {
      return mask;
   }

   public boolean isOffset() {
      return offset;
   }

   /**
    * Offset canvases read the editor's offset observation; the next three getters follow the same
    * rule.
    */
   public Observation getObservation() {
      if (isOffset()) {
         return getEditor().getOffsetObservation();
      }
      return getEditor().getObservation();
   }

   public DetectorFOV getDetectorFOV() {
      if (isOffset()) {
         return getEditor().getOffsetDetectorFOV();
      }
      return getEditor().getDetectorFOV();
   }

   public MaskFOV getMaskFOV() {
      if (isOffset()) {
         return getEditor().getOffsetMaskFOV();
      }
      return getEditor().getMaskFOV();
   }

   public GeomSpace2D getSkySpace() {
      if (isOffset()) {
         return getEditor().getOffsetObservation().getSkySpace();
      }
      return getEditor().getObservation().getSkySpace();
   }

   public boolean isReadonly() {
      return readonly;
   }

   /**
    * Layer flags come from the panel before the first reload. The change listener is registered
    * before reloadFromProject, so later image loads also trigger reloads through stateChanged.
    */
   public MDGUICanvas(SlitEditor editor, DivaMainImageDisplay imageDisplay, SlitEditorUI mdGUI,
           boolean readonly, boolean offset, boolean bitmap, boolean mask, LayerActivationPanel layersPanel) {
      super(imageDisplay);
      this.editor = editor;
      this.readonly = readonly;
      this.offset = offset;
      this.bitmap = bitmap;
      this.mask = mask;
      this.mdGUI = mdGUI;
      
      showManufacturingSlit = layersPanel.isShowManuf();
      showShuffling = layersPanel.isShowShuffling();
      showMinimumSeparationRegion = layersPanel.isShowMinSeparation();
      showSlitInTime = layersPanel.isShowSlitInTime();
      showSpectra = layersPanel.isShowSpectra();
      showWcSlit = layersPanel.isShowWcSlit();
      
      // single selection
      graphics.getSelectionInteractor().getSelectionModel().setSelectionMode(SelectionModel.SINGLE_SELECTION);
      setDrawingMode(SELECT);
      imageDisplay.updateImage();
      imageDisplay.addChangeListener(this);
      reloadFromProject(false);
   }

   public SlitEditor getEditor() {
      return editor;
   }

   /**
    * Does nothing when called for an image change.
    */
   public void autoSetWCS(boolean fromImageChange) {
      if (!fromImageChange) {
         // cRaDeg is in degrees, from 0,0 to 360,0
         // cDecDeg is in degrees, from -90,0 to 90,0
         double cRadeg = getObservation().getPosition().x;
         double cDecdeg = getObservation().getPosition().y;
         // xsecpix is the IMAGE plane scaling, in arc secs per image pixel  (float)
         // ysecpix is the IMAGE plane scaling, in arc secs per image pixel  (float)
         Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
         Rectangle visibleRect = getImageDisplay().getVisibleRect();
         double maskFPWidth = getMaskFOV().getReferenceGeometry().getDefinitionShape().getRotatedBounds().getH(); //width in UV coordinates
         double maskFPHeight = getMaskFOV().getReferenceGeometry().getDefinitionShape().getRotatedBounds().getW(); //height in UV coordinates
         double maskSkyWidth = getMaskFOV().getSkyGeometry().getDefinitionShape().getRotatedBounds().getH(); //width in RADEC coordinates (primary axis is declination: vertical!)
         double maskSkyHeight = getMaskFOV().getSkyGeometry().getDefinitionShape().getRotatedBounds().getW(); //height in RADEC coordinates
         double targetRangeXFactor = 2970.78;
         double targetRangeYFactor = 2955.24;
         // The sky-to-plane size ratio times a fixed factor times 10 gives the range in
         // arcminutes. Times 60 over visible pixels gives arcseconds per pixel; for example, 10
         // arcmin across 600 pixels gives 1 arcsec per pixel.
         targetRangeXInArcMin = targetRangeXFactor * (maskSkyWidth / maskFPWidth) * 10;
         targetRangeYInArcMin = targetRangeYFactor * (maskSkyHeight / maskFPHeight) * 10;
         double xsecpix = (targetRangeXInArcMin * 60.0) / visibleRect.width; // in arcsec
         double ysecpix = (targetRangeYInArcMin * 60.0)/ visibleRect.height; // in arcsec

         // xrpix and yrpix are the pixel locations in the image of the tangent point, in image pixel coordinates
         // where CRPIX1 = 400 will correspond to the center of the image. But sometimes you want CRPIX1 to correspond to 0.0 or 1.0 depending on the meaning of the location on the sky ...
         double xrpix = 200.0 * 2;
         double yrpix = 224.5 * 2;

         // nxpix is the number of pixels along the x axis
         // nypix is the number of pixels along the y axis
         int nxpix = screen.width;
         int nypix = screen.height;

         if (!isBitmap()) {
            // The rotation argument is the orientation converted from radians to degrees, plus
            // 180.
            WCSTransform wcst = new WCSTransform(cRadeg, cDecdeg, xsecpix, ysecpix, xrpix, yrpix, nxpix, nypix,
                    180 + Math.toDegrees(getObservation().getOrientation()),
                             2000, // epoch
                             0.0,
                    "LINEAR");

            imageDisplay.getImageProcessor().setReverseY(false);
            imageDisplay.setWCS(wcst);
         } else {
            imageDisplay.setWCS(null);
            Rectangle2D.Double rect = new Rectangle2D.Double(0.0, 0.0, imageDisplay.getImageWidth(), getImageDisplay().getImageHeight());
            if (isFitsLoaded()) {
               imageDisplay.getImageProcessor().autoSetCutLevels(99.5, rect);
            }
            imageDisplay.getImageProcessor().setReverseY(imageDisplay.getFitsImage() == null);
         }

         imageDisplay.scaleToFit();

         // mdGUI must be the frame subclass matching the bitmap flag, or the cast throws
         // ClassCastException.
         if (bitmap) {
            ((MDJSkyBitmapGUIFrame) mdGUI).updatePannerPatch();
         } else {
            ((MDJSkySkyGUIFrame) mdGUI).updatePannerPatch();
         }
      }
   }

   public CoordinateConverter getCoordinateConverter() {
      return imageDisplay.getCoordinateConverter();
   }

   /**
    * Flushes every handler but leaves them in the list; callers clear the list afterwards.
    */
   public void removeAllSlits() {
      for (int i = 0; i < slitHandlers.size(); i++) {
         slitHandlers.get(i).flushSlit();
      }
   }

   public abstract void redrawExtraHandlers();

   /**
    * Subclasses supply the extra handlers, drawn between the WCS update and the slit redraw; this
    * version always reports success.
    */
   public boolean redrawObservation(boolean fromImageChange) {
      // do the image-specific updates
      autoSetWCS(fromImageChange);

      // draw world extra handlers
      redrawExtraHandlers();

      // redraw slits
      redrawProject(false);

      return true;
   }

   public DivaImageGraphics getGraphics() {
      return graphics;
   }

   /**
    * The event is cast to ImageChangeEvent. Before a new image, auto-centring and autoscroll are
    * turned off. After it, binning and Y reversal are set by image type, then the project reloads
    * unless flushing. Scale, origin and other changes only clear the UI's current slit while a
    * handler is selected.
    */
   public void stateChanged(ChangeEvent e) {
      ImageChangeEvent imageEvent = (ImageChangeEvent) e;
      if (imageEvent.isNewImage()) {
         if (imageEvent.isBefore()) {
            imageDisplay.setAutoCenterImage(false);
            imageDisplay.setAutoscrolls(false);
         } else {
            if (isImageLoaded()) {
               if (isFitsLoaded()) {
                  FITSImage fitsImg = imageDisplay.getFitsImage();

                  if (fitsImg != null) {
                     FITSKeywordProvider fitsKeys = new FITSKeywordProvider(imageDisplay.getFitsImage());
                     if ("OSIRIS".equals(fitsKeys.getStringValue("INSTRUME"))
                      && fitsKeys.getIntValue("DISTCORR", 1) != 1) {
                        hBinImage = 2;
                        vBinImage = 2;
                     } else {
                        hBinImage = 2;
                        vBinImage = 2;
                     }
                  }
                  // fitsImg is non-null on this path, so Y is not reversed for FITS images.
                  imageDisplay.getImageProcessor().setReverseY(fitsImg == null);
               } else {
                  hBinImage = 1;
                  vBinImage = 1;
                  imageDisplay.getImageProcessor().setReverseY(true);
               }
            } else {
               imageDisplay.getImageProcessor().setReverseY(false);
            }
            if (!flushing) {
               reloadFromProject(true);
            }
         }
      } else if (imageEvent.isNewScale() || imageEvent.isNewOrigin()) {
         SlitGUIHandler h = getSelectedSlitHandler();
         if (h != null) {
            // Only the UI is told; selectedSlitHandler itself stays set.
            mdGUI.setCurrentSlit(null, mdGUI);
         }
      } else {
         SlitGUIHandler h = getSelectedSlitHandler();
         if (h != null) {
            mdGUI.setCurrentSlit(null, mdGUI);
         }
      }
   }

   public abstract SlitGUIHandler addedSlit(Slit slit, boolean redraw);

   public Slit getDefaultSlit() {
      return mdGUI.getDefaultSlit();
   }
}
