package ilog.views.composer.undo;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvManager;
import ilog.views.composer.Composer;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * This class is used to undo label modification.
 */
public class UndoableLabelEdit extends 	I18NUndoableEdit {
	private static final long serialVersionUID = 7L;
	private IlvLabelInterface object;
	private String oldLabel;
	private String newLabel;

	// Sets the label of a graphic; applied through its graphic bag.
	private class ApplyLabel implements IlvApplyObject {
		public void apply(IlvGraphic obj, Object param) {
			String text = (String)param;
			((IlvLabelInterface)obj).setLabel(text);
		}
	}

	/**
	* Creates a new item
	* @param object The object to which a transformation was applied.
	* @param newLabel The new label of modified object.
	*/
	public UndoableLabelEdit(IlvLabelInterface object, String newLabel) {
		this.object = object;
		this.newLabel = newLabel;
		// The old label is read at construction, so the edit must be built before the label is
		// changed.
		this.oldLabel = object.getLabel();
	}

	/**
	* Undoes the last Undoable operation.
	*/
	public void undo() throws CannotUndoException {
		super.undo();
		// Graphics are relabeled through their graphic bag with applyToObject; other label holders are
		// set directly.
		if (object instanceof IlvGraphic)
			((IlvGraphic)object).getGraphicBag().applyToObject((IlvGraphic)object,new ApplyLabel(),
			                                   oldLabel,true);
		else
			object.setLabel(oldLabel);
	}

	/**
	* Redoes the last Undoable operation undone.
	*/
	public void redo() throws CannotRedoException {
		super.redo();
		if (object instanceof IlvGraphic)
			((IlvGraphic)object).getGraphicBag().applyToObject((IlvGraphic)object,new ApplyLabel(),
			                                   newLabel,true);
		else 
			object.setLabel(newLabel);
	}

	/**
	* Get the name of the operation made undoable.
	* @return The name of the operation made undoable.
	*/
	public String getPresentationName() {
		// The menu name includes the new label text.
		return Composer.CONTEXT.getString("label") + " " + newLabel;
	}
}
