/*
 * Hosts the mask designer's slit editing on top of a sky image viewer window. It adapts the
 * viewer's menus, adds a PNG preview export and keeps a drawing canvas in step with the slit
 * editor. Slit changes arrive two ways: as observer notifications from the editor through update,
 * and as selection calls through setCurrentSlit, which also forwards them to the optional
 * companion editor UI. Each path skips its own originator, so changes do not echo back. Closing
 * only hides the window, so dispose or flush must run to detach from the editor and clear drawn
 * slits.
 */
package es.telnotra.osiris.maskdesigner.gui;

import es.telnotra.osiris.maskdesigner.coregui.MDPFileFilter;
import es.telnotra.osiris.maskdesigner.coregui.panels.LayerActivationPanel;
import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.maskdesigner.slits.Slit;
import es.telnotra.osiris.maskdesigner.ui.SlitEditor;
import es.telnotra.osiris.maskdesigner.ui.SlitEditorUI;

import java.awt.Component;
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
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import jsky.image.gui.DivaMainImageDisplay;
import jsky.navigator.NavigatorImageDisplayFrame;
import jsky.navigator.NavigatorImageDisplayToolBar;

@SuppressWarnings("serial")
public class MDJSkySkyGUIFrame extends NavigatorImageDisplayFrame implements SlitEditorUI, Observer {

    /**
     * The slit model this frame observes from construction until dispose or flush.
     */
    private final SlitEditor editor;
    private final MDJSkyGUICanvas guiCanvas;
    /**
     * Optional companion editor UI. When null, selections are not forwarded and default slits come
     * from the canvas.
     */
    private final SlitEditorUI mdGUI;
    /**
     * Both flags are passed unchanged to the canvas, and offset also gates the toolbar scan in the
     * constructor.
     */
    private final boolean readonly;
    private final boolean offset;

    /**
     * Menu action for the File menu entry that runs savePreview when activated.
     */
    class SavePreviewAction extends AbstractAction {

        public SavePreviewAction(String text, ImageIcon icon,
                String desc, Integer mnemonic) {
            super(text, icon);
            putValue(SHORT_DESCRIPTION, desc);
            putValue(MNEMONIC_KEY, mnemonic);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            savePreview();
        }
    }

    /**
     * Asks the user for a PNG path and writes the current image display, with its overlay
     * graphics, to it at the display's on-screen pixel size.
     */
    public void savePreview() {

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(MaskDesignerParamStore.msgSaveImgPreview);

        chooser.setCurrentDirectory(new File("projects"));

        MDPFileFilter filter = new MDPFileFilter("png", "PNG images");

        chooser.setFileFilter(filter);
        int returnVal = chooser.showSaveDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String theFile = chooser.getSelectedFile().toString();
            // The extension check ignores case, so "mask" becomes "mask.png" while "mask.PNG" is
            // kept as typed.
            if (!theFile.toLowerCase().endsWith(".png")) {
                theFile = theFile + ".png";
            }

            boolean fileOk = false;

            File outputFile = new File(theFile);
            // A new file is written directly, and an existing one only after the user answers Yes.
            // Any other answer leaves fileOk false and nothing is written.
            if (outputFile.exists() == false) {
                fileOk = true;
            } else {
                // output file exists. Ask for confirmation
                int ret = JOptionPane.showConfirmDialog(null, MaskDesignerParamStore.msgOutputFileOverwriteConfirmation, "Warning", JOptionPane.YES_NO_OPTION);
                if (ret == JOptionPane.YES_OPTION) {
                    fileOk = true;
                } else {
                    fileOk = false;
                }
            }

            if (fileOk) {
                DivaMainImageDisplay imageDisplay = getImageDisplayControl().getImageDisplay();
                // The buffer matches the display component's current width and height, so the
                // export shows what is on screen.
                BufferedImage buf = new BufferedImage(imageDisplay.getWidth(), imageDisplay.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g2d = buf.createGraphics();
                int canvasWidth = buf.getWidth();
                int canvasHeight = buf.getHeight();
                int y = 0;
                int x = 0;
                int h = canvasHeight;
                int w = canvasWidth;

                // When the context carries no clip, x, y, w and h keep their full-buffer defaults
                // and the whole display is painted.
                if (g2d.getClipBounds() != null) {
                    // It does not draw a huge canvas it if it is not necessary
                    // Below code gets the area of the drawing panel that needs repainting

                    x = g2d.getClipBounds().x;
                    y = g2d.getClipBounds().y;
                    w = g2d.getClipBounds().width;
                    h = g2d.getClipBounds().height;

                    if (x + w > canvasWidth) {
                        w = canvasWidth;
                    }
                    if (y + h > canvasHeight) {
                        h = Math.max(0, canvasHeight - y);
                    }
                }
                g2d.setClip(x, y, w, h);

                // Paints the image plus the slit overlays into the off-screen buffer rather than
                // the screen.
                imageDisplay.paintImageAndGraphics(g2d);
                g2d.dispose();

                // Write failures are only logged, and the user sees no dialog.
                try {
                    ImageIO.write(buf, "png", outputFile);
                } catch (Exception e) {
                    LogSystem.log.error(e.getLocalizedMessage(), null);
                }
            }
        }
    }

    public MDJSkySkyGUIFrame(String title, SlitEditor editor, SlitEditorUI mdGUI, boolean readonly, boolean offset, LayerActivationPanel layersPanel) {
        super(null);
        this.readonly = readonly;
        this.offset = offset;
        this.mdGUI = mdGUI;
        this.editor = editor;
        // From here on, update can fire for any editor change until dispose or flush removes the
        // observer.
        this.editor.addObserver(this);
        JMenuBar theMenuBar = getJMenuBar();

        // Canvas construction reads getEditor(), so the editor field must be set first. The frame
        // itself is passed as the UI the canvas reports to.
        guiCanvas = new MDJSkyGUICanvas(getEditor(), getImageDisplayControl().getImageDisplay(), this, this.readonly, this.offset, false, false, layersPanel);

        int menuCount = theMenuBar.getMenuCount();

        for (int menuIndex = 0; menuIndex < menuCount; menuIndex++) {
            String menuName = theMenuBar.getMenu(menuIndex).getText();

            if (menuName.equals("Catalog") == true) {
                // The Catalog menu is left untouched.
            } else {
                if (menuName.equals("File") == true) {
                    // Adds the preview export to the File menu at index 7 before the item count is
                    // taken, so the new item is scanned like the others.
                    Action saveImagesAction = new SavePreviewAction("Save Preview PNG", null,
                            "Save Image with overlays.", new Integer(KeyEvent.VK_L));
                    JMenuItem saveImgMenuItem = new JMenuItem(saveImagesAction);
                    saveImgMenuItem.setName("saveImgMenu");
                    theMenuBar.getMenu(menuIndex).insert(saveImgMenuItem, 7);
                }
                int itemCount = theMenuBar.getMenu(menuIndex).getItemCount();

                for (int i = 0; i < itemCount; i++) {
                    JMenuItem item = theMenuBar.getMenu(menuIndex).getItem(i);
                    // getItem returns null for entries that are not menu items, such as
                    // separators, and these are skipped.
                    if (item != null) {
                        String itemText = item.getText();

                        if (itemText.equalsIgnoreCase("New Window")) {
                            // New windows aren't supported feature
                            item.setEnabled(false);
                        }

                        if (itemText.equalsIgnoreCase("Exit")) {
                            // Exit windows aren't supported feature
                            item.setEnabled(false);
                        }
                    }
                }
            }
        }

        setTitle(title);
        // Closing only hides the frame, and resources are released only through an explicit
        // dispose or flush.
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        if (this.offset) {
            NavigatorImageDisplayToolBar tb = (NavigatorImageDisplayToolBar) toolBar;
            for (int i = 0; i < tb.getComponentCount(); i++) {
                Component c = tb.getComponent(i);
                if (c.getClass().equals(JButton.class)) {
                    JButton button = (JButton) c;
                }
            }
        }

        // Drop the last registered window listener
        this.removeWindowListener(this.getWindowListeners()[this.getWindowListeners().length - 1]);
    }

    /**
     * Asks the image display to redraw its image.
     */
    public void updatePannerPatch() {
        getImageDisplayControl().getImageDisplay().updateImage();
    }

    @Override
    public void dispose() {
        // Performs the same cleanup as flush, then releases the window itself.
        guiCanvas.removeAllSlits();
        guiCanvas.clear();
        guiCanvas.flush();
        editor.deleteObserver(this);
        if (editor.getObsStore().isUsePreImaging()) {
            getImageDisplayControl().getImageDisplay().clear();
        }
        super.dispose();
    }

    /**
     * Detaches from the editor and clears every drawn slit, plus the displayed image in
     * pre-imaging mode, but keeps the window so it can be shown again.
     */
    public void flush() {
        guiCanvas.removeAllSlits();
        guiCanvas.clear();
        guiCanvas.flush();
        editor.deleteObserver(this);
        if (editor.getObsStore().isUsePreImaging()) {
            getImageDisplayControl().getImageDisplay().clear();
        }
    }

    @Override
    public void setCurrentSlit(Slit slit, SlitEditorUI changeSource) {
        // Changes coming from mdGUI are not sent back to it, and changes coming from this frame
        // are not reapplied to the canvas. For example, a null source reaches both mdGUI and the
        // canvas without clearing the previous selection.
        if ((mdGUI != null) && (changeSource != mdGUI)) {
            mdGUI.setCurrentSlit(slit, this);
        }

        if (changeSource != this) {
            if (changeSource != null) {
                guiCanvas.getGraphics().clearSelection();
            }
            guiCanvas.setSelectedSlit(slit, this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Slit getDefaultSlit() {
        if (mdGUI != null) {
            return mdGUI.getDefaultSlit();
        } else {
            return this.getGUICanvas().getDefaultSlit();
        }
    }

    public MDJSkyGUICanvas getGUICanvas() {
        return guiCanvas;
    }

    @Override
    public boolean addedLastSlit(boolean flagInteractive) {
        // Assumes the newly added slit is last in the editor's list. With an empty list, get(-1)
        // throws.
        ArrayList<Slit> slitList = editor.getSlits();
        int index = slitList.size() - 1;
        boolean ret = this.addedSlit(slitList.get(index), flagInteractive);
        // Redrawing after each add or remove keeps the interactive figures aligned with the canvas
        // contents.
        getGUICanvas().redrawInteractiveFigures();
        return ret;
    }

    @Override
    public boolean removedSelectedSlit(boolean flagInteractive) {
        // Reports success whatever the canvas actually removed.
        guiCanvas.removeSelectedGraphicalSlit();
        getGUICanvas().redrawInteractiveFigures();
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean addedSlit(Slit slit, boolean flagInteractive) {
        // Success means the canvas returned a figure for the slit.
        if (guiCanvas.addedSlit(slit, flagInteractive) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void configuredObs() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SlitEditor getEditor() {
        return editor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean reloadedProject() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(Observable o, Object arg) {
        // A notification whose argument is this frame originated here and is ignored. Adds and
        // deletes are applied incrementally, and anything else triggers a full reload from the
        // project.
        if ((o == editor) && (arg != this)) {
            if (arg == SlitEditor.notificationList.NOTIFICATION_ADDSLIT) {
                addedLastSlit(true);
            } else if (arg == SlitEditor.notificationList.NOTIFICATION_DELETESLIT) {
                removedSelectedSlit(true);
            } else // General case
            {
                getGUICanvas().reloadFromProject();
            }
        }
    }
}
