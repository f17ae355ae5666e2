/*
 * Stand-in of the graphics library class ilog.views.event.InteractorChangedEvent, written from the
 * project's callers (ilog/views/composer). The interactor of a view changed.
 */
package ilog.views.event;

import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import java.util.EventObject;

public class InteractorChangedEvent extends EventObject {
    private final IlvManagerViewInteractor oldValue;
    private final IlvManagerViewInteractor newValue;

    public InteractorChangedEvent(IlvManagerView view, IlvManagerViewInteractor oldValue,
                                  IlvManagerViewInteractor newValue) {
        super(view);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public IlvManagerViewInteractor getOldValue() {
        return oldValue;
    }

    public IlvManagerViewInteractor getNewValue() {
        return newValue;
    }
}
