package es.telnotra.osiris.maskdesigner.process;

import es.telnotra.osiris.maskdesigner.masks.Mask;
import es.telnotra.osiris.maskdesigner.slits.CircularSlit;
import es.telnotra.osiris.maskdesigner.slits.CurvedSlit;
import es.telnotra.osiris.maskdesigner.slits.RectangularSlit;
import es.telnotra.osiris.maskdesigner.slits.Slit;
import es.telnotra.osiris.maskdesigner.ui.SlitEditor;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * This class performs a sequence of operations over a group of slits receiving
 * a list of slits that is sorted and splitted in all the necessary masks to fit
 * all the slits in this group.
 *
 */
public class MaskList extends SlitListProcess {

    private final ArrayList<Mask> masks;
    private final Mask residualMask = new Mask("Residual");
    private final Mask fiducialMask = new Mask("Fiducial");
    private int idCounter;

    /**
     * Constant to define the maximum number of slits in a mask.
     */
    public static int MAX_SLITS = 1000;

    /**
     * Fiducial slit list.
     */
    private final ArrayList<Slit> fiducialSlits;

    /**
     * Slits which are outside from the Field of View.
     */
    private final ArrayList<Slit> residualSlits;

    /**
     * Slit editor in which this object is working.
     */
    private final SlitEditor editor;

    /**
     * If firstStepDone is not true, this means that this is the first
     * step of an algorithm and the good masks are not still generated.
     */
    private boolean firstStepDone = false;

    /**
     * Format to keep the same mask name format in the all masks.
     */
    protected static DecimalFormat identFormat;

    /**
     * deletes the objects of this class. It is neccessary to use it before the
     * object is null
     */
    public void clear() {
        // Resets idCounter as well, so mask names restart at "00" after clearing.
        fiducialSlits.clear();
        residualSlits.clear();
        masks.clear();
        residualMask.flush();
        fiducialMask.flush();
        idCounter = 0;
    }

    /**
     * Only one instance of identFormat.
     */
    protected static void calculateFormats() {
        if (identFormat == null) {
            identFormat = new DecimalFormat();
            identFormat.setMinimumIntegerDigits(2);
        }
    }

    /**
     * Creates a new Mask with a name and adds it to MaskList excepts if it is
     * null
     *
     * @return newMask new Mask.
     */
    private Mask newMask() {
        // Names have at least two digits: idCounter 3 gives "03". Once the count passes
        // ObsMaxMasks the name gets "_R". For example, with ObsMaxMasks 2 the third mask is
        // "02_R".
        String ident = identFormat.format(idCounter);
        if (idCounter + 1 > editor.getProjectStore().ObsMaxMasks) {
            ident += "_R";
        }
        Mask newMask = new Mask(ident);
        if (newMask != null) {
            idCounter++;
            if (masks.add(newMask)) {
                return newMask;
            }
        }
        return null;
    }

    /**
     * This method should not be called because it does not make sense in this
     * context.
     *
     * @param slit Slit
     * @return boolean
     */
    @Override
    public boolean process(RectangularSlit slit) {
        // MaskList works only on whole lists. The inherited process(Slit) dispatches here and
        // throws for any slit type.
        throw new UnsupportedOperationException("Esta función no tiene sentido para MaskList");
    }

    /**
     * This method should not be called because it does not make sense in this
     * context.
     *
     * @param slit Slit
     * @return boolean
     */
    @Override
    public boolean process(CircularSlit slit) {
        throw new UnsupportedOperationException("Esta función no tiene sentido para MaskList");
    }

    /**
     * This method should not be called because it does not make sense in this
     * context.
     *
     * @param slit Slit
     * @return boolean
     */
    @Override
    public boolean process(CurvedSlit slit) {
        throw new UnsupportedOperationException("Esta función no tiene sentido para MaskList");
    }

    /**
     * @return masks List of masks.
     */
    public ArrayList<Mask> getMasks() {
        // Returns the live list, so changes by the caller affect this object.
        return masks;
    }

    /**
     * Gets the fiducial Mask.
     *
     * @return fiducialMask Fiducial Mask.
     */
    public Mask getFiducialMask() {
        return fiducialMask;
    }

    /**
     * Gets theresidualMask.
     *
     * @return residualMask Residual Mask.
     */
    public Mask getResidualMask() {
        return residualMask;
    }

    /**
     * Gets the fiducial slit list.
     *
     * @return fiducialSlits Fiducial slits.
     */
    public ArrayList<Slit> getFiducialSlits() {
        return fiducialSlits;
    }

    /**
     * Gets the residual slit list
     *
     * @return residualSlits Residual slits.
     */
    public ArrayList<Slit> getResidualSlits() {
        return residualSlits;
    }

    /**
     * MaskList constructor. This is the most important class to generate
     * groupings of masks.
     *
     * @param editor Slit editor for this MaskList.
     */
    public MaskList(SlitEditor editor) {
        masks = new ArrayList<>();
        fiducialSlits = new ArrayList<>();
        residualSlits = new ArrayList<>();
        this.editor = editor;

        if (identFormat == null) {
            calculateFormats();
        }

        clear();
    }

    /**
     * Do the processing of a list of slits. The algorithm is recursive and adds
     * a new mask when there is a collision.
     *
     * @param origSlits
     * @return false if there were no slits left to place in a mask.
     */
    @Override
    public boolean process(ArrayList<Slit> origSlits) {
        boolean ret = true;

        boolean firstProcessFlag = false;

        // Only the outermost call sorts and sets aside invalid and fiducial slits. Recursive calls
        // get lists that are already filtered and sorted. The flag is reset at the end so the next
        // top-level call filters again.
        if (!firstStepDone) {
            // Sorting a clone leaves the caller's list untouched. Later removals act only on the
            // copy.
            origSlits = prioritySort((ArrayList<Slit>) origSlits.clone());
            firstStepDone = true;
            firstProcessFlag = true;

            // Iterates over a copy because removing from origSlits while indexing into it would
            // skip elements.
            ArrayList<Slit> auxList = (ArrayList<Slit>) origSlits.clone();

            for (int i = 0; i < auxList.size(); i++) {
                Slit thisSlit = auxList.get(i);
                if (!thisSlit.isValid()) {
                    residualMask.add(thisSlit);
                    origSlits.remove(thisSlit);
                } else if (thisSlit.isFiducial()) {
                    fiducialMask.add(thisSlit);
                    origSlits.remove(thisSlit);
                }
            }
            auxList.clear();
        }
        // Greedy placement. The first remaining slit, which has the lowest priority value after
        // sorting, seeds a new mask. Each later slit joins it only if it overlaps none of the
        // slits already in it. Otherwise it is deferred, in order, to the next mask.
        if (!origSlits.isEmpty()) {
            Mask newMask = newMask();
            Slit firstSlit = origSlits.get(0);
            newMask.add(firstSlit);
            origSlits.remove(firstSlit);

            ArrayList<Slit> nextMaskSlits = new ArrayList<>();

            while (!origSlits.isEmpty()) {
                Slit slitToCheck = origSlits.get(0);
                boolean overlapping = false;
                for (Slit maskSlit : newMask.getSlits()) {
                    overlapping = overlapping || editor.getSlitChecker().overlaps(slitToCheck, maskSlit);
                }
                if (overlapping) {
                    nextMaskSlits.add(slitToCheck);
                } else {
                    newMask.add(slitToCheck);
                }
                origSlits.remove(slitToCheck);
            }
            if (nextMaskSlits.size() >= 1) {
                // Recursion adds one mask per level, so depth grows with the number of masks. The
                // return value of the inner call is ignored.
                process(nextMaskSlits);
            }
        } else {
            // Empty input, including the case where every slit was invalid or fiducial, creates no
            // mask and returns false.
            ret = false;
        }
        if (firstProcessFlag) {
            firstStepDone = false;
        }
        return ret;
    }

    /**
     * Sort a slit list by their user priority
     *
     * @param slits Lit to sort.
     * @return List of sorted slits.
     */
    private ArrayList<Slit> prioritySort(ArrayList<Slit> slits) {
        // Exchange sort into ascending getUserPriority. Swaps happen only on a strictly lower
        // value, but slits of equal priority may still change their relative order.
        for (int i = 0; i < slits.size() - 1; i++) {
            for (int j = i + 1; j < slits.size(); j++) {
                Slit slit1 = slits.get(j);
                Slit slit2 = slits.get(i);

                int priority1 = slit1.getUserPriority();
                int priority2 = slit2.getUserPriority();

                if (priority1 < priority2) {
                    slits.remove(i);
                    slits.add(i, slit1);
                    slits.remove(j);
                    slits.add(j, slit2);
                }
            }
        }
        return slits;
    }

    /**
     * Adds the residual slits to the residual mask.
     */
    private void createResidualMask() {
        for (int j = 0; j < residualSlits.size(); j++) {
            residualMask.add(residualSlits.get(j));
        }
    }

    /**
     * Adds the fiducial slits to the fiducial mask.
     */
    private void createFiducialMask() {
        for (int j = 0; j < fiducialSlits.size(); j++) {
            fiducialMask.add(fiducialSlits.get(j));
        }
    }
}
