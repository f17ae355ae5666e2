// Stand-in of the graphics library class ilog.views.graphlayout.GraphLayoutEvent, written from the project's callers.
package ilog.views.graphlayout;

import java.util.EventObject;

/** A step of a layout run; the source is the layout. */
public class GraphLayoutEvent extends EventObject {

    private final IlvGraphLayoutReport report;
    private final boolean finished;

    public GraphLayoutEvent(IlvGraphLayout layout, IlvGraphLayoutReport report, boolean finished) {
        super(layout);
        this.report = report;
        this.finished = finished;
    }

    public IlvGraphLayoutReport getLayoutReport() {
        return report;
    }

    public boolean isLayoutFinished() {
        return finished;
    }
}
