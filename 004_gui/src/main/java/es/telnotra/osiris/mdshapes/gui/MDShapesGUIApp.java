package es.telnotra.osiris.mdshapes.gui;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class MDShapesGUIApp extends SingleFrameApplication {

    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup() {
        // Startup builds the main view and shows it in the single frame.
        show(new MDShapesGUIView(this));
    }

    /**
     * Initializes the specified window; no additional configuration is done.
     */
    @Override
    protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of MDShapesGUIApp
     */
    public static MDShapesGUIApp getApplication() {
        // Returns the instance that launch created.
        return Application.getInstance(MDShapesGUIApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        // The framework creates the instance and calls startup.
        launch(MDShapesGUIApp.class, args);
    }
    
}
