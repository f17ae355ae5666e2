package ilog.views.composer.undo;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.composer.Composer;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * A class to support resize edition in the undo/redo mechanism.
 * 
 * 
 */
public class UndoableReshapeEdit extends I18NUndoableEdit {
	private static final long serialVersionUID = 7L;

	private IlvGraphic graphic;
	private IlvRect oldRect;
	private IlvRect newRect;

	public UndoableReshapeEdit(IlvGraphic graphic) {
		this.graphic = graphic;
		// The old bounds are taken at construction, so the edit must be created before the graphic
		// is reshaped.
		oldRect = graphic.boundingBox();
	}

	/**
	 * Call this after the reshape to record the final bounds; until then, redo would reshape to
	 * null.
	 */
	public UndoableReshapeEdit end() {
		newRect = graphic.boundingBox();
		return this;
	}

	public void undo() throws CannotUndoException {
		super.undo();
		// This assumes the graphic still belongs to an IlvManager; unlike the other edits, there
		// is no null check here.
		IlvManager mgr = (IlvManager) graphic.getGraphicBag();
		mgr.reshapeObject(graphic, oldRect, true);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		IlvManager mgr = (IlvManager) graphic.getGraphicBag();
		mgr.reshapeObject(graphic, newRect, true);
	}

	/**
	 * Returns a string that can be used to describe the receiver. A string such
	 * as "Add Picture" would be appropriate.
	 * 
	 * @return the localized description of the receiver
	 */
	public String getPresentationName() {
		return Composer.CONTEXT.getString("reshape");
	}

}
