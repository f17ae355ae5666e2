/*
 * Stand-in of the graphics library class ilog.views.event.ManagerLayerEvent, written from the
 * project's callers (ilog/views/composer). A change of one layer of a manager.
 */
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import java.util.EventObject;

public class ManagerLayerEvent extends EventObject {
    private final IlvManagerLayer layer;

    public ManagerLayerEvent(IlvManager manager, IlvManagerLayer layer) {
        super(manager);
        this.layer = layer;
    }

    public IlvManagerLayer getLayer() {
        return layer;
    }
}
