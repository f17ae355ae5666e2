package ilog.views.composer.interactor;

import ilog.views.composer.Composer;
import ilog.views.interactor.IlvLinkImageFactory;

/**
 * This class is to handle the creation of Polylinks for 
 * IBM ILOG Views Composer.
 */
public class ComposerWrappedMakePolyLinkInteractor
    extends ComposerWrappedMakeLinkInteractor {
    
    private static final long serialVersionUID = 7L;

    /**
     * Constructor
     */
    public ComposerWrappedMakePolyLinkInteractor(IlvLinkImageFactory factory,
            Composer.Application context) {
        super(factory, context);
        // Allows intermediate points, so the links created can bend.
        setAllowingMultiplePoints(true);
    }
}
