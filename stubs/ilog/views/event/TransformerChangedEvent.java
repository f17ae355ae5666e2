/*
 * Stand-in of the graphics library class ilog.views.event.TransformerChangedEvent, written from the
 * project's callers (ilog/views/composer). The transformer of a view changed.
 */
package ilog.views.event;

import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;
import java.util.EventObject;

public class TransformerChangedEvent extends EventObject {
    private final IlvTransformer oldValue;
    private final IlvTransformer newValue;

    public TransformerChangedEvent(IlvManagerView view, IlvTransformer oldValue, IlvTransformer newValue) {
        super(view);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * The stored old value has no getter in this stub, while the library class offers getOldValue.
     */
    public IlvTransformer getNewValue() {
        return newValue;
    }
}
