// Stand-in of the graphics library class ilog.views.graphlayout.recursive.IlvRecursiveMultipleLayout, written from the project's callers.
package ilog.views.graphlayout.recursive;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.graphlayout.GraphLayoutEventListener;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphLayoutReport;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvGrapherAdapter;
import ilog.views.graphlayout.labellayout.LabelLayoutEventListener;
import ilog.views.graphlayout.multiple.IlvMultipleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays out a grapher and its nested graphers, each with its own layout (a multiple layout in the
 * project's use). The layout of the top grapher is kept under the key null. Nested graphers are
 * laid out before the grapher that holds them.
 */
public class IlvRecursiveMultipleLayout extends IlvGraphLayout {

    private final Map<IlvGrapher, IlvGraphLayout> layouts = new HashMap<>();
    private final List<GraphLayoutEventListener> subLayoutListeners = new ArrayList<>();
    /**
     * The listeners added here are only kept in this stub; no label layout event ever reaches
     * them, whereas the library forwards the label layout events of the sublayouts to them.
     */
    private final List<LabelLayoutEventListener> subLabelLayoutListeners = new ArrayList<>();
    private IlvSubgraphCorrectionBarycenterFixed subgraphCorrection;

    public IlvRecursiveMultipleLayout() {
    }

    public void setSubgraphCorrectionInterface(IlvSubgraphCorrectionBarycenterFixed correction) {
        // The correction is only kept in this stub and layout never applies it, whereas the
        // library calls it after laying out each subgraph.
        subgraphCorrection = correction;
    }

    public IlvSubgraphCorrectionBarycenterFixed getSubgraphCorrectionInterface() {
        return subgraphCorrection;
    }

    @Override
    public void attach(IlvGraphModel model) {
        super.attach(model);
        for (Map.Entry<IlvGrapher, IlvGraphLayout> e : layouts.entrySet()) {
            attachSublayout(e.getKey(), e.getValue());
        }
    }

    private void attachSublayout(IlvGrapher grapher, IlvGraphLayout layout) {
        if (layout == null || !(getGraphModel() instanceof IlvGrapherAdapter)) {
            return;
        }
        IlvGrapherAdapter root = (IlvGrapherAdapter) getGraphModel();
        IlvGraphModel model = grapher == null ? root : root.getGraphModel(grapher);
        if (model != null && layout.getGraphModel() != model) {
            layout.attach(model);
        }
    }

    /** Returns the layout of a grapher; null stands for the top grapher. */
    public IlvGraphLayout getLayout(IlvGrapher grapher) {
        return layouts.get(grapher == getGrapher() ? null : grapher);
    }

    /**
     * Sets the layout of a grapher (null: the top grapher); a null layout removes it.
     *
     * @param detachPrevious whether the layout it replaces is detached
     * @param traverse whether the nested graphers get the same setting
     */
    public void setLayout(IlvGrapher grapher, IlvGraphLayout layout, boolean detachPrevious, boolean traverse) {
        IlvGrapher key = grapher == getGrapher() ? null : grapher;
        IlvGraphLayout previous = layout == null ? layouts.remove(key) : layouts.put(key, layout);
        if (detachPrevious && previous != null && previous != layout) {
            previous.detach();
        }
        attachSublayout(key, layout);
        if (traverse) {
            IlvGrapher g = key == null ? getGrapher() : key;
            if (g != null) {
                IlvGraphicEnumeration e = g.getManagers();
                while (e.hasMoreElements()) {
                    Object sub = e.nextElement();
                    if (sub instanceof IlvGrapher) {
                        setLayout((IlvGrapher) sub, layout, detachPrevious, true);
                    }
                }
            }
        }
    }

    private IlvGraphLayout sublayout(IlvGrapher grapher, boolean first) {
        IlvGraphLayout layout = getLayout(grapher);
        if (layout instanceof IlvMultipleLayout) {
            IlvMultipleLayout m = (IlvMultipleLayout) layout;
            return first ? m.getFirstGraphLayout() : m.getSecondGraphLayout();
        }
        return first ? layout : null;
    }

    public IlvGraphLayout getFirstGraphLayout(IlvGrapher grapher) {
        return sublayout(grapher, true);
    }

    public IlvGraphLayout getSecondGraphLayout(IlvGrapher grapher) {
        return sublayout(grapher, false);
    }

    private List<IlvMultipleLayout> multipleLayouts() {
        List<IlvMultipleLayout> result = new ArrayList<>();
        for (IlvGraphLayout layout : layouts.values()) {
            if (layout instanceof IlvMultipleLayout) {
                result.add((IlvMultipleLayout) layout);
            }
        }
        return result;
    }

    public void propagateFirstGraphLayoutActive(boolean active) {
        for (IlvMultipleLayout m : multipleLayouts()) {
            m.setFirstGraphLayoutActive(active);
        }
    }

    public void propagateSecondGraphLayoutActive(boolean active) {
        for (IlvMultipleLayout m : multipleLayouts()) {
            m.setSecondGraphLayoutActive(active);
        }
    }

    public void propagateLabelLayoutActive(boolean active) {
        for (IlvMultipleLayout m : multipleLayouts()) {
            m.setLabelLayoutActive(active);
        }
    }

    /**
     * Checks that the links suit the layouts. The layouts of this stand-in accept every link, so
     * it never throws.
     */
    public void checkAppropriateLinks() {
    }

    public void addSubLayoutEventListener(GraphLayoutEventListener listener) {
        subLayoutListeners.add(listener);
    }

    public void removeSubLayoutEventListener(GraphLayoutEventListener listener) {
        subLayoutListeners.remove(listener);
    }

    public void addSubLabelLayoutEventListener(LabelLayoutEventListener listener) {
        subLabelLayoutListeners.add(listener);
    }

    public void removeSubLabelLayoutEventListener(LabelLayoutEventListener listener) {
        subLabelLayoutListeners.remove(listener);
    }

    @Override
    public IlvGraphLayoutReport performLayout(boolean force, boolean redraw) {
        // The force argument is ignored here: every call lays out again, whereas in the library
        // false lets a layout whose graph and parameters are unchanged be skipped.
        return super.performLayout(true, redraw);
    }

    /** Lays out the nested graphers first, then the top one. */
    @Override
    protected void layout(boolean redraw) {
        layoutGrapher(getGrapher(), redraw);
    }

    private void layoutGrapher(IlvGrapher grapher, boolean redraw) {
        if (grapher == null) {
            return;
        }
        IlvGraphicEnumeration e = grapher.getManagers();
        while (e.hasMoreElements()) {
            Object sub = e.nextElement();
            if (sub instanceof IlvGrapher) {
                layoutGrapher((IlvGrapher) sub, redraw);
            }
        }
        IlvGraphLayout layout = getLayout(grapher);
        if (layout == null) {
            return;
        }
        List<IlvGraphLayout> observed = new ArrayList<>();
        observed.add(layout);
        if (layout instanceof IlvMultipleLayout) {
            observed.add(((IlvMultipleLayout) layout).getFirstGraphLayout());
            observed.add(((IlvMultipleLayout) layout).getSecondGraphLayout());
        }
        for (IlvGraphLayout l : observed) {
            for (GraphLayoutEventListener listener : subLayoutListeners) {
                if (l != null) {
                    l.addGraphLayoutEventListener(listener);
                }
            }
        }
        try {
            layout.performLayout(true, redraw);
        } finally {
            for (IlvGraphLayout l : observed) {
                for (GraphLayoutEventListener listener : subLayoutListeners) {
                    if (l != null) {
                        l.removeGraphLayoutEventListener(listener);
                    }
                }
            }
        }
    }
}
