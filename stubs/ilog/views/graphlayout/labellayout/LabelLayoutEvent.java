// Stand-in of the graphics library class ilog.views.graphlayout.labellayout.LabelLayoutEvent, written from the project's callers.
package ilog.views.graphlayout.labellayout;

import java.util.EventObject;

/** A step of a label layout run; the source is the label layout. */
public class LabelLayoutEvent extends EventObject {

    private final IlvLabelLayoutReport report;
    private final boolean finished;

    public LabelLayoutEvent(IlvLabelLayout layout, IlvLabelLayoutReport report, boolean finished) {
        super(layout);
        this.report = report;
        this.finished = finished;
    }

    public IlvLabelLayoutReport getLayoutReport() {
        return report;
    }

    public boolean isLayoutFinished() {
        return finished;
    }
}
