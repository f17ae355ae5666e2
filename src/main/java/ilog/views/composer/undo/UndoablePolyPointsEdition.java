package ilog.views.composer.undo;

import ilog.views.IlvObjectInteractorContext;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsEdition;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.IlvPolyPointsSelection;
import ilog.views.composer.Composer;

import java.awt.event.MouseEvent;

import javax.swing.undo.CompoundEdit;

/**
 * This class is used for polyline like object.
 */
public class UndoablePolyPointsEdition
	extends IlvPolyPointsEdition
{
	private static final long serialVersionUID = 7L;
	private CompoundEdit ce = null;
	
	/**
	* Called when the button is released.
	* @param obj An object of type IlvPolyPointsSelection.
	* @param event An awt mouse event.
	* @param context The current object interactor context that map an IlvView.
	* @return The result of the superclass handling.
	*/
	protected boolean handleButtonUp(IlvPolyPointsSelection obj, MouseEvent event,
			IlvObjectInteractorContext context) {
		boolean value = super.handleButtonUp(obj, event, context);
		// In opaque mode, the moves gathered since the first drag step form one compound edit that
		// is closed and recorded on release.
		if(isOpaqueMode() && ce != null)	{
			ce.end();
			Composer.CONTEXT.getActiveUndoManager().addEdit(ce);
			ce = null;
		}
		return value;
	}
	
	/**
	* Remove a point
	* @param polypoints An object of type IlvPolyPointsInterface.
	* @param context The current object interactor context that map an IlvView.
	*/
	protected void removePoint(IlvPolyPointsInterface polypoints, IlvObjectInteractorContext context) {
		// The edit is made before removing, so getIndex still refers to the removed point.
		Composer.CONTEXT.getActiveUndoManager().addEdit(new UndoableRemovePointEdit(polypoints,getIndex()));
		super.removePoint(polypoints, context);
	}
	
	/**
	* Insert a point.
	* @param polypoints An object of type IlvPolyPointsInterface.
	* @param point An IlvPoint with the coordinates of the insertion point.
	* @param context The current object interactor context that map an IlvView.
	*/
	protected void insertPoint(IlvPolyPointsInterface polypoints, 
                         IlvPoint point,
                         IlvObjectInteractorContext context) {
		// The edit is recorded before super.insertPoint with the index current at that time.
		Composer.CONTEXT.getActiveUndoManager().addEdit(new UndoableInsertPointEdit(polypoints, point, getIndex()));
		super.insertPoint(polypoints,point,context);
	}
	 
	/**
	* Move a point.
	* @param polypoints An object of type IlvPolyPointsInterface.
	* @param point An IlvPoint with the coordinates of the move point.
	* @param context The current object interactor context that map an IlvView.
	*/
	protected void movePoint(IlvPolyPointsInterface polypoints,
                         IlvObjectInteractorContext context,
                         IlvPoint point) {		 
		// Made before super.movePoint so the edit captures the point's old position.
		UndoableMovePointEdit edit = new UndoableMovePointEdit(polypoints,point,getIndex());
		 
		if(isOpaqueMode())
		{
			// The first move of a drag opens a compound edit; later moves are added to it.
			if(ce == null)
				ce = new CompoundEdit();
			ce.addEdit(edit);
		}
		else {
			Composer.CONTEXT.getActiveUndoManager().addEdit(edit);
		}
		super.movePoint(polypoints,context,point);
	}
 }
