/* Stand-in for JSky's jsky.graphics.CanvasFigureListener (not served by any registry): only what the Mask Designer
 * calls. */
package jsky.graphics;

import java.util.EventListener;

/** Told when a figure is selected, deselected, or moved by a drag. */
public interface CanvasFigureListener extends EventListener {
    void figureSelected(CanvasFigureEvent e);

    void figureDeselected(CanvasFigureEvent e);

    void figureMoved(CanvasFigureEvent e);
}
