/*
 * Stand-in of the graphics library class ilog.views.event.ManagerLayerRemovedEvent, written from the
 * project's callers (ilog/views/composer). A layer was removed in a manager.
 */
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;

public class ManagerLayerRemovedEvent extends ManagerLayerEvent {
    public ManagerLayerRemovedEvent(IlvManager manager, IlvManagerLayer layer) {
        super(manager, layer);
    }
}
