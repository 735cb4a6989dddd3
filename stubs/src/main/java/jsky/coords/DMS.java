/* Stand-in for JSky's jsky.coords.DMS (not served by any registry): only what the Mask Designer calls. */
package jsky.coords;

import java.util.Locale;

/** An angle in degrees, written "+DD:MM:SS.ss". Also holds the sexagesimal helpers HMS uses. */
public class DMS {

    private final double val;

    public DMS(double deg) {
        val = deg;
    }

    /** "+DD:MM:SS.ss", "-DD MM SS", "DD:MM" or a decimal number of degrees. */
    public DMS(String s) {
        val = parse(s);
    }

    /** degrees */
    public double getVal() {
        return val;
    }

    @Override
    public String toString() {
        return format(val, 2, true);
    }

    /**
     * Reads 1 to 3 fields separated by ':' or blanks; the sign of the first field
     * applies to the whole value (so "-00:30:00" stays negative).
     */
    static double parse(String s) {
        String t = s.trim();
        boolean negative = t.startsWith("-");
        if (negative || t.startsWith("+")) {
            t = t.substring(1).trim();
        }
        String[] f = t.split("[:\\s]+");
        if (t.isEmpty() || f.length > 3) {
            throw new NumberFormatException("not a sexagesimal value: \"" + s + "\"");
        }
        double v = 0;
        double unit = 1;
        for (String field : f) {
            double x = Double.parseDouble(field);
            if (!(x >= 0) || (unit < 1 && x >= 60)) {
                throw new NumberFormatException("field out of range in \"" + s + "\"");
            }
            v += x * unit;
            unit /= 60;
        }
        return negative ? -v : v;
    }

    /** "[sign]DD:MM:SS.s..." with the given decimals of seconds, rounded with carry. */
    static String format(double v, int decimals, boolean plusSign) {
        long scale = (long) Math.pow(10, decimals);
        long total = Math.round(Math.abs(v) * 3600 * scale);
        long units = total / (3600 * scale);
        long minutes = total / (60 * scale) % 60;
        long secs = total % (60 * scale);
        String sign = (v < 0 && total > 0) ? "-" : (plusSign ? "+" : "");
        String s = String.format(Locale.ROOT, "%s%02d:%02d:%02d", sign, units, minutes, secs / scale);
        return decimals > 0 ? s + String.format(Locale.ROOT, ".%0" + decimals + "d", secs % scale) : s;
    }
}
