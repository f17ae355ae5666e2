// Stand-in of the graphics library class ilog.views.accelerator.IlvRotateAccelerator, written from the project's callers.
package ilog.views.accelerator;

import ilog.views.IlvAccelerator;
import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;

/** Turns the view a quarter turn around its centre. */
public class IlvRotateAccelerator extends IlvAccelerator {

    public IlvRotateAccelerator(int type, int keyCode, int modifiers) {
        super(type, keyCode, modifiers);
    }

    @Override
    protected boolean handleEvent(IlvManagerView view) {
        IlvTransformer t = new IlvTransformer();
        t.rotate(view.getWidth() / 2f, view.getHeight() / 2f, 90);
        view.addTransformer(t);
        return true;
    }
}
