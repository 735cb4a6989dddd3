package es.telnotra.osiris.mdshapes.gui;

/**
 * Called after the curve has been edited. Implementations read the new state themselves, since
 * nothing is passed.
 */
public interface MDCubicCurveEditorObserver {
    /**
     * Notify self that curve changed
     */
    public void curveChanged();
}
