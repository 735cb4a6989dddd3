package es.telnotra.osiris.maskdesigner.ui;

import static org.junit.Assert.assertTrue;

import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.maskdesigner.slits.CircularSlit;
import es.telnotra.osiris.maskdesigner.slits.RectangularSlit;

import java.awt.Window;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

/**
 * What the tests share: the progress indicator the main window would give
 * the SlitEditor, and an operator who answers every message box with
 * OK / Yes, or 'answer' (the texts are kept in 'messages'), and picks
 * 'chosenFile' in file choosers.
 */
public final class Jobs {

    /**
     * The list is written on the event thread by the operator and read from the tests' code, so it
     * is synchronized.
     */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    private static Timer operator;
    /** The operator's answer to confirmations */
    public static volatile int answer = JOptionPane.YES_OPTION;
    /** The file the operator picks in a file chooser */
    public static volatile File chosenFile;

    /** A job of the main window's */
    public interface Job {
        void run() throws Exception;
    }

    /**
     * Runs each test on the event thread, as the main window runs its jobs:
     * a message box shown off it can be answered before its modal loop waits,
     * and then waits forever.
     */
    public static final TestRule onEventThread = (test, description) -> new Statement() {
        @Override
        public void evaluate() throws Exception {
            // Job.run declares only Exception, so an Error is rethrown as it is and any other
            // Throwable is wrapped.
            onEdt(() -> {
                try {
                    test.evaluate();
                } catch (Exception | Error e) {
                    throw e;
                } catch (Throwable t) {
                    throw new IllegalStateException(t);
                }
            });
        }
    };

    /** Runs the job on the event thread, throwing what it threw */
    public static void onEdt(Job job) throws Exception {
        // The lambda can set only array slots. Errors, such as failed assertions, reach JUnit with
        // their own type.
        Exception[] failure = new Exception[1];
        Error[] error = new Error[1];
        // This must be called off the event thread, because invokeAndWait refuses to run on it.
        SwingUtilities.invokeAndWait(() -> {
            try {
                job.run();
            } catch (Exception e) {
                failure[0] = e;
            } catch (Error e) {
                error[0] = e;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    public static final ProgressIndicator progress = new ProgressIndicator() {
        private double value;
        public void setProgress(double v) { value = v; }
        public void incrementProgress(double v) { value += v; }
        public double getProgress() { return value; }
    };

    /** Starts answering message boxes and makes the log non-interactive, as during a load */
    public static synchronized void start() {
        // The log is made non-interactive on every call, but the operator timer starts only once.
        LogSystem.log.setInteractive(false);
        if (operator == null) {
            // A Swing Timer fires on the event thread every 100 ms, and it keeps firing while a
            // modal dialog runs its own loop. With coalescing off, no tick is dropped.
            operator = new Timer(100, e -> answerMessageBoxes());
            operator.setCoalesce(false);
            operator.start();
        }
    }

    private static void answerMessageBoxes() {
        try {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    // UNINITIALIZED_VALUE means the box is still unanswered: its text is recorded
                    // and the answer is given. A box that was answered but is still showing is
                    // disposed.
                    if (pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                        messages.add(String.valueOf(pane.getMessage()));
                        pane.setValue(answer);
                    } else {
                        w.dispose();
                    }
                } else if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
                    JFileChooser chooser = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
                    // chosenFile must be set before the chooser opens. A null value approves with
                    // no file.
                    chooser.setSelectedFile(chosenFile);
                    chooser.approveSelection();
                }
            }
        } catch (RuntimeException e) {
            // The exception is printed rather than thrown, so the next tick tries again.
            e.printStackTrace();
        }
    }

    /** New project: the SlitEditor loads the template, as the main window's New does */
    public static SlitEditor newProject() {
        start();
        SlitEditor editor = new SlitEditor(progress);
        assertTrue(editor.loadFromMDP(new File(MaskDesignerParamStore.templateFilePath), false));
        return editor;
    }

    /** A copy of the project's default rectangular slit, at the given RA, Dec (degrees) */
    public static RectangularSlit rectangular(SlitEditor editor, double ra, double dec, int priority) {
        // The default slit is cloned, so moving the copy leaves the project's default where it
        // was.
        RectangularSlit slit = editor.getDefaultRectangularSlit().cloneSlit();
        slit.setPosition(new Point2D.Double(ra, dec));
        slit.setUserPriority(priority);
        return slit;
    }

    /** A copy of the project's default circular slit (a fiducial one), at the given RA, Dec */
    public static CircularSlit circular(SlitEditor editor, double ra, double dec) {
        CircularSlit slit = editor.getDefaultCircularSlit().cloneSlit();
        slit.setPosition(new Point2D.Double(ra, dec));
        return slit;
    }

    private Jobs() {
    }
}
