/*
 * Part of the graphics-library stand-in (package ilog.views.interactor), written for the
 * interactors the project's callers use (ilog/views/composer): the permanent mode of the
 * interactors that make or select graphics, and view points taken to manager coordinates.
 */
package ilog.views.interactor;

import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;

abstract class PermanentInteractor extends IlvManagerViewInteractor implements IlvPermanentInteractorInterface {
    private boolean permanent;

    PermanentInteractor() {
    }

    PermanentInteractor(boolean permanent) {
        this.permanent = permanent;
    }

    @Override
    public boolean isPermanent() {
        return permanent;
    }

    @Override
    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    /** Takes this interactor off its view after it has made an object, unless it is permanent. */
    void popUnlessPermanent() {
        popUnlessPermanent(this, permanent);
    }

    static void popUnlessPermanent(IlvManagerViewInteractor interactor, boolean permanent) {
        IlvManagerView view = interactor.getManagerView();
        if (!permanent && view != null && view.getInteractor() == interactor) {
            view.popInteractor();
        }
    }

    /** A copy of the view point p in the manager coordinates of interactor. */
    static IlvPoint toManager(IlvManagerViewInteractor interactor, IlvPoint p) {
        IlvPoint q = new IlvPoint(p);
        IlvTransformer t = interactor.getTransformer();
        if (t != null) {
            t.inverse(q);
        }
        return q;
    }
}
