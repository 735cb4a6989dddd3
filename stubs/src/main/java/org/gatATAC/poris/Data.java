/* Stand-in for PORIS's org.gatATAC.poris.Data (not served by any registry): only what the Mask Designer calls.
 * The data a configuration holds for a value carrying data (a Double, a Date or a String, per the value's kind). */
package org.gatATAC.poris;

public class Data {

    private final Value value;
    private Object dataValue;

    Data(Value value) {
        this.value = value;
        this.dataValue = value.createDefaultData();
    }

    Data(Data other) {
        this.value = other.value;
        this.dataValue = value.accept(other.dataValue);
    }

    /** The value (kind) this data belongs to. */
    public Value getValue() {
        return value;
    }

    public Object getDataValue() {
        return dataValue;
    }

    /** Sets the data from an object of the value's kind (a Number for ranges); false if the kind does not take it. */
    public boolean setDataValue(Object object) {
        Object accepted = value.accept(object);
        if (accepted == null)
            return false;
        dataValue = accepted;
        return true;
    }

    /** Sets the data from its text form; false (and unchanged) if the text does not parse. */
    public boolean setDataValueFromStr(String text) {
        try {
            dataValue = value.parse(text);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Why the data is not acceptable for its value (out of range, not matching), null when it is. */
    public String check() {
        return value.check(dataValue);
    }

    /** The text form, the one setDataValueFromStr reads back. */
    @Override
    public String toString() {
        return value.format(dataValue);
    }
}
