/* Stand-in for PORIS's org.gatATAC.poris.SNode (not served by any registry): only what the Mask Designer calls.
 * A node of a PORIS model (sub-system, mode or value): a name, a label and free attributes. */
package org.gatATAC.poris;

import java.util.ArrayList;

public abstract class SNode {

    private final String name;
    private final String label;
    private final boolean invisible;
    private final ArrayList<SNodeAttribute> attributes = new ArrayList<SNodeAttribute>();

    protected SNode(String name, String label, boolean invisible) {
        this.name = name;
        this.label = (label == null || label.isEmpty()) ? name : label;
        this.invisible = invisible;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    /** Hidden in the editor unless the delegate shows invisible nodes. */
    public boolean isInvisible() {
        return invisible;
    }

    public ArrayList<SNodeAttribute> getAttributes() {
        return attributes;
    }

    /** The label: this is what the editor's combo boxes show. */
    @Override
    public String toString() {
        return label;
    }
}
