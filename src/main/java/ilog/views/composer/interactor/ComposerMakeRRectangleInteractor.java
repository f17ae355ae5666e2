/*
 * Builds rounded rectangles for the Composer, choosing between a general path holding a
 * RoundRectangle2D and an IlvRectangle with a corner radius, depending on whether the
 * application's GeneralPath mode is on. The superclass constructor calls createFactory, so this
 * override decides what each drag creates, and resizeObject keeps the same shape type when the
 * object is resized.
 */
package ilog.views.composer.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.composer.Composer;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.graphic.IlvRectangle;
import ilog.views.interactor.IlvRectangularObjectFactory;

import java.awt.geom.RoundRectangle2D;

/**
 * This class is handle the creation of Rounded Rectangles
 * for IBM ILOG Views Composer.
 */
public class ComposerMakeRRectangleInteractor
    extends ComposerMakeRectangleInteractor {

    private static final long serialVersionUID = 7L;

    /**
     * Constructor
     */
    public ComposerMakeRRectangleInteractor(Composer.Application context) {
        super(context);
    }
    
    /**
     * The mode is read again at resize time, so in GeneralPath mode the object must already be an
     * IlvGeneralPath or the cast fails.
     */
    protected void resizeObject(IlvGraphic obj, IlvRect r) {
        if(context.isGeneralPathModeOn())
            ((IlvGeneralPath)obj).setShape(
                new RoundRectangle2D.Float(r.x, r.y, r.width, r.height, 30, 30));
        else
            super.resizeObject(obj, r);
    }
    
    protected IlvRectangularObjectFactory createFactory() {
        return new IlvRectangularObjectFactory() {
            public IlvGraphic createObject(IlvRect rect) {
                // if the GeneralPath mode is on
                if (context.isGeneralPathModeOn()) {
                    // An arc width and height of 30 give corners of radius 15, the same as
                    // setRadius(15) in the other branch.
                    IlvGeneralPath gp = new IlvGeneralPath(new RoundRectangle2D.Float(rect.x, rect.y, rect.width, rect.height, 30, 30));
                    return gp;
                } else {
                    IlvRectangle r = new IlvRectangle(rect);
                    r.setRadius(15);
                    return r;
                }
            }
        };
    }          
}
