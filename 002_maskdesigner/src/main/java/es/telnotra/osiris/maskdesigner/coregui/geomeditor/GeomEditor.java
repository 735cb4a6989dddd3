/*
 * Edits one Geometry through text fields for position, orientation and read-only rotated bounds,
 * and forwards accepted edits to a GeomEditorDelegate rather than changing the geometry itself.
 * setObservable fills the fields from the geometry's definition shape, scaling x and y by xScale
 * and yScale and showing the angle in degrees, and records each text as the last accepted value.
 * When a position or orientation field loses focus with changed text, the value is parsed,
 * unscaled, compared with the geometry and sent to the delegate; unparsable text is logged and
 * replaced by the last accepted text. The update button handler stores newPosition and
 * newOrientation first and then calls the delegate, which reads them back through the getters.
 */
package es.telnotra.osiris.maskdesigner.coregui.geomeditor;

import es.telnotra.osiris.maskdesigner.geometries.Geometry;
import es.telnotra.osiris.maskdesigner.log.LogSystem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class GeomEditor extends JPanel  {

    private String title;

    private String vertLabel;

    private String horizLabel;

    private String orientLabel;

    private String widthLabel;

    private String heightLabel;

    /**
     * Last text accepted or shown for each field. The focus handlers skip work when the text still
     * equals it, and a parse failure restores it. The fields hold "----" while no geometry is set,
     * and the handlers never run then because they require a geometry.
     */
    private String lastHorizField;
    private String lastVertField;
    private String lastOrientField;
    private String lastWidthField;
    private String lastHeightField;

    /**
     * null hides the whole panel and disables its fields.
     */
    private Geometry observable = null;

    private final GeomEditorDelegate delegate;

    /**
     * Filled only by the update button handler just before it calls delegate.updateValue, which
     * reads them through getNewPosition and getNewOrientation. Before the first click they are
     * null and 0.
     */
    private Point2D.Double newPosition;
    private double         newOrientation;
    private final boolean writeable;

    public boolean isWriteable() {
        return writeable;
    }


    // Formatea el formato decimal para presentar menos numero de digitos de precision
    private static DecimalFormat numFormat = initializeDecimalFormat()  ;

    /**
     * Up to four fraction digits, '.' as the separator whatever the default locale, and no
     * grouping, so 12345.678912 shows as "12345.6789" and the text parses back with
     * Double.parseDouble. One instance is shared by all editors.
     */
    private static DecimalFormat initializeDecimalFormat()    {
        DecimalFormat out = new DecimalFormat();
        out.setMaximumFractionDigits(4);
        DecimalFormatSymbols symb = new DecimalFormatSymbols();
        symb.setDecimalSeparator('.');
        out.setDecimalFormatSymbols(symb);
        out.setGroupingUsed(false);
        
        return out;
    }

    /**
     * Display scale: a field shows the stored coordinate times the scale, and typed text is
     * divided by it.
     */
    private double xScale = 1.0;    // Factor de escala para las posiciones x
    private double yScale = 1.0;    // Factor de escala para las posiciones y

    //-------------------------------------------------------
    
    public void setObservable(Geometry observable) {
        this.observable = observable;


        if (this.observable!=null)    {
            // Position is scaled for display. The orientation is stored in radians and shown in
            // degrees, so π/2 appears as "90".
            horizField.setText(numFormat.format(observable.getDefinitionShape().getPosition().x * xScale));
            vertField.setText(numFormat.format(observable.getDefinitionShape().getPosition().y * yScale));


            // Width and height of the shape's rotated bounding box are shown without xScale or
            // yScale, as the "(not xy scaled)" label on the Bounds tab states.
            widthField.setText(numFormat.format(observable.getDefinitionShape().getRotatedBounds().getW()));
            heightField.setText(numFormat.format(observable.getDefinitionShape().getRotatedBounds().getH()));

            orientField.setText(numFormat.format(Math.toDegrees(observable.getDefinitionShape().getOrientation())));
            
        } else   {
            horizField.setText("----");
            vertField.setText("----");
            orientField.setText("----");
            
            widthField.setText("----");
            heightField.setText("----");
        }

        // Record the shown texts, so the focus handlers treat them as unchanged until the user
        // types.
        lastHorizField  = horizField.getText();
        lastVertField  = vertField.getText();
        lastOrientField = orientField.getText();
        
        lastWidthField  = widthField.getText();
        lastHeightField = heightField.getText();

        refreshValidUserActions();        
    }

    //-------------------------------------------------------
    public String getHeightLabel() {
        return heightLabel;
    }

    public void setHeightLabel(String heightLabel) {
        this.heightLabel = heightLabel;
        heightLab.setText(heightLabel);
    }

    public String getWidthLabel() {
        return widthLabel;
    }

    public void setWidthLabel(String widthLabel) {
        this.widthLabel = widthLabel;
        widthLab.setText(widthLabel);
    }

    public String getHorizLabel() {
        return horizLabel;
    }

    public void setHorizLabel(String horizLabel) {
        this.horizLabel = horizLabel;
        horizLab.setText(horizLabel);
    }

    public String getOrientLabel() {
        return orientLabel;
    }

    public void setOrientLabel(String orientLabel) {
        this.orientLabel = orientLabel;
        orientLab.setText(orientLabel);
    }

    public String getVertLabel() {
        return vertLabel;
    }

    public void setVertLabel(String vertLabel) {
        this.vertLabel = vertLabel;
        vertLab.setText(vertLabel);
    }

    //-------------------------------------------------------

    public GeomEditor()   {
        // No-argument form with generic labels, no delegate and editing allowed. Every edit
        // handler checks the delegate, so edits are ignored here.
        vertLabel   = "vert: ";
        horizLabel  = "horiz: ";
        orientLabel = "orient: ";
        widthLabel  = "w:";
        heightLabel = "h:";
        title    = "Title";
        delegate = null;
        this.writeable = true;
        initComponents();
        refreshValidUserActions();
        
    }

    /**
     * The delegate receives every edit. writeable and title are set before initComponents because
     * it reads isWriteable() and getTitle().
     */
    public GeomEditor(String title, GeomEditorDelegate delegate, boolean writeable)   {
        vertLabel   = "vert: ";
        horizLabel  = "horiz: ";
        orientLabel = "orient: ";
        widthLabel  = "w:";
        heightLabel = "h:";
        this.title  = title;
        this.delegate = delegate;
        this.writeable = writeable;
        initComponents();
        refreshValidUserActions();
    }

    /**
     * Hides the panel while no geometry is set. The update button also needs a writeable editor,
     * while the fields' editability was fixed at construction.
     */
    private void refreshValidUserActions() {
        setVisible(observable!=null);

        horizField.setEnabled(observable!=null);
        vertField.setEnabled(observable!=null);
        orientField.setEnabled(observable!=null);
        widthField.setEnabled(observable!=null);
        heightField.setEnabled(observable!=null);


        updateButton.setEnabled(isWriteable() && observable!=null);
    }

    public double getXScale() {
        return xScale;
    }

    /**
     * Takes effect only the next time setObservable or a successful edit refills the fields; the
     * current text is not rescaled.
     */
    public void setXScale(double xScale) {
        this.xScale = xScale;
    }

    public double getYScale() {
        return yScale;
    }

    public void setYScale(double yScale) {
        this.yScale = yScale;
    }

    public String getTitle() {
        return title;
    }

   
    // Variables declaration - do not modify
       

    private JPanel boundsPanel;
    private JTextField heightField;
    private JLabel heightLab;
    private JTextField horizField;
    private JLabel horizLab;
    private JLabel jLabel1;
    private JTabbedPane jTabbedPane1;
    private JTextField orientField;
    private JLabel orientLab;
    private JPanel posPanel;
    private JButton updateButton;
    private JTextField vertField;
    private JLabel vertLab;
    private JTextField widthField;
    private JLabel widthLab;
    
    // End of variables declaration

    private void initComponents() {

        // Builds two tabs: Position, with the x, y and orientation fields, and Bounds, with width
        // and height, plus the update button below them.
        jTabbedPane1 = new JTabbedPane();
        posPanel = new JPanel();
        horizLab = new JLabel();
        vertLab = new JLabel();
        horizField = new JTextField();
        vertField = new JTextField();
        orientLab = new JLabel();
        orientField = new JTextField();
        boundsPanel = new JPanel();
        widthLab = new JLabel();
        heightLab = new JLabel();
        widthField = new JTextField();
        heightField = new JTextField();
        jLabel1 = new JLabel();
        updateButton = new JButton();
        // The border title comes from getTitle, so the constructors must set title before this
        // runs.
        setBorder(BorderFactory.createTitledBorder(getTitle()));

        setName("Form"); // NOI18N
        setLayout(new GridBagLayout());

        jTabbedPane1.setName("jTabbedPane1"); // NOI18N

        posPanel.setName("posPanel"); // NOI18N
        posPanel.setLayout(new GridBagLayout());

        horizLab.setText(getHorizLabel());
        horizLab.setName("horizLab"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        posPanel.add(horizLab, gridBagConstraints);

        vertLab.setText(getVertLabel());
        vertLab.setName("vertLab"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        posPanel.add(vertLab, gridBagConstraints);

        // Position and orientation fields accept typing only in a writeable editor.
        horizField.setEditable(isWriteable());
        horizField.setText("0.000");
        horizField.setName("horizField"); // NOI18N
        // Each editable field applies its value when it loses focus. No action listener is added,
        // so pressing Enter alone applies nothing.
        horizField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                horizFieldFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        posPanel.add(horizField, gridBagConstraints);

        vertField.setEditable(isWriteable());
        vertField.setText("0.000");
        vertField.setName("vertField"); // NOI18N
        vertField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                vertFieldFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        posPanel.add(vertField, gridBagConstraints);

        orientLab.setText(getOrientLabel());
        orientLab.setName("orientLab"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        posPanel.add(orientLab, gridBagConstraints);

        orientField.setEditable(isWriteable());
        orientField.setText("0.000");
        orientField.setName("orientField"); // NOI18N
        orientField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                orientFieldFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        posPanel.add(orientField, gridBagConstraints);

        jTabbedPane1.addTab("Position", posPanel);

        boundsPanel.setBorder(BorderFactory.createTitledBorder("Bounds"));
        boundsPanel.setName("boundsPanel"); // NOI18N
        boundsPanel.setLayout(new GridBagLayout());

        widthLab.setText(getWidthLabel());
        widthLab.setName("widthLab"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        boundsPanel.add(widthLab, gridBagConstraints);

        heightLab.setText(getHeightLabel());
        heightLab.setName("heightLab"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        boundsPanel.add(heightLab, gridBagConstraints);

        // Bounds fields are never editable, whatever writeable says, and have no listeners.
        widthField.setEditable(false);
        widthField.setText("0.000");
        widthField.setName("widthField"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        boundsPanel.add(widthField, gridBagConstraints);

        heightField.setEditable(false);
        heightField.setText("0.000");
        heightField.setName("heightField"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        boundsPanel.add(heightField, gridBagConstraints);

        jLabel1.setText("(not xy scaled)");
        jLabel1.setName("jLabel1"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        boundsPanel.add(jLabel1, gridBagConstraints);

        jTabbedPane1.addTab("Bounds", boundsPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jTabbedPane1, gridBagConstraints);

        updateButton.setText("update!");
        updateButton.setEnabled(isWriteable());
        updateButton.setName("updateButton"); // NOI18N
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        add(updateButton, gridBagConstraints);
        // The button starts hidden and nothing here shows it again; refreshValidUserActions only
        // changes whether it is enabled.
        updateButton.setVisible(false);
    }

    /**
     * Reads all three fields, each falling back to its last accepted text when unparsable. It
     * stores the results as newPosition and newOrientation and only then calls
     * delegate.updateValue, which reads those values. Example with xScale 0.5: field "50" gives x
     * = 100.
     */
    private void updateButtonActionPerformed(ActionEvent evt) {
        if (observable!=null && delegate!=null)  {
            double x = 0;
            try {
                x            = Double.parseDouble(horizField.getText()) / xScale;
                lastHorizField = horizField.getText();
            } catch (NumberFormatException e)    {
                LogSystem.log.error(e.getLocalizedMessage(), null);
                String message = "The x position for the geometry must be a valid double x double value.\nThe value will be reset to the previous one";
                LogSystem.log.warn(message, null);
                horizField.setText(lastHorizField);
                x = Double.parseDouble(lastHorizField) / xScale;
            }
            
            double y = 0;
            try {
                y          = Double.parseDouble(vertField.getText()) / yScale;
                lastVertField = vertField.getText();
            } catch (NumberFormatException e)    {
                LogSystem.log.error(e.getLocalizedMessage(), null);
                String message = "The y position for the geometry must be a valid double x double value.\nThe value will be reset to the previous one";
                LogSystem.log.warn(message, null);
                vertField.setText(lastVertField);
                y = Double.parseDouble(lastVertField) / yScale;
            }
            newPosition = new Point2D.Double(x, y);

            double orientation = 0;
            try {
                // Field text is in degrees; "90" becomes π/2 radians before it is stored.
                orientation           = Math.toRadians(Double.parseDouble(orientField.getText()));
                lastOrientField= orientField.getText();
            } catch (NumberFormatException e)    {
                LogSystem.log.error(e.getLocalizedMessage(), null);
                String message = "The orientation for the geometry must be a valid double x double value.\nThe value will be reset to the previous one";
                LogSystem.log.warn(message, null);
                orientField.setText(lastOrientField);
                orientation= Math.toRadians(Double.parseDouble(lastOrientField));
            }
            newOrientation = orientation;

            // On success the fields are reloaded from the geometry, so they show what the device
            // actually applied. On false the typed text stays, and the last accepted texts already
            // hold it.
            if (delegate.updateValue(this))   {
                horizField.setText(numFormat.format(observable.getDefinitionShape().getPosition().x * xScale));
                vertField.setText(numFormat.format(observable.getDefinitionShape().getPosition().y * yScale));
                orientField.setText(numFormat.format(Math.toDegrees(observable.getDefinitionShape().getOrientation())));

                lastHorizField = horizField.getText();
                lastVertField = vertField.getText();
                lastOrientField= orientField.getText();
            }
        }                
    }

    /**
     * Applies a typed x only when the text differs from the last accepted one and the unscaled
     * value differs from the stored x. With xScale 0.5 and a stored x of 100, changing "50" to
     * "50.0" gives 100 again, so nothing is called. The stored y is sent unchanged along with x.
     * If the delegate refuses, the field is reloaded from the geometry.
     */
    private void horizFieldFocusLost(FocusEvent evt) {
        if (observable!=null && delegate!=null && !horizField.getText().equals(lastHorizField))  {
            double x = 0;
            try {
                x            = Double.parseDouble(horizField.getText()) / xScale;
                lastHorizField = horizField.getText();
            } catch (NumberFormatException e)    {
                LogSystem.log.error(e.getLocalizedMessage(), null);
                String message = "The x position for the geometry must be a valid double x double value.\nThe value will be reset to the previous one";
                LogSystem.log.warn(message, null);
                horizField.setText(lastHorizField);
                x = Double.parseDouble(lastHorizField) / xScale;
            }

            if (x!=observable.getDefinitionShape().getPosition().x)  {
                double y = observable.getDefinitionShape().getPosition().y;
                if (!delegate.updateValuePosition(this, new Point2D.Double(x, y)))  {
                    horizField.setText(numFormat.format(observable.getDefinitionShape().getPosition().x * xScale));
                    lastHorizField = horizField.getText();
                }
            }
        }
    }

    /**
     * Mirror of horizFieldFocusLost for y, keeping the stored x.
     */
    private void vertFieldFocusLost(FocusEvent evt) {
        if (observable!=null && delegate!=null && !vertField.getText().equals(lastVertField))  {
            double y = 0;
            try {
                y          = Double.parseDouble(vertField.getText()) / yScale;
                lastVertField = vertField.getText();
            } catch (NumberFormatException e)    {
                LogSystem.log.error(e.getLocalizedMessage(), null);
                String message = "The y position for the geometry must be a valid double x double value.\nThe value will be reset to the previous one";
                LogSystem.log.warn(message, null);
                vertField.setText(lastVertField);
                y = Double.parseDouble(lastVertField) / yScale;
            }

            if (y!=observable.getDefinitionShape().getPosition().y)  {
                double x = observable.getDefinitionShape().getPosition().x;
                if (!delegate.updateValuePosition(this, new Point2D.Double(x, y)))  {
                    vertField.setText(numFormat.format(observable.getDefinitionShape().getPosition().y * yScale));
                    lastVertField = vertField.getText();
                }
            }
        }
    }

    /**
     * The degrees typed in the field are converted to radians and compared with the stored
     * orientation; no scale applies to angles. If the delegate refuses, the field is reloaded from
     * the geometry.
     */
    private void orientFieldFocusLost(FocusEvent evt) {
        if (observable!=null && delegate!=null && !orientField.getText().equals(lastOrientField))  {
            double orientation = 0;
            try {
                orientation           = Math.toRadians(Double.parseDouble(orientField.getText()));
                lastOrientField= orientField.getText();
            } catch (NumberFormatException e)    {
                LogSystem.log.error(e.getLocalizedMessage(), null);
                String message = "The orientation for the geometry must be a valid double x double value.\nThe value will be reset to the previous one";
                LogSystem.log.warn(message, null);
                orientField.setText(lastOrientField);
                orientation= Math.toRadians(Double.parseDouble(lastOrientField));
            }
            if (orientation!=observable.getDefinitionShape().getOrientation())  {
                if (!delegate.updateValueOrientation(this, orientation)) {
                    orientField.setText(numFormat.format(Math.toDegrees(observable.getDefinitionShape().getOrientation())));
                    lastOrientField= orientField.getText();
                }
            }            
        }
    }

    /**
     * Holds the value stored by the last run of the update button handler, or null before one.
     */
    public Point2D.Double getNewPosition() {
        return newPosition;
    }



    public double getNewOrientation() {
        return newOrientation;
    }
}
