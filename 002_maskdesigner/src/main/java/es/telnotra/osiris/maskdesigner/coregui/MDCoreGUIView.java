/*
 * Builds and drives the main window of the mask-design application: a slit table with action
 * buttons, a slit geometry tab, a slit inspector, a menu bar and a status bar, wired to the
 * running MDCoreGUIApp. Menu items and buttons get their behaviour from the framework ActionMap,
 * which finds each @Action method here by its name. Selecting a table row goes through
 * rowSelected, which updates the inspector, the slit layers and, when asked, the application's
 * current slit. Observations and slits passed in are also sent to the layers of a separate
 * DebugFrame. After each change in project state, refreshValidUserActions switches menu items on
 * or off, and bindings make the buttons follow those items.
 */
package es.telnotra.osiris.maskdesigner.coregui;

import es.telnotra.osiris.maskdesigner.coregui.debug.DebugFrame;
import es.telnotra.osiris.maskdesigner.coregui.geomeditor.GeomSlitEditor;
import es.telnotra.osiris.maskdesigner.coregui.handlers.SlitHandler;
import es.telnotra.osiris.maskdesigner.coregui.panels.LayerActivationPanel;
import es.telnotra.osiris.maskdesigner.coregui.panels.SlitInspectorPanel;
import es.telnotra.osiris.maskdesigner.log.LogClientView;
import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.observation.Observation;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.maskdesigner.slits.ManufacturingSlit;
import es.telnotra.osiris.maskdesigner.slits.OffsetSlit;
import es.telnotra.osiris.maskdesigner.slits.Slit;
import es.telnotra.osiris.maskdesigner.slits.WCSlit;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

/**
 * The application's main frame.
 */
public class MDCoreGUIView extends FrameView implements LogClientView {

    /**
     * Listens to the slit table's selection model and sends the final selection of each user
     * change to rowSelected with notifyApp true. It reads the outer view's forcedChange flag, so a
     * selection made by selectRow is skipped here.
     */
    private class SlitTableRowListener implements ListSelectionListener {

        private final MDCoreGUIView view;

        public SlitTableRowListener(MDCoreGUIView mainView) {

            this.view = mainView;
        }


        /**
         * While forcedChange is true the event is ignored, because selectRow has already called
         * rowSelected itself with notifyApp false.
         */
        @Override
        public void valueChanged(ListSelectionEvent event) {
            if(!forcedChange){
                // Swing sends a series of adjusting events during a mouse drag. Only the last,
                // non-adjusting event is handled, so rowSelected runs once per change.
                if (event.getValueIsAdjusting()) {
                    return;
                }
                // getSelectedRow returns -1 when the selection is empty, and rowSelected treats
                // any negative row as "no slit selected".
                view.rowSelected(view.slitTable.getSelectedRow(), true);
            }
        }
    }

    /**
     * Table model for the slit list. Rows are added and removed through addedSlit and removedSlit,
     * and rowSelected reads handlers back from it by row index.
     */
    private SlitListModel slitTableModel;
    private Observation observation;
    private Observation offsetObs;
    /**
     * True only while selectRow is making a selection in code. It tells SlitTableRowListener not
     * to treat that change as a user click.
     */
    private boolean forcedChange;
    /**
     * Created in the constructor and re-created on demand by the Extra button. setObservation,
     * setOffsetObservation and setSlitToObserveAsDebug all push data into its layers.
     */
    private DebugFrame debugFrame;
    /**
     * Read from the resource bundle in the constructor and reused by setLoadedFileName to rebuild
     * the window title.
     */
    private String appTitle;
    private String appVersion;

    /**
     * Selects a row from code, for example when the application chooses a slit itself. The flag
     * blocks the listener so the application is not told again, and rowSelected(row, false)
     * updates only the view. The result is always true.
     */
    public boolean selectRow(int row) {
        forcedChange = true;
        slitTable.getSelectionModel().setSelectionInterval(row, row);
        // getCellRect for column 0 with spacing included gives the row's area, and scrolling to it
        // keeps the selected row in view in the scroll pane.
        slitTable.scrollRectToVisible(slitTable.getCellRect(row, 0, true));
        rowSelected(row, false);
        // Cleared only after rowSelected returns, so any selection event fired during the update
        // is still ignored.
        forcedChange = false;
        return true;
    }

    /**
     * The order matters. The model must exist before initComponents hands it to the table. Texts
     * set after initComponents override those that setAction takes from each action.
     * refreshValidUserActions runs last, once every item and the debug frame exist.
     */
    public MDCoreGUIView(SingleFrameApplication app) {
        super(app);
        slitTableModel = new SlitListModel();
        forcedChange = false;

        // Builds every component and binding. The fields used below stay null until this call.
        initComponents();
        borrButton.setText("Delete Slit");
        skyButton.setText("Sky Editor");
        this.bitmapButton.setText("Detector Editor");
        this.maskEditorButton.setText("Mask Editor");
        this.offsetButton.setText("Offset Viewer");
        this.masksVisualizerButton.setText("Masks Preview");

        // Labels are built from the extension constants in MaskDesignerParamStore, upper-cased.
        // For an extension "abc" the item would read "New ABC".
        this.newMDPMenuItem.setText("New " + MaskDesignerParamStore.mdpExtension.toUpperCase());
        this.loadMDPMenuItem.setText("Load " + MaskDesignerParamStore.mdpExtension.toUpperCase());
        devNewMDPMenuItem.setText("[DEV]New " + MaskDesignerParamStore.mdpExtension.toUpperCase());
        devLoadMDPMenuItem.setText("[DEV]Load " + MaskDesignerParamStore.mdpExtension.toUpperCase());
        this.importTgtMenuItem.setText("Import Targets");
        this.exportTgtMenuItem.setText("Export Targets");
        saveMDPMenuItem.setText("Save " + MaskDesignerParamStore.mdpExtension.toUpperCase());
        genMDFMenuItem.setText("Generate " + MaskDesignerParamStore.mdfExtension.toUpperCase());
        saveMDFXMenuItem.setText("Save " + MaskDesignerParamStore.mdfxExtension.toUpperCase() + " "
                + MaskDesignerParamStore.cdfxExtension.toUpperCase());
        saveCDFXMenuItem.setText("Save " + MaskDesignerParamStore.cdfxExtension.toUpperCase());
        loadMDFMenuItem.setText("Load " + MaskDesignerParamStore.mdfExtension.toUpperCase());
        this.configMenu.setText("Configuration");
        this.opmsMenuItem.setText("Config Obs");
        this.configMenuItem.setText("Project Options");
        this.defaultSlitsMenuItem.setText("Config Default Slits");

        this.optionsMenu.setText("Options");
        this.windowMenu.setText("Window");
        this.jSkyEditorMenuItem.setText("Sky Editor");
        this.jSkyOffsetMenuItem.setText("Offset Editor");
        this.preImagingEditorMenuItem.setText("Detector Editor");
        this.maskEditorMenuItem.setText("Mask Editor");
        maskVisualizerMenuItem.setText("Masks Preview");
        layersMenuItem.setText("Layers Act.");
        // The layers button and menu item stay hidden from here on. refreshValidUserActions later
        // shows or hides only the layer panel, by whether a project is loaded.
        layersMenuItem.setVisible(false);
        layersButton.setVisible(false);
        this.layerPanel.setEnabled(false);
        this.layerPanel.setVisible(false);
        debugPanelButton.setText("Extra");
        devImportPolyMenuItem.setText("[Dev] Import Poly DAT");
        devExportPolyMenuItem.setText("[Dev] Export Poly XML");
        // Left align table cell text
        DefaultTableCellRenderer leftRenderer = (DefaultTableCellRenderer)slitTable.getCellRenderer(0, 0);
        leftRenderer.setHorizontalAlignment(SwingConstants.LEFT);
        // status bar initialization - message timeout, idle icon and busy animation, etc
        ResourceMap resourceMap = getResourceMap();
        // Milliseconds a status message stays before messageTimer clears it. Read from the
        // framework resource map for this view.
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        messageTimer = new Timer(messageTimeout, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        // Title and version come from this bundle path, which is separate from the resource map
        // used for the status bar.
        ResourceBundle bundle = ResourceBundle.getBundle("es/telnotra/osiris/maskdesigner/coregui/resources/MDCoreGUIApp");
        appTitle = bundle.getString("Application.title");
        appVersion = bundle.getString("Application.version");

        // Shows the plain title. setLoadedFileName later rebuilds it with the loaded file name in
        // front.
        getFrame().setTitle(appTitle + " v" + appVersion);
        // One-shot timer. Each "message" event restarts it, so the label clears messageTimeout ms
        // after the latest task message.
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // Loads exactly busyIcons.length (15) icons, keyed "StatusBar.busyIcons[0]" up to "[14]".
        // busyIcons is a field initializer, so the array already exists when the constructor body
        // runs.
        for(int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Steps through the frames in a loop: from index 14, (14 + 1) % 15 gives 0, back
                // to the first frame.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        statusAnimationLabel.setIcon(idleIcon);
        progressBar.setVisible(false);
        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        taskMonitor.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    // A second "started" while the animation already runs keeps the current frame
                    // and does not reset the index.
                    if (!busyIconTimer.isRunning()) {
                        statusAnimationLabel.setIcon(busyIcons[0]);
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    busyIconTimer.stop();
                    statusAnimationLabel.setIcon(idleIcon);
                    progressBar.setVisible(false);
                    progressBar.setValue(0);
                } else if ("message".equals(propertyName)) {
                    // A null message clears the label instead of showing "null".
                    String text = (String) (evt.getNewValue());
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    // A progress event switches the bar from the indeterminate mode set on
                    // "started" to a real value.
                    int value = (Integer) (evt.getNewValue());
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });
        // Initialize Debug Frame
        debugFrame = new DebugFrame();
        // Hide manufacturing functions if we are not using a manufacturing copy.
        if(!MaskDesignerParamStore.isManufacturingCopy) {
            manufMenu.setVisible(false);
            saveMDFXMenuItem.setVisible(false);
            loadMDFMenuItem.setVisible(false);
        }
        // Hidden in every build. The CDFX file is still written through saveMDFX, which calls
        // saveCDFX after a successful MDFX save.
        saveCDFXMenuItem.setVisible(false);
        // Hide dev functions if we are not using a dev copy
        if(!MaskDesignerParamStore.isDevCopy) {
            devMenu.setVisible(false);
            debugPanelButton.setVisible(false);
            devImportPolyMenuItem.setVisible(false);
            devExportPolyMenuItem.setVisible(false);
        }
        // These two dev items are hidden even in a dev build, while the rest of the Dev menu stays
        // visible there.
        devNewMDPMenuItem.setVisible(false);
        devLoadMDPMenuItem.setVisible(false);
        // Calls MDCoreGUIApp.getApplication(), so the application instance must already be
        // available when this view is built.
        refreshValidUserActions();

    }

    @Override
    public void setStatusMsg(String msg, LogSystem.LogLevel level) {
        Color color;
        if(level == LogSystem.LogLevel.DEBUG_LEVEL) {
            color = Color.blue;
        } else if(level == LogSystem.LogLevel.ERROR_LEVEL || level == LogSystem.LogLevel.FATAL_LEVEL) {
            color = Color.red;
        } else if(level == LogSystem.LogLevel.WARN_LEVEL) {
            color = Color.blue;
        } else if(level == LogSystem.LogLevel.INFO_LEVEL) {
            color = Color.green;
        } else {
            color = Color.darkGray;
        }
        statusMessageLabel.setForeground(color);
        statusMessageLabel.setText(msg);
    }

    /**
     * Stores the observation and sends it, with its mask and detector, to the matching debug
     * layers, then refreshes which actions are enabled. A null observation clears the mask and
     * detector layers.
     */
    public void setObservation(Observation observation) {
        this.observation = observation;
        boolean showSky = true;
        if (this.observation != null) {
            // The sky is shown unless the observation uses pre-imaging. With no observation,
            // showSky stays true.
            showSky = !this.observation.getObsStore().isUsePreImaging();
        }
        // debugFrame is set in the constructor and by the Extra button, so this check only guards
        // calls made before it exists.
        if(debugFrame != null) {
            debugFrame.observationLayer.setObservable(observation);
            debugFrame.observationLayer.setShowSky(showSky);
            if (this.observation != null) {
                // Mask Layer
                debugFrame.maskLayer.setObservable(observation.getMask());
                debugFrame.maskLayer.setShowSky(showSky);
                // Detector
                debugFrame.detectorLayer.setObservable(observation.getDetector());
                debugFrame.detectorLayer.setShowSky(showSky);
            } else {
                // Mask Layer
                debugFrame.maskLayer.setObservable(null);
                debugFrame.maskLayer.setShowSky(showSky);
                // Detector
                debugFrame.detectorLayer.setObservable(null);
                debugFrame.detectorLayer.setShowSky(showSky);
            }
        }
        refreshValidUserActions();
    }


    /**
     * Sends the offset observation to the offset debug layers. The show-sky choice comes from the
     * main observation field, not from offsetObs, so setObservation should be called before this.
     */
    public void setOffsetObservation(Observation offsetObs) {
        this.offsetObs = offsetObs;
        boolean showSky = true;
        if(debugFrame != null) {
            if (observation != null) {
                // Offset mask and detector layers are shown only when both observations are
                // present. With a main observation and no offset one, they are cleared and hidden.
                showSky = !observation.getObsStore().isUsePreImaging();
                debugFrame.offsetObsLayer.setObservable(offsetObs);
                debugFrame.offsetObsLayer.setShowSky(showSky);
                if (this.offsetObs != null) {
                    debugFrame.offsetMaskLayer.setObservable(offsetObs.getMask());
                    debugFrame.offsetMaskLayer.setShowSky(showSky);
                    debugFrame.offsetMaskLayer.setVisible(true);
                    debugFrame.offsetDetectorLayer.setObservable(offsetObs.getDetector());
                    debugFrame.offsetDetectorLayer.setShowSky(showSky);
                    debugFrame.offsetDetectorLayer.setVisible(true);
                } else {
                    debugFrame.offsetMaskLayer.setObservable(null);
                    debugFrame.offsetMaskLayer.setShowSky(showSky);
                    debugFrame.offsetMaskLayer.setVisible(false);
                    debugFrame.offsetDetectorLayer.setObservable(null);
                    debugFrame.offsetDetectorLayer.setShowSky(showSky);
                    debugFrame.offsetDetectorLayer.setVisible(false);
                }
            } else {
                // With no main observation, all three offset layers are cleared even if offsetObs
                // is not null, and their visibility is left as it was.
                debugFrame.offsetObsLayer.setObservable(null);
                debugFrame.offsetObsLayer.setShowSky(showSky);
                debugFrame.offsetMaskLayer.setObservable(null);
                debugFrame.offsetMaskLayer.setShowSky(showSky);
                debugFrame.offsetDetectorLayer.setObservable(null);
                debugFrame.offsetDetectorLayer.setShowSky(showSky);
            }
        }
        refreshValidUserActions();
    }

    @Action
    public void showAboutBox() {
        if (aboutBox == null) {
            JFrame mainFrame = MDCoreGUIApp.getApplication().getMainFrame();
            aboutBox = new MDCoreGUIAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        MDCoreGUIApp.getApplication().show(aboutBox);
    }


    /**
     * Layout tree: mainPanel holds jSplitPane2. Its left side is a vertical split with the buttons
     * and slit table on top and the slit-layer tab below. Its right side is the slit inspector.
     * The menu bar and status bar are set on the FrameView at the end.
     */
    private void initComponents() {
        bindingGroup = new BindingGroup();

        mainPanel = new JPanel();
        jSplitPane2 = new JSplitPane();
        mainSplitPanel = new JSplitPane();
        tablePanel = new JPanel();
        buttonsPanel = new JPanel();
        borrButton = new JButton();
        skyButton = new JButton();
        bitmapButton = new JButton();
        offsetButton = new JButton();
        masksVisualizerButton = new JButton();
        debugPanelButton = new JButton();
        maskEditorButton = new JButton();
        layersButton = new JButton();
        // The layer panel comes from the application, not from here, so the application must build
        // it before this view.
        layerPanel = MDCoreGUIApp.getApplication().getLayersPanel();
        scrollTable = new JScrollPane();
        slitTable = new JTable();
        debugPanel = new JPanel();
        layerTabPanel = new JTabbedPane();
        slitLayer = new GeomSlitEditor();
        selectedSlitPanel = new SlitInspectorPanel();
        menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu();
        newMDPMenuItem = new JMenuItem();
        loadMDPMenuItem = new JMenuItem();
        jSeparator3 = new JPopupMenu.Separator();
        importTgtMenuItem = new JMenuItem();
        exportTgtMenuItem = new JMenuItem();
        jSeparator2 = new JPopupMenu.Separator();
        saveMDPMenuItem = new JMenuItem();
        genMDFMenuItem = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        JMenuItem exitMenuItem = new JMenuItem();
        manufMenu = new JMenu();
        loadMDFMenuItem = new JMenuItem();
        saveMDFXMenuItem = new JMenuItem();
        saveCDFXMenuItem = new JMenuItem();
        devMenu = new JMenu();
        devNewMDPMenuItem = new JMenuItem();
        devLoadMDPMenuItem = new JMenuItem();
        devImportPolyMenuItem = new JMenuItem();
        devExportPolyMenuItem = new JMenuItem();
        configMenu = new JMenu();
        opmsMenuItem = new JMenuItem();
        defaultSlitsMenuItem = new JMenuItem();
        optionsMenu = new JMenu();
        configMenuItem = new JMenuItem();
        windowMenu = new JMenu();
        jSkyEditorMenuItem = new JMenuItem();
        jSkyOffsetMenuItem = new JMenuItem();
        preImagingEditorMenuItem = new JMenuItem();
        maskVisualizerMenuItem = new JMenuItem();
        maskEditorMenuItem = new JMenuItem();
        layersMenuItem = new JMenuItem();
        JMenu helpMenu = new JMenu();
        JMenuItem aboutMenuItem = new JMenuItem();
        statusPanel = new JPanel();
        statusMessageLabel = new JLabel();
        statusAnimationLabel = new JLabel();
        progressBar = new JProgressBar();
        jLabel1 = new JLabel();

        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setLayout(new GridBagLayout());

        // Divider positions are in pixels: 900 for the left/right split, 200 from the top for the
        // table/layer split.
        jSplitPane2.setDividerLocation(900);
        jSplitPane2.setName("jSplitPane2"); // NOI18N

        mainSplitPanel.setDividerLocation(200);
        mainSplitPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);
        mainSplitPanel.setName("mainSplitPanel"); // NOI18N

        tablePanel.setName("tablePanel"); // NOI18N
        tablePanel.setLayout(new GridBagLayout());

        buttonsPanel.setBorder(BorderFactory.createEtchedBorder());
        buttonsPanel.setName("buttonsPanel"); // NOI18N
        buttonsPanel.setLayout(new GridBagLayout());

        // Actions are looked up by method name. Renaming any @Action method without changing its
        // string here leaves that button or menu item with no action.
        ActionMap actionMap = Application.getInstance(MDCoreGUIApp.class).getContext().getActionMap(MDCoreGUIView.class, this);
        borrButton.setAction(actionMap.get("removeSelectedSlit")); // NOI18N
        borrButton.setName("borrButton"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridheight = 2;
        buttonsPanel.add(borrButton, gridBagConstraints);

        skyButton.setAction(actionMap.get("showSkyEditor")); // NOI18N
        skyButton.setName("skyButton"); // NOI18N
        // READ_WRITE binding between the menu item's and the button's "enabled" property.
        // refreshValidUserActions only sets menu items, and the button follows. The binding takes
        // effect only when bindingGroup.bind() runs at the end of initComponents.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, jSkyEditorMenuItem, ELProperty.create("${enabled}"), skyButton, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        buttonsPanel.add(skyButton, gridBagConstraints);

        bitmapButton.setAction(actionMap.get("showBitmapEditor")); // NOI18N
        bitmapButton.setName("bitmapButton"); // NOI18N
        // The Detector Editor button, and the Mask Editor button below, follow the Save MDP item
        // rather than their own menu items. They are on exactly when saving the project is on.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, saveMDPMenuItem, ELProperty.create("${enabled}"), bitmapButton, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridheight = 2;
        buttonsPanel.add(bitmapButton, gridBagConstraints);

        offsetButton.setAction(actionMap.get("showOffsetEditor")); // NOI18N
        offsetButton.setName("offsetButton"); // NOI18N
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, jSkyOffsetMenuItem, ELProperty.create("${enabled}"), offsetButton, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        buttonsPanel.add(offsetButton, gridBagConstraints);

        masksVisualizerButton.setAction(actionMap.get("showMaskVisualizer")); // NOI18N
        masksVisualizerButton.setName("masksVisualizerButton"); // NOI18N
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, maskVisualizerMenuItem, ELProperty.create("${enabled}"), masksVisualizerButton, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridheight = 2;
        buttonsPanel.add(masksVisualizerButton, gridBagConstraints);

        // Has no action from the ActionMap. It uses a plain listener that opens the debug frame.
        debugPanelButton.setText("Extra");
        debugPanelButton.setName("debugPanelButton"); // NOI18N
        debugPanelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                debugPanelButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        buttonsPanel.add(debugPanelButton, gridBagConstraints);

        maskEditorButton.setAction(actionMap.get("showMaskEditor")); // NOI18N
        maskEditorButton.setName("maskEditorButton"); // NOI18N
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, saveMDPMenuItem, ELProperty.create("${enabled}"), maskEditorButton, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        buttonsPanel.add(maskEditorButton, gridBagConstraints);

        layersButton.setAction(actionMap.get("showLayersActivation")); // NOI18N
        layersButton.setName("layersButton"); // NOI18N
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, layersMenuItem, ELProperty.create("${enabled}"), layersButton, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        buttonsPanel.add(layersButton, gridBagConstraints);

        layerPanel.setBackground(new Color(51, 51, 51));
        layerPanel.setName("layerPanel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        // A gridheight of 0 equals GridBagConstraints.REMAINDER, so the layer panel spans the rest
        // of the column on the right of the buttons.
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        buttonsPanel.add(layerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        tablePanel.add(buttonsPanel, gridBagConstraints);

        scrollTable.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        scrollTable.setName("scrollTable"); // NOI18N

        slitTable.setModel(slitTableModel);
        slitTable.setMinimumSize(new Dimension(100, 100));
        slitTable.setName("slitTable"); // NOI18N
        // Single selection lets rowSelected work with one row index from getSelectedRow.
        slitTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollTable.setViewportView(slitTable);

        // Registered on the selection model, not the table, so both user clicks and
        // setRowSelectionInterval calls reach the listener.
        slitTable.getSelectionModel().addListSelectionListener(new SlitTableRowListener(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        tablePanel.add(scrollTable, gridBagConstraints);

        mainSplitPanel.setTopComponent(tablePanel);

        debugPanel.setName("debugPanel"); // NOI18N
        debugPanel.setLayout(new GridBagLayout());

        layerTabPanel.setName("layerTabPanel"); // NOI18N

        slitLayer.setBorder(BorderFactory.createTitledBorder("Slit"));
        slitLayer.setEnabled(false);
        slitLayer.setName("slitLayer"); // NOI18N
        // The slit geometry editor starts disabled with sky display off. setSlitToObserveAsDebug
        // changes only its observable slit.
        layerTabPanel.addTab("Layers", slitLayer);
        slitLayer.setShowSky(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 3.0;
        gridBagConstraints.weighty = 1.0;
        debugPanel.add(layerTabPanel, gridBagConstraints);

        mainSplitPanel.setRightComponent(debugPanel);

        jSplitPane2.setLeftComponent(mainSplitPanel);
        // as wide as the divider location, so that the slit inspector shows beside it at start
        mainSplitPanel.setPreferredSize(new Dimension(900, mainSplitPanel.getPreferredSize().height));

        selectedSlitPanel.setName("selectedSlitPanel"); // NOI18N
        jSplitPane2.setRightComponent(selectedSlitPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mainPanel.add(jSplitPane2, gridBagConstraints);

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText("File");
        fileMenu.setName("fileMenu"); // NOI18N

        newMDPMenuItem.setAction(actionMap.get("newMDP")); // NOI18N
        newMDPMenuItem.setName("newMDPMenuItem"); // NOI18N
        fileMenu.add(newMDPMenuItem);

        loadMDPMenuItem.setAction(actionMap.get("loadMDP")); // NOI18N
        loadMDPMenuItem.setName("loadMDPMenuItem"); // NOI18N
        fileMenu.add(loadMDPMenuItem);

        jSeparator3.setName("jSeparator3"); // NOI18N
        fileMenu.add(jSeparator3);

        importTgtMenuItem.setAction(actionMap.get("importTgtFile")); // NOI18N
        importTgtMenuItem.setName("importTgtMenuItem"); // NOI18N
        fileMenu.add(importTgtMenuItem);

        exportTgtMenuItem.setAction(actionMap.get("saveTgt")); // NOI18N
        exportTgtMenuItem.setName("exportTgtMenuItem"); // NOI18N
        fileMenu.add(exportTgtMenuItem);

        jSeparator2.setName("jSeparator2"); // NOI18N
        fileMenu.add(jSeparator2);

        saveMDPMenuItem.setAction(actionMap.get("saveMDP")); // NOI18N
        saveMDPMenuItem.setName("saveMDPMenuItem"); // NOI18N
        fileMenu.add(saveMDPMenuItem);

        genMDFMenuItem.setAction(actionMap.get("saveMDF")); // NOI18N
        genMDFMenuItem.setName("genMDFMenuItem"); // NOI18N
        fileMenu.add(genMDFMenuItem);

        jSeparator1.setName("jSeparator1"); // NOI18N
        fileMenu.add(jSeparator1);

        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        manufMenu.setText("Manufacturing");
        manufMenu.setName("manufMenu"); // NOI18N

        loadMDFMenuItem.setAction(actionMap.get("loadMDF")); // NOI18N
        loadMDFMenuItem.setName("loadMDFMenuItem"); // NOI18N
        manufMenu.add(loadMDFMenuItem);

        saveMDFXMenuItem.setAction(actionMap.get("saveMDFX")); // NOI18N
        saveMDFXMenuItem.setName("saveMDFXMenuItem"); // NOI18N
        manufMenu.add(saveMDFXMenuItem);

        saveCDFXMenuItem.setAction(actionMap.get("saveCDFX")); // NOI18N
        saveCDFXMenuItem.setName("saveCDFXMenuItem"); // NOI18N
        manufMenu.add(saveCDFXMenuItem);

        menuBar.add(manufMenu);

        devMenu.setText("Dev");
        devMenu.setName("devMenu"); // NOI18N

        devNewMDPMenuItem.setAction(actionMap.get("devNewMDP")); // NOI18N
        devNewMDPMenuItem.setName("devNewMDPMenuItem"); // NOI18N
        devMenu.add(devNewMDPMenuItem);

        devLoadMDPMenuItem.setAction(actionMap.get("devLoadMDP")); // NOI18N
        devLoadMDPMenuItem.setName("devLoadMDPMenuItem"); // NOI18N
        devMenu.add(devLoadMDPMenuItem);

        devImportPolyMenuItem.setAction(actionMap.get("devImportPolynomials")); // NOI18N
        devImportPolyMenuItem.setName("devImportPolyMenuItem"); // NOI18N
        devMenu.add(devImportPolyMenuItem);

        devExportPolyMenuItem.setAction(actionMap.get("exportPolyXML")); // NOI18N
        devExportPolyMenuItem.setName("devExportPolyMenuItem"); // NOI18N
        devMenu.add(devExportPolyMenuItem);

        menuBar.add(devMenu);

        configMenu.setText("Configuration");
        configMenu.setName("configMenu"); // NOI18N

        opmsMenuItem.setAction(actionMap.get("showOPMSWindow")); // NOI18N
        opmsMenuItem.setName("opmsMenuItem"); // NOI18N
        configMenu.add(opmsMenuItem);

        defaultSlitsMenuItem.setAction(actionMap.get("showDefaultSlitsFrame")); // NOI18N
        defaultSlitsMenuItem.setName("defaultSlitsMenuItem"); // NOI18N
        configMenu.add(defaultSlitsMenuItem);

        menuBar.add(configMenu);

        optionsMenu.setText("Options");
        optionsMenu.setName("optionsMenu"); // NOI18N

        configMenuItem.setAction(actionMap.get("showMDPCfgWindow")); // NOI18N
        configMenuItem.setName("configMenuItem"); // NOI18N
        optionsMenu.add(configMenuItem);

        menuBar.add(optionsMenu);

        windowMenu.setText("Window");
        windowMenu.setName("windowMenu"); // NOI18N

        jSkyEditorMenuItem.setAction(actionMap.get("showSkyEditor")); // NOI18N
        jSkyEditorMenuItem.setName("jSkyEditorMenuItem"); // NOI18N
        windowMenu.add(jSkyEditorMenuItem);

        jSkyOffsetMenuItem.setAction(actionMap.get("showOffsetEditor")); // NOI18N
        jSkyOffsetMenuItem.setName("jSkyOffsetMenuItem"); // NOI18N
        windowMenu.add(jSkyOffsetMenuItem);

        preImagingEditorMenuItem.setAction(actionMap.get("showBitmapEditor")); // NOI18N
        preImagingEditorMenuItem.setName("preImagingEditorMenuItem"); // NOI18N
        windowMenu.add(preImagingEditorMenuItem);

        maskVisualizerMenuItem.setAction(actionMap.get("showMaskVisualizer")); // NOI18N
        maskVisualizerMenuItem.setName("maskVisualizerMenuItem"); // NOI18N
        windowMenu.add(maskVisualizerMenuItem);

        maskEditorMenuItem.setAction(actionMap.get("showMaskEditor")); // NOI18N
        maskEditorMenuItem.setName("maskEditorMenuItem"); // NOI18N
        windowMenu.add(maskEditorMenuItem);

        layersMenuItem.setAction(actionMap.get("showLayersActivation")); // NOI18N
        layersMenuItem.setName("layersMenuItem"); // NOI18N
        windowMenu.add(layersMenuItem);

        menuBar.add(windowMenu);

        helpMenu.setText("Info");

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setName("statusPanel"); // NOI18N
        statusPanel.setLayout(new GridBagLayout());

        statusMessageLabel.setText("Please load an MDP or configure Obs");
        statusMessageLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        statusMessageLabel.setName("statusMessageLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        statusPanel.add(statusMessageLabel, gridBagConstraints);

        statusAnimationLabel.setHorizontalAlignment(SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        statusPanel.add(statusAnimationLabel, gridBagConstraints);

        progressBar.setName("progressBar"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        statusPanel.add(progressBar, gridBagConstraints);

        jLabel1.setText("Last MSG:");
        jLabel1.setName("jLabel1"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        statusPanel.add(jLabel1, gridBagConstraints);

        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);

        // Binding must come last: every bound item and button has to exist, and it starts the
        // READ_WRITE links between them.
        bindingGroup.bind();
    }

    /**
     * Shows the debug frame, first creating one if none exists.
     */
    private void debugPanelButtonActionPerformed(ActionEvent evt) {
        if(debugFrame == null) {
            debugFrame = new DebugFrame();
        }
        debugFrame.setVisible(true);
    }

    /**
     * Clamps the value to 0–100. At 100 or more the bar is hidden: 150 becomes 100 and hides it,
     * -5 becomes 0 and shows it, 42 shows 42.
     */
    public void setProgress(int value) {
        if(value >= 100) {
            value = 100;
            progressBar.setVisible(false);
        } else {
            if(value < 0) {
                value = 0;
            }
            progressBar.setVisible(true);
        }
        progressBar.setValue(value);
        // Paints the bar at once with its own Graphics instead of waiting for a queued repaint.
        progressBar.update(progressBar.getGraphics());
    }

    /**
     * Clears the slit shown in the inspector and in every slit layer. app must not be null,
     * because setSlitToObserveAsDebug reads it.
     */
    public void clearMDP(MDCoreGUIApp app){
        setSlitToObserveAsDebug(app, null);
        selectedSlitPanel.setSlit(null);
    }

    /**
     * Turns a table row into the selected slit. A row with a handler fills the inspector and
     * layers and enables Delete Slit. A row without a handler, or a negative row, clears them. The
     * application's current slit is changed only when notifyApp is true.
     */
    private void rowSelected(int row, boolean notifyApp) {
        if (row >= 0) {
            // The model may return null for a row, which is handled like an empty selection.
            SlitHandler h = slitTableModel.getSlitHandlerAt(row);
            MDCoreGUIApp app = MDCoreGUIApp.getApplication();
            if (h != null) {
                selectedSlitPanel.setSlit(h.getSlit());
                // notifyApp is false when selectRow calls this, because there the choice came from
                // the application.
                if (notifyApp && (app != null)) {
                    app.setCurrentSlit(h.getSlit(), app);
                }
                setSlitToObserveAsDebug(app, h.getSlit());
                borrButton.setEnabled(true);
            } else {
                selectedSlitPanel.setSlit(null);
                borrButton.setEnabled(false);
                if (notifyApp && (app != null)) {
                    app.setCurrentSlit(null, app);
                }
                setSlitToObserveAsDebug(app, null);
            }
        } else {
            selectedSlitPanel.setSlit(null);
            borrButton.setEnabled(false);
            if (notifyApp) {
                MDCoreGUIApp app = MDCoreGUIApp.getApplication();
                if (app != null) {
                    setSlitToObserveAsDebug(app, null);
                    app.setCurrentSlit(null, app);
                }
            }
        }
    }

    /**
     * Adds the handler's row to the model and returns the model's result.
     */
    public boolean addedSlit(SlitHandler slitHandler) {
        return slitTableModel.addSlit(slitHandler);
    }

    /**
     * Removes the handler's row. If the removal succeeded and a row is still selected, that row is
     * selected again with notifyApp true, so the application follows the new selection. The
     * model's result is returned.
     */
    public boolean removedSlit(SlitHandler slitHandler) {
        boolean ret = slitTableModel.removeSlit(slitHandler);
        if (ret) {
            // Refreshes the table's UI so it reflects the smaller model before the remaining
            // selection is read.
            slitTable.updateUI();
            int newSelectedRow = slitTable.getSelectedRow();
            if(newSelectedRow >= 0) {
                this.rowSelected(newSelectedRow, true);
            }
        }
        return ret;
    }

    /**
     * Re-sets the same model on the table and calls updateUI, which reinstalls the table's UI
     * delegate and repaints its rows.
     */
    public void updateSlitList() {
        slitTable.setModel(slitTableModel);
        slitTable.updateUI();
    }

    /**
     * Sets enabled state from the application: isMDPLoaded gates almost everything, isOffsetMDP
     * the offset editor, and isMDFComplete the MDF and MDFX saves. Buttons bound to these items
     * follow through the binding group.
     */
    private void refreshValidUserActions() {
        MDCoreGUIApp app = MDCoreGUIApp.getApplication();
        if (app.isMDPLoaded()) {
            saveMDPMenuItem.setEnabled(true);
            exportTgtMenuItem.setEnabled(true);
            configMenuItem.setEnabled(true);
            opmsMenuItem.setEnabled(true);
            jSkyEditorMenuItem.setEnabled(true);
            preImagingEditorMenuItem.setEnabled(true);
            maskEditorMenuItem.setEnabled(true);
            maskVisualizerMenuItem.setEnabled(true);
            layersMenuItem.setEnabled(true);
            // The layers item stays hidden even when enabled. Only the layer panel becomes visible
            // for a loaded project.
            layersMenuItem.setVisible(false);
            this.layerPanel.setEnabled(true);
            this.layerPanel.setVisible(true);
            importTgtMenuItem.setEnabled(true);
            defaultSlitsMenuItem.setEnabled(true);
            devExportPolyMenuItem.setEnabled(true);
            devImportPolyMenuItem.setEnabled(true);
            // The offset editor item, and the Offset Viewer button bound to it, are on only for an
            // offset project.
            if (app.isOffsetMDP()) {
                jSkyOffsetMenuItem.setEnabled(true);
            } else {
                jSkyOffsetMenuItem.setEnabled(false);
            }
            // Generate MDF needs a complete MDF. Save MDFX also needs the manufacturing flag, and
            // Save CDFX is off in both branches.
            if (app.isMDFComplete()) {
                genMDFMenuItem.setEnabled(true);
                // With the flag off the manufacturing menu is also hidden from the constructor, so
                // this item can never be used in such a build.
                saveMDFXMenuItem.setEnabled(MaskDesignerParamStore.isManufacturingCopy);
                saveCDFXMenuItem.setEnabled(false);
            } else {
                genMDFMenuItem.setEnabled(false);
                saveMDFXMenuItem.setEnabled(false);
                saveCDFXMenuItem.setEnabled(false);
            }
        } else {
            borrButton.setEnabled(false);
            jSkyEditorMenuItem.setEnabled(false);
            saveMDPMenuItem.setEnabled(false);
            exportTgtMenuItem.setEnabled(false);
            configMenuItem.setEnabled(false);
            opmsMenuItem.setEnabled(false);
            preImagingEditorMenuItem.setEnabled(false);
            maskEditorMenuItem.setEnabled(false);
            maskVisualizerMenuItem.setEnabled(false);
            layersMenuItem.setEnabled(false);
            layersMenuItem.setVisible(false);
            this.layerPanel.setEnabled(false);
            this.layerPanel.setVisible(false);
            importTgtMenuItem.setEnabled(false);
            defaultSlitsMenuItem.setEnabled(false);
            jSkyOffsetMenuItem.setEnabled(false);
            genMDFMenuItem.setEnabled(false);
            saveMDFXMenuItem.setEnabled(false);
            saveCDFXMenuItem.setEnabled(false);
            devExportPolyMenuItem.setEnabled(false);
            devImportPolyMenuItem.setEnabled(false);
        }
    }

    /**
     * Loads a project through the application and refreshes the view only when loading reports
     * success. A cancelled or failed load leaves the view as it was.
     */
    @Action
    public void loadMDP(){
        MDCoreGUIApp app = MDCoreGUIApp.getApplication();
        if(app.loadMDP(false)){
            updateLoadedProject(app);
        }
    }


    /**
     * Same flow as loadMDP, with the application's MDF loader.
     */
    @Action
    public void loadMDF(){
        MDCoreGUIApp app = MDCoreGUIApp.getApplication();
        if(app.loadMDF(false)){
            updateLoadedProject(app);
        }
    }

    /**
     * Dev variant of loadMDP: passes true to the application's loader.
     */
    @Action
    public void devLoadMDP(){
        MDCoreGUIApp app = MDCoreGUIApp.getApplication();
        if(app.loadMDP(true)){
            updateLoadedProject(app);
        }
    }

    /**
     * Dev variant of loadMDF: passes true to the application's loader and refreshes the view only
     * on success.
     */
    @Action
    public void devLoadMDF(){
        MDCoreGUIApp app = MDCoreGUIApp.getApplication();
        if(app.loadMDF(true)){
            updateLoadedProject(app);
        }
    }

    /**
     * Puts the file name before the title. With file "f", title "T" and version "1", the title
     * becomes "f T v1". A null name restores "T v1".
     */
    public void setLoadedFileName(String fileName){
        if (fileName == null) {
            getFrame().setTitle(appTitle + " v" + appVersion);
        } else {
            getFrame().setTitle(fileName + " " + appTitle + " v" + appVersion);
        }
    }

    /**
     * Sends a slit and its offset, WCS and manufacturing forms to the debug layers and the tab's
     * slit editor. A null slit clears them all. app must not be null, because its editor and
     * project type are read.
     */
    private void setSlitToObserveAsDebug(MDCoreGUIApp app, Slit slit){
        boolean showSky = false;

        // The sky stays hidden unless an editor exists with a configured observation that does not
        // use pre-imaging.
        if(app.getEditor() != null && app.getEditor().isObservationConfigured()) {
            showSky = !app.getEditor().getObservation().getObsStore().isUsePreImaging();
        }
        OffsetSlit offsetSlit = null;
        ManufacturingSlit manufSlit = null;
        WCSlit wcSlit = null;
        // The derived slits are read only from a non-null slit. Otherwise they stay null and their
        // layers are cleared.
        if(slit != null) {
            offsetSlit = slit.getOffsetSlit();
            wcSlit = slit.getWCSlit();
            manufSlit = slit.getManufacturingSlit();
        }

        debugFrame.slitLayer.setObservable(slit);
        debugFrame.slitLayer.setShowSky(showSky);
        slitLayer.setObservable(slit);
        // The offset slit layer is shown only for an offset project. Otherwise it is cleared and
        // hidden, and its show-sky setting is left unchanged.
        if (app.isOffsetMDP()) {
            debugFrame.offsetSlitLayer.setObservable(offsetSlit);
            debugFrame.offsetSlitLayer.setShowSky(showSky);
            debugFrame.offsetSlitLayer.setVisible(true);
        } else {
            debugFrame.offsetSlitLayer.setObservable(null);
            debugFrame.offsetSlitLayer.setVisible(false);
        }
        debugFrame.wcSlitLayer.setObservable(wcSlit);
        debugFrame.wcSlitLayer.setShowSky(showSky);
        debugFrame.manufSlitLayer.setObservable(manufSlit);
        debugFrame.manufSlitLayer.setShowSky(showSky);

    }

    /**
     * Starts a new project, calling newMDP with true, then refreshes the selection and the action
     * states.
     */
    @Action
    public void newMDP(){
        MDCoreGUIApp app = MDCoreGUIApp.getApplication();
        app.newMDP(true);
        updateLoadedProject(app);
    }

    /**
     * Dev variant of newMDP, with the same refresh afterwards.
     */
    @Action
    public void devNewMDP(){
        MDCoreGUIApp app = MDCoreGUIApp.getApplication();
        app.devNewMDP();
        updateLoadedProject(app);
    }

    /**
     * After a new or loaded project, selects table row 0 and shows the application's first slit.
     * If there is no first slit, only the action states are refreshed.
     */
    public void updateLoadedProject(MDCoreGUIApp app){
        SlitHandler slitToSelect = app.getFirstSlitHandler();
        if(slitToSelect != null) {
            // When this changes the selection, SlitTableRowListener also runs rowSelected(0,
            // true), since forcedChange is false here. The inspector then gets the slit at model
            // row 0, which matches the line below only if the model lists the first handler first.
            slitTable.setRowSelectionInterval(0,0);
            selectedSlitPanel.setSlit(slitToSelect.getSlit());
            setSlitToObserveAsDebug(app, slitToSelect.getSlit());
        }
        refreshValidUserActions();
    }

    /**
     * Imports targets through the application, then refreshes the action states, since the import
     * may change what can be saved or generated.
     */
    @Action
    public void importTgtFile(){
        MDCoreGUIApp.getApplication().loadTgtFile();
        refreshValidUserActions();
    }

    /**
     * Saves the project through the application and refreshes the action states afterwards.
     */
    @Action
    public void saveMDP(){
        MDCoreGUIApp.getApplication().saveMDP();
        refreshValidUserActions();
    }

    /**
     * Generates the MDF through the application and refreshes the action states afterwards.
     */
    @Action
    public void saveMDF(){
        MDCoreGUIApp.getApplication().saveMDF();
        refreshValidUserActions();
    }

    /**
     * Exports targets through the application and refreshes the action states afterwards.
     */
    @Action
    public void saveTgt(){
        MDCoreGUIApp.getApplication().saveTgt();
        refreshValidUserActions();
    }

    /**
     * Asks for confirmation and deletes the application's current slit only on Yes. No or closing
     * the dialog leaves everything unchanged.
     */
    @Action
    public void removeSelectedSlit(){
        // With a null parent the dialog has no owner window and uses the framework's default
        // placement.
        if (JOptionPane.showConfirmDialog(null, MaskDesignerParamStore.msgWarnBeforeDeletingSlit, "Warning",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            MDCoreGUIApp.getApplication().deleteCurrentSlit();
        }
    }

    /**
     * Writes the CDFX file through the application. The constructor always hides its menu item, so
     * this mostly runs through saveMDFX.
     */
    @Action
    public void saveCDFX(){
        MDCoreGUIApp.getApplication().saveCDFX();
        refreshValidUserActions();
    }

    @Action
    public void saveMDFX(){
        // The CDFX file is only written after the MDFX was saved
        if (MDCoreGUIApp.getApplication().saveMDFX()) {
            MDCoreGUIApp.getApplication().saveCDFX();
        }
        refreshValidUserActions();
    }

    private JButton borrButton;
    private JPanel buttonsPanel;
    private JMenu configMenu;
    private JMenuItem configMenuItem;
    private JPanel debugPanel;
    private JButton debugPanelButton;
    private JMenuItem defaultSlitsMenuItem;
    private JMenuItem exportTgtMenuItem;
    private JMenuItem genMDFMenuItem;
    private JMenuItem importTgtMenuItem;
    private JLabel jLabel1;
    private JPopupMenu.Separator jSeparator1;
    private JPopupMenu.Separator jSeparator2;
    private JPopupMenu.Separator jSeparator3;
    private JMenuItem jSkyEditorMenuItem;
    private JMenuItem jSkyOffsetMenuItem;
    private JSplitPane jSplitPane2;
    private LayerActivationPanel layerPanel;
    private JTabbedPane layerTabPanel;
    private JButton layersButton;
    private JMenuItem layersMenuItem;
    private JMenuItem loadMDFMenuItem;
    private JMenuItem loadMDPMenuItem;
    private JPanel mainPanel;
    private JSplitPane mainSplitPanel;
    private JMenu manufMenu;
    private JMenuItem maskEditorMenuItem;
    private JMenuItem maskVisualizerMenuItem;
    private JMenuBar menuBar;
    private JMenuItem newMDPMenuItem;
    private JMenuItem opmsMenuItem;
    private JMenu optionsMenu;
    private JMenuItem preImagingEditorMenuItem;
    private JProgressBar progressBar;
    private JMenuItem saveCDFXMenuItem;
    private JMenuItem saveMDFXMenuItem;
    private JMenuItem saveMDPMenuItem;
    private JScrollPane scrollTable;
    private SlitInspectorPanel selectedSlitPanel;
    /**
     * Public, so code outside this view can reach the table directly, and SlitTableRowListener
     * reads its selected row through the view.
     */
    public JTable slitTable;
    public GeomSlitEditor slitLayer;
    private JLabel statusAnimationLabel;
    private JPanel statusPanel;
    private JLabel statusMessageLabel;
    private JPanel tablePanel;
    private JMenu devMenu;
    private JMenuItem devNewMDPMenuItem;
    private JMenuItem devLoadMDPMenuItem;
    private JMenuItem devImportPolyMenuItem;
    private JMenuItem devExportPolyMenuItem;
    private BindingGroup bindingGroup;
    private JMenu windowMenu;
    private JButton skyButton;
    private JButton bitmapButton;
    private JButton offsetButton;
    private JButton masksVisualizerButton;
    private JButton maskEditorButton;
    /**
     * Both timers are final and are assigned once in the constructor, before the TaskMonitor
     * listener that uses them is registered.
     */
    private final Timer messageTimer;
    private final Timer busyIconTimer;
    private final Icon idleIcon;
    /**
     * The array length sets the frame count for the busy animation and the number of icon keys
     * loaded from the resource map.
     */
    private final Icon[] busyIcons = new Icon[15];
    private int busyIconIndex = 0;
    /**
     * Built on the first showAboutBox call and reused after that.
     */
    private JDialog aboutBox;
}
