/*
 * Checks model rules the editor jobs depend on, each test on the event thread and most starting
 * from Jobs.newProject. They cover where spectra fall on the detector and how a rotated grism
 * turns them, the site refractive index and sidereal times, and how detector and sky spaces accept
 * points and shapes. They also cover slit parameter limits and copying, how the observation node
 * reads a partly invalid MDP fragment, and how missing targets, empty plans and large slit ids are
 * handled.
 */
package es.telnotra.osiris.maskdesigner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import es.telnotra.osiris.maskdesigner.geometries.CoordinateUtils;
import es.telnotra.osiris.maskdesigner.geometries.Geometry;
import es.telnotra.osiris.maskdesigner.geometries.SkyGeomSpace;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.maskdesigner.parameters.ObservationParamStore;
import es.telnotra.osiris.maskdesigner.parameters.TelescopeParamStore;
import es.telnotra.osiris.maskdesigner.slits.CircularSlit;
import es.telnotra.osiris.maskdesigner.slits.CurvedSlit;
import es.telnotra.osiris.maskdesigner.slits.RectangularSlit;
import es.telnotra.osiris.mdshapes.MDRectangle;
import es.telnotra.osiris.opms.OsirisFilter;
import es.telnotra.osiris.opms.OsirisGrism;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.w3c.dom.Document;

/** The rules the jobs rest on: spectra, refraction, the observation node, refused inputs. */
public class ModelRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public TestRule onEventThread = Jobs.onEventThread;

    @Test
    public void spectraRunAlongTheColumnsAroundTheSlitUnlessTheGrismIsRotated() {
        SlitEditor editor = Jobs.newProject();
        RectangularSlit slit = Jobs.rectangular(editor, 150.0, 20.01, 1);
        editor.addSlit(slit);
        // The slit's row in detector coordinates must fall inside the vertical span of its
        // spectrum, as checked below.
        double slitRow = slit.getWCSlit().getDetectorGeometry().getDefinitionShape().getPosition().y;
        Rectangle2D spectra = slit.getSpectra().getFunctionalShape().getBounds();
        // A box far taller than it is wide means the spectrum runs along the detector columns.
        assertTrue(spectra.getHeight() > 3000 && spectra.getWidth() < 400);
        assertTrue(spectra.getMinY() < slitRow && slitRow < spectra.getMaxY());
        assertTrue(slit.isValid());
        // the pointing falls in the gap between the two CCDs: no spectrum there
        RectangularSlit inTheGap = Jobs.rectangular(editor, 150.0, 20.0, 2);
        editor.addSlit(inTheGap);
        assertFalse(inTheGap.isValid());

        editor.getObsStore().getMosOPMS().setGrismRotated(true);
        // Setting the rotation only changes the window; commitChanges applies it, and the spectra
        // of the slit already added are then read afresh as wide and short.
        editor.getObsStore().getMosOPMS().commitChanges();
        spectra = slit.getSpectra().getFunctionalShape().getBounds();
        assertTrue(spectra.getWidth() > 3000 && spectra.getHeight() < 400);
    }

    @Test
    public void refractiveIndexIsThatOfTheSiteAir() {
        Jobs.newProject();
        CoordinateUtils.forceRecalculations();
        double n = CoordinateUtils.calculateRefractiveIndex(OsirisGrism.valueOf("R1000B"), 580, 7, 4);
        // The tolerance accepts values from 2.1e-4 to 2.3e-4.
        assertEquals(2.2e-4, n, 0.1e-4);
    }

    @Test
    public void siderealTimeIsThatOfTheDateAtTheTelescopeLongitude() {
        Date j2000 = new Date(946728000000L); // 2000-01-01 12:00 UTC: GMST 280.4606 degrees
        assertEquals(280.4606, CoordinateUtils.getGreenwichSTFromDate(j2000), 0.01);
        // The assertion fixes the sign convention: local sidereal time is Greenwich sidereal time
        // minus TelescopeParamStore.Longitude.
        assertEquals(280.4606 - TelescopeParamStore.Longitude, CoordinateUtils.getLSTFromDate(j2000), 0.01);
    }

    @Test
    public void spacesTakePointsJustOffTheDetectorAndShapesBeforeTheObservation() {
        SlitEditor editor = Jobs.newProject();
        // A y of -10 lies off the detector, yet the detector space still accepts the point.
        assertTrue(editor.getObservation().getDetectorSpace().isValidFor(new Point2D.Double(2000, -10)));
        RectangularSlit farOff = Jobs.rectangular(editor, 150.15, 20.15, 1);
        editor.addSlit(farOff);
        assertNull("no spectra, so no shuffling region", farOff.getShufflingSpectra().getDetectorGeometry());
        // A geometry on a new SkyGeomSpace, with no observation behind it, must still accept a
        // shape; the sizes 1/3600 and 10/3600 are one and ten arcseconds expressed in degrees.
        Geometry geom = new Geometry(new SkyGeomSpace());
        assertTrue(geom.addMDShape(new MDRectangle("slit", new Point2D.Double(150, 20), 0, 1. / 3600, 10. / 3600), true));
    }

    @Test
    public void slitParametersTakeTheirOwnLimitsAndCurve() {
        SlitEditor editor = Jobs.newProject();
        CircularSlit circular = Jobs.circular(editor, 150.01, 20.0);
        // The third argument selects the limits: with false a radius of 1/3600 is kept, and with
        // true it is raised to the 2/3600 minimum.
        circular.setParameters(circular.getPosition(), 1. / 3600, false, 0, true);
        assertEquals("within the non-fiducial limits", 1. / 3600, circular.getRadius(), 1e-12);
        circular.setParameters(circular.getPosition(), 1. / 3600, true, 0, true);
        assertEquals("the fiducial minimum", 2. / 3600, circular.getRadius(), 1e-12);

        CurvedSlit from = editor.getDefaultCurvedSlit().cloneSlit();
        CurvedSlit to = editor.getDefaultCurvedSlit().cloneSlit();
        // copyParameters takes values, not a link: turning from by 0.3 afterwards leaves to at
        // from's old orientation.
        to.copyParameters(from);
        from.setOrientation(from.getOrientation() + 0.3);
        assertEquals(from.getOrientation() - 0.3, to.getOrientation(), 1e-12);
    }

    @Test
    public void observationNodeKeepsWhatItCannotReadAndRestoresUserFilters() throws Exception {
        ObservationParamStore store = Jobs.newProject().getObsStore();
        OsirisGrism grism = store.Grism;
        double shuffling = store.ShufflingLines;
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream((
                "<Observation><Grism>R9999</Grism><ShufflingLines>many</ShufflingLines>"
                + "<Filter><Name>UserFilter</Name><Lambda>700.0</Lambda><FWHM>50.0</FWHM><User>true</User></Filter>"
                + "<ObsDate>2030-01-02 03:04:05.000</ObsDate></Observation>").getBytes(StandardCharsets.UTF_8)));
        // The unknown grism R9999 and the non-numeric ShufflingLines are refused, so the store
        // keeps its earlier values, while the date and the user filter are read.
        store.fromMDPNode(doc.getDocumentElement());
        assertSame(grism, store.Grism);
        assertEquals(shuffling, store.ShufflingLines, 0);
        assertEquals(new Date(1893553445000L), store.ObsDate);
        assertSame(OsirisFilter.KIND_USER, store.Filter.kind);
        // the observation window shows the user filter read
        OsirisFilter shown = store.getMosOPMS().getFilter();
        assertEquals(700.0, shown.getLambda(), 0);
        assertEquals(50.0, shown.getFWHM(), 0);
    }

    @Test
    public void missingTargetsEmptyMasksAndLargeIdsAreHandled() throws Exception {
        SlitEditor editor = Jobs.newProject();
        Jobs.messages.clear();
        // The file does not exist and the return value is not checked; only the absence of the
        // success message counts.
        editor.importTargetFile(new File(tmp.getRoot(), "none.tgt"));
        // About three ticks of the 100 ms operator timer, so any message box shown is answered and
        // recorded before the check.
        Thread.sleep(300);
        assertFalse(Jobs.messages.toString(), Jobs.messages.contains(MaskDesignerParamStore.msgTgtFileSuccesfullyLoad));
        assertFalse("no slits, no masks", editor.saveMDFX(new File(tmp.getRoot(), "none.mdfx")));

        // The last constructor argument is the ident, 1000 here, which must survive the MDP save
        // and load.
        RectangularSlit slit = new RectangularSlit("big", editor.getObservation(), null,
                new java.awt.geom.Point2D.Double(150.0, 20.01), Math.PI / 2, 0, true, 1. / 3000, 1. / 180, 1000);
        editor.addSlit(slit);
        File mdp = tmp.newFile("ids.mdp");
        editor.saveMDP(mdp, false);
        SlitEditor loaded = new SlitEditor(Jobs.progress);
        loaded.loadFromMDP(mdp, false);
        assertEquals(1000, loaded.getSlits().get(0).getIdent());
    }
}
