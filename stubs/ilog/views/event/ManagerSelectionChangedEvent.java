/*
 * Stand-in of the graphics library class ilog.views.event.ManagerSelectionChangedEvent, written from the
 * project's callers (ilog/views/composer). A graphic was selected or deselected in a manager.
 */
package ilog.views.event;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import java.util.EventObject;

public class ManagerSelectionChangedEvent extends EventObject {
    public static final int SELECTED = 1;
    public static final int DESELECTED = 2;

    private final IlvGraphic graphic;
    private final int type;
    private final boolean adjusting;
    private final boolean adjustmentEnd;

    public ManagerSelectionChangedEvent(IlvManager manager, IlvGraphic graphic, int type,
                                        boolean adjusting, boolean adjustmentEnd) {
        super(manager);
        this.graphic = graphic;
        this.type = type;
        this.adjusting = adjusting;
        this.adjustmentEnd = adjustmentEnd;
    }

    public IlvManager getManager() {
        return (IlvManager) getSource();
    }

    public IlvGraphic getGraphic() {
        return graphic;
    }

    public int getType() {
        return type;
    }

    public boolean isAdjusting() {
        return adjusting;
    }

    public boolean isAdjustmentEnd() {
        return adjustmentEnd;
    }
}
