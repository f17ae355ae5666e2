/*
 * Stand-in of the graphics library class ilog.views.util.psheet.CustomPropertyEditor, written from the
 * project's callers (ilog/views/composer). A panel showing the custom editor of a property editor.
 */
package ilog.views.util.psheet;

import ilog.views.appframe.IlvResourceBundleManager;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.beans.PropertyEditor;
import javax.swing.JPanel;

public class CustomPropertyEditor extends JPanel {
    private final Frame frame;
    private final IlvResourceBundleManager resources;
    private PropertyEditor editor;

    public CustomPropertyEditor(Frame frame, IlvResourceBundleManager resources) {
        super(new BorderLayout());
        this.frame = frame;
        this.resources = resources;
    }

    /** Shows the custom editor of editor. */
    public void setEditor(PropertyEditor editor) {
        this.editor = editor;
        removeAll();
        Component c = editor.supportsCustomEditor() ? editor.getCustomEditor() : null;
        if (c != null) {
            add(c, BorderLayout.CENTER);
        }
        revalidate();
    }

    /** The value of the editor. */
    public Object getValue() {
        return editor == null ? null : editor.getValue();
    }
}
