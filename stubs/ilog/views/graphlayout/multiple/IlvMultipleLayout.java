// Stand-in of the graphics library class ilog.views.graphlayout.multiple.IlvMultipleLayout, written from the project's callers.
package ilog.views.graphlayout.multiple;

import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphLayoutReport;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.labellayout.IlvLabelLayout;

/**
 * Runs up to three layouts on the same graph, one after the other: a node layout, a link layout
 * and a label layout. Each can be switched off.
 */
public class IlvMultipleLayout extends IlvGraphLayout {

    private IlvGraphLayout first;
    private IlvGraphLayout second;
    private IlvLabelLayout labelLayout;
    private boolean firstActive = true;
    private boolean secondActive = true;
    private boolean labelActive = true;

    public IlvMultipleLayout(IlvGraphLayout first, IlvGraphLayout second, IlvLabelLayout labelLayout) {
        this.first = first;
        this.second = second;
        this.labelLayout = labelLayout;
    }

    @Override
    public void attach(IlvGraphModel model) {
        super.attach(model);
        attachSublayout(first);
        attachSublayout(second);
    }

    private void attachSublayout(IlvGraphLayout layout) {
        if (layout != null && getGraphModel() != null && layout.getGraphModel() != getGraphModel()) {
            layout.attach(getGraphModel());
        }
    }

    @Override
    public void detach() {
        super.detach();
        if (first != null) {
            first.detach();
        }
        if (second != null) {
            second.detach();
        }
    }

    public IlvGraphLayout getFirstGraphLayout() {
        return first;
    }

    public void setFirstGraphLayout(IlvGraphLayout layout) {
        first = layout;
        attachSublayout(layout);
    }

    public IlvGraphLayout getSecondGraphLayout() {
        return second;
    }

    public void setSecondGraphLayout(IlvGraphLayout layout) {
        second = layout;
        attachSublayout(layout);
    }

    public IlvLabelLayout getLabelLayout() {
        return labelLayout;
    }

    public void setLabelLayout(IlvLabelLayout layout) {
        labelLayout = layout;
    }

    public void setFirstGraphLayoutActive(boolean active) {
        firstActive = active;
    }

    public boolean isFirstGraphLayoutActive() {
        return firstActive;
    }

    public void setSecondGraphLayoutActive(boolean active) {
        secondActive = active;
    }

    public boolean isSecondGraphLayoutActive() {
        return secondActive;
    }

    public void setLabelLayoutActive(boolean active) {
        labelActive = active;
    }

    public boolean isLabelLayoutActive() {
        return labelActive;
    }

    /** Copies the parameters of the sublayouts of another multiple layout into those of this one. */
    public void copyParameters(IlvMultipleLayout source) {
        copy(source.first, first);
        copy(source.second, second);
    }

    private void copy(IlvGraphLayout from, IlvGraphLayout to) {
        if (from != null && to != null && from.getClass() == to.getClass()) {
            to.copyParametersFrom(from);
        }
    }

    /** Runs the active sublayouts in turn. */
    @Override
    protected void layout(boolean redraw) {
        if (first != null && firstActive) {
            first.performLayout(true, redraw);
        }
        if (second != null && secondActive) {
            second.performLayout(true, redraw);
        }
        if (labelLayout != null && labelActive) {
            labelLayout.performLayout();
        }
    }

    @Override
    public IlvGraphLayoutReport performLayout(boolean force, boolean redraw) {
        // The force argument is ignored, so every call lays the graph out again even when nothing
        // has changed. In the library, performLayout with force false may skip a layout whose
        // parameters and geometry are up to date.
        return super.performLayout(true, redraw);
    }
}
