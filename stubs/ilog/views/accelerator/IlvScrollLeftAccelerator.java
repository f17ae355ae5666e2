// Stand-in of the graphics library class ilog.views.accelerator.IlvScrollLeftAccelerator, written from the project's callers.
package ilog.views.accelerator;

import ilog.views.IlvAccelerator;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;

/** Pans the view left by a tenth of its size. */
public class IlvScrollLeftAccelerator extends IlvAccelerator {

    public IlvScrollLeftAccelerator(int type, int keyCode, int modifiers) {
        super(type, keyCode, modifiers);
    }

    @Override
    protected boolean handleEvent(IlvManagerView view) {
        view.addTransformer(new IlvTransformer(new IlvPoint(view.getWidth() / 10f, 0)));
        return true;
    }
}
