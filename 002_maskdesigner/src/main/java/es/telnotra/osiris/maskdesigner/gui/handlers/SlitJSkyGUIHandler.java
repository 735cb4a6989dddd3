/*
 * Draws a slit on a JSky-based canvas and manages subordinate handlers that draw the slit's
 * derived shapes: the manufacturing slit, slit in time, WC slit, minimum separation region,
 * spectra and micro-shuffling spectra, or in offset mode only the offset slit. The constructor
 * paints the slit itself unless the canvas is in offset mode, then builds the subordinate
 * handlers. Every observer update rebuilds them from scratch before the base update runs. Clear
 * calls keep the subordinate handlers, while flush calls also drop every reference, so the handler
 * fields stay null until the next rebuild.
 */
package es.telnotra.osiris.maskdesigner.gui.handlers;

import es.telnotra.osiris.maskdesigner.gui.MDJSkyGUICanvas;
import es.telnotra.osiris.maskdesigner.slits.Slit;

import java.awt.Color;
import java.util.Observable;

import jsky.graphics.CanvasFigureEvent;

public class SlitJSkyGUIHandler extends DeviceJSkyGUIHandler implements SlitGUIHandler {
    /**
     * Subordinate handlers, one per derived shape. Each is null when its display option is off,
     * when the current canvas mode does not build it, or after flushSlaveDevices.
     */
    private DeviceJSkyGUIHandler wcSlitHandler;
    private DeviceJSkyGUIHandler manufacturingSlitHandler;
    private DeviceJSkyGUIHandler slitInTimeHandler;
    private DeviceJSkyGUIHandler minSeparationRegionHandler;
    private DeviceJSkyGUIHandler spectraHandler;
    private DeviceJSkyGUIHandler shufflingHandler;
    private DeviceJSkyGUIHandler offsetHandler;

    public SlitJSkyGUIHandler(Slit slit, MDJSkyGUICanvas guiCanvas, boolean readOnly) {
        super(slit, guiCanvas, true, null, readOnly, null, null);
        // In offset mode the slit itself is not painted; only the offset handler built by
        // updateSlaveDevices is drawn.
        if (!guiCanvas.isOffset()) {
            paint();
        }
        updateSlaveDevices();
    }
    
    public void setColor(Color[] color) {
    }

    /**
     * @return the offsetHandler
     */
    public DeviceJSkyGUIHandler getOffsetHandler() {
        // Null unless the canvas was in offset mode at the last rebuild, and null again after any
        // flush.
        return offsetHandler;
    }

    public Slit getSlit() {
        return (Slit) getDevice();
    }

    /**
     * Picks the base colour from the slit state. Validity is checked first, so an invalid fiducial
     * slit still gets the invalid colour.
     */
    public Color getColor(int index) {
        Color ret = null;
        if (getSlit().isValid()) {
            if (getSlit().isFiducial()) {
                ret = MDJSkyGUICanvas.COLOR_SLIT_FIDUCIAL;
            } else {
                ret = MDJSkyGUICanvas.COLOR_SLIT_NORMAL;
            }
        } else {
            ret = MDJSkyGUICanvas.COLOR_SLIT_INVALID;
        }
        if (index != 0) {
            // Any index other than 0 gets a translucent copy. ANDing the alpha byte with 0x6F
            // leaves RGB untouched and turns an opaque alpha of 0xFF into 0x6F. Because the mask
            // is bitwise, an alpha of 0x80 becomes 0x00.
            ret = new Color(ret.getRGB() & 0x6FFFFFFF, true);
        }
        return ret;
    }

    /**
     * Clears each existing subordinate handler but keeps the references, unlike flushSlaveDevices.
     */
    public void clearSlaveDevices() {
        if (wcSlitHandler != null) {
            wcSlitHandler.clear();
        }
        if (manufacturingSlitHandler != null) {
            manufacturingSlitHandler.clear();
        }
        if (slitInTimeHandler != null) {
            slitInTimeHandler.clear();
        }
        if (minSeparationRegionHandler != null) {
            minSeparationRegionHandler.clear();
        }
        if (spectraHandler != null) {
            spectraHandler.clear();
        }
        if (shufflingHandler != null) {
            shufflingHandler.clear();
        }
        if (offsetHandler != null) {
            offsetHandler.clear();
        }
    }

    public void flushSlaveDevices() {
        if (wcSlitHandler != null) {
            wcSlitHandler.flush();
        }
        if (manufacturingSlitHandler != null) {
            manufacturingSlitHandler.flush();
        }
        if (slitInTimeHandler != null) {
            slitInTimeHandler.flush();
        }
        if (minSeparationRegionHandler != null) {
            minSeparationRegionHandler.flush();
        }
        if (spectraHandler != null) {
            spectraHandler.flush();
        }
        if (shufflingHandler != null) {
            shufflingHandler.flush();
        }
        if (offsetHandler != null) {
            offsetHandler.flush();
        }
        // Dropping every reference after the flush lets updateSlaveDevices start from an empty
        // set. A rebuild that skips a handler then leaves its field null rather than stale.
        manufacturingSlitHandler = null;
        slitInTimeHandler = null;
        wcSlitHandler = null;
        minSeparationRegionHandler = null;
        spectraHandler = null;
        shufflingHandler = null;
        offsetHandler = null;
    }

    /**
     * Subordinate shapes are handled before the slit's own figure, in both clearSlit and
     * flushSlit.
     */
    public void clearSlit() {
        clearSlaveDevices();
        clear();
    }

    public void flushSlit() {
        flushSlaveDevices();
        flush();
    }

    public void deleteSlaveDevices() {
        flushSlaveDevices();
    }

    private void updateSlaveDevices() {
        // Flushing first discards the handlers from the previous rebuild, so turning a display
        // option off removes its figures on the next update.
        flushSlaveDevices();
        if (!getGUICanvas().isOffset()) {
            Color[] manufacturingColor = null;
            Color[] slitInTimecolor = null;
            Color[] wcColor = null;
            Color[] msColor = null;
            Color[] spColor = null;
            Color[] spFillColor = null;
            Color[] microShufflingColor = null;
            Color[] microShufflingFillColor = null;
            if (getGUICanvas().isShowManufacturingSlit()) {
                manufacturingColor = new Color[1];
                manufacturingColor[0] = MDJSkyGUICanvas.COLOR_SLIT_MANUFACTURING;
                // Each subordinate handler receives this handler as the fourth constructor
                // argument. It gets true in the position where the main handler passes its
                // readOnly flag, a one-element outline colour array and an optional fill array.
                manufacturingSlitHandler = new DeviceJSkyGUIHandler(getSlit().getManufacturingSlit(), getGUICanvas(), false, this, true, manufacturingColor, null);
            }
            if (getGUICanvas().isShowSlitInTime()) {
                slitInTimecolor = new Color[1];
                slitInTimecolor[0] = MDJSkyGUICanvas.COLOR_SLIT_INTIME;
                slitInTimeHandler = new DeviceJSkyGUIHandler(getSlit().getSlitInTime(), getGUICanvas(), false, this, true, slitInTimecolor, null);
            }
            if (getGUICanvas().isShowWcSlit()) {
                wcColor = new Color[1];
                wcColor[0] = MDJSkyGUICanvas.COLOR_SLIT_WCSLIT;
                wcSlitHandler = new DeviceJSkyGUIHandler(getSlit().getWCSlit(), getGUICanvas(), false, this, true, wcColor, null);
            }
            if (getGUICanvas().isShowMinimumSeparationRegion()) {
                msColor = new Color[1];
                msColor[0] = MDJSkyGUICanvas.COLOR_SLIT_MINSEPARATION_OUTLINE;
                minSeparationRegionHandler = new DeviceJSkyGUIHandler(getSlit().getMinSeparationRegion(), getGUICanvas(), false, this, true, msColor, null);
            }
            if (getGUICanvas().isShowSpectra()) {
                spColor = new Color[1];
                spColor[0] = MDJSkyGUICanvas.COLOR_SPECTRA;
                spFillColor = new Color[1];
                // The spectra fill keeps the spectra RGB but masks the alpha byte with 0x2F, so an
                // opaque colour gets alpha 0x2F.
                spFillColor[0] = new Color(MDJSkyGUICanvas.COLOR_SPECTRA.getRGB() & 0x2FFFFFFF, true);
                spectraHandler = new DeviceJSkyGUIHandler(getSlit().getSpectra(), getGUICanvas(), false, this, true, spColor, spFillColor);
            }
            // Shuffling spectra are built only when the option is on and the observation has at
            // least one shuffling line. With zero lines they are skipped even when the option is
            // enabled.
            if (getGUICanvas().isShowShuffling() && getGUICanvas().getObservation().getShufflingLines() > 0) {
                microShufflingColor = new Color[1];
                microShufflingColor[0] = MDJSkyGUICanvas.COLOR_SHUFFLING_OUTLINE;
                microShufflingFillColor = new Color[1];
                microShufflingFillColor[0] = MDJSkyGUICanvas.COLOR_SHUFFLING_FILL;
                shufflingHandler = new DeviceJSkyGUIHandler(getSlit().getShufflingSpectra(), getGUICanvas(), false, this, true, microShufflingColor, microShufflingFillColor);
                shufflingHandler.paint();
            }
            // All handlers are created before any except the shuffling one is painted. Painting
            // then runs spectra, minimum separation, WC slit, slit in time and manufacturing, the
            // reverse of creation order. Each call is guarded by the same option that created its
            // handler.
            if (getGUICanvas().isShowSpectra()) {
                spectraHandler.paint();
            }
            if (getGUICanvas().isShowMinimumSeparationRegion()) {
                minSeparationRegionHandler.paint();
            }
            if (getGUICanvas().isShowWcSlit()) {
                wcSlitHandler.paint();
            }
            if (getGUICanvas().isShowSlitInTime()) {
                slitInTimeHandler.paint();
            }
            if (getGUICanvas().isShowManufacturingSlit()) {
                manufacturingSlitHandler.paint();
            }
        } else {
            Color[] offsetColor = null;
            Color[] offsetFillColor = null;
            offsetColor = new Color[1];
            offsetColor[0] = MDJSkyGUICanvas.COLOR_SLIT_WCSLIT;
            offsetFillColor = new Color[1];
            offsetFillColor[0] = null;
            // Offset mode draws only the offset slit, outlined in the WC slit colour with a null
            // fill entry. It passes null instead of this as the fourth argument.
            offsetHandler = new DeviceJSkyGUIHandler(getSlit().getOffsetSlit(), getGUICanvas(), false, null, true, offsetColor, offsetFillColor);
            offsetHandler.paint();
        }
    }

    /**
     * Rebuilds the slave device figures before the handler itself is updated.
     */
    public void update(Observable o, Object arg) {
        updateSlaveDevices();
        super.update(o, arg);
    }

    public void figureSelected(CanvasFigureEvent e) {
        super.figureSelected(e);
        // Selecting the slit registers this handler as the canvas's selected slit handler, with
        // null as the second argument.
        getGUICanvas().setSelectedSlitHandler(this, null);
    }

    public void figureMoved(CanvasFigureEvent e) {
        if (!isReadOnly()) {
            super.figureMoved(e);
            // deviceReallyMoved is inherited state read after the base move handling. When it is
            // set, the slit is repainted, the canvas's interactive figures are redrawn and the
            // slit is reselected. Read-only handlers ignore moves entirely.
            if (deviceReallyMoved == true) {
                paint();
                getGUICanvas().redrawInteractiveFigures();
                getGUICanvas().setSelectedSlitHandler(this, null);
            }
        }
    }

    public void figureDeselected(CanvasFigureEvent e) {
        super.figureDeselected(e);
    }

    public void paint() {
        // Painting is suppressed in offset mode, including calls from figureMoved.
        if (!getGUICanvas().isOffset()) {
            super.paint();
        }
    }
}
