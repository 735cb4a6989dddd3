/* Stand-in for JSky's jsky.image.graphics.DivaImageGraphics (not served by any registry): only what the Mask
 * Designer calls. */
package jsky.image.graphics;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import diva.canvas.interactor.SelectionInteractor;
import diva.canvas.interactor.SelectionModel;

/**
 * The figure layer of an image display: figures drawn in the order added, one selection model shared by two
 * interactors (select and drag, select only). With the left button a press on a figure that has an interactor
 * selects it, a press elsewhere clears the selection, and a drag moves a movable figure and reports the move on
 * release. Selection changes are reported to the figures' listeners.
 */
public class DivaImageGraphics {
    private final JComponent display;
    private final List<ImageFigure> figures = new ArrayList<>();
    private final SelectionModel selectionModel = new SelectionModel();
    private final SelectionInteractor selectionInteractor = new SelectionInteractor(selectionModel, true);
    private final SelectionInteractor fixedSelectionInteractor = new SelectionInteractor(selectionModel, false);
    private ImageFigure dragged;
    private int lastX;
    private int lastY;
    private boolean moved;

    public DivaImageGraphics(JComponent display) {
        this.display = display;
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                pressed(e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                dragged(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                released();
            }
        };
        display.addMouseListener(mouse);
        display.addMouseMotionListener(mouse);
    }

    /** The interactor that selects and drags figures. */
    public SelectionInteractor getSelectionInteractor() {
        return selectionInteractor;
    }

    /** The interactor that selects figures without letting them be dragged. */
    public SelectionInteractor getFixedSelectionInteractor() {
        return fixedSelectionInteractor;
    }

    /**
     * @param fill       fill paint, null for none
     * @param outline    outline paint, null for none
     * @param interactor null for an inert figure
     */
    public ImageFigure makeFigure(Shape shape, Paint fill, Paint outline, float lineWidth,
            SelectionInteractor interactor) {
        return new ImageFigure(shape, fill, outline, lineWidth, interactor);
    }

    public void add(ImageFigure figure) {
        figures.add(figure);
        display.repaint();
    }

    /** Removes the figure, deselecting it first. */
    public void remove(ImageFigure figure) {
        deselect(figure);
        if (figure == dragged) {
            dragged = null;
        }
        figures.remove(figure);
        display.repaint();
    }

    /** Selects a figure that has an interactor (others are ignored) and tells its listeners. */
    public void select(ImageFigure figure) {
        if (figure.getInteractor() == null || selectionModel.containsSelection(figure)) {
            return;
        }
        clearSelection();
        selectionModel.addSelection(figure);
        display.repaint();
        figure.fireSelected();
    }

    public void deselect(ImageFigure figure) {
        if (selectionModel.containsSelection(figure)) {
            selectionModel.removeSelection(figure);
            display.repaint();
            figure.fireDeselected();
        }
    }

    public void clearSelection() {
        for (Object figure : selectionModel.getSelectionAsArray()) {
            deselect((ImageFigure) figure);
        }
    }

    /** Paints the figures, in the order added, into g (screen coordinates). */
    public void paint(Graphics2D g) {
        for (ImageFigure figure : figures) {
            figure.paint(g);
        }
    }

    private ImageFigure figureAt(int x, int y) {
        for (int i = figures.size() - 1; i >= 0; i--) {
            ImageFigure figure = figures.get(i);
            if (figure.getInteractor() != null && figure.hit(x, y)) {
                return figure;
            }
        }
        return null;
    }

    private void pressed(MouseEvent e) {
        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        dragged = null;
        ImageFigure figure = figureAt(e.getX(), e.getY());
        if (figure == null) {
            clearSelection();
            return;
        }
        select(figure);
        if (figure.getInteractor().isMotionEnabled() && figures.contains(figure)) {
            dragged = figure;
            lastX = e.getX();
            lastY = e.getY();
            moved = false;
        }
    }

    private void dragged(MouseEvent e) {
        if (dragged != null) {
            dragged.translate(e.getX() - lastX, e.getY() - lastY);
            lastX = e.getX();
            lastY = e.getY();
            moved = true;
            display.repaint();
        }
    }

    private void released() {
        ImageFigure figure = dragged;
        dragged = null;
        if (figure != null && moved) {
            figure.fireMoved();
        }
    }
}
