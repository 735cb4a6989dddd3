/* Stand-in for JSky's jsky.image.gui.ImageDisplayToolBar (not served by any registry): only what the Mask Designer
 * calls. */
package jsky.image.gui;

import javax.swing.JToolBar;

/** Tool bar of an image display frame; the frame fills it with its actions. */
public class ImageDisplayToolBar extends JToolBar {
    public ImageDisplayToolBar() {
        setFloatable(false);
    }
}
