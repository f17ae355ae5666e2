// Stand-in of the graphics library class ilog.views.appframe.swing.docking.DockingEvent, written from the project's callers.
package ilog.views.appframe.swing.docking;

import java.util.EventObject;

/** A change of a dockable of a docking area: shown or hidden; the source is the docking area. */
public class DockingEvent extends EventObject {

    public static final int DOCKABLE_HIDDEN = 102;
    public static final int DOCKABLE_SHOWN = 103;

    private final int id;
    private final String dockableName;

    public DockingEvent(IlvDockingArea area, int id, String dockableName) {
        super(area);
        this.id = id;
        this.dockableName = dockableName;
    }

    public int getID() {
        return id;
    }

    public String getDockableName() {
        return dockableName;
    }
}
