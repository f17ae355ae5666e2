package ilog.views.composer.interactor;

import ilog.views.composer.Composer;
import ilog.views.composer.undo.UndoablePolyPointsFactory;
import ilog.views.interactor.IlvMakeArrowPolylineInteractor;

import java.awt.Color;

/**
 * A customized <code>IlvMakeArrowPolylineInteractor</code> to integrate in the Composer.
 * This interactor is a specialization of the one afforded in the JViews 
 * framework, extended with undo/redo management.
 * Since polylines are not closed, objects produced by this interactor are drawn
 * with no fill color.
 */
public class ComposerMakeArrowPolylineInteractor
    extends IlvMakeArrowPolylineInteractor
{
    private static final long serialVersionUID = 7L;
    private Composer.Application _context = null;

    /**
     *         Creates a <code>ComposerMakeArrowPolylineInteractor</code>object
     *   This constructor is used to create an object that allows line to be into
     *   an undo/redo management system. It wraps the objectFactory in an
     * instance of UndoablePolyPointsFactory class.
     */
    public ComposerMakeArrowPolylineInteractor(Composer.Application context) {
        _context = context;
	// At this point getObjectFactory returns whatever factory the base constructor left. That
	// factory is wrapped, not discarded, so the base object creation is kept.
	setObjectFactory(new UndoablePolyPointsFactory(getObjectFactory(), context));
    }
    
    // redirect the call of all these properties to the Composer Application object
    // in order to listen to the changes (applied on objects selected in the canvas
    // of the editor). When we are in other mode (such as creation modes), these 
    // properties are not set via an interactor (like SetObjectPropertyInteractor)
    // but must be changed in the context object.
    public Color   getForeground() {return  _context.getForeground();}
    /**
     * Only the foreground and stroke are redirected. Background and fill stay as the base
     * interactor has them, since polylines are drawn unfilled.
     */
    public boolean isStrokeOn()    {return  _context.isStrokeOn();}
    public boolean isGrapherMode() {return  _context.isGrapherModeOn();}
    public boolean isOpaqueMode()  {return  _context.isOpaqueEditionModeOn();}
}
