package ilog.views.composer.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.composer.Composer;
import ilog.views.composer.undo.UndoableRectangleFactory;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.graphic.IlvRectangle;
import ilog.views.interactor.IlvMakeRectangleInteractor;
import ilog.views.interactor.IlvRectangularObjectFactory;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.geom.Rectangle2D;

/**
 * This class is handle the creation of Rectangles for 
 * IBM ILOG Views Composer.
 */
public class ComposerMakeRectangleInteractor
    extends IlvMakeRectangleInteractor {
    
    private static final long serialVersionUID = 7L;
    
    protected Composer.Application context = null;

    /**
     * Constructor
     */
    public ComposerMakeRectangleInteractor(Composer.Application context) {
        super();

        // Set before the factory is created, because the factory reads the context whenever an
        // object is made.
        this.context = context;
            
        // New rectangles become selected once drawn.
        setSelectionMode(true);
        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        // Wrapping the factory records each created object for undo in the active document.
        setObjectFactory(new UndoableRectangleFactory(
            createFactory(), context));
    }
    
    /**
     * Subclasses override this to supply their own shapes; it is called from the constructor,
     * before subclass fields are initialised, so overrides must only use the inherited context.
     */
    protected IlvRectangularObjectFactory createFactory() {
        return new IlvRectangularObjectFactory() {
            public IlvGraphic createObject(IlvRect rect) {
                // if the GeneralPath mode is on
                if (context.isGeneralPathModeOn()) {
                    IlvGeneralPath gp = new IlvGeneralPath(
                            new Rectangle2D.Float(rect.x, rect.y, rect.width, rect.height));
                    return gp;
                } else {
                    return new IlvRectangle(rect);
                }
            }
        };
    }

    // ********************************
    // ************* INTERACTOR ****************
    // ********************************
    /**
     * Returns the foreground color.
     */
    public Color getForeground() {
        return context.getForeground();
    }

    /**
     * Returns whether the stroke mode is on.
     */
    public boolean isStrokeOn() {
        return context.isStrokeOn();
    }

    /**
     * Returns the background color.
     */
    public Color getBackground() {
        return context.getBackground();
    }

    /**
     * Returns whether the fill mode is on.
     */
    public boolean isFillOn() {
        return context.isFillOn();
    }

    /**
     * Returns whether the Grapher mode is on.
     */
    public boolean isGrapherMode() {
        return context.isGrapherModeOn();
    }

    /**
     * Returns the aspect ratio.
     */
    public float getRectangleAspectRatio() {
        return context.getRectangleAspectRatio();
    }

    /**
     * Returns whether the Opaque Edition mode is on.
     */
    public boolean isOpaqueMode() {
        return context.isOpaqueEditionModeOn();
    }
}
