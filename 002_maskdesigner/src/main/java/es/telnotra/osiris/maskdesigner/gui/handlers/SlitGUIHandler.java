package es.telnotra.osiris.maskdesigner.gui.handlers;

import es.telnotra.osiris.maskdesigner.slits.Slit;

import java.util.Observer;

/**
 * A slit drawn on an editor canvas, observing its slit.
 */
public interface SlitGUIHandler extends Observer {

    Slit getSlit();

    void removeListener();

    void flushSlit();

    void clearSlit();

    void clear();

    void redraw();

    void paint();

    void redrawInteractive();

    void clearInteractive();
}
