/* Stand-in for diva's diva.canvas.interactor.SelectionModel (not served by any registry): only what the Mask
 * Designer calls. */
package diva.canvas.interactor;

import java.util.ArrayList;
import java.util.List;

/** The selected figure: single selection, the only mode the Mask Designer sets; adding a figure drops the other. */
public class SelectionModel {
    public static final int SINGLE_SELECTION = 0;

    private final List<Object> selection = new ArrayList<>();

    public void setSelectionMode(int mode) {
        if (mode != SINGLE_SELECTION) {
            throw new IllegalArgumentException("Only single selection is kept, not mode " + mode);
        }
    }

    public void addSelection(Object o) {
        selection.clear();
        selection.add(o);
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
