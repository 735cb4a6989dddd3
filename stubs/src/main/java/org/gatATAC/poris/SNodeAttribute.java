/* Stand-in for PORIS's org.gatATAC.poris.SNodeAttribute (not served by any registry): only what the Mask Designer
 * calls. A named text attribute of a model node (e.g. a grism's "rangeMin(Å)"). */
package org.gatATAC.poris;

public class SNodeAttribute {

    private final String name;
    private final String content;

    public SNodeAttribute(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
