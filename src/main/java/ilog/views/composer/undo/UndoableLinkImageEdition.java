package ilog.views.composer.undo;

import ilog.views.IlvLinkImageEditInteractor;
import ilog.views.IlvObjectInteractorContext;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.IlvPolyPointsSelection;
import ilog.views.composer.Composer;

import java.awt.event.MouseEvent;

import javax.swing.undo.CompoundEdit;

/**
 * This class is used manage graphical modification for a LinkImage class.
 */
public class UndoableLinkImageEdition
	extends IlvLinkImageEditInteractor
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
		// In opaque mode the point moves of one drag are gathered into ce and recorded as a single
		// undo step on release.
		if(isOpaqueMode() && ce != null)	{
			ce.end();
			Composer.CONTEXT.getActiveUndoManager().addEdit(ce);
			ce = null;
		}
		return value;
	}
	
	/**
	* Remove a point in the link.
	* @param polypoints An object of type IlvPolyPointsInterface.
	* @param context The current object interactor context that map an IlvView.
	*/
	protected void removePoint(IlvPolyPointsInterface polypoints, IlvObjectInteractorContext context) {
	    // The edit is built before the point is removed, while getIndex still names the point
	    // being removed.
	    Composer.CONTEXT.getActiveUndoManager().addEdit(new UndoableRemovePointEdit(polypoints,getIndex()));
	    super.removePoint(polypoints, context);
	}
	
	/**
	* Insert a point in the link.
	* @param polypoints An object of type IlvPolyPointsInterface.
	* @param point An IlvPoint with the coordinates of the insertion point.
	* @param context The current object interactor context that map an IlvView.
	*/
	protected void insertPoint(IlvPolyPointsInterface polypoints, 
			                      IlvPoint point,
			                      IlvObjectInteractorContext context) {
	     // Recorded before insertion, with getIndex at that moment taken as the insertion index.
	     Composer.CONTEXT.getActiveUndoManager().addEdit(new UndoableInsertPointEdit(polypoints, point, getIndex()));
	     super.insertPoint(polypoints,point,context);
	}
	
	/**
	* Move a point in the link.
	* @param polypoints An object of type IlvPolyPointsInterface.
	* @param point An IlvPoint with the coordinates of the move point.
	* @param context The current object interactor context that map an IlvView.
	*/
	protected void movePoint(IlvPolyPointsInterface polypoints,
			                    IlvObjectInteractorContext context,
			                    IlvPoint point) {		  
		// The edit must be created before super.movePoint, because its constructor reads the old
		// position of the point.
		UndoableMovePointEdit edit = new UndoableMovePointEdit(polypoints,point,getIndex());
		if(isOpaqueMode())
		{
			// Starts a new compound edit on the first move after a release.
			if(ce == null)
			    ce = new CompoundEdit();
			ce.addEdit(edit);
		}
		else 
			Composer.CONTEXT.getActiveUndoManager().addEdit(edit);
		super.movePoint(polypoints,context,point);
	}
}
