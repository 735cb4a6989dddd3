/* Stand-in for JSky's jsky.graphics.CanvasFigureEvent (not served by any registry): only what the Mask Designer
 * calls. */
package jsky.graphics;

import java.util.EventObject;

import jsky.image.graphics.ImageFigure;

/** Sent to a figure's listeners when it is selected, deselected or moved; the source is the figure. */
public class CanvasFigureEvent extends EventObject {
    public CanvasFigureEvent(ImageFigure figure) {
        super(figure);
    }
}
