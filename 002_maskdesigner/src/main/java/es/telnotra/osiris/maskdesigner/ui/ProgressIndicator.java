package es.telnotra.osiris.maskdesigner.ui;

/**
 * Progress of the SlitEditor's long jobs (loading projects, importing
 * targets), in percent.
 */
public interface ProgressIndicator {

    void setProgress(double value);

    void incrementProgress(double value);

    double getProgress();
}
