/*
 * Represents one named value of a group as a node of the sheet's tree. Renaming first rewrites the
 * behavior parameters that use the old name, inside a start/end bracket, then renames the value in
 * the group, updates the node name and notifies the sheet.
 */
package ilog.views.composer.prototypes;

import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvValueException;

public class GroupProperty
{
    IlvGroup _group;
    String _type;
    String _name;
    GroupPropertySheet _sheet;

    public GroupProperty(GroupPropertySheet sheet,
                         IlvGroup group, String name) {
        _sheet = sheet;
        _group = group;
        _type = "";
        _name = name;
    }

    String getType() { return _type; }

    void setType(String type) { _type = type; }

    public String getName() { return _name; }

    public void setName(String name) { setName(name, true); }

    void setName(String name, boolean update) {
        // A node named "<inherited>" is never renamed, whatever update says.
        if (_name.equals("<inherited>"))
            return;
        if (update) {
            GroupUtils.startUpdateBehaviorParameters(false);
            GroupUtils.updateBehaviorParameters(_group, _name, name);
            GroupUtils.endUpdateBehaviorParameters();
        }
        _group.renameValue(_name, name);
        _name = name;
        if (_sheet != null)
            _sheet.nodeChanged(this);
    }

    public boolean isPrivate() {
        return _group.isPrivate(_name);
    }

    public void setPrivate(boolean priv) {
        _group.setPrivate(_name, priv);
    }

    /**
     * Short class name of the current value, for example java.lang.Integer becomes "Integer"; null
     * when the value is null or the read fails.
     */
    public String getPropertyType() {
        try {
            Object v = _group.get(_name);
            if (v == null)
                return null;
            String className = v.getClass().getName();
            int dot = className.lastIndexOf('.');
            if (dot > 0)
                className = className.substring(dot + 1);
            return className;
        } catch (IlvValueException e) {
            return null;
        }
    }

    public Object getValue() throws IlvValueException {
        return _group.get(_name);
    }

    public void setValue(Object value) throws IlvValueException {
        _group.set(_name, value);
        // Writes to a prototype are also stored as initial values, except for name, grapherNode,
        // layer and visible.
        if (_group instanceof IlvPrototype &&
            !_name.equals("name") &&
            !_name.equals("grapherNode") &&
            !_name.equals("layer") &&
            !_name.equals("visible"))
            ((IlvPrototype)_group).addInitialValue(_name, value);
    }
}
