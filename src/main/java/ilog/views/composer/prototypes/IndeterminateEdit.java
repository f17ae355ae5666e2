/*
 * Records an undoable change of one named property across a whole group whose members may hold
 * different values. The constructor walks the group and captures, for each non-group element that
 * has the property, a path of the form path.name and its current value, and undo writes all of
 * them back in one call. The new value and the display name come later through replaceEdit, so
 * redo is possible only after a sheet edit has been folded in. Both undo and redo refresh the
 * panel's cell for the property.
 */
package ilog.views.composer.prototypes;

import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupException;
import ilog.views.prototypes.IlvGroupTraverser;
import ilog.views.prototypes.IlvValueException;
import ilog.views.util.psheet.UndoableSheetEdit;

import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

class IndeterminateEdit
  extends AbstractUndoableEdit
  implements IlvGroupTraverser
{
  private static final long serialVersionUID = 7L;

  GroupPropertySheetPanel _panel;
  IlvGroup                _group;
  String                  _name;
  Object                  _newValue;

  Vector<String> _names = new Vector<String>();
  Vector<Object> _values = new Vector<Object>();
  String         _undoName;

  // +-------------------------------------------------------------------------
  // | Construction
  // +-------------------------------------------------------------------------

  IndeterminateEdit(GroupPropertySheetPanel panel,
                    IlvGroup                group,
                    String                  name)
  {
    _panel = panel;
    _group = group;
    _name  = name;
    // Runs only after _name and _group are set, because preOrder reads both while filling _names
    // and _values.
    group.traverse(this);
  }

  // +-------------------------------------------------------------------------
  // | Traversal method
  // +-------------------------------------------------------------------------

  public boolean preOrder(IlvGroupElement element) {
    if (!(element instanceof IlvGroup)) {
      try {
        // If get or getRelativePath throws, the empty catch skips the element; both vectors are
        // appended only after both calls succeed, so they stay the same length and index-aligned.
        Object v = element.get(_name);
        String path = element.getRelativePath(_group);
        _names.addElement(path+"."+_name);
        _values.addElement(v);
      } catch (IlvValueException | IlvGroupException e) {
      }
    }
    return true;
  }

  public boolean postOrder(IlvGroupElement element) {
    return true;
  }

  // +-------------------------------------------------------------------------
  // | Known editable operations
  // +-------------------------------------------------------------------------

  public void undo() throws CannotUndoException {
    super.undo();
    try {
      // The aligned vectors become arrays so the group can restore every captured value in a
      // single set call.
      String[] names = new String[_names.size()];
      Object[] values = new Object[_values.size()];
      _names.copyInto(names);
      _values.copyInto(values);
      _group.set(names, values);
      _panel.refreshCell(_name);
    } catch (IlvValueException ex) {
      throw new CannotUndoException();
    }
  }

  public void redo() throws CannotRedoException {
    super.redo();
    try {
      _group.set(_name, _newValue);
      _panel.refreshCell(_name);
    } catch (IlvValueException ex) {
      throw new CannotUndoException();
    }
  }

  public boolean canRedo() {
    // Only replaceEdit assigns _newValue, so redo stays disabled until a sheet edit with a
    // non-null new value has been absorbed.
    return _newValue != null;
  }

  // +-------------------------------------------------------------------------
  // | Support for aggregated properties
  // +-------------------------------------------------------------------------

  public boolean replaceEdit(UndoableEdit edit) {
    // Absorbs a following property-sheet edit: this edit keeps its captured old values but takes
    // that edit's new value and name, and returning true tells the undo manager the incoming edit
    // is replaced.
    if (edit instanceof UndoableSheetEdit) {
      _newValue = ((UndoableSheetEdit)edit).getNewValue();
      _undoName = edit.getPresentationName();
      return true;
    } else {
      return false;
    }
  }

  public String getPresentationName() {
    if (_undoName != null) {
      return _undoName;
    } else {
      return super.getPresentationName();
    }
  }
}
