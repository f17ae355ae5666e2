package ilog.views.composer.interactor;

import ilog.views.composer.Composer;
import ilog.views.composer.undo.UndoableLabelFactory;
import ilog.views.interactor.IlvEditLabelInteractor;
import ilog.views.interactor.IlvLabeledObjectFactory;

import java.awt.Color;
import java.awt.Font;

/**
 * This class is to handle the editing of labels in IBM ILOG Views Composer.
 *
 */
public class ComposerWrappedMakeLabelInteractor
    extends IlvEditLabelInteractor {
    
    private static final long serialVersionUID = 7L;
    
    /**
     * Supplies the foreground colour, font and grapher mode, read each time they are requested.
     */
    private Composer.Application _context = null;

    /**
     * Constructor
     */
    public ComposerWrappedMakeLabelInteractor(IlvLabeledObjectFactory factory,
                                              Composer.Application context) {
        super();
        _context = context;
        // Existing labels are not edited; each click creates a new label.
        setEditionAllowed(false);
        // Wrapping the factory makes every created label undoable in the active document.
        setObjectFactory(new UndoableLabelFactory(factory, _context));
    }

    // ********************************
    // ************ Interactor *****************
    // ********************************
    /**
     * Returns the foreground color.
     */
    public Color getForeground() {
        return _context.getForeground();
    }

    /**
     * Returns the current font.
     */
    public Font getFont() {
        return _context.getFont();
    }

    /**
     * Returns whether the Grapher mode is on.
     */
    public boolean isGrapherMode() {
        return _context.isGrapherModeOn();
    }
}
