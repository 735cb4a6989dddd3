package es.telnotra.osiris.maskdesigner.coregui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.telnotra.osiris.maskdesigner.coregui.debug.DebugFrame;
import es.telnotra.osiris.maskdesigner.coregui.panels.SlitInspectorPanel;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.maskdesigner.slits.RectangularSlit;
import es.telnotra.osiris.maskdesigner.slits.Slit;
import es.telnotra.osiris.maskdesigner.ui.Jobs;
import es.telnotra.osiris.maskdesigner.ui.SlitEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.util.EventObject;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The main window's jobs, on the program started (once per JVM) on a project. */
public class MDCoreGUIAppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MDCoreGUIApp app;
    private JTable table;

    @BeforeClass
    public static void startOnAProject() throws Exception {
        // These tests drive real Swing windows, so they are skipped on headless machines.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Started before main so the answers the tests set in Jobs are in place from the first
        // question.
        Jobs.start();
        // The application is launched once per JVM; each test resets the project instead of
        // relaunching.
        MDCoreGUIApp.main(new String[] { "config/template.mdp" });
        // queued after the launch, so it runs once startup() has returned
        SwingUtilities.invokeAndWait(() -> assertTrue(MDCoreGUIApp.getApplication().isMDPLoaded()));
    }

    /** Every job starts from File > New MDP (the template), answering Yes */
    @Before
    public void newProject() throws Exception {
        // Each test sets its own answer. Yes lets newMDP replace the project left by the previous
        // test.
        Jobs.answer = JOptionPane.YES_OPTION;
        // Components are only read and changed on the event thread, so every job runs through
        // invokeAndWait.
        SwingUtilities.invokeAndWait(() -> {
            app = MDCoreGUIApp.getApplication();
            table = ((MDCoreGUIView) app.getMainView()).slitTable;
            assertTrue(app.newMDP(false));
        });
    }

    /**
     * The program started on a project: slits added as the editors add them
     * show up as table rows in the editor's order, selecting one shows it in
     * the inspector, and after deleting it every row still matches the
     * application's own slit list.
     */
    @Test
    public void slitTableFollowsTheProjectSlits() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SlitEditor editor = app.getEditor();
            assertTrue(app.isMDPLoaded());
            assertTrue(app.getMainFrame().getTitle().startsWith(ResourceBundle.getBundle(
                    "es/telnotra/osiris/maskdesigner/coregui/resources/MDCoreGUIApp").getString("Application.title")));

            Point2D.Double centre = editor.getObservation().getPosition();
            for (int i = 0; i < 3; i++) {
                Slit s = app.getDefaultSlit().cloneSlit();
                // Offsets in RA of i * 30 / 3600 degrees: 0, 30 and 60 arcseconds from the centre.
                Point2D.Double p = new Point2D.Double(centre.x + i * 30 / 3600.0, centre.y);
                s.setParameters(p, s.getOrientation());
                s.setTargetParameters("target" + i, p, new Point2D.Double(0, 0));
                assertTrue(editor.addSlit(s));
            }
            assertEquals(3, table.getRowCount());

            Slit second = editor.getSlits().get(1);
            app.setCurrentSlit(second, null);
            // Selecting through the application moves the table selection too. The second slit is
            // row 1.
            assertEquals(1, table.getSelectedRow());
            SlitInspectorPanel inspector = find(app.getMainFrame(), SlitInspectorPanel.class);
            assertSame(second, inspector.getSlit());
            // A width over 300 pixels shows the inspector is laid out, not just present.
            assertTrue("the inspector shows beside the table", inspector.getWidth() > 300);

            app.deleteCurrentSlit();
            assertEquals(2, table.getRowCount());
            for (int row = 0; row < 2; row++) {
                table.setRowSelectionInterval(row, row);
                assertSame(editor.getSlits().get(row), app.getCurrentSlit());
                // After target1 is deleted the rows hold target0 and target2, so row r shows
                // "target" + 2r.
                assertEquals("target" + (row * 2), table.getValueAt(row, 1));
            }
        });
    }

    /**
     * File > Import Targets adds a row per target; an edit typed in the
     * inspector (left by focus, as the user does) reaches the slit and its
     * row; a length outside the manufacturing limits is refused.
     */
    @Test
    public void importedTargetsAreEditedInTheInspector() throws Exception {
        File tgt = tmp.newFile("two.tgt");
        Files.writeString(tgt.toPath(), "skyDeg 150.0 20.01 0 0 R 90 N 1 north\nskyDeg 150.0 19.99 0 0 R 90 N 1 south\n");
        Jobs.chosenFile = tgt;
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(app.loadTgtFile());
            assertEquals(2, table.getRowCount());
            table.setRowSelectionInterval(0, 0);
            RectangularSlit north = (RectangularSlit) app.getEditor().getSlits().get(0);
            SlitInspectorPanel inspector = find(app.getMainFrame(), SlitInspectorPanel.class);
            assertSame(north, inspector.getSlit());

            type(inspector, "priorityField", "7");
            // The typed 80 is stored as 10 degrees, in radians, as checked below.
            type(inspector, "orientField", "80");
            // Decimal degrees: 20 + 40/3600 = 20.01111.
            type(inspector, "vertField", "+20:00:40.00");
            // Length is typed in arcseconds and stored in degrees: 15 becomes 15/3600.
            type(inspector, "lengthField", "15");
            assertEquals(7, north.getUserPriority());
            assertEquals(7, table.getValueAt(0, 7));
            assertEquals(Math.toRadians(10), north.getOrientation(), 1e-9);
            assertEquals(20 + 40 / 3600.0, north.getPosition().y, 1e-9);
            assertEquals("+20:00:40.00", table.getValueAt(0, 4));
            assertEquals(15 / 3600.0, north.getLength(), 1e-12);

            // 30 arcseconds is outside the manufacturing limits, so the length stays at 15/3600.
            type(inspector, "lengthField", "30");
            assertEquals(15 / 3600.0, north.getLength(), 1e-12);

            // text that is no position or angle gives way to the former value
            type(inspector, "vertField", "north");
            assertEquals("+20:00:40.00", ((JTextField) named(inspector, "vertField")).getText());
            type(inspector, "orientField", "east");
            assertEquals("80", ((JTextField) named(inspector, "orientField")).getText());
            assertEquals(Math.toRadians(10), north.getOrientation(), 1e-9);
        });
    }

    /** With a pre-imaging the inspector gives a slit's position in its pixels */
    @Test
    public void inspectorShowsPreImagingPixels() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SlitEditor editor = app.getEditor();
            editor.getObsStore().ObsImageFile = "config/engineeringMosaic2x2.fits";
            Slit slit = Jobs.rectangular(editor, 150.0, 20.01, 1);
            assertTrue(editor.addSlit(slit));
            table.setRowSelectionInterval(0, 0);
            JTextField y = (JTextField) named(find(app.getMainFrame(), SlitInspectorPanel.class), "vertField");
            Point2D.Double px = slit.getDetectorSpace().convert(slit.getPosition(), slit.getSkySpace());
            // Detector y divided by the vertical binning: pixel 400 at binning 2 shows as 200.
            assertEquals(px.y / editor.getObsStore().ObsPreImagingVertBinning, Double.parseDouble(y.getText()), 1e-3);
        });
    }

    /** The Extra window names the fields of the geometries it shows */
    @Test
    public void extraWindowNamesTheGeometryFields() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((AbstractButton) named(app.getMainFrame(), "debugPanelButton")).doClick();
            for (Window w : Window.getWindows()) {
                if (w instanceof DebugFrame && w.isShowing()) {
                    assertEquals("w:", ((JLabel) named((DebugFrame) w, "widthLab")).getText());
                    assertEquals("h:", ((JLabel) named((DebugFrame) w, "heightLab")).getText());
                    w.setVisible(false);
                    // Hidden again so later tests don't find it showing.
                    return;
                }
            }
            fail("no Extra window");
        });
    }

    /**
     * Importing the same targets again overwrites their slits: the table's
     * rows are then the project's new slits, not the removed ones.
     */
    @Test
    public void reimportedTargetsReplaceTheirRows() throws Exception {
        File tgt = tmp.newFile("again.tgt");
        Files.writeString(tgt.toPath(), "skyDeg 150.0 20.01 0 0 R 90 N 1 north\nskyDeg 150.0 19.99 0 0 R 90 N 1 south\n");
        Jobs.chosenFile = tgt;
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(app.loadTgtFile());
            // Second import of the same file. The rows must then hold the replacing slits, not
            // handlers of removed ones.
            assertTrue(app.loadTgtFile());
            SlitEditor editor = app.getEditor();
            assertEquals(2, editor.getSlits().size());
            assertEquals(2, table.getRowCount());
            for (int row = 0; row < 2; row++) {
                table.setRowSelectionInterval(row, row);
                assertSame(editor.getSlits().get(row), app.getCurrentSlit());
            }
        });
    }

    /**
     * File > Generate MDF is refused (and writes nothing) while the project
     * has fewer fiducial slits than the project options ask for; with them
     * it writes the proposal file.
     */
    @Test
    public void generateMDFNeedsTheFiducials() throws Exception {
        File mdf = new File(tmp.getRoot(), "proposal.mdf");
        Jobs.chosenFile = mdf;
        Jobs.answer = JOptionPane.NO_OPTION;
        Jobs.messages.clear();
        SwingUtilities.invokeAndWait(() -> {
            SlitEditor editor = app.getEditor();
            // Three fiducials are needed: with one the save is refused, and with three it goes
            // through.
            assertEquals(3, editor.getProjectStore().MinFiducialCount);
            editor.addSlit(Jobs.circular(editor, 150.02, 20.03));
            assertFalse(app.saveMDF());
            assertFalse(mdf.exists());
            assertTrue(Jobs.messages.contains(MaskDesignerParamStore.msgNotEnoughFiducials));

            editor.addSlit(Jobs.circular(editor, 149.98, 19.97));
            editor.addSlit(Jobs.circular(editor, 150.02, 20.045));
            assertTrue(app.saveMDF());
            assertTrue(mdf.exists());
        });
    }

    /** File > Exit asks to save the project; Yes saves it where the user says */
    @Test
    public void exitAsksToSaveTheProject() throws Exception {
        File saved = new File(tmp.getRoot(), "atexit.mdp");
        Jobs.chosenFile = saved;
        Jobs.messages.clear();
        // the test stays alive: the last exit listener refuses
        Application.ExitListener stay = new Application.ExitListener() {
            public boolean canExit(EventObject event) { return false; }
            public void willExit(EventObject event) { }
        };
        SwingUtilities.invokeAndWait(() -> {
            app.addExitListener(stay);
            app.exit(null);
            // Removed again so it doesn't stay on the shared application.
            app.removeExitListener(stay);
        });
        // Checked after invokeAndWait returns, once the exit has finished on the event thread.
        assertTrue(Jobs.messages.contains(MaskDesignerParamStore.msgWarnBeforeClearingMDP));
        assertTrue(saved.exists());
    }

    /** The user's typing in a named field of the window, then leaving it */
    static void type(Container window, String field, String text) {
        JTextField f = (JTextField) named(window, field);
        f.setText(text);
        for (FocusListener l : f.getFocusListeners()) {
            // setText fires no focus event. The listeners are called by hand so the field is
            // committed as when the user leaves it.
            l.focusLost(new FocusEvent(f, FocusEvent.FOCUS_LOST));
        }
    }

    /**
     * Depth-first search by component name. The first match wins, and null means none.
     */
    static Component named(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = named((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search by type. The first match wins, and null means none.
     */
    static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
