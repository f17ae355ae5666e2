/*
 * Stand-in of the graphics library class ilog.views.IlvSelection, written from the
 * project's callers (ilog/views/composer). The mark drawn on a selected graphic.
 */
package ilog.views;

public class IlvSelection extends IlvGraphic {
    private final IlvGraphic object;

    protected IlvSelection(IlvGraphic object) {
        this.object = object;
    }

    public IlvGraphic getObject() {
        return object;
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        return object.boundingBox(t);
    }
}
