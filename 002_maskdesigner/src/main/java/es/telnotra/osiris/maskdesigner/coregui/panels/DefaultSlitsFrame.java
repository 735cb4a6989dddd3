/*
 * Always-on-top window for choosing and editing the default slit of each shape. It holds one
 * rectangular, one circular and one curved slit, each shown in its own tab through a slit panel
 * built with concreteSlit false. A group of radio buttons mirrors the tabs: selecting a tab
 * selects the matching radio, and selecting a radio shows the matching tab. getDefaultSlit returns
 * the slit whose radio is selected. When curves are disabled in the parameter store, the curved
 * tab and radio are removed once construction is done.
 */
package es.telnotra.osiris.maskdesigner.coregui.panels;

import es.telnotra.osiris.maskdesigner.observation.Observation;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.maskdesigner.slits.CircularSlit;
import es.telnotra.osiris.maskdesigner.slits.CurvedSlit;
import es.telnotra.osiris.maskdesigner.slits.RectangularSlit;
import es.telnotra.osiris.maskdesigner.slits.Slit;
import es.telnotra.osiris.mdshapes.MDCubicCurveThickness;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;

public class DefaultSlitsFrame extends JFrame implements Observer {


	/** Creates new form DefaultSlitsFrame */
	public DefaultSlitsFrame(
		CircularSlit _circularSlit,
		RectangularSlit _rectangularSlit,
		CurvedSlit _curvedSlit) {
		// The slits are stored before initComponents because the panels are created from them
		// there.
		circularSlit = _circularSlit;
		rectangularSlit = _rectangularSlit;
		curvedSlit = _curvedSlit;
		initComponents();
        // Only the curved tab and its radio are removed from view; curvRadio stays in the button
        // group and the curved slit still exists.
        if(!MaskDesignerParamStore.isCurveActive){
          typeTabPanel.remove(curvPanel);
          typeSelPanel.remove(curvRadio);
        }
        
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
    java.awt.GridBagConstraints gridBagConstraints;

    defaultTypeRadio = new javax.swing.ButtonGroup();
    typeTabPanel = new javax.swing.JTabbedPane();
    // Each panel receives its slit and false for concreteSlit.
    rectPanel = new es.telnotra.osiris.maskdesigner.coregui.panels.RectangularSlitPanel(rectangularSlit,false);
    circPanel = new es.telnotra.osiris.maskdesigner.coregui.panels.CircularSlitPanel(circularSlit,false);
    curvPanel = new es.telnotra.osiris.maskdesigner.coregui.panels.CurvedSlitPanel(curvedSlit,false);
    typeSelPanel = new javax.swing.JPanel();
    rectRadio = new javax.swing.JRadioButton();
    curvRadio = new javax.swing.JRadioButton();
    circRadio = new javax.swing.JRadioButton();

    setTitle("Default Slit Configuration");
    setAlwaysOnTop(true);
    setName("Form"); // NOI18N
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        formWindowClosing(evt);
      }
    });
    getContentPane().setLayout(new java.awt.GridBagLayout());

    // typeChangeable is a constant true, so the tab pane stays enabled.
    typeTabPanel.setEnabled(typeChangeable);
    typeTabPanel.setName("typeTabPanel"); // NOI18N
    typeTabPanel.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        typeTabPanelStateChanged(evt);
      }
    });

    rectPanel.setName("rectPanel"); // NOI18N
    typeTabPanel.addTab("Rectangular", rectPanel);

    circPanel.setName("circPanel"); // NOI18N
    typeTabPanel.addTab("Circular", circPanel);

    curvPanel.setEnabled(false);
    curvPanel.setName("curvPanel"); // NOI18N
    typeTabPanel.addTab("Curved", curvPanel);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    getContentPane().add(typeTabPanel, gridBagConstraints);

    typeSelPanel.setName("typeSelPanel"); // NOI18N
    typeSelPanel.setLayout(new java.awt.GridBagLayout());

    defaultTypeRadio.add(rectRadio);
    // Rect starts selected, matching the first tab added.
    rectRadio.setSelected(true);
    rectRadio.setText("Rect");
    rectRadio.setName("rectRadio"); // NOI18N
    rectRadio.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        rectRadioStateChanged(evt);
      }
    });

    // Radio columns are Rect 0, Circ 1 and Curv 2, although Curv is added before Circ.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    typeSelPanel.add(rectRadio, gridBagConstraints);

    defaultTypeRadio.add(curvRadio);
    curvRadio.setText("Curv");
    curvRadio.setName("curvRadio"); // NOI18N
    curvRadio.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        curvRadioStateChanged(evt);
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    typeSelPanel.add(curvRadio, gridBagConstraints);

    defaultTypeRadio.add(circRadio);
    circRadio.setText("Circ");
    circRadio.setName("circRadio"); // NOI18N
    circRadio.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        circRadioStateChanged(evt);
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    typeSelPanel.add(circRadio, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    getContentPane().add(typeSelPanel, gridBagConstraints);

    pack();
  }

	/**
	 * Maps the visible tab to its radio; a component matching no panel leaves the radios
	 * unchanged.
	 */
	private void typeTabPanelStateChanged(javax.swing.event.ChangeEvent evt) {
		java.awt.Component selectedPanel = typeTabPanel.getSelectedComponent();
		if(selectedPanel == circPanel)
		  circRadio.setSelected(true);
		else if(selectedPanel == rectPanel)
		  rectRadio.setSelected(true);
		else if (selectedPanel == curvPanel )
		  curvRadio.setSelected(true);
	}

	/**
	 * A button's change listener fires on any change of its model state, so each handler checks
	 * isSelected before switching tabs.
	 */
	private void rectRadioStateChanged(javax.swing.event.ChangeEvent evt) {
	  if(rectRadio.isSelected())
	    typeTabPanel.setSelectedComponent(rectPanel);
	}

	private void curvRadioStateChanged(javax.swing.event.ChangeEvent evt) {
	  if(curvRadio.isSelected())
	    typeTabPanel.setSelectedComponent(curvPanel);
	}

	private void circRadioStateChanged(javax.swing.event.ChangeEvent evt) {
		if(circRadio.isSelected())
	    typeTabPanel.setSelectedComponent(circPanel);
	}
	
	private void formWindowClosing(java.awt.event.WindowEvent evt) {
	}

	public void update(Observable o, Object arg) {
		if (o == circularSlit){
		}
		else if (o == rectangularSlit){
		} else if (o == curvedSlit){
		} 
	}
	
	private int selectionIndex=0;
	
	/**
	 * Checked in the order rect, circ, curv; with none selected it falls back to the rectangular
	 * slit.
	 */
	public Slit getDefaultSlit(){
		if(rectRadio.isSelected())
	    return rectangularSlit;
	  if(circRadio.isSelected())
	    return circularSlit;
	  if(curvRadio.isSelected())
	    return curvedSlit;
	  return rectangularSlit;
	}

  private MDCubicCurveThickness getCurvedSlitShape() {
    
    if(curvedSlit!=null){
      // Returns the curved slit's defining shape in sky space, or null when there is no curved
      // slit.
      return (MDCubicCurveThickness) curvedSlit.getSkyGeometry().getDefinitionShape();
    }
    return null;
  }

  /**
   * Each slit receives the offset observation first and the main observation second, in the same
   * order for all three.
   */
  public void setObservation(Observation obs,
      Observation offsetObs) {
    rectangularSlit.setOffsetObservation(offsetObs);
    circularSlit.setOffsetObservation(offsetObs);
    curvedSlit.setOffsetObservation(offsetObs);
    rectangularSlit.setObservation(obs);
    circularSlit.setObservation(obs);
    curvedSlit.setObservation(obs);
    
  }
	
	private javax.swing.ButtonGroup defaultTypeRadio;
	private es.telnotra.osiris.maskdesigner.coregui.panels.CircularSlitPanel circPanel;
	private javax.swing.JRadioButton circRadio;
	private es.telnotra.osiris.maskdesigner.coregui.panels.CurvedSlitPanel curvPanel;
	private javax.swing.JRadioButton curvRadio;
	private es.telnotra.osiris.maskdesigner.coregui.panels.RectangularSlitPanel rectPanel;
	private javax.swing.JRadioButton rectRadio;
	private javax.swing.JPanel typeSelPanel;
	private javax.swing.JTabbedPane typeTabPanel;
	/**
	 * The three slits edited by the panels; getDefaultSlit returns one of them and setObservation
	 * updates all three.
	 */
	private CircularSlit circularSlit;
	private RectangularSlit rectangularSlit;
	private CurvedSlit curvedSlit;
	final private boolean typeChangeable = true;
}
