package es.telnotra.osiris.maskdesigner.coregui.debug;

import es.telnotra.osiris.maskdesigner.coregui.geomeditor.DeviceEditor;
import es.telnotra.osiris.maskdesigner.coregui.geomeditor.GeomSlitEditor;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * The "Extra" window of the development copies: the sky, mask and detector
 * geometries of the observation, of the offset observation and of the
 * selected slit and its derived devices. The main view sets the devices of
 * the layers; a layer without device hides itself.
 */
@SuppressWarnings("serial")
public class DebugFrame extends JFrame {

	public final DeviceEditor observationLayer = new DeviceEditor(false, true, true, true);
	public final DeviceEditor maskLayer = new DeviceEditor(false, true, true, true);
	public final DeviceEditor detectorLayer = new DeviceEditor(false, true, true, true);
	public final DeviceEditor offsetObsLayer = new DeviceEditor(false, true, true, true);
	public final DeviceEditor offsetMaskLayer = new DeviceEditor(false, true, true, true);
	public final DeviceEditor offsetDetectorLayer = new DeviceEditor(false, true, true, true);
	/** The selected slit, editable as in the main view */
	public final GeomSlitEditor slitLayer = new GeomSlitEditor();
	public final DeviceEditor offsetSlitLayer = new DeviceEditor(false, true, true, true);
	public final DeviceEditor wcSlitLayer = new DeviceEditor(false, true, true, true);
	public final DeviceEditor manufSlitLayer = new DeviceEditor(false, true, true, true);

	public DebugFrame() {
		setTitle("Extra");
		setName("debugFrame"); // NOI18N
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		JTabbedPane tabs = new JTabbedPane();
		tabs.setName("debugTabs"); // NOI18N
		tabs.addTab("Observation", tab(observationLayer, maskLayer, detectorLayer));
		tabs.addTab("Slit", tab(slitLayer, wcSlitLayer, manufSlitLayer));
		tabs.addTab("Offset", tab(offsetObsLayer, offsetMaskLayer,
				offsetDetectorLayer, offsetSlitLayer));
		getContentPane().add(tabs);
		setSize(900, 700);
	}

	/**
	 * Stacks the layers in a scrollable tab. Each layer gets its own JPanel,
	 * the one it leaves and rejoins when its device is unset and set again.
	 */
	private static JScrollPane tab(DeviceEditor... layers) {
		JPanel column = new JPanel();
		column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
		for (DeviceEditor layer : layers) {
			JPanel holder = new JPanel(new BorderLayout());
			holder.add(layer);
			column.add(holder);
		}
		JPanel top = new JPanel(new BorderLayout());
		top.add(column, BorderLayout.NORTH);
		return new JScrollPane(top);
	}
}
