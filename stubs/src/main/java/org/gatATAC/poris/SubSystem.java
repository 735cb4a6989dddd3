/* Stand-in for PORIS's org.gatATAC.poris.SubSystem (not served by any registry): only what the Mask Designer calls.
 * A node of the model tree holding modes, values and sub-systems, in the order of the model file. */
package org.gatATAC.poris;

import java.util.ArrayList;

public class SubSystem extends SNode {

    private final ArrayList<SNode> modes = new ArrayList<SNode>();
    private final ArrayList<SNode> values = new ArrayList<SNode>();
    private final ArrayList<SNode> subSystems = new ArrayList<SNode>();
    private Mode defaultMode;
    private Value defaultValue;

    public SubSystem(String name, String label, boolean invisible) {
        super(name, label, invisible);
    }

    public ArrayList<SNode> getModes() {
        return modes;
    }

    public ArrayList<SNode> getValues() {
        return values;
    }

    public ArrayList<SNode> getSubSystems() {
        return subSystems;
    }

    /** The mode chosen when the sub-system becomes active, null for the first allowed one. */
    public Mode getDefaultMode() {
        return defaultMode;
    }

    public void setDefaultMode(Mode defaultMode) {
        this.defaultMode = defaultMode;
    }

    /** The value chosen when no mode names one, null for the first allowed one. */
    public Value getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Value defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Mode getModeFromName(String name) {
        return (Mode) findByName(modes, name);
    }

    public Value getValueFromName(String name) {
        return (Value) findByName(values, name);
    }

    /** A direct sub-system by name, null if none. */
    public SubSystem getSubSystemFromName(String name) {
        return (SubSystem) findByName(subSystems, name);
    }

    /** A sub-system at any depth below this one by name (depth first), null if none. */
    public SubSystem getDescendantFromName(String name) {
        for (SNode node : subSystems) {
            SubSystem child = (SubSystem) node;
            if (child.getName().equals(name))
                return child;
            SubSystem found = child.getDescendantFromName(name);
            if (found != null)
                return found;
        }
        return null;
    }

    static SNode findByName(ArrayList<SNode> nodes, String name) {
        for (SNode node : nodes)
            if (node.getName().equals(name))
                return node;
        return null;
    }
}
