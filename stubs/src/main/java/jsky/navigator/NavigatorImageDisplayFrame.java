/* Stand-in for JSky's jsky.navigator.NavigatorImageDisplayFrame (not served by any registry): only what the Mask
 * Designer calls. No catalog navigator: an image display frame with the navigator's tool bar type. */
package jsky.navigator;

import jsky.image.gui.ImageDisplayControlFrame;
import jsky.image.gui.ImageDisplayToolBar;

/** Image display frame whose tool bar is a NavigatorImageDisplayToolBar. */
public class NavigatorImageDisplayFrame extends ImageDisplayControlFrame {
    /** @param fileOrUrl FITS or picture file to show, or null for none (overlays only) */
    public NavigatorImageDisplayFrame(String fileOrUrl) {
        super(fileOrUrl);
        setTitle("Navigator");
    }

    @Override
    protected ImageDisplayToolBar makeToolBar() {
        return new NavigatorImageDisplayToolBar();
    }
}
