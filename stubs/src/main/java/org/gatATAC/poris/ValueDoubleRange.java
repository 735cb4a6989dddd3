/* Stand-in for PORIS's org.gatATAC.poris.ValueDoubleRange (not served by any registry): only what the Mask Designer
 * calls. A value whose data is a Double within [min, max]. */
package org.gatATAC.poris;

public class ValueDoubleRange extends Value {

    private final Double min;
    private final Double max;
    private final Double defaultValue;

    public ValueDoubleRange(String name, String label, double min, double max, double defaultValue) {
        super(name, label);
        this.min = min;
        this.max = max;
        this.defaultValue = defaultValue;
    }

    public Double getMin() {
        return min;
    }

    public Double getMax() {
        return max;
    }

    public Double getDefaultValue() {
        return defaultValue;
    }

    @Override
    public boolean hasData() {
        return true;
    }

    @Override
    protected Object createDefaultData() {
        return defaultValue;
    }

    @Override
    protected Object accept(Object object) {
        return (object instanceof Number) ? Double.valueOf(((Number) object).doubleValue()) : null;
    }

    @Override
    protected Object parse(String text) {
        return Double.valueOf(text.trim());
    }

    @Override
    protected String check(Object data) {
        double d = (Double) data;
        if (!(d >= min && d <= max))
            return format(data) + " is not within " + min + " .. " + max;
        return null;
    }
}
