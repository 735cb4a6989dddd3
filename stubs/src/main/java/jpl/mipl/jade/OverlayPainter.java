/* Stand-in for JADE's jpl.mipl.jade.OverlayPainter (not served by any registry): only what the Mask Designer calls.
 * Draws over the image of a JadeDisplay, in the display's coordinates. */
package jpl.mipl.jade;

import java.awt.Graphics;

public interface OverlayPainter {

    void paintOverlay(Graphics g);
}
