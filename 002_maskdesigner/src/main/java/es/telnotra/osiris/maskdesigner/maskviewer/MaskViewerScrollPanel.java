package es.telnotra.osiris.maskdesigner.maskviewer;

import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.masks.Mask;
import es.telnotra.osiris.maskdesigner.parameters.InstrumentParamStore;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import jpl.mipl.jade.JadeDisplay;

/**
 * The scrolling view of one mask in the Masks Preview: the mask preview
 * image (MaskViewerFrame.getFinalImage, zoomed by the viewer) with the slits
 * of the mask and the fiducial slits painted over it.
 */
public class MaskViewerScrollPanel extends JScrollPane {

    /** Pixels of the preview image per mm of the mask (with its frame), at zoom 1 */
    public static Point2D.Double ScaleFactor = new Point2D.Double(1.0, 1.0);

    private final MaskViewerPanel parentPanel;
    private final JadeDisplay display;
    private final MaskViewerSlitPainter slitPainter;

    public MaskViewerScrollPanel(MaskViewerPanel parent) {
        this.parentPanel = parent;
        RenderedImage image = MaskViewerFrame.getFinalImage();
        // The image shown is zoomed by the current zoom factor
        double maskWidth = InstrumentParamStore.MaskWidthInMM + 2 * InstrumentParamStore.MaskFrameExtraWidth;
        double maskHeight = InstrumentParamStore.MaskHeightInMM + 2 * InstrumentParamStore.MaskFrameExtraHeight;
        ScaleFactor = new Point2D.Double(image.getWidth() / (maskWidth * getZoomFactor()),
                                         image.getHeight() / (maskHeight * getZoomFactor()));
        display = new JadeDisplay(image);
        setViewportView(display);
        slitPainter = new MaskViewerSlitPainter(display, this);
    }

    public MaskViewerPanel getParentPanel() {
        return parentPanel;
    }

    public Mask getMask() {
        return parentPanel.getMask();
    }

    public Mask getFiducialMask() {
        return parentPanel.getFiducialMask();
    }

    public float getZoomFactor() {
        return parentPanel.getZoomFactor();
    }

    /**
     * Saves the mask as a PNG image: over the mask control image (ctrl) or
     * as a synthetic one (white slits on black)
     */
    public void exportImage(boolean ctrl) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(MaskDesignerParamStore.msgSaveImgPreview);
        chooser.setFileFilter(new FileNameExtensionFilter(MaskDesignerParamStore.imgExportDescription,
                MaskDesignerParamStore.imgExportExtension));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String fileName = chooser.getSelectedFile().toString();
        if (!fileName.toLowerCase().endsWith("." + MaskDesignerParamStore.imgExportExtension)) {
            fileName += "." + MaskDesignerParamStore.imgExportExtension;
        }
        exportImage(ctrl, new File(fileName));
    }

    /** Writes the image of the mask to the given file, at imgExportDPIFactor dots per inch */
    public boolean exportImage(boolean ctrl, File outputFile) {
        float scale = MaskDesignerParamStore.imgExportDPIFactor / 25.4f;
        BufferedImage image;
        if (ctrl) {
            RenderedImage ctrlImage = MaskViewerFrame.getScaledCtrlImage(scale);
            image = new BufferedImage(ctrlImage.getWidth(), ctrlImage.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.drawRenderedImage(ctrlImage, new AffineTransform());
            new MaskQCSlitPainter(getMask(), getFiducialMask(), scale, scale, MaskQCSlitPainter.QCIMG_CTRL).paintOverlay(g);
            g.dispose();
        } else {
            image = new BufferedImage((int) Math.ceil(InstrumentParamStore.MaskWidthInMM * scale),
                                      (int) Math.ceil(InstrumentParamStore.MaskHeightInMM * scale),
                                      BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.black);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            new MaskQCSlitPainter(getMask(), getFiducialMask(), scale, scale, MaskQCSlitPainter.QCIMG_SYNTH).paintOverlay(g);
            g.dispose();
        }
        try {
            return ImageIO.write(image, MaskDesignerParamStore.imgExportExtension, outputFile);
        } catch (Exception e) {
            LogSystem.log.error(e.getLocalizedMessage(), null);
            return false;
        }
    }
}
