/*
 * Holds the list of masks to show and the current zoom factor, and opens a frame with one tab per
 * mask. It notifies its observers when the zoom changes, so linked controls can follow it.
 */
package es.telnotra.osiris.maskdesigner.maskviewer;

import es.telnotra.osiris.maskdesigner.masks.Mask;
import es.telnotra.osiris.maskdesigner.process.MaskList;

import java.util.Observable;

public class MaskViewer extends Observable {

    protected MaskList maskList;
    private MaskViewerFrame frame;
    private float zoomFactor;
    private final boolean manufacturingMode;

    public MaskViewer(MaskList maskList, String title, boolean manufacturingMode) {
        this.manufacturingMode = manufacturingMode;
        this.maskList = maskList;
        this.zoomFactor = 1.0f;
        this.frame = new MaskViewerFrame(this);
        this.frame.setTitle(title);
        this.frame.setVisible(true);
        // Select the second tab and then the first one
        this.frame.setSelectedTab(1);
        this.frame.setSelectedTab(0);
        // Observable notifies only after setChanged, so this announces the initial state to
        // observers registered while the frame was built.
        this.setChanged();
        this.notifyObservers();

    }

    public boolean isManufacturingMode() {
        return this.manufacturingMode;
    }

    /**
     * Returns null when there is no mask list.
     */
    public Mask getFiducialMask() {
        if (maskList != null) {
            return maskList.getFiducialMask();
        }

        return null;
    }

    public Mask getResidualMask() {
        return maskList.getResidualMask();
    }

    public MaskList getMaskList() {
        return maskList;
    }

    public MaskViewerFrame getFrame() {
        return frame;
    }

    public float getZoomFactor() {
        return zoomFactor;
    }

    public void setZoomFactor(float zoomFactor) {
        // Only a different value marks the object changed and notifies observers, so setting the
        // same zoom causes no update.
        if (this.zoomFactor != zoomFactor) {
            this.zoomFactor = zoomFactor;
            this.setChanged();
            this.notifyObservers();
        }
    }

    /**
     * Both exports act on whichever mask tab is selected in the frame.
     */
    public void exportCtrlImgAction() {
        frame.exportCtrlImage();
    }

    public void exportSynthImgAction() {
        frame.exportSynthImage();
    }
}
