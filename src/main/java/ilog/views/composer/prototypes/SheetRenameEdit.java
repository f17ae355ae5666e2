/*
 * Records a rename of a group element or group property shown in a group property sheet, so that
 * undo and redo can restore the name and refresh the sheet. The constructor captures the old name,
 * and replaceEdit captures the new name and a presentation name once an UndoableSheetEdit is
 * offered to it. Undo and redo set the name, replay the wrapped update edit, rebuild the sheet
 * tree around the object and refresh the sheet's "name" cell.
 */
package ilog.views.composer.prototypes;

import ilog.views.prototypes.IlvGroupElement;
import ilog.views.util.psheet.UndoableSheetEdit;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

class SheetRenameEdit
        extends AbstractUndoableEdit {

    private static final long serialVersionUID = 7L;

    GroupPropertySheet _sheet;

    Object _obj;

    UndoableEdit _update;

    String _newname;

    String _oldname;

    String _undoName;

    SheetRenameEdit(GroupPropertySheet sheet,
                    Object obj,
                    UndoableEdit update) {
        _sheet = sheet;
        _obj = obj;
        _update = update;
        // Objects of any other type leave _oldname null, so undo does not change their name.
        if (_obj instanceof IlvGroupElement) {
            _oldname = ((IlvGroupElement) _obj).getName();
        } else if (_obj instanceof GroupProperty) {
            _oldname = ((GroupProperty) _obj).getName();
        }
    }

    public void undo() throws CannotUndoException {
        super.undo();
        if (_oldname != null) {
            if (_obj instanceof IlvGroupElement) {
                ((IlvGroupElement) _obj).setName(_oldname);
            } else if (_obj instanceof GroupProperty) {
                ((GroupProperty) _obj).setName(_oldname, false);
            }
        }
        // The wrapped update is undone after the old name is restored; redo runs the same two
        // steps in reverse order.
        if (_update != null) {
            _update.undo();
        }
        _sheet.rebuildTree(_obj);
        _sheet._sheetPanel.refreshCell("name");
    }

    public void redo() throws CannotRedoException {
        super.redo();
        if (_update != null) {
            _update.redo();
        }
        // _newname stays null until replaceEdit has accepted an edit, so before that redo only
        // replays the update and refreshes the sheet.
        if (_newname != null) {
            if (_obj instanceof IlvGroupElement) {
                ((IlvGroupElement) _obj).setName(_newname);
            } else if (_obj instanceof GroupProperty) {
                ((GroupProperty) _obj).setName(_newname, false);
            }
        }
        _sheet.rebuildTree(_obj);
        _sheet._sheetPanel.refreshCell("name");
    }

    public boolean replaceEdit(UndoableEdit edit) {
        // The object's current name is read here as the new name, so this must run after the
        // rename is applied; returning true means this edit takes the place of the given one.
        if (edit instanceof UndoableSheetEdit) {
            if (_obj instanceof IlvGroupElement) {
                _newname = ((IlvGroupElement) _obj).getName();
            } else if (_obj instanceof GroupProperty) {
                _newname = ((GroupProperty) _obj).getName();
            }
            _undoName = edit.getPresentationName();
            return true;
        }
        return false;
    }

    public String getPresentationName() {
        if (_undoName != null) {
            return _undoName;
        }
        return super.getPresentationName();
    }

}
