/* Stand-in for JSky's image processor (jsky.image.ImageProcessor, not served by any registry): only what the Mask
 * Designer calls - the reverse-Y flag, the percentile cut of FITS images - plus the pixel values the pick-object
 * statistics read. */
package jsky.image;

import java.awt.Component;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.Arrays;

import jsky.image.fits.codec.FITSImage;

/**
 * Holds the image an image display shows: a FITS image (grey levels from a linear cut) or a picture read by
 * ImageIO. Image coordinates index the pixels as stored (FITS: first row of the file = y 0; pictures: top row =
 * y 0). The reverse-Y flag says whether y 0 is shown at the top (true) or at the bottom (false, the FITS way).
 */
public class ImageProcessor {
    private static final int MAX_CUT_SAMPLES = 1 << 20;

    private final Component view;
    private FITSImage fits;
    private BufferedImage picture;
    private BufferedImage rendered;
    private boolean reverseY;
    private double lowCut;
    private double highCut;

    /** @param view repainted when what it shows changes */
    public ImageProcessor(Component view) {
        this.view = view;
    }

    /** Shows a FITS image, cut at 99.5 % of its pixels, FITS way up. */
    public void setFitsImage(FITSImage image) {
        fits = image;
        picture = null;
        reverseY = false;
        autoSetCutLevels(99.5, new Rectangle2D.Double(0, 0, image.getWidth(), image.getHeight()));
    }

    /** Shows a picture, top row at the top. */
    public void setPicture(BufferedImage image) {
        fits = null;
        picture = image;
        rendered = image;
        reverseY = true;
        view.repaint();
    }

    public void clear() {
        fits = null;
        picture = null;
        rendered = null;
        view.repaint();
    }

    public FITSImage getFitsImage() {
        return fits;
    }

    /** @return the image as drawn (grey levels for FITS, rows as stored), or null without image */
    public BufferedImage getRenderedImage() {
        return rendered;
    }

    public int getWidth() {
        return rendered == null ? 0 : rendered.getWidth();
    }

    public int getHeight() {
        return rendered == null ? 0 : rendered.getHeight();
    }

    public boolean isReverseY() {
        return reverseY;
    }

    public void setReverseY(boolean reverseY) {
        this.reverseY = reverseY;
        view.repaint();
    }

    /**
     * Sets the cut levels so that the given percentage of the (non-blank) pixels in the region lies between them,
     * the rest split evenly below and above, and maps them linearly to grey levels 0-255. FITS images only.
     */
    public void autoSetCutLevels(double percent, Rectangle2D.Double region) {
        if (fits == null) {
            return;
        }
        int x0 = Math.max(0, (int) Math.floor(region.x));
        int y0 = Math.max(0, (int) Math.floor(region.y));
        int x1 = Math.min(fits.getWidth(), (int) Math.ceil(region.x + region.width));
        int y1 = Math.min(fits.getHeight(), (int) Math.ceil(region.y + region.height));
        long count = (long) Math.max(0, x1 - x0) * Math.max(0, y1 - y0);
        int step = (int) Math.max(1, (count + MAX_CUT_SAMPLES - 1) / MAX_CUT_SAMPLES);
        float[] values = new float[(int) Math.min(count, MAX_CUT_SAMPLES) + 1];
        int n = 0;
        long i = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++, i++) {
                if (i % step == 0 && n < values.length) {
                    float v = fits.getPixel(x, y);
                    if (!Float.isNaN(v) && !Float.isInfinite(v)) {
                        values[n++] = v;
                    }
                }
            }
        }
        if (n == 0) {
            lowCut = 0;
            highCut = 1;
        } else {
            Arrays.sort(values, 0, n);
            double tail = (100.0 - percent) / 200.0;
            lowCut = values[(int) Math.floor(tail * (n - 1))];
            highCut = values[(int) Math.ceil((1.0 - tail) * (n - 1))];
        }
        render();
    }

    private void render() {
        int w = fits.getWidth();
        int h = fits.getHeight();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        byte[] grey = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
        double range = highCut > lowCut ? highCut - lowCut : 1.0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float v = fits.getPixel(x, y);
                int g = Float.isNaN(v) ? 0 : (int) Math.round(255.0 * (v - lowCut) / range);
                grey[y * w + x] = (byte) Math.max(0, Math.min(255, g));
            }
        }
        rendered = img;
        view.repaint();
    }

    /**
     * @return the value of image pixel (x, y): the physical value for FITS (NaN if blank), the luminance of a
     *         picture; NaN outside the image
     */
    public double getPixelValue(int x, int y) {
        if (rendered == null || x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
            return Double.NaN;
        }
        if (fits != null) {
            return fits.getPixel(x, y);
        }
        int rgb = picture.getRGB(x, y);
        return 0.299 * ((rgb >> 16) & 0xFF) + 0.587 * ((rgb >> 8) & 0xFF) + 0.114 * (rgb & 0xFF);
    }
}
