package es.telnotra.osiris.maskdesigner.gui;

import es.telnotra.osiris.maskdesigner.coregui.MDPFileFilter;
import es.telnotra.osiris.maskdesigner.coregui.panels.LayerActivationPanel;
import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.maskdesigner.slits.Slit;
import es.telnotra.osiris.maskdesigner.ui.SlitEditor;
import es.telnotra.osiris.maskdesigner.ui.SlitEditorUI;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import jsky.image.gui.DivaMainImageDisplay;
import jsky.image.gui.ImageDisplayControlFrame;

/**
 *  A frame which contains a JMainImageDisplay Canvas, with some SlitEditor
 *  specific additions (intended to be used as a bitmap preview GUI on the main UI)
 */
public class MDJSkyBitmapGUIFrame extends ImageDisplayControlFrame implements SlitEditorUI, Observer {

    private final SlitEditor editor;

    private final MDJSkyGUICanvas guiCanvas;

    private final SlitEditorUI mdGUI;

    private final boolean readonly;

    private final boolean maskFlag;

    // related to the kind of image displayed (engineering mask,engineering mosaic or mosaic of pre-imaging images).
    private static String engOrPreImagingString;
    
    class SavePreviewAction extends AbstractAction{
    	public SavePreviewAction(String text, ImageIcon icon, String desc,Integer mnemonic) {
            super(text, icon);
            putValue(SHORT_DESCRIPTION, desc);
            putValue(MNEMONIC_KEY, mnemonic);
        }
        public void actionPerformed(ActionEvent e) {
              savePreview();

        }

    }
    /**
     * Method 'calculatePath'
     * Method used to calculate the image path loaded in the JSky window.
     *
     * @param usePreImaging
     * @param maskFlag
     * @param preImagingPath -> previously calculated path of the pre-imaging mosaic.
     *
     * @return the path of the image to load
     */
     private static String calculatePath(boolean usePreImaging, boolean maskFlag, String preImagingPath){
        // Besides returning the path, this sets the static engOrPreImagingString read by the
        // constructor for the title. It is static because it runs inside the super(...) call,
        // before any instance field exists. Example: pre-imaging on, maskFlag false,
        // preImagingPath missing gives a dialog, config/engineeringMosaic2x2.fits and the suffix
        // "engineering mosaic".
        String bitmapPath;
    	if (usePreImaging) {
    		// maskFlag takes precedence: with it set, the mask file is loaded and the pre-imaging
    		// path is ignored.
    		if (maskFlag){
    			bitmapPath = "config/MDMaskEditor.fits";
                        engOrPreImagingString = "engineering mask";
    		}else{
	     		bitmapPath=preImagingPath;
                        File bitmapImg = new File(bitmapPath);
                        // The dialog has a null parent because no frame exists yet while the
                        // superclass constructor arguments are being computed.
                        if (!bitmapImg.exists()){
                            String fitsPath = "config/engineeringMosaic2x2.fits";
                            
                            String message = MaskDesignerParamStore.msgPreImgNotFoundPart1
                                    + bitmapPath
                                    + MaskDesignerParamStore.msgPreImgNotFoundPart2
                                    + fitsPath
                                    + MaskDesignerParamStore.msgPreImgNotFoundPart3;
                            
                            JOptionPane.showMessageDialog(null,
                            message);
                            bitmapPath = fitsPath;
                            engOrPreImagingString = "engineering mosaic";
                        }else{
                            engOrPreImagingString = "pre-imaging mosaic";
                        }     		  	
	    	}    			
    	}else{
            if (maskFlag) {
                    bitmapPath = "config/MDMaskEditor.fits";
                    engOrPreImagingString = "engineering mask";
            } else {
                    bitmapPath = "config/engineeringMosaic2x2.fits";
                    engOrPreImagingString = "engineering mosaic";
            }
    	}			
        return bitmapPath;
    }

    /**
     * Renders exactly what the display shows, including overlay figures, into a PNG the size of
     * the display at the moment of saving.
     */
    public void savePreview() {

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(MaskDesignerParamStore.msgSaveImgPreview);
        chooser.setCurrentDirectory(new File("projects"));

        MDPFileFilter filter;
        filter = new MDPFileFilter("png", "PNG images");

        chooser.setFileFilter(filter);

        int returnVal = chooser.showSaveDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String theFile = chooser.getSelectedFile().toString();
            // The check ignores case, so "sky.PNG" is kept and "sky" becomes "sky.png"; the
            // overwrite prompt below then applies to the name actually written.
            if (!theFile.toLowerCase().endsWith(".png")) {
                theFile += ".png";
            }
            boolean fileOk = false;
            File outputFile = new File(theFile);

            if (!outputFile.exists()) {
                fileOk = true;
            } else {
                // Answering No or closing the dialog leaves fileOk false, so nothing is written.
                int ret = JOptionPane.showConfirmDialog(null,
                        MaskDesignerParamStore.msgOutputFileOverwriteConfirmation,
                        "Warning", JOptionPane.YES_NO_OPTION);
                if (ret == JOptionPane.YES_OPTION) {
                    fileOk = true;
                }
            }
            if (fileOk) {
                DivaMainImageDisplay imageDisplay = getImageDisplayControl().getImageDisplay();
                // TYPE_INT_RGB has no alpha, and a new buffer starts with zero pixels, so anything
                // the display does not paint comes out black.
                BufferedImage buf = new BufferedImage(imageDisplay.getWidth(),
                        imageDisplay.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g2d = buf.createGraphics();

            int canvasWidth = buf.getWidth(), canvasHeight = buf.getHeight();
            int y = 0;
            int x = 0;
            int h = canvasHeight;
            int w = canvasWidth;
            // With no clip set on the new graphics, the whole buffer is painted.
            if (g2d.getClipBounds() != null) {
                x = g2d.getClipBounds().x;
                y = g2d.getClipBounds().y;
                w = g2d.getClipBounds().width;
                h = g2d.getClipBounds().height;
                if (x + w > canvasWidth) {
                    w = canvasWidth; // clip so as to stop at edge
                }
                if (y + h > canvasHeight) {
                    // Clips the height to the rows left below y, never negative.
                    h = Math.max(0, canvasHeight - y); // clip so as to stop at edge
                }
            }
            g2d.setClip(x, y, w, h);

            // paint the image & plotter figures
            imageDisplay.paintImageAndGraphics(g2d);
            g2d.dispose();

                try {
                    ImageIO.write(buf, "png", outputFile);
                } catch (Exception e) {
                    // Write failures are only logged, not rethrown to the caller.
                    LogSystem.log.error(e.getLocalizedMessage(), null);
                }
            }
        }
    }

    /**
     * Construct this main window with the given editor as a model, and a flag to deactivate slit
     * interaction if desired.
     *
     * @param title
     * @param editor -> The editor object
     * @param mdGUI
     * @param readonly
     * @param maskFlag -> flag indicating if the full mask is being used. 
     * In that case, the mask fits file is loaded in the window.
     * @param layersPanel
     */
    public MDJSkyBitmapGUIFrame(String title, SlitEditor editor, SlitEditorUI mdGUI, boolean readonly, boolean maskFlag,
                               LayerActivationPanel layersPanel) {

        // The path must be computed before the superclass constructor runs, since it is that
        // constructor's argument.
        super(calculatePath(editor.getObsStore().isUsePreImaging(),
                            maskFlag,
                            editor.getPreImagingPath()));
        this.readonly = readonly;
        this.maskFlag = maskFlag;
        this.mdGUI = mdGUI;
        this.editor = editor;
        this.editor.addObserver(this);
        JMenuBar theMenuBar = getJMenuBar();
        // setup draw canvas
        guiCanvas = new MDJSkyGUICanvas(this.editor, getImageDisplayControl().getImageDisplay(), this, readonly,
                false, true, this.maskFlag, layersPanel);
        int menuCount = theMenuBar.getMenuCount();

        // Menus and items are matched by their visible text; one with different text is left as it
        // is.
        for (int menuIndex = 0; menuIndex < menuCount; menuIndex++) {
            String menuName = theMenuBar.getMenu(menuIndex).getText();
            if (menuName.equals("Catalog")) {
                theMenuBar.getMenu(menuIndex).setEnabled(false);
            } else {
                if (menuName.equals("File")) {
                	Action saveImagesAction = new SavePreviewAction("Save Preview PNG", null,
                            "Save Image with overlays.",
                            new Integer(KeyEvent.VK_L));
                    JMenuItem saveImgMenuItem = new JMenuItem(saveImagesAction);

                    saveImgMenuItem.setName("saveImgMenu");
                    // Inserted before itemCount is read below, so the item loop also visits the
                    // new entry.
                    theMenuBar.getMenu(menuIndex).insert(saveImgMenuItem, 7);


                }
                int itemCount = theMenuBar.getMenu(menuIndex).getItemCount();
                for (int i = 0;i<itemCount;i++) {

                    JMenuItem item = theMenuBar.getMenu(menuIndex).getItem(i);
                    // getItem returns null for entries that are not menu items, such as
                    // separators.
                    if (item != null) {
                        String itemText = item.getText();
                        // Items that would open other windows, replace or clear the loaded image,
                        // or exit are disabled so this frame keeps the image chosen by
                        // calculatePath.
                        if (itemText.equalsIgnoreCase("New Window")) {
                            item.setEnabled(false);
                        }
                        if (itemText.equalsIgnoreCase("Exit")){
                            item.setEnabled(false);
                        }
                        if ( itemText.equalsIgnoreCase("Open")||
                                itemText.equalsIgnoreCase("Open URL")||
                                itemText.equalsIgnoreCase("Clear Image")){
                            item.setEnabled(false);
                        }
                    }
                }
            }
        }
        // Closing only hides the frame so it can be shown again; releasing it takes an explicit
        // dispose().
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        // Disable the main toolBar, that contains some utility icons,
        // no needed by the MaskDesigner
        this.toolBar.setEnabled(false);
        this.toolBar.setVisible(false);
        // Refresh buffer data in the jsky image loader, so the canvas can retrieve it
        this.imageDisplayControl.getImageDisplay().updateImageData();
        // Reads the static value that calculatePath set during the super call above.
        this.setTitle(title+" - "+engOrPreImagingString);
        // The JSky's window listener present in the last position must be removed.
        // Once one of the bitmap windows is closed, the JSky alert windows appears.
        // Anyway, once the MDJSkyBitmapGUIFrame is closed, it is disposed of. In the dispose execution,
        // it calls to dispose in its super class, ImageDisplayControlFrame.
        removeWindowListener(this.getWindowListeners()[getWindowListeners().length-1]);

    }

    public void updatePannerPatch() {
        getImageDisplayControl().getImagePanner().mouseReleased(null);
    }

    @Override
    public void dispose() {
        // Slits are removed and the observer detached before the display is cleared, so no editor
        // notification reaches a canvas being torn down.
        guiCanvas.removeAllSlits();
        editor.deleteObserver(this);
        this.getImageDisplayControl().getImageDisplay().clear();
        super.dispose();
    }

    /**
     * Same cleanup as dispose, except that the frame itself stays alive.
     */
    public void flush() {
        guiCanvas.removeAllSlits();
        guiCanvas.clear();
        editor.deleteObserver(this);
        guiCanvas.flushing = true;
        this.getImageDisplayControl().getImageDisplay().clear();
    }

    public void setCurrentSlit(Slit slit, SlitEditorUI changeSource) {
        // Forwards to the main GUI unless it was the source, passing this as the new source so the
        // change does not bounce back here.
        if (mdGUI != null && changeSource != mdGUI) {
            mdGUI.setCurrentSlit(slit, this);
        }
        if (changeSource != this) {
            // The selection is cleared only for changes from another UI; a null source keeps it.
            if (changeSource != null) {
                guiCanvas.getGraphics().clearSelection();
            }
            guiCanvas.setSelectedSlit(slit, this);
        }
    }

    public MDJSkyGUICanvas getGUICanvas() {
        return guiCanvas;
    }

    public boolean addedLastSlit(boolean flagInteractive) {
        ArrayList<Slit> slitList = editor.getSlits();
        // Precondition: the slit list is not empty, otherwise get throws. After an ADDSLIT
        // notification the last entry is the newly added slit.
        int index = slitList.size() - 1;
        boolean ret = addedSlit(slitList.get(index), flagInteractive);

        getGUICanvas().redrawInteractiveFigures();
        return ret;
    }

    public boolean removedSelectedSlit(boolean flagInteractive) {
        guiCanvas.removeSelectedGraphicalSlit();
        guiCanvas.redrawInteractiveFigures();

        return true;
    }

    public void update(Observable o, Object arg) {

        // Observed by the MaskDesigner and the user has made some change on the Slit Editor
        if (o == editor) {
            // Notifications this frame triggered itself are skipped so its own change is not
            // applied twice.
            if (arg != this) {

                if (arg == SlitEditor.notificationList.NOTIFICATION_ADDSLIT) {
                    addedLastSlit(true);
                } else // remove selected slit
                if (arg == SlitEditor.notificationList.NOTIFICATION_DELETESLIT) {
                    removedSelectedSlit(true);
                } else {
                    // Any other notification rebuilds the whole drawing from the project.
                    getGUICanvas().reloadFromProject();
                }
            }
        }
    }

    public boolean addedSlit(Slit slit, boolean flagInteractive) {
        return guiCanvas.addedSlit(slit, flagInteractive) != null;
    }

    public void configuredObs() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public SlitEditor getEditor() {
        return editor;
    }

    public boolean reloadedProject() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The main GUI's default slit is used when there is one; otherwise the canvas supplies it.
     */
    public Slit getDefaultSlit() {
        if (mdGUI != null) {
            return mdGUI.getDefaultSlit();
        }
        return getGUICanvas().getDefaultSlit();
    }
}
