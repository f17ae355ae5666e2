/*
 * Undoes and redoes a change to one string value reached through a bean property by reading the
 * property and writing the old or the new value back. The property may hold a plain string, an
 * array of strings or an array of string arrays, and replace chooses the slot to change from the
 * type it reads.
 */
package ilog.views.composer.prototypes;

import java.beans.PropertyDescriptor;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable edit for enumerated value.
 */
class UndoableReplace
    extends AbstractUndoableEdit
{
    private static final long serialVersionUID = 7L;

    Object _obj;

    PropertyDescriptor _desc;

    String _oldvalue;

    String _newvalue;

    int _index;

    int _repIndex;

    UndoableReplace(Object obj,
                    PropertyDescriptor desc,
                    String oldvalue,
                    String newvalue,
                    int index,
                    int repIndex) {
        super();
        _obj = obj;
        _desc = desc;
        _oldvalue = oldvalue;
        _newvalue = newvalue;
        _index = index;
        _repIndex = repIndex;
    }

    public void undo() throws CannotUndoException {
        super.undo();
        replace(_oldvalue);
    }

    public void redo() throws CannotRedoException {
        super.redo();
        replace(_newvalue);
    }

    private void replace(String newvalue) {
        Object[] dummy = null;
        Object v;
        try {
            // A null argument array calls the getter with no arguments; any failure here leaves v
            // null, and then nothing is changed.
            v = _desc.getReadMethod().invoke(_obj, dummy);
        } catch (Exception ex) {
            v = null;
        }

        if (v instanceof String) {
            try {
                Object args[] = {newvalue};
                _desc.getWriteMethod().invoke(_obj, args);
            } catch (Exception e) {
            }
        } else if (v instanceof String[]) {
            // String arrays are changed in place without calling the setter, and _index selects
            // the entry.
            String[] states = (String[]) v;
            states[_index] = newvalue;
        } else if (v instanceof Object[]) {
            // _repIndex picks the inner string array and _index the entry inside it; for example,
            // repIndex 1 and index 2 change reps[1][2].
            Object[] reps = (Object[]) v;
            String[] states = (String[]) reps[_repIndex];
            states[_index] = newvalue;
        }
    }
}
