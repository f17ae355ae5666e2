/*
 * Stand-in of the graphics library class ilog.views.event.ObjectInsertedEvent, written from the
 * project's callers (ilog/views/composer). A graphic was added to a manager.
 */
package ilog.views.event;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;

public class ObjectInsertedEvent extends ManagerContentChangedEvent {
    private final IlvGraphic graphic;

    public ObjectInsertedEvent(IlvManager manager, IlvGraphic graphic, boolean adjusting) {
        super(manager, OBJECT_ADDED, adjusting);
        this.graphic = graphic;
    }

    public IlvGraphic getGraphicObject() {
        return graphic;
    }
}
