/*
 * Shows and edits the width (stored as thickness) and length of a rectangular slit, displayed in
 * arcseconds while the slit holds degrees. The observer callback update builds the two label/field
 * pairs the first time it runs, then copies the slit's values into them, raising isUpdating so the
 * focus handlers do not write anything back during the refresh. When a field loses focus, or the
 * window closes, its text is parsed, divided by 3600, and checked against the manufacturing
 * limits. The slit is changed only when the value passes and differs from the current one;
 * otherwise the field reverts to the last accepted text held in lastLength or lastThickness.
 */
package es.telnotra.osiris.maskdesigner.coregui.panels;

import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.parameters.ManufacturingParamStore;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.maskdesigner.slits.RectangularSlit;
import es.telnotra.osiris.maskdesigner.slits.Slit;

import java.util.Observable;

/**
 * This panel aggregates the study of a rectangular slit
 * It adds the length and the thickness fields
 */
public class RectangularSlitPanel extends SimpleSlitPanel {

    /**
     * Hands the slit and flag to the superclass; the width and length fields are not created here
     * but on the first call to update.
     */
    public RectangularSlitPanel(Slit slit, boolean concreteSlit) {
        super(slit, concreteSlit);
    }

    /**
     * lengthField and thicknessField stay null until update runs initComponents2.
     */
    public RectangularSlitPanel() {
    }
    /**
     * Last text shown or accepted in each field, used to detect unchanged input and to restore
     * rejected input; the focus handlers dereference these, so update should set them before the
     * handlers run with a non-null slit.
     */
    private String lastThickness;
    private String lastLength;

    /**
     * When the dialog is closing update the current slit values
     */
    @Override
    public void windowIsClosing() {
        // The superclass is flushed first, then both fields, so a value typed but not yet blurred
        // still reaches the slit; the null event is fine because the handlers never read it.
        super.windowIsClosing();
        lengthFieldFocusLost(null);
        thicknessFieldFocusLost(null);
    }

    /**
     * Parses the field as arcseconds and returns degrees; on unparseable text the field is reset
     * to lastLength and that text is parsed instead, e.g. "7.2" gives 7.2 / 3600 = 0.002 degrees.
     */
    public double getLengthFromField() {
        double lengthInArcsecs = 0.0;
        try {
            lengthInArcsecs = Double.parseDouble(lengthField.getText());
        } catch (NumberFormatException ex) {
            LogSystem.log.error(ex.getLocalizedMessage(), null);
            String message = "The length value for the slit must be a valid double.\nThe value will be reset to the previous value";
            LogSystem.log.warn(message, null);
            lengthField.setText(lastLength);
            lengthInArcsecs = Double.parseDouble(lastLength);
        }
        //return in degrees
        return lengthInArcsecs / 3600.0;
    }

    /**
     * Same scheme as the length field: "1.8" arcsec gives 0.0005 degrees; bad text falls back to
     * lastThickness.
     */
    public double getThicknessFromField() {
        double thicknessInArcsecs = 0.0;
        try {
            thicknessInArcsecs = Double.parseDouble(thicknessField.getText());
        } catch (NumberFormatException ex) {
            LogSystem.log.error(ex.getLocalizedMessage(), null);
            String message = "The thickness value for the slit must be a valid double.\nThe value will be reset to the previous value";
            LogSystem.log.warn(message, null);
            thicknessField.setText(lastThickness);
            thicknessInArcsecs = Double.parseDouble(lastThickness);
        }
        //return in degrees
        return thicknessInArcsecs / 3600.0;
    }

    /**
     * Set the length value (in degrees) to text field.
     * @param length
     */
    public void setLengthToField(double length) {
        // Converts degrees to arcseconds (0.002 becomes 7.2 before numFormat is applied) and
        // records the formatted text, so the focus handler's text comparison matches what the user
        // actually sees.
        lengthField.setText(numFormat.format(length * 3600.0));
        lastLength = lengthField.getText();

    }

    /**
     * Set the thickness value (in degrees) to text field.
     * @param thickness
     */
    public void setThicknessToField(double thickness) {
        // lastThickness is taken from the field after formatting, for the same reason as in
        // setLengthToField.
        thicknessField.setText(numFormat.format(thickness * 3600.0));
        lastThickness = thicknessField.getText();
    }

    /**
     * Observable pattern.
     * Check if this panel is observing to the MDUI slit.
     * If so, read the slit containing data and write this information to the
     * current text fields.
     * @param o
     * @param arg
     */
    @Override
    public void update(Observable o, Object arg) {
        // A null thicknessField means the extra components have not been built yet, so this runs
        // once, on the first notification, and also hides the inherited fiducial checkbox.
        if (thicknessField == null) {
            initComponents2();
            fiducialCheckBox.setVisible(false);
        }

        // Notifications from any other observable are ignored; the superclass refreshes its own
        // fields before this panel fills in width and length.
        if (o == slit) {
            super.update(o, arg);
            // The flag is held while the fields are rewritten so that focus handlers firing
            // meanwhile leave the slit untouched.
            isUpdating = true;
            if (slit != null) {
                setLengthToField(((RectangularSlit) slit).getLength());
                setThicknessToField(((RectangularSlit) slit).getThickness());
            } else {
                // A null slit shows "--" in both fields and stores it as the last text, which
                // keeps the lastLength/lastThickness comparisons non-null.
                lengthField.setText("--");
                thicknessField.setText("--");
                lastLength = lengthField.getText();
                lastThickness = thicknessField.getText();
            }
            isUpdating = false;
        }
    }

    /**
     * Places the width label and field on grid row 3 and the length pair on row 4, with labels in
     * column 0 and fields in column 1; each field's focus loss calls its handler.
     */
    private void initComponents2() {
        thicknessLabel = new javax.swing.JLabel();
        thicknessField = new javax.swing.JTextField();
        lengthLabel = new javax.swing.JLabel();
        lengthField = new javax.swing.JTextField();
        thicknessLabel.setText("Width(arcsecs):");
        thicknessLabel.setName("thicknessLabel"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(thicknessLabel, gridBagConstraints);

        thicknessField.setName("thicknessField"); // NOI18N
        thicknessField.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                thicknessFieldFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(thicknessField, gridBagConstraints);

        lengthLabel.setText("Length(arcsecs):");
        lengthLabel.setName("lengthLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(lengthLabel, gridBagConstraints);

        lengthField.setName("lengthField"); // NOI18N
        lengthField.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                lengthFieldFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(lengthField, gridBagConstraints);
    }

    /**
     * Builds the same two rows, listeners and constraints as initComponents2.
     */
    private void initComponents() {
        thicknessLabel = new javax.swing.JLabel();
        thicknessField = new javax.swing.JTextField();
        lengthLabel = new javax.swing.JLabel();
        lengthField = new javax.swing.JTextField();
        thicknessLabel.setText("Width(arcsecs):");
        thicknessLabel.setName("thicknessLabel"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(thicknessLabel, gridBagConstraints);

        thicknessField.setName("thicknessField"); // NOI18N
        thicknessField.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                thicknessFieldFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(thicknessField, gridBagConstraints);

        lengthLabel.setText("Length(arcsecs):");
        lengthLabel.setName("lengthLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(lengthLabel, gridBagConstraints);

        lengthField.setName("lengthField"); // NOI18N
        lengthField.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                lengthFieldFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(lengthField, gridBagConstraints);
    }

    /**
     * Takes degrees, converts to arcseconds and checks the inclusive manufacturing range; e.g.
     * 0.0005 degrees is 1.8 arcsec. Out-of-range values log the message with the [min,max] bounds
     * at info level and return false.
     */
    private boolean validateThickness(double thickness) {
        double thicknessInArcsecs = thickness * 3600;
        if (!(thicknessInArcsecs >= ManufacturingParamStore.MINIMUM_SLIT_THICKNESS_INARCSECS &&
                thicknessInArcsecs <= ManufacturingParamStore.MAXIMUM_SLIT_THICKNESS_INARCSECS)) {
            String message = MaskDesignerParamStore.msgWrongSlitThickness +
                    " [" + ManufacturingParamStore.MINIMUM_SLIT_THICKNESS_INARCSECS +
                    "," + ManufacturingParamStore.MAXIMUM_SLIT_THICKNESS_INARCSECS + "]";
            LogSystem.log.info(message, this);
            return false;
        } else {
            return true;
        }

    }

    /**
     * Same inclusive range check as validateThickness, using the length limits.
     */
    private boolean validateLength(double length) {
        double lengthInArcsecs = length * 3600;
        if (!(lengthInArcsecs >= ManufacturingParamStore.MINIMUM_SLIT_LENGTH_INARCSECS &&
                lengthInArcsecs <= ManufacturingParamStore.MAXIMUM_SLIT_LENGTH_INARCSECS)) {
            String message = MaskDesignerParamStore.msgWrongSlitLength +
                    " [" + ManufacturingParamStore.MINIMUM_SLIT_LENGTH_INARCSECS +
                    "," + ManufacturingParamStore.MAXIMUM_SLIT_LENGTH_INARCSECS + "]";
            LogSystem.log.info(message, this);
            return false;
        } else {
            return true;
        }

    }

    /**
     * Does nothing while the panel is refreshing or has no slit, and returns early if the text
     * equals lastThickness ignoring case. This keeps a blur without edits, or a window close, from
     * re-validating.
     */
    private void thicknessFieldFocusLost(java.awt.event.FocusEvent evt) {
        if (!isUpdating && (slit != null)) {
            if (lastThickness.equalsIgnoreCase(thicknessField.getText())) {
                return;
            }
            // May itself reset the field to lastThickness if the text does not parse.
            double thickness = getThicknessFromField();
            if (validateThickness(thickness)) {
                // Only a value that passes validation becomes the new reference text; the slit
                // setter is called only when the degrees actually differ.
                lastThickness = thicknessField.getText();
                if (((RectangularSlit) slit).getThickness() != thickness) {
                    ((RectangularSlit) slit).setThickness(thickness);
                }
            } else {
                // A rejected value puts the previous accepted text back in the field, and the slit
                // keeps its current thickness.
                thicknessField.setText(lastThickness);
            }
        }
    }

    /**
     * Mirrors thicknessFieldFocusLost, using lastLength and the length limits.
     */
    private void lengthFieldFocusLost(java.awt.event.FocusEvent evt) {
        if (!isUpdating && (slit != null)) {
            if (lastLength.equalsIgnoreCase(lengthField.getText())) {
                return;
            }
            double length = getLengthFromField();
            if (validateLength(length)) {
                lastLength = lengthField.getText();
                if (((RectangularSlit) slit).getLength() != length) {
                    ((RectangularSlit) slit).setLength(length);
                }
            } else {
                // A length outside the range reverts the field, and the slit keeps its current
                // length.
                lengthField.setText(lastLength);
            }
        }
    }

    /**
     * Created in initComponents2 and null until then, which is what update tests to decide whether
     * to build them.
     */
    private javax.swing.JTextField lengthField;
    private javax.swing.JLabel lengthLabel;
    private javax.swing.JTextField thicknessField;
    private javax.swing.JLabel thicknessLabel;
}
