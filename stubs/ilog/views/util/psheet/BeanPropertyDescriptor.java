/*
 * Stand-in of the graphics library class ilog.views.util.psheet.BeanPropertyDescriptor, written from the
 * project's callers (ilog/views/composer). A property sheet property that is a JavaBeans property of its target.
 */
package ilog.views.util.psheet;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

class BeanPropertyDescriptor implements IlvPropertyDescriptor {
    private final PropertyDescriptor descriptor;

    BeanPropertyDescriptor(PropertyDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public String getName() {
        return descriptor.getName();
    }

    @Override
    public String getDisplayName() {
        return descriptor.getDisplayName();
    }

    @Override
    public String getShortDescription() {
        return descriptor.getShortDescription();
    }

    @Override
    public Class getPropertyType() {
        return descriptor.getPropertyType();
    }

    @Override
    public Class getPropertyEditorClass() {
        return descriptor.getPropertyEditorClass();
    }

    @Override
    public void setPropertyEditorClass(Class editorClass) {
        descriptor.setPropertyEditorClass(editorClass);
    }

    @Override
    public Object get(Object target) throws Exception {
        Method read = descriptor.getReadMethod();
        return read == null ? null : read.invoke(target);
    }

    @Override
    public void set(Object target, Object value) throws Exception {
        Method write = descriptor.getWriteMethod();
        if (write == null) {
            throw new IllegalStateException(getName() + " is read-only");
        }
        write.invoke(target, value);
    }

    @Override
    public String getGetDocumentation() {
        return descriptor.getShortDescription();
    }

    @Override
    public String getSetDocumentation() {
        return descriptor.getShortDescription();
    }
}
