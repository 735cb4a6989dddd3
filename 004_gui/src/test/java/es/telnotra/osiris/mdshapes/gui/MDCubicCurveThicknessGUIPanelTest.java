package es.telnotra.osiris.mdshapes.gui;

import static org.junit.Assert.*;

import es.telnotra.osiris.mdshapes.MDCubicCurveThickness;
import es.telnotra.osiris.mdshapes.MDPolygon;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MDCubicCurveThicknessGUIPanelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void editingTableAndThicknessChangesTheCurve() {
        MDCubicCurveThicknessGUIPanel panel = new MDCubicCurveThicknessGUIPanel();
        MDCubicCurveThickness curve = panel.getCurve();
        double outlineLeft = curve.getOutlineMDPolygon().getBounds().x;

        // The control point table is found as the only table with three columns; column 1 holds x.
        JTable table = find(panel, JTable.class, t -> t.getColumnCount() == 3);
        table.setValueAt(-14.0, 0, 1);
        assertEquals(-14.0, curve.getRelativePoints()[0].x, 1e-9);
        assertTrue(curve.getOutlineMDPolygon().getBounds().x < outlineLeft - 3);

        // The thickness slider is found by its maximum of 3000; it counts hundredths, so 250 gives
        // 2.5.
        JSlider thickness = find(panel, JSlider.class, s -> s.getMaximum() == 3000);
        thickness.setValue(250);
        assertEquals(2.5, curve.getThickness(), 1e-9);
    }

    @Test
    public void unitScaleAndFlipHoldInTheThicknessFieldAndAfterZoom() {
        MDCubicCurveThickness curve = new MDCubicCurveThicknessGUIPanel().getCurve();
        MDCubicCurveThicknessGUIPanel panel = new MDCubicCurveThicknessGUIPanel(curve, 0.8, 2.0,
                0.1, 1.5, false, false, false, 0.5, 30.0, true, false, true, false, 0.0, 1.0);
        JSlider thickness = find(panel, JSlider.class, s -> s.getMaximum() == 3000);
        java.util.List<Component> row = Arrays.asList(thickness.getParent().getComponents());
        assertEquals("2", ((JTextField) row.get(row.indexOf(thickness) + 1)).getText());

        find(panel, JSlider.class, s -> s.getMaximum() == 100000).setValue(2000);
        Point2D.Double scale = find(panel, MDCubicCurveThicknessCanvasPanel.class, c -> true).getScale();
        // x comes back negative: the flip still holds after zooming.
        assertEquals(new Point2D.Double(-40, 40), scale);
    }

    @Test
    public void openFileShowsTheFilePointsInThePanel() throws Exception {
        File file = tmp.newFile("curve.txt");
        // Each line holds a label, an index, then x and y; the line with "bad" is skipped.
        Files.write(file.toPath(), Arrays.asList("Central 1 -8 -2", "Ext1 2 bad 1", "Trayectoria 3 8 -2"));
        MDCubicCurveThickness curve = new MDCubicCurveThickness("curve", new Point2D.Double(0, 0), 0.0,
                new Point2D.Double[] {new Point2D.Double(-10, -5), new Point2D.Double(-5, 5),
                    new Point2D.Double(5, 5), new Point2D.Double(10, -5)}, false, 1.0, 0.8);
        MDPolygon polygon = new MDPolygon("points", new Point2D.Double(0, 0), 0.0,
                new Point2D.Double[] {new Point2D.Double(0, 0)}, false);
        MDCubicCurveThicknessGUIPanel panel = new MDCubicCurveThicknessGUIPanel(curve, 0.8, polygon, 1.0,
                0.1, 1.5, true, true, true, 0.5, 30.0, true, false, false, false, 0.0, 1.0);

        JButton open = find(panel, JButton.class, b -> "Open File...".equals(b.getText()));
        CountDownLatch done = new CountDownLatch(1);
        // The click runs on the event thread, where the modal chooser blocks until it is closed.
        // This thread polls for the chooser meanwhile.
        SwingUtilities.invokeLater(() -> { open.doClick(); done.countDown(); });
        JFileChooser chooser = null;
        // Up to 200 x 50 ms = 10 s.
        for (int i = 0; chooser == null && i < 200; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && chooser == null) {
                    chooser = find(w, JFileChooser.class, c -> true);
                }
            }
        }
        final JFileChooser shown = chooser;
        assertNotNull("no file chooser", shown);
        // Swing components are changed only on the event thread.
        SwingUtilities.invokeAndWait(() -> { shown.setSelectedFile(file); shown.approveSelection(); });
        // The latch only drops after doClick returns, once the chooser has closed and the file has
        // been read.
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // The polygon is replaced by the file's points, with (0,0) gone.
        assertArrayEquals(new Point2D.Double[] {new Point2D.Double(-8, -2), new Point2D.Double(8, -2)},
                polygon.getAbsolutePoints());
    }

    /**
     * Depth-first search that returns the first matching component, or null if none matches.
     */
    private static <T extends Component> T find(Container c, Class<T> type, java.util.function.Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
