/* Stand-in for one of PORIS's value kinds (not served by any registry): a value whose data is a java.util.Date,
 * as MOSOPMS reads the observation date. Text form: yyyy-MM-dd HH:mm:ss in UTC. */
package org.gatATAC.poris;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ValueDate extends Value {

    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** null: the time the data is created. */
    private final Date defaultDate;

    public ValueDate(String name, String label, Date defaultDate) {
        super(name, label);
        this.defaultDate = defaultDate;
    }

    @Override
    public boolean hasData() {
        return true;
    }

    @Override
    protected Object createDefaultData() {
        return (defaultDate == null) ? new Date() : new Date(defaultDate.getTime());
    }

    @Override
    protected Object accept(Object object) {
        return (object instanceof Date) ? new Date(((Date) object).getTime()) : null;
    }

    @Override
    protected Object parse(String text) {
        try {
            return formatter().parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("\"" + text + "\" is not a date " + FORMAT + " (UTC)");
        }
    }

    @Override
    protected String format(Object data) {
        return formatter().format((Date) data);
    }

    static SimpleDateFormat formatter() {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }
}
