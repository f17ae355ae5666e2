package ilog.views.composer.undo;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvGraphicVector;
import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.composer.Composer;

import java.util.Vector;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * A class to support translation on a collection of objects in the undo/redo
 * mechanism. When no transformer is given, the undo and redo operations
 * directly use the old and new coordinates of objects to set their position;
 * otherwise the objects are translated by the stored delta values.
 * 
 * 
 */
public class UndoableTranslateEdit extends I18NUndoableEdit {

	private static final long serialVersionUID = 7L;

	private IlvGraphicVector objs = new IlvGraphicVector(1, 10);
	private Vector<IlvPoint> oldPos = new Vector<IlvPoint>(1, 10), newPos = new Vector<IlvPoint>(
			1, 10);
	private IlvManager manager;
	private float dx;
	private float dy;
	private IlvTransformer transformer;

	/**
	 * With a transformer, undo and redo translate by the delta; for example, dx=5 is undone with
	 * -5. No positions are stored.
	 */
	public UndoableTranslateEdit(IlvManager mgr,
			IlvGraphicEnumeration objects, float dx, float dy,
			IlvTransformer t) {
		manager = mgr;
		while (objects.hasMoreElements()) {
			IlvGraphic gr = objects.nextElement();
			objs.addElement(gr);
		}
		this.dx = dx;
		this.dy = dy;
		this.transformer = t;
	}

	public UndoableTranslateEdit(IlvManager mgr) {
		this(mgr, mgr.getSelectedObjects());
	}

	/**
	 * This records the top-left corner of each object's bounding box; end() must be called after
	 * the move to record the new corners.
	 */
	public UndoableTranslateEdit(IlvManager mgr,
			IlvGraphicEnumeration objects) {
		manager = mgr;
		while (objects.hasMoreElements()) {
			IlvGraphic gr = objects.nextElement();
			objs.addElement(gr);
			oldPos.addElement(new IlvPoint(gr.boundingBox(null).x,
					gr.boundingBox(null).y));
		}
	}

	/**
	 * This adds one new position per object, so calling it more than once would leave entries that
	 * are never read.
	 */
	public UndoableTranslateEdit end() {
		for (int i = 0; i < objs.size(); i++) {
			IlvGraphic gr = (IlvGraphic) objs.elementAt(i);
			newPos.addElement(new IlvPoint(gr.boundingBox(null).x, gr
					.boundingBox(null).y));
		}
		return this;
	}

	public void undo() throws CannotUndoException {
		super.undo();
		if (transformer == null) {
			try {
				// Redraws are batched while the contents are adjusting and flushed in finally,
				// even if a move fails.
				manager.initReDraws();
				manager.setContentsAdjusting(true);
				for (int i = 0; i < objs.size(); i++) {
					IlvGraphic gr = (IlvGraphic) objs.elementAt(i);
					IlvPoint pos = (IlvPoint) oldPos.elementAt(i);
					// The position is absolute, so the object is moved to its saved corner
					// whatever its current position.
					manager.moveObject(gr, pos.x, pos.y, true);
				}
			} catch (IllegalArgumentException ex) {
				throw new CannotUndoException();
			} finally {
				manager.setContentsAdjusting(false);
				manager.reDrawViews();
			}
		} else {
			try {
				manager.translateObjects(objs.elements(), -dx, -dy,
						transformer);
			} catch (IllegalArgumentException ex) {
				throw new CannotUndoException();
			}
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
		if (transformer == null) {
			try {
				manager.initReDraws();
				manager.setContentsAdjusting(true);
				for (int i = 0; i < objs.size(); i++) {
					IlvGraphic gr = (IlvGraphic) objs.elementAt(i);
					IlvPoint pos = (IlvPoint) newPos.elementAt(i);
					manager.moveObject(gr, pos.x, pos.y, true);
				}
			} catch (IllegalArgumentException ex) {
				throw new CannotRedoException();
			} finally {
				manager.setContentsAdjusting(false);
				manager.reDrawViews();
			}
		} else {
			try {
				// The same transformer that was given at construction is used to replay the delta.
				manager.translateObjects(objs.elements(), dx, dy, transformer);
			} catch (IllegalArgumentException ex) {
				throw new CannotRedoException();
			}
		}
	}

	/**
	 * Returns a string that can be used to describe the receiver. A string such
	 * as "Add Picture" would be appropriate.
	 * 
	 * @return the localized description of the receiver
	 */
	public String getPresentationName() {
		return Composer.CONTEXT.getString("translate");
	}

}
