package ilog.views.composer.interactor;

import ilog.views.composer.Composer;
import ilog.views.composer.undo.UndoableRectangleFactory;
import ilog.views.interactor.IlvMakeRectangleInteractor;
import ilog.views.interactor.IlvRectangularObjectFactory;

import java.awt.Color;
import java.awt.Cursor;

/**
 * This class is to support Rectangular Interactors for 
 * IBM ILOG Views Composer.
 */
public class ComposerWrappedMakeRectangularInteractor
    extends IlvMakeRectangleInteractor {
    
    private static final long serialVersionUID = 7L;
    
    /**
     * All getters below forward to the application, so colours and modes follow its current state.
     */
    private Composer.Application _context = null;
    
    /**
     * Constructor
     */
    public ComposerWrappedMakeRectangularInteractor(
            IlvRectangularObjectFactory factory, Composer.Application context) {
        super();

        _context = context;
        // New objects become selected once drawn.
        setSelectionMode(true);
        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        // The caller's factory decides the object type; the wrapper adds undo support.
        setObjectFactory(new UndoableRectangleFactory(factory, context));
    }

    // ********************************
    // ************* INTERACTOR ****************
    // ********************************
    /**
     * Returns the foreground color.
     */
    public Color getForeground() {
        return _context.getForeground();
    }

    /**
     * Returns whether the stroke mode is on.
     */
    public boolean isStrokeOn() {
        return _context.isStrokeOn();
    }

    /**
     * Returns the background color.
     */
    public Color getBackground() {
        return _context.getBackground();
    }

    /**
     * Returns whether the fill mode is on.
     */
    public boolean isFillOn() {
        return _context.isFillOn();
    }

    /**
     * Returns whether the Grapher mode is on.
     */
    public boolean isGrapherMode() {
        return _context.isGrapherModeOn();
    }

    /**
     * Returns the aspect ratio.
     */
    public float getRectangleAspectRatio() {
        return _context.getRectangleAspectRatio();
    }

    /**
     * Returns whether the Opaque Edition mode is on.
     */
    public boolean isOpaqueMode() {
        return _context.isOpaqueEditionModeOn();
    }
}
