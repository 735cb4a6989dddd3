package es.telnotra.osiris.maskdesigner.coregui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import es.telnotra.osiris.maskdesigner.coregui.panels.SlitInspectorPanel;
import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.slits.Slit;
import es.telnotra.osiris.maskdesigner.ui.SlitEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.geom.Point2D;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class MDCoreGUIAppTest {

    /**
     * The program started on a project: slits added as the editors add them
     * show up as table rows in the editor's order, selecting one shows it in
     * the inspector, and after deleting it every row still matches the
     * application's own slit list.
     */
    @Test
    public void slitTableFollowsTheProjectSlits() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        LogSystem.log.setInteractive(false);
        MDCoreGUIApp.main(new String[] { "config/template.mdp" });
        // queued after the launch, so it runs once startup() has returned
        SwingUtilities.invokeAndWait(() -> {
            MDCoreGUIApp app = MDCoreGUIApp.getApplication();
            MDCoreGUIView view = (MDCoreGUIView) app.getMainView();
            SlitEditor editor = app.getEditor();
            JTable table = view.slitTable;
            assertTrue(app.isMDPLoaded());
            assertTrue(app.getMainFrame().getTitle().startsWith(ResourceBundle.getBundle(
                    "es/telnotra/osiris/maskdesigner/coregui/resources/MDCoreGUIApp").getString("Application.title")));

            Point2D.Double centre = editor.getObservation().getPosition();
            for (int i = 0; i < 3; i++) {
                Slit s = app.getDefaultSlit().cloneSlit();
                Point2D.Double p = new Point2D.Double(centre.x + i * 30 / 3600.0, centre.y);
                s.setParameters(p, s.getOrientation());
                s.setTargetParameters("target" + i, p, new Point2D.Double(0, 0));
                assertTrue(editor.addSlit(s));
            }
            assertEquals(3, table.getRowCount());

            Slit second = editor.getSlits().get(1);
            app.setCurrentSlit(second, null);
            assertEquals(1, table.getSelectedRow());
            assertSame(second, find(app.getMainFrame(), SlitInspectorPanel.class).getSlit());

            app.deleteCurrentSlit();
            assertEquals(2, table.getRowCount());
            for (int row = 0; row < 2; row++) {
                table.setRowSelectionInterval(row, row);
                assertSame(editor.getSlits().get(row), app.getCurrentSlit());
                assertEquals("target" + (row * 2), table.getValueAt(row, 1));
            }
        });
    }

    private static <T> T find(Container c, Class<T> type) {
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
