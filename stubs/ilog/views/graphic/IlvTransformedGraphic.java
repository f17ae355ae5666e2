/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvTransformedGraphic, written from the
 * project's callers (ilog/views/composer). A graphic drawn through its own transformer (identity when none is given); its transformations go to that transformer.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

public class IlvTransformedGraphic extends IlvGraphicHandle {
    private final IlvTransformer transformer = new IlvTransformer();
    private final boolean owner;

    public IlvTransformedGraphic(IlvGraphic object, IlvTransformer t, boolean owner) {
        super(object);
        if (t != null) {
            transformer.compose(t);
        }
        this.owner = owner;
    }

    private IlvTransformer through(IlvTransformer t) {
        IlvTransformer c = new IlvTransformer();
        c.compose(transformer);
        if (t != null) {
            c.compose(t);
        }
        return c;
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        return getObject().boundingBox(through(t));
    }

    @Override
    public void applyTransform(IlvTransformer t) {
        transformer.compose(t);
    }
}
