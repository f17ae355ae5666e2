package ilog.views.composer.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvPoint;
import ilog.views.composer.Composer;
import ilog.views.composer.undo.UndoableDeleteEdit;
import ilog.views.composer.undo.UndoableLabelEdit;
import ilog.views.composer.undo.UndoableMakeEdit;
import ilog.views.graphic.IlvGeneralPath;

import java.awt.Color;
import java.awt.Font;

import javax.swing.undo.CompoundEdit;

/**
 * A customized <code>IlvEditTextPathInteractor</code> to integrate in the Composer.
 * This interactor is a specialization of the one afforded in the JViews 
 * framework, extended with undo/redo management.
 */
public class ComposerEditTextPathInteractor
    extends IlvEditTextPathInteractor
{
    private static final long serialVersionUID = 7L;
    /**
     * Non-null only while createObject runs. removePathObject adds to it directly, so it must only
     * be reached from inside createObject.
     */
    private CompoundEdit _cedit = null;
    private Composer.Application _context = null;

    /**
     *         Creates a <code>ComposerEditTextPathInteractor</code>object
     *   This constructor is used to create an object that allows text to be into
     *   an undo/redo management system.
     * 
     */
    public ComposerEditTextPathInteractor(Composer.Application context) {
        _context = context;
    }

    /**
     * Removes the text path object from its graphic bag.
     * @param obj the object to be removed.
     */
    public void removePathObject(IlvGeneralPath obj) {
	_cedit.addEdit(new UndoableDeleteEdit(obj));
	super.removePathObject(obj);
    }

    /**
     * Creates a new text object.
     * This method creates a new text object using the specified parameters and
     * records its creation in the undo stack.
     * @param loc the location of the text's baseline start point.
     * @param text the displayed content.
     * @param font the font to use.
     * @param fg the foreground color.
     * @return the newly created text object, or null if no object was created.
     */
    public IlvGraphic createObject(IlvPoint loc, String text,
                                   java.awt.Font font, java.awt.Color fg)
    {
        // collect the creation and any removed path in one compound edit
        _cedit = new CompoundEdit();

	// Any removePathObject call made during this call adds its delete edit to _cedit before the
	// creation edit is appended.
	IlvGraphic graphic = super.createObject(loc, text, font, fg);
	if (graphic != null) {
            _cedit.addEdit(new UndoableMakeEdit(graphic));
	}

	// end the compound edit
        _cedit.end();
        // The compound edit is recorded even when no graphic was created, so removals alone still
        // undo as one step. Undoing a CompoundEdit reverses its edits in reverse order.
        _context.getActiveUndoManager().addEdit(_cedit);

	// no user undo, so resets it
	_cedit = null;

	return graphic;
    }

    /**
     * Style getters are read from the application context on each call.
     */
    public Color 	 getForeground() { return _context.getForeground();}
    public Color   getBackground() { return _context.getBackground();}
    public boolean isStrokeOn()    { return _context.isStrokeOn();}
    public boolean isFillOn()      { return _context.isFillOn();}
    public boolean isGrapherMode() { return _context.isGrapherModeOn();}

    protected void setObjectLabel( IlvGraphic obj,
				   String      str )
    {
	// The edit is recorded before the label changes. obj must implement IlvLabelInterface.
	_context.getActiveUndoManager().addEdit(new UndoableLabelEdit((IlvLabelInterface)obj, str));
	super.setObjectLabel(obj, str);
    }

}
