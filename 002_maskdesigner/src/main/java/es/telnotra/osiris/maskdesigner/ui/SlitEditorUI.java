package es.telnotra.osiris.maskdesigner.ui;

import es.telnotra.osiris.maskdesigner.slits.Slit;

/**
 * What the SlitEditor and the editor canvases tell a user interface that
 * shows the project's slits (the main window and the editor frames).
 */
public interface SlitEditorUI {

    boolean addedSlit(Slit slit, boolean flagInteractive);

    boolean addedLastSlit(boolean flagInteractive);

    boolean removedSelectedSlit(boolean flagInteractive);

    boolean reloadedProject();

    void configuredObs();

    SlitEditor getEditor();

    Slit getDefaultSlit();

    void setCurrentSlit(Slit slit, SlitEditorUI changeSource);
}
