/*
 * Builds a Swing editor that lets a user change a thick cubic curve and a companion polygon
 * through sliders, text fields and two tables, while a canvas panel draws both. Each numeric
 * control keeps an integer mirror (tenths of a degree, hundredths of a unit, or a 0–100 stroke
 * step) so that its slider and text field stay in step. A user edit updates that integer, then
 * syncs the other control, and `updateFromFields` turns the integers back into curve parameters,
 * redraws the canvas and notifies the observer. Table edits change points of the curve or polygon
 * in place, dividing the shown value by `unitScale`. The constructor must set every field before
 * `initComponents`, because building the controls reads them.
 */
package es.telnotra.osiris.mdshapes.gui;

import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.mdshapes.MDCubicCurveThickness;
import es.telnotra.osiris.mdshapes.MDPolygon;

import java.awt.Component;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

/**
 * This class represents a set of GUI components for managing a cubic bezier spline.
 * <p>
 * The set of components includes:
 * <ul>
 * <li>Two text fields and two sliders for setting the curve thickness and
 * orientation.
 * <li>A table for editing the control points coordinates.
 * <li>A text field for setting the draw scale.
 * <li>A canvas to show a representation of the curve.
 * </ul>
 */
public class MDCubicCurveThicknessGUIPanel extends javax.swing.JPanel
        implements javax.swing.event.TableModelListener {
    /**
     * Curve edited in place by every handler; the same object is handed to the canvas, so changes
     * made here show up there on the next redraw.
     */
    private final es.telnotra.osiris.mdshapes.MDCubicCurveThickness curve;
    /**
     * Polygon shown in the second tab; the buttons and the points table overwrite its parameters
     * instead of replacing the object.
     */
    private final es.telnotra.osiris.mdshapes.MDPolygon polygon;
    /**
     * Defaults used only by the no-argument constructor.
     */
    private final static double defaultUnitScale = 1.0;
    private final static double defaultStrokeValue = 0.8;
    private final static double defaultStrokeMin = 0.1;
    private final static double defaultStrokeMax = 1.5;
    private final static double defaultMinThickness = 0.5;
    private final static double defaultMaxThickness = 30.0;
    /**
     * Four control points for the default curve, symmetric about the y axis, passed straight to
     * the curve constructor.
     */
    private static java.awt.geom.Point2D.Double[] defaultCurvePoints =
            new java.awt.geom.Point2D.Double[] {
                new java.awt.geom.Point2D.Double(-10.0, -5.0),
                new java.awt.geom.Point2D.Double(-5.0,  5.0),
                new java.awt.geom.Point2D.Double( 5.0,  5.0),
                new java.awt.geom.Point2D.Double( 10.0, -5.0)
            };
    
    // Format for number presentation (2 decimals)
    private final java.text.DecimalFormat format;
    
    // The scale for drawing the curve
    private double unitScale = defaultUnitScale;
    
    // The arm thickness for the curve stroking
    private double strokeValue = defaultStrokeValue;
    
    /**
     * An object implementing the MDCubicCurveEditorObserver interface used to
     * notify interested parties about any changes in the edited curve.
     */
    private MDCubicCurveEditorObserver observer;
    
    /**
     * Returns the observer used by this object.
     *
     * @return the observer used to notify parties interested in this
     *         CubicCurveThickness edition about any changes.
     */
    public MDCubicCurveEditorObserver getObserver() {
        return observer;
    }

    /**
     * Sets an object as observer to be notified about any changes on the
     * thickness curve. Any previous observer is substituted by the new one.
     *
     * @param observer the observer that will be notified about the thickness
     *                 curve changes.
     */
    public void setObserver(MDCubicCurveEditorObserver observer) {
        this.observer = observer;
    }
    
    /**
     * Returns the scale value for the curve drawing.
     */
    public double getUnitScale() {
        return unitScale;
    }
    
    /**
     * Sets the scale value for the curve drawing.
     */
    public void setUnitScale(double unitScale) {
        // Only the stored scale and the canvas change here; the text fields and tables keep the
        // text they were built with until something rebuilds them.
        this.unitScale = unitScale;
        canvasPanel.setUnitScale(unitScale);
    }
    
    /**
     * Returns the value for the curve stroking.
     *
     * @return stroke value of the curve
     */
    public double getStrokeValue() {
        return strokeValue;
    }
    
    /**
     * Sets the value for the curve stroking.
     */
    public void setStrokeValue(double strokeValue) {
        this.strokeValue = strokeValue;
        // `strokeIntValue` is updated before the slider moves, so the slider listener sees no
        // change and does not recompute the stroke a second time.
        strokeIntValue = calculateStrokeIntValue();
        strokeSlider.setValue(strokeIntValue);
        // Stroke is kept in curve units but shown multiplied by `unitScale`; with the default 0.8
        // and scale 1 the field reads "0.8".
        strokeField.setText(format.format(strokeValue*unitScale));
        canvasPanel.setStrokeValue(this.strokeValue);
    }

    /**
     * Creates a new instance of MDCubicCurveThicknessGUIPanel with a default
     * size curve.
     */
    public MDCubicCurveThicknessGUIPanel() {
        // Uses the constructor without a polygon, so the polygon is derived from the default curve
        // stroked at 0.8, with offset 0 and factor 1 so the orientation is shown as plain degrees.
        this(createDefaultCurve(),
                defaultStrokeValue,
                defaultUnitScale,
                defaultStrokeMin,
                defaultStrokeMax,
                true, // showPolygon
                true, // showStroke
                true, // showPosition
                defaultMinThickness,
                defaultMaxThickness,
                true, // showAbsolutePoints
                false, // showRADecCoords
                false, // flipX
                false, // flipY
                0.0, // orientOffset
                1.0 // orientFactor
                );
    }
    
    /**
     * Returns the MDCubicCurveThickness being modified in this editor.
     *
     * @return the MDCubicCurveThickness used by this inspector.
     */
    public MDCubicCurveThickness getCurve() {
        return curve;
    }
    
    /**
     * Builds a four-row table model of the control points in display units. With `flipX` the rows
     * are reversed to match the mirrored drawing: row 0 shows point index 3, labelled
     * "CtrlPoint4". `tableChanged` undoes this mapping with `3 - row`.
     */
    private DefaultTableModel createCurveTableModel() {
        final String[] names = new String[4];
        java.awt.geom.Point2D.Double[] points;
        if (flipX) {
            points = new java.awt.geom.Point2D.Double[4];
            for (int i = 0; i < 4; i++) {
                points[i] = curve.getRelativePoints()[3 - i];
                names[i] = "CtrlPoint"+Integer.toString(4 - i);
            }
        } else {
            // Without flipping the rows keep curve order and are labelled "CtrlPoint1" to
            // "CtrlPoint4".
            points = curve.getRelativePoints();
            for (int i = 0; i < 4; i++) {
                names[i] = "CtrlPoint"+Integer.toString(i + 1);
            }
        }
        
        // Values are copies multiplied by `unitScale`, so editing a cell does not touch the curve
        // until `tableChanged` writes the value back divided by the same scale.
        final Object[][] tableContents = {
            {names[0], points[0].x*unitScale, points[0].y*unitScale},
            {names[1], points[1].x*unitScale, points[1].y*unitScale},
            {names[2], points[2].x*unitScale, points[2].y*unitScale},
            {names[3], points[3].x*unitScale, points[3].y*unitScale}
        };
        
        // Create editable table
        return new DefaultTableModel(tableContents,new String[] {"","X","Y"}) {
            // Column 0 holds the label and columns 1–2 hold doubles, so the table uses numeric
            // editors and rejects text in the coordinate cells.
            Class[] types = new Class [] { Object.class,Double.class,Double.class };
            // Labels are read-only; this is why `tableChanged` ignores column 0 of this model.
            boolean[] canEdit = new boolean [] { false, true, true };
            
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
            
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        };
    }
    
    /**
     * Builds a two-column model with one row per polygon point, again scaled by `unitScale`. Every
     * cell keeps the editable behaviour that `DefaultTableModel` provides, so here column 0 is x
     * and column 1 is y.
     */
    private DefaultTableModel createPolygonTableModel() {
        final java.awt.geom.Point2D.Double[] points = polygon.getRelativePoints();
        Object[][] tableContents = new Object[points.length][2];
        for (int i = 0; i < points.length; i++) {
            tableContents[i][0] = points[i].x*unitScale;
            tableContents[i][1] = points[i].y*unitScale;
        }
        
        // Create editable table
        return new DefaultTableModel(tableContents,new String[] {"x", "y"}) {
            Class[] types = new Class [] { Double.class,Double.class };
            
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        };
    }

    /**
     * Maps `strokeValue` onto the slider's 0–100 steps. With min 0.1, max 1.5 and value 0.8: (0.8
     * − 0.1) / 1.4 × 100 = 50. The cast truncates, so values between steps round down.
     */
    private int calculateStrokeIntValue() {
        double range = strokeMaxValue - strokeMinValue;
        double value = strokeValue - strokeMinValue;
        return (int) (value / range * 100.0);
    }
    
    /**
     * Inverse of `calculateStrokeIntValue`; step 50 with min 0.1 and max 1.5 gives 1.4 × 0.5 + 0.1
     * = 0.8. Because of the truncation, a round trip can land slightly below the original value.
     */
    private double calculateStrokeDoubleValue() {
        double range = strokeMaxValue - strokeMinValue;
        double value = range * (strokeIntValue / 100.0);
        return value + strokeMinValue;
    }
    
    /**
     * Stroke bounds mapped onto the slider ends; the constructor overwrites both initial values.
     */
    private double strokeMinValue = defaultStrokeMin;
    private double strokeMaxValue = 2.5;
    /**
     * `orientOffset` and `orientFactor` convert between the curve's orientation in radians and the
     * degrees shown to the user: orientation = offset + factor × radians(shown degrees).
     */
    private final double orientOffset;
    private final double orientFactor;
    private boolean showStroke = false;
    private boolean showPolygon = false;
    private boolean showPosition = false;
    private boolean showAbsolutePoints = true;
    private boolean showRADecCoords = false;
    /**
     * Thickness limits compared against the value typed in the thickness field, which is in
     * display units (thickness × `unitScale`); the constructor overwrites both.
     */
    private double minThickness = 5.0 / unitScale;
    private double maxThickness = 50.0 / unitScale;
    /**
     * `flipX` and `flipY` mirror the drawing by negating the canvas scale on that axis, and
     * `flipX` also reverses the control point rows in the table.
     */
    private final boolean flipX;
    private final boolean flipY;

    /**
     * Slider bounds in hundredths, the same unit as `thicknessIntValue`; for example 0.5 becomes
     * 50 and 30.0 becomes 3000.
     */
    private int getMinIntThickness() {
        return (int)(minThickness * 100);
    }
    
    private int getMaxIntThickness() {
        return (int)(maxThickness * 100);
    }
    
    
    /** 
     * Generate a DecimalFormat object for number formatting in tables and text
     * fields.
     *
     * @return format used for all numbers
     */
    protected static DecimalFormat initFormat() {
        // Numbers always use '.' as the decimal separator whatever the locale, show at most two
        // fraction digits and have no grouping, so 1234.567 prints as "1234.57". The result is
        // what `Double.parseDouble` reads back in the focus handlers.
        DecimalFormat newFormat = new DecimalFormat();
        newFormat.setMaximumFractionDigits(2);
        DecimalFormatSymbols symb = new DecimalFormatSymbols();
        symb.setDecimalSeparator('.');
        newFormat.setDecimalFormatSymbols(symb);
        newFormat.setGroupingUsed(false);
        return newFormat;
    }
    
    /**
     * Creates the curve edited by the default constructor.
     */
    private static MDCubicCurveThickness createDefaultCurve() {
        // Creates a new curve on each call but passes the shared static point array.
        return new MDCubicCurveThickness("curve",
                new java.awt.geom.Point2D.Double(0.0, 0.0), 0.0,
                defaultCurvePoints, false, 1.0, 0.8);
    }
    
    /**
     * Creates a new instance of MDCubicCurveThicknessGUIPanel
     *
     */
    public MDCubicCurveThicknessGUIPanel(
            MDCubicCurveThickness curve,
            double strokeValue,
            MDPolygon polygon,
            double unitScale,
            double strokeMin,
            double strokeMax, 
            boolean showPolygon,
            boolean showStroke,
            boolean showPosition, 
            double minThickness, 
            double maxThickness, 
            boolean showAbsolutePoints, 
            boolean showRADecCoords, 
            boolean flipX, 
            boolean flipY, 
            double orientOffset,
            double orientFactor) {
        // Every field is assigned before `initComponents`, which reads the flags, the format, the
        // curve, the polygon and the integer mirrors while it builds and fills the controls.
        this.orientOffset = orientOffset;
        this.orientFactor = orientFactor;
        this.flipX = flipX;
        this.flipY = flipY;
        this.showRADecCoords = showRADecCoords;
        this.showPosition = showPosition;
        this.showPolygon = showPolygon;
        this.showStroke = showStroke;
        this.showAbsolutePoints = showAbsolutePoints;
        this.minThickness = minThickness;
        this.maxThickness = maxThickness;
        this.format = initFormat();
        this.curve = curve;
        this.polygon = polygon;
        this.unitScale = unitScale;
        this.strokeMinValue = strokeMin;
        this.strokeMaxValue = strokeMax;
        this.strokeValue = strokeValue;
        // Orientation is stored in tenths of a degree; with offset 0 and factor 1, an orientation
        // of π/2 gives 90° and so 900.
        this.rotationIntValue = (int) (Math.toDegrees((curve.getOrientation()
                - this.orientOffset) / this.orientFactor) * 10.0);
        // Thickness is stored in hundredths of a display unit; thickness 0.8 with scale 1 gives
        // 80.
        this.thicknessIntValue = (int) (curve.getThickness() * unitScale * 100.0);
        this.strokeIntValue = calculateStrokeIntValue();
        // Default zoom 1000 gives a scale of 10.0, negated on each flipped axis.
        double scale = zoomIntValue / 100.0;
        double scaleX = scale;
        double scaleY = scale;
        if (flipX) {
            scaleX = -scale;
        }
        if (flipY) {
            scaleY = -scale;
        }

        // Creates `canvasPanel`, so the canvas scale can only be set after this call.
        initComponents();

        // Final scale combines zoom, flip sign and unit scale; with zoom 1000, unitScale 1 and
        // flipX set it is (−10, 10).
        canvasPanel.setScale(new java.awt.geom.Point2D.Double(
                scaleX*unitScale, scaleY*unitScale));
        
        // Listeners are attached after the models are in place; any later code that installs a new
        // model must add the listener again, as the buttons and `update` do.
        curveTable.getModel().addTableModelListener(this);
        pointsTable.getModel().addTableModelListener(this);
    }
    
    /**
     * Creates a new instance of MDCubicCurveThicknessGUIPanel
     *
     */
    public MDCubicCurveThicknessGUIPanel(
            MDCubicCurveThickness curve,
            double strokeValue,
            double unitScale,
            double strokeMin,
            double strokeMax, 
            boolean showPolygon,
            boolean showStroke,
            boolean showPosition, 
            double minThickness, 
            double maxThickness, 
            boolean showAbsolutePoints, 
            boolean showRADecCoords, 
            boolean flipX, 
            boolean flipY, 
            double orientOffset,
            double orientFactor) {
        // Derives the polygon by stroking the given curve with the given stroke value, then
        // delegates to the full constructor.
        this(curve, strokeValue, curve.getStrokedMDPolygon(strokeValue),
                unitScale, strokeMin, strokeMax, showPolygon, showStroke, 
                showPosition, minThickness, maxThickness,
                showAbsolutePoints, showRADecCoords, flipX, flipY,
                orientOffset, orientFactor
                );
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Creates every component, lays them out in a vertical split (canvas, stroke and zoom
        // controls on top, tabbed inspector below) and wires each control to its handler. Initial
        // values come from the integer mirrors and flags set by the constructor.
        splitPanel = new javax.swing.JSplitPane();
        graphicsPanel = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        canvasPanel = new MDCubicCurveThicknessCanvasPanel(curve, polygon, unitScale, getStrokeValue(), showPolygon, showAbsolutePoints, showRADecCoords);
        zoomSlider = new javax.swing.JSlider();
        zoomField = new javax.swing.JTextField();
        zoomLabel = new javax.swing.JLabel();
        strokeSlider = new javax.swing.JSlider();
        strokeField = new javax.swing.JTextField();
        strokeLabel = new javax.swing.JLabel();
        inspectorTabPanel = new javax.swing.JTabbedPane();
        curvePanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        curveTable = new javax.swing.JTable();
        rotationSlider = new javax.swing.JSlider();
        rotationField = new javax.swing.JTextField();
        thicknessSlider = new javax.swing.JSlider();
        thicknessField = new javax.swing.JTextField();
        rotationLabel = new javax.swing.JLabel();
        thicknessLabel = new javax.swing.JLabel();
        xField = new javax.swing.JTextField();
        yField = new javax.swing.JTextField();
        xLabel = new javax.swing.JLabel();
        yLabel = new javax.swing.JLabel();
        polygonPanel = new javax.swing.JPanel();
        openFileButton = new javax.swing.JButton();
        jScrollPane3 = new javax.swing.JScrollPane();
        pointsTable = new javax.swing.JTable();
        fromCurveButton = new javax.swing.JButton();
        fromCurveOutlineButton = new javax.swing.JButton();

        setLayout(new java.awt.GridBagLayout());

        // Puts the divider 300 pixels from the top, which gives the drawing area that much height
        // at start-up.
        splitPanel.setDividerLocation(300);
        splitPanel.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        splitPanel.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        graphicsPanel.setLayout(new java.awt.GridBagLayout());

        jScrollPane2.setViewportView(canvasPanel);

        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        graphicsPanel.add(jScrollPane2, gridBagConstraints1);

        // Zoom is in hundredths, so the maximum of 100000 allows scales up to 1000.
        zoomSlider.setMaximum(100000);
        zoomSlider.setValue(zoomIntValue);
        zoomSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                zoomSliderStateChanged(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 8.0;
        graphicsPanel.add(zoomSlider, gridBagConstraints1);

        // Shows the zoom as a scale factor, for example 1000 as "10".
        zoomField.setText(format.format((double) zoomIntValue / 100.0));
        zoomField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                zoomFieldFocusLost(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        graphicsPanel.add(zoomField, gridBagConstraints1);

        zoomLabel.setText("Zoom");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        graphicsPanel.add(zoomLabel, gridBagConstraints1);

        // The slider keeps its default 0–100 range, matching the stroke mapping, and both the
        // stroke slider and field are hidden and disabled when `showStroke` is false.
        strokeSlider.setValue(strokeIntValue);
        strokeSlider.setEnabled(showStroke);
        strokeSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                strokeSliderStateChanged(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 8.0;
        graphicsPanel.add(strokeSlider, gridBagConstraints1);
        strokeSlider.setVisible(showStroke);

        strokeField.setText(format.format(strokeValue*unitScale));
        strokeField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                strokeFieldFocusLost(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        graphicsPanel.add(strokeField, gridBagConstraints1);
        strokeField.setVisible(showStroke);

        strokeLabel.setText("Stroke");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        graphicsPanel.add(strokeLabel, gridBagConstraints1);
        strokeLabel.setVisible(showStroke);

        splitPanel.setLeftComponent(graphicsPanel);

        curvePanel.setLayout(new java.awt.GridBagLayout());

        curveTable.setModel(createCurveTableModel());
        jScrollPane1.setViewportView(curveTable);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 2.0;
        gridBagConstraints1.weighty = 1.0;
        curvePanel.add(jScrollPane1, gridBagConstraints1);

        // 3600 tenths of a degree covers one full turn from 0 to 360°.
        rotationSlider.setMaximum(3600);
        rotationSlider.setValue(rotationIntValue);
        rotationSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                rotationSliderStateChanged(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 8.0;
        curvePanel.add(rotationSlider, gridBagConstraints1);

        rotationField.setText(format.format((double) rotationIntValue / 10.0));
        rotationField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                rotationFieldFocusLost(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        curvePanel.add(rotationField, gridBagConstraints1);

        // The thickness slider spans `minThickness` to `maxThickness` in hundredths; the Swing
        // slider model clamps any starting value outside that range to the nearest end.
        thicknessSlider.setMaximum(getMaxIntThickness());
        thicknessSlider.setMinimum(getMinIntThickness());
        thicknessSlider.setValue(thicknessIntValue);
        thicknessSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                thicknessSliderStateChanged(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 8.0;
        curvePanel.add(thicknessSlider, gridBagConstraints1);

        thicknessField.setText(format.format((double) thicknessIntValue / 100.0));
        thicknessField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                thicknessFieldFocusLost(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        curvePanel.add(thicknessField, gridBagConstraints1);

        rotationLabel.setText("Orientation");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        curvePanel.add(rotationLabel, gridBagConstraints1);

        thicknessLabel.setText("Thickness");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        curvePanel.add(thicknessLabel, gridBagConstraints1);

        // The position is shown without `unitScale`, unlike the table values, and the handlers
        // read it back the same way.
        xField.setText(format.format(curve.getPosition().x));
        xField.setEnabled(showPosition);
        xField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                xFieldFocusLost(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        curvePanel.add(xField, gridBagConstraints1);
        xField.setVisible(showPosition);

        yField.setText(format.format(curve.getPosition().y));
        yField.setEnabled(showPosition);
        yField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                yFieldFocusLost(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        curvePanel.add(yField, gridBagConstraints1);
        yField.setVisible(showPosition);

        xLabel.setText("xCenter: ");
        xLabel.setEnabled(showPosition);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        curvePanel.add(xLabel, gridBagConstraints1);
        xLabel.setVisible(showPosition);

        yLabel.setText("yCenter: ");
        yLabel.setEnabled(showPosition);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        curvePanel.add(yLabel, gridBagConstraints1);
        yLabel.setVisible(showPosition);

        inspectorTabPanel.addTab("Curve", curvePanel);

        // The polygon tab is added only when `showPolygon` is set; the panel is still built so the
        // handlers can refer to its components.
        polygonPanel.setEnabled(showPolygon);

        polygonPanel.setLayout(new java.awt.GridBagLayout());

        openFileButton.setText("Open File...");
        openFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openFileButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        polygonPanel.add(openFileButton, gridBagConstraints1);

        pointsTable.setModel(createPolygonTableModel());
        jScrollPane3.setViewportView(pointsTable);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        polygonPanel.add(jScrollPane3, gridBagConstraints1);

        fromCurveButton.setText("From Curve Center");
        fromCurveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fromCurveButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        polygonPanel.add(fromCurveButton, gridBagConstraints1);

        fromCurveOutlineButton.setText("From Curve Outline");
        fromCurveOutlineButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fromCurveOutlineButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        polygonPanel.add(fromCurveOutlineButton, gridBagConstraints1);

        if (showPolygon) {
            inspectorTabPanel.addTab("Polygon", polygonPanel);
        }
        polygonPanel.setVisible(showPolygon);

        splitPanel.setRightComponent(inspectorTabPanel);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        add(splitPanel, gridBagConstraints1);

    }
    
    /**
     * Copies the slider value into `rotationIntValue` and syncs the field through
     * `updateRotation`. The `updatingRotation` flag stops this handler from reacting while
     * `updateRotation` itself moves the slider.
     */
    private void rotationSliderStateChanged(javax.swing.event.ChangeEvent evt) {
        if (!updatingRotation) {
            final int newSlideValue = rotationSlider.getValue();
            if (newSlideValue != rotationIntValue) {
                rotationIntValue = newSlideValue;
                updateRotation(rotationSlider);
            }
        }
    }
    
    /**
     * Parses the typed degrees into tenths, truncating so that 45.67 becomes 456. Text that cannot
     * be parsed is logged and the field is restored from the current stored value.
     */
    private void rotationFieldFocusLost(java.awt.event.FocusEvent evt) {
        if (!updatingRotation) {
            try {
                int newSlideValue =
                        (int) (Double.parseDouble(rotationField.getText()) * 10.0);
                if (newSlideValue != rotationIntValue) {
                    rotationIntValue = newSlideValue;
                    updateRotation(rotationField);
                }
            } catch (java.lang.NumberFormatException e) {
                LogSystem.log.error(e.getLocalizedMessage(), null);
                rotationField.setText(format.format((double) rotationIntValue / 10.0));
            }
        }
    }
    
    /**
     * Same pattern as the rotation slider, guarded by `updatingThickness`.
     */
    private void thicknessSliderStateChanged(javax.swing.event.ChangeEvent evt) {
        if (!updatingThickness) {
            final int newSlideValue = thicknessSlider.getValue();
            if (newSlideValue != thicknessIntValue) {
                thicknessIntValue = newSlideValue;
                updateThickness(thicknessSlider);
            }
        }
    }

    /**
     * Checks a thickness in display units against the configured limits and shows an information
     * dialog when it is out of range. Both limits themselves are accepted.
     */
    private boolean validateThickness(double thickness) {
        if ((thickness < minThickness) || (thickness > maxThickness)) {
            String message = "Width out of range  ["
                    + minThickness + "," + maxThickness + "]";
            JOptionPane.showMessageDialog(
                    this, message, "Info", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * An out-of-range or unparsable value restores the field from `thicknessIntValue`. The range
     * check runs only when the truncated value differs from the current one, so retyping the
     * current value never opens the dialog.
     */
    private void thicknessFieldFocusLost(java.awt.event.FocusEvent evt) {
        if (!updatingThickness) {
            try {
                final double newValue = Double.parseDouble(thicknessField.getText());
                int newSlideValue = (int)(newValue * 100.0);
                if (newSlideValue != thicknessIntValue) {
                    if (validateThickness(newValue)) {
                        thicknessIntValue = newSlideValue;
                        updateThickness(thicknessField);
                    } else {
                        thicknessField.setText(Double.toString(
                                (double) thicknessIntValue / 100.0));
                    }
                }
            } catch (java.lang.NumberFormatException e) {
                LogSystem.log.error(e.getLocalizedMessage(), null);
                thicknessField.setText(Double.toString(
                        (double) thicknessIntValue / 100.0));
            }
        }
    }
    
    /**
     * Same pattern as the rotation slider, guarded by `updatingZoom`.
     */
    private void zoomSliderStateChanged(javax.swing.event.ChangeEvent evt) {
        if (!updatingZoom) {
            final int newSlideValue = zoomSlider.getValue();
            if (newSlideValue != zoomIntValue) {
                zoomIntValue = newSlideValue;
                updateZoom(zoomSlider);
            }
        }
    }
    
    /**
     * Typing "2.5" gives 250, a scale of 2.5. Because the slider clamps values, a value above 1000
     * keeps its typed scale on the canvas but leaves the slider at its end.
     */
    private void zoomFieldFocusLost(java.awt.event.FocusEvent evt) {
        if (!updatingZoom) {
            try {
                int newSlideValue = (int)(Double.parseDouble(zoomField.getText()) * 100.0);
                if (newSlideValue != zoomIntValue) {
                    zoomIntValue = newSlideValue;
                    updateZoom(zoomField);
                }
            } catch (java.lang.NumberFormatException e) {
                LogSystem.log.error(e.getLocalizedMessage(), null);
                zoomField.setText(Double.toString((double) zoomIntValue / 100.0));
            }
        }
    }
    
    /**
     * Has no guard flag; it relies on every code path that moves the slider updating
     * `strokeIntValue` first, so the equality test stops a second recomputation.
     */
    private void strokeSliderStateChanged(javax.swing.event.ChangeEvent evt) {
        int stroke = strokeSlider.getValue();
        if (stroke != strokeIntValue) {
            strokeIntValue = stroke;
            strokeValue = calculateStrokeDoubleValue();
            strokeField.setText(format.format(strokeValue*unitScale));
            canvasPanel.setStrokeValue(strokeValue);
        }
    }
    
    /**
     * Converts the typed value back to curve units and clamps it to the stroke bounds; with bounds
     * 0.1–1.5 and scale 1, typing 3 shows "1.5" and uses 1.5. The slider follows the clamped
     * value, and the canvas is updated even when the value did not change.
     */
    private void strokeFieldFocusLost(java.awt.event.FocusEvent evt) {
        try {
            double stroke = Double.parseDouble(strokeField.getText())/unitScale;
            double newStroke = Math.max(stroke,strokeMinValue);
            newStroke = Math.min(newStroke,strokeMaxValue);
            if (newStroke != stroke) {
                strokeField.setText(format.format(newStroke*unitScale));
            }
            strokeValue = newStroke;
            int newSlideValue = calculateStrokeIntValue();
            if (newSlideValue != strokeIntValue) {
                strokeIntValue = newSlideValue;
                strokeSlider.setValue(strokeIntValue);
            }
            canvasPanel.setStrokeValue(strokeValue);
        } catch (NumberFormatException e) {
            LogSystem.log.error(e.getLocalizedMessage(), null);
            strokeField.setText(format.format(strokeValue*unitScale));
        }
    }
    
    /**
     * Replaces the polygon's parameters with those of the curve stroked at the current stroke
     * value, then rebuilds the points table. The new model needs the listener attached again.
     */
    private void fromCurveButtonActionPerformed(java.awt.event.ActionEvent evt) {
        MDPolygon newPolygon = curve.getStrokedMDPolygon(getStrokeValue());
        polygon.setParameters(newPolygon.getPosition(), 
                newPolygon.getOrientation(), 
                newPolygon.getRelativePoints());
        pointsTable.setModel(createPolygonTableModel());
        pointsTable.getModel().addTableModelListener(this);
        updateFromFields();
    }
    
    /**
     * Loads polygon points from a user-chosen file and places them at the origin with zero
     * orientation. `updateFromFields` runs even when the dialog is cancelled or the file is
     * missing, which redraws the canvas and notifies the observer.
     */
    private void openFileButtonActionPerformed(java.awt.event.ActionEvent evt) {
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
        chooser.setCurrentDirectory(new File("."));
        
        int returnVal = chooser.showOpenDialog(null);
        if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
            String theFile = chooser.getSelectedFile().toString();
            File inputFile = new File(theFile);
            
            if (inputFile.exists()) {
                PointsFileImporter importer = new PointsFileImporter();
                importer.readPointsFile(inputFile);
                ArrayList<java.awt.geom.Point2D.Double> points = importer.getPoints();
                // Copies the imported list into an array because `setParameters` takes an array of
                // points.
                java.awt.geom.Point2D.Double[] pointsVector = new java.awt.geom.Point2D.Double[points.size()];
                for (int i=0; i < pointsVector.length; i++) {
                    pointsVector[i] = points.get(i);
                }
                polygon.setParameters(new java.awt.geom.Point2D.Double(0.0, 0.0),
                        0.0, pointsVector);
                pointsTable.setModel(createPolygonTableModel());
                pointsTable.getModel().addTableModelListener(this);
            }
        }
        updateFromFields();
    }
    
    /**
     * Changes only the x coordinate and keeps the current y; the canvas coordinate centre follows
     * the new position. This handler does not go through `updateFromFields`, so it notifies the
     * observer itself.
     */
    private void xFieldFocusLost(java.awt.event.FocusEvent evt) {
        try {
            curve.setPosition(new java.awt.geom.Point2D.Double(
                    Double.parseDouble(xField.getText()), curve.getPosition().y));
            canvasPanel.setCoordCenter(curve.getPosition());
            if (observer != null) {
                observer.curveChanged();
            }
        } catch (NumberFormatException e) {
            LogSystem.log.error(e.getLocalizedMessage(), null);
            xField.setText(format.format(curve.getPosition().x));
        }
    }
    
    /**
     * Mirror of `xFieldFocusLost` for the y coordinate.
     */
    private void yFieldFocusLost(java.awt.event.FocusEvent evt) {
        try {
            curve.setPosition(new java.awt.geom.Point2D.Double(
                    curve.getPosition().x, Double.parseDouble(yField.getText())));
            canvasPanel.setCoordCenter(curve.getPosition());
            if (observer != null) {
                observer.curveChanged();
            }
        } catch (NumberFormatException e) {
            LogSystem.log.error(e.getLocalizedMessage(), null);
            yField.setText(format.format(curve.getPosition().y));
        }
    }

    /**
     * Same as `fromCurveButtonActionPerformed` but takes the curve's stroked outline instead.
     */
    private void fromCurveOutlineButtonActionPerformed(java.awt.event.ActionEvent evt) {
        MDPolygon newPolygon = curve.getStrokedOutlineMDPolygon(getStrokeValue());
        polygon.setParameters(newPolygon.getPosition(), 
                newPolygon.getOrientation(), 
                newPolygon.getRelativePoints());
        pointsTable.setModel(createPolygonTableModel());
        pointsTable.getModel().addTableModelListener(this);
        updateFromFields();
    }
    
    /**
     * Central commit step that rebuilds the curve's orientation and thickness from the integer
     * mirrors. For example, rotation 900 with offset 0 and factor 1 gives π/2 radians, and
     * thickness 80 with scale 1 gives 0.8. The polygon's absolute points are then written back
     * with the origin and zero orientation, so any position or rotation becomes part of the
     * points. Finally the canvas is redrawn and the observer, if one is set, is told about the
     * change.
     */
    private void updateFromFields() {
        double newOrientation = orientOffset + orientFactor *
                Math.toRadians(rotationIntValue / 10.0);
        double newThickness = thicknessIntValue / 100.0 / unitScale;
        
        curve.setParameters(curve.getPosition(),
                newOrientation, curve.getRelativePoints(), newThickness);
        polygon.setParameters(
                new java.awt.geom.Point2D.Double(0.0, 0.0),
                0.0, polygon.getAbsolutePoints());
        canvasPanel.update();
        if (observer != null) {
            observer.curveChanged();
        }
    }
    
    /**
     * Refreshes the rotation and thickness text and the curve table from the curve after outside
     * changes, then redraws. The sliders and the stored integer values are not touched here. The
     * rebuilt table model needs the listener attached again.
     */
    public void update() {
        double newRotationValue =  Math.toDegrees((curve.getOrientation() - orientOffset) / orientFactor);
        rotationField.setText(format.format(newRotationValue));
        thicknessField.setText(format.format(curve.getThickness()*unitScale));
        curveTable.setModel(createCurveTableModel());
        curveTable.getModel().addTableModelListener(this);
        canvasPanel.update();
    }
    
    /**
     * Sets the thickness of the arms of the curve.
     *
     * @param thickness new thickness of the arms.
     */
    public void setThickness(double thickness) {
        // Thickness is given in curve units and shown multiplied by `unitScale`.
        curve.setThickness(thickness);
        thicknessField.setText(format.format(curve.getThickness()*unitScale));
    }
    
    /**
     * This method is called when the content of the curve control points table
     * or of the polygon points table has been changed, and updates the edited
     * shapes accordingly.
     * @param e TableModelEvent received with the details of the changes.
     */
    public void tableChanged(javax.swing.event.TableModelEvent e) {
        // `getFirstRow` is used alone, so an event covering several rows applies only its first
        // row.
        int row = e.getFirstRow();
        int ctrlRow = row;                      // Flip points should update proper control point
        // With `flipX` the table rows are reversed, so row 0 edits control point index 3 and row 3
        // edits index 0.
        if (flipX) ctrlRow = 3 - row;
        int column = e.getColumn();
        javax.swing.table.TableModel model = (javax.swing.table.TableModel)e.getSource();
        if (pointsTable.getModel() == model ) {
            Object data = model.getValueAt(row, column);
            
            // Returns without any change for negative rows and for values that are not `Double`.
            if (row < 0) return;
            if (!(data instanceof Double)) return;
            // The point is changed in place, which only affects the polygon if `getRelativePoints`
            // returns its own array and not a copy.
            final java.awt.geom.Point2D.Double pointToChange =
                            polygon.getRelativePoints()[row];
            if (column == 0) {                      // Change in x
                pointToChange.x = ((Double)data) / unitScale;
                updateFromFields();
            } else if (column == 1) {               // Change in y
                pointToChange.y = ((Double)data) / unitScale;
                updateFromFields();
            }
        } else {
            Object data = model.getValueAt(row, column);

            // Column 0 holds the read-only labels; editable x and y are columns 1 and 2.
            if ((column < 1) || (row < 0)) return;
            if (!(data instanceof Double)) return;
            final java.awt.geom.Point2D.Double pointToChange =
                    curve.getRelativePoints()[ctrlRow];
            if (column == 1) {
                // Divides by `unitScale` to undo the scaling done when the table was built; with
                // scale 2, entering 10 stores 5.
                pointToChange.x = ((Double)data) / unitScale;
                updateFromFields();
            } else if (column == 2) {
                pointToChange.y = ((Double)data) / unitScale;
                updateFromFields();
            }
        }
    }
    
    /**
     * `rotationIntValue` is the orientation in tenths of a degree (0–3600 on the slider), and
     * `updatingRotation` is set while `updateRotation` syncs the controls.
     */
    private int rotationIntValue = 0;
    private boolean updatingRotation = false;
    
    /**
     * Syncs whichever control did not cause the change, then commits. The flag is raised first so
     * that moving the slider here does not re-enter `rotationSliderStateChanged`.
     */
    private void updateRotation(Component source) {
        updatingRotation = true;
        if (source == rotationSlider) {
            rotationField.setText(Double.toString((double) rotationIntValue / 10.0));
        } else {
            rotationSlider.setValue(rotationIntValue);
        }
        updateFromFields();
        updatingRotation = false;
    }
    
    /**
     * Thickness in hundredths of a display unit; the constructor overwrites this initial value.
     */
    private int thicknessIntValue = 63;
    private boolean updatingThickness = false;
    
    /**
     * Same sync-and-commit pattern as `updateRotation`, guarded by `updatingThickness`.
     */
    private void updateThickness(Component source) {
        updatingThickness = true;
        if (source == thicknessSlider) {
            thicknessField.setText(Double.toString((double) thicknessIntValue / 100.0));
        } else {
            thicknessSlider.setValue(thicknessIntValue);
        }
        updateFromFields();
        updatingThickness = false;
    }
    
    /**
     * `zoomIntValue` is in hundredths, so 1000 means scale 10. `strokeIntValue` is the stroke on
     * the 0–100 slider scale and is set by the constructor.
     */
    private int zoomIntValue = 1000;
    private boolean updatingZoom = false;
    private int strokeIntValue;
    
    /**
     * Syncs the other zoom control, applies the new canvas scale with the flip signs, then
     * commits. With zoom 250, unitScale 1 and flipY set, the scale is (2.5, −2.5).
     */
    private void updateZoom(Component source) {
        updatingZoom = true;
        if (source == zoomSlider) {
            zoomField.setText(Double.toString((double) zoomIntValue / 100.0));
        } else {
            zoomSlider.setValue(zoomIntValue);
        }
        double scale = zoomIntValue / 100.0;
        canvasPanel.setScale(new java.awt.geom.Point2D.Double(
                unitScale * (flipX ? -scale : scale), unitScale * (flipY ? -scale : scale)));
        updateFromFields();
        updatingZoom = false;
    }
    
    /**
     * Action to be done when the editor window is about to be closed in order
     * to validate any new changes still awaiting validation.
     */
    public void windowIsClosing() {
        // Runs every field's focus handler with a null event, which they do not use, so text still
        // being typed is committed before closing. The rotation, thickness and zoom handlers only
        // act when their truncated value differs from the stored one, but the stroke, x and y
        // handlers always re-apply their values, and x and y notify the observer.
        rotationFieldFocusLost((java.awt.event.FocusEvent) null);
        thicknessFieldFocusLost((java.awt.event.FocusEvent) null);
        zoomFieldFocusLost((java.awt.event.FocusEvent) null);
        strokeFieldFocusLost((java.awt.event.FocusEvent) null);
        xFieldFocusLost((java.awt.event.FocusEvent) null);
        yFieldFocusLost((java.awt.event.FocusEvent) null);
    }
    
    private MDCubicCurveThicknessCanvasPanel canvasPanel;
    private javax.swing.JPanel curvePanel;
    private javax.swing.JTable curveTable;
    private javax.swing.JButton fromCurveButton;
    private javax.swing.JButton fromCurveOutlineButton;
    private javax.swing.JPanel graphicsPanel;
    private javax.swing.JTabbedPane inspectorTabPanel;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JButton openFileButton;
    private javax.swing.JTable pointsTable;
    private javax.swing.JPanel polygonPanel;
    private javax.swing.JTextField rotationField;
    private javax.swing.JLabel rotationLabel;
    private javax.swing.JSlider rotationSlider;
    private javax.swing.JSplitPane splitPanel;
    private javax.swing.JTextField strokeField;
    private javax.swing.JLabel strokeLabel;
    private javax.swing.JSlider strokeSlider;
    private javax.swing.JTextField thicknessField;
    private javax.swing.JLabel thicknessLabel;
    private javax.swing.JSlider thicknessSlider;
    private javax.swing.JTextField xField;
    private javax.swing.JLabel xLabel;
    private javax.swing.JTextField yField;
    private javax.swing.JLabel yLabel;
    private javax.swing.JTextField zoomField;
    private javax.swing.JLabel zoomLabel;
    private javax.swing.JSlider zoomSlider;
    
}
