package es.telnotra.osiris.maskdesigner.process;

import es.telnotra.osiris.maskdesigner.slits.CircularSlit;
import es.telnotra.osiris.maskdesigner.slits.CurvedSlit;
import es.telnotra.osiris.maskdesigner.slits.RectangularSlit;
import es.telnotra.osiris.maskdesigner.slits.Slit;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Abstract class to perform some changes into a list of slits
 *
 */
public abstract class SlitListProcess extends Observable {

    /**
     * Process a rectangular slit. This method depends of the concrete class
     * that extends the SlitListProcess.
     *
     * @param slit Rectangular slit to process.
     * @return boolean
     */
    public abstract boolean process(RectangularSlit slit);

    /**
     * Process a circular slit. This method depends of the concrete class that
     * extends the SlitListProcess.
     *
     * @param slit Circular slit to process.
     * @return boolean
     */
    public abstract boolean process(CircularSlit slit);

    /**
     * Process a curved slit. This method depends of the concrete class that
     * extends the SlitListProcess.
     *
     * @param slit Curved slit to process.
     * @return boolean
     */
    public abstract boolean process(CurvedSlit slit);

    /**
     * Process a single slit. This method can process RectangularSlits,
     * CircularSlits and CurvedSlits.
     *
     * @param slit Slit.
     * @return boolean
     */
    public boolean process(Slit slit) {
        // Dispatches on runtime type to the abstract overloads. An unknown subtype returns false.
        if (slit instanceof RectangularSlit) {
            return process((RectangularSlit) slit);
        } else if (slit instanceof CircularSlit) {
            return process((CircularSlit) slit);
        } else if (slit instanceof CurvedSlit) {
            return process((CurvedSlit) slit);
        } else {
            return false;
        }
    }

    /**
     * This method processes a collection of slits. This method depends of the
     * concrete class that extends the SlitListProcess.
     *
     * @param slitList
     * @return boolean
     */
    public boolean process(ArrayList<Slit> slitList) {
        boolean ret = true;
        // Stops at the first slit whose processing returns false and returns false. Later slits
        // are left unprocessed. An empty list returns true.
        for (int i = 0; ret && i < slitList.size(); i++) {
            Slit thisSlit = slitList.get(i);
            ret = process(thisSlit);
        }
        return ret;
    }
}
