/*
 * A Swing form that shows one slit's position, orientation, fiducial and valid flags, user
 * priority and spectral wavelength range, and sends the user's edits back to that slit. The panel
 * observes the slit. When the slit changes, update copies its state into the widgets, with the
 * isUpdating flag set while it does so. When a text field loses focus or a checkbox changes, the
 * matching handler parses the field and passes any new value to the slit. Each text field keeps a
 * last-accepted string; handlers use it to skip unchanged text and parsers use it to restore bad
 * input. Position appears as RA/DEC when pre-imaging is off, and otherwise as binned pre-imaging
 * pixels converted through the slit's detector and sky spaces.
 */
package es.telnotra.osiris.maskdesigner.coregui.panels;

import es.telnotra.osiris.maskdesigner.formats.WorldCoordsUtils;
import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.observation.Observation;
import es.telnotra.osiris.maskdesigner.slits.Slit;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SimpleSlitPanel extends JPanel implements Observer {

    /**
     * Shared formatter for every number written into a field. It keeps at most four fraction
     * digits, always uses '.' as the decimal separator whatever the default locale, and never
     * groups digits. So 1234.567891 appears as "1234.5679", which Double.parseDouble can read
     * back.
     */
    protected static DecimalFormat numFormat;

    static
    {
        numFormat = new DecimalFormat();
        numFormat.setMaximumFractionDigits(4);
        DecimalFormatSymbols symb = new DecimalFormatSymbols();
        symb.setDecimalSeparator('.');
        numFormat.setDecimalFormatSymbols(symb);
        numFormat.setGroupingUsed(false);
    }

    /**
     * True while update copies slit state into the widgets. The change handlers check it so that
     * widget events fired by those programmatic writes, such as checkbox change events, are not
     * sent back to the slit.
     */
    protected boolean isUpdating = false;
    /**
     * When false, initComponents disables and hides the position labels and fields. Orientation,
     * priority, the flags and the spectral range stay visible.
     */
    protected final boolean concreteSlit;
    protected Slit slit;
    protected boolean showSky = true;
    /**
     * Each last* string holds the text last written into or accepted from its field. Handlers
     * compare against it to ignore unchanged input, and parsers fall back to it when new text does
     * not parse.
     */
    private String lastHorizontalPos = "";
    private String lastVerticalPos = "";
    private String lastOrientation = "";
    private String lastSpecMin = "";
    private String lastSpecMax = "";
    protected JLabel decLabel;
    private JLabel minLabel;
    protected JCheckBox fiducialCheckBox;
    protected JTextField horizField;
    protected JTextField orientField;
    protected JLabel orientLabel;
    protected JTextField priorityField;
    protected JLabel priorityLabel;
    protected JLabel raLabel;
    private JLabel maxLabel;
    protected JButton refreshSlitButton;
    private JTextField specMax;
    private JTextField specMin;
    private JPanel spectraPanel;
    protected JButton updateSlitButton;
    protected JCheckBox validCheckBox;
    protected JTextField vertField;

    /**
     * The slit stays null and update is not called, so the fields stay blank until setSlit
     * supplies a slit.
     */
    public SimpleSlitPanel() {
        concreteSlit = true;
        initComponents();
        slit = null;
    }

    public SimpleSlitPanel(Slit slit, boolean concreteSlit) {
        this.concreteSlit = concreteSlit;
        this.slit = slit;
        // With a null slit, the update call below still runs, because o == slit holds for two
        // nulls; it fills the fields with the "--" placeholders.
        if (this.slit != null) {
            this.slit.addObserver(this);
        }
        initComponents();
        update(this.slit, ui);
    }

    protected void finalize() throws Throwable {
        // Removes this panel from the slit's observer list before the object is reclaimed.
        slit.deleteObserver(this);
        super.finalize();
    }

    public Slit getSlit() {
        return slit;
    }

    public void setSlit(Slit slit) {
        // Passing the slit already shown does nothing, so the observer is not registered twice.
        // Otherwise the old slit is detached before the new one is attached, so the panel follows
        // at most one slit, and update then refreshes every field.
        if (this.slit != slit) {
            if (this.slit != null) {
                this.slit.deleteObserver(this);
            }
            this.slit = slit;
            if (this.slit != null) {
                this.slit.addObserver(this);
            }
            update(this.slit, ui);
        }
    }

    public void setShowSky(boolean showSky) {
        this.showSky = showSky;
        // Only the two position labels change here; the field texts are rewritten separately by
        // setPositionToFields.
        if (showSky) {
            raLabel.setText("RA:");
            decLabel.setText("DEC:");
        } else {
            raLabel.setText("x:");
            decLabel.setText("y:");
        }
    }

    /**
     * Returns the position in sky coordinates in both display modes. On text that does not parse,
     * it logs, puts the last-accepted text back into the fields and returns the position parsed
     * from that text.
     */
    public Point2D.Double getPositionFromField() {
        Point2D.Double detectorPosition;

        if (showSky) {
            // A successful sky parse leaves lastHorizontalPos and lastVerticalPos alone;
            // positionChanged stores them after this method returns.
            try {
                return new Point2D.Double(WorldCoordsUtils.parseRA(horizField.getText()), WorldCoordsUtils.parseDEC(vertField.getText()));
            } catch (Exception e) {
                LogSystem.log.error(e.getLocalizedMessage(), null);
                String message = "The position for the slit must be a valid RADEC value.\n" +
                        "The value will be reset to the previous one";
                LogSystem.log.warn(message, null);
                horizField.setText(lastHorizontalPos);
                vertField.setText(lastVerticalPos);
                return new Point2D.Double(WorldCoordsUtils.parseRA(lastHorizontalPos),
                                          WorldCoordsUtils.parseDEC(lastVerticalPos));
            }
        } else {
            try {
                detectorPosition = new Point2D.Double(Double.parseDouble(horizField.getText()),
                                         Double.parseDouble(vertField.getText()));
                lastHorizontalPos = horizField.getText();
                lastVerticalPos = vertField.getText();
            } catch (NumberFormatException e) {
                LogSystem.log.error(e.getLocalizedMessage(), null);
                String message = "The position for the slit must be a valid double x double value.\n" +
                        "The value will be reset to the previous one";
                LogSystem.log.warn(message, null);
                horizField.setText(lastHorizontalPos);
                vertField.setText(lastVerticalPos);
                detectorPosition = new Point2D.Double(Double.parseDouble(lastHorizontalPos), Double.parseDouble(lastVerticalPos));
            }
            // Fields show binned pre-imaging pixels; convert to unbinned detector pixels, then to sky
            detectorPosition.x *= slit.getObservation().getObsStore().ObsPreImagingHorizBinning;
            detectorPosition.y *= slit.getObservation().getObsStore().ObsPreImagingVertBinning;
            return slit.getSkySpace().convert(detectorPosition, slit.getDetectorSpace());
        }
    }

    /**
     * Inverse of getPositionFromField; position is in sky coordinates. The written text is saved
     * as the last values, so positionChanged then sees the fields as unchanged.
     */
    public void setPositionToFields(Point2D.Double position) {
        if (showSky) {
            horizField.setText(WorldCoordsUtils.toStringRADeg(position.x));
            vertField.setText(WorldCoordsUtils.toStringDEC(position.y));
        } else {

            // Sky goes to detector pixels and is then divided by the binning. For example,
            // detector x 200 with binning 2 is shown as "100".
            Point2D.Double slitPosition = slit.getDetectorSpace().convert(position, slit.getSkySpace());
            slitPosition.x /= slit.getObservation().getObsStore().ObsPreImagingHorizBinning;
            slitPosition.y /= slit.getObservation().getObsStore().ObsPreImagingVertBinning;

            horizField.setText(numFormat.format(slitPosition.x));
            vertField.setText(numFormat.format(slitPosition.y));
        }
        lastVerticalPos = vertField.getText();
        lastHorizontalPos = horizField.getText();
    }

    /**
     * The field holds degrees and the method returns radians of 90 minus that value. For example,
     * "30" gives 60 degrees, about 1.0472 rad, and "90" gives 0. Bad text is replaced by
     * lastOrientation, and that value is used instead.
     */
    public double getOrientationFromField() {
        double orientationInDegrees;
        try {
            orientationInDegrees = Double.parseDouble(orientField.getText());
        } catch (NumberFormatException e) {
            LogSystem.log.error(e.getLocalizedMessage(), null);
            String message = "The orientation for the slit must be a valid double value.\n" +
                    "The value will be reset to the previous one";
            LogSystem.log.warn(message, null);
            orientField.setText(lastOrientation);
            orientationInDegrees = Double.parseDouble(lastOrientation);
        }
        return Math.toRadians(90.0 - orientationInDegrees);
    }

    public void setUserPriorityToField(int userPriority) {
        priorityField.setText(Integer.toString(userPriority));
    }

    /**
     * Inverse of getOrientationFromField: 1.0472 rad gives 60 degrees and is shown as "30". The
     * text is recorded so that orientationChanged skips it.
     */
    public void setOrientationToField(double orientation) {
        orientField.setText(numFormat.format(90.0 - Math.toDegrees(orientation)));
        lastOrientation = orientField.getText();
    }

    /**
     * Unlike the other parsers, this keeps no last value: bad text returns 0 and stays in the
     * field.
     */
    public int getUserPriorityFromField() {
        try {
            return Integer.parseInt(priorityField.getText());
        } catch (NumberFormatException e) {
            LogSystem.log.error(e.getLocalizedMessage(), null);
            String message = "The priority must be a valid integer.\n" +
                    "The value will be set to 0";
            LogSystem.log.warn(message, null);
            return 0;
        }
    }

    public boolean isValidFromField() {
        return validCheckBox.isSelected();
    }

    public void setValidToField(boolean valid) {
        validCheckBox.setSelected(valid);
    }

    /**
     * The formatted bounds become the fallback text for spectraRangeChanged.
     */
    public void setSpectraRangeToFields(Observation.Range range) {
        specMin.setText(numFormat.format(range.min));
        specMax.setText(numFormat.format(range.max));
        lastSpecMin = specMin.getText();
        lastSpecMax = specMax.getText();
    }

    /**
     * Observer callback. It acts only when the notifying object is the current slit, or when both
     * are null during the initial call, and it ignores arg. setShowSky runs before
     * setPositionToFields because the latter picks its format from showSky; sky mode is used when
     * pre-imaging is off.
     */
    public void update(Observable o, Object arg) {
        if (o == slit) {
            isUpdating = true;
            if (slit != null) {
                setShowSky(!slit.getObservation().getObsStore().isUsePreImaging());
                setPositionToFields(slit.getPosition());
                setOrientationToField(slit.getOrientation());
                setFiducialToField(slit.isFiducial());
                setValidToField(slit.isValid());
                setUserPriorityToField(slit.getUserPriority());
                setSpectraRangeToFields(slit.getSpectraRange());
            } else {
                // With no slit, every field shows "--" and that text becomes the last value, so
                // the position and orientation handlers treat the placeholder as unchanged.
                horizField.setText("--");
                vertField.setText("--");
                orientField.setText("--");
                setFiducialToField(false);
                setValidToField(false);
                priorityField.setText("--");
                lastVerticalPos = vertField.getText();
                lastHorizontalPos = horizField.getText();
                lastOrientation = orientField.getText();
                specMin.setText("--");
                specMax.setText("--");
                lastSpecMin = specMin.getText();
                lastSpecMax = specMax.getText();
            }
            isUpdating = false;
        }
    }


    /**
     * Runs when either position field loses focus. If both texts still match the last values, for
     * example when tabbing from RA to DEC without typing, it returns at once. Otherwise it parses,
     * records the text and sends the position only if it differs. If setPosition returns false,
     * the fields are rewritten from the slit's current position.
     */
    protected void positionChanged() {
        if (!isUpdating && (slit != null)) {
            if (lastHorizontalPos.equalsIgnoreCase(horizField.getText()) &&
                    lastVerticalPos.equalsIgnoreCase(vertField.getText()))
            { return; }

            Point2D.Double newPosition = getPositionFromField();

            lastHorizontalPos = horizField.getText();
            lastVerticalPos = vertField.getText();
            if (!slit.getPosition().equals(newPosition)) {
                if (!slit.setPosition(newPosition)) {
                    setPositionToFields(slit.getPosition());
                }
            }
        }
    }

    /**
     * Reached from checkbox change events; the flag is sent only when it differs from the slit's.
     */
    protected void validChanged() {
        if (!isUpdating && (slit != null)) {
            boolean valid = isValidFromField();
            if (slit.isValid() != valid) {
                slit.setValid(valid);
            }
        }
    }

    /**
     * Reached from the priority field's focus-lost handler and from windowIsClosing. Bad text
     * gives 0, and the slit is updated only when the value changes.
     */
    protected void priorityChanged() {
        if (!isUpdating && (slit != null)) {
            int priority = getUserPriorityFromField();
            if (slit.getUserPriority() != priority) {
                slit.setUserPriority(priority);
                if (getTopLevelAncestor() != null) {
                    getTopLevelAncestor().repaint(); // the slit does not notify a new priority: show it in the slit table
                }
            }
        }
    }

    protected void orientationChanged() {
        if (!isUpdating && (slit != null)) {
            // Same early exit as positionChanged, so refocusing an untouched field does not parse
            // it again or reset the orientation.
            if (lastOrientation.equalsIgnoreCase(orientField.getText()))
            { return; }

            double orientation = getOrientationFromField();

            lastOrientation = orientField.getText();
            // The check is an exact comparison of radians, so any parsed change, however small, is
            // sent.
            if (slit.getOrientation() != orientation) {
                slit.setOrientation(orientation);
            }
        }
    }

    /**
     * Empty hook, called by fiducialChanged with the new flag value before the slit is changed.
     */
    protected void adjustSizes(boolean fiducial) {
    }

    /**
     * Sets the new flag on the slit. If the slit then reports itself invalid, the flag is set back
     * to its previous value.
     */
    protected void fiducialChanged() {
        if (!isUpdating && (slit != null)) {
            boolean fiducial = isFiducialFromField();
            if (slit.isFiducial() != fiducial) {
                adjustSizes(fiducial);
                slit.setFiducial(fiducial);
                if (!slit.isValid()) {
                    slit.setFiducial(!fiducial);
                }
            }
        }
    }

    /**
     * Column 0 holds labels and column 1 holds fields. Rows are: 0 RA or x, 1 DEC or y, 2
     * orientation, 17 priority, 18 fiducial and valid, 19 refresh and update buttons, 27 the
     * spectra panel across the full width. Empty row numbers take no space in GridBagLayout.
     */
    private void initComponents() {
        raLabel = new JLabel();
        horizField = new JTextField();
        decLabel = new JLabel();
        vertField = new JTextField();
        validCheckBox = new JCheckBox();
        updateSlitButton = new JButton();
        refreshSlitButton = new JButton();
        priorityField = new JTextField();
        priorityLabel = new JLabel();
        orientLabel = new JLabel();
        orientField = new JTextField();
        fiducialCheckBox = new JCheckBox();
        spectraPanel = new JPanel();
        maxLabel = new JLabel();
        specMax = new JTextField();
        minLabel = new JLabel();
        specMin = new JTextField();

        setName("Form");
        setLayout(new GridBagLayout());

        this.raLabel.setText("RA:");
        this.raLabel.setEnabled(this.concreteSlit);

        raLabel.setName("raLabel");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        add(raLabel, gridBagConstraints);
        // Position rows are hidden as well as disabled when concreteSlit is false.
        raLabel.setVisible(this.concreteSlit);

        horizField.setEnabled(this.concreteSlit);
        horizField.setName("horizField");
        horizField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                horizFieldFocusLost(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        add(horizField, gridBagConstraints);
        horizField.setVisible(this.concreteSlit);

        this.decLabel.setText("DEC:");
        this.decLabel.setEnabled(this.concreteSlit);

        decLabel.setName("decLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        add(decLabel, gridBagConstraints);
        decLabel.setVisible(this.concreteSlit);

        vertField.setEnabled(this.concreteSlit);
        vertField.setName("vertField");
        vertField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                vertFieldFocusLost(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        add(vertField, gridBagConstraints);
        vertField.setVisible(this.concreteSlit);

        validCheckBox.setText("Valid?");
        // The user cannot toggle this box; it only shows the slit's validity through
        // setValidToField.
        validCheckBox.setEnabled(false);
        validCheckBox.setName("validCheckBox");
        // A ChangeListener also fires on programmatic setSelected calls, which is why validChanged
        // checks isUpdating.
        validCheckBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                validCheckBoxStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.weightx = 1.0D;
        add(validCheckBox, gridBagConstraints);
        validCheckBox.setVisible(this.concreteSlit);

        updateSlitButton.setText("Update Slit!");
        updateSlitButton.setEnabled(false);
        updateSlitButton.setName("updateSlitButton");
        updateSlitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateSlitButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 19;
        gridBagConstraints.weightx = 1.0D;
        add(updateSlitButton, gridBagConstraints);

        // The update button is wired to its handler but starts hidden and disabled, like the
        // refresh button below.
        updateSlitButton.setVisible(false);

        refreshSlitButton.setText("Refresh Slit!");
        refreshSlitButton.setEnabled(false);
        refreshSlitButton.setName("refreshSlitButton");
        refreshSlitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                refreshSlitButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 19;
        gridBagConstraints.weightx = 1.0D;
        add(refreshSlitButton, gridBagConstraints);

        refreshSlitButton.setVisible(false);

        priorityField.setName("priorityField");
        priorityField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                priorityFieldFocusLost(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 17;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        add(priorityField, gridBagConstraints);

        priorityLabel.setText("User Priority:");
        priorityLabel.setName("priorityLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 17;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        add(priorityLabel, gridBagConstraints);

        orientLabel.setText("Orientation(deg):");
        orientLabel.setName("orientLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        add(orientLabel, gridBagConstraints);

        orientField.setName("orientField");
        orientField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                orientFieldFocusLost(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        add(orientField, gridBagConstraints);

        fiducialCheckBox.setText("Fiducial?");
        fiducialCheckBox.setName("fiducialCheckBox");
        fiducialCheckBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                fiducialCheckBoxStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 18;
        // -1 is GridBagConstraints.RELATIVE, which places the fiducial box next to last in row 18
        // and leaves column 1 to the valid box.
        gridBagConstraints.gridwidth = -1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0D;
        add(fiducialCheckBox, gridBagConstraints);

        spectraPanel.setBorder(BorderFactory.createTitledBorder("Spectra λ Range"));
        spectraPanel.setName("spectraPanel");
        spectraPanel.setLayout(new GridBagLayout());

        maxLabel.setText("max(nm):");
        maxLabel.setName("raRectLabel4");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        spectraPanel.add(maxLabel, gridBagConstraints);

        specMax.setName("specMax");
        specMax.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                specMaxFocusLost(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        // REMAINDER ends the row at this field. A weightx of 2 gives the spectral fields twice the
        // spare width of their labels.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 2.0D;
        spectraPanel.add(specMax, gridBagConstraints);

        minLabel.setText("min(nm):");
        minLabel.setName("decRectLabel6");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        spectraPanel.add(minLabel, gridBagConstraints);

        specMin.setName("specMin");
        specMin.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                specMinFocusLost(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 2.0D;
        spectraPanel.add(specMin, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 27;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0D;
        add(spectraPanel, gridBagConstraints);
    }

    private void horizFieldFocusLost(FocusEvent evt) {
        positionChanged();
    }

    private void vertFieldFocusLost(FocusEvent evt) {
        positionChanged();
    }

    private void validCheckBoxStateChanged(ChangeEvent evt) {
        validChanged();
    }

    /**
     * Sends all field values in one setParameters call, read in this order: position, orientation,
     * fiducial, priority, valid. If the slit rejects them, only the position fields are restored
     * from the slit.
     */
    private void updateSlitButtonActionPerformed(ActionEvent evt) {
        if (!isUpdating && (slit != null)) {
            Point2D.Double newPosition = getPositionFromField();

            if (!slit.setParameters(newPosition, getOrientationFromField(), isFiducialFromField(),
                                    getUserPriorityFromField(), isValidFromField()))
            {
                setPositionToFields(slit.getPosition());
            }
        }
    }

    public boolean isFiducialFromField() {
        return fiducialCheckBox.isSelected();
    }

    public void setFiducialToField(boolean fiducial) {
        fiducialCheckBox.setSelected(fiducial);
    }

    /**
     * Reloads every field from the slit; the event passed as arg is ignored by update.
     */
    private void refreshSlitButtonActionPerformed(ActionEvent evt) {
        if (slit != null) {
            update(slit, evt);
        }
    }

    private void priorityFieldFocusLost(FocusEvent evt) {
        priorityChanged();
    }

    private void orientFieldFocusLost(FocusEvent evt) {
        orientationChanged();
    }

    private void fiducialCheckBoxStateChanged(ChangeEvent evt) {
        fiducialChanged();
    }

    /**
     * Parses each bound separately, and each falls back to its own last text. It then always calls
     * setSpectraRange, even when neither bound changed. Unlike the other handlers, it does not
     * check isUpdating.
     */
    private void spectraRangeChanged() {
        if (slit != null) {
            double rangeMin;
            try {
                rangeMin = Double.parseDouble(specMin.getText());
            } catch (NumberFormatException e) {
                LogSystem.log.error(e.getLocalizedMessage(), null);
                String message = "The range min value for the spectra be a valid double.\n" +
                        "The value will be reset to the previous value";
                LogSystem.log.warn(message, null);
                specMin.setText(lastSpecMin);
                rangeMin = Double.parseDouble(lastSpecMin);
            }

            double rangeMax;
            try {
                rangeMax = Double.parseDouble(specMax.getText());
            } catch (NumberFormatException e) {
                LogSystem.log.error(e.getLocalizedMessage(), null);
                String message = "The range min value for the spectra be a valid double.\n" +
                        "The value will be reset to the previous value";
                LogSystem.log.warn(message, null);
                specMax.setText(lastSpecMax);
                rangeMax = Double.parseDouble(lastSpecMax);
            }

            slit.setSpectraRange(rangeMin, rangeMax);
        }
    }

    /**
     * Sends edits that are still in the text fields to the slit, in the order position,
     * orientation, priority, spectral range. This covers edits made without a focus-lost event,
     * which would otherwise be lost when the window closes. The checkboxes are not flushed here
     * because they apply on each change.
     */
    public void windowIsClosing() {
        positionChanged();
        orientationChanged();
        priorityChanged();
        spectraRangeChanged();
    }
    
    /**
     * Both spectral fields share one handler, so changing either bound sends the full min/max
     * pair.
     */
    private void specMaxFocusLost(FocusEvent evt) {
        spectraRangeChanged();
    }

    private void specMinFocusLost(FocusEvent evt) {
        spectraRangeChanged();
    }
}
