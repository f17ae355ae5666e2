// Stand-in of the graphics library class ilog.views.graphlayout.GraphLayoutParameterEvent, written from the project's callers.
package ilog.views.graphlayout;

import java.util.EventObject;

/** Tells that the parameters of a layout (the source) changed, or were laid out. */
public class GraphLayoutParameterEvent extends EventObject {

    private final boolean upToDate;

    public GraphLayoutParameterEvent(IlvGraphLayout layout, boolean upToDate) {
        super(layout);
        this.upToDate = upToDate;
    }

    public boolean isParametersUpToDate() {
        return upToDate;
    }
}
