package ilog.views.composer.interactor;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.composer.Composer;
import ilog.views.composer.undo.UndoableMakeEdit;
import ilog.views.graphic.IlvMarker;
import ilog.views.interactor.IlvPermanentInteractorInterface;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * A customized <code>IlvManagerViewInteractor</code> to integrate in the Composer.
 * This interactor creates and adds to a Manager { @ IlvMarker} objects
 * when the mouse is released on the Manager View.
 * This interactor also allows the newly created objects to be selected automatically 
 * or to be put into a sub-manager.                   */
public class ComposerMakeMarkerInteractor
    extends IlvManagerViewInteractor implements IlvPermanentInteractorInterface
{
    private static final long serialVersionUID = 7L;
    
    private boolean _permanent = false;
    private Cursor _oldCursor;
    private boolean _selectAfterCreation = true;
    private boolean _creationInSubManagerAllowed = true;
    private Composer.Application _context = null;

    /**
     *         Creates a <code>ComposerMakeMarkerInteractor</code>object
     *   This constructor is used to create an object able to create / place
     * nodes in the editor
     */
    public ComposerMakeMarkerInteractor(Composer.Application context) {
        _context = context;
	// Without this mask, processMouseEvent would not receive mouse events.
	enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public void attach(IlvManagerView view) {
	super.attach(view);
        // The cursor saved here is restored in detach, so each attach must be paired with a
        // detach.
        _oldCursor = view.getCursor();
	view.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }

    public void detach() {
        // Runs before super.detach, so the view is read while this interactor is still attached to
        // it.
        getManagerView().setCursor(_oldCursor);
	super.detach();
    }

    public final boolean isPermanent() {
	return _permanent;
    }
  
    public final void setPermanent(boolean permanent) {
	this._permanent = permanent;
    }

    public void setCreationInSubManagersAllowed(boolean set) {
	_creationInSubManagerAllowed = set;
    }

    public boolean isCreationInSubManagersAllowed() {
	return _creationInSubManagerAllowed;
    }

    public void setSelectionMode(boolean select) {
	_selectAfterCreation = select;
    }

    public boolean isSelectionMode() {
	return _selectAfterCreation;
    }

    protected void processMouseEvent(MouseEvent event) {
	if (event.getID() == MouseEvent.MOUSE_RELEASED) {
	    // Transform the point coordinates into graph coordinates.
	    IlvPoint pt = new IlvPoint(event.getX(), event.getY());
	    IlvPoint p = new IlvPoint(pt.x, pt.y);
	    IlvTransformer t1 = getTransformer();
	    if (t1 != null)
		t1.inverse(p);

	    IlvMarker obj = createMarker(p);
	    // The creation is recorded in the undo stack before the marker is added to any manager.
	    _context.getActiveUndoManager().addEdit(new UndoableMakeEdit(obj));

	    IlvManager topManager = getManager();
	    IlvManager manager = topManager;

	    // if allowed, tests if the object must be added in a
	    // sub-manager
	    if (isCreationInSubManagersAllowed()) {
		// A hit on a sub-manager targets it directly. A hit on an object inside another manager
		// targets that object's bag.
		IlvGraphic object = manager.getObject(pt, getManagerView(), true);
		if (object != null) {
		    if (object instanceof IlvManager && object != manager)
			manager = (IlvManager)object;
		    else if (object.getGraphicBag() != manager &&
			     object.getGraphicBag() instanceof IlvManager)
			manager = (IlvManager)object.getGraphicBag();
		}

		if (manager != topManager) {
		    // The marker's box is taken to view coordinates with t1, then into the sub-manager's
		    // coordinates by inverting t2. If t2 is null the marker is not moved.
		    IlvRect bbox = obj.boundingBox(t1);
		    IlvTransformer t2 = manager.getDrawingTransformer(getManagerView());
		    if (t2 != null) {
			t2.inverse(bbox);
			obj.moveResize(bbox);
		    }
		}
	    }

	    manager.initReDraws();

	    boolean selectionMode = isSelectionMode();
	    
	    // Adjusting flags go on the top manager when the target is a sub-manager, or on the target
	    // itself otherwise. They must be cleared in the same way further down.
	    if (manager != topManager) {
		topManager.setContentsAdjusting(true);
		if (selectionMode)
		    topManager.setSelectionAdjusting(true);
	    }
	    else {
		if (selectionMode)
		    manager.setSelectionAdjusting(true);
	    }

	    // Deselecting first leaves the new marker as the only selected object.
	    if (selectionMode)
		manager.deSelectAll(true, true);

	    // In grapher mode a grapher takes the marker as a node, not as a plain object.
	    if (_context.isGrapherModeOn() && manager instanceof IlvGrapher)
		((IlvGrapher)manager).addNode(obj, true);
	    else
		manager.addObject(obj, true);

	    if (selectionMode)
		manager.setSelected(obj, true, true);

	    if (manager != topManager) {
		topManager.setContentsAdjusting(false);
		if (selectionMode)
		    topManager.setSelectionAdjusting(false);
	    }
	    else {
		if (selectionMode)
		    manager.setSelectionAdjusting(false);
	    }

	    manager.reDrawViews();

	    // Unless permanent, the interactor is removed after creating one marker.
	    if (!_permanent)
		// One shot use.
		getManagerView().popInteractor();
	}
	// Every mouse event, including the release handled above, is still passed on.
	super.processMouseEvent(event);
    }

    /**
     * Creates a marker. This method instantiates a new { @ IlvMarker} object.
     * You can override this method to create a different type of marker.
     * @param location the marker location in the Manager coordinate system.
     * @return the newly created marker.
     */
    protected IlvMarker createMarker(IlvPoint location) {
	IlvMarker marker = new IlvMarker(location, 8);
        marker.setForeground(getForeground());
	return marker;
    }

    public Color getForeground() { return _context.getForeground();}

}
