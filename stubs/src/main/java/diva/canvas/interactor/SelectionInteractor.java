/* Stand-in for diva's diva.canvas.interactor.SelectionInteractor (not served by any registry): only what the Mask
 * Designer calls. */
package diva.canvas.interactor;

/**
 * Given to a figure, makes it react to the mouse: a press selects it in the shared selection model and, if the
 * interactor allows motion, a drag moves it. Figures without an interactor are inert.
 */
public class SelectionInteractor {
    private final SelectionModel selectionModel;
    private final boolean motionEnabled;

    public SelectionInteractor(SelectionModel selectionModel, boolean motionEnabled) {
        this.selectionModel = selectionModel;
        this.motionEnabled = motionEnabled;
    }

    public SelectionModel getSelectionModel() {
        return selectionModel;
    }

    /** @return true if figures with this interactor can be dragged */
    public boolean isMotionEnabled() {
        return motionEnabled;
    }
}
