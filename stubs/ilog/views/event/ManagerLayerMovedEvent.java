/*
 * Stand-in of the graphics library class ilog.views.event.ManagerLayerMovedEvent, written from the
 * project's callers (ilog/views/composer). A layer moved to another index.
 */
package ilog.views.event;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;

public class ManagerLayerMovedEvent extends ManagerLayerEvent {
    private final int oldLayerIndex;

    public ManagerLayerMovedEvent(IlvManager manager, IlvManagerLayer layer, int oldLayerIndex) {
        super(manager, layer);
        this.oldLayerIndex = oldLayerIndex;
    }

    public int getOldLayerIndex() {
        return oldLayerIndex;
    }
}
