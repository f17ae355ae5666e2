package ilog.views.composer.undo;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.composer.Composer;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * This class is used for polyline like object.
 */
public class UndoableMovePointEdit extends I18NUndoableEdit {
	private static final long serialVersionUID = 7L;
	private      IlvGraphic        obj;
	private      int               index;
	private      IlvPoint          oldPos;
	private      IlvPoint          newPos;
	
	
	/**
    	 * Creates a new item
    	 * @param obj object modified
    	 * @param newPos the position where the point has been moved
	 * @param index the index of the point
    	 */
    	public UndoableMovePointEdit(IlvPolyPointsInterface obj, IlvPoint newPos, int index) {
	    	this.obj = (IlvGraphic)obj;
	    	this.newPos = newPos;
    		this.index = index;
    		// The old position is read here, so the edit has to be created before the point moves.
    		this.oldPos = obj.getPointAt(index,null);
	}
	
	/**
    	 * Undoes the last Undoable operation.
    	 */
    	public void undo() throws CannotUndoException {
		super.undo();
		if(obj.getGraphicBag() == null)
    		throw new CannotUndoException();
		// Undo and redo both go through the bag, which must still hold the object.
		obj.getGraphicBag().applyToObject(obj,new PolyPointsEditionMovePoint(oldPos,index),
			                                                  	                  	 null,true);
	}
	
	/**
    	 * Redoes the last Undoable operation undone.
    	 */
    	public void redo() throws CannotRedoException {
		super.redo();
		if(obj.getGraphicBag() == null)
    		throw new CannotRedoException();
		obj.getGraphicBag().applyToObject(obj,new PolyPointsEditionMovePoint(newPos,index),
													                              	   null,true);
	}

	/**
    	 * Gets the name of the operation made undoable.
    	 * @return The name of the operation made undoable.
    	 */
    	public String getPresentationName() {
		return Composer.CONTEXT.getString("move");
    }
}
