/* Stand-in for diva's diva.canvas.interactor.SelectionModel (not served by any registry): only what the Mask
 * Designer calls. */
package diva.canvas.interactor;

import java.util.ArrayList;
import java.util.List;

/** The set of selected figures. In single selection mode adding a figure drops the others. */
public class SelectionModel {
    public static final int SINGLE_SELECTION = 0;
    public static final int MULTIPLE_SELECTION = 1;

    private final List<Object> selection = new ArrayList<>();
    private int mode = MULTIPLE_SELECTION;

    public void setSelectionMode(int mode) {
        if (mode != SINGLE_SELECTION && mode != MULTIPLE_SELECTION) {
            throw new IllegalArgumentException("Unknown selection mode " + mode);
        }
        this.mode = mode;
        while (mode == SINGLE_SELECTION && selection.size() > 1) {
            selection.remove(0);
        }
    }

    public int getSelectionMode() {
        return mode;
    }

    public void addSelection(Object o) {
        if (mode == SINGLE_SELECTION) {
            selection.clear();
        }
        if (!selection.contains(o)) {
            selection.add(o);
        }
    }

    public void removeSelection(Object o) {
        selection.remove(o);
    }

    public void clearSelection() {
        selection.clear();
    }

    public boolean containsSelection(Object o) {
        return selection.contains(o);
    }

    public Object[] getSelectionAsArray() {
        return selection.toArray();
    }
}
