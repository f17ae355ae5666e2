/*
 * Wraps each non-zero translation of the selection in an UndoableTranslateEdit for the active undo
 * manager of the select interactor's application. In opaque move mode the successive translations
 * are gathered into a CompoundEdit, which trigger ends and registers; otherwise each translation
 * is registered by itself. The select interactor must be a ComposerSelectInteractor, since its
 * context is reached through a cast.
 */
package ilog.views.composer.interactor;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.composer.undo.UndoableTranslateEdit;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.interactor.IlvSelectInteractorMoveSelection;

import java.awt.AWTEvent;

import javax.swing.undo.CompoundEdit;

/**
 * This class is used to move the graphic objects in IBM ILOG Views Composer.
 */
public class ComposerMoveSelection
    extends IlvSelectInteractorMoveSelection {
    
    private static final long serialVersionUID = 7L;
    /**
     * Created on the first opaque translation and filled until trigger ends it.
     */
    private CompoundEdit _ce = null;

    /**
     * Constructor
     */
    public ComposerMoveSelection(IlvSelectInteractor select) { 
        super(select); 
    }
    
    /**
     * Triggers the move event.
     */
    protected boolean trigger(AWTEvent event, float dx, float dy) {
        // Only in opaque move mode with a pending compound is it ended and registered, before the
        // superclass handles the event.
        if (getSelectInteractor().isOpaqueMove() && _ce != null) {
            _ce.end();
            ((ComposerSelectInteractor) getSelectInteractor()).context.getActiveUndoManager().addEdit(_ce);
        }
        return super.trigger(event, dx, dy);
    }
    
    /**
     * This method is overriden in Views Composer in order to create a feature 
     * 'undoable' and 'redoable'.
     */
    protected void translateSelections(float dx, float dy) {
        // The edit is built before super.translateSelections moves the objects, from the moving
        // objects and the view's drawing transformer.
        UndoableTranslateEdit edit = null;
        IlvSelectInteractor inter = getSelectInteractor();
        IlvManager manager = inter.getMoveSelectionManager();
        IlvManagerView view = inter.getManagerView();

        // A zero move in both directions creates no edit and records nothing.
        if(dx != 0 || dy != 0)
            edit = new UndoableTranslateEdit(
                manager,
                inter.getSelectedMovingObjects(manager),
                dx, dy, manager.getDrawingTransformer(view));

        super.translateSelections(dx, dy);

        if(dx != 0 || dy != 0){
            if (getSelectInteractor().isOpaqueMove()) {
                if (_ce == null) _ce = new CompoundEdit();
                _ce.addEdit(edit);
            } else ((ComposerSelectInteractor) getSelectInteractor()).context.getActiveUndoManager().addEdit(edit);
        }
    }
}
