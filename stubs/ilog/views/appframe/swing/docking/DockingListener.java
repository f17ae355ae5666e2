// Stand-in of the graphics library interface ilog.views.appframe.swing.docking.DockingListener, written from the project's callers.
package ilog.views.appframe.swing.docking;

import java.util.EventListener;

public interface DockingListener extends EventListener {

    void dockingEventReceived(DockingEvent event);
}
