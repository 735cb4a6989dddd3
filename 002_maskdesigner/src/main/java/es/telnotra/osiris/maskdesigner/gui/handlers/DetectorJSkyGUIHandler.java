/*
 * Draws a detector field of view on the canvas in the single detector colour, ignoring any colour
 * array passed to setColor.
 */
package es.telnotra.osiris.maskdesigner.gui.handlers;

import es.telnotra.osiris.maskdesigner.gui.MDJSkyGUICanvas;
import es.telnotra.osiris.maskdesigner.instrument.DetectorFOV;

import java.awt.Color;

public class DetectorJSkyGUIHandler extends DeviceJSkyGUIHandler {

    public DetectorJSkyGUIHandler(DetectorFOV detector, MDJSkyGUICanvas guiCanvas) {
        super(detector, guiCanvas, false, null, true, null,null);
    }

    @Override
    public void setColor(Color color[]) {
    }

    @Override
    public Color getColor(int index) {
        return MDJSkyGUICanvas.COLOR_DETECTOR;
    }
}
