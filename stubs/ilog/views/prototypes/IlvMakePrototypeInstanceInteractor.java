/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvMakePrototypeInstanceInteractor,
 * written from the project's callers (ilog/views/composer). Makes an instance of its prototype
 * at the dragged rectangle and adds it to the group bag of the manager.
 */
package ilog.views.prototypes;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.interactor.IlvMakeRectangleInteractor;
import java.awt.Cursor;

public class IlvMakePrototypeInstanceInteractor extends IlvMakeRectangleInteractor {
    /** The instance the last createInstance made, or null. */
    protected IlvPrototypeInstance instance;
    private IlvPrototype prototype;
    private int count;

    public IlvMakePrototypeInstanceInteractor(IlvPrototype prototype) {
        this.prototype = prototype;
        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }

    public IlvPrototype getPrototype() {
        return prototype;
    }

    public void setPrototype(IlvPrototype prototype) {
        this.prototype = prototype;
    }

    @Override
    protected void attach(IlvManagerView view) {
        super.attach(view);
    }

    @Override
    protected void detach() {
        super.detach();
    }

    @Override
    protected void fireRectangleDragged(IlvRect rect) {
        IlvRect r = new IlvRect(rect);
        IlvTransformer t = getTransformer();
        if (t != null) {
            t.inverse(r);
        }
        createInstance(r.x, r.y, r.width, r.height);
    }

    /** Makes an instance of the prototype with its top-left corner at (x, y) (manager coordinates). */
    protected void createInstance(float x, float y, float width, float height) {
        instance = null;
        if (prototype == null) {
            return;
        }
        IlvManager manager = getManager();
        IlvGroupBag bag = IlvGroupBag.getGroupBag(manager);
        if (bag == null) {
            bag = new IlvGroupBag(manager);
        }
        IlvPrototypeInstance made;
        try {
            made = new IlvPrototypeInstance(prototype, prototype.getName() + (++count));
        } catch (IlvValueException e) {
            IlvGroup.message(e.getMessage());
            return;
        }
        IlvRect box = made.boundingBox(null);
        made.move(x - box.x, y - box.y);
        bag.addGroup(made);
        manager.reDrawViews();
        instance = made;
    }
}
