/* Stand-in for JSky's jsky.image.gui.DivaMainImageDisplay (not served by any registry): only what the Mask
 * Designer calls. A plain component showing one image scaled to fit, with a figure layer on top. */
package jsky.image.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import jsky.coords.CoordinateConverter;
import jsky.coords.WCSTransform;
import jsky.image.ImageChangeEvent;
import jsky.image.ImageProcessor;
import jsky.image.fits.codec.FITSImage;
import jsky.image.graphics.DivaImageGraphics;

/**
 * Shows one image - a FITS file, a PNG/JPEG picture, or none - scaled to fit, and its figures over it. It is also
 * the converter between image, screen and world (WCS) coordinates. Scale and origin change only through
 * scaleToFit and image loads (no interactive zoom or pan), as figures live in screen coordinates.
 * Without an image the display works on a blank image of its preferred size at scale 1, so that screen pixels are
 * image pixels and the WCS alone places the sky.
 */
public class DivaMainImageDisplay extends JComponent implements CoordinateConverter {
    /** Size of the blank image (and the preferred size): its centre is the pixel (400, 449). */
    public static final int BLANK_WIDTH = 800;
    public static final int BLANK_HEIGHT = 898;

    private final ImageProcessor processor = new ImageProcessor(this);
    private final DivaImageGraphics graphics;
    private String filename;
    private WCSTransform wcs;
    private double scale = 1.0;
    private double originX; // screen position of the image's left edge
    private double originY; // screen position of the image's top edge
    private boolean autoCenterImage = true;

    public DivaMainImageDisplay() {
        setPreferredSize(new Dimension(BLANK_WIDTH, BLANK_HEIGHT));
        setBackground(Color.black);
        setOpaque(true);
        graphics = new DivaImageGraphics(this);
    }

    /** The figure layer drawn over the image. */
    public DivaImageGraphics getCanvasGraphics() {
        return graphics;
    }

    public ImageProcessor getImageProcessor() {
        return processor;
    }

    public CoordinateConverter getCoordinateConverter() {
        return this;
    }

    // ---- image -------------------------------------------------------------------------------------------------

    /** Loads the given FITS file or picture (null: none), sending new-image events before and after. */
    public void setFilename(String filename) {
        this.filename = filename;
        updateImageData();
    }

    public String getFilename() {
        return filename;
    }

    /** (Re)loads the current file, scales it to fit, and sends new-image events before and after. */
    public void updateImageData() {
        fireChange(new ImageChangeEvent(this, true, true, false, false));
        processor.clear();
        if (filename != null) {
            try {
                if (isFits(filename)) {
                    processor.setFitsImage(new FITSImage(filename));
                } else {
                    BufferedImage picture = ImageIO.read(new File(filename));
                    if (picture == null) {
                        throw new IOException("Unknown image format: " + filename);
                    }
                    processor.setPicture(picture);
                }
            } catch (IOException e) {
                System.err.println("Cannot load image: " + e.getMessage());
            }
        }
        fit();
        fireChange(new ImageChangeEvent(this, true, false, false, false));
    }

    private static boolean isFits(String filename) throws IOException {
        try (InputStream in = new FileInputStream(filename)) {
            byte[] head = in.readNBytes(6);
            // plain, or gzip-compressed (nom-tam-fits reads both)
            return "SIMPLE".equals(new String(head, StandardCharsets.US_ASCII))
                    || (head.length >= 2 && (head[0] & 0xFF) == 0x1F && (head[1] & 0xFF) == 0x8B);
        }
    }

    /** Drops the image, sending new-image events before and after. */
    public void clear() {
        filename = null;
        updateImageData();
    }

    /** Repaints image and figures. */
    public void updateImage() {
        repaint();
    }

    /** @return the image as drawn, or null without image */
    public BufferedImage getImage() {
        return processor.getRenderedImage();
    }

    /** @return the FITS image shown, or null if none or not from FITS */
    public FITSImage getFitsImage() {
        return processor.getFitsImage();
    }

    /** @return image width in pixels, 0 without image */
    public int getImageWidth() {
        return processor.getWidth();
    }

    /** @return image height in pixels, 0 without image */
    public int getImageHeight() {
        return processor.getHeight();
    }

    public void setWCS(WCSTransform wcs) {
        this.wcs = wcs;
    }

    // ---- scale -------------------------------------------------------------------------------------------------

    public double getScale() {
        return scale;
    }

    /** Whether scaleToFit centres the image in the component (else puts it at the top left). */
    public void setAutoCenterImage(boolean autoCenterImage) {
        this.autoCenterImage = autoCenterImage;
    }

    /** Scales the image to fit the component; sends a new-scale event if scale or origin changed. */
    public void scaleToFit() {
        if (fit()) {
            fireChange(new ImageChangeEvent(this, false, false, true, true));
        }
    }

    private boolean fit() {
        double oldScale = scale, oldX = originX, oldY = originY;
        int w = getWidth() > 0 ? getWidth() : getPreferredSize().width;
        int h = getHeight() > 0 ? getHeight() : getPreferredSize().height;
        if (getImage() == null) {
            scale = 1.0;
            originX = 0;
            originY = 0;
        } else {
            scale = Math.min((double) w / getImageWidth(), (double) h / getImageHeight());
            originX = autoCenterImage ? (w - getImageWidth() * scale) / 2.0 : 0;
            originY = autoCenterImage ? (h - getImageHeight() * scale) / 2.0 : 0;
        }
        repaint();
        return scale != oldScale || originX != oldX || originY != oldY;
    }

    // ---- change listeners --------------------------------------------------------------------------------------

    /** Listeners receive ImageChangeEvents. */
    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    private void fireChange(ImageChangeEvent e) {
        for (ChangeListener l : listenerList.getListeners(ChangeListener.class)) {
            l.stateChanged(e);
        }
    }

    // ---- painting ----------------------------------------------------------------------------------------------

    @Override
    protected void paintComponent(Graphics g) {
        paintImageAndGraphics((Graphics2D) g);
    }

    /** Paints the background, the image and the figures into g (component coordinates). */
    public void paintImageAndGraphics(Graphics2D g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        BufferedImage img = getImage();
        if (img != null) {
            AffineTransform t = new AffineTransform();
            t.translate(originX, originY);
            if (processor.isReverseY()) {
                t.scale(scale, scale);
            } else {
                t.translate(0, img.getHeight() * scale);
                t.scale(scale, -scale);
            }
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, t, null);
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.paint(g);
    }

    // ---- coordinates -------------------------------------------------------------------------------------------

    private double frameHeight() {
        return getImage() != null ? getImageHeight() : BLANK_HEIGHT;
    }

    @Override
    public void convertCoords(Point2D.Double p, int in, int out, boolean isDistance) {
        if (in == out) {
            return;
        }
        if (isDistance) {
            Point2D.Double origin = new Point2D.Double(0, 0);
            convertCoords(origin, in, out, false);
            convertCoords(p, in, out, false);
            p.setLocation(p.x - origin.x, p.y - origin.y);
            return;
        }
        // through image coordinates
        switch (in) {
            case IMAGE:
            case USER:
                break;
            case SCREEN:
                p.x = (p.x - originX) / scale;
                p.y = processor.isReverseY() ? (p.y - originY) / scale : frameHeight() - (p.y - originY) / scale;
                break;
            case WORLD:
                p.setLocation(requireWCS().wcs2pix(p.x, p.y));
                break;
            default:
                throw new IllegalArgumentException("Unknown coordinate system " + in);
        }
        switch (out) {
            case IMAGE:
            case USER:
                break;
            case SCREEN:
                p.x = originX + p.x * scale;
                p.y = processor.isReverseY() ? originY + p.y * scale : originY + (frameHeight() - p.y) * scale;
                break;
            case WORLD:
                p.setLocation(requireWCS().pix2wcs(p.x, p.y));
                break;
            default:
                throw new IllegalArgumentException("Unknown coordinate system " + out);
        }
    }

    private WCSTransform requireWCS() {
        if (wcs == null) {
            throw new IllegalStateException("The image display has no WCS");
        }
        return wcs;
    }

    @Override
    public void screenToUserCoords(Point2D.Double p, boolean isDistance) {
        convertCoords(p, SCREEN, USER, isDistance);
    }

    @Override
    public void imageToScreenCoords(Point2D.Double p, boolean isDistance) {
        convertCoords(p, IMAGE, SCREEN, isDistance);
    }
}
