package es.telnotra.osiris.mdshapes.gui;

import static org.junit.Assert.*;

import es.telnotra.osiris.maskdesigner.log.LogSystem;

import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PointsFileImporterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unreadableLinesAreSkippedAndMissingFileGivesNoPoints() throws Exception {
        File file = tmp.newFile("points.txt");
        Files.write(file.toPath(), Arrays.asList(
                "# type id x y", "", "Central 1 1.5 2.5", "Ext1 2 3.0", "Ext2 3 x 4",
                "Border 4 5 6", "  trayectoria 5 -3 4  "));
        PointsFileImporter importer = new PointsFileImporter();
        assertTrue(importer.readPointsFile(file));
        assertEquals(Arrays.asList(new Point2D.Double(1.5, 2.5), new Point2D.Double(-3, 4)),
                importer.getPoints());

        PointsFileImporter missing = new PointsFileImporter();
        LogSystem.log.setInteractive(false); // the error is logged, not shown in a dialog
        try {
            assertTrue(missing.readPointsFile(new File(tmp.getRoot(), "none.txt").getPath()));
        } finally {
            LogSystem.log.setInteractive(true);
        }
        assertTrue(missing.getPoints().isEmpty());
    }
}
