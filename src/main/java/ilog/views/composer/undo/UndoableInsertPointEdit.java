package ilog.views.composer.undo;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.composer.Composer;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * This class is used to add point in polyline like object.
 */
public class UndoableInsertPointEdit extends I18NUndoableEdit {
	
	private static final long serialVersionUID = 7L;
	private IlvGraphic obj;
	private int        index;
	private IlvPoint   pos;
	
	
	/**
	* Creates a new item
	 * @param obj object modified
	 * @param pos new pos
	 * @param index index of the point
	*/
	public UndoableInsertPointEdit(IlvPolyPointsInterface obj, 
			                     IlvPoint pos, int index) {
		this.obj = (IlvGraphic)obj;
		this.index = index;
		this.pos = pos;
	}
	
	/**
	* Undoes the last Undoable operation.
	*/
    public void undo() throws CannotUndoException {
   		super.undo();
    	// The object has been removed from its bag, so there is nothing to apply the point removal
    	// through.
    	if(obj.getGraphicBag() == null)
    		throw new CannotUndoException();
    	// The index is the one the point was inserted at, so removing at that index reverses the
    	// insertion.
    	obj.getGraphicBag().applyToObject(obj,new PolyPointsEditionRemovePoint(index), 
    		                                                                           null,true);
	}
	
	/**
	* Redoes the last Undoable operation undone.
	*/
	public void redo() throws CannotRedoException {
		super.redo();
		if(obj.getGraphicBag() == null)
    		throw new CannotRedoException(); 
		// Reinserts the same point at the same index through the bag so the change goes through
		// the manager.
		obj.getGraphicBag().applyToObject(obj,new PolyPointsEditionAddPoint(pos,index),
													                      		   null,true);
	}
	
	/**
	* Get the name of the operation made undoable.
	* @return The name of the operation made undoable.
	*/
    public String getPresentationName() {
	   return Composer.CONTEXT.getString("insert");
    }
}
