/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvMakePrototypeInstanceInteractor, written from the
 * project's callers (ilog/views/composer, GraphicsViewerFrame, ButtonControlUI).
 */
package ilog.views.prototypes;

import ilog.views.IlvManagerView;
import ilog.views.interactor.IlvMakeRectangleInteractor;
import java.awt.Cursor;

public class IlvMakePrototypeInstanceInteractor extends IlvMakeRectangleInteractor {
    public Object instance;
    private Cursor cursor;
    private IlvPrototype prototype;
    protected IlvMakePrototypeInstanceInteractor() {
    }
    public IlvMakePrototypeInstanceInteractor(IlvPrototype prototype) {
    }
    public void attach(IlvManagerView managerView) {
    }
    public void createInstance(float f1, float f2, float f3, float f4) {
    }
    public void detach() {
    }
    public Cursor getCursor() {
        return cursor;
    }
    public IlvPrototype getPrototype() {
        return prototype;
    }
    public void setPrototype(IlvPrototype prototype) {
        this.prototype = prototype;
    }
}
