/* Stand-in for JSky's jsky.image.gui.ImageDisplayControlFrame (not served by any registry): only what the Mask
 * Designer calls. */
package jsky.image.gui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Frame with an image display, an empty tool bar and a menu bar holding an empty File menu, where the Mask
 * Designer's frames add their items. It is packed before it returns, so the display has its size, and it keeps
 * one window listener (closing disposes the frame) that subclasses may remove.
 */
public class ImageDisplayControlFrame extends JFrame {
    protected ImageDisplayControl imageDisplayControl;
    protected ImageDisplayToolBar toolBar;

    /** @param fileOrUrl FITS or picture file to show, or null for none */
    public ImageDisplayControlFrame(String fileOrUrl) {
        super("Image Display");
        imageDisplayControl = new ImageDisplayControl();
        toolBar = makeToolBar();
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(new JMenu("File"));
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
            imageDisplayControl.getImageDisplay().setFilename(fileOrUrl);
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
