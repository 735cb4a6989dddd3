/* Stand-in for PORIS's org.gatATAC.poris.Value (not served by any registry): only what the Mask Designer calls.
 * A value a sub-system can take. This plain kind is a choice without data (a grism, a filter, a binning); the
 * kinds carrying data (ValueDoubleRange, ValueDate, ValueString) override the data members below. */
package org.gatATAC.poris;

public class Value extends SNode {

    public Value(String name, String label) {
        super(name, label, false);
    }

    /** Whether a configuration holding this value carries data. */
    public boolean hasData() {
        return false;
    }

    /** The data a configuration gets on choosing this value. */
    protected Object createDefaultData() {
        return null;
    }

    /** The data for an object given by the program, null if this kind does not take it. */
    protected Object accept(Object object) {
        return null;
    }

    /** The data written as text; throws IllegalArgumentException when the text does not parse. */
    protected Object parse(String text) {
        throw new IllegalArgumentException(getLabel() + " takes no data");
    }

    /** The data as text, the form parse() reads back. */
    protected String format(Object data) {
        return String.valueOf(data);
    }

    /** Why the data is not acceptable for this value, null when it is. */
    protected String check(Object data) {
        return null;
    }
}
