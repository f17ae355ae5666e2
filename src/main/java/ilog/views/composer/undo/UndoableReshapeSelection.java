/*
 * Records reshapes made through this interactor for undo: in opaque mode the edits of one drag
 * build up in a compound edit that is posted on button release, otherwise each edit goes straight
 * to the active undo manager.
 */
package ilog.views.composer.undo;

import ilog.views.IlvDrawSelection;
import ilog.views.IlvGraphic;
import ilog.views.IlvObjectInteractorContext;
import ilog.views.IlvRect;
import ilog.views.IlvReshapeSelection;
import ilog.views.composer.Composer;

import java.awt.event.MouseEvent;

import javax.swing.undo.CompoundEdit;

/**
 * This class uses the active undo manager to internally support the undo/redo
 * mechanism.
 * 
 * 
 */
public class UndoableReshapeSelection extends IlvReshapeSelection {

	private static final long serialVersionUID = 7L;

	private CompoundEdit ce = null;

	protected boolean handleButtonUp(IlvDrawSelection sel, 
			MouseEvent event, IlvObjectInteractorContext context) {
	boolean value = super.handleButtonUp(sel, event, context);
		if (isOpaqueMode() && ce != null) {
			ce.end();
			Composer.CONTEXT.getActiveUndoManager().addEdit(ce);
			// Cleared so that the next drag starts a fresh compound edit.
			ce = null;
		}
		return value;
	}

	protected void reshapeObject(IlvGraphic graphic, IlvRect rect) {
		// Built before the reshape so that it captures the old bounds; end() then records the new
		// ones.
		UndoableReshapeEdit urs = new UndoableReshapeEdit(graphic);
		super.reshapeObject(graphic, rect);
		if (isOpaqueMode()) {
			if (ce == null) {
				ce = new CompoundEdit();
			}
			ce.addEdit(urs.end());
		} else {
			Composer.CONTEXT.getActiveUndoManager().addEdit(urs.end());
		}
	}
}
