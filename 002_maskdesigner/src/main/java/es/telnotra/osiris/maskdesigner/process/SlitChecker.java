package es.telnotra.osiris.maskdesigner.process;

import es.telnotra.osiris.maskdesigner.geometries.Geometry;
import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.maskdesigner.slits.MinSeparationRegion;
import es.telnotra.osiris.maskdesigner.slits.Slit;
import es.telnotra.osiris.maskdesigner.slits.Spectra;
import es.telnotra.osiris.maskdesigner.slits.WCSlit;
import es.telnotra.osiris.maskdesigner.ui.SlitEditor;
import es.telnotra.osiris.mdshapes.MDShape;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;

/**
 * Check if the slits collide and report it to the user as a warning or an error
 * in the same slit.
 *
 */
public class SlitChecker implements Observer {

    /**
     * Slit editor that instances this object.
     */
    private final SlitEditor slitEditor;

    /**
     * Constructor of SlitChecker.
     *
     * @param slitEditor
     */
    public SlitChecker(SlitEditor slitEditor) {
        this.slitEditor = slitEditor;
    }

    /**
     * Integer constant for return values.
     */
    private static int NO_PROBLEM = 0;

    /**
     * Integer constant for return values.
     */
    private static int CHANGE_DISCARDED = 1;

    /**
     * Integer constant for return values.
     */
    private static int CHANGE_ADDED = 2;

    /**
     * Integer constant for return values.
     */
    private static int CHANGE_TO_INVALID = 3;

    /**
     * Integer constant for return values.
     */
    private static int CHANGE_DISCARDED_BY_USER = 4;

    /**
     * Stops observing all the slits of the slit editor.
     */
    public void flush() {
        for (int i = 0; i < slitEditor.getSlits().size(); i++) {
            uncheckSlit(slitEditor.getSlits().get(i));
        }
    }

    /**
     * Check if the slit is contained in the field of view of the mask designer.
     *
     * @param slit Slit to check.
     * @return boolean
     */
    private boolean checkSlitFOV(Slit slit) {
        return slit.getObservation().getSkySpace().isValidFor(slit.getPosition());
    }

    /**
     * Check if the slit is contained in the the design mask.
     *
     * @param slit Slit to check.
     * @return boolean
     */
    private boolean checkSlitMask(Slit slit) {
        // With no mask field of view set, every slit passes.
        if (slitEditor.getMaskFOV() != null) {
            return slitEditor.getMaskFOV().containsSlit(slit);
        } else {
            return true;
        }
    }

    /**
     * Check if the slit is contained in the detector. Every slit is currently
     * accepted.
     *
     * @param slit Slit to check.
     * @return boolean
     */
    private boolean checkSlitDetector(Slit slit) {
        if (slitEditor.getDetectorFOV() != null) {
            return true;
        } else {
            return true;
        }
    }

    /**
     * Check if the spectra of the slit. They can pass outside the FOV.
     *
     * @param slit Slit to check.
     * @return boolean
     */
    private boolean checkSpectraDetector(Slit slit) {
        // Fiducial slits, and all slits when SpectraOverlapCheck is off, pass without checking
        // spectra.
        if (!slit.isFiducial() && slitEditor.getProjectStore().SpectraOverlapCheck) {
            if (slitEditor.getDetectorFOV() != null) {
                return slitEditor.getDetectorFOV().containsSpectra(slit.getSpectra());
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Check if the slit is ok. It is must be contained in the MDFieldOfView, in
     * the SlitMask, in the Detector and not collide with any of this slits.
     *
     * @param slit Slit to check.
     * @param newSlit
     * @return Integer, each integer may represent a value as next: NO_PROBLEM =
     * 0; CHANGE_DISCARDED = 1; CHANGE_ADDED= 2; CHANGE_TO_INVALID = 3;
     * CHANGE_DISCARDED_BY_USER = 4.
     */
    private int checkSlit(Slit slit, boolean newSlit) {

        int ret = CHANGE_DISCARDED;
        boolean messageDone = false;

        // Checks run in order: field of view, mask, detector, spectra, then collisions. The first
        // failure logs its own warning and leaves ret at CHANGE_DISCARDED.
        if (checkSlitFOV(slit)) {
            if (checkSlitMask(slit)) {
                if (checkSlitDetector(slit)) {
                    if (checkSpectraDetector(slit)) {
                        ret = checkSlitOtherSlits(slit, newSlit);
                    } else {
                        LogSystem.log.warn(MaskDesignerParamStore.msgSpectraOutOfDetector, null);
                        messageDone = true;
                    }
                } else {
                    LogSystem.log.warn(MaskDesignerParamStore.msgSlitOutOfDetector, null);
                    messageDone = true;
                }
            } else {
                LogSystem.log.warn(MaskDesignerParamStore.msgSlitOutOfMask, null);
                messageDone = true;
            }
        } else {
            LogSystem.log.warn(MaskDesignerParamStore.msgSlitOutOfRepresentation + " " + slit, null);
            messageDone = true;
        }

        if (ret == CHANGE_DISCARDED) {
            if (!slit.isFiducial()) {
                if (!newSlit) {
                    LogSystem.log.warn(MaskDesignerParamStore.msgChangeInvalidatesSlit, null);
                } else {
                    // messageDone stops a second, generic warning when a specific reason was
                    // already logged.
                    if (!messageDone) {
                        LogSystem.log.warn(MaskDesignerParamStore.msgCantCreateSlit, null);
                    }
                }
            } else {
                if (!newSlit) {
                    LogSystem.log.warn(MaskDesignerParamStore.msgCantMoveFiducialSlit, null);
                } else {
                    // The fiducial creation warning is shown only in interactive mode.
                    if (LogSystem.log.isInteractive()) {
                        LogSystem.log.warn(MaskDesignerParamStore.msgCantCreateFiducialSlit, null);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Check if a slit overlaps the other slits
     *
     * @param slit
     * @param newSlit
     * @return Result code of the check.
     */
    private int checkSlitOtherSlits(Slit slit, boolean newSlit) {

        boolean priorityCollision = false;

        ArrayList<Slit> collisions = findOverlappingSlits(slit);
        if (collisions.isEmpty()) {
            return NO_PROBLEM;
        } else if (!slit.isFiducial()) {
            int minPriority = slit.getUserPriority();
            int maxPriority = slit.getUserPriority();
            boolean fiducialCollision = false;

            int thisPrio;

            for (int j = 0; j < collisions.size() && !fiducialCollision; j++) {
                if (collisions.get(j).isFiducial()) {
                    fiducialCollision = true;
                }

                thisPrio = collisions.get(j).getUserPriority();

                if (thisPrio == slit.getUserPriority()) {
                    priorityCollision = true;
                }

                if (thisPrio > maxPriority) {
                    maxPriority = thisPrio;
                }

                if (thisPrio < minPriority) {
                    minPriority = thisPrio;
                }

            }

            // Collisions only with slits of a different priority are accepted as NO_PROBLEM. A tie
            // in priority is what triggers the change.
            if (!fiducialCollision) {
                if (priorityCollision) {
                    int secondAnswer;
                    if (newSlit) {
                        // In non-interactive mode a new slit with a tie becomes CHANGE_TO_INVALID.
                        // An existing slit is treated as if the user answered yes.
                        if (!LogSystem.log.isInteractive()) {
                            return CHANGE_TO_INVALID;
                        }
                        int firstAnswer = JOptionPane.showConfirmDialog(null, MaskDesignerParamStore.msgNewBeforePriorityChangePart1 + collisions.size() + MaskDesignerParamStore.msgNewBeforePriorityChangePart2, "Warning",
                                JOptionPane.YES_NO_OPTION);
                        if (firstAnswer != JOptionPane.YES_OPTION) {
                            return CHANGE_DISCARDED_BY_USER;
                        }

                        secondAnswer = JOptionPane.showConfirmDialog(null, MaskDesignerParamStore.msgNewBeforePriorityIncrement, "Warning", JOptionPane.YES_NO_OPTION);
                    } else if (LogSystem.log.isInteractive()) {
                        secondAnswer = JOptionPane.showConfirmDialog(null, MaskDesignerParamStore.msgBeforePriorityIncrementPart1 + collisions.size() + MaskDesignerParamStore.msgBeforePriorityIncrementPart2, "Warning", JOptionPane.YES_NO_OPTION);
                    } else {
                        secondAnswer = JOptionPane.YES_OPTION;
                    }

                    // Yes raises the priority above every colliding slit, and any other answer,
                    // including closing the dialog, lowers it below them all. Example: priority 3
                    // colliding with 3 and 5 becomes 6 on yes and 2 otherwise.
                    if (secondAnswer == JOptionPane.YES_OPTION) {
                        slit.setUserPriority(maxPriority + 1);
                    } else {
                        slit.setUserPriority(minPriority - 1);
                    }
                    LogSystem.log.warn(MaskDesignerParamStore.msgFinalPriority + slit.getUserPriority(), null);
                    return CHANGE_ADDED;
                }
                return NO_PROBLEM;
            }
            return CHANGE_DISCARDED;
        } else {
            return CHANGE_DISCARDED;
        }
    }

    /**
     * Check a new slit and, if it is kept, observe it and its parts.
     *
     * @param slit
     * @return boolean
     */
    public boolean checkSlit(Slit slit) {
        int checked = checkSlit(slit, true);

        // Accepted slits are marked valid. The slit and its three parts are observed so later
        // edits trigger update.
        if (checked == NO_PROBLEM || checked == CHANGE_ADDED) {
            slit.setValid(true);
            slit.addObserver(this);
            slit.getWCSlit().addObserver(this);
            slit.getMinSeparationRegion().addObserver(this);
            slit.getSpectra().addObserver(this);
            return true;
        } else {
            // In non-interactive mode a rejected slit is still kept and observed, but marked
            // invalid, and true is returned. Interactively it is rejected without observers and
            // false is returned.
            if (!LogSystem.log.isInteractive()) {
                slit.setValid(false);
                LogSystem.log.warn("The slit with target named " + slit.getTarget().getName() + " has been marked as invalid!", null);
                slit.addObserver(this);
                slit.getWCSlit().addObserver(this);
                slit.getMinSeparationRegion().addObserver(this);
                slit.getSpectra().addObserver(this);
                return true;
            }
            return false;
        }
    }

    /**
     * Delete the observers of the slit and its parts.
     *
     * @param slit
     * @return boolean
     */
    public boolean uncheckSlit(Slit slit) {
        slit.deleteObserver(this);
        slit.getWCSlit().deleteObserver(this);
        slit.getMinSeparationRegion().deleteObserver(this);
        slit.getSpectra().deleteObserver(this);

        return true;
    }

    /**
     * Check if the first geometry overlaps with the second.
     *
     * @param geom1
     * @param geom2
     * @return boolean
     */
    private boolean overlaps(Geometry geom1, Geometry geom2) {
        MDShape shape1 = geom1.getDefinitionShape();
        MDShape shape2 = geom2.getDefinitionShape();

        // The cheap isProbablyOverlapping test runs first. The exact isOverlapping runs only when
        // it passes.
        if (shape1.isProbablyOverlapping(shape2)) {
            if (shape1.isOverlapping(shape2)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Check if the first geometry overlaps with the second, specifying the
     * indices of the shapes
     *
     * @param geom1
     * @param geom2
     * @param index1
     * @param index2
     * @return boolean
     */
    private boolean overlaps(Geometry geom1, Geometry geom2, int index1,
            int index2) {
        MDShape shape1 = geom1.getMdShapes().get(index1).shape;
        MDShape shape2 = geom2.getMdShapes().get(index2).shape;

        if (shape1.isProbablyOverlapping(shape2)) {
            if (shape1.isOverlapping(shape2)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * @param shape1
     * @param shape2
     * @return boolean
     */
    private boolean overlaps(MDShape shape1, MDShape shape2) {
        if (shape1.isProbablyOverlapping(shape2)) {
            if (shape1.isOverlapping(shape2)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Checks if the shape of a slit overlaps with the another slit.
     *
     * @param slit1
     * @param slit2
     * @return boolean
     */
    private boolean wcSlitOverlaps(Slit slit1, Slit slit2) {
        if (!overlaps(slit1.getWCSlit().getFpGeometry(), slit2.getWCSlit().getFpGeometry())) {
            return false;
        }
        return true;
    }

    /**
     * Checks if the minimum separation region of the slit overlaps with another
     * excluded regions.
     *
     * @param slit1
     * @param slit2
     * @return boolean
     */
    private boolean minSeparationOverlaps(Slit slit1, Slit slit2) {
        if (!overlaps(slit1.getMinSeparationRegion().getFpGeometry(), slit2.getMinSeparationRegion().getFpGeometry())) {
            return false;
        }
        return true;
    }

    /**
     * Checks if the physical shape of a slit overlaps with the functional shape
     * of another slit.
     *
     * @param slit1
     * @param slit2
     * @return boolean
     */
    private boolean spectraOverlaps(Slit slit1, Slit slit2) {
        // Asymmetric: the physical spectra of slit1 is compared with the functional spectra of
        // slit2, so argument order matters.
        MDShape shape1 = slit1.getSpectra().getPhysicalShape();
        MDShape shape2 = slit2.getSpectra().getFunctionalShape();

        if (!overlaps(shape1, shape2)) {
            return false;
        }
        return true;
    }

    /**
     * Check deeply if two slits overlap.
     *
     * @param slit1
     * @param slit2
     * @return boolean
     */
    public boolean overlaps(Slit slit1, Slit slit2) {
        // Order: window shapes, then minimum separation regions, then spectra. Spectra are
        // compared only if SpectraOverlapCheck is on and the slits are not both fiducial.
        if (wcSlitOverlaps(slit1, slit2)) {
            return true;
        } else if (minSeparationOverlaps(slit1, slit2)) {
            return true;
        } else if (!slitEditor.getProjectStore().SpectraOverlapCheck) {
            return false;
        } else if (slit1.isFiducial() && slit2.isFiducial()) {
            return false;
        } else {
            return spectraOverlaps(slit1, slit2);
        }
    }

    /**
     * Returns a list with all the slits that collide with a given slit.
     *
     * @param slit Given slit.
     * @return List of overlapping slits.
     */
    private ArrayList<Slit> findOverlappingSlits(Slit slit) {
        ArrayList<Slit> ret = new ArrayList<>();

        for (int i = 0; i < slitEditor.getSlits().size(); i++) {
            Slit thisSlit = slitEditor.getSlits().get(i);
            // Identity comparison skips the slit itself. Each editor slit is passed as slit1 of
            // overlaps.
            if (slit != thisSlit && overlaps(thisSlit, slit)) {
                ret.add(thisSlit);
            }
        }
        return ret;
    }

    /**
     * If spectraUpdated is true, so the slit can be updated.
     */
    private boolean spectraUpdated = false;

    /**
     * If slitUpdated is true, so the slit can be updated.
     */
    private boolean slitUpdated = false;

    /**
     * If wcSlitUpdated is true, so the slit can be updated.
     */
    private boolean wcSlitUpdated = false;

    /**
     * If minSeparationUpdated is true, so the slit can be updated.
     */
    private boolean minSeparationUpdated = false;

    /**
     * Checks if a slit is still suitable with slightly changes of parameters
     * like the orientation. It sees if a slit is updated to have a good slit
     * synchronised. To check this, each parameter of the slits of the Class
     * MDShape and each auxiliary class of it is observed (minSeperationRegion,
     * wcslit, spectra, etc).
     *
     * @param o Object which calls the update
     * @param arg
     */
    @Override
    public void update(Observable o, Object arg) {
        Slit thisSlit = null;

        // Each part's notification is traced back to its owning Slit.
        if (o instanceof Spectra) {
            spectraUpdated = true;
            thisSlit = ((Spectra) o).getWcSlit().getManufacturingSlit().getSlitInTime().getSlit();
        } else if (o instanceof WCSlit) {
            wcSlitUpdated = true;
            thisSlit = ((WCSlit) o).getManufacturingSlit().getSlitInTime().getSlit();
        } else if (o instanceof MinSeparationRegion) {
            minSeparationUpdated = true;
            thisSlit = ((MinSeparationRegion) o).getWcSlit().getManufacturingSlit().getSlitInTime().getSlit();
        } else if (o instanceof Slit) {
            slitUpdated = true;
            thisSlit = (Slit) o;
        }

        // The check runs only after all four parts have notified. The flags are fields of the
        // checker, not per slit, and the check runs on the slit whose notification completes the
        // set.
        if (spectraUpdated && wcSlitUpdated && minSeparationUpdated && slitUpdated && thisSlit != null) {

            spectraUpdated = false;
            slitUpdated = false;
            wcSlitUpdated = false;
            minSeparationUpdated = false;

            int checked = checkSlit(thisSlit, false);

            if (checked == NO_PROBLEM || checked == CHANGE_ADDED) {
                thisSlit.setValid(true);
            } else if (checked == CHANGE_DISCARDED || checked == CHANGE_DISCARDED_BY_USER) {
                // Discarded changes use setValidNotNotify, while accepted ones use setValid.
                // CHANGE_TO_INVALID is not produced here because newSlit is false.
                thisSlit.setValidNotNotify(false);
                if (!LogSystem.log.isInteractive()) {
                    LogSystem.log.warn("The slit with target named " + thisSlit.getTarget().getName() + " has been marked as invalid!", null);
                }
            }
        }
    }
}
