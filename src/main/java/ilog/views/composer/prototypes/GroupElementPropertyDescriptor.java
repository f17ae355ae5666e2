/*
 * Shows one named value of a group element as a property in the property sheet. Reads and writes
 * go first to the element's own get and set by name. When those throw an IlvValueException, they
 * fall back to the bean property of the same name on the element's graphic, found through
 * Introspector. A failed read returns a string that starts with _errorValue instead of throwing,
 * and set ignores such strings, so an error text shown in the sheet is never written back. Each
 * set also leaves indeterminate and rename undoable edits on the sheet panel, and records initial
 * values on prototypes.
 */
package ilog.views.composer.prototypes;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvValueException;
import ilog.views.prototypes.IlvValueSource;
import ilog.views.util.psheet.IlvPropertyDescriptor;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Enumeration;

class GroupElementPropertyDescriptor
implements IlvPropertyDescriptor {
    GroupPropertySheet _sheet;
    IlvGroupElement _groupElement;
    String _name;
    IlvValueException _exception;
    /**
     * Prefix of every error string that get returns; set uses startsWith on it to reject those
     * strings.
     */
    private static final String _errorValue;
    /**
     * Stroke class looked up by name, or null if it cannot be loaded; getPropertyType compares the
     * graphic's bean property type against it.
     */
    private static Class<?> _strokeClass;
    static {
        _errorValue = I18N.Get("GroupPropertySheetPanel_315_[Error]__");

        try {
            _strokeClass = Class.forName("java.awt.Stroke");
        } catch (ClassNotFoundException ex) {
            _strokeClass = null;
        }
    }

    GroupElementPropertyDescriptor(GroupPropertySheet sheet,
                                   IlvGroupElement groupElement,
                                   String name) {
        _sheet = sheet;
        _groupElement = groupElement;
        _name = name;
    }

    /**
     * The privacy test applies only to plain groups: non-group elements and prototypes show
     * private values, while the geometry names are hidden for every kind of element.
     */
    public boolean isPublic() {
        // Private values of a non-prototype group are hidden.
        return (!(_groupElement instanceof IlvGroup) ||
                _groupElement instanceof IlvPrototype ||
                !((IlvGroup)_groupElement).isPrivate(_name)) &&
                // Geometry properties are hidden as well.
                !_name.equals("x") && !_name.equals("y") &&
                !_name.equals("width") && !_name.equals("height") &&
                !_name.equals("scaleX") && !_name.equals("scaleY") &&
                !_name.equals("centerX") && !_name.equals("centerY")
            ;
    }

    public String getName() { return _name; }

    public String getDisplayName() { return _name; }

    /**
     * Starts from the runtime class of the current value, using String when the value is null or
     * the read throws. That class is replaced by the graphic's bean property type when that type
     * is Stroke or a supertype, and wrappers are then mapped to primitives. Example: an Integer
     * value with an int bean property keeps Integer, because
     * int.class.isAssignableFrom(Integer.class) is false, and then becomes Integer.TYPE.
     */
    public Class getPropertyType() {
        Class<?> type;
        try {
            Object value = get(_sheet.getTarget());
            if (value != null)
                type = value.getClass();
            else type = String.class;
        } catch (Exception e) {
            type = String.class;
        }
        IlvGraphic obj = getGraphic();
        if (obj != null) {
            PropertyDescriptor desc = getPropertyDescriptor(obj, _name);
            if (desc != null) {
                // Prefer the bean property type of the graphic when compatible.
                Class<?> graphicType = desc.getPropertyType();
                if (graphicType == _strokeClass ||
                    graphicType.isAssignableFrom(type))
                    type = graphicType;
            }
        }
        if (type == null) type = String.class;
        if (type == Boolean.class) type = Boolean.TYPE;
        else if (type == Byte.class) type = Byte.TYPE;
        else if (type == Character.class) type = Character.TYPE;
        else if (type == Short.class) type = Short.TYPE;
        else if (type == Integer.class) type = Integer.TYPE;
        else if (type == Long.class) type = Long.TYPE;
        else if (type == Float.class) type = Float.TYPE;
        else if (type == Double.class) type = Double.TYPE;
        return type;
    }

    /**
     * Object that the bean fallbacks use: the graphic of a graphic element, or the frame of a
     * group; null for any other element, which turns the fallbacks off.
     */
    IlvGraphic getGraphic() {
        if (_groupElement instanceof IlvGraphicElement)
            return ((IlvGraphicElement)_groupElement).getGraphic();
        if (_groupElement instanceof IlvGroup)
            return ((IlvGroup)_groupElement).getGroupFrame();
        return null;
    }

    /**
     * Linear search of the bean properties of the target's runtime class; null when no name
     * matches or when introspection fails.
     */
    private PropertyDescriptor getPropertyDescriptor(Object target, String name) {
        try {
            BeanInfo bi = Introspector.getBeanInfo(target.getClass());
            PropertyDescriptor[] descs = bi.getPropertyDescriptors();
            for (int i = 0; i < descs.length; i++)
                if (descs[i].getName().equals(name))
                    return descs[i];
            return null;
        } catch (IntrospectionException e) {
            return null;
        }
    }

    /**
     * A matching bean property decides the editor even when its own editor class is null; only
     * without one does a value source's "state" get ValueSourceStateEditor.
     */
    public Class getPropertyEditorClass() {
        IlvGraphic obj = getGraphic();
        if (obj != null) {
            PropertyDescriptor desc = getPropertyDescriptor(obj, _name);
            if (desc != null)
                return desc.getPropertyEditorClass();
        }
        if (_groupElement instanceof IlvValueSource &&
            _name.equals("state"))
            return ValueSourceStateEditor.class;
        return null;
    }

    /**
     * The editor is always derived in getPropertyEditorClass, so a class passed here is ignored.
     */
    @SuppressWarnings("rawtypes")
    public void setPropertyEditorClass(Class editorClass) {
    }

    public String getShortDescription() {
        return null;
    }

    /**
     * The target argument is not used; the value always comes from _groupElement, then from the
     * graphic's bean getter if the element refuses the name.
     */
    public Object get(Object target) throws Exception {
        try {
            return _groupElement.get(_name);
        } catch (IlvValueException e) {
            IlvGraphic obj = getGraphic();
            if (obj != null) {
                PropertyDescriptor desc = getPropertyDescriptor(obj, _name);
                if (desc != null) {
                    Method getter = desc.getReadMethod();
                    Object[] args = new Object[0];
                    try {
                        return getter.invoke(obj, args);
                    } catch (Exception ex) {
                        // A getter failure is shown as a value, the error prefix followed by the
                        // exception message.
                        return _errorValue + ex.getMessage();
                    }
                }
            }
            // Instead of throwing, return the error value string.
            Enumeration<Exception> en = e.getTargetExceptions();
            // Walks down to the innermost cause, taking the first target exception at each level
            // and going deeper only while it is an IlvValueException. Example: e wraps a value
            // exception that wraps an IOException, so the IOException's message is shown.
            Exception subex = e;
            while (en != null && en.hasMoreElements()) {
                subex = en.nextElement();
                if (subex instanceof IlvValueException)
                    en = ((IlvValueException)subex).getTargetExceptions();
                else
                    en = null; 
            }
            // Without a message, toString of the exception is used so the error text is never just
            // the prefix.
            String msg = subex.getMessage();
            return _errorValue + (msg != null ? msg : subex.toString());
        }
    }
    
    public String getSetDocumentation() {
    	return null;
    }
    
    public String getGetDocumentation() {
    	return null;
    }

    public void set(Object target, final Object value) throws Exception {
        // Null, error strings, the indeterminate marker and the literal "null" are dropped
        // silently, so echoed display texts never reach the element.
        if (value == null ||
            (value instanceof String &&
             (((String)value).startsWith(_errorValue) ||
              value.equals(IlvGroup.indeterminate) ||
              value.equals("null"))
             ))
            return;

        // Remember the edit when several elements are selected in the tree
        _sheet._sheetPanel._indeterminateEdit = null;
        // A group whose old value is the indeterminate marker gets an IndeterminateEdit built
        // before the change, so the differing values of the children can be restored. Read
        // failures here are ignored.
        if (_groupElement instanceof IlvGroup) {
            try {
                Object oldValue = get(target);
                if (oldValue.equals(IlvGroup.indeterminate))
                    _sheet._sheetPanel._indeterminateEdit =
                        new IndeterminateEdit(_sheet._sheetPanel,
                                              (IlvGroup)_groupElement,
                                              _name);
            } catch (Exception e) {
            }
        }
        // Cleared on every set so the panel's listener never adds a rename edit left over from an
        // earlier call. For "name" the rename goes through GroupUtils before the setter runs.
        _sheet._sheetPanel._renameEdit = null;
        if (_name.equals("name")) {
            GroupUtils.renameElement(_groupElement, (String)value);
            _sheet._sheetPanel._renameEdit =
                new SheetRenameEdit(_sheet,
                                    _groupElement,
                                    GroupUtils.getUpdateBehaviorParametersUndoableEdit());
        }
        getGraphic();
        try {
            // On failure the indeterminate edit is undone and the method returns before recording
            // an initial value or notifying the sheet.
            callSetter(value);
        } catch (IlvValueException ex) {
            // Error. Don't store edit element if any.
            if (_sheet._sheetPanel._indeterminateEdit != null)
                _sheet._sheetPanel._indeterminateEdit.undo();
            return;
        }
        // Same exclusion list as GroupProperty.setValue; the other successful writes to a
        // prototype become initial values.
        if (_groupElement instanceof IlvPrototype &&
            !_name.equals("name") &&
            !_name.equals("grapherNode") &&
            !_name.equals("layer") &&
            !_name.equals("visible"))
            ((IlvPrototype)_groupElement).addInitialValue(_name, value);
        _sheet.nodeChanged(_groupElement);
    }

    /**
     * Falls back to the graphic's bean setter only when the element rejects the name. The original
     * exception is rethrown only when there is no graphic or no matching bean property.
     */
    private void callSetter(final Object value) throws IlvValueException {
        try {
            _groupElement.set(_name, value);
        } catch (IlvValueException ex) {
            final IlvGraphic obj = getGraphic();
            if (obj != null) {
                PropertyDescriptor desc = getPropertyDescriptor(obj, _name);
                if (desc != null) {
                    final Method setter = desc.getWriteMethod();
                    final Object[] args = new Object[] {value};
                    // A graphic in a bag is changed through applyToObject. The callback cannot
                    // throw, so its failure is kept in _exception and rethrown once applyToObject
                    // returns.
                    if (obj.getGraphicBag() != null) {
                        IlvApplyObject apply = new IlvApplyObject() {
                                public void apply(IlvGraphic obj,
                                                  Object notused) {
                                    try {
                                        setter.invoke(obj, args);
                                        // Cleared on success so that a failure from an earlier
                                        // call is not rethrown.
                                        _exception = null;
                                    } catch (Exception ex) {
                                        // Keep the failure for the caller.
                                        _exception = new IlvValueException(ex.getMessage());
                                    }
                                }
                            };
                        obj.getGraphicBag().applyToObject(obj, apply,
                                                          null, /*reverse*/true);
                        if (_exception != null)
                            throw _exception;
                    } else
                        try {
                            setter.invoke(obj, args);
                        } catch (Exception ex2) {
                            throw new IlvValueException(ex2.getMessage());
                        }
                    return;
                }
            }
            // Really the exception, and the value is not stored.
            throw ex;
        }
    }
}
