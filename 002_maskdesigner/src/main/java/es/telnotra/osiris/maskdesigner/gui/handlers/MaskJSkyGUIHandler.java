/*
 * Draws a mask field of view on one canvas as unfilled outlines, all in the fixed mask colour.
 */
package es.telnotra.osiris.maskdesigner.gui.handlers;

import es.telnotra.osiris.maskdesigner.gui.MDJSkyGUICanvas;
import es.telnotra.osiris.maskdesigner.instrument.MaskFOV;

import java.awt.Color;

public class MaskJSkyGUIHandler extends DeviceJSkyGUIHandler {

    public MaskJSkyGUIHandler(MaskFOV mask, MDJSkyGUICanvas guiCanvas) {
        // With no master, it observes the mask itself and repaints on each change.
        super(mask, guiCanvas, false, null, true, null, null);
    }

    @Override
    public void setColor(Color color[]) {
    }

    @Override
    public Color getColor(int index) {
        return MDJSkyGUICanvas.COLOR_MASK;
    }
}
