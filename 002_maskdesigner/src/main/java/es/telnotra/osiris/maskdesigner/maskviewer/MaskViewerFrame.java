/*
 * Window for a mask viewer, holding one tab per mask, then tabs for the fiducial and residual
 * masks, with the viewer controls beneath. It builds a static JAI image chain that loads the
 * preview bitmap, rotates it, scales it and passes it through a rescale. Every frame shares that
 * chain's scale stage, so a zoom change made through one frame alters it for all. A separate,
 * unshared chain scales the same bitmap to a requested pixels-per-millimetre for control-image
 * export. Export requests act on the selected tab.
 */
package es.telnotra.osiris.maskdesigner.maskviewer;

import es.telnotra.osiris.maskdesigner.masks.Mask;
import es.telnotra.osiris.maskdesigner.parameters.InstrumentParamStore;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

public class MaskViewerFrame extends JFrame {

    private final MaskViewer viewer;
    /**
     * _zoomPB and _zoomImage refer to the shared static scale stage, not to per-frame copies.
     */
    private ParameterBlockJAI _zoomPB;
    private RenderedOp _zoomImage;
    private static RenderedOp sharedZoomImage;
    private static RenderedOp sharedFinalImage;
    private static ParameterBlockJAI sharedZoomPB;

    /**
     * Builds the chain on the first call only and returns its cached end afterwards; sharedZoomPB
     * and sharedZoomImage are set as a side effect and stay null until this has run.
     */
    public static RenderedOp getFinalImage() {
        if (sharedFinalImage == null) {

            // Load the image from the config directory
            String imageFileName = "config/MDMaskPreview.png";
            
            // Using JAI to read the image
            ParameterBlockJAI loadPB = new ParameterBlockJAI("fileload");
            loadPB.setParameter("filename", imageFileName);
            RenderedOp loadImage = JAI.create("fileload", loadPB, new RenderingHints(JAI.KEY_TILE_CACHE, null));

            // Second, we rotate the image
            ParameterBlockJAI rotPB = new ParameterBlockJAI("rotate");
            rotPB.setSource(loadImage, 0);
            // An angle of 0 leaves the orientation as loaded.
            rotPB.setParameter("angle", 0.0f);
            RenderedOp rotImage = JAI.create("rotate", rotPB, new RenderingHints(JAI.KEY_TILE_CACHE, null));

            // Third, we scale the image
            sharedZoomPB = new ParameterBlockJAI("scale");
            sharedZoomPB.setSource(rotImage, 0);
            // No scale parameters are set here, so the operation defaults apply until
            // setZoomFactor changes them.
            sharedZoomImage = JAI.create("scale", sharedZoomPB);

            // Last we rescale the image
            ParameterBlockJAI rescalePB = new ParameterBlockJAI("rescale");
            rescalePB.setSource(sharedZoomImage, 0);
            // Multiplying by 1 and adding 0 leaves pixel values as they are.
            rescalePB.setParameter("constants", new double[]{1.0});
            rescalePB.setParameter("offsets", new double[]{0});
            sharedFinalImage = JAI.create("rescale", rescalePB);
        }

        return sharedFinalImage;
    }

    /**
     * Loads the preview bitmap afresh and scales it so one millimetre of mask plus frame spans
     * scaleFactor pixels. loadXScale is the bitmap's pixels per millimetre: a bitmap 2000 pixels
     * wide over a 200 mm frame gives 10, and scaleFactor 5 then gives xScale 0.5.
     */
    public static RenderedOp getScaledCtrlImage(double scaleFactor) {
        // Auxiliary to set the scale
        String imageFileName = "config/MDMaskPreview.png";
        ParameterBlockJAI loadPB = new ParameterBlockJAI("fileload");
        loadPB.setParameter("filename", imageFileName);
        RenderedOp loadImage = JAI.create("fileload", loadPB, new RenderingHints(JAI.KEY_TILE_CACHE, null));

        // Then we scale the image
        ParameterBlockJAI instanceZoomPB = new ParameterBlockJAI("scale");
        instanceZoomPB.setSource(loadImage, 0);
        RenderedOp instanceZoomImage = JAI.create("scale", instanceZoomPB);

        double loadXScale = (loadImage.getWidth()) / (InstrumentParamStore.MaskWidthInMM + 2 * InstrumentParamStore.MaskFrameExtraWidth);
        double loadYScale = (loadImage.getHeight()) / (InstrumentParamStore.MaskHeightInMM + 2 * InstrumentParamStore.MaskFrameExtraHeight);

        float newScaleX = (float) (scaleFactor / loadXScale);
        float newScaleY = (float) (scaleFactor / loadYScale);

        instanceZoomPB.setParameter("xScale", newScaleX);
        instanceZoomPB.setParameter("yScale", newScaleY);
        // Resetting the parameter block makes the rendered op use the new scales.
        instanceZoomImage.setParameterBlock(instanceZoomPB);

        return instanceZoomImage;

    }

    /**
     * Creates new form
     */
    public MaskViewerFrame() {
        viewer = null;
        initComponents();
    }

    /**
     * getFinalImage must run first so the shared scale stage exists before it is copied. loadMasks
     * can run before initComponents because tabPanel is created at its declaration.
     */
    public MaskViewerFrame(MaskViewer viewer) {
        this.viewer = viewer;

        getFinalImage();
        _zoomPB = sharedZoomPB;
        _zoomImage = sharedZoomImage;

        loadMasks();

        initComponents();
    }

    private void loadMasks() {
        // Masks get tabs in list order, so tab 0 is the first mask whenever the list has any.
        if (this.viewer.getMaskList() != null && this.viewer.getMaskList().getMasks().size() > 0) {
            for (int i = 0; i < this.viewer.getMaskList().getMasks().size(); i++) {
                Mask thisMask = this.viewer.getMaskList().getMasks().get(i);
                MaskViewerPanel thisPanel = new MaskViewerPanel(this.viewer, thisMask);
                tabPanel.add(thisMask.getIdent(), thisPanel);
            }
        }
        // The fiducial and residual tabs come after all regular mask tabs.
        Mask thisFiducialMask = this.viewer.getMaskList().getFiducialMask();
        MaskViewerPanel thisFiducialPanel = new MaskViewerPanel(this.viewer, thisFiducialMask);
        tabPanel.add(thisFiducialMask.getIdent(), thisFiducialPanel);
        Mask thisResidualMask = this.viewer.getMaskList().getResidualMask();
        MaskViewerPanel thisResidualPanel = new MaskViewerPanel(this.viewer, thisResidualMask);
        tabPanel.add(thisResidualMask.getIdent(), thisResidualPanel);
    }

    /**
     * Sets the same factor on both axes of the shared scale stage, so every frame using the shared
     * chain sees the new zoom.
     */
    public void setZoomFactor(float zoomFactor) {
        _zoomPB.setParameter("xScale", zoomFactor);
        _zoomPB.setParameter("yScale", zoomFactor);
        _zoomImage.setParameterBlock(_zoomPB);
    }

    public void setSelectedTab(int idx) {
        tabPanel.setSelectedIndex(idx);
    }

    /*
     * This method is called from within the constructor to initialize the
     * form.
     */
    private void initComponents() {
        // The controls get this frame's viewer, which is null when the no-argument constructor is
        // used.
        maskViewerControls1 = new MaskViewerControls(this.viewer);

        setName("Form"); // NOI18N
        getContentPane().setLayout(new GridBagLayout());

        tabPanel.setName("tabPanel"); // NOI18N

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(tabPanel, gridBagConstraints);

        maskViewerControls1.setName("maskViewerControls1"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(maskViewerControls1, gridBagConstraints);

        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the form */
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Opens an empty frame on the event thread, with no viewer and no mask tabs.
                new MaskViewerFrame().setVisible(true);
            }
        });
    }

    public void exportCtrlImage() {
        // Casts the selected tab to MaskViewerPanel, the only component type loadMasks adds as a
        // tab.
        MaskViewerPanel panel = (MaskViewerPanel) tabPanel.getSelectedComponent();
        panel.exportCtrlImage();
    }

    public void exportSynthImage() {
        MaskViewerPanel panel = (MaskViewerPanel) tabPanel.getSelectedComponent();
        panel.exportSynthImage();
    }

    private final JTabbedPane tabPanel = new JTabbedPane();
    private MaskViewerControls maskViewerControls1;

}
