/*
 * Dialog for editing the manufacturing temperature, the observation temperature and the
 * observation ID. Its fields start from a static value in ManufacturingParamStore and from the
 * ProjectParamStore passed to the constructor. Nothing is written back until the proceed button is
 * pressed. The button handler then parses and checks each field, stores the results and hides the
 * dialog. Closing the window instead disposes it and leaves every stored value unchanged.
 */
package es.telnotra.osiris.maskdesigner.coregui.panels;

import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.parameters.ManufacturingParamStore;
import es.telnotra.osiris.maskdesigner.parameters.ProjectParamStore;

public class TempPanel extends javax.swing.JDialog {

    /** Creates new form TempPanel */
    public TempPanel(java.awt.Frame parent, boolean modal, ProjectParamStore paramStore) {
        super(parent, modal);
        // The store must be assigned before initComponents runs, because the form reads
        // ObsTemperature and ObsID from it while filling the fields; swapping these two lines
        // would throw a NullPointerException.
        this.projStore = paramStore;
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        obsTempLabel = new javax.swing.JLabel();
        manufTempField = new javax.swing.JTextField();
        manufTempLabel = new javax.swing.JLabel();
        obsTempField = new javax.swing.JTextField();
        proceedButton = new javax.swing.JButton();
        obsIDLabel = new javax.swing.JLabel();
        obsIDField = new javax.swing.JTextField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N
        getContentPane().setLayout(new java.awt.GridBagLayout());

        // Label and button texts are looked up by key in this class's resource map, so renaming a
        // component key needs a matching resource entry.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(es.telnotra.osiris.maskdesigner.coregui.MDCoreGUIApp.class).getContext().getResourceMap(TempPanel.class);
        obsTempLabel.setText(resourceMap.getString("obsTempLabel.text")); // NOI18N
        obsTempLabel.setName("obsTempLabel"); // NOI18N
        getContentPane().add(obsTempLabel, new java.awt.GridBagConstraints());

        // The manufacturing temperature is a static shared by the whole program, not part of the
        // project store; Double.toString shows a value such as 25.0.
        manufTempField.setText(Double.toString(ManufacturingParamStore.MANUFACTURING_TEMPERATURE_INCELSIUS));
        manufTempField.setName("manufTempField"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(manufTempField, gridBagConstraints);

        manufTempLabel.setText(resourceMap.getString("manufTempLabel.text")); // NOI18N
        manufTempLabel.setName("manufTempLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        getContentPane().add(manufTempLabel, gridBagConstraints);

        obsTempField.setText(Double.toString(projStore.ObsTemperature));
        obsTempField.setName("obsTempField"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(obsTempField, gridBagConstraints);

        proceedButton.setText(resourceMap.getString("proceedButton.text")); // NOI18N
        proceedButton.setName("proceedButton"); // NOI18N
        proceedButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                proceedButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        getContentPane().add(proceedButton, gridBagConstraints);

        obsIDLabel.setText(resourceMap.getString("obsIDLabel.text")); // NOI18N
        obsIDLabel.setToolTipText(resourceMap.getString("obsIDLabel.toolTipText")); // NOI18N
        obsIDLabel.setName("obsIDLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        getContentPane().add(obsIDLabel, gridBagConstraints);

        // The ID field starts from the current project value, so pressing proceed without editing
        // keeps it as it was.
        obsIDField.setText(projStore.ObsID);
        obsIDField.setName("obsIDField"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(obsIDField, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Each field is handled independently, so a bad value in one does not stop the others from
     * being stored. Unparseable temperatures fall back to fixed defaults rather than to their
     * previous values: text such as "abc" sets 25.0 in the manufacturing field and 7.0 in the
     * observation field.
     */
    private void proceedButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_proceedButtonActionPerformed
        try {
            ManufacturingParamStore.MANUFACTURING_TEMPERATURE_INCELSIUS = Double.parseDouble(manufTempField.getText());
        } catch (NumberFormatException ex) {
            LogSystem.log.error(ex.getLocalizedMessage(), null);
            String message = "The MANUFACTURING_TEMPERATURE_INCELSIUS must be a valid double.\nThe value will be set to 25";
            LogSystem.log.warn(message, null);
            ManufacturingParamStore.MANUFACTURING_TEMPERATURE_INCELSIUS = 25.;
        }
        try {
            projStore.ObsTemperature = Double.parseDouble(obsTempField.getText());
        } catch (NumberFormatException ex) {
            LogSystem.log.error(ex.getLocalizedMessage(), null);
            String message = "The ObsTemperature must be a valid double.\nThe value will be set to 7";
            LogSystem.log.warn(message, null);
            projStore.ObsTemperature = 7.;
        }
        // An ID rejected by isValidObsID is not stored and only a warning is logged, so the
        // project keeps its previous ID, which is the value named in the message.
        if (!projStore.isValidObsID(obsIDField.getText())) {
            String message = "The observation ID is not valid.  The value will be set to " + projStore.ObsID;
            LogSystem.log.warn(message, null);
        } else {
            // A valid ID goes both to the project store and to the configuration object from
            // getConfigOPMS, keeping the two in step.
            projStore.ObsID =  obsIDField.getText();
            projStore.getConfigOPMS().setObsID(projStore.ObsID);
        }

            
        // Hiding rather than disposing lets a caller that showed this dialog modally continue, and
        // the same instance can be shown again.
        setVisible(false);
    }//GEN-LAST:event_proceedButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextField manufTempField;
    private javax.swing.JLabel manufTempLabel;
    private javax.swing.JTextField obsIDField;
    private javax.swing.JLabel obsIDLabel;
    private javax.swing.JTextField obsTempField;
    private javax.swing.JLabel obsTempLabel;
    private javax.swing.JButton proceedButton;
    // End of variables declaration//GEN-END:variables
    private ProjectParamStore projStore;

 
}
