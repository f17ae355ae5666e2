package ilog.views.composer.undo;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.composer.Composer;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * A class to support removing a point from a polypoints.
 * 
 * 
 */
public class UndoableRemovePointEdit extends I18NUndoableEdit {

	private static final long serialVersionUID = 7L;

	private IlvGraphic obj;
	private int index;
	private IlvPoint pos;

	public UndoableRemovePointEdit(IlvPolyPointsInterface obj, int index) {
		this.obj = (IlvGraphic) obj;
		this.index = index;
		// The removed point is read here, so this edit must be built before the point is removed;
		// otherwise undo would restore the wrong coordinates.
		this.pos = obj.getPointAt(index, null);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		if (obj.getGraphicBag() == null)
			throw new CannotUndoException();
		// Undo puts the saved point back at its original index, so the indices of later points
		// return to what they were before the removal.
		obj.getGraphicBag().applyToObject(obj,
				new PolyPointsEditionAddPoint(pos, index), null, true);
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
		if (obj.getGraphicBag() == null)
			throw new CannotRedoException();
		// Redo removes by index only, so it relies on the point list matching the state that undo
		// restored.
		obj.getGraphicBag().applyToObject(obj,
				new PolyPointsEditionRemovePoint(index), null, true);
	}

	/**
	 * Returns a string that can be used to describe the receiver. A string such
	 * as "Add Picture" would be appropriate.
	 * 
	 * @return the localized description of the receiver
	 */
	public String getPresentationName() {
		return Composer.CONTEXT.getString("remove");
	}
}
