package es.telnotra.osiris.maskdesigner.gui.pickobject;

import java.util.Arrays;

import jsky.image.ImageProcessor;
import jsky.image.gui.DivaMainImageDisplay;

/**
 * Finds the object picked in a box of the displayed image: the
 * intensity-weighted centroid of the pixels standing out of the background
 * (median of the box) by more than three times its noise (from the median
 * absolute deviation). With no such pixel the centre of the box is kept.
 */
public class MDPickObjectStatistics {

    private static final double DETECTION_SIGMAS = 3.0;

    private double imageX;
    private double imageY;

    /**
     * @param display the display whose image is searched
     * @param x lowest x of the box, in the display's user (image) coordinates
     * @param y lowest y of the box, in the display's user (image) coordinates
     * @param w box width in pixels
     * @param h box height in pixels
     */
    public MDPickObjectStatistics(DivaMainImageDisplay display, int x, int y, int w, int h) {
        imageX = x + w / 2.0;
        imageY = y + h / 2.0;

        ImageProcessor processor = display.getImageProcessor();
        double[] values = new double[w * h];
        int n = 0;
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                double v = processor.getPixelValue(i, j);
                if (!Double.isNaN(v)) {
                    values[n++] = v;
                }
            }
        }
        if (n == 0) {
            return;
        }
        double background = median(values, n);
        double[] deviations = new double[n];
        for (int k = 0; k < n; k++) {
            deviations[k] = Math.abs(values[k] - background);
        }
        double threshold = background + DETECTION_SIGMAS * 1.4826 * median(deviations, n);

        double sum = 0, sumX = 0, sumY = 0;
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                double v = processor.getPixelValue(i, j);
                if (v > threshold) {
                    double weight = v - background;
                    sum += weight;
                    sumX += weight * (i + 0.5);
                    sumY += weight * (j + 0.5);
                }
            }
        }
        if (sum > 0) {
            imageX = sumX / sum;
            imageY = sumY / sum;
        }
    }

    private static double median(double[] values, int n) {
        double[] sorted = Arrays.copyOf(values, n);
        Arrays.sort(sorted);
        return n % 2 == 1 ? sorted[n / 2] : (sorted[n / 2 - 1] + sorted[n / 2]) / 2.0;
    }

    /** @return x of the object (or of the box centre), in image coordinates */
    public double getImageX() {
        return imageX;
    }

    /** @return y of the object (or of the box centre), in image coordinates */
    public double getImageY() {
        return imageY;
    }
}
