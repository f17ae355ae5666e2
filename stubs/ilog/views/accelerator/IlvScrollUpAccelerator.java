// Stand-in of the graphics library class ilog.views.accelerator.IlvScrollUpAccelerator, written from the project's callers.
package ilog.views.accelerator;

import ilog.views.IlvAccelerator;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;

/** Pans the view up by a tenth of its size. */
public class IlvScrollUpAccelerator extends IlvAccelerator {

    public IlvScrollUpAccelerator(int type, int keyCode, int modifiers) {
        super(type, keyCode, modifiers);
    }

    @Override
    protected boolean handleEvent(IlvManagerView view) {
        view.addTransformer(new IlvTransformer(new IlvPoint(0, view.getHeight() / 10f)));
        return true;
    }
}
