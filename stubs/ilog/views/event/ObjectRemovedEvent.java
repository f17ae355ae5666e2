/*
 * Stand-in of the graphics library class ilog.views.event.ObjectRemovedEvent, written from the
 * project's callers (ilog/views/composer). A graphic was removed from a manager.
 */
package ilog.views.event;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;

public class ObjectRemovedEvent extends ManagerContentChangedEvent {
    private final IlvGraphic graphic;

    public ObjectRemovedEvent(IlvManager manager, IlvGraphic graphic, boolean adjusting) {
        super(manager, OBJECT_REMOVED, adjusting);
        this.graphic = graphic;
    }

    public IlvGraphic getGraphicObject() {
        return graphic;
    }
}
