/* Stand-in for JSky's jsky.navigator.NavigatorImageDisplayToolBar (not served by any registry): only what the Mask
 * Designer calls. The real one adds catalog buttons, out of scope here. */
package jsky.navigator;

import jsky.image.gui.ImageDisplayToolBar;

/** Tool bar of a navigator image display frame. */
public class NavigatorImageDisplayToolBar extends ImageDisplayToolBar {
}
