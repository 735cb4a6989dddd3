/* Stand-in for JSky's jsky.image.gui.ImageDisplayControlFrame (not served by any registry): only what the Mask
 * Designer calls. */
package jsky.image.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Frame with an image display, a tool bar (Open, Clear) and a menu bar holding only JMenus (File: Open, Clear
 * Image, Close). It is packed before it returns, so the display has its size, and it keeps one window listener
 * (closing disposes the frame) that subclasses may remove.
 */
public class ImageDisplayControlFrame extends JFrame {
    protected ImageDisplayControl imageDisplayControl;
    protected ImageDisplayToolBar toolBar;

    /** @param fileOrUrl FITS or picture file to show, or null for none */
    public ImageDisplayControlFrame(String fileOrUrl) {
        super("Image Display");
        imageDisplayControl = new ImageDisplayControl();
        final DivaMainImageDisplay display = imageDisplayControl.getImageDisplay();

        Action open = new AbstractAction("Open") {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser(".");
                if (chooser.showOpenDialog(ImageDisplayControlFrame.this) == JFileChooser.APPROVE_OPTION) {
                    display.setFilename(chooser.getSelectedFile().getPath());
                }
            }
        };
        Action clear = new AbstractAction("Clear Image") {
            @Override
            public void actionPerformed(ActionEvent e) {
                display.clear();
            }
        };
        Action close = new AbstractAction("Close") {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispatchEvent(new WindowEvent(ImageDisplayControlFrame.this, WindowEvent.WINDOW_CLOSING));
            }
        };

        toolBar = makeToolBar();
        toolBar.add(open);
        toolBar.add(clear);

        JMenu fileMenu = new JMenu("File");
        fileMenu.add(open);
        fileMenu.add(clear);
        fileMenu.addSeparator();
        fileMenu.add(close);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        setJMenuBar(menuBar);

        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(imageDisplayControl, BorderLayout.CENTER);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        pack();
        if (fileOrUrl != null) {
            display.setFilename(fileOrUrl);
        }
    }

    /** Makes the (empty) tool bar; subclasses return their own kind. */
    protected ImageDisplayToolBar makeToolBar() {
        return new ImageDisplayToolBar();
    }

    public ImageDisplayControl getImageDisplayControl() {
        return imageDisplayControl;
    }
}
