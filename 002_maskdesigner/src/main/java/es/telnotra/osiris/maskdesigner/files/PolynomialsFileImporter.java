/*
 * Reads a whitespace-separated text file of polynomial coefficients into the static transformation
 * matrices of InstrumentParamStore, and writes those matrices out as an Instrument XML document.
 * readPolynomialsFile skips comment and blank lines and passes every other line to parseLine_. A
 * size, hbin or vbin line is applied to the store directly; a coefficient line becomes a
 * PolynomialRow, which loadPolynomialRowIntoParamStore writes into one of eight matrices. The
 * binning values are static, so they carry over from line to line and from file to file. Matrices
 * are initialised before reading, as importFromFile and main do, and exportToXML serialises
 * whatever the store then holds.
 */
package es.telnotra.osiris.maskdesigner.files;

import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.parameters.InstrumentParamStore;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class reads polynomials files (CoeficientesMaskDesigner_VX.dat) into the
 * InstrumentParamStore and exports them as Instrument XML files.
 */
public class PolynomialsFileImporter {

    /**
     * Lines whose trimmed text begins with this marker are skipped.
     */
    public static final String comment_ = "#";

  

    /**
     * Shared by all instances: the first constructor call sets it from the mask designer log path
     * and runs the log size check, and later instances skip that check.
     */
    protected static String logFileName_ = null;

  
    private static boolean logFileTrace_ = false;

    /* Binning values of the file being read */

    private static double thisFileHBinning = 0.0;

    /**
     * Together with thisFileHBinning, holds the binning from the latest hbin and vbin lines;
     * because both are static, rows read before any such line take the value left by an earlier
     * file, or 0.0 if none has been read.
     */
    private static double thisFileVBinning = 0.0;

  

    /* Inner structures */
    protected class PolynomialRow {

        /**
         * Matrix letter A to D selects the transform, and coordinate x or y selects its X or Y
         * matrix; value is stored at (column, row). The binning fields record the values in force
         * when the line was read, but loading does not use them.
         */
        public double hbinning;
        public double vbinning;
        public char coordinate;
        public int row;
        public int column;
        public char matrix;
        public double value;
    }

    /* Constructor */
    public PolynomialsFileImporter() {

        /* Log file and max log size init */
        if (logFileName_ == null) {
            // The log is rotated once it exceeds 1000000 bytes: any existing .old copy is deleted
            // and the current log is renamed to it. A missing log has length 0 and is left alone.
            logFileName_ = MaskDesignerParamStore.logFilePath;
            logFileTrace_ = false;
            File log = new File(logFileName_);
            File oldLog;
            int maxSize = 0;
            if (maxSize == 0) {
                maxSize = 1000000;
            }
            if (log.length() > maxSize) {
                oldLog = new File(logFileName_ + ".old");
                oldLog.delete();
                log.renameTo(oldLog);
            }
        }

    }

    /* External methods */

    /**
     * Reads a polynomials file
     * 
     * @param fileName
     * File Name
     */
    public boolean readPolynomialsFile(String fileName) {
        return readPolynomialsFile((new File(fileName)));
    }

    /**
     * Reads a polynomials file and loads each coefficient row into the
     * InstrumentParamStore matrices.
     * 
     * @param file
     * File object
     */
    public boolean readPolynomialsFile(File file) {
        // Lines are processed strictly in file order, so hbin and vbin affect only later rows, and
        // a size line re-initialises the matrices after any rows already loaded. A missing file or
        // a read error returns false; after a read error, rows loaded before the failure stay in
        // the store.
        String inputLine = null;
        BufferedReader reader;
        PolynomialRow poly;
        try {
            reader = new BufferedReader(new FileReader(file));
            try (reader) {
                while ((inputLine = reader.readLine()) != null) {
                    inputLine = inputLine.trim();
                    if (inputLine.startsWith(comment_) || inputLine.length() == 0) {
                        continue;
                    } else {
                        poly = null;
                        // A runtime failure while parsing, such as too few tokens or a key shorter
                        // than six characters, drops just that line, and reading continues.
                        try {
                            poly = parseLine_(inputLine);
                        } catch (RuntimeException e) {
                            // syntax error in inputLine, wrong line
                        }
                        if (poly != null) {
                            loadPolynomialRowIntoParamStore(poly);
                        }
                    }
                }
            } catch (IOException ioe) {
                LogSystem.log.error("IOexception reading line from polynomials file", null);
                return false;
            }
        } catch (FileNotFoundException fnfe) {
            LogSystem.log.error("Polynomials file not found " + file.getPath(), null);
            return false;
        }
        return true;
    }

    /**
     * Loads a polynomial row into the InstrumentParamStore matrices
     **/
    public boolean loadPolynomialRowIntoParamStore(PolynomialRow row) {
        // The matrix letter and the lowercase coordinate pick one of eight static matrices; an
        // unknown letter or an uppercase X or Y matches no case, so the row is ignored and true is
        // still returned. Indices are passed column first, so column 3, row 2 and value 0.5 become
        // set(3, 2, 0.5).
        switch (row.matrix) {
            case ('A'):
                switch (row.coordinate) {
                    case ('x'):
                        InstrumentParamStore.DETECTOR2MASK_XMATRIX.set(row.column, row.row, row.value);
                        break;
                    case ('y'):
                        InstrumentParamStore.DETECTOR2MASK_YMATRIX.set(row.column, row.row, row.value);
                        break;
                }
                ;
                break;
            case ('B'):
                switch (row.coordinate) {
                    case ('x'):
                        InstrumentParamStore.MASK2DETECTOR_XMATRIX.set(row.column, row.row, row.value);
                        break;
                    case ('y'):
                        InstrumentParamStore.MASK2DETECTOR_YMATRIX.set(row.column, row.row, row.value);
                        break;
                }
                ;
                break;
            case ('C'):
                switch (row.coordinate) {
                    case ('x'):
                        InstrumentParamStore.SKY2MASK_XMATRIX.set(row.column, row.row, row.value);
                        break;
                    case ('y'):
                        InstrumentParamStore.SKY2MASK_YMATRIX.set(row.column, row.row, row.value);
                        break;
                }
                ;
                break;
            case ('D'):
                switch (row.coordinate) {
                    case ('x'):
                        InstrumentParamStore.MASK2SKY_XMATRIX.set(row.column, row.row, row.value);
                        break;
                    case ('y'):
                        InstrumentParamStore.MASK2SKY_YMATRIX.set(row.column, row.row, row.value);
                        break;
                }
                ;
                break;
            default:
                break;
        }
        return true;
    }

    /* Private methods */

    private PolynomialRow parseLine_(String line) {
        // The first token decides the kind of line, compared ignoring case. For size, hbin and
        // vbin the second token is skipped whatever it holds, so "size = 4 3" gives 4 columns and
        // 3 rows. Header lines change the store directly and return null, so the caller loads
        // nothing for them.
        StringTokenizer st = new StringTokenizer(line);
        PolynomialRow poly = null;
        String defType = st.nextToken();
        String col, rw, hbin, vbin;
        int columns = 5, rows = 5;
        if (defType.equalsIgnoreCase("size")) {
            st.nextToken();
            col = st.nextToken();
            try {
                columns = Integer.parseInt(col);
            } catch (NumberFormatException ex) {
                LogSystem.log.error(ex.getLocalizedMessage(), null);
                // parseInt throws before assigning, so columns still holds its default of 5 here;
                // rows below works the same way.
                String message = "The columns must be a valid integer.\nThe value will be set to " + columns;
                LogSystem.log.warn(message, null);
                columns = 5;
            }
            rw = st.nextToken();
            try {
                rows = Integer.parseInt(rw);
            } catch (NumberFormatException ex) {
                LogSystem.log.error(ex.getLocalizedMessage(), null);
                String message = "The rows must be a valid integer.\nThe value will be set to " + rows;
                LogSystem.log.warn(message, null);
                rows = 5;
            }
            InstrumentParamStore.matricesInitVoidBongiovanniV5(columns, rows);
        } else if (defType.equalsIgnoreCase("hbin")) {
            st.nextToken();
            hbin = st.nextToken();
            try {
                thisFileHBinning = Double.parseDouble(hbin);
            } catch (NumberFormatException ex) {
                LogSystem.log.error(ex.getLocalizedMessage(), null);
                String message = "The HBinning must be a valid double.\nThe value will be set to 1.0";
                LogSystem.log.warn(message, null);
                thisFileHBinning = 1.;
            }
            InstrumentParamStore.polyHorizBinning = thisFileHBinning;
        } else if (defType.equalsIgnoreCase("vbin")) {
            st.nextToken();
            vbin = st.nextToken();
            try {
                thisFileVBinning = Double.parseDouble(vbin);
            } catch (NumberFormatException ex) {
                LogSystem.log.error(ex.getLocalizedMessage(), null);
                String message = "The VBinning must be a valid double.\nThe value will be set to 1.0";
                LogSystem.log.warn(message, null);
                thisFileVBinning = 1.;
            }
            InstrumentParamStore.polyVertBinning = thisFileVBinning;
        } else {
            // Any other first token is a coefficient key read by character position: 0 is the
            // matrix, 1 the coordinate, 3 the column digit and 5 the row digit. Only single-digit
            // indices fit, and the characters at 2 and 4 are ignored, so "Ax_3_2 0.5" gives matrix
            // A, coordinate x, column 3, row 2, value 0.5.
            poly = new PolynomialRow();
            poly.hbinning = thisFileHBinning;
            poly.vbinning = thisFileVBinning;

            poly.matrix = defType.charAt(0);
            poly.coordinate = defType.charAt(1);
            try {
                String colString = defType.charAt(3) + "";
                poly.column = Integer.parseInt(colString);
            } catch (NumberFormatException ex) {
                LogSystem.log.error(ex.getLocalizedMessage(), null);
                String message = "The column must be a valid double.\nThe value will be set to 0.0";
                LogSystem.log.warn(message, null);
                poly.column = 0;
            }
            try {
                String rowString = defType.charAt(5) + "";
                poly.row = Integer.parseInt(rowString);
            } catch (NumberFormatException ex) {
                LogSystem.log.error(ex.getLocalizedMessage(), null);
                String message = "The row must be a valid double.\nThe value will be set to 0.0";
                LogSystem.log.warn(message, null);
                poly.row = 0;
            }
            String valueStr = st.nextToken();
            try {
                poly.value = Double.parseDouble(valueStr);
            } catch (NumberFormatException ex) {
                LogSystem.log.error(ex.getLocalizedMessage(), null);
                // The failed parse assigned nothing, so poly.value is still 0.0 here and the
                // message matches the fallback.
                String message = "The value must be a valid double.\nThe value will be set to "
                        + poly.value;
                LogSystem.log.warn(message, null);
                poly.value = 0.;
            }
        }

        return poly;
    }

  
    /**
     * Initialises the matrices with the V3 layout, reads a fixed file from the config directory
     * and writes config/Polynomials.xml without a Version element. It never overwrites: if the
     * output exists, it only shows a dialog.
     */
    public static void main(String[] args) {
        PolynomialsFileImporter app = new PolynomialsFileImporter();
        InstrumentParamStore.matricesInitVoidBongiovanniV3();
        app.readPolynomialsFile("config/CoeficientesMaskDesigner_V3.dat");
        String theFile = "config/Polynomials.xml";
        // create the txt dat as xml file
        File outputFile = new File(theFile);
        if (!outputFile.exists()) {
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.newDocument();
                Element rootNode = doc.createElement("Instrument");
                InstrumentParamStore.matricesToMDPNode(doc, rootNode);
                doc.appendChild(rootNode);
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer = tf.newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                DOMSource source = new DOMSource(doc);
                StreamResult resultFile = new StreamResult(outputFile);
                transformer.transform(source, resultFile);
            } catch (Exception exc) {
                LogSystem.log.error("Excepción en newDocumentBuilder [" + exc.getLocalizedMessage() + "]", null);
            }
        } else {
            JOptionPane.showMessageDialog(null, "please delete the file before importing new polynomials");
        }
    }

    public static boolean importFromFile(File inputFile) {
        PolynomialsFileImporter app = new PolynomialsFileImporter();
        // Loading only sets single entries in whatever matrices the store holds, so they are
        // initialised with the V4 layout first; a size line in the file then re-initialises them
        // with its own dimensions.
        InstrumentParamStore.matricesInitVoidBongiovanniV4();
        return app.readPolynomialsFile(inputFile);
    }
    
    /**
     * Builds an Instrument root holding a Version element followed by the matrix nodes from the
     * store, and writes it indented to outputFile. The version text is the current date from
     * Date.toString. Any failure is logged, and false is returned.
     */
    public static boolean exportToXML( File outputFile) {
        boolean result= false;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            Element rootNode = doc.createElement("Instrument");
            // the export date is the version of the new mapping
            Element versionNode = doc.createElement("Version");
            versionNode.setTextContent(new java.util.Date().toString());
            rootNode.appendChild(versionNode);
            InstrumentParamStore.matricesToMDPNode(doc, rootNode);
            doc.appendChild(rootNode);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource source = new DOMSource(doc);
            StreamResult resultFile = new StreamResult(outputFile);
            transformer.transform(source, resultFile);
            result = true;
        } catch (Exception exc) {
            LogSystem.log.error("Excepción en newDocumentBuilder [" + exc.getLocalizedMessage() + "]", null);
        } 
        return result;
    }
}
