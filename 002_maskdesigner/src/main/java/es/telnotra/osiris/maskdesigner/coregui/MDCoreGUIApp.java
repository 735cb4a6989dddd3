package es.telnotra.osiris.maskdesigner.coregui;

import es.telnotra.osiris.maskdesigner.coregui.handlers.SlitHandler;
import es.telnotra.osiris.maskdesigner.coregui.panels.DefaultSlitsFrame;
import es.telnotra.osiris.maskdesigner.coregui.panels.LayerActivationPanel;
import es.telnotra.osiris.maskdesigner.coregui.panels.TempPanel;
import es.telnotra.osiris.maskdesigner.files.PolynomialsFileImporter;
import es.telnotra.osiris.maskdesigner.gui.MDJSkyBitmapGUIFrame;
import es.telnotra.osiris.maskdesigner.gui.MDJSkySkyGUIFrame;
import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.maskdesigner.slits.CircularSlit;
import es.telnotra.osiris.maskdesigner.slits.CurvedSlit;
import es.telnotra.osiris.maskdesigner.slits.RectangularSlit;
import es.telnotra.osiris.maskdesigner.slits.Slit;
import es.telnotra.osiris.maskdesigner.ui.ProgressIndicator;
import es.telnotra.osiris.maskdesigner.ui.SlitEditor;
import es.telnotra.osiris.maskdesigner.ui.SlitEditorUI;
import es.telnotra.osiris.mdshapes.MDCubicCurveThickness;

import java.awt.Window;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
@SuppressWarnings("serial")
public class MDCoreGUIApp extends SingleFrameApplication implements SlitEditorUI,
		ProgressIndicator, Observer {
	/**
	 * The main instance of the SlitEditor, main data and logic model of the
	 * application
	 */
	private SlitEditor editor;

	/**
	 * The list of the slit handlers associated to each slit in the editor
	 * instance
	 */
	private ArrayList<SlitHandler> slitHandlers;

	/**
	 * The main view of the application
	 */
	private MDCoreGUIView view;

	/**
	 * A frame of the GUI to show the default slits and to let the user edit the
	 * given default settings
	 */
	private DefaultSlitsFrame defaultSlitsFrame;
	/**
	 * A frame of the GUI to show the sky and useful information about it
	 */
	private MDJSkySkyGUIFrame skyEditor;

	/**
	 * A frame to show offsets
	 */
	private MDJSkySkyGUIFrame offsetViewer;

	/**
	 * A frame of the GUI to show the detector and useful information about it
	 */
	private MDJSkyBitmapGUIFrame bitmapEditor;

	/**
	 * A frame of the GUI to show the mask
	 */
	private MDJSkyBitmapGUIFrame maskEditor;

	/**
	 * Panel to configure layers visibility
	 */
	private LayerActivationPanel layersPanel;

	/**
	 * The value of the progress bar shown in the GUI
	 */
	private double progress;

	/**
	 * Status: the MDP has been initialized
	 */
	private static final int STATUS_MDP_INIT = 0;
	/**
	 * Status: the MDP has been loaded
	 */
	private static final int STATUS_MDP_LOADED = 1;
	/**
	 * Status: the MDP could not be loaded
	 */
	private static final int STATUS_MDP_NOT_LOADED = 2;

	/**
	 * <p>
	 * The mdp status, that can have one of the following values (you can refer
	 * also to the STATUS_MDP_* constants defined in the class):
	 * </p>
	 * <ul>
	 * <li>&nbsp;0&nbsp;&nbsp; =&gt; init</li>
	 * <li>&nbsp;1&nbsp;&nbsp; =&gt; loaded</li>
	 * <li>&nbsp;2&nbsp;&nbsp; =&gt; not loaded</li>
	 * </ul>
	 * 
	 */
	private int status;

	/**
	 * Used to prevent updates while a project is being loaded
	 */
	private boolean updateEnabled;
	/**
	 * Index of the last identifier added to a slit
	 */
	private int currentIdentifierIndex;
	/**
	 * Absolute path of the last chosen MDFX file, used to name the CDFX file
	 */
	String lastFileName;
	/**
	 * File to be loaded after the application is started
	 */
	private String mdpToLoad;
	/**
	 * Static because it is created in main before the application instance exists.
	 */
	private static MDCoreGUIAboutBox splashScreen;

	/**
	 * Constructor, setting the initial status of the application
	 */
	public MDCoreGUIApp() {
		// editor and slitHandlers are not created here; they come from initMDP and
		// removedAllSlits.
		this.status = STATUS_MDP_INIT;
		this.updateEnabled = true;
		this.currentIdentifierIndex = 0;
	}

	@Override
	protected void startup() {
		this.layersPanel = new LayerActivationPanel(this);
		this.view = new MDCoreGUIView(this);
		LogSystem.log.setView(this.view);
		show(this.view);
		if (splashScreen != null) {
			splashScreen.closeAboutBox();
			splashScreen = null;
		}

		// clearMDP creates the editor that loadProjectFile needs. It must run after the view
		// exists, because destroyMDP calls view.clearMDP.
		if (mdpToLoad != null) {
			clearMDP(false);
			// try to load the file
			int status = STATUS_MDP_INIT;
			int ret = loadProjectFile(false, mdpToLoad);
			// Any result other than loaded, including a file that parsed but failed to reload, is
			// logged with the same message and leaves the status at init.
			if (ret != STATUS_MDP_LOADED) {
				LogSystem.log.warn(
						MaskDesignerParamStore.msgProjectFileDoesNotExist + " "
								+ mdpToLoad, null);
			} else
				status = ret;

			this.status = status;
			this.view.updateLoadedProject(this);
		}
	}

	@Override
	protected void initialize(String[] args) {
		super.initialize(args);
		// Only the first command-line argument is used, as a project path; the rest are ignored.
		// initialize runs before startup, so the path is set by the time startup checks it.
		if (args.length > 0) {
			this.mdpToLoad = args[0];
		}
	}

	/**
	 * Updates the visibility of the layers into the views
	 */
	public void updateLayerActivations() {
		// Each viewer is updated only if it is open.
		if (this.skyEditor != null)
			this.skyEditor.getGUICanvas().updateLayerActivations(layersPanel);
		if (this.offsetViewer != null)
			this.offsetViewer.getGUICanvas().updateLayerActivations(layersPanel);
		if (this.bitmapEditor != null)
			this.bitmapEditor.getGUICanvas().updateLayerActivations(layersPanel);
		if (this.maskEditor != null)
			this.maskEditor.getGUICanvas().updateLayerActivations(layersPanel);

	}

	/**
	 * This method is to initialize the specified window by injecting resources.
	 * Nothing is configured here.
	 */
	@Override
	protected void configureWindow(Window root) {
	}

	/**
	 * A convenient static getter for the application instance.
	 * 
	 * @return the instance of MDCoreGUIApp
	 */
	public static MDCoreGUIApp getApplication() {
		return Application.getInstance(MDCoreGUIApp.class);
	}

	/**
	 * Flushes the application and closes what is supposed to be closed.
	 */
	public void flush() {
		// Requires an editor and a handler list to exist; stops this object observing the editor.
		this.editor.deleteObserver(this);
		this.slitHandlers.clear();
	}

	/**
	 * Main method launching the application.
	 */
	public static void main(String[] args) {

		// No splash screen for a manufacturing copy. Otherwise it is shown before launch and
		// closed by startup once the main view is up.
		boolean showSplash = !MaskDesignerParamStore.isManufacturingCopy;
		if (showSplash) {
			splashScreen = new MDCoreGUIAboutBox(null, true);
			// To set the correct size of the dialog
			int height = splashScreen.getHeight();
			int width = splashScreen.getWidth();

			// Fixed screen position in pixels; the dialog keeps its own size.
			int posx = 300;
			int posy = 300;

			splashScreen.setBounds(posx, posy, width, height);
			splashScreen.setVisible(true);
		}
		launch(MDCoreGUIApp.class, args);

	}

	/**
	 * @return true if the mdp status is loaded
	 * 
	 * @see #status
	 */
	public boolean isMDPLoaded() {
		return this.status == STATUS_MDP_LOADED;
	}

	/**
	 * @return true if the MDP is an offset one
	 */
	public boolean isOffsetMDP() {
		// An offset MDP is a loaded MDP whose editor has an offset observation.
		if (isMDPLoaded() && this.getEditor().getOffsetObservation() != null)
			return true;
		else
			return false;
	}

	/**
	 * @return true if the MDF has got enough fiducial slits
	 */
	public boolean isMDFComplete() {
		return this.editor.enoughFiducials();
	}

	/**
	 * Called whenever a slit is added to the data model.
	 * 
	 * @param slit
	 *            the slit added
	 * @param flagInteractive
	 *            whether the operation was triggered interactively
	 */
	@Override
	public boolean addedSlit(Slit slit, boolean flagInteractive) {
		SlitHandler h = new SlitHandler(slit, this.view);
		if (h != null)
			return this.slitHandlers.add(h);
		else
			return false;
	}

	/**
	 * Deletes the current slit, which is given by the table in the view.
	 * 
	 * @see MDCoreGUIView#slitTable
	 */
	public void deleteCurrentSlit() {
		SlitHandler h = getCurrentSlitHandler();
		if (h != null) {
			deleteSlitByHandler(h);
		}
	}

	/**
	 * Delete the slit associated to the specified handler
	 * 
	 * @param slitHandler
	 *            a slit handler
	 */
	public void deleteSlitByHandler(SlitHandler slitHandler) {
		// The GUI side is touched only when the editor accepted the deletion. The view drops the
		// row before the handler is cleared and removed from the list.
		if (this.editor.deleteSlit(slitHandler.getSlit())) {
			this.view.removedSlit(slitHandler);
			slitHandler.clear();
			this.slitHandlers.remove(slitHandler);
		}
	}

	/**
	 * Returns the main instance of the slit editor instantiated with the
	 * startup of the application
	 * 
	 * @return the instance of SlitEditor
	 */
	@Override
	public SlitEditor getEditor() {
		return this.editor;
	}

	/**
	 * Notify the removal of all slits
	 * 
	 */
	public void removedAllSlits() {
		// This is also where slitHandlers is first allocated; the constructor leaves it null.
		// Every handler is cleared before the list is emptied.
		if (this.slitHandlers == null) {
			this.slitHandlers = new ArrayList<SlitHandler>();
		} else {
			for (int i = 0; i < this.slitHandlers.size(); i++) {
				this.slitHandlers.get(i).clear();
			}
			this.slitHandlers.clear();
		}
	}

	/**
	 * OPM File has been re-configured. Update the views.
	 */
	@Override
	public void configuredObs() {
		this.view.setObservation(this.editor.getObservation());
		this.view.setOffsetObservation(this.editor.getOffsetObservation());
	}

	/**
	 * Sets the value of the progress bar
	 */
	@Override
	public void setProgress(double value) {
		this.progress = value;
		// The cast truncates: 42.9 is shown as 42.
		this.view.setProgress((int) value);
	}

	/**
	 * Increases progress by the specified value, and updates the view
	 */
	@Override
	public void incrementProgress(double value) {
		// The running total is kept as a double so fractional steps add up. Four steps of 0.5 show
		// 0, 1, 1, 2, while casting each step to int would leave the bar at 0.
		this.progress += value;
		this.view.setProgress((int) this.progress);
	}

	/**
	 * @return the value of progress
	 */
	@Override
	public double getProgress() {
		return this.progress;
	}

	/**
	 * Refreshes the current observation (and offset observation), discarding
	 * the slit handlers
	 */
	public boolean reloadedObs(boolean newProject) {
		removedAllSlits();
		configuredObs();
		reloadDefaultSlits();

		return true;
	}

	/**
	 * Adds to the slit list all the slits from file that have a index equal or
	 * higher than the one in the input, i.e. all new slits just added to the
	 * list and to the data model.
	 * 
	 * @param index
	 *            an integer value pointing to a slit in the data model
	 * @return true if the metho has been succesfully completed
	 */
	public boolean addedSlitsFromIndex(int index) {
		boolean ret = true;

		ArrayList<Slit> slitList = this.editor.getSlits();
		int slitCount = slitList.size();
		// Stops at the first handler that fails to be added. An index at or past the list size
		// adds nothing, but the slit list view is still refreshed.
		for (int i = index; i < slitCount && ret; i++) {
			ret = addedSlit(slitList.get(i), false);
		}

		this.view.updateSlitList();

		return ret;
	}

	/**
	 * Adds the last slit in the data model to the data model of the GUI
	 * 
	 * @param flagInteractive
	 *            whether the operation was triggered interactively
	 * @return true if the method has been successfully completed
	 */
	@Override
	public boolean addedLastSlit(boolean flagInteractive) {
		ArrayList<Slit> slitList = this.editor.getSlits();
		// Relies on the editor appending the new slit at the end of its list before notifying. An
		// empty list gives index -1 and get throws IndexOutOfBoundsException.
		int index = slitList.size() - 1;

		return addedSlit(slitList.get(index), flagInteractive);
	}

	/**
	 * Removes the current slit from the list of the slits in the GUI version of
	 * the data model
	 * 
	 * @param flagInteractive
	 *            whether the operation was triggered interactively
	 * @return true if the method has been successfully completed
	 */
	@Override
	public boolean removedSelectedSlit(boolean flagInteractive) {
		SlitHandler handler = getCurrentSlitHandler();
		return this.slitHandlers.remove(handler);
	}

	/**
	 * Adds all slits in the editor data model to the GUI data model
	 * 
	 * @return true if the method has been successfully completed
	 * @see #addedSlit(Slit, boolean)
	 */
	public boolean addedAllSlits() {

		// The selected slit is captured before handlers are rebuilt and restored by identity
		// afterwards. Callers that ran removedAllSlits just before get null here, so the first
		// slit, or no selection, is chosen.
		Slit thisSlit = getCurrentSlit();
		boolean ret = addedSlitsFromIndex(0);
		if (thisSlit != null && slitHandlers.size() > 0) {
			this.setCurrentSlit(thisSlit, this);
		} else {
			if (slitHandlers.size() > 0)
				this.setCurrentSlit(this.slitHandlers.get(0).getSlit(), this);
			else
				this.setCurrentSlit(null, this);
		}

		return ret;
	}

	/**
	 * Triggered whenever the user clicked on the button to show the OPMS
	 * window, delegating the action to the slit editor
	 * 
	 * @see SlitEditor#showOPMSWindow()
	 */
	@Action
	public void showOPMSWindow() {
		// All viewer frames are closed before the editor opens its OPMS window.
		destroySkyEditor();
		destroyOffsetViewer();
		destroyBitmapEditor();
		destroyMaskEditor();
		this.editor.showOPMSWindow();
	}

	@Action
	public void showMDPCfgWindow() {
		this.editor.showMDPCfgWindow();
	}

	/**
	 * Initializes the default values for the slits, shown by a dedicated
	 * {@link DefaultSlitsFrame}
	 * 
	 * @see DefaultSlitsFrame
	 */
	private void initDefaultSlits() {
		// Only defaults the editor lacks are created, so defaults that came with a loaded project
		// are kept. The frame is always rebuilt around the editor's current defaults, and the
		// observation must already be set since its position is read.
		destroyDefaultSlitsFrame();

		if (this.editor.getDefaultCircularSlit() == null) {
			this.editor
					.setDefaultCircularSlit(new CircularSlit(
							"Circular",
							this.editor.getObservation(),
							this.editor.getOffsetObservation(),
							this.editor.getObservation().getPosition(),
							MaskDesignerParamStore.DEFAULT_SLIT_FIDUCIAL_FLAG,
							0, true,
							MaskDesignerParamStore.DEFAULT_SLIT_RADIUS, 0));
		}
		if (this.editor.getDefaultRectangularSlit() == null) {
			this.editor
					.setDefaultRectangularSlit(new RectangularSlit(
							"Rectangular",
							this.editor.getObservation(),
							this.editor.getOffsetObservation(),
							this.editor.getObservation().getPosition(),
							MaskDesignerParamStore.DEFAULT_SLIT_ORIENTATION,
							0,
							true,
							MaskDesignerParamStore.DEFAULT_SLIT_WIDTH,
							MaskDesignerParamStore.DEFAULT_SLIT_LENGTH,
							0));
		}
		if (this.editor.getDefaultCurvedSlit() == null) {
			MDCubicCurveThickness curve = new MDCubicCurveThickness("curve",
					new Point2D.Double(0, 0), 0.,
					MaskDesignerParamStore.curvSlitCtrlPoints, false,
					MaskDesignerParamStore.DEFAULT_SLIT_WIDTH, this
							.getEditor().getObservation().getSkySpace()
							.getStrokeMaxFlatness());
			this.editor.setDefaultCurvedSlit(new CurvedSlit("Curved",
					this.editor.getObservation(),
					this.editor.getOffsetObservation(),
					this.editor.getObservation().getPosition(), 0,
					true, curve, 0));
		}
		this.defaultSlitsFrame = new DefaultSlitsFrame(
				this.editor.getDefaultCircularSlit(),
				this.editor.getDefaultRectangularSlit(),
				this.editor.getDefaultCurvedSlit());
	}

	/**
	 * Applies this.setObservation(obs) in the defaultSlitsFrame
	 */
	private void reloadDefaultSlits() {
		// The frame is built once per MDP, because destroyMDP nulls it; after that only its
		// observations are refreshed.
		if (this.defaultSlitsFrame == null) {
			this.initDefaultSlits();
		} else {
			this.defaultSlitsFrame.setObservation(this.getEditor()
					.getObservation(), this.getEditor().getOffsetObservation());
		}
	}

	/**
	 * Properly disposes the {@link DefaultSlitsFrame} instance
	 */
	private void destroyDefaultSlitsFrame() {
		if (this.defaultSlitsFrame != null) {
			this.defaultSlitsFrame.setVisible(false);
			this.defaultSlitsFrame.dispose();
			this.defaultSlitsFrame = null;
		}
	}

	/**
	 * Ties together all di deleting methods, and provides the deinitalization
	 * of the MDP in the data model
	 * 
	 * @param askSave
	 *            setting true should pop up a warning to ask the user to save
	 *            or discard the current MDP
	 */
	public void clearMDP(boolean askSave) {
		// The old editor is destroyed, and stops being observed, before a new one is created, so
		// late notifications from the old model are not handled.
		this.destroyMDP(askSave);
		initMDP();
	}

	/**
	 * 
	 * Initialize the data model
	 * 
	 * @see #destroyMDP(boolean)
	 */
	public void initMDP() {
		this.editor = new SlitEditor(this);
		this.editor.addObserver(this);
		this.currentIdentifierIndex = 0;
		this.status = STATUS_MDP_INIT;
	}

	/**
	 * Ties together all di deleting methods, and discards the MDP and all slits
	 * 
	 * @param askSave
	 *            setting true should pop up a warning to ask the user to save
	 *            or discard the current MDP
	 */
	public void destroyMDP(boolean askSave) {
		// ask to save the current MDP before clearing
		if (askSave
				&& this.isMDPLoaded()
				&& JOptionPane.showConfirmDialog(getMainFrame(),
						MaskDesignerParamStore.msgWarnBeforeClearingMDP,
						"Warning", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			// calls the method to save the MDP
			this.saveMDP();
		}

		// flush former MDP data, slits, and views
		if (this.slitHandlers != null) {
			removedAllSlits();
		}
		this.view.clearMDP(this);
		destroySkyEditor();
		destroyOffsetViewer();
		destroyBitmapEditor();
		destroyMaskEditor();
		this.destroyDefaultSlitsFrame();
		// editor is null on the first call, before any MDP has been initialised.
		if (this.editor != null) {
			this.editor.deleteObserver(this);
			this.editor.flush();
		}
	}

	/**
	 * Creates a new MDP without any file (internal use only)
	 * 
	 * @return true if the operation was successfully completed
	 */

	public boolean devNewMDP() {
		this.clearMDP(true);

		this.status = STATUS_MDP_INIT;

		this.editor.initFromNoFile();

		if (this.reloadedObs(true)) {
			// refresh views
			this.view.updateSlitList();
			this.status = STATUS_MDP_LOADED;
			return true;
		} else
			return false;
	}

	/**
	 * Creates a new MDP from template
	 * 
	 * @param askSave
	 *            setting true asks for saving ahead of the operation
	 * @return true if the operation was successfully completed
	 */

	public boolean newMDP(boolean askSave) {
		boolean ret = false;
		this.clearMDP(askSave);

		// ret becomes true once the editor parses the template, even if reloadedProject then
		// fails. The status becomes loaded only when both steps succeed, and a missing template
		// leaves ret false and the status at init.
		int thisStatus = STATUS_MDP_INIT;
		int loadStatus = STATUS_MDP_INIT;
		String theFile = MaskDesignerParamStore.templateFilePath;

		// load the template file

		File inputFile = new File(theFile);
		if (inputFile.exists()) {
			// Suspends observer updates while the template is parsed, so the handler list is
			// rebuilt once by reloadedProject and not once per notification.
			this.updateEnabled = false;
			if (this.editor.loadFromMDP(inputFile, false)) {
				loadStatus = this.reloadedProject() ? STATUS_MDP_LOADED
						: STATUS_MDP_NOT_LOADED;
				if (loadStatus == STATUS_MDP_LOADED) {
					LogSystem.log.info(
							MaskDesignerParamStore.msgTemplateMDPSuccessfullyLoaded,
							null);
					thisStatus = STATUS_MDP_LOADED;
				}
				ret = true;
			}
			// Re-enabled whether the load succeeded or not; an early return before this line would
			// leave the GUI deaf to all editor notifications.
			this.updateEnabled = true;
		} else
			LogSystem.log.error(
					MaskDesignerParamStore.msgTemplateProjectFileDoesNotExist
							+ " [" + theFile + "]", null);

		this.status = thisStatus;

		return ret;
	}

	/**
	 * <p>
	 * Loads an existing project from file after resetting the editor to its
	 * default status, showing a JFileChooser to let the user select the file
	 * then passing the selected file to the editor
	 * </p>
	 * 
	 * @param devMode
	 *            development mode flag
	 * @param fileExt
	 *            the file extension to display in the dialog to open a project
	 * @param fileDesc
	 *            the file descriptor to display in the dialog to open a project
	 * @return true if the operation was concluded successfully
	 * @see JFileChooser
	 */
	private boolean loadProject(boolean devMode, String fileExt, String fileDesc) {
		// The old MDP is torn down, but a new editor is only created when the user approves a
		// file. On cancel, newMDP re-creates it through clearMDP and loads the template.
		boolean ret = false;
		// 1) Destroy former MDP data
		this.destroyMDP(true);

		// 2) Clean frame title (now resetted)
		this.view.setLoadedFileName(null);

		int thisStatus = STATUS_MDP_INIT;
		int retFile = STATUS_MDP_INIT;

		// 3) load new mdp
		// 3.a) open the loading project dialog
		final JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(MaskDesignerParamStore.dialogFileOpenExt
				+ fileDesc);
		chooser.setCurrentDirectory(new File(MaskDesignerParamStore.projectsDir));

		MDPFileFilter filter = new MDPFileFilter(fileExt, fileDesc);
		chooser.setFileFilter(filter);

		int returnVal = chooser.showOpenDialog(null);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// 3.b)when the "OK" button is pressed, do the initialization
			this.initMDP();
			String theFile = chooser.getSelectedFile().toString();

			retFile = this.loadProjectFile(devMode, theFile);
			switch (retFile) {
			// The file was parsed but the project could not be rebuilt. The call counts as done,
			// but the status stays at init and the frame title stays cleared.
			case STATUS_MDP_NOT_LOADED:
				ret = true;
				break;
			case STATUS_MDP_LOADED:
				ret = true;
				thisStatus = retFile;
				this.view.setLoadedFileName(chooser.getSelectedFile()
						.getName());
				break;
			// The file is missing or the editor rejected it.
			case STATUS_MDP_INIT:
				ret = false;
				break;
			}

			this.status = thisStatus;
		} else {
			// 4) load the template project in case nothing is selected

			LogSystem.log.warn("Template project will be loaded", null);
			ret = newMDP(false);
		}

		return ret;
	}

	/**
	 * Loads the selected project performing actual pruning/amending of the
	 * project itself, returns the new status
	 * 
	 * @param devMode
	 *            development mode flag
	 * @param theFile
	 *            the name of the file containing the project to load
	 * @return the new status of the project
	 */
	private int loadProjectFile(boolean devMode, String theFile) {
		// Returns init when the file is missing or the editor cannot parse it, not loaded when
		// parsing worked but reloadedProject failed, and loaded otherwise.
		int ret = STATUS_MDP_INIT;
		File inputFile = new File(theFile);
		if (inputFile.exists()) {
			// Same suspension of observer updates as in newMDP; it must be undone on every path
			// that leaves the block.
			this.updateEnabled = false;

			if (this.editor.loadFromMDP(inputFile, false)) {
				if (this.reloadedProject()) {
					LogSystem.log
							.info("Project file "
									+ MaskDesignerParamStore.msgMDPSuccessfullyLoaded,
									null);
					ret = STATUS_MDP_LOADED;
				} else
					ret = STATUS_MDP_NOT_LOADED;
			}

			this.updateEnabled = true;
		} else
			LogSystem.log.error(
					MaskDesignerParamStore.msgProjectFileDoesNotExist + " ["
							+ theFile + "]", null);

		return ret;
	}

	/**
	 * Wrapper for {@link #loadProject(boolean, String, String)} with MDP as a
	 * target file
	 * 
	 * @param devMode
	 *            development mode flag
	 * @return true if the operation was concluded successfully
	 */
	public boolean loadMDP(boolean devMode) {
		return this.loadProject(devMode, MaskDesignerParamStore.mdpExtension, MaskDesignerParamStore.mdpDescription);
	}

	/**
	 * Wrapper for {@link #loadProject(boolean, String, String)} with MDF as a
	 * target file
	 * 
	 * @param devMode
	 *            development mode flag
	 * @return true if the operation was concluded successfully
	 */
	public boolean loadMDF(boolean devMode) {
		// force slit width to be 2 arcsec in case of mdf
		MaskDesignerParamStore.DEFAULT_SLIT_WIDTH = (2.0 / 3.6e3);

		return this.loadProject(devMode, MaskDesignerParamStore.mdfExtension,
				MaskDesignerParamStore.mdfDescription);
	}

	/**
	 * Actual implementation of the saving of what is in the data model. Asks
	 * for confirmation about overwriting an existing file, too.
	 * 
	 * @return true if the operation is truly completed successfully
	 */
	public boolean saveMDP() {
		final JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(MaskDesignerParamStore.dialogFileSaveExt
				+ MaskDesignerParamStore.mdpDescription);
		chooser.setCurrentDirectory(new File(MaskDesignerParamStore.projectsDir));

		MDPFileFilter filter = new MDPFileFilter(MaskDesignerParamStore.mdpExtension,
				MaskDesignerParamStore.mdpDescription);
		chooser.setFileFilter(filter);

		int returnVal = chooser.showSaveDialog(null);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String theFile = chooser.getSelectedFile().toString();
			// The extension check ignores case, so a name ending in ".MDP" is kept as is and not
			// given a second extension.
			if (!theFile.toLowerCase().endsWith(".mdp")) {
				theFile += ".mdp";
			}

			boolean fileOk = false;
			File outputFile = new File(theFile);
			// An existing file is written only after the user answers yes; any other answer
			// returns false without saving.
			if (!outputFile.exists()) {
				fileOk = true;
			} else {
				int ret = JOptionPane
						.showConfirmDialog(
								null,
								MaskDesignerParamStore.msgOutputFileOverwriteConfirmation,
								"Warning", JOptionPane.YES_NO_OPTION);
				if (ret == JOptionPane.YES_OPTION)
					fileOk = true;
			}

			if (fileOk)
				return this.getEditor().saveMDP(outputFile, false);
			else
				return false;
		} else {
			return false;
		}
	}

	public boolean saveMDF() {

		String obsID = this.getEditor().getProjectStore().ObsID;
		// MDF output needs enough fiducial slits. Otherwise the user may open the configuration
		// window, and false is returned in both cases.
		if (isMDFComplete()) {
			final JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle(MaskDesignerParamStore.dialogFileSaveExt
					+ MaskDesignerParamStore.mdfDescription);
			chooser.setCurrentDirectory(new File(MaskDesignerParamStore.projectsDir));

			MDPFileFilter filter = new MDPFileFilter(MaskDesignerParamStore.mdfExtension,
					MaskDesignerParamStore.mdfDescription);
			chooser.setFileFilter(filter);

			int returnVal = chooser.showSaveDialog(null);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String theFile = chooser.getSelectedFile().toString();
				if (!theFile.toLowerCase().endsWith(".mdf")) {
					theFile += ".mdf";
				}

				boolean fileOk = false;
				File outputFile = new File(theFile);
				if (!outputFile.exists()) {
					fileOk = true;
				} else {
					int ret = JOptionPane
							.showConfirmDialog(
									null,
									MaskDesignerParamStore.msgOutputFileOverwriteConfirmation,
									"Warning", JOptionPane.YES_NO_OPTION);
					if (ret == JOptionPane.YES_OPTION)
						fileOk = true;
				}

				if (fileOk)
					return this.getEditor().saveMDP(outputFile, false);
				else
					return false;
			} else {
				return false;
			}
		} else {
			if (JOptionPane.showConfirmDialog(getMainFrame(),
					MaskDesignerParamStore.msgNotEnoughFiducials, "Warning",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				this.getEditor().showMDPCfgWindow();
			}
			return false;
		}

	}

	public boolean saveTgt() {

		String obsID = this.getEditor().getProjectStore().ObsID;
		final JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(MaskDesignerParamStore.dialogFileSaveExt
				+ MaskDesignerParamStore.tgtDescription);
		chooser.setCurrentDirectory(new File(MaskDesignerParamStore.projectsDir));

		MDPFileFilter filter = new MDPFileFilter(MaskDesignerParamStore.tgtExtension,
				MaskDesignerParamStore.tgtDescription);
		chooser.setFileFilter(filter);

		int returnVal = chooser.showSaveDialog(null);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String theFile = chooser.getSelectedFile().toString();
			if (!theFile.toLowerCase().endsWith(".tgt")) {
				theFile += ".tgt";
			}

			boolean fileOk = false;
			File outputFile = new File(theFile);
			if (!outputFile.exists()) {
				fileOk = true;
			} else {
				int ret = JOptionPane
						.showConfirmDialog(
								null,
								MaskDesignerParamStore.msgOutputFileOverwriteConfirmation,
								"Warning", JOptionPane.YES_NO_OPTION);
				if (ret == JOptionPane.YES_OPTION)
					fileOk = true;
			}

			if (fileOk)
				return this.getEditor().saveTgt(outputFile);
			else
				return false;
		} else {
			return false;
		}

	}

	public boolean saveCDFX() {

		String obsID = this.getEditor().getProjectStore().ObsID;
		if (obsID != null
				&& this.getEditor().getProjectStore().isValidObsID()) {
			// the CDFX file is named after the last saved MDFX file
			String theFile = this.lastFileName.replace(".mdfx", ".cdfx");
			theFile = theFile.replace(".MDFX", ".cdfx");
			if (!theFile.toLowerCase().endsWith(".cdfx")) {
				theFile += ".cdfx";
			}

			File outputFile = new File(theFile);

			// An existing CDFX file is never overwritten; the user is only told and nothing is
			// saved.
			if (!outputFile.exists()) {
				TempPanel tempPanel = new TempPanel(getMainFrame(), true,
						editor.getProjectStore());
				tempPanel.setVisible(true);
				return this.getEditor().saveCDFX(outputFile);
			} else {

				JOptionPane
						.showMessageDialog(null,
								MaskDesignerParamStore.msgOutputFileAlreadyExists);
				return false;

			}
		} else {
			return false;
		}

	}

	public boolean saveMDFX() {

		String obsID = this.getEditor().getProjectStore().ObsID;
		if (obsID != null
				&& this.getEditor().getProjectStore().isValidObsID()) {
			final JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle(MaskDesignerParamStore.dialogFileSaveExt
					+ MaskDesignerParamStore.mdfxDescription);
			chooser.setCurrentDirectory(new File(MaskDesignerParamStore.projectsDir));

			MDPFileFilter filter = new MDPFileFilter(MaskDesignerParamStore.mdfxExtension, "mdfx files");
			chooser.setFileFilter(filter);

			int returnVal = chooser.showSaveDialog(null);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String theFile = chooser.getSelectedFile().toString();
				// Stored as the absolute path exactly as chosen, before any extension is added, so
				// saveCDFX can derive its name from it.
				this.lastFileName = chooser.getSelectedFile().getAbsolutePath();

				if (!theFile.toLowerCase().endsWith(".mdfx")) {
					theFile += ".mdfx";
				}

				File outputFile = new File(theFile);

				// Unlike the MDP, MDF and TGT saves, an existing MDFX file is refused outright
				// rather than offered for overwrite.
				if (!outputFile.exists()) {
					return this.getEditor().saveMDFX(outputFile);
				} else {
					JOptionPane
							.showMessageDialog(
									null,
									MaskDesignerParamStore.msgOutputFileAlreadyExists);
					return false;

				}
			} else {
				return false;

			}

		} else {
			if (JOptionPane.showConfirmDialog(getMainFrame(),
					MaskDesignerParamStore.msgObservationIdNotValid,
					"Warning", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				this.getEditor().showMDPCfgWindow();
			}
			return false;
		}

	}

	/**
	 * Called at the end of the project loading process, which updates the
	 * observations and then adds all slits present into the mdp file into the
	 * Editor data model.
	 * 
	 * @see #addedAllSlits()
	 * @see #reloadedObs(boolean)
	 */
	@Override
	public boolean reloadedProject() {
		// Slits are added only if the observation reload succeeded. This sets the status to
		// loaded, and newMDP and loadProject then overwrite it with the status they computed.
		if (reloadedObs(false) && addedAllSlits()) {
			this.status = STATUS_MDP_LOADED;
			return true;
		} else
			return false;
	}

	/**
	 * Loads a new tgt file adding its slits to the existing list
	 * 
	 * @return true if the method was successful
	 */
	public boolean loadTgtFile() {
		final JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(MaskDesignerParamStore.dialogFileOpenExt
				+ MaskDesignerParamStore.tgtDescription);
		chooser.setCurrentDirectory(new File(MaskDesignerParamStore.projectsDir));

		MDPFileFilter filter = new MDPFileFilter(MaskDesignerParamStore.tgtExtension,
				MaskDesignerParamStore.tgtDescription);
		chooser.setFileFilter(filter);

		int returnVal = chooser.showOpenDialog(null);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String theFile = chooser.getSelectedFile().toString();

			File inputFile = new File(theFile);
			if (inputFile.exists()) {
				if (this.editor.importTargetFile(inputFile)) {
					// After a target import the handler list is rebuilt from the whole editor list
					// rather than only from the new index.
					this.removedAllSlits();
					return this.addedAllSlits();
				} else
					return false;
			} else
				return false;
		} else
			return false;
	}

	/**
	 * Shows the defaultSlitsFrame instance
	 */
	@Action
	public void showDefaultSlitsFrame() {
		if (this.defaultSlitsFrame != null) {
			this.defaultSlitsFrame.setVisible(true);
		}
	}

	/**
	 * @return the current slit in the GUI representation of the editor data
	 * @see #slitHandlers
	 * @see SlitHandler
	 */
	public Slit getCurrentSlit() {
		// A table row index is also an index into slitHandlers, so table rows and handlers must
		// stay in the same order. The bounds check makes this null while the handler list is empty
		// but the table still shows a selection.
		int index = this.view.slitTable.getSelectedRow();
		if (index >= 0 && index < this.slitHandlers.size()) {
			return this.slitHandlers.get(index).getSlit();
		}
		return null;
	}

	/**
	 * Returns a slit having the user-given default values, assigned by using
	 * the defaultSlitsFrame instance
	 */
	@Override
	public Slit getDefaultSlit() {
		// The default slit's target gets a name made of "unnamed_" and the current time in
		// milliseconds.
		Slit ret = this.defaultSlitsFrame.getDefaultSlit();
		ret.getTarget().setName("unnamed_" + new Date().getTime());
		this.currentIdentifierIndex++;

		return ret;
	}

	/**
	 * @return the slit handler associated to the current slit
	 */
	public SlitHandler getCurrentSlitHandler() {
		if (this.view != null && this.view.slitTable != null) {
			int index = this.view.slitTable.getSelectedRow();
			// There is no upper bound check here, so the table must never have more rows than
			// there are handlers when this is called.
			if (this.slitHandlers != null && index >= 0) {
				return this.slitHandlers.get(index);
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setCurrentSlit(Slit slit, SlitEditorUI changeSource) {

		// A selection coming from this object is not pushed back into the table. Matching is by
		// identity (==), and a slit with no handler, including null, clears the table selection.
		if (this != changeSource && this.slitHandlers != null) {
			boolean done = false;
			for (int i = 0; !done && i < this.slitHandlers.size(); i++) {
				if (this.slitHandlers.get(i).getSlit() == slit) {
					this.view.selectRow(i);
					done = true;
				}
			}
			if (!done) {
				this.view.slitTable.getSelectionModel().clearSelection();
			}
		}
		// Each open viewer is told of the change except the one it came from, and this object is
		// passed as source. This keeps a viewer's selection from bouncing back to it.
		if (this.skyEditor != null && changeSource != this.skyEditor) {
			this.skyEditor.setCurrentSlit(slit, this);
		}
		if (this.bitmapEditor != null && changeSource != this.bitmapEditor) {
			this.bitmapEditor.setCurrentSlit(slit, this);
		}
		if (this.maskEditor != null && changeSource != this.maskEditor) {
			this.maskEditor.setCurrentSlit(slit, this);
		}
		if (this.offsetViewer != null && changeSource != this.offsetViewer) {
			this.offsetViewer.setCurrentSlit(slit, this);
		}

	}

	/**
	 * @return the handler of the first slit, or null if there is none
	 */
	public SlitHandler getFirstSlitHandler() {
		if (this.slitHandlers != null && this.slitHandlers.size() > 0)
			return this.slitHandlers.get(0);
		else
			return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Notifications are acted on only outside a project load (updateEnabled), only from the
		// current editor, and never when the argument is this object or null. During a load the
		// editor's own notifications are dropped, and the loader calls reloadedProject itself once
		// parsing ends.
		if (this.updateEnabled && o == this.editor && arg != this
				&& arg != null) {
			// Notification constants are compared by identity, so the editor must pass the same
			// constant objects, not equal copies.
			if (arg == SlitEditor.notificationList.NOTIFICATION_ADDSLIT)
				this.addedLastSlit(true);
			else if (arg == SlitEditor.notificationList.NOTIFICATION_DELETESLIT)
				this.removedSelectedSlit(true);
			else if (arg == SlitEditor.notificationList.NOTIFICATION_PROJECT_CHANGED)
				this.reloadedProject();
			else
				if (this.reloadedProject())
					LogSystem.log.info("Project file "
							+ MaskDesignerParamStore.msgMDPSuccessfullyLoaded,
							null);

		}
	}

	/**
	 * Closes and destroys the skyEditor instance
	 */
	private void destroySkyEditor() {
		// Hidden, flushed and disposed in that order, then nulled so the null checks elsewhere
		// treat the viewer as closed and show* can rebuild it.
		if (this.skyEditor != null) {
			this.skyEditor.setVisible(false);
			this.skyEditor.flush();
			this.skyEditor.dispose();
			this.skyEditor = null;
		}
	}

	/**
	 * Closes and destroys the bitmapEditor instance
	 */
	private void destroyBitmapEditor() {
		if (this.bitmapEditor != null) {
			this.bitmapEditor.setVisible(false);
			this.bitmapEditor.flush();
			this.bitmapEditor.dispose();
			this.bitmapEditor = null;
		}
	}

	/**
	 * Closes and destroys the maskEditor instance
	 */
	private void destroyMaskEditor() {
		if (this.maskEditor != null) {
			this.maskEditor.setVisible(false);
			this.maskEditor.flush();
			this.maskEditor.dispose();
			this.maskEditor = null;
		}
	}

	/**
	 * Closes and destroys the offsetViewer instance
	 */
	private void destroyOffsetViewer() {
		if (this.offsetViewer != null) {
			this.offsetViewer.setVisible(false);
			this.offsetViewer.flush();
			this.offsetViewer.dispose();
			this.offsetViewer = null;
		}
	}

	/**
	 * @return the layersPanel instance storing the user-given activation of the
	 *         visualization layers for every viewer
	 */
	public LayerActivationPanel getLayersPanel() {
		return layersPanel;
	}

	/**
	 * Handler for the application's exit method, performing some checks before
	 * the closing
	 */
	@Override
	public void exit(EventObject event) {
		// Same prompt as destroyMDP. Exiting goes ahead whether or not the user saves.
		if (this.isMDPLoaded()
				&& JOptionPane.showConfirmDialog(getMainFrame(),
						MaskDesignerParamStore.msgWarnBeforeClearingMDP,
						"Warning", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			// calls the method to save the MDP
			this.saveMDP();
		}
		super.exit(event);
	}

	/**
	 * Shows the skyEditor GUI element
	 */
	@Action
	public void showSkyEditor() {
		// Any existing sky editor is disposed first, so at most one is open. Layer visibility and
		// the current selection are applied before it becomes visible.
		this.destroySkyEditor();
		this.skyEditor = new MDJSkySkyGUIFrame("Sky Editor", this.editor, this,
				false, false, getLayersPanel());
		this.skyEditor.getGUICanvas().updateLayerActivations(this.layersPanel);
		this.skyEditor.setCurrentSlit(this.getCurrentSlit(), this);
		this.skyEditor.setVisible(true);

	}

	/**
	 * Wrapper for {@link SlitEditor#showMaskVisualizer()}
	 */
	@Action
	public void showMaskVisualizer() {
		// The mask visualiser and the layer panel are only reachable once an MDP is loaded.
		if (isMDPLoaded()) {
			this.getEditor().showMaskVisualizer();
		}
	}

	/**
	 * Shows the GUI to configure layers visibility
	 */
	@Action
	public void showLayersActivation() {
		if (isMDPLoaded()) {
			this.layersPanel.setVisible(true);
		}
	}

	/**
	 * Shows the bitmapEditor GUI element
	 */
	@Action
	public void showBitmapEditor() {
		this.destroyBitmapEditor();
		this.bitmapEditor = new MDJSkyBitmapGUIFrame("Detector Editor",
				this.editor, this, false, false, getLayersPanel());
		this.bitmapEditor.getGUICanvas().updateLayerActivations(layersPanel);
		this.bitmapEditor.setCurrentSlit(this.getCurrentSlit(), this);
		this.bitmapEditor.setVisible(true);

	}

	/**
	 * Shows the maskEditor GUI element
	 */
	@Action
	public void showMaskEditor() {
		this.destroyMaskEditor();
		this.maskEditor = new MDJSkyBitmapGUIFrame("Mask Editor", this.editor,
				this, false, true, getLayersPanel());
		this.maskEditor.getGUICanvas().updateLayerActivations(this.layersPanel);
		this.maskEditor.setCurrentSlit(this.getCurrentSlit(), this);
		this.maskEditor.setVisible(true);

	}

	/**
	 * Shows the skyEditor GUI element offset
	 */
	@Action
	public void showOffsetEditor() {
		this.destroyOffsetViewer();
		this.offsetViewer = new MDJSkySkyGUIFrame("Offset Viewer", this.editor,
				this, true, true, getLayersPanel());
		this.offsetViewer.setCurrentSlit(this.getCurrentSlit(), this);
		this.offsetViewer.setVisible(true);

	}

	/**
	 * Triggers the import of the polynomials from file. Internal use only.
	 */
	@Action
	public void devImportPolynomials() {
		final JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(MaskDesignerParamStore.dialogFileOpenExt
				+ MaskDesignerParamStore.polyFileDescription);
		chooser.setCurrentDirectory(new File(MaskDesignerParamStore.configDir));

		MDPFileFilter filter = new MDPFileFilter(MaskDesignerParamStore.polyFileExtension, MaskDesignerParamStore.polyFileDescription);
		chooser.setFileFilter(filter);

		int returnVal = chooser.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String theFile = chooser.getSelectedFile().toString();

			File inputFile = new File(theFile);
			if (inputFile.exists()
					&& (PolynomialsFileImporter.importFromFile(inputFile))) {
			}
		}
	}

	/**
	 * Exports the current polynomials in XML format. Internal use only.
	 */
	@Action
	public void exportPolyXML() {
		final JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(MaskDesignerParamStore.dialogFileSaveExt
				+ MaskDesignerParamStore.polyXMLDescription);
		chooser.setCurrentDirectory(new File(MaskDesignerParamStore.configDir));

		MDPFileFilter filter = new MDPFileFilter(MaskDesignerParamStore.polyXMLExtension, MaskDesignerParamStore.polyXMLDescription);
		chooser.setFileFilter(filter);

		int returnVal = chooser.showSaveDialog(null);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String theFile = chooser.getSelectedFile().toString();
			if (!theFile.toLowerCase().endsWith(".ply")) {
				theFile += ".ply";
			}

			boolean fileOk = false;
			File outputFile = new File(theFile);
			if (!outputFile.exists()) {
				fileOk = true;
			} else {
				int ret = JOptionPane
						.showConfirmDialog(
								null,
								MaskDesignerParamStore.msgOutputFileOverwriteConfirmation,
								"Warning", JOptionPane.YES_NO_OPTION);
				if (ret == JOptionPane.YES_OPTION)
					fileOk = true;
			}

			if (fileOk
					&& PolynomialsFileImporter.exportToXML(outputFile)) {
			}
		}
	}
}
