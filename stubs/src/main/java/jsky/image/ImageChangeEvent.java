/* Stand-in for JSky's jsky.image.ImageChangeEvent (not served by any registry): only what the Mask Designer calls. */
package jsky.image;

import javax.swing.event.ChangeEvent;

/** Sent by the image display to its change listeners: a new image (before and after loading) or a new scale/origin. */
public class ImageChangeEvent extends ChangeEvent {
    private final boolean newImage;
    private final boolean before;
    private final boolean newScale;
    private final boolean newOrigin;

    public ImageChangeEvent(Object source, boolean newImage, boolean before, boolean newScale, boolean newOrigin) {
        super(source);
        this.newImage = newImage;
        this.before = before;
        this.newScale = newScale;
        this.newOrigin = newOrigin;
    }

    public boolean isNewImage() {
        return newImage;
    }

    /** True when sent before the new image replaces the old one. */
    public boolean isBefore() {
        return before;
    }

    public boolean isNewScale() {
        return newScale;
    }

    public boolean isNewOrigin() {
        return newOrigin;
    }
}
