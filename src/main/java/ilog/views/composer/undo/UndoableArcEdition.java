/*
 * Arc-editing interactor that records every start-angle, delta-angle and reshape change as an
 * undoable edit. In opaque mode the edits of one drag collect in a shared CompoundEdit.
 * handleButtonUp closes that compound and registers it with the active undo manager as one step.
 * Outside opaque mode, each change is registered immediately as its own step.
 */
package ilog.views.composer.undo;

import ilog.views.IlvGraphic;
import ilog.views.IlvObjectInteractorContext;
import ilog.views.IlvRect;
import ilog.views.composer.Composer;
import ilog.views.composer.util.IlvArcEdition;
import ilog.views.composer.util.IlvArcSelection;
import ilog.views.graphic.IlvArc;

import java.awt.event.MouseEvent;

import javax.swing.undo.CompoundEdit;

/**
 * An edition of arc that is undoable and can thus be inserted in an undo/redo
 * list.
 */
public class UndoableArcEdition
    extends IlvArcEdition
{
    private static final long serialVersionUID = 7L;
    
    /**
     * Compound for the current opaque drag; it is created lazily by the first change and set back
     * to null once registered, so the next drag starts a fresh one.
     */
    private CompoundEdit ce = null;

    @Override
    protected boolean handleButtonUp(IlvArcSelection sel,
                                     MouseEvent event,
                                     IlvObjectInteractorContext context) {
        boolean value = super.handleButtonUp(sel, event, context);
        // Only an opaque drag that produced at least one change has a compound to close; end()
        // must precede addEdit so the compound is no longer in progress when registered.
        if (isOpaqueMode() && ce != null) {
            ce.end();
            Composer.CONTEXT.getActiveUndoManager().addEdit(ce);
            ce = null;
        }
        return value;
    }

    @Override
    protected void changeStartAngle(IlvArc obj,
                                    IlvObjectInteractorContext context,
                                    float angle) {
        if (isOpaqueMode()) {
            if (ce == null)
                ce = new CompoundEdit();
            // The edit is built before super changes the angle, because its constructor reads the
            // arc's current angle as the value to restore on undo.
            ce.addEdit(new UndoableChangeAngleEdit(obj, angle, true));
        } else 
            Composer.CONTEXT.getActiveUndoManager().
                addEdit(new UndoableChangeAngleEdit(obj, angle, true));
        
        super.changeStartAngle(obj, context, angle);
    }

    @Override
    protected void changeDeltaAngle(IlvArc obj,
                                    IlvObjectInteractorContext context,
                                    float angle) {
        if (isOpaqueMode()) {
            if (ce == null)
                ce = new CompoundEdit();
            // Same pattern as the start angle: the edit is created before super applies the new
            // delta angle.
            ce.addEdit(new UndoableChangeAngleEdit(obj, angle, false));
        } else 
            Composer.CONTEXT.getActiveUndoManager().
                addEdit(new UndoableChangeAngleEdit(obj, angle, false));
        
        super.changeDeltaAngle(obj, context, angle);
    }

    @Override
    protected void reshapeObject(IlvGraphic graphic,
                                 IlvRect rect) {
        // The reshape edit is created before the reshape and ended after it, so it brackets the
        // change made by super.
        UndoableReshapeEdit urs = new UndoableReshapeEdit(graphic);
        super.reshapeObject(graphic, rect);
        
        if (isOpaqueMode()) {
            if (ce == null)
                ce = new CompoundEdit();
            ce.addEdit(urs.end());
        } else 
            Composer.CONTEXT.getActiveUndoManager().addEdit(urs.end());
    }
}
