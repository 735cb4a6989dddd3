/* Stand-in for JSky's jsky.image.fits.codec.FITSImage (not served by any registry): only what the Mask Designer
 * calls. Reads through nom-tam-fits. */
package jsky.image.fits.codec;

import java.io.File;
import java.io.IOException;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;
import nom.tam.fits.ImageHDU;

/**
 * The first image of a FITS file (the first HDU holding a 2-D or deeper image; of a cube the first plane) with its
 * header. Pixel values are physical: BZERO + BSCALE * raw, NaN where the raw value is BLANK.
 */
public class FITSImage {
    private final Header header;
    private final int width;
    private final int height;
    private final float[] pixels; // row y = 0 first, as stored in the file

    public FITSImage(String filename) throws IOException {
        try (Fits fits = new Fits(new File(filename))) {
            ImageHDU hdu = null;
            for (BasicHDU<?> h : fits.read()) {
                if (h instanceof ImageHDU && h.getAxes() != null && h.getAxes().length >= 2) {
                    hdu = (ImageHDU) h;
                    break;
                }
            }
            if (hdu == null) {
                throw new IOException("No image in FITS file " + filename);
            }
            header = hdu.getHeader();
            Object kernel = hdu.getKernel();
            while (kernel instanceof Object[] && ((Object[]) kernel)[0] instanceof Object[]) {
                kernel = ((Object[]) kernel)[0]; // first plane of a cube
            }
            Object[] rows = (Object[]) kernel;
            height = rows.length;
            width = java.lang.reflect.Array.getLength(rows[0]);
            double bzero = hdu.getBZero();
            double bscale = hdu.getBScale();
            boolean hasBlank = header.containsKey("BLANK");
            long blank = hasBlank ? header.getLongValue("BLANK") : 0;
            pixels = new float[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = physical(rows[y], x, bzero, bscale, hasBlank, blank);
                }
            }
        } catch (FitsException e) {
            throw new IOException("Cannot read FITS file " + filename + ": " + e.getMessage(), e);
        }
    }

    private static float physical(Object row, int x, double bzero, double bscale, boolean hasBlank, long blank) {
        long raw;
        if (row instanceof byte[]) {
            raw = ((byte[]) row)[x] & 0xFF; // BITPIX 8 is unsigned
        } else if (row instanceof short[]) {
            raw = ((short[]) row)[x];
        } else if (row instanceof int[]) {
            raw = ((int[]) row)[x];
        } else if (row instanceof long[]) {
            raw = ((long[]) row)[x];
        } else if (row instanceof float[]) {
            return (float) (bzero + bscale * ((float[]) row)[x]);
        } else {
            return (float) (bzero + bscale * ((double[]) row)[x]);
        }
        if (hasBlank && raw == blank) {
            return Float.NaN;
        }
        return (float) (bzero + bscale * raw);
    }

    public Header getHeader() {
        return header;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Physical value of pixel (x, y), y counted from the first row of the file. */
    public float getPixel(int x, int y) {
        return pixels[y * width + x];
    }
}
