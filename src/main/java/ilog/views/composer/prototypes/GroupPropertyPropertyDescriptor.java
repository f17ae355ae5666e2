package ilog.views.composer.prototypes;

import ilog.views.util.psheet.IlvPropertyDescriptor;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

/**
 * Property sheet descriptor for one bean property (name, private, type, value) of a
 * GroupProperty. Values are read and written through the bean's accessors, and the sheet's tree
 * node of the property is refreshed after each change.
 */
class GroupPropertyPropertyDescriptor
implements IlvPropertyDescriptor {
    GroupPropertySheetPanel _sheetPanel;
    GroupProperty _target;
    PropertyDescriptor _descriptor;
    Class<?> _editorClass;

    GroupPropertyPropertyDescriptor(GroupPropertySheetPanel sheetPanel,
                                    GroupProperty target,
                                    PropertyDescriptor descriptor) {
        _sheetPanel = sheetPanel;
        _target = target;
        _descriptor = descriptor;
        // Starts from the bean's declared editor class, which is null when none is declared;
        // setPropertyEditorClass replaces it for this descriptor only.
        _editorClass = descriptor.getPropertyEditorClass();
    }

    /**
     * Hidden bean properties and the class of the bean are not shown.
     */
    public boolean isPublic() {
        // Bean introspection reports getClass as a read-only property named "class", so it is left
        // out by name.
        return !_descriptor.isHidden() && !_descriptor.getName().equals("class");
    }

    public String getName() { return _descriptor.getName(); }

    public String getDisplayName() { return _descriptor.getDisplayName(); }

    public Class getPropertyType() { return _descriptor.getPropertyType(); }

    public Class getPropertyEditorClass() { return _editorClass; }

    @SuppressWarnings("rawtypes")
    public void setPropertyEditorClass(Class editorClass) {
        _editorClass = editorClass;
    }

    public String getShortDescription() {
        return _descriptor.getShortDescription();
    }

    public String getSetDocumentation() {
        return null;
    }

    public String getGetDocumentation() {
        return null;
    }

    /**
     * Reads the property from the wrapped GroupProperty; the target argument is ignored. The
     * accessor's own exception is thrown, not the reflection wrapper.
     */
    public Object get(Object target) throws Exception {
        try {
            return _descriptor.getReadMethod().invoke(_target);
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        }
    }

    /**
     * Writes the property of the wrapped GroupProperty, then refreshes its tree node. A read-only
     * property is left as it is.
     */
    public void set(Object target, Object value) throws Exception {
        // Returning here also skips the node refresh below, since nothing changed.
        if (_descriptor.getWriteMethod() == null)
            return;
        try {
            _descriptor.getWriteMethod().invoke(_target, value);
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        }
        // Reached only after the write succeeded; an exception from the accessor leaves the node
        // as it was.
        _sheetPanel.getSheet().nodeChanged(_target);
    }

    private static Exception unwrap(InvocationTargetException e) {
        Throwable cause = e.getCause();
        // An Error from the accessor cannot be returned as an Exception, so the
        // InvocationTargetException itself is thrown then, with the Error as its cause.
        return cause instanceof Exception ? (Exception) cause : e;
    }
}
