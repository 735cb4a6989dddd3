/*
 * Drives the editor's jobs as the main window would, each test on the event thread through the
 * Jobs rule and most from a project made by Jobs.newProject. Slits are added and checked for
 * collisions and field limits, and projects are saved to MDP and loaded into a fresh SlitEditor.
 * Target files are imported and exported back, and binning, reimports and failed loads are checked
 * for their effect on slits and notifications. The option windows are driven through commitChanges
 * and discardChanges, MaskList splits slits into masks, and polynomial mappings are imported from
 * the .dat file and exported as XML.
 */
package es.telnotra.osiris.maskdesigner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import es.telnotra.osiris.maskdesigner.files.PolynomialsFileImporter;
import es.telnotra.osiris.maskdesigner.parameters.InstrumentParamStore;
import es.telnotra.osiris.maskdesigner.parameters.ProjectParamStore;
import es.telnotra.osiris.maskdesigner.parameters.gui.ConfigOPMS;
import es.telnotra.osiris.maskdesigner.parameters.gui.MOSOPMS;
import es.telnotra.osiris.maskdesigner.process.MaskList;
import es.telnotra.osiris.maskdesigner.slits.CircularSlit;
import es.telnotra.osiris.maskdesigner.slits.RectangularSlit;
import es.telnotra.osiris.maskdesigner.slits.Slit;
import es.telnotra.osiris.opms.OsirisBinning;
import es.telnotra.osiris.opms.OsirisFilter;
import es.telnotra.osiris.opms.OsirisGrism;

import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import Jama.Matrix;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The Mask Designer's jobs through the SlitEditor and its stores, as the main window runs them. */
public class SlitEditorJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public TestRule onEventThread = Jobs.onEventThread;

    @Test
    public void newProjectChecksEachSlitAndDeletesOne() {
        SlitEditor editor = Jobs.newProject();
        RectangularSlit slit = Jobs.rectangular(editor, 150.0, 20.01, 1);
        CircularSlit fiducial = Jobs.circular(editor, 150.01, 20.0);
        // Same position and priority as slit, so the two collide; outOfMask at RA 150.07 lies
        // beyond the mask.
        RectangularSlit sameTarget = Jobs.rectangular(editor, 150.0, 20.01, 1);
        RectangularSlit outOfMask = Jobs.rectangular(editor, 150.07, 20.0, 1);
        for (Slit s : new Slit[] {slit, fiducial, sameTarget, outOfMask}) {
            // addSlit accepts each slit, valid or not; validity is judged afterwards, per slit.
            assertTrue(editor.addSlit(s));
        }
        assertTrue(slit.isValid());
        assertTrue(fiducial.isValid() && fiducial.isFiducial());
        assertFalse("collides with a slit of the same priority", sameTarget.isValid());
        assertFalse(outOfMask.isValid());

        assertTrue(editor.deleteSlit(sameTarget));
        assertEquals(3, editor.getSlits().size());
        assertFalse(editor.getSlits().contains(sameTarget));
    }

    @Test
    public void savedProjectLoadsBackWithItsSlitsAndSettings() throws Exception {
        SlitEditor editor = Jobs.newProject();
        editor.addSlit(Jobs.rectangular(editor, 150.0, 20.01, 2));
        CircularSlit fiducial = Jobs.circular(editor, 150.01, 20.0);
        fiducial.setUserPriority(5);
        editor.addSlit(fiducial);
        editor.getProjectStore().ObsID = "GTC3-24B";
        editor.getProjectStore().MinFiducialCount = 2;
        editor.getObsStore().ObsWcAngleInDegrees = 12.5;
        File mdp = tmp.newFile("project.mdp");
        // Cleared so that any message box shown during save or load, such as a version warning,
        // shows up in the check after loading.
        Jobs.messages.clear();
        assertTrue(editor.saveMDP(mdp, false));

        SlitEditor loaded = new SlitEditor(Jobs.progress);
        assertTrue(loaded.loadFromMDP(mdp, false));
        assertTrue("no version warnings: " + Jobs.messages, Jobs.messages.isEmpty());
        assertEquals(editor.getSlits().size(), loaded.getSlits().size());
        // Slits come back in the saved order, so they are compared index by index.
        for (int i = 0; i < editor.getSlits().size(); i++) {
            Slit saved = editor.getSlits().get(i);
            Slit read = loaded.getSlits().get(i);
            assertSame(saved.getClass(), read.getClass());
            assertEquals(saved.getIdent(), read.getIdent());
            assertEquals(saved.getPosition().x, read.getPosition().x, 1e-9);
            assertEquals(saved.getPosition().y, read.getPosition().y, 1e-9);
            assertEquals(saved.getUserPriority(), read.getUserPriority());
            assertEquals(saved.isFiducial(), read.isFiducial());
            assertEquals(saved.isValid(), read.isValid());
        }
        assertEquals("GTC3-24B", loaded.getProjectStore().ObsID);
        // The angle is stored in degrees in ObsWcAngleInDegrees, but the observation reports
        // radians, hence the conversion.
        assertEquals(12.5, Math.toDegrees(loaded.getObservation().getOrientation()), 1e-9);

        // a proposal (MDF) needs MinFiducialCount fiducial slits
        assertFalse(loaded.enoughFiducials());
        // MinFiducialCount is 2 and the saved project has one fiducial slit, so a second one at RA
        // 149.99 turns the check to true.
        loaded.addSlit(Jobs.circular(loaded, 149.99, 20.0));
        assertTrue(loaded.enoughFiducials());
    }

    @Test
    public void targetsImportAndExportBack() throws Exception {
        SlitEditor editor = Jobs.newProject();
        File tgt = tmp.newFile("targets.tgt");
        // Eight lines: the header starting with // is skipped, and the last line, with only three
        // fields, is incomplete, which leaves six slits.
        Files.writeString(tgt.toPath(), "// defType X Y PMRA PMDEC type angle F/N priority name\n"
                + "sky 10:00:00.0 +20:00:36.0 0.01 0.02 R 30 N 3 galaxy one\n"
                + "skyDeg 150.0 19.99 0 0 R 0 N 1 galaxy two\n"
                + "mask 20 60 0 0 C 0 F 0 star1\n"
                + "ccd 1000 1000 0 0 C 0 F 0 star2\n"
                + "img 700 1000 0 0 C 0 N 0 hole\n"
                + "preImg 500 1400 0 0 C 0 F 0 star3\n"
                + "sky 10:00:01 +20:00:10\n");
        assertTrue(editor.importTargetFile(tgt));
        ArrayList<Slit> slits = editor.getSlits();
        assertEquals("the incomplete line is skipped", 6, slits.size());
        // The first line's angle field of 30 comes back as an orientation of 60 degrees.
        assertEquals(Math.toRadians(60), slits.get(0).getOrientation(), 1e-9);
        // PMDEC, the fifth field, becomes the y of the proper motion, and the name keeps both
        // words after the priority.
        assertEquals(0.02, slits.get(0).getTarget().getProperMotion().y, 0);
        assertEquals("galaxy one", slits.get(0).getTarget().getName());
        // Each defType is checked in its own space: mask lines in the focal-plane space, and ccd,
        // img and preImg lines on the detector.
        assertPosition(new Point2D.Double(20, 60), editor.getObservation().getFpSpace(), slits.get(2));
        assertPosition(new Point2D.Double(1000, 1000), editor.getObservation().getDetectorSpace(), slits.get(3));
        // img 700 1000 lands at 1400, 2000 and preImg 500 1400 at 1000, 2800, so both axes are
        // doubled with the template's settings.
        assertPosition(new Point2D.Double(1400, 2000), editor.getObservation().getDetectorSpace(), slits.get(4));
        assertPosition(new Point2D.Double(1000, 2800), editor.getObservation().getDetectorSpace(), slits.get(5));
        // The F/N field decides the fiducial flag: F on star3 makes it fiducial, N on hole does
        // not.
        assertTrue(slits.get(5).isFiducial() && !slits.get(4).isFiducial());

        File exported = tmp.newFile("exported.tgt");
        // The export is read into a second fresh project, and every slit must match its original
        // in order, name, position within 1e-5, orientation and priority.
        assertTrue(editor.saveTgt(exported));
        SlitEditor again = Jobs.newProject();
        assertTrue(again.importTargetFile(exported));
        assertEquals(slits.size(), again.getSlits().size());
        for (int i = 0; i < slits.size(); i++) {
            Slit before = slits.get(i);
            Slit after = again.getSlits().get(i);
            assertEquals(before.getTarget().getName(), after.getTarget().getName());
            assertEquals(before.getPosition().x, after.getPosition().x, 1e-5);
            assertEquals(before.getPosition().y, after.getPosition().y, 1e-5);
            assertEquals(before.getOrientation(), after.getOrientation(), 1e-9);
            assertEquals(before.getUserPriority(), after.getUserPriority());
        }
    }

    @Test
    public void imgLinesUseTheHorizontalAndVerticalBinning() throws Exception {
        SlitEditor editor = Jobs.newProject();
        editor.getObsStore().Binning = new OsirisBinning("1x2", 1, 2);
        // reloadProject makes the observation take the new 1x2 binning before the import.
        editor.reloadProject();
        File tgt = tmp.newFile("binned.tgt");
        Files.writeString(tgt.toPath(), "img 1400 500 0 0 C 0 N 0 hole\n");
        assertTrue(editor.importTargetFile(tgt));
        // With 1x2 binning, img 1400 500 lands at 1400, 1000: x is unscaled and y is doubled.
        assertPosition(new Point2D.Double(1400, 1000), editor.getObservation().getDetectorSpace(), editor.getSlits().get(0));

        File exported = tmp.newFile("binned-export.tgt");
        assertTrue(editor.saveTgt(exported));
        // The export lists the img coordinates on a tab-separated commented line of //, img, x, y,
        // so fields 2 and 3 must give back the binned 1400 and 500.
        String[] img = Files.readAllLines(exported.toPath()).stream().filter(l -> l.startsWith("//\timg")).findFirst().get().split("\t");
        assertEquals(1400, Double.parseDouble(img[2]), 0.5);
        assertEquals(500, Double.parseDouble(img[3]), 0.5);
    }

    @Test
    public void reimportedTargetLeavesItsOldSlitUnchecked() throws Exception {
        SlitEditor editor = Jobs.newProject();
        File tgt = tmp.newFile("again.tgt");
        Files.writeString(tgt.toPath(), "skyDeg 150.0 20.01 0 0 R 0 N 1 one\n");
        assertTrue(editor.importTargetFile(tgt));
        Slit old = editor.getSlits().get(0);
        // Importing the same line again replaces the slit rather than adding one beside it.
        assertTrue(editor.importTargetFile(tgt));
        assertFalse(editor.getSlits().contains(old));
        // Moving the old slit out of the mask would make it invalid if the editor still checked
        // it.
        old.setPosition(new Point2D.Double(150.07, 20.0));
        assertTrue("the replaced slit is no longer checked, as a deleted one", old.isValid());
    }

    @Test
    public void failedLoadLeavesSlitAdditionsNotified() throws Exception {
        SlitEditor editor = Jobs.newProject();
        File bad = tmp.newFile("bad.mdp");
        Files.writeString(bad.toPath(), "<root><Slits><SlitDef><Type>CURVED</Type></SlitDef></Slits></root>");
        // The CURVED slit definition carries only its Type, and the load fails.
        assertFalse(editor.loadFromMDP(bad, false));
        ArrayList<Object> notified = new ArrayList<>();
        // Although registered after the failed load, the observer must still receive exactly one
        // notification for the next addSlit.
        editor.addObserver((o, arg) -> notified.add(arg));
        assertTrue(editor.addSlit(Jobs.rectangular(editor, 150.0, 20.01, 1)));
        assertEquals(1, notified.size());
    }

    private static void assertPosition(Point2D.Double expected, es.telnotra.osiris.maskdesigner.geometries.GeomSpace2D space, Slit slit) {
        // The slit's position is converted from its own reference space into the given one, with
        // half a unit of tolerance on each axis.
        Point2D.Double p = space.convert(slit.getPosition(), slit.getReferenceSpace());
        assertEquals(expected.x, p.x, 0.5);
        assertEquals(expected.y, p.y, 0.5);
    }

    @Test
    public void observationCommitReloadsTheProjectAndDiscardRestores() {
        SlitEditor editor = Jobs.newProject();
        Slit slit = Jobs.rectangular(editor, 150.0, 20.01, 1);
        editor.addSlit(slit);
        MOSOPMS window = editor.getObsStore().getMosOPMS();
        window.setIPA(30);
        window.setGrism(OsirisGrism.valueOf("R1000R"));
        window.setFilter(OsirisFilter.valueOf("Sloan_r"));
        // The setters only change the window; commitChanges writes the store and reloads the
        // observation from it.
        assertTrue(window.commitChanges());

        assertEquals(30, editor.getObsStore().ObsWcAngleInDegrees, 0);
        assertEquals("R1000R", editor.getObsStore().Grism.getName());
        assertEquals(30, Math.toDegrees(editor.getObservation().getOrientation()), 1e-9);
        // the filter narrows the grism range: wavelengths in nm (Sloan r: 641 +- 176 nm)
        assertEquals(510, editor.getObservation().getSpectraRange().min, 1e-9);
        // The max of 817 is 641 + 176; the min is 510 rather than 641 - 176 = 465, so there the
        // grism's own range is the narrower one.
        assertEquals(817, editor.getObservation().getSpectraRange().max, 1e-9);
        assertTrue(editor.getSlits().contains(slit));
        // The slit survives the reload and points at the editor's current observation object.
        assertSame(editor.getObservation(), slit.getObservation());

        window.setIPA(45);
        // discardChanges returns the window to the last committed IPA of 30, dropping the
        // uncommitted 45.
        window.discardChanges();
        assertEquals(30, window.getIPA(), 0);
    }

    @Test
    public void projectOptionsCommitToTheStoreAndKeepAValidObsID() {
        SlitEditor editor = Jobs.newProject();
        ProjectParamStore store = editor.getProjectStore();
        ConfigOPMS window = store.getConfigOPMS();
        window.setObsID("GTC7-24A");
        window.setObsMaxMasks(2);
        window.setSpectraOverlapCheck(false);
        assertTrue(window.commitChanges());
        assertEquals("GTC7-24A", store.ObsID);
        assertEquals(2, store.ObsMaxMasks);
        assertFalse(store.SpectraOverlapCheck);

        // A blank ObsID is refused by commitChanges, whose result is not checked, and the store
        // keeps GTC7-24A.
        window.setObsID(" ");
        window.commitChanges();
        assertEquals("GTC7-24A", store.ObsID);
        assertFalse(store.isValidObsID(""));
    }

    @Test
    public void maskListPutsCollidingSlitsInFurtherMasks() {
        SlitEditor editor = Jobs.newProject();
        editor.addSlit(Jobs.rectangular(editor, 150.0, 20.01, 1));
        editor.addSlit(Jobs.rectangular(editor, 150.0, 20.01, 2));
        editor.addSlit(Jobs.rectangular(editor, 150.0, 19.99, 1));
        editor.addSlit(Jobs.circular(editor, 150.01, 20.0));
        // The slits are two at RA 150.0, Dec 20.01 with priorities 1 and 2, one at Dec 19.99, a
        // fiducial, and one beyond the mask.
        editor.addSlit(Jobs.rectangular(editor, 150.07, 20.0, 1));

        MaskList masks = new MaskList(editor);
        assertTrue(masks.process(editor.getSlits()));
        // getMasks counts only the numbered masks; the fiducial and residual masks are reached
        // through their own getters.
        assertEquals(2, masks.getMasks().size());
        assertEquals("00", masks.getMasks().get(0).getIdent());
        assertEquals(2, masks.getMasks().get(0).getSlits().size());
        // The _R suffix marks a mask past ObsMaxMasks; in FlaggedJobsTest, with ObsMaxMasks set to
        // 2, the second mask is plain 01.
        assertEquals("beyond ObsMaxMasks", "01_R", masks.getMasks().get(1).getIdent());
        assertEquals(1, masks.getFiducialMask().getSlits().size());
        assertEquals(1, masks.getResidualMask().getSlits().size());
    }

    @Test
    public void polynomialsImportFromDatAndExportAsMapping() throws Exception {
        InstrumentParamStore.matricesInitFromNoFileBongiovanniV3();
        // Keeps the built-in Y matrix object so the imported one can be compared against it.
        Matrix builtIn = InstrumentParamStore.MASK2SKY_YMATRIX;
        assertTrue(PolynomialsFileImporter.importFromFile(new File("config/CoeficientesMaskDesigner_V3.dat")));
        assertEquals(0, builtIn.minus(InstrumentParamStore.MASK2SKY_YMATRIX).normInf(), 0);

        File ply = tmp.newFile("mapping.ply");
        assertTrue(PolynomialsFileImporter.exportToXML(ply));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ply);
        Element read = (Element) doc.getElementsByTagName("Mask2SkyYMapping").item(0);
        // The Mask2SkyYMapping element read back from the exported XML must give the same matrix.
        assertEquals(0, builtIn.minus(InstrumentParamStore.matrixFromMDPNode(read)).normInf(), 0);
        // Cleared first, so a non-null version afterwards can only come from loading the exported
        // file.
        InstrumentParamStore.polyXMLVersion = null;
        InstrumentParamStore.loadVersion(ply.getPath());
        assertNotNull("a mapping made here says its version", InstrumentParamStore.polyXMLVersion);
    }
}
