/*
 * Stand-in of the graphics library interface ilog.views.event.ManagerContentChangedListener, written from the
 * project's callers (ilog/views/composer).
 */
package ilog.views.event;

import java.util.EventListener;

public interface ManagerContentChangedListener extends EventListener {
    void contentsChanged(ManagerContentChangedEvent managerContentChangedEvent);
}
