/*
 * Runs the main program as a manufacturing copy, marked by a flag file that is created before the
 * class and deleted after it, and checks the Load MDF then Save MDFX CDFX path end to end. The
 * test first builds a four-slit proposal and saves it as an MDF in a temporary folder. It then
 * starts the program and, on the event dispatch thread, loads that file and saves the MDFX.
 * Meanwhile a Swing timer plays the user who fills in and confirms the temperature panel. The MDFX
 * and CDFX files written are then checked on disk, and the CDFX is parsed as XML. Without a
 * display the whole class is skipped.
 */
package es.telnotra.osiris.maskdesigner.coregui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.telnotra.osiris.maskdesigner.coregui.panels.TempPanel;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.maskdesigner.ui.Jobs;
import es.telnotra.osiris.maskdesigner.ui.SlitEditor;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/** The main window of a manufacturing copy (config/manufFlag.cfg, read once per JVM). */
public class ManufacturingCopyTest {

    /**
     * The path is relative to the working directory, so the test must run from the module folder
     * for the program to see the flag.
     */
    private static final File FLAG = new File("config/manufFlag.cfg");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void raiseFlag() throws Exception {
        // Skips the class on a headless JVM before the flag is written.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // createNewFile leaves an existing flag file untouched.
        FLAG.createNewFile();
    }

    @AfterClass
    public static void lowerFlag() {
        // delete only returns false when the file is absent, so this does not fail when the class
        // was skipped.
        FLAG.delete();
    }

    /**
     * Manufacturing > Load MDF opens a proposal; Save MDFX CDFX writes the
     * MDFX file, then asks the temperatures and the observation id and writes
     * the CDFX file named after it with them.
     */
    @Test
    public void proposalIsLoadedAndSavedForManufacturing() throws Exception {
        // The flag must already have been read as a manufacturing copy, or nothing below takes the
        // manufacturing path.
        assertTrue(MaskDesignerParamStore.isManufacturingCopy);
        SlitEditor proposal = Jobs.newProject();
        // Four slits close together around RA 150, Dec 20 degrees; the table must later show all
        // four rows.
        proposal.addSlit(Jobs.rectangular(proposal, 150.0, 20.01, 1));
        proposal.addSlit(Jobs.circular(proposal, 150.02, 20.03));
        proposal.addSlit(Jobs.circular(proposal, 149.98, 19.97));
        proposal.addSlit(Jobs.circular(proposal, 150.02, 20.045));
        // The stored id differs from the one typed into the panel, so the CDFX check at the end
        // shows the typed answer wins.
        proposal.getProjectStore().ObsID = "GTC2-25B";
        File mdf = tmp.newFile("proposal.mdf");
        assertTrue(proposal.saveMDP(mdf, false));

        // the user answers the temperature panel
        Timer user = new Timer(100, e -> {
            // Timer actions run on the event dispatch thread, the same thread the invokeAndWait
            // block below occupies. On each 100 ms tick only a showing TempPanel is filled in and
            // confirmed.
            for (Window w : Window.getWindows()) {
                if (w instanceof TempPanel && w.isShowing()) {
                    MDCoreGUIAppTest.type((TempPanel) w, "obsTempField", "5.5");
                    MDCoreGUIAppTest.type((TempPanel) w, "obsIDField", "GTC4-26A");
                    ((JButton) MDCoreGUIAppTest.named((TempPanel) w, "proceedButton")).doClick();
                }
            }
        });
        // Started before the program so it is already ticking when the panel appears.
        user.start();
        MDCoreGUIApp.main(new String[0]);
        // invokeAndWait rethrows a failed assertion inside the block as an
        // InvocationTargetException, which fails the test.
        SwingUtilities.invokeAndWait(() -> {
            MDCoreGUIApp app = MDCoreGUIApp.getApplication();
            MDCoreGUIView view = (MDCoreGUIView) app.getMainView();
            // Set before each call that needs a file; here it points at the MDF saved above.
            Jobs.chosenFile = mdf;
            view.loadMDF();
            assertTrue(app.isMDPLoaded());
            assertEquals(4, view.slitTable.getRowCount());
            // 2 / 3600.0 is 2 arcseconds expressed in degrees.
            assertEquals(2 / 3600.0, MaskDesignerParamStore.DEFAULT_SLIT_WIDTH, 0);

            // Asking for plan.mdfx yields plan_00.mdfx for the mask and plan.cdfx for the
            // configuration, as checked below.
            Jobs.chosenFile = new File(tmp.getRoot(), "plan.mdfx");
            view.saveMDFX();
        });
        // Stopped only after the save has returned, so every panel shown during it could be
        // answered.
        user.stop();
        assertTrue(new File(tmp.getRoot(), "plan_00.mdfx").exists());
        // If a tag is missing, item(0) is null and the lines below throw instead of failing an
        // assertion.
        Document cdfx = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(tmp.getRoot(), "plan.cdfx"));
        assertEquals("5.5", cdfx.getElementsByTagName("ObservationTemp").item(0).getTextContent());
        assertEquals("GTC4-26A", cdfx.getElementsByTagName("ObsID").item(0).getTextContent());
    }
}
