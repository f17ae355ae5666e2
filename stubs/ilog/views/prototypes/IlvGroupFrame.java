/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvGroupFrame, written from the
 * project's callers (ilog/views/composer). The graphic drawn around a group to select and move it as a whole; moving the frame moves the group.
 */
package ilog.views.prototypes;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

public class IlvGroupFrame extends IlvGraphic {
    private final IlvGroup group;

    public IlvGroupFrame(IlvGroup group) {
        this.group = group;
    }

    public IlvGroup getGroup() {
        return group;
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        return group.boundingBox(t);
    }

    /** Moves the group by the translation t gives to the top-left corner of the frame. */
    @Override
    public void applyTransform(IlvTransformer t) {
        IlvRect r = boundingBox(null);
        IlvPoint p = new IlvPoint(r.x, r.y);
        t.apply(p);
        group.move(p.x - r.x, p.y - r.y);
    }
}
