package es.telnotra.osiris.maskdesigner.coregui;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The About dialog of the application. Built with the splash flag it is the
 * undecorated window shown by {@link MDCoreGUIApp#main(String[])} while the
 * application starts, closed by {@link MDCoreGUIApp#startup()}.
 */
@SuppressWarnings("serial")
public class MDCoreGUIAboutBox extends JDialog {

	/**
	 * The bundle with the application title and version, read also before the
	 * application is launched
	 */
	private static final String APP_BUNDLE = "es/telnotra/osiris/maskdesigner/coregui/resources/MDCoreGUIApp";
	/**
	 * The bundle with the texts of this dialog
	 */
	private static final String ABOUT_BUNDLE = "es/telnotra/osiris/maskdesigner/coregui/resources/MDCoreGUIAboutBox";

	/**
	 * true when the dialog is the start-up splash
	 */
	private final boolean splash;

	/**
	 * Creates the About dialog
	 * 
	 * @param parent
	 *            the main frame of the application
	 */
	public MDCoreGUIAboutBox(Frame parent) {
		this(parent, false);
	}

	/**
	 * Creates the About dialog or the start-up splash. Neither is modal, so
	 * showing the splash does not block the launch of the application.
	 * 
	 * @param parent
	 *            the main frame of the application, null for the splash
	 * @param splash
	 *            true to build the splash: no decorations and no Close
	 *            button
	 */
	public MDCoreGUIAboutBox(Frame parent, boolean splash) {
		super(parent, false);
		this.splash = splash;
		initComponents();
	}

	/**
	 * Closes the dialog (the Close button; startup() for the splash)
	 */
	public void closeAboutBox() {
		dispose();
	}

	private void initComponents() {
		ResourceBundle appBundle = ResourceBundle.getBundle(APP_BUNDLE);
		ResourceBundle bundle = ResourceBundle.getBundle(ABOUT_BUNDLE);
		String appTitle = appBundle.getString("Application.title");

		setName("aboutBox"); // NOI18N
		setTitle(bundle.getString("title") + " " + appTitle);
		setResizable(false);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		if (this.splash) {
			setUndecorated(true);
		}

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(12, 16, 12, 16)));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 8, 2);

		JLabel appTitleLabel = new JLabel(appTitle);
		appTitleLabel.setFont(appTitleLabel.getFont().deriveFont(Font.BOLD,
				appTitleLabel.getFont().getSize2D() + 6));
		appTitleLabel.setName("appTitleLabel"); // NOI18N
		panel.add(appTitleLabel, c);

		JLabel appDescLabel = new JLabel(bundle.getString("appDescLabel.text"));
		appDescLabel.setName("appDescLabel"); // NOI18N
		panel.add(appDescLabel, c);

		c.gridwidth = 1;
		c.insets = new Insets(2, 2, 2, 8);
		JLabel versionLabel = new JLabel(bundle.getString("versionLabel.text"));
		versionLabel.setFont(versionLabel.getFont().deriveFont(Font.BOLD));
		versionLabel.setName("versionLabel"); // NOI18N
		c.gridy = 2;
		panel.add(versionLabel, c);
		JLabel appVersionLabel = new JLabel(appBundle.getString("Application.version"));
		appVersionLabel.setName("appVersionLabel"); // NOI18N
		c.gridx = 1;
		panel.add(appVersionLabel, c);

		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 2;
		c.insets = new Insets(12, 2, 2, 2);
		if (this.splash) {
			JLabel splashLabel = new JLabel(bundle.getString("splashLabel.text"));
			splashLabel.setName("splashLabel"); // NOI18N
			panel.add(splashLabel, c);
		} else {
			JButton closeButton = new JButton(bundle.getString("closeButton.text"));
			closeButton.setName("closeButton"); // NOI18N
			closeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					closeAboutBox();
				}
			});
			c.anchor = GridBagConstraints.EAST;
			panel.add(closeButton, c);
			getRootPane().setDefaultButton(closeButton);
		}

		getContentPane().add(panel);
		pack();
	}
}
