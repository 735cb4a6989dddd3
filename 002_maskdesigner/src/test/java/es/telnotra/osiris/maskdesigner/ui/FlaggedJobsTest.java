/*
 * Turns on the curved-slit and manufacturing-copy behaviour by creating two empty flag files under
 * config before the class runs, and deletes them after it. Each test runs on the event thread
 * through the Jobs rule and starts from Jobs.newProject. Each test first asserts that its flag is
 * in effect. One test imports a curved target and round-trips it through an MDP file. The other
 * saves MDFX and CDFX plans and checks that each is also written as one file per mask.
 */
package es.telnotra.osiris.maskdesigner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.maskdesigner.slits.CurvedSlit;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Jobs of a manufacturing copy with curved slits (config/manufFlag.cfg and cvFlag.cfg, read once per JVM). */
public class FlaggedJobsTest {

    /**
     * Paths are relative to the working directory, and only the files' existence matters, since
     * nothing is written into them.
     */
    private static final File[] FLAGS = {new File("config/cvFlag.cfg"), new File("config/manufFlag.cfg")};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public TestRule onEventThread = Jobs.onEventThread;

    @BeforeClass
    public static void raiseFlags() throws Exception {
        for (File flag : FLAGS) {
            flag.createNewFile();
        }
    }

    @AfterClass
    public static void lowerFlags() {
        for (File flag : FLAGS) {
            flag.delete();
        }
    }

    @Test
    public void curvedSlitsComeFromTargetsAndStayInTheProject() throws Exception {
        // Holds only if the store saw cvFlag.cfg when it read its flags, so the BeforeClass step
        // must come before that read.
        assertTrue(MaskDesignerParamStore.isCurveActive);
        SlitEditor editor = Jobs.newProject();
        File tgt = tmp.newFile("arcs.tgt");
        // Fields follow the target layout defType X Y PMRA PMDEC type angle F/N priority name;
        // with type V the import yields a CurvedSlit.
        Files.writeString(tgt.toPath(), "skyDeg 150.0 20.01 0 0 V 0 N 1 arc\n");
        assertTrue(editor.importTargetFile(tgt));
        assertEquals(1, editor.getSlits().size());
        assertTrue(editor.getSlits().get(0) instanceof CurvedSlit);
        assertTrue(editor.getSlits().get(0).isValid());

        File mdp = tmp.newFile("arcs.mdp");
        assertTrue(editor.saveMDP(mdp, false));
        SlitEditor loaded = new SlitEditor(Jobs.progress);
        assertTrue(loaded.loadFromMDP(mdp, false));
        assertTrue(loaded.getSlits().get(0) instanceof CurvedSlit);
    }

    @Test
    public void mdfxAndCdfxFilesAreSplitPerMask() throws Exception {
        assertTrue(MaskDesignerParamStore.isManufacturingCopy);
        SlitEditor editor = Jobs.newProject();
        editor.addSlit(Jobs.rectangular(editor, 150.0, 20.01, 1));
        editor.addSlit(Jobs.rectangular(editor, 150.0, 20.01, 2));
        editor.addSlit(Jobs.circular(editor, 150.01, 20.0));
        // With two numbered masks allowed, the colliding rectangular slits get ids 00 and 01 and
        // the circular slit goes to the Fiducial mask.
        editor.getProjectStore().ObsMaxMasks = 2;
        editor.getProjectStore().ObsID = "GTC9-25A";

        for (String ext : new String[] {"mdfx", "cdfx"}) {
            File whole = new File(tmp.getRoot(), "plan." + ext);
            assertTrue(ext.equals("mdfx") ? editor.saveMDFX(whole) : editor.saveCDFX(whole));
            // The whole plan holds all three Mask elements; each split file, named by inserting
            // _<id> before the extension, holds one and repeats the ObsID.
            assertEquals(3, masksIn(whole).getLength());
            for (String id : new String[] {"00", "01", "Fiducial"}) {
                File part = new File(tmp.getRoot(), "plan_" + id + "." + ext);
                NodeList masks = masksIn(part);
                assertEquals(1, masks.getLength());
                assertEquals(id, ((Element) masks.item(0)).getAttribute("id"));
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(part);
                assertEquals("GTC9-25A", doc.getElementsByTagName("ObsID").item(0).getTextContent());
            }
        }
    }

    private static NodeList masksIn(File file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("Mask");
    }
}
