/*
 * Slit panel for curved slits that embeds a cubic-curve thickness editor instead of separate
 * fields. The editor is created on the first observer update from the slit's reference shape. Its
 * step and limits come from a stroke length converted from focal-plane space to sky space.
 * Notifications from the slit push thickness and relative points into the editor while isUpdating
 * is set. The editor's curveChanged callback writes its curve back to the slit. Orientation is
 * read and written through the editor's curve.
 */
package es.telnotra.osiris.maskdesigner.coregui.panels;

import es.telnotra.osiris.maskdesigner.geometries.GeomSpace2D;
import es.telnotra.osiris.maskdesigner.parameters.ManufacturingParamStore;
import es.telnotra.osiris.maskdesigner.slits.CurvedSlit;
import es.telnotra.osiris.maskdesigner.slits.Slit;
import es.telnotra.osiris.mdshapes.MDCubicCurveThickness;
import es.telnotra.osiris.mdshapes.gui.MDCubicCurveEditorObserver;
import es.telnotra.osiris.mdshapes.gui.MDCubicCurveThicknessGUIPanel;

import java.awt.GridBagConstraints;
import java.awt.geom.Point2D;
import java.util.Observable;
import java.util.Observer;

public class CurvedSlitPanel extends SimpleSlitPanel implements Observer,
    MDCubicCurveEditorObserver {

  /**
   * Starts empty; no code in this panel reads or updates it.
   */
  private String lastThickness = "";
  /**
   * Stroke length in sky units, recomputed only when the slit changes; it defaults to 1 while no
   * slit is set.
   */
  private double lastStrokeValue = 1;
  private double strokeUnit = 3600;
  /**
   * Slit for which lastStrokeValue was computed; any other non-null slit triggers a recomputation.
   */
  private Slit lastSlit = null;

  // Converts the manufacturing stroke flatness from focal-plane space to sky space; cached per slit
  private double getStrokeValue() {
    if (slit != null && slit != lastSlit) {
      lastSlit = slit;
      GeomSpace2D originSpace = slit.getFpSpace();
      GeomSpace2D destSpace = slit.getSkySpace();
      Point2D.Double originStrokePoint = new Point2D.Double(
          ManufacturingParamStore.MANUFACTURING_STROKEMAXFLATNESS, 0);
      Point2D.Double originZeroPoint = new Point2D.Double(0, 0);
      // Both the stroke point and the origin are converted, and their distance is taken, so the
      // length does not depend on any offset between the two spaces.
      Point2D.Double strokePoint = destSpace.convert(originStrokePoint, originSpace);
      Point2D.Double zeroPoint = destSpace.convert(originZeroPoint, originSpace);
      lastStrokeValue = strokePoint.distance(zeroPoint);
      strokeUnit = 3600;
    }
    return lastStrokeValue;
  }
  
  /** Creates new form CurvedSlitPanel */
  public CurvedSlitPanel(CurvedSlit slit, boolean concreteSlit) {
    super(slit, concreteSlit);
  }

  /** Creates new form CurvedSlitPanel */
  public CurvedSlitPanel() {
    super();
  }

  public void setThicknessToField(double thickness) {
    mdCCPanel.setThickness(thickness);
  }

  public void setPointsToField(Point2D.Double[] points) {
    mdCCPanel.getCurve().setRelativePoints(points);
    mdCCPanel.update();
  }
  
  public void curveChanged() {
    ((CurvedSlit) slit).setCurve(mdCCPanel.getCurve());
  }

  public void windowIsClosing() {
    super.windowIsClosing();
    mdCCPanel.windowIsClosing();
  }

  public void update(Observable o, Object arg) {
    // The editor needs the slit's reference shape, so it is built on the first update. The
    // fiducial and orientation controls are hidden because the editor owns those settings.
    if (mdCCPanel == null) {
      initComponents();
      fiducialCheckBox.setVisible(false);
      orientField.setVisible(false);
      orientLabel.setVisible(false);
    }
    if (o == slit) {
      super.update(o, arg);
      // isUpdating marks the thickness and point writes below as programmatic refreshes, not user
      // edits.
      isUpdating = true;
      if (slit != null) {
        setThicknessToField(((CurvedSlit) slit).getThickness());
        // Points are passed relative to the curve, and setPointsToField redraws the editor
        // afterwards.
        setPointsToField(((CurvedSlit) slit).getCurve().getRelativePoints());
      }
      isUpdating = false;
    }
  }

    public void setOrientationToField(double orientation) {

      mdCCPanel.getCurve().setOrientation(orientation);
      mdCCPanel.update();
    }

    public double getOrientationFromField() {

      return mdCCPanel.getCurve().getOrientation();
    }

  private void initComponents() {
    // Passes the stroke length, its tenth and its triple together with the manufacturing thickness
    // limits. The negation of concreteSlit is also passed, and the remaining flags and the
    // 90-degree angle are fixed settings.
    mdCCPanel = new MDCubicCurveThicknessGUIPanel( (MDCubicCurveThickness) (slit.getReferenceGeometry().
        getDefinitionShape()), 
        getStrokeValue(),
        strokeUnit, 
        getStrokeValue()/10,
        getStrokeValue()*3, 
        false, 
        false, 
        false, 
        ManufacturingParamStore.MINIMUM_SLIT_THICKNESS_INARCSECS,
        ManufacturingParamStore.MAXIMUM_SLIT_THICKNESS_INARCSECS,
        !concreteSlit, 
        true,
        true, 
        false, 
        Math.toRadians(90), 
        -1);
    // Registers for curveChanged callbacks, which copy the edited curve into the slit.
    mdCCPanel.setObserver(this);
    mdCCPanel.setName("mdCCPanel");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 8;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    add(mdCCPanel, gridBagConstraints);

  }

    private MDCubicCurveThicknessGUIPanel mdCCPanel;

}
