/*
 * Shows one Device as three side-by-side GeomEditor panels for its sky, mask and detector
 * geometries, and turns edits made in any of them into changes of the device's sky-space position
 * and orientation. setObservable registers this panel as an Observer of the device, so each
 * notification from the device calls update, which pushes the three current geometries into the
 * sub-editors and shows or hides this panel. The sub-editors call back through the
 * GeomEditorDelegate methods. Mask and detector edits are converted into sky space before being
 * applied, because the device is only ever set through sky coordinates.
 */
package es.telnotra.osiris.maskdesigner.coregui.geomeditor;

import es.telnotra.osiris.maskdesigner.geometries.Device;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.geom.Point2D;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Acts both as the Observer of the shown Device and as the delegate that all three of its
 * GeomEditors report edits to.
 */
public class DeviceEditor extends JPanel implements Observer, GeomEditorDelegate {

    /** Construct a geometriy editor with fine control of visibility of the 3 components */
    public DeviceEditor(boolean writeable, boolean showSky, boolean showMask, boolean showDetector) {
        // The flags are assigned before initComponents because it builds the sub-editors with
        // isWriteable() and sets each one's visibility from these flags.
        this.writeable      = writeable;
        this.showDetector   = showDetector;
        this.showMask       = showMask;
        this.showSky        = showSky;
        initComponents();
    }
    /** Construct a completely visible geometriy editor */
    public DeviceEditor() {
        this.writeable      = true;
        this.showDetector   = true;
        this.showMask       = true;
        this.showSky        = true;
        initComponents();
    }

    public boolean isWriteable() {
        return writeable;
    }


    /**
     * These initializers run before either constructor body, which then overwrites them. The
     * setters below change a flag together with the matching panel's visibility.
     */
    private boolean showSky     = true;     // bandera para mostrar u ocultar el panel del plano del cielo
    private boolean showMask    = true;     // bandera para mostrar u ocultar el panel del plano de mascara
    private boolean showDetector= true;     // bandera para mostrar u ocultar el panel del plano del detector
    private final boolean writeable;        // bandera para permitir editar la geometria
    /**
     * The device whose geometries are shown; null means nothing is shown and update hides the
     * panel.
     */
    private Device observable = null;       //  geometria relacionada con el panel

    public void setShowDetector(boolean showDetector) {
        this.showDetector = showDetector;
        detectorGeomPanel.setVisible(showDetector);
    }

    public void setShowMask(boolean showMask) {
        this.showMask = showMask;
        maskGeomPanel.setVisible(showMask);
    }

    public void setShowSky(boolean showSky) {
        this.showSky = showSky;
        skyGeomPanel.setVisible(showSky);
    }


    public Device getObservable() {
        return observable;
    }

    public void setObservable(Device observable) {
        // Detach from the previous device first, otherwise it would keep calling update on this
        // panel after being replaced.
        if (this.observable!=null)   {
            this.observable.deleteObserver(this);
        }

        this.observable = observable;

        String title = "---";
        if (this.observable!=null)   {
            title = this.observable.toString();
            this.observable.addObserver(this);

            // Detector fields show positions scaled by one over the pre-imaging binning. With a
            // horizontal binning of 2 the scale is 0.5, so a stored x of 100 shows as 50, and
            // typing 50 is divided by 0.5 back to 100.
            detectorGeomPanel.setXScale(1.0 / this.observable.getObservation().getObsStore().ObsPreImagingHorizBinning);
            detectorGeomPanel.setYScale(1.0 / this.observable.getObservation().getObsStore().ObsPreImagingVertBinning);


        }

        // Title shows the device's toString, or "---" when no device is set.
        setBorder(BorderFactory.createTitledBorder(title));

        // update ignores both arguments and reads the field, so this refreshes the sub-editors
        // from the new device at once instead of waiting for the device to notify.
        update(observable, ui);


    }

    /**
     * Stops notifications from the current device but keeps the reference.
     */
    public void flush() {
        if (observable!=null)   {
            observable.deleteObserver(this);
        }
    }

    /**
     * Remembered parent, so the panel can be added back after update has removed it; once removed,
     * getParent() no longer returns it.
     */
    private JPanel parentComp = null;

  
    public void update(Observable o, Object arg) {
        if (parentComp==null && getParent() instanceof JPanel)    {
            parentComp = (JPanel)getParent();
        }
        if (observable!=null)   {
            skyGeomPanel.setObservable(observable.getSkyGeometry());
            maskGeomPanel.setObservable(observable.getFpGeometry());
            detectorGeomPanel.setObservable(observable.getDetectorGeometry());

            // Re-adds and shows the panel only on the change from hidden to shown, so repeated
            // updates do not add it twice.
            if (!isVisible())    {
                if (parentComp!=null)   {
                    parentComp.add(this);
                }
                setVisible(true);
            }
        } else {

            // Clearing the sub-editors makes each one hide itself and show "----" placeholders.
            skyGeomPanel.setObservable(null);
            maskGeomPanel.setObservable(null);
            detectorGeomPanel.setObservable(null);

            if (isVisible())    {
                if (parentComp!=null)   {
                    parentComp.remove(this);
                }
                setVisible(false);
            }
        }
    }

    /**
     * Called by a GeomEditor's update action after it has stored its new position and orientation.
     * Sky values are applied as they are. Mask or detector values are converted from focal-plane
     * or detector space to sky space, with the angle converted at the panel's new position. The
     * result of setParameters tells the editor whether to reload its fields. A read-only editor
     * gets true without the device being touched.
     */
    public boolean updateValue(GeomEditor editor) {

        if (isWriteable())   {
            // Update the geometry with the new position and orientation
            if (editor==skyGeomPanel)   {
                Point2D.Double newPos   = skyGeomPanel.getNewPosition();
                double         newOrient= skyGeomPanel.getNewOrientation();
                return getObservable().setParameters(newPos, newOrient);
            } else if (editor==maskGeomPanel)   {
                Point2D.Double newPos   = getObservable().getSkySpace().convert(maskGeomPanel.getNewPosition(), getObservable().getFpSpace());
                double         newOrient= getObservable().getSkySpace().convertAngle(maskGeomPanel.getNewOrientation(), getObservable().getFpSpace(), maskGeomPanel.getNewPosition());

                return getObservable().setParameters(newPos, newOrient);
            } else    {
                // Any editor other than the sky or mask panel is handled as the detector panel.
                Point2D.Double newPos   = getObservable().getSkySpace().convert(detectorGeomPanel.getNewPosition(), getObservable().getDetectorSpace());
                double         newOrient= getObservable().getSkySpace().convertAngle(detectorGeomPanel.getNewOrientation(), getObservable().getDetectorSpace(), detectorGeomPanel.getNewPosition());
                return getObservable().setParameters(newPos, newOrient);
            }
        }
        return true;
    }

    /**
     * Same routing as updateValue but for a position alone, typed into one field; the editor sends
     * the other coordinate unchanged from the geometry.
     */
    public boolean updateValuePosition(GeomEditor editor, Point2D.Double position) {
        if (isWriteable())   {
            if (editor==skyGeomPanel)   {
                return getObservable().setPosition(position);
            } else if (editor==maskGeomPanel)    {
                Point2D.Double newPos   = getObservable().getSkySpace().convert(position, getObservable().getFpSpace());
                return getObservable().setPosition(newPos);
            } else   {
                Point2D.Double newPos   = getObservable().getSkySpace().convert(position, getObservable().getDetectorSpace());
                return getObservable().setPosition(newPos);
            }
        }
        return true;
    }

    /**
     * Mask or detector angles are converted around the geometry's current position in its own
     * space, since no new position comes with an orientation edit. Returns true in every case, so
     * the editor never reloads its field after an orientation edit.
     */
    public boolean updateValueOrientation(GeomEditor editor, double orientation) {
        if (isWriteable())  {
            if (editor==skyGeomPanel)   {
                getObservable().setOrientation(orientation);
            } else if (editor==maskGeomPanel)   {
                Point2D.Double referencePosition = getObservable().getFpGeometry().getDefinitionShape().getPosition();

                double newOrient= getObservable().getSkySpace().convertAngle(orientation, getObservable().getFpSpace(), referencePosition);

                getObservable().setOrientation(newOrient);
            } else   {
                Point2D.Double referencePosition = getObservable().getDetectorGeometry().getDefinitionShape().getPosition();

                double newOrient= getObservable().getSkySpace().convertAngle(orientation, getObservable().getDetectorSpace(), referencePosition);

                getObservable().setOrientation(newOrient);
            }
        }
        return true;
    }

   
    
    // Variables declaration - do not modify
    private GeomEditor detectorGeomPanel;
    private GeomEditor maskGeomPanel;
    private GeomEditor skyGeomPanel;
    // End of variables declaration

     private void initComponents() {

        // The three editors share this panel as delegate. Their constraints set no grid cell, so
        // GridBagLayout places each one to the right of the previous one in a single row, and
        // equal weights make them share the width.
        skyGeomPanel = new GeomEditor("Sky", this, isWriteable());
        maskGeomPanel = new GeomEditor("Mask", this, isWriteable());
        detectorGeomPanel = new GeomEditor("Detector", this, isWriteable());

        setBorder(BorderFactory.createTitledBorder("DeviceName"));
        setName("Form"); // NOI18N
        setLayout(new GridBagLayout());

        skyGeomPanel.setHorizLabel("RA:");
        skyGeomPanel.setVertLabel("DEC:");
        skyGeomPanel.setOrientLabel("Orient:");
        skyGeomPanel.setName("skyGeomPanel"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(skyGeomPanel, gridBagConstraints);
        skyGeomPanel.setVisible(showSky);

        maskGeomPanel.setHorizLabel("xMM:");
        maskGeomPanel.setVertLabel("yMM:");
        maskGeomPanel.setOrientLabel("Orient:");
        maskGeomPanel.setName("maskGeomPanel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(maskGeomPanel, gridBagConstraints);
        maskGeomPanel.setVisible(showMask);

        detectorGeomPanel.setHorizLabel("xPix:");
        detectorGeomPanel.setVertLabel( "yPix:");
        detectorGeomPanel.setOrientLabel("Orient:");
        detectorGeomPanel.setName("detectorGeomPanel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill     = GridBagConstraints.BOTH;
        
        gridBagConstraints.weightx  = 1.0  ;
        gridBagConstraints.weighty  = 1.0;
        
        add(detectorGeomPanel, gridBagConstraints);
        detectorGeomPanel.setVisible(showDetector);

    
    }
}
