/* Stand-in for JSky's jsky.image.graphics.gui.CanvasDraw (not served by any registry): only what the Mask Designer
 * calls. */
package jsky.image.graphics.gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import jsky.image.graphics.DivaImageGraphics;
import jsky.image.gui.DivaMainImageDisplay;

/**
 * Base of a drawing helper on an image display: gives subclasses the display and its figure layer and receives
 * the display's mouse events (after the figure layer has handled them). Only the selection mode (0) exists here:
 * no figures are drawn interactively, so this class owns no figures.
 */
public class CanvasDraw implements MouseListener {
    public static final int SELECT = 0;

    protected DivaMainImageDisplay imageDisplay;
    protected DivaImageGraphics graphics;

    public CanvasDraw(DivaMainImageDisplay imageDisplay) {
        this.imageDisplay = imageDisplay;
        this.graphics = imageDisplay.getCanvasGraphics();
        imageDisplay.addMouseListener(this);
    }

    public DivaMainImageDisplay getImageDisplay() {
        return imageDisplay;
    }

    public void setDrawingMode(int mode) {
        if (mode != SELECT) {
            throw new IllegalArgumentException("Only the selection mode is available: " + mode);
        }
    }

    /** Removes the figures drawn through this object: there are none, as nothing is drawn interactively. */
    public void clear() {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}
