package es.telnotra.osiris.mdshapes.gui;

import es.telnotra.osiris.maskdesigner.log.LogSystem;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Points build up across calls because the list is never cleared, so read a second file with a new
 * importer.
 */
public class PointsFileImporter {
    /**
     * Comment string: lines starting with it are ignored
     */
    public static final String comment_ = "#";
    
    public boolean readPointsFile(String fileName) {
        return readPointsFile(new File(fileName));
    }
    
    /**
     * Reads points file 
     * @return always true; errors are only logged
     */
    public boolean readPointsFile(File file) {
        // Lee ficheros de puntos
            try {
                BufferedReader br;
                // Utilizamos un BufferedReader que lee el fichero línea a línea
                br = new BufferedReader(new FileReader(file));
                String inputLine = null; // Variable para guardar la línea completa
                // The reader is closed however the loop ends.
                try (br) {
                    // Loop over lines in file, skipping empty lines and commented lines
                    while ((inputLine = br.readLine()) != null) {
                        inputLine = inputLine.trim();
                        // The line is trimmed before the comment test, so indented comments and
                        // blank lines are both skipped.
                        if (!inputLine.startsWith(comment_) && inputLine.length() != 0) {
                            //- non-empty line
                            //- read a point from line
                            Point2D.Double point = null;
                            // A missing token or a non-numeric value throws. The line is then
                            // skipped and reading goes on.
                            try { 
                                point = parseLine_(inputLine);
                            } catch (RuntimeException e) {                                    
                                // Malformed line: skipped
                            }
                            if (point != null) {
                                points.add(point);
                            }
                        }
                    }
                } catch (IOException ioe) {
                    // An I/O error stops reading, and the points read so far are kept.
                    LogSystem.log.error("Error: ioexception reading line from points file", null);
                }
            } catch (FileNotFoundException fnfe) {
                LogSystem.log.error(fnfe.getLocalizedMessage(), null);                
                LogSystem.log.error("Points file not found "+file.getPath(), null);                
            }
        // Always true, even when the file is missing or unreadable, so check getPoints to see
        // whether anything was read.
        return true;
    }
    
    private final ArrayList<Point2D.Double> points
            = new ArrayList<Point2D.Double>();
    
    public ArrayList<Point2D.Double> getPoints() {
        return points;
    }
    
    //
    // Parses a line "<type> <ignored> <x> <y>"; returns null for unknown types
    //
    private Point2D.Double parseLine_(String line) {
        StringTokenizer st = new StringTokenizer(line);
        // The type match ignores case. E.g. "central 7 2.5 -3" gives (2.5, -3).
        String typeStr = st.nextToken();
        if (!(typeStr.equalsIgnoreCase("Central") 
                || typeStr.equalsIgnoreCase("Ext1")
                || typeStr.equalsIgnoreCase("Ext2") 
                || typeStr.equalsIgnoreCase("Trayectoria"))) {            
            // Tipo de línea no reconocido
            return null;
        }
        // The second token is read but not used.
        st.nextToken();
        String xValueStr = st.nextToken();
        double xValue = Double.parseDouble(xValueStr);
        String yValueStr = st.nextToken();
        double yValue = Double.parseDouble(yValueStr);
        return new Point2D.Double(xValue, yValue);
    }
}
