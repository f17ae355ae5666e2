// Stand-in of the graphics library class ilog.views.graphlayout.labellayout.IlvLabelLayout, written from the project's callers.
package ilog.views.graphlayout.labellayout;

import ilog.views.graphlayout.IlvGraphLayoutReport;

import java.util.ArrayList;
import java.util.List;

/** Places the labels of a labeling model. This base class moves no label. */
public class IlvLabelLayout {

    private IlvLabelingModel labelingModel;
    private final List<LabelLayoutEventListener> listeners = new ArrayList<>();

    public void attach(IlvLabelingModel model) {
        labelingModel = model;
    }

    public IlvLabelingModel getLabelingModel() {
        return labelingModel;
    }

    public void addLabelLayoutEventListener(LabelLayoutEventListener listener) {
        listeners.add(listener);
    }

    public void removeLabelLayoutEventListener(LabelLayoutEventListener listener) {
        listeners.remove(listener);
    }

    /** Runs the layout and tells the listeners it is finished. */
    public IlvLabelLayoutReport performLayout() {
        IlvLabelLayoutReport report = new IlvLabelLayoutReport();
        report.setCode(labelingModel == null || labelingModel.getLabelsCount() == 0
            ? IlvGraphLayoutReport.EMPTY_GRAPH : IlvGraphLayoutReport.LAYOUT_DONE);
        LabelLayoutEvent event = new LabelLayoutEvent(this, report, true);
        for (LabelLayoutEventListener l : new ArrayList<>(listeners)) {
            l.layoutStepPerformed(event);
        }
        return report;
    }
}
