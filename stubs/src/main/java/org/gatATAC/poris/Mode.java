/* Stand-in for PORIS's org.gatATAC.poris.Mode (not served by any registry): only what the Mask Designer calls.
 * A mode of one sub-system: it allows some of that sub-system's values and some modes (sub-modes) of its direct
 * sub-systems; a sub-system with modes is active only under a parent mode that lists one of them. */
package org.gatATAC.poris;

import java.util.ArrayList;

public class Mode extends SNode {

    private final ArrayList<SNode> subModes = new ArrayList<SNode>();
    private final ArrayList<SNode> values = new ArrayList<SNode>();
    private final ArrayList<SNode> systems = new ArrayList<SNode>();
    private Value defaultValue;

    public Mode(String name, String label) {
        super(name, label, false);
    }

    /** The modes of direct sub-systems that this mode allows. */
    public ArrayList<SNode> getSubModes() {
        return subModes;
    }

    /** The values of the owning sub-system that this mode allows. */
    public ArrayList<SNode> getValues() {
        return values;
    }

    /** The sub-system owning this mode (one). */
    public ArrayList<SNode> getSystems() {
        return systems;
    }

    /** The value chosen on entering this mode, null for the sub-system's default. */
    public Value getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Value defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Mode getSubModeFromName(String name) {
        return (Mode) SubSystem.findByName(subModes, name);
    }

    public Value getValueFromName(String name) {
        return (Value) SubSystem.findByName(values, name);
    }
}
