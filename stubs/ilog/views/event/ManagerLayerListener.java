/*
 * Stand-in of the graphics library interface ilog.views.event.ManagerLayerListener, written from the
 * project's callers (ilog/views/composer). Listener of the layers of a manager.
 */
package ilog.views.event;

import java.util.EventListener;

public interface ManagerLayerListener extends EventListener {
    void layerInserted(ManagerLayerInsertedEvent event);

    void layerRemoved(ManagerLayerRemovedEvent event);

    void layerMoved(ManagerLayerMovedEvent event);

    void layerChanged(ManagerLayerEvent event);
}
