/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvMakeRectangleInteractor, written from the
 * project's callers (ilog/views/composer). Makes a graphic from a dragged rectangle with its factory and adds it to the manager.
 */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import java.awt.Cursor;

public class IlvMakeRectangleInteractor extends IlvDragRectangleInteractor implements IlvPermanentInteractorInterface {
    private IlvRectangularObjectFactory factory = IlvMakeRectangleInteractor::makeRectangle;
    private boolean selectionMode;
    private boolean permanent;
    private Cursor cursor = Cursor.getDefaultCursor();

    public IlvMakeRectangleInteractor() {
    }

    private static IlvGraphic makeRectangle(IlvRect rect) {
        return new ilog.views.graphic.IlvRectangle(rect);
    }

    public IlvRectangularObjectFactory getObjectFactory() {
        return factory;
    }

    public void setObjectFactory(IlvRectangularObjectFactory factory) {
        this.factory = factory;
    }

    /** Whether a made object is selected. */
    public void setSelectionMode(boolean select) {
        selectionMode = select;
    }

    @Override
    public boolean isPermanent() {
        return permanent;
    }

    @Override
    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        if (getManagerView() != null) {
            getManagerView().setCursor(cursor);
        }
    }

    @Override
    protected void attach(ilog.views.IlvManagerView view) {
        super.attach(view);
        view.setCursor(cursor);
    }

    @Override
    protected void fireRectangleDragged(IlvRect rect) {
        IlvTransformer t = getTransformer();
        IlvRect r = new IlvRect(rect);
        if (t != null) {
            t.inverse(r);
        }
        IlvGraphic obj = factory.createObject(r);
        if (obj == null) {
            return;
        }
        resizeObject(obj, r);
        IlvManager manager = getManager();
        manager.addObject(obj, true);
        if (selectionMode) {
            manager.deSelectAll(false);
            manager.setSelected(obj, true, true);
        }
        PermanentInteractor.popUnlessPermanent(this, permanent);
    }

    /** Gives obj the bounding box rect. */
    protected void resizeObject(IlvGraphic obj, IlvRect rect) {
        IlvTransformer t = new IlvTransformer();
        IlvTransformer.computeTransformer(obj.boundingBox(), rect, t);
        obj.applyTransform(t);
    }
}
