/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvGraphicHandle, written from the
 * project's callers (ilog/views/composer). A graphic that stands for another one (its object) and draws it.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

public class IlvGraphicHandle extends IlvGraphic {
    private final IlvGraphic object;

    protected IlvGraphicHandle(IlvGraphic object) {
        this.object = object;
    }

    public IlvGraphic getObject() {
        return object;
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        return object.boundingBox(t);
    }

    @Override
    public void applyTransform(IlvTransformer t) {
        object.applyTransform(t);
    }
}
