/*
 * Apply object that removes the point at a stored index from the graphic it is applied to, which
 * must implement IlvPolyPointsInterface for the cast to succeed.
 */
package ilog.views.composer.undo;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.IlvPolyPointsInterface;

class PolyPointsEditionRemovePoint
    implements IlvApplyObject
{

    private int index;
            
    public PolyPointsEditionRemovePoint(int index) {
        this.index = index;
    }
            
    public void apply(IlvGraphic graphic,
                      Object object) {
        IlvPolyPointsInterface polypoints =
            (IlvPolyPointsInterface) graphic;
        polypoints.removePoint(index, null);
    }
}
