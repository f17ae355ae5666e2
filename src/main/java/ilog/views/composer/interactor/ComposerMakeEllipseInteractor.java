package ilog.views.composer.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.composer.Composer;
import ilog.views.graphic.IlvEllipse;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.interactor.IlvRectangularObjectFactory;

import java.awt.geom.Ellipse2D;

/**
 * An interactor used for drawing an ellipse or a general path ellipse in the Composer.

 * If { @ Composer.Application#isGeneralPathModeOn()} is true, it will use the 
 * { @ java.awt.geom.Ellipse2D} class and create an { @ IlvGeneralPath} instance,
 * otherwise, it will create an { @ IlvEllipse} instance.
 * This interactor produces { @ UndoableObject} instances.
 */
public class ComposerMakeEllipseInteractor
    extends ComposerMakeRectangleInteractor
{
    private static final long serialVersionUID = 7L;

    /**
     *         Creates a <code>ComposerMakeEllipseInteractor</code>object
     *   The user will be able to start an ellipse drawing, 
     *   be it by using an IlvEllipse or an IlvGeneralPath.
     */
    public ComposerMakeEllipseInteractor(Composer.Application context) {
        super(context);
    }
    
    /**
     * The factory is created here, so the object type can depend on the context at each creation.
     */
    protected IlvRectangularObjectFactory createFactory() {
        return new IlvRectangularObjectFactory() {
                public IlvGraphic createObject(IlvRect bbox) {
                    // The mode is read per object. Both branches use the same bounding box.
                    if (context.isGeneralPathModeOn()) {
                        IlvGeneralPath gp =
                            new IlvGeneralPath(new Ellipse2D.Float(bbox.x,
							bbox.y,
							bbox.width,
							bbox.height));
                        return gp;
                    } else {
                        return new IlvEllipse(bbox);
                    }
                }
            };
    }
}
