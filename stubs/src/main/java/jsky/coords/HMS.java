/* Stand-in for JSky's jsky.coords.HMS (not served by any registry): only what the Mask Designer calls. */
package jsky.coords;

/** A time angle in hours, written "HH:MM:SS.sss". */
public class HMS {

    private final double val;

    public HMS(double hours) {
        val = hours;
    }

    /** "HH:MM:SS.sss", "HH MM SS", "HH:MM" or a decimal number of hours. */
    public HMS(String s) {
        val = DMS.parse(s);
    }

    /** hours */
    public double getVal() {
        return val;
    }

    @Override
    public String toString() {
        return DMS.format(val, 3, false);
    }
}
