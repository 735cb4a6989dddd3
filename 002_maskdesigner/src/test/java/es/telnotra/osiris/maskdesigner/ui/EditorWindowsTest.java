/*
 * Drives the editor windows of one running program, started once for the class, on the event
 * dispatch thread through Jobs.onEdt. Each test begins from a fresh new project. Windows are found
 * by class and title prefix, and components by name. Clicks are synthetic mouse events sent to a
 * canvas's image display. Figures are checked by converting a slit's position into canvas
 * coordinates and comparing it with the centre of the drawn shape. Files the windows export go,
 * through Jobs.chosenFile, into a per-test temporary folder and are read back with ImageIO.
 */
package es.telnotra.osiris.maskdesigner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.telnotra.osiris.maskdesigner.coregui.MDCoreGUIApp;
import es.telnotra.osiris.maskdesigner.coregui.MDCoreGUIView;
import es.telnotra.osiris.maskdesigner.geometries.GeomSpace2D;
import es.telnotra.osiris.maskdesigner.gui.MDJSkyBitmapGUIFrame;
import es.telnotra.osiris.maskdesigner.gui.MDJSkyGUICanvas;
import es.telnotra.osiris.maskdesigner.gui.MDJSkySkyGUIFrame;
import es.telnotra.osiris.maskdesigner.gui.handlers.DeviceJSkyGUIHandler;
import es.telnotra.osiris.maskdesigner.gui.handlers.SlitJSkyGUIHandler;
import es.telnotra.osiris.maskdesigner.maskviewer.MaskViewerFrame;
import es.telnotra.osiris.maskdesigner.maskviewer.MaskViewerPanel;
import es.telnotra.osiris.maskdesigner.observation.Observation;
import es.telnotra.osiris.maskdesigner.parameters.InstrumentParamStore;
import es.telnotra.osiris.maskdesigner.process.MaskList;
import es.telnotra.osiris.maskdesigner.slits.Slit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;

import jpl.mipl.jade.JadeDisplay;
import jsky.coords.CoordinateConverter;
import jsky.image.gui.DivaMainImageDisplay;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsFactory;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The editor windows of the running program (Sky, Detector and Mask Editors, Offset Viewer, Masks Preview) on a
 * new project, driven with the mouse events a user's clicks give.
 */
public class EditorWindowsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set once on the event dispatch thread and shared by every test, so a test that changes
     * program state, such as a layer toggle, must undo it.
     */
    private static MDCoreGUIApp app;
    /**
     * Replaced before each test with the editor of the new project.
     */
    private SlitEditor editor;

    @BeforeClass
    public static void startProgram() throws Exception {
        Jobs.start();
        MDCoreGUIApp.main(new String[0]);
        Jobs.onEdt(() -> app = MDCoreGUIApp.getApplication());
    }

    /** File > New MDP (without the question about saving the former project) */
    @Before
    public void newProject() throws Exception {
        Jobs.onEdt(() -> {
            assertTrue(app.newMDP(false));
            ((MDCoreGUIView) app.getMainView()).updateLoadedProject(app);
            // Read only after the view has been updated for the new project, so it is that
            // project's editor.
            editor = app.getEditor();
        });
    }

    @Test
    public void skyEditorDrawsSelectsAndSavesTheSlitWithItsLayers() throws Exception {
        File withSpectra = new File(tmp.getRoot(), "with.png");
        File withoutSpectra = new File(tmp.getRoot(), "without.png");
        Jobs.onEdt(() -> {
            Slit slit = Jobs.rectangular(editor, 150.0, 20.01, 1);
            assertTrue(editor.addSlit(slit));
            app.showSkyEditor();
            // Shown too so the selection can be checked in its canvas as well.
            app.showMaskEditor();
            MDJSkySkyGUIFrame sky = window(MDJSkySkyGUIFrame.class, "Sky Editor");
            Point2D.Double at = assertDrawn(sky.getGUICanvas(), slit, slit.getSkySpace());

            // A single click on the figure centre must select the slit in the application and in
            // the Mask Editor.
            click(sky.getGUICanvas(), at, 1);
            assertSame("a click selects the slit in the table", slit, app.getCurrentSlit());
            MDJSkyGUICanvas mask = window(MDJSkyBitmapGUIFrame.class, "Mask Editor").getGUICanvas();
            assertSame(slit, mask.getSelectedSlitHandler().getSlit());
            // 150 screen pixels to the right is off the slit, so the selection is cleared.
            click(sky.getGUICanvas(), new Point2D.Double(at.x + 150, at.y), 1);
            assertNull(app.getCurrentSlit());

            Jobs.chosenFile = withSpectra;
            find(sky.getJMenuBar(), AbstractButton.class, "saveImgMenu").doClick();
            // Hides the spectra layer between the two saves; the second toggle restores it for the
            // later tests sharing the program.
            find(app.getLayersPanel(), AbstractButton.class, "spectraCheck").doClick();
            Jobs.chosenFile = withoutSpectra;
            find(sky.getJMenuBar(), AbstractButton.class, "saveImgMenu").doClick();
            find(app.getLayersPanel(), AbstractButton.class, "spectraCheck").doClick();
        });
        int on = spectraPixels(ImageIO.read(withSpectra));
        int off = spectraPixels(ImageIO.read(withoutSpectra));
        // Requires at least 2001 spectra pixels when shown, and fewer than a tenth of that when
        // hidden; e.g. on = 5000 needs off < 500.
        assertTrue("spectra drawn: " + on + ", hidden: " + off, on > 2000 && off * 10 < on);
    }

    @Test
    public void maskEditorAddsTheDefaultSlitWhereDoubleClicked() throws Exception {
        Jobs.onEdt(() -> {
            app.showMaskEditor();
            MDJSkyGUICanvas mask = window(MDJSkyBitmapGUIFrame.class, "Mask Editor").getGUICanvas();
            // A point in mm on the mask, with the origin at the mask centre.
            Point2D.Double mm = new Point2D.Double(-1.0, -110.0);
            // Click count 2 makes the second press a double click.
            click(mask, mask.work2CanvasCoords(mm), 2);

            Slit added = app.getCurrentSlit();
            assertNotNull("the new slit is the current one", added);
            assertEquals(1, editor.getSlits().size());
            // Converted from the slit's reference space into mm on the mask to compare with the
            // clicked point.
            Point2D.Double at = added.getFpSpace().convert(added.getPosition(), added.getReferenceSpace());
            assertEquals(mm.x, at.x, 0.6);
            assertEquals(mm.y, at.y, 0.6);
            assertDrawn(mask, added, added.getFpSpace());
        });
    }

    @Test
    public void detectorEditorSnapsADoubleClickedSlitToTheStarOfThePreImaging() throws Exception {
        File fits = tmp.newFile("preimaging.fits");
        Jobs.onEdt(() -> {
            // a star where a target 20" north of the pointing falls on the 2x2 binned mosaic
            Observation obs = editor.getObservation();
            // The target 20 arcseconds north is converted to unbinned detector pixels.
            Point2D.Double px = obs.getDetectorSpace().convert(
                    new Point2D.Double(obs.getPosition().x, obs.getPosition().y + 20 / 3600.0), obs.getSkySpace());
            // Halved for the 2x2 binned image that is written.
            int sx = (int) (px.x / 2), sy = (int) (px.y / 2);
            writeStar(fits, sx, sy);
            // Must be set before the Detector Editor opens, so it shows this image.
            editor.getObsStore().ObsImageFile = fits.getPath();
            app.showBitmapEditor();
            MDJSkyBitmapGUIFrame detector = window(MDJSkyBitmapGUIFrame.class, "Detector Editor");
            // The title suffix shows the pre-imaging file was loaded rather than a plain detector
            // view.
            assertTrue(detector.getTitle().endsWith("pre-imaging mosaic"));
            MDJSkyGUICanvas canvas = detector.getGUICanvas();
            Point2D.Double star = new Point2D.Double(sx + 0.5, sy + 0.5);
            // Cloned because the converter overwrites the point it is given with the screen
            // position.
            Point2D.Double starOnScreen = (Point2D.Double) star.clone();
            canvas.getImageDisplay().getCoordinateConverter().imageToScreenCoords(starOnScreen, false);
            // Clicks a few screen pixels off the star, so the check below proves the slit was
            // moved onto it.
            click(canvas, new Point2D.Double(starOnScreen.x + 5, starOnScreen.y - 4), 2);

            Slit added = app.getCurrentSlit();
            assertNotNull(added);
            Point2D.Double at = added.getDetectorSpace().convert(added.getPosition(), added.getReferenceSpace());
            // The slit's unbinned pixels are halved back to binned ones; the tolerance is 1.5
            // binned pixels.
            assertEquals("on the star, not on the click", star.x, at.x / 2, 1.5);
            assertEquals(star.y, at.y / 2, 1.5);
            assertDrawn(canvas, added, added.getDetectorSpace());
        });
    }

    @Test
    public void offsetViewerShowsTheMaskSlitsAroundTheOffsetPointing() throws Exception {
        Jobs.onEdt(() -> {
            // Offsets of 30 and 20 arcseconds in degrees; reloadProject applies them.
            editor.getObsStore().OffsetRAInDegrees = 30 / 3600.0;
            editor.getObsStore().OffsetDecInDegrees = 20 / 3600.0;
            editor.reloadProject();
            Slit slit = Jobs.rectangular(editor, 150.0, 20.01, 1);
            assertTrue(editor.addSlit(slit));
            app.showSkyEditor();
            app.showOffsetEditor();
            MDJSkyGUICanvas sky = window(MDJSkySkyGUIFrame.class, "Sky Editor").getGUICanvas();
            MDJSkyGUICanvas offset = window(MDJSkySkyGUIFrame.class, "Offset Viewer").getGUICanvas();
            Point2D.Double inSky = assertDrawn(sky, slit, slit.getSkySpace());
            // The slit's handler in the Offset Viewer carries a separate handler for the offset
            // figure.
            DeviceJSkyGUIHandler h = ((SlitJSkyGUIHandler) offset.getSlitHandler(slit)).getOffsetHandler();
            Rectangle2D b = h.getCanvasFigures().get(0).getShape().getBounds2D();
            // the mask moves with the telescope: the slit keeps its place in the view
            assertEquals(inSky.x, b.getCenterX(), 1.0);
            assertEquals(inSky.y, b.getCenterY(), 1.0);
            // The two views really have different pointings, so the matching positions above are
            // not trivial.
            assertTrue(offset.getObservation().getPosition().distance(sky.getObservation().getPosition()) > 30 / 3600.0);

            // Selects first so the click off the figure has a selection to clear.
            app.setCurrentSlit(slit, null);
            click(offset, new Point2D.Double(b.getCenterX() + 150, b.getCenterY()), 1);
            assertNull(app.getCurrentSlit());
        });
    }

    @Test
    public void masksPreviewShowsATabPerMaskZoomsAndExportsItsImages() throws Exception {
        File maskView = new File(tmp.getRoot(), "mask.png");
        File throughSlits = new File(tmp.getRoot(), "slits.png");
        // Created outside the block because its manufacturing position is read after it.
        Slit slit = Jobs.rectangular(editor, 150.0, 20.01, 1);
        Jobs.onEdt(() -> {
            assertTrue(editor.addSlit(slit));
            assertTrue(editor.addSlit(Jobs.circular(editor, 150.01, 20.0)));
            app.showMaskVisualizer();
            MaskViewerFrame frame = window(MaskViewerFrame.class, "Masks viewer");
            JTabbedPane tabs = find(frame, JTabbedPane.class, "tabPanel");
            MaskViewerPanel first = (MaskViewerPanel) tabs.getSelectedComponent();
            MaskList masks = first.viewer.getMaskList();
            // e.g. 1 mask gives 3 tabs.
            assertEquals("the masks, the fiducial one and the residual one", masks.getMasks().size() + 2,
                    tabs.getTabCount());
            assertEquals(masks.getMasks().get(0).getIdent(), tabs.getTitleAt(0));

            JadeDisplay view = find(first, JadeDisplay.class, null);
            int width = view.getPreferredSize().width;
            // By the trailing comment, 12 is two steps above 100 %: 100 + 2 * 30 = 160 %.
            find(frame, JSlider.class, null).setValue(12); // 10 steps to 100 %, 30 % a step above
            assertEquals(1.6f, first.viewer.getZoomFactor(), 1e-6);
            assertEquals(1.6 * width, view.getPreferredSize().width, 1);

            Jobs.chosenFile = maskView;
            first.viewer.exportCtrlImgAction();
            Jobs.chosenFile = throughSlits;
            first.viewer.exportSynthImgAction();
        });
        // 300 / 25.4 is about 11.81 pixels per mm.
        double pxPerMM = 300 / 25.4; // MaskDesignerParamStore.imgExportDPIFactor dots per inch
        // The control image includes the extra frame width on both sides of the mask.
        double frameWidth = InstrumentParamStore.MaskWidthInMM + 2 * InstrumentParamStore.MaskFrameExtraWidth;
        assertEquals(frameWidth * pxPerMM, ImageIO.read(maskView).getWidth(), 1);
        BufferedImage slits = ImageIO.read(throughSlits);
        assertEquals(InstrumentParamStore.MaskWidthInMM * pxPerMM, slits.getWidth(), 1);
        Point2D.Double c = slit.getManufacturingSlit().getManufacturingShape().getPosition();
        // Mask mm have their origin at the centre with y up; image pixels have theirs top-left
        // with y down. Hence x = (c.x + W / 2) * pxPerMM and y = (H / 2 - c.y) * pxPerMM.
        int x = (int) ((c.x + InstrumentParamStore.MaskWidthInMM / 2) * pxPerMM);
        int y = (int) ((InstrumentParamStore.MaskHeightInMM / 2 - c.y) * pxPerMM);
        // Inside the slit the synthetic image is white.
        assertEquals("the slit lets the light through", 0xFFFFFF, slits.getRGB(x, y) & 0xFFFFFF);
        // 100 pixels, about 8.5 mm, to the right is opaque mask and black.
        assertEquals(0, slits.getRGB(x + 100, y) & 0xFFFFFF);
    }

    /**
     * Canvas and work coordinates (RA, Dec / unbinned detector pixels / mm on the mask) convert both ways; the
     * pointing is at the reference pixel of the sky view, mask and detector sit on their images; the sky view
     * turns with the instrument, keeping the mask upright and north on the side it is in the mask view.
     */
    @Test
    public void canvasCoordinatesRoundTripAndTheSkyViewTurnsWithTheMask() throws Exception {
        Jobs.onEdt(() -> {
            // A 30 degree instrument angle makes the sky view turn.
            editor.getObsStore().ObsWcAngleInDegrees = 30;
            editor.reloadProject();
            app.showSkyEditor();
            app.showBitmapEditor();
            app.showMaskEditor();
            MDJSkyGUICanvas sky = window(MDJSkySkyGUIFrame.class, "Sky Editor").getGUICanvas();
            MDJSkyGUICanvas detector = window(MDJSkyBitmapGUIFrame.class, "Detector Editor").getGUICanvas();
            MDJSkyGUICanvas mask = window(MDJSkyBitmapGUIFrame.class, "Mask Editor").getGUICanvas();
            assertRoundTrip(sky, new Point2D.Double(150.01, 20.02), 1e-9);
            // Detector work coordinates are unbinned pixels.
            assertRoundTrip(detector, new Point2D.Double(3000, 1500), 1e-6);
            assertRoundTrip(mask, new Point2D.Double(-50, 80), 1e-6);

            Observation obs = editor.getObservation();
            assertOnImage(sky, obs.getPosition(), 400, 449);
            // Unbinned (3000, 1500) lands on image pixel (1500, 750), half of each, as the
            // detector image is binned 2x2.
            assertOnImage(detector, new Point2D.Double(3000, 1500), 1500, 750);
            DivaMainImageDisplay maskImage = mask.getImageDisplay();
            // The mask centre, (0, 0) mm, is at the middle of the mask image.
            assertOnImage(mask, new Point2D.Double(0, 0), maskImage.getImageWidth() / 2.0,
                    maskImage.getImageHeight() / 2.0);

            double w = InstrumentParamStore.MaskWidthInMM / 2, h = InstrumentParamStore.MaskHeightInMM / 2;
            Point2D.Double left = onSky(sky, obs, obs.getFpSpace(), new Point2D.Double(-w, -h));
            Point2D.Double right = onSky(sky, obs, obs.getFpSpace(), new Point2D.Double(w, -h));
            // The two bottom corners of the mask, projected on the sky view, must give a slope
            // below 0.02. So at 30 degrees the mask edge stays level on screen.
            assertEquals("mask edge level on screen", 0, (right.y - left.y) / (right.x - left.x), 0.02);

            Point2D.Double north = new Point2D.Double(obs.getPosition().x, obs.getPosition().y + 0.01);
            double skyNorth = onSky(sky, obs, obs.getSkySpace(), north).y - onSky(sky, obs, obs.getSkySpace(),
                    obs.getPosition()).y;
            double maskNorth = mask.work2CanvasCoords(obs.getFpSpace().convert(north, obs.getSkySpace())).y
                    - mask.work2CanvasCoords(obs.getFpSpace().convert(obs.getPosition(), obs.getSkySpace())).y;
            // A positive product means both views move the same way on screen for a step north.
            assertTrue("north on the same side", skyNorth * maskNorth > 0);

            // pointing just before 0h: a point just past it stays beside the pointing
            editor.getObsStore().ObsWcCenter = "23:59:58.000 ,+20:00:00.00 J2000";
            editor.reloadProject();
            app.showSkyEditor();
            // RA 360.003 is just past 0h. It must come back as 360.003, beside the pointing, not
            // wrapped to 0.003.
            assertRoundTrip(window(MDJSkySkyGUIFrame.class, "Sky Editor").getGUICanvas(), new Point2D.Double(360.003, 20), 1e-9);
        });
    }

    // ---- helpers ---------------------------------------------------------------------------------------------

    /** Checks the slit's main figure is centred where its position in the canvas space maps to; returns it */
    private static Point2D.Double assertDrawn(MDJSkyGUICanvas canvas, Slit slit, GeomSpace2D space) {
        // The first canvas figure is taken as the main one, and its bounding box centre must be
        // within one screen pixel.
        Rectangle2D b = ((SlitJSkyGUIHandler) canvas.getSlitHandler(slit)).getCanvasFigures().get(0).getShape()
                .getBounds2D();
        Point2D.Double expected = canvas.work2CanvasCoords(space.convert(slit.getPosition(), slit.getReferenceSpace()));
        assertEquals(expected.x, b.getCenterX(), 1.0);
        assertEquals(expected.y, b.getCenterY(), 1.0);
        return expected;
    }

    private static void assertRoundTrip(MDJSkyGUICanvas canvas, Point2D.Double work, double delta) {
        Point2D.Double back = canvas.canvas2WorkCoords(canvas.work2CanvasCoords(work));
        assertEquals(work.x, back.x, delta);
        assertEquals(work.y, back.y, delta);
    }

    private static void assertOnImage(MDJSkyGUICanvas canvas, Point2D.Double work, double imageX, double imageY) {
        Point2D.Double p = new Point2D.Double(imageX, imageY);
        // convertCoords overwrites p with the screen position of the image point.
        canvas.getImageDisplay().getCoordinateConverter().convertCoords(p, CoordinateConverter.IMAGE,
                CoordinateConverter.SCREEN, false);
        assertEquals(p.x, canvas.work2CanvasCoords(work).x, 1e-6);
        assertEquals(p.y, canvas.work2CanvasCoords(work).y, 1e-6);
    }

    private static Point2D.Double onSky(MDJSkyGUICanvas sky, Observation obs, GeomSpace2D from, Point2D.Double p) {
        // Converts the point from the given space into sky coordinates, then onto the sky canvas.
        return sky.work2CanvasCoords(obs.getSkySpace().convert(p, from));
    }

    /** Press, release and click of the left button, count times in a row (2: double click) */
    private static void click(MDJSkyGUICanvas canvas, Point2D.Double at, int count) {
        DivaMainImageDisplay d = canvas.getImageDisplay();
        // Screen positions are rounded to whole pixels for the event coordinates.
        int x = (int) Math.round(at.x), y = (int) Math.round(at.y);
        long now = System.currentTimeMillis();
        // The click count rises from 1 to count, so the last press of a double click reports 2.
        // The press carries the button-down mask; the release and click carry none.
        for (int n = 1; n <= count; n++) {
            d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, n,
                    false, MouseEvent.BUTTON1));
            d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_RELEASED, now, 0, x, y, n, false, MouseEvent.BUTTON1));
            d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_CLICKED, now, 0, x, y, n, false, MouseEvent.BUTTON1));
        }
    }

    /** Pixels of the spectra fill (green at alpha 0x2F over the black sky) */
    private static int spectraPixels(BufferedImage img) {
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y) & 0xFFFFFF;
                // Full green at alpha 0x2F over black gives green 0xFF * 0x2F / 0xFF = 0x2F. The
                // range 0x2D to 0x31 allows for rounding, and red and blue must be zero.
                if (rgb >= 0x002D00 && rgb <= 0x003100 && (rgb & 0xFF00FF) == 0) {
                    n++;
                }
            }
        }
        return n;
    }

    /** A 2x2 binned mosaic of sky background with one star centred on pixel (sx, sy) */
    private static void writeStar(File file, int sx, int sy) throws Exception {
        // Rows are y and columns x. The 200-pixel margin keeps the star well inside the image.
        short[][] data = new short[sy + 200][sx + 200];
        // A fixed seed makes the noise the same on every run.
        Random noise = new Random(1);
        for (int y = 0; y < data.length; y++) {
            for (int x = 0; x < data[y].length; x++) {
                double r2 = (x - sx) * (x - sx) + (y - sy) * (y - sy);
                // Background 100 with noise of sigma 3, plus a peak of 2000. With exp(-r2 / 8), 2
                // * sigma^2 = 8, so the star's sigma is 2 pixels; values stay far below the short
                // range.
                data[y][x] = (short) (100 + 3 * noise.nextGaussian() + 2000 * Math.exp(-r2 / 8));
            }
        }
        try (Fits f = new Fits()) {
            f.addHDU(FitsFactory.hduFactory(data));
            f.write(file);
        }
    }

    /**
     * Returns the first showing frame of the type whose title begins with the text. The title can
     * carry a suffix, like the Detector Editor's.
     */
    private static <T extends Frame> T window(Class<T> type, String title) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing() && ((Frame) w).getTitle().startsWith(title)) {
                return type.cast(w);
            }
        }
        // fail throws, so the null below is never returned.
        fail("no window " + title);
        return null;
    }

    /**
     * Depth-first search for the first component of the type with the given name, or of any name
     * when name is null; null if none matches.
     */
    private static <T> T find(Container c, Class<T> type, String name) {
        // A JMenu keeps its items in its popup, so they are reached through getMenuComponents
        // rather than getComponents.
        for (Component child : c instanceof javax.swing.JMenu ? ((javax.swing.JMenu) c).getMenuComponents()
                : c.getComponents()) {
            if (type.isInstance(child) && (name == null || name.equals(child.getName()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
