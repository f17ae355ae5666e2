/*
 * Stand-in of the graphics library interface ilog.views.util.psheet.IlvPropertyDescriptor, written from the
 * project's callers (ilog/views/composer). A property of the target of a property sheet.
 */
package ilog.views.util.psheet;

public interface IlvPropertyDescriptor {
    String getName();

    String getDisplayName();

    String getShortDescription();

    Class getPropertyType();

    Class getPropertyEditorClass();

    void setPropertyEditorClass(Class editorClass);

    /** The value of the property in target. */
    Object get(Object target) throws Exception;

    void set(Object target, Object value) throws Exception;

    String getGetDocumentation();

    String getSetDocumentation();
}
