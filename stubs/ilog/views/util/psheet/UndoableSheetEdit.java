/*
 * Stand-in of the graphics library class ilog.views.util.psheet.UndoableSheetEdit, written from the
 * project's callers (ilog/views/composer). The undoable change of a property made in a property sheet.
 */
package ilog.views.util.psheet;

import javax.swing.undo.AbstractUndoableEdit;

public class UndoableSheetEdit extends AbstractUndoableEdit {
    private final IlvPropertySheet sheet;
    private final IlvPropertyDescriptor property;
    private final Object target;
    private final Object oldValue;
    private final Object newValue;

    public UndoableSheetEdit(IlvPropertySheet sheet, IlvPropertyDescriptor property, Object target,
                             Object oldValue, Object newValue) {
        this.sheet = sheet;
        this.property = property;
        this.target = target;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    @Override
    public void undo() {
        super.undo();
        sheet.performSet(property, target, oldValue);
    }

    @Override
    public void redo() {
        super.redo();
        sheet.performSet(property, target, newValue);
    }
}
