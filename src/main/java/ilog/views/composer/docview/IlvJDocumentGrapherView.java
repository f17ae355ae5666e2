package ilog.views.composer.docview;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.composer.Composer;
import ilog.views.composer.interactor.ComposerWrappedMakeLinkInteractor;
import ilog.views.composer.interactor.ComposerWrappedMakePolyLinkInteractor;
import ilog.views.graphic.IlvSplineLinkImage;
import ilog.views.interactor.IlvGrapherPinInteractor;
import ilog.views.interactor.IlvLinkImageFactory;
import ilog.views.interactor.IlvMakeDoubleLinkImageInteractor;
import ilog.views.interactor.IlvMakeDoubleSplineLinkImageInteractor;
import ilog.views.interactor.IlvMakeEnhancedPolyLinkInteractor;
import ilog.views.interactor.IlvMakeOneLinkImageInteractor;
import ilog.views.interactor.IlvMakeOneSplineLinkImageInteractor;

/**
 * A manager view for grapher documents that adds link-creation and pin-editing tools. Each tool is
 * one interactor held in a static field, so every view of this class shares the same instances.
 * register binds each command name both to the "pushInteractor" action method and, through the
 * interactor mapper, to its interactor, so that firing a command pushes that interactor onto the
 * view.
 */
public class IlvJDocumentGrapherView extends IlvJDocumentManagerView {
    // geometry link tool
    private static final IlvManagerViewInteractor MAKE_LINK_INTER
        = new ComposerWrappedMakeLinkInteractor(null, Composer.CONTEXT);
    /**
     * Each tool is wrapped in a Composer wrapper given the Composer context; the plain link tool
     * above passes null instead of a wrapped interactor.
     */
    private static final IlvManagerViewInteractor MAKE_POLYLINK_INTER
        = new ComposerWrappedMakePolyLinkInteractor(new IlvMakeEnhancedPolyLinkInteractor(), Composer.CONTEXT);

    // graph link tool
    private static final IlvManagerViewInteractor MAKE_ONELINK_INTER
        = new ComposerWrappedMakeLinkInteractor(new IlvMakeOneLinkImageInteractor(), Composer.CONTEXT);
    private static final IlvManagerViewInteractor MAKE_ONESPLINELINK_INTER
        = new ComposerWrappedMakeLinkInteractor(new IlvMakeOneSplineLinkImageInteractor(), Composer.CONTEXT);    
    private static final IlvManagerViewInteractor MAKE_DOUBLELINK_INTER
        = new ComposerWrappedMakeLinkInteractor(new IlvMakeDoubleLinkImageInteractor(), Composer.CONTEXT);
    private static final IlvManagerViewInteractor MAKE_DOUBLESPLINELINK_INTER
        = new ComposerWrappedMakeLinkInteractor(new IlvMakeDoubleSplineLinkImageInteractor(), Composer.CONTEXT);    
    /**
     * The spline tool builds its links through a custom factory rather than a prebuilt link
     * interactor.
     */
    private static final IlvManagerViewInteractor MAKE_SPLINELINK_INTER
        = new ComposerWrappedMakePolyLinkInteractor(new IlvLinkImageFactory() {

            @Override
			public IlvLinkImage createObject(IlvGraphic from,
                                             IlvGraphic to,
                                             IlvPoint[] points,
                                             boolean oriented) {
                // The first and last points are dropped and only the interior points become the
                // spline's points: with 5 points, pts gets 3 entries copied from indices 1 to 3;
                // with exactly 2 points pts is empty and no copy is made.
                IlvPoint[] pts = null;
                // Fewer than 2 points yields no link at all.
                if (points.length > 1) {
                    pts = new IlvPoint[points.length - 2]; 
                    if (points.length > 2)
                        System.arraycopy(points, 1, pts, 0, points.length - 2);
                } else {
                    return null;
                }
                IlvSplineLinkImage link =  new IlvSplineLinkImage(from, to, oriented, pts);
                // Every spline link is created with smoothness 0.65 and end cap 0.
                link.setSmoothness(.65f);
                link.setEndCap(0);
                return link;
            }

            @Override
			public Class getLinkImageClass() {
                // Reports the same class that createObject builds.
                return IlvSplineLinkImage.class;
            }
            
        }, Composer.CONTEXT);    

    private static final IlvManagerViewInteractor GRAPHER_PIN_INTER
        = new IlvGrapherPinInteractor();
    
    private static final String MAKE_LINK_CMD = "MakeLink";
    private static final String MAKE_POLYLINK_CMD = "MakePolylineLink";
    private static final String MAKE_ONELINK_CMD = "MakeOneLink";
    private static final String MAKE_ONESPLINELINK_CMD = "MakeOneSplineLink";
    private static final String MAKE_DOUBLELINK_CMD = "MakeDoubleLink";
    private static final String MAKE_DOUBLESPLINELINK_CMD = "MakeDoubleSplineLink";
    private static final String MAKE_SPLINELINK_CMD = "MakeSplineLink";
    private static final String GRAPHER_PIN_EDITOR_CMD = "GrapherPinEditor";
    
    @Override
	void register() {
        // Inherited commands are registered first, and each pair below then adds one tool.
        super.register();
        // Both calls for a command must use the same name: the first routes the command to
        // pushInteractor, the second tells the mapper which interactor that command pushes.
        _support.registerActionMethod(MAKE_LINK_CMD, "pushInteractor");
        _interMapper.registerInteractor(MAKE_LINK_CMD, MAKE_LINK_INTER);

        _support.registerActionMethod(MAKE_POLYLINK_CMD, "pushInteractor");
        _interMapper.registerInteractor(MAKE_POLYLINK_CMD, MAKE_POLYLINK_INTER);

        _support.registerActionMethod(MAKE_ONELINK_CMD, "pushInteractor");
        _interMapper.registerInteractor(MAKE_ONELINK_CMD, MAKE_ONELINK_INTER);

        _support.registerActionMethod(MAKE_ONESPLINELINK_CMD, "pushInteractor");
        _interMapper.registerInteractor(MAKE_ONESPLINELINK_CMD, MAKE_ONESPLINELINK_INTER);

        _support.registerActionMethod(MAKE_DOUBLELINK_CMD, "pushInteractor");
        _interMapper.registerInteractor(MAKE_DOUBLELINK_CMD, MAKE_DOUBLELINK_INTER);

        _support.registerActionMethod(MAKE_DOUBLESPLINELINK_CMD, "pushInteractor");
        _interMapper.registerInteractor(MAKE_DOUBLESPLINELINK_CMD, MAKE_DOUBLESPLINELINK_INTER);

        _support.registerActionMethod(MAKE_SPLINELINK_CMD, "pushInteractor");
        _interMapper.registerInteractor(MAKE_SPLINELINK_CMD, MAKE_SPLINELINK_INTER);

        _support.registerActionMethod(GRAPHER_PIN_EDITOR_CMD, "pushInteractor");
        _interMapper.registerInteractor(GRAPHER_PIN_EDITOR_CMD, GRAPHER_PIN_INTER);
    }
    
    protected final IlvGrapherDocument getGrapherDocument() {
        // The cast assumes the view is attached to a grapher document.
        return (IlvGrapherDocument) getDocument();
    }
    
    private static final long serialVersionUID = 7;
}
