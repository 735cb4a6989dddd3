/* Stand-in for JSky's jsky.image.gui.ImageDisplayControl (not served by any registry): only what the Mask Designer
 * calls. */
package jsky.image.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/** Panel holding an image display (and the panner that refreshes it). */
public class ImageDisplayControl extends JPanel {
    private final DivaMainImageDisplay imageDisplay = new DivaMainImageDisplay();
    private final ImagePanner imagePanner = new ImagePanner(imageDisplay);

    public ImageDisplayControl() {
        super(new BorderLayout());
        add(imageDisplay, BorderLayout.CENTER);
    }

    public DivaMainImageDisplay getImageDisplay() {
        return imageDisplay;
    }

    public ImagePanner getImagePanner() {
        return imagePanner;
    }
}
