/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvValueSource, written from the
 * project's callers (ilog/views/composer). A group of a group bag that feeds values to the groups subscribed to it; it has a state (running or not) and property listeners.
 */
package ilog.views.prototypes;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class IlvValueSource extends IlvGroup {
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    private int state;

    public IlvValueSource(String name) {
        super(name);
    }

    public void setState(int state) {
        int old = this.state;
        this.state = state;
        listeners.firePropertyChange("state", old, state);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        listeners.addPropertyChangeListener(l);
    }

    @Override
    public void set(String name, Object value) throws IlvValueException {
        Object old = values.get(name);
        super.set(name, value);
        listeners.firePropertyChange(name, old, value);
    }
}
