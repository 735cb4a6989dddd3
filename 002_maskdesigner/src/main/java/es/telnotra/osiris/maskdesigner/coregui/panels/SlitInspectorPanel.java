package es.telnotra.osiris.maskdesigner.coregui.panels;

import es.telnotra.osiris.maskdesigner.slits.CircularSlit;
import es.telnotra.osiris.maskdesigner.slits.CurvedSlit;
import es.telnotra.osiris.maskdesigner.slits.Slit;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Shows the panel of the slit selected in the slit table: a
 * {@link RectangularSlitPanel}, {@link CircularSlitPanel} or
 * {@link CurvedSlitPanel} according to the type of the slit.
 */
@SuppressWarnings("serial")
public class SlitInspectorPanel extends JPanel {

	/**
	 * The slit shown, null if none
	 */
	private Slit slit;

	/**
	 * The panel of the slit shown, null if none
	 */
	private SimpleSlitPanel slitPanel;

	private final JScrollPane scrollPane;

	private final JLabel noSlitLabel;

	public SlitInspectorPanel() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("Selected Slit"));
		setPreferredSize(new Dimension(420, 300));
		noSlitLabel = new JLabel("No slit selected", SwingConstants.CENTER);
		noSlitLabel.setName("noSlitLabel"); // NOI18N
		scrollPane = new JScrollPane(noSlitLabel);
		scrollPane.setName("slitScrollPane"); // NOI18N
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * @return the slit shown, null if none
	 */
	public Slit getSlit() {
		return slit;
	}

	/**
	 * Shows a new panel for the given slit; the panel of the former slit stops
	 * observing it. Pending edits reach the former slit through the focus loss
	 * of its field (windowIsClosing() is not called: it sets the spectra range
	 * again, which re-checks the slit and repeats the warnings of an invalid
	 * one on every change of row).
	 * 
	 * @param slit
	 *            the slit to show, null to show none
	 */
	public void setSlit(Slit slit) {
		if (slit == this.slit) {
			return;
		}
		if (this.slitPanel != null) {
			this.slit.deleteObserver(this.slitPanel);
			this.slitPanel = null;
		}
		this.slit = slit;
		if (slit == null) {
			setBorder(BorderFactory.createTitledBorder("Selected Slit"));
			scrollPane.setViewportView(noSlitLabel);
		} else {
			// a new panel for each slit: the panels bind some of their
			// controls to the first slit they show
			if (slit instanceof CurvedSlit) {
				slitPanel = new CurvedSlitPanel((CurvedSlit) slit, true);
			} else if (slit instanceof CircularSlit) {
				slitPanel = new CircularSlitPanel(slit, true);
			} else {
				slitPanel = new RectangularSlitPanel(slit, true);
			}
			slitPanel.setName("slitPanel"); // NOI18N
			setBorder(BorderFactory.createTitledBorder("Selected Slit: "
					+ slit.toString()));
			JPanel top = new JPanel(new BorderLayout());
			top.add(slitPanel, BorderLayout.NORTH);
			scrollPane.setViewportView(top);
		}
		revalidate();
		repaint();
	}
}
