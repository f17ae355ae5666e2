/*
 * Stand-in of the graphics library interface ilog.views.event.ManagerSelectionListener, written from the
 * project's callers (ilog/views/composer).
 */
package ilog.views.event;

import java.util.EventListener;

public interface ManagerSelectionListener extends EventListener {
    void selectionChanged(ManagerSelectionChangedEvent managerSelectionChangedEvent);
}
