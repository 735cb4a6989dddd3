/* Stand-in for JSky's jsky.image.gui.ImagePanner (not served by any registry): only what the Mask Designer calls.
 * The real one is a pan window; here it only refreshes the display when the mouse is released. */
package jsky.image.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Refreshes its image display on mouse release (the project calls it with a null event to force a refresh). */
public class ImagePanner extends MouseAdapter {
    private final DivaMainImageDisplay imageDisplay;

    public ImagePanner(DivaMainImageDisplay imageDisplay) {
        this.imageDisplay = imageDisplay;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        imageDisplay.updateImage();
    }
}
