// Stand-in of the graphics library class ilog.views.applications.util.psheet.IlvSlavePropertySheet, written from the project's callers.
package ilog.views.applications.util.psheet;

import ilog.views.util.psheet.IlvPropertySheet;

import java.util.HashSet;
import java.util.Set;

/**
 * A property sheet shown under a master sheet, for an object that belongs to the master's
 * target. Some properties can be left out of it.
 */
public class IlvSlavePropertySheet extends IlvPropertySheet {

    private final IlvPropertySheet master;
    private final Set<String> excluded = new HashSet<>();

    public IlvSlavePropertySheet(Object target, IlvPropertySheet master) {
        super(target);
        this.master = master;
    }

    public IlvPropertySheet getMasterPropertySheet() {
        return master;
    }

    /** Leaves the property of that name out of the sheet. */
    public void addExcludedProperty(String name) {
        excluded.add(name);
        updateTarget();
    }

    public boolean isExcludedProperty(String name) {
        return excluded.contains(name);
    }

    /** Reads the properties of the target again. */
    public void updateTarget() {
        setTarget(getTarget());
    }
}
