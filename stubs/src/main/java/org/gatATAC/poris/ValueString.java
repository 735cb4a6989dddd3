/* Stand-in for one of PORIS's value kinds (not served by any registry): a value whose data is a String, as MOSOPMS
 * reads the pre-imaging file and the sexagesimal RA/Dec text; an optional pattern the text must match. */
package org.gatATAC.poris;

import java.util.regex.Pattern;

public class ValueString extends Value {

    private final String defaultText;
    private final Pattern pattern;

    public ValueString(String name, String label, String defaultText, String pattern) {
        super(name, label);
        this.defaultText = (defaultText == null) ? "" : defaultText;
        this.pattern = (pattern == null) ? null : Pattern.compile(pattern);
    }

    @Override
    public boolean hasData() {
        return true;
    }

    @Override
    protected Object createDefaultData() {
        return defaultText;
    }

    @Override
    protected Object accept(Object object) {
        return (object instanceof String) ? object : null;
    }

    @Override
    protected Object parse(String text) {
        return text;
    }

    @Override
    protected String check(Object data) {
        if (pattern != null && !pattern.matcher((String) data).matches())
            return "\"" + data + "\" does not match " + pattern.pattern();
        return null;
    }
}
