package ilog.views.composer.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvLabelInterface;
import ilog.views.composer.Composer;
import ilog.views.composer.undo.UndoableLabelEdit;
import ilog.views.composer.undo.UndoableLabelFactory;
import ilog.views.interactor.IlvEditLabelInteractor;

import java.awt.Color;
import java.awt.Font;

/**
 * A customized <code>IlvEditLabelInteractor</code> to integrate in the  Composer.
 * This interactor is a specialization of the one afforded in the JViews 
 * framework, extended with undo/redo management.
 */
public class ComposerEditLabelInteractor
    extends IlvEditLabelInteractor
{
    private static final long serialVersionUID = 7L;
    private Composer.Application _context = null;

    /**
     *         Creates a <code>ComposerEditLabelInteractor</code>object
     *   This constructor is used to create an object that allows labels to be into
     *   an undo/redo management system. It replaces the objectFactory with an
     * instance of UndoableLabelFactory class.
     */
    public ComposerEditLabelInteractor(Composer.Application context) {
        _context = context;
	// setZoomMode and setFillMode cast the object factory to UndoableLabelFactory, so any later
	// setObjectFactory call with another type makes them throw ClassCastException.
	setObjectFactory(new UndoableLabelFactory(context));
    }
    
    /**
     *         Sets whether the label must be placed in zoom mode
     */
    public void setZoomMode(boolean value) {
        ((UndoableLabelFactory)getObjectFactory()).setZoomMode(value);
    }
    
    /**
     *          Sets the fill mode of the label factory.
     */
    public void setFillMode(boolean value) {
        ((UndoableLabelFactory)getObjectFactory()).setFillMode(value);
    }
    
    /**
     * Each style getter reads the application context on every call, so a style change there
     * applies to the next label without touching this interactor.
     */
    public Color getForeground () { return _context.getForeground(); }
    public Color getBackground () { return _context.getBackground(); }
    public Font getFont () { return _context.getFont(); }
    public boolean isStrokeOn() { return _context.isStrokeOn(); }
    public boolean isFillOn() { return _context.isFillOn(); }
    public boolean isGrapherMode() { return _context.isGrapherModeOn(); }

    public void setObjectLabel( IlvGraphic obj,
				String      str )
    {
	// store the work done of setting the label on the object beeing
	// in the undo stack
	_context.getActiveUndoManager().addEdit(new UndoableLabelEdit((IlvLabelInterface)obj, str));
	// The undo edit is built and recorded before the label changes. obj must implement
	// IlvLabelInterface, or the cast throws ClassCastException.
	super.setObjectLabel(obj, str);
    }
}
