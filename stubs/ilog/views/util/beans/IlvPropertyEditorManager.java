/*
 * Stand-in of the graphics library class ilog.views.util.beans.IlvPropertyEditorManager, written
 * from the project's callers (ilog/views/composer). Finds the property editor of a type.
 */
package ilog.views.util.beans;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

public class IlvPropertyEditorManager {
    private IlvPropertyEditorManager() {
    }

    /** The JavaBeans property editor of type, or null. */
    public static PropertyEditor findEditor(Class<?> type) {
        return PropertyEditorManager.findEditor(type);
    }
}
