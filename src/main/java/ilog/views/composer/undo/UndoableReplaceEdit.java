package ilog.views.composer.undo;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.composer.Composer;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * A class to support replacing a graphic object with another.
 * 
 * 
 */
public class UndoableReplaceEdit extends I18NUndoableEdit {

	private static final long serialVersionUID = 7L;

	private IlvGraphic oldGraphic;
	private IlvGraphic newGraphic;
	private IlvManager manager;

	public UndoableReplaceEdit(IlvGraphic oldGraphic, IlvGraphic newGraphic) {
		this.newGraphic = newGraphic;
		this.oldGraphic = oldGraphic;
	}

	public void undo() throws CannotUndoException {
		super.undo();
		try {
			// The manager is captured during undo, and redo uses only this value, so redo fails
			// until an undo has succeeded.
			manager = (IlvManager) newGraphic.getGraphicBag();
			if (manager == null) {
				throw new CannotUndoException();
			}
			manager.replaceObject(newGraphic, oldGraphic, true);
		} catch (IllegalArgumentException ex) {
			throw new CannotUndoException();
		}
	}

	/**
	 * Executes the action.
	 * 
	 * @exception javax.swing.undo.CannotRedoException
	 *                if this edit can't be done. For example, if the redo()
	 *                method is called when this edit can't be redone again,
	 */
	public void redo() throws CannotRedoException {
		super.redo();
		// This is null if undo never reached the point where the manager was captured.
		if (manager == null) {
			throw new CannotRedoException();
		}
		manager.replaceObject(oldGraphic, newGraphic, true);
	}

	/**
	 * Returns a string that can be used to describe the receiver. A string such
	 * as "Add Picture" would be appropriate.
	 * 
	 * @return the localized description of the receiver
	 */
	public String getPresentationName() {
		return Composer.CONTEXT.getString("replace");
	}

}
