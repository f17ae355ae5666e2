/*
 * Undoes and redoes making a prototype instance by removing the instance from its group bag and
 * adding it back again. Any exception raised by the bag is turned into the standard Swing
 * cannot-undo or cannot-redo exception.
 */
package ilog.views.composer.prototypes;

import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvPrototypeInstance;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable edit for "Make Prototype Instance".
 */
class UndoableMakePrototypeInstanceEdit
    extends AbstractUndoableEdit
{
    private static final long serialVersionUID = 7L;

    IlvPrototypeInstance _instance;

    IlvGroupBag _groupBag;

    UndoableMakePrototypeInstanceEdit(IlvPrototypeInstance instance) {
        _instance = instance;
        // The bag is read once here, so undo and redo both act on the bag the instance had when
        // the edit was created, even after the instance has been removed.
        _groupBag = instance.getGroupBag();
    }

    public void undo() throws CannotUndoException {
        super.undo();
        try {
            _groupBag.removeGroup(_instance);
        } catch (Exception ex) {
            throw new CannotUndoException();
        }

    }

    public void redo() throws CannotRedoException {
        super.redo();
        try {
            _groupBag.addGroup(_instance);
        } catch (Exception ex) {
            throw new CannotRedoException();
        }
    }

    public String getPresentationName() {
        return I18N.Get("PrototypesExtension_602_Make_Prototype_Instance");
    }
}
