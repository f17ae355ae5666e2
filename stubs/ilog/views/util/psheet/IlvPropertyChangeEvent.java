/*
 * Stand-in of the graphics library class ilog.views.util.psheet.IlvPropertyChangeEvent, written from the
 * project's callers (ilog/views/composer). A change of a property of a property sheet's target, with the key of the property.
 */
package ilog.views.util.psheet;

import java.beans.PropertyChangeEvent;

public class IlvPropertyChangeEvent extends PropertyChangeEvent {
    private final String propertyKey;

    public IlvPropertyChangeEvent(Object source, String propertyKey, Object oldValue, Object newValue) {
        super(source, propertyKey, oldValue, newValue);
        this.propertyKey = propertyKey;
    }

    public String getPropertyKey() {
        return propertyKey;
    }
}
