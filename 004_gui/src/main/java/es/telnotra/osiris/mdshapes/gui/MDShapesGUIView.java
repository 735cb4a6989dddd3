/*
 * Builds the main window of a Swing Application Framework application: the constructor runs
 * initComponents, which makes the thick cubic curve editor panel the frame's component and adds a
 * menu bar whose File menu holds one exit item bound to the "quit" action.
 */
package es.telnotra.osiris.mdshapes.gui;

import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The application's main frame: the thick cubic curve editor
 * (its "Polygon" tab loads points files) and a File menu to quit.
 */
public class MDShapesGUIView extends FrameView {

    public MDShapesGUIView(SingleFrameApplication app) {
        super(app);

        initComponents();
        getFrame().setTitle("MDShapes - Cubic curve thickness editor");
    }

    private void initComponents() {
        curvePanel = new MDCubicCurveThicknessGUIPanel();
        menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu();
        JMenuItem exitMenuItem = new JMenuItem();

        curvePanel.setName("curvePanel"); // NOI18N

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText("File");
        fileMenu.setName("fileMenu"); // NOI18N

        // The map is built for this view class and instance; "quit" is not declared here, so it is
        // found through the parent maps, up to the Application class's own quit action.
        ActionMap actionMap = Application.getInstance(MDShapesGUIApp.class).getContext().getActionMap(MDShapesGUIView.class, this);
        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        setComponent(curvePanel);
        setMenuBar(menuBar);
    }

    private MDCubicCurveThicknessGUIPanel curvePanel;
    private JMenuBar menuBar;
}
