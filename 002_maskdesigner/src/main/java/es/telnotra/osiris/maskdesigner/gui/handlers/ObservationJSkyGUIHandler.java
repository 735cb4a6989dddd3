/*
 * Draws an observation on one canvas as unfilled outlines, all in the fixed observation colour,
 * ignoring any colours set later.
 */
package es.telnotra.osiris.maskdesigner.gui.handlers;

import es.telnotra.osiris.maskdesigner.gui.MDJSkyGUICanvas;
import es.telnotra.osiris.maskdesigner.observation.Observation;

import java.awt.Color;

public class ObservationJSkyGUIHandler extends DeviceJSkyGUIHandler {

    public ObservationJSkyGUIHandler(Observation observation, MDJSkyGUICanvas guiCanvas) {
        // With no master, it observes the observation itself and repaints on each change.
        super(observation, guiCanvas, false, null, true, null, null);
    }

    @Override
    public void setColor(Color color[]) {
    }

    @Override
    public Color getColor(int index) {
        return MDJSkyGUICanvas.COLOR_OBSERVATION;
    }
}
