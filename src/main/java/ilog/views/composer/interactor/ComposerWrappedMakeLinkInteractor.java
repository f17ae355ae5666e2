package ilog.views.composer.interactor;

import ilog.views.composer.Composer;
import ilog.views.composer.undo.UndoableLinkFactory;
import ilog.views.interactor.IlvLinkImageFactory;
import ilog.views.interactor.IlvMakeLinkInteractor;

import java.awt.Color;

/**
 * This class is to handle the creation of links for IBM ILOG Views Composer.
 *
 */
public class ComposerWrappedMakeLinkInteractor
    extends IlvMakeLinkInteractor {
    
    private static final long serialVersionUID = 7L;

    private Composer.Application _context = null;
    
    /**
     * Constructor
     */
    public ComposerWrappedMakeLinkInteractor(IlvLinkImageFactory factory,
                                             Composer.Application context) {
        super();
        _context = context;
        // New links become selected once created.
        setSelectionMode(true);
        // Each link made by the given factory is registered for undo through the wrapper.
        setLinkFactory(new UndoableLinkFactory(factory, _context));
    }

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
     * Returns whether the Opaque Edition mode is on.
     */
    public boolean isOpaqueMode() {
        return _context.isOpaqueEditionModeOn();
    }

    /**
     * Returns whether the Oriented mode is on.
     */
    public boolean isOriented() {
        // Tells the inherited interactor whether new links are drawn with an orientation,
        // following the application setting.
        return _context.isOrientedModeOn();
    }

}
