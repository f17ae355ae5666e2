/*
 * Stand-in of the graphics library class ilog.views.util.psheet.IlvPropertySheet, written from the
 * project's callers (ilog/views/composer). A table of the properties of a target (name and value), whose values can be edited as text.
 */
package ilog.views.util.psheet;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class IlvPropertySheet extends JTable {
    /** The object whose properties are shown. */
    protected Object target;
    /** The object the target was found in, in deep target mode. */
    protected Object topTarget;

    private IlvPropertyDescriptor[] descriptors = new IlvPropertyDescriptor[0];
    private PropertyDescriptorsComputer computer = new PropertyDescriptorsComputer(this);
    private final PropertyChangeSupport targetListeners = new PropertyChangeSupport(this);
    private JScrollPane scrollPane;
    private boolean editable = true;
    private boolean expertModeOn;
    private boolean hiddenModeOn;
    private boolean handleOnlyBeans = true;
    private boolean deepTargetMode;

    public IlvPropertySheet(Object target) {
        setModel(new Model());
        setTarget(target);
    }

    /** Computes the property descriptors of a target. */
    public static class PropertyDescriptorsComputer {
        private final IlvPropertySheet sheet;

        public PropertyDescriptorsComputer(IlvPropertySheet sheet) {
            this.sheet = sheet;
        }

        /** The bean properties of target, with the hidden and the expert ones when asked. */
        public IlvPropertyDescriptor[] getPropertyDescriptors(Object target, boolean includeHidden,
                                                              boolean includeExpert) throws IntrospectionException {
            List<IlvPropertyDescriptor> result = new ArrayList<>();
            if (target == null) {
                return new IlvPropertyDescriptor[0];
            }
            for (PropertyDescriptor d : Introspector.getBeanInfo(target.getClass(), Object.class)
                    .getPropertyDescriptors()) {
                if ((includeHidden || !d.isHidden()) && (includeExpert || !d.isExpert())) {
                    result.add(new BeanPropertyDescriptor(d));
                }
            }
            return result.toArray(new IlvPropertyDescriptor[0]);
        }
    }

    public void setPropertyDescriptorsComputer(PropertyDescriptorsComputer computer) {
        this.computer = computer;
    }

    /** The descriptors of the properties of target. */
    protected IlvPropertyDescriptor[] getPropertyDescriptors(Object target) {
        try {
            return computer.getPropertyDescriptors(target, hiddenModeOn, expertModeOn);
        } catch (IntrospectionException e) {
            return new IlvPropertyDescriptor[0];
        }
    }

    public IlvPropertyDescriptor[] getPropertyDescriptors() {
        return descriptors.clone();
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
        this.topTarget = target;
        descriptors = getPropertyDescriptors(target);
        ((AbstractTableModel) getModel()).fireTableDataChanged();
    }

    /** Sets the property to value in target (the sheet's target when null) and tells the listeners. */
    protected void performSet(IlvPropertyDescriptor property, Object target, Object value) {
        Object t = target != null ? target : this.target;
        try {
            Object old = property.get(t);
            property.set(t, value);
            targetListeners.firePropertyChange(property.getName(), old, value);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot set " + property.getName(), e);
        }
        refreshCell(property.getName());
    }

    /** Redraws the row of the named property. */
    public void refreshCell(String name) {
        for (int i = 0; i < descriptors.length; i++) {
            if (descriptors[i].getName().equals(name)) {
                ((AbstractTableModel) getModel()).fireTableRowsUpdated(i, i);
            }
        }
    }

    public void addTargetPropertyChangeListener(PropertyChangeListener l) {
        targetListeners.addPropertyChangeListener(l);
    }

    public void removeTargetPropertyChangeListener(PropertyChangeListener l) {
        targetListeners.removePropertyChangeListener(l);
    }

    public JTable getTable() {
        return this;
    }

    /** A scroll pane holding the table. */
    public JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane(this);
        }
        return scrollPane;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isExpertModeOn() {
        return expertModeOn;
    }

    public void setExpertModeOn(boolean on) {
        expertModeOn = on;
        setTarget(target);
    }

    public void setHiddenModeOn(boolean on) {
        hiddenModeOn = on;
        setTarget(target);
    }

    /** Whether only JavaBeans targets are shown. */
    public void setHandleOnlyBeans(boolean on) {
        handleOnlyBeans = on;
    }

    public void setDeepTargetMode(boolean on) {
        deepTargetMode = on;
    }

    private final class Model extends AbstractTableModel {
        @Override
        public int getRowCount() {
            return descriptors.length;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(int row, int column) {
            IlvPropertyDescriptor d = descriptors[row];
            if (column == 0) {
                return d.getDisplayName();
            }
            try {
                return d.get(target);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return editable && column == 1;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            IlvPropertyDescriptor d = descriptors[row];
            Object v = value;
            if (value instanceof String && d.getPropertyType() != String.class) {
                PropertyEditor editor = PropertyEditorManager.findEditor(d.getPropertyType());
                if (editor == null) {
                    return;
                }
                editor.setAsText((String) value);
                v = editor.getValue();
            }
            performSet(d, target, v);
        }
    }
}
