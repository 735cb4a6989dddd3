/*
 * Shows a zoom slider and two export buttons for a MaskViewer. Slider positions are turned into
 * zoom factors and pushed to the viewer. The panel also listens to the viewer to keep its own zoom
 * copy in step. Button presses forward to the viewer's export actions, and with no viewer every
 * control does nothing.
 */
package es.telnotra.osiris.maskdesigner.maskviewer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel of view controls: zoom selection and image export. Mask selection is
 * not made here
 *
 */
public class MaskViewerControls extends JPanel implements Observer {

    public final MaskViewer viewer;
    // follows the mask viewer current zoom state
    private float zoomFactor;

    /**
     * Creates new viewer controls, linked to the given viewer object
     *
     * @param viewer
     */
    public MaskViewerControls(MaskViewer viewer) {
        super();
        this.viewer = viewer;
        if (viewer != null) {
            this.zoomFactor = viewer.getZoomFactor();
        } else {
            this.zoomFactor = 1.0f;
        }

        initComponents();
        // Registered after initComponents, so update never runs before zoomSlider exists.
        if (this.viewer != null) {
            this.viewer.addObserver(this);
        }
    }

    public void flush() {
        // Unregisters this panel, so later zoom changes in the viewer no longer reach it.
        viewer.deleteObserver(this);
    }

    public MaskViewerControls() {
        this(null);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Acts only when the viewer's zoom differs from the copy held here; a change made through
        // this slider has already updated zoomFactor before the viewer notifies.
        if (zoomFactor != viewer.getZoomFactor()) {
            zoomFactor = viewer.getZoomFactor();
            zoomSlider.setValue((int) (zoomFactor * 100));
        }

    }

    /**
     * Initializes the form components.
     */
    private void initComponents() {
        zoomSlider = new JSlider();
        exportCtrlButton = new JButton();
        exportSynthButton = new JButton();

        setLayout(new GridBagLayout());

        // The slider runs from the JSlider default minimum of 0 up to 40 and starts at 10, the
        // position that maps to zoom 1.
        zoomSlider.setMajorTickSpacing(1);
        zoomSlider.setMaximum(40);
        zoomSlider.setValue(10);
        zoomSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                zoomSliderStateChanged(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(zoomSlider, gridBagConstraints);

        exportCtrlButton.setText("Mask View Img");
        exportCtrlButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                exportCtrlButtonActionPerformed(evt);
            }
        });

        add(exportCtrlButton, new GridBagConstraints());

        exportSynthButton.setText("Through Slit Img");
        exportSynthButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                exportSynthButtonActionPerformed(evt);
            }
        });

        add(exportSynthButton, new GridBagConstraints());

    }

    /**
     * Maps slider position to zoom: each step below 10 subtracts 0.1, and each step above 10 adds
     * 0.3. Position 5 gives 1 - 0.1 * 5 = 0.5, position 20 gives 1 - 0.3 * (-10) = 4.0, and
     * position 40 gives 10.0.
     */
    private void zoomSliderStateChanged(ChangeEvent evt) {
        if (this.viewer != null) {
            int zoomIndex = zoomSlider.getValue();
            // Position 0 is treated as 1, so the zoom bottoms out at 0.1 instead of reaching 0.
            if (zoomIndex == 0) {
                zoomIndex = 1;
            }
            if (zoomIndex < zoomSlider.getMinimum()) {
                zoomIndex = zoomSlider.getMinimum();
            }
            if (zoomIndex > zoomSlider.getMaximum()) {
                zoomIndex = zoomSlider.getMaximum();
            }

            float zoom = 1;

            float stepsBelowDefault = 10 - zoomIndex;

            if (zoomIndex < 10) {
                zoom = 1 - 0.1f * stepsBelowDefault;
            } else if (zoomIndex > 10) {
                zoom = 1 - 0.3f * stepsBelowDefault;
            }

            // The viewer is told only when the mapped zoom actually changes.
            if (zoom != zoomFactor) {
                zoomFactor = zoom;
                viewer.setZoomFactor(zoomFactor);
            }
        }
    }

    /**
     * Both export handlers do nothing when the panel has no viewer.
     */
    private void exportCtrlButtonActionPerformed(ActionEvent evt) {
        if (this.viewer != null) {
            viewer.exportCtrlImgAction();
        }
    }

    private void exportSynthButtonActionPerformed(ActionEvent evt) {
        if (this.viewer != null) {
            viewer.exportSynthImgAction();
        }
    }

    private JButton exportCtrlButton;
    private JButton exportSynthButton;
    private JSlider zoomSlider;

}
