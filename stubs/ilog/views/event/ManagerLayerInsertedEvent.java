/*
 * Stand-in of the graphics library class ilog.views.event.ManagerLayerInsertedEvent, written from the
 * project's callers (ilog/views/composer). A layer was inserted in a manager.
 */
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;

public class ManagerLayerInsertedEvent extends ManagerLayerEvent {
    public ManagerLayerInsertedEvent(IlvManager manager, IlvManagerLayer layer) {
        super(manager, layer);
    }
}
