/*
 * Records each rotation for undo: rotateObject builds an UndoableRotateEdit, then applies the
 * rotation. In opaque edition mode the edits gather in a CompoundEdit that a mouse release without
 * Alt or Meta ends, registers with the active undo manager and clears; otherwise each edit is
 * registered at once.
 */
package ilog.views.composer.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.composer.Composer;
import ilog.views.composer.undo.UndoableRotateEdit;
import ilog.views.interactor.IlvRotateInteractor;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.undo.CompoundEdit;

/**
 * This class is the rotation handler for IBM ILOG Views Composer.
 */
public class ComposerRotateInteractor extends IlvRotateInteractor {
    private static final long serialVersionUID = 7L;

    /**
     * Null between gestures; created by the first opaque rotation.
     */
    private CompoundEdit _ce = null;

    private Composer.Application _context = null;

    
    /**
     * Constructor
     * @param context the Composer application
     */
    public ComposerRotateInteractor(Composer.Application context) {
        this._context = context;
    }


    protected void processMouseEvent(MouseEvent e) {
        // The superclass handles the event first; the compound is closed only afterwards.
        super.processMouseEvent(e);
        // A release with Alt or Meta held leaves the compound open, so it carries on into the next
        // gesture.
        if ((e.getModifiers() & InputEvent.ALT_MASK) == 0
                && (e.getModifiers() & InputEvent.META_MASK) == 0) {
            if (e.getID() == MouseEvent.MOUSE_RELEASED && isOpaqueMode()) {
                if (_ce != null) {
                    _ce.end();
                    _context.getActiveUndoManager().addEdit(_ce);
                    // Cleared so the next opaque rotation starts a new compound.
                    _ce = null;
                }
            }
        }
    }
    
    protected void rotateObject(IlvGraphic object, IlvPoint center, double angle) {
        // The edit is made before the superclass applies the rotation.
        UndoableRotateEdit edit = new UndoableRotateEdit(object, angle, center);

        if (isOpaqueMode()) {
            if (_ce == null) _ce = new CompoundEdit();
            _ce.addEdit(edit);
        }else _context.getActiveUndoManager().addEdit(edit);
        
        super.rotateObject(object, center, angle);
    }

    public boolean isOpaqueMode() {
        return _context.isOpaqueEditionModeOn();
    }
}
