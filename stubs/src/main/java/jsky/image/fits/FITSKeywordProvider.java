/* Stand-in for JSky's jsky.image.fits.FITSKeywordProvider (not served by any registry): only what the Mask
 * Designer calls. */
package jsky.image.fits;

import jsky.image.fits.codec.FITSImage;

import nom.tam.fits.Header;
import nom.tam.fits.HeaderCard;

/** Header keyword look-up of a FITS image. */
public class FITSKeywordProvider {
    private final Header header;

    public FITSKeywordProvider(FITSImage image) {
        this.header = image.getHeader();
    }

    /** @return the keyword's value as text, or null if the header lacks it */
    public String getStringValue(String key) {
        HeaderCard card = header.findCard(key);
        if (card == null || card.getValue() == null) {
            return null;
        }
        return card.getValue().trim();
    }

    /** @return the keyword's integer value, or defaultValue if missing or not a number */
    public int getIntValue(String key, int defaultValue) {
        return header.getIntValue(key, defaultValue);
    }
}
