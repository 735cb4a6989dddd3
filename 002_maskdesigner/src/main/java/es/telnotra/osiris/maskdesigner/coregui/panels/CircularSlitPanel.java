/*
 * Slit panel for circular slits that adds a radius row below the inherited fields. The field shows
 * arcseconds while the slit stores degrees, so values are multiplied by 3600 going out and divided
 * by 3600 coming in. The row is built lazily on the first observer update. Later notifications
 * from the slit refill the field while isUpdating is set, so the focus listener ignores them.
 * Losing focus, or closing the window, parses and range-checks the text and writes a changed
 * radius back to the slit, restoring lastRadius when the input is invalid.
 */
package es.telnotra.osiris.maskdesigner.coregui.panels;

import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.parameters.ManufacturingParamStore;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.maskdesigner.slits.CircularSlit;
import es.telnotra.osiris.maskdesigner.slits.Slit;

import java.awt.GridBagConstraints;
import java.awt.event.FocusEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class CircularSlitPanel extends SimpleSlitPanel implements Observer {
	
	/**
	 * Text last shown or accepted in the radius field; it detects unchanged input and is restored
	 * after invalid input.
	 */
	private String lastRadius;
	
	public void setRadiusToField(double radius) {
		// Example: a radius of 0.0005 degrees becomes 1.8 arcsecs before formatting.
		radiusField.setText( numFormat.format(radius*3600.0) );
		lastRadius = radiusField.getText();
	}
	
	public double getRadiusFromField() {
		double radiusInArcsecs;
    	try{
    		radiusInArcsecs =  Double.parseDouble( radiusField.getText() );
    	} catch (NumberFormatException e) {
        LogSystem.log.error(e.getLocalizedMessage(),null);
        String message = "The radius value for the slit must be a valid double.\n" +
          "The value will be reset to the previous value";
        LogSystem.log.warn(message,null);
        radiusField.setText(lastRadius);
        // On unparsable text the field is reset and the previous text is parsed instead.
        radiusInArcsecs = Double.parseDouble( lastRadius);
      }
		// Converts back to degrees, so 1.8 arcsecs returns 0.0005.
		return radiusInArcsecs/3600.0;
	}


  /** Creates new form CircSlitPanel */
  public CircularSlitPanel(Slit slit, boolean concreteSlit) {
    super(slit, concreteSlit);
  }

  /** Creates new form CircularSlitPanel */
  public CircularSlitPanel() {
    super();
  }
  
  public void update(Observable o, Object arg) {
    // The radius row does not exist before the first update, so it is built here, and the
    // orientation row is hidden for a circle.
    if (radiusField == null){
      initComponents2();
      orientField.setVisible(false);
      orientLabel.setVisible(false);
    }
    // Only notifications from the current slit refresh the field, and isUpdating makes the focus
    // handler ignore this programmatic change.
    if (o == slit){
      super.update(o,arg);
      isUpdating = true;

      if (slit!=null) {
        setRadiusToField(((CircularSlit)slit).getRadius());
      }
      else {
        radiusField.setText("--");
        lastRadius = radiusField.getText();
      }
      isUpdating = false;
    }
  }

  private void initComponents2() {
	  radiusLabel = new JLabel();
	  radiusField = new JTextField();
	  setFiducialToField(false);

	  radiusLabel.setText("Radius(arcsecs):");
	  radiusLabel.setName("radiusLabel");
	  GridBagConstraints gridBagConstraints = new GridBagConstraints();
	  gridBagConstraints.gridx = 0;
	  gridBagConstraints.gridy = 3;
	  gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	  gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	  gridBagConstraints.weightx = 1.0;
	  add(radiusLabel, gridBagConstraints);

	  radiusField.setName("radiusField");
	  radiusField.addFocusListener(new java.awt.event.FocusAdapter() {
	    public void focusLost(java.awt.event.FocusEvent evt) {
	      radiusFieldFocusLost(evt);
	    }
	  });

	  gridBagConstraints = new GridBagConstraints();
	  gridBagConstraints.gridx = 1;
	  gridBagConstraints.gridy = 3;
	  gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	  gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	  gridBagConstraints.weightx = 1.0;
	  add(radiusField, gridBagConstraints);
  }
  
  private void initComponents() {
    radiusLabel = new JLabel();
    radiusField = new JTextField();
    setFiducialToField(false);

    radiusLabel.setText("Radius(arcsecs):");
    radiusLabel.setName("radiusLabel");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    add(radiusLabel, gridBagConstraints);

    radiusField.setName("radiusField");
    radiusField.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusLost(java.awt.event.FocusEvent evt) {
        radiusFieldFocusLost(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    add(radiusField, gridBagConstraints);
  }

  /**
   * After the inherited adjustment, clamps the slit's radius into the fiducial or ordinary range,
   * comparing in arcsecs and storing back in degrees.
   */
  protected void adjustSizes(boolean fiducial) {
	double minRadius;
	double maxRadius;
	super.adjustSizes(fiducial);
	if (fiducial) {
		minRadius = ManufacturingParamStore.MINIMUM_FIDUCIAL_SLIT_RADIUS_INARCSECS;
		maxRadius = ManufacturingParamStore.MAXIMUM_FIDUCIAL_SLIT_RADIUS_INARCSECS;
	} else {
		minRadius = ManufacturingParamStore.MINIMUM_SLIT_RADIUS_INARCSECS;
		maxRadius = ManufacturingParamStore.MAXIMUM_SLIT_RADIUS_INARCSECS;
	}//end-else
	double radius = (((CircularSlit)slit).getRadius()*3600.0);
	if (radius < minRadius) {
		((CircularSlit)slit).setRadius(minRadius/3600.0);
	} else if (radius > maxRadius) {
		((CircularSlit)slit).setRadius(maxRadius/3600.0);
	} //end-else
  } 
  
  private boolean validateRadius(double radius, boolean fiducial) {
		double radiusInArcsecs = radius * 3600.0;
		double minRadius;
		double maxRadius;
		if (fiducial) {
			minRadius = ManufacturingParamStore.MINIMUM_FIDUCIAL_SLIT_RADIUS_INARCSECS;
			maxRadius = ManufacturingParamStore.MAXIMUM_FIDUCIAL_SLIT_RADIUS_INARCSECS;
		} else {
			minRadius = ManufacturingParamStore.MINIMUM_SLIT_RADIUS_INARCSECS;
			maxRadius = ManufacturingParamStore.MAXIMUM_SLIT_RADIUS_INARCSECS;
		} //end-else
		// Bounds are inclusive, and a NaN radius fails because both comparisons are false.
		if (!(radiusInArcsecs >= minRadius && radiusInArcsecs <= maxRadius)) {
			String message = MaskDesignerParamStore.msgWrongSlitRadius + 
				" [" + minRadius + "," + maxRadius + "]";
			LogSystem.log.info(message,this);
			return false;
		} else { 
			return true;
		} 
	}
  
  public void windowIsClosing() {
	super.windowIsClosing();
	// Applies any pending radius edit on close as if the field had lost focus; the event argument
	// is not used.
	radiusFieldFocusLost(null);
  }  
  
  
  private void radiusFieldFocusLost(FocusEvent evt) {
	// Skips during a programmatic refresh, when no slit is set, or when the text matches the last
	// value (ignoring case).
	if (isUpdating) {return;}
	if (slit == null) {return;}
	if (lastRadius.equalsIgnoreCase(radiusField.getText())) {return;}
		double radius  = getRadiusFromField();
		boolean fiducial = fiducialCheckBox.isSelected();
		if (validateRadius(radius, fiducial)) {
			lastRadius = radiusField.getText();
			// The slit is written only when the parsed degrees differ from its current radius.
			if (radius != ((CircularSlit)slit).getRadius()) {
				((CircularSlit)slit).setRadius(radius);
			} 
		} else {
			radiusField.setText(lastRadius);
		} 
  }

  private javax.swing.JTextField radiusField;
  private javax.swing.JLabel radiusLabel;
}
