package ilog.views.composer.undo;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.composer.Composer;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * A class to support rotation in the undo/redo mechanism.
 * 
 * 
 */
public class UndoableRotateEdit extends I18NUndoableEdit {

	private static final long serialVersionUID = 7L;

	private class RotateObject implements IlvApplyObject {
		private boolean undo;

		RotateObject(boolean undo) {
			this.undo = undo;
		}

		/**
		 * Undo rotates by the negated angle around the same center, for example 30 degrees then
		 * -30 degrees.
		 */
		public void apply(IlvGraphic graphic, Object arg) {
			graphic.rotate(center, undo ? -angle : angle);
		}
	}

	private IlvPoint center;
	private IlvGraphic graphic;
	private double angle;

	public UndoableRotateEdit(IlvGraphic graphic, double angle,
			IlvPoint center) {
		this.graphic = graphic;
		this.angle = angle;
		this.center = center;
	}

	public void undo() throws CannotUndoException {
		super.undo();
		// Undo is refused once the graphic has been removed from its bag.
		if (graphic.getGraphicBag() == null)
			throw new CannotUndoException();
		graphic.getGraphicBag().applyToObject(graphic, new RotateObject(true),
				null, true);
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
		if (graphic.getGraphicBag() == null)
			throw new CannotRedoException();
		graphic.getGraphicBag().applyToObject(graphic,
				new RotateObject(false), null, true);
	}

	/**
	 * Returns a string that can be used to describe the receiver. A string such
	 * as "Add Picture" would be appropriate.
	 * 
	 * @return the localized description of the receiver
	 */
	public String getPresentationName() {
		return Composer.CONTEXT.getString("rotate");
	}
}
