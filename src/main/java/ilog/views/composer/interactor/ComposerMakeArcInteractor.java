package ilog.views.composer.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.composer.Composer;
import ilog.views.graphic.IlvArc;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.interactor.IlvRectangularObjectFactory;

import java.awt.geom.Arc2D;

/**
 * An interactor used for drawing an arc or a general path arc in the Composer.
 * 
 * If { @ Composer.Application#isGeneralPathModeOn()} is true, it will use the 
 * { @ java.awt.geom.Arc2D} class and create an { @ IlvGeneralPath} instance,
 * otherwise, it will create an { @ IlvArc} instance.
 * This interactor produces { @ UndoableObject} instances.
 */
public class ComposerMakeArcInteractor
    extends ComposerMakeRectangleInteractor
{
    private static final long serialVersionUID = 7L;

    /**
     * Start angle and sweep in degrees, as Arc2D takes them. With 0 and 270 the arc covers three
     * quarters of the ellipse and leaves one quarter open.
     */
    private float _start;
    private float _delta;

    /**
     *         Creates a <code>ComposerMakeArcInteractor</code>object
     *   The user will be able to start an arc drawing, 
     *   be it by using an IlvArc or an IlvGeneralPath.
     */
    public ComposerMakeArcInteractor(Composer.Application context) {
        super(context);
        _start = 0f;
        _delta = 270f;
    }
    
    /**
     * The factory is created here, so the object type can depend on the context at each creation.
     */
    protected IlvRectangularObjectFactory createFactory() {
        return new IlvRectangularObjectFactory() {
                public IlvGraphic createObject(IlvRect bbox) {
                    // The mode is checked for every object, not once when the factory is built.
                    // With fill on, PIE closes the shape through the centre. OPEN leaves the ends
                    // unjoined.
                    if (context.isGeneralPathModeOn()) {
                        IlvGeneralPath gp =
                            new IlvGeneralPath(new Arc2D.Float(bbox.x,
                                                               bbox.y,
                                                               bbox.width,
                                                               bbox.height,
                                                               _start,
                                                               _delta,
                                          (isFillOn() ?
                                            Arc2D.PIE : Arc2D.OPEN)));
                        return gp;
                    } else {
                        return new IlvArc(bbox, _start, _delta);
                    }
                }
            };
    }
}
