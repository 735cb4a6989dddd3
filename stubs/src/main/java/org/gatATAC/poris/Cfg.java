/* Stand-in for PORIS's org.gatATAC.poris.Cfg (not served by any registry): only what the Mask Designer calls.
 * A configuration tree mirroring the model's sub-system tree: per sub-system the current mode, value and data.
 * A sub-system with modes is active only while its parent's mode allows one of them (a sub-mode); one without
 * modes is active whenever its parent is. An inactive configuration has neither mode nor value (null). */
package org.gatATAC.poris;

import java.util.ArrayList;

public class Cfg {

    private final SubSystem model;
    private final Cfg parent;
    private final ArrayList<Cfg> children = new ArrayList<Cfg>();
    private Mode mode;
    private Value value;
    private Data data;

    /** The configuration of a whole model, in its default modes and values. */
    public Cfg(SubSystem model) {
        this(model, null);
        activate();
    }

    private Cfg(SubSystem model, Cfg parent) {
        this.model = model;
        this.parent = parent;
        for (SNode sub : model.getSubSystems())
            children.add(new Cfg((SubSystem) sub, this));
    }

    public SubSystem getModel() {
        return model;
    }

    public ArrayList<Cfg> getChildren() {
        return children;
    }

    public Mode getMode() {
        return mode;
    }

    public Value getValue() {
        return value;
    }

    /** The data of the current value, null if it carries none. */
    public Data getData() {
        return data;
    }

    /** The current mode of the child configuration selected by this one's mode (first in model order). */
    public Mode getSubMode() {
        if (mode == null)
            return null;
        for (Cfg child : children)
            if (child.mode != null && mode.getSubModes().contains(child.mode))
                return child.mode;
        return null;
    }

    /** Sets a mode of this sub-system: keeps the value if the mode allows it (else takes the mode's default) and
     * activates or deactivates the child configurations as the mode allows them. */
    public boolean setMode(Mode newMode) {
        if (newMode == null || !model.getModes().contains(newMode))
            return false;
        mode = newMode;
        refresh();
        return true;
    }

    public boolean setValue(Value newValue) {
        if (newValue == null || !getAllowedValues().contains(newValue))
            return false;
        choose(newValue);
        refresh();
        return true;
    }

    public boolean setDataValue(Object object) {
        return data != null && data.setDataValue(object);
    }

    public boolean setDataValueFromStr(String text) {
        return data != null && data.setDataValueFromStr(text);
    }

    /** The modes of this sub-system that the parent's current mode allows (all of them under a mode-less parent). */
    public ArrayList<SNode> getAllowedModes() {
        if (parent == null || parent.mode == null)
            return model.getModes();
        ArrayList<SNode> allowed = new ArrayList<SNode>();
        for (SNode m : model.getModes())
            if (parent.mode.getSubModes().contains(m))
                allowed.add(m);
        return allowed;
    }

    /** The values the current mode allows (all values of a sub-system without modes). */
    public ArrayList<SNode> getAllowedValues() {
        if (mode != null)
            return mode.getValues();
        return model.getModes().isEmpty() ? model.getValues() : new ArrayList<SNode>();
    }

    /** Whether this configuration's state makes the child active. */
    public boolean allows(Cfg child) {
        if (child.model.getModes().isEmpty())
            return mode != null || model.getModes().isEmpty();
        return !child.getAllowedModes().isEmpty() && (mode != null || model.getModes().isEmpty());
    }

    /** A direct child configuration by its model, null if none. */
    public Cfg getCfgForModel(SubSystem sub) {
        for (Cfg child : children)
            if (child.model == sub)
                return child;
        return null;
    }

    /** A configuration at any depth below this one by its model (depth first), null if none. */
    public Cfg getDescendantForModel(SubSystem sub) {
        for (Cfg child : children) {
            if (child.model == sub)
                return child;
            Cfg found = child.getDescendantForModel(sub);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Copies modes, values and data of another configuration of the same model. */
    public void copyFrom(Cfg other) {
        mode = other.mode;
        value = other.value;
        data = (other.data == null) ? null : new Data(other.data);
        for (int i = 0; i < children.size(); i++)
            children.get(i).copyFrom(other.children.get(i));
    }

    private void activate() {
        if (!model.getModes().isEmpty()) {
            ArrayList<SNode> allowed = getAllowedModes();
            if (mode == null || !allowed.contains(mode))
                mode = (Mode) pick(allowed, model.getDefaultMode(), null);
        }
        refresh();
    }

    private void deactivate() {
        mode = null;
        value = null;
        data = null;
        for (Cfg child : children)
            child.deactivate();
    }

    private void refresh() {
        ArrayList<SNode> allowed = getAllowedValues();
        if (value == null || !allowed.contains(value))
            choose((Value) pick(allowed, (mode == null) ? null : mode.getDefaultValue(), model.getDefaultValue()));
        for (Cfg child : children) {
            if (allows(child))
                child.activate();
            else
                child.deactivate();
        }
    }

    private void choose(Value newValue) {
        if (newValue != value) {
            value = newValue;
            data = (newValue != null && newValue.hasData()) ? new Data(newValue) : null;
        }
    }

    private static SNode pick(ArrayList<SNode> allowed, SNode preferred, SNode second) {
        if (preferred != null && allowed.contains(preferred))
            return preferred;
        if (second != null && allowed.contains(second))
            return second;
        return allowed.isEmpty() ? null : allowed.get(0);
    }
}
