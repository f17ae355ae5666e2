/*
 * Apply object that moves the point at a stored index of the graphic it is applied to onto a
 * stored position. The graphic must implement IlvPolyPointsInterface, or the cast fails; the
 * second argument of apply is ignored.
 */
package ilog.views.composer.undo;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;

class PolyPointsEditionMovePoint
    implements IlvApplyObject
{
    private IlvPoint pos;
    private int index;
            
    public PolyPointsEditionMovePoint(IlvPoint point,
                                      int index) {
        this.pos = point;
        this.index = index;
    }
            
    public void apply(IlvGraphic graphic,
                      Object object) {
        IlvPolyPointsInterface polypoints =
            (IlvPolyPointsInterface) graphic;
        polypoints.movePoint(index, pos.x, pos.y, null);
    }
}
