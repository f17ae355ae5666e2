/*
 * Undoable flip of a manager's selection; the selected objects are copied at construction so undo
 * and redo act on the same objects later. Undo and redo both perform the same flip with the same
 * direction and traverse flag. An IllegalArgumentException from IlvManagerUtil.flip is turned into
 * CannotUndoException or CannotRedoException.
 */
package ilog.views.composer.undo;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvGraphicVector;
import ilog.views.IlvManager;
import ilog.views.composer.Composer;
import ilog.views.composer.util.IlvManagerUtil;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable flip edit.
 */
public class UndoableFlipEdit
    extends I18NUndoableEdit
{
    private static final long serialVersionUID = 7L;
    
    /**
     * Grows beyond its initial capacity of 1 as selected objects are added.
     */
    private IlvGraphicVector objs = new IlvGraphicVector(1);
    private int direction;
    private boolean traverse;
    private IlvManager manager;

    /**
     * Creates an undoable edit for selected objects' flip.
     * @param mgr the manager whose selected objects must be flipped.
     * @param direction the flip direction.
     */
    public UndoableFlipEdit(IlvManager mgr, int direction, boolean traverse) {

        this.manager = mgr;
        this.direction = direction;
        this.traverse = traverse;

        // Must run while the objects to flip are still selected; traverse is used both here and in
        // every later flip call.
        IlvGraphicEnumeration ge = mgr.getSelectedObjects(traverse);
        while (ge.hasMoreElements()) {
            IlvGraphic gr = ge.nextElement();
            objs.addElement(gr);
        }
    }

    @Override
    public void undo()
        throws CannotUndoException {
        super.undo();
        try {
            flip();
        } catch (IllegalArgumentException ex) {
            throw new CannotUndoException();
        }
    }

    @Override
    public void redo()
        throws CannotRedoException {
        super.redo();
        try {
            flip();
        } catch (IllegalArgumentException ex) {
            throw new CannotRedoException();
        }
    }

    private void flip() {
        IlvManagerUtil.flip(manager, objs.elements(), direction, traverse);
    }

    @Override
    public String getPresentationName() {
        return Composer.CONTEXT.getString("flip");
    }
}
