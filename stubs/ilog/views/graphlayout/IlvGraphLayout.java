// Stand-in of the graphics library class ilog.views.graphlayout.IlvGraphLayout, written from the project's callers.
package ilog.views.graphlayout;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A graph layout: attached to a graph model, it keeps its parameters (global ones, and ones per
 * node or link) and places the nodes when performed. This base class places nothing; the
 * subclasses with a simple placement override {@link #layout(boolean)}.
 */
public class IlvGraphLayout {

    private IlvGraphModel graphModel;
    private boolean parametersUpToDate;
    private boolean layoutRunning;
    private boolean autoLayout;
    private IlvAutoLayoutHandler autoLayoutHandler;
    private IlvRect specLayoutRegion;
    private IlvManagerView layoutRegionView;
    private Object linkClipInterface;
    private Object linkConnectionBoxInterface;
    private boolean layoutOfConnectedComponentsEnabled;
    private final Map<Object, Object> parameters = new HashMap<>();
    private final List<GraphLayoutEventListener> layoutListeners = new ArrayList<>();
    private final List<GraphLayoutParameterEventListener> parameterListeners = new ArrayList<>();

    /** Attaches this layout to a grapher, through a new adapter. */
    public void attach(IlvGrapher grapher) {
        attach(new IlvGrapherAdapter(grapher));
    }

    /** Attaches this layout to a graph model. */
    public void attach(IlvGraphModel model) {
        detach();
        graphModel = model;
        model.layouts.add(this);
        setParametersUpToDate(false);
    }

    /** Detaches this layout from its graph model. */
    public void detach() {
        if (graphModel != null) {
            graphModel.layouts.remove(this);
        }
        graphModel = null;
    }

    public IlvGraphModel getGraphModel() {
        return graphModel;
    }

    public IlvGrapher getGrapher() {
        return graphModel == null ? null : graphModel.getGrapher();
    }

    /** Performs the layout if needed, redrawing the grapher. */
    public IlvGraphLayoutReport performLayout() {
        return performLayout(false, true);
    }

    /**
     * Performs the layout: places the nodes unless the parameters are up to date and the layout is
     * not forced, and reports the outcome to the layout listeners.
     */
    public IlvGraphLayoutReport performLayout(boolean force, boolean redraw) {
        IlvGraphLayoutReport report = createLayoutReport();
        if (graphModel == null) {
            report.setCode(IlvGraphLayoutReport.NOT_NEEDED);
            return report;
        }
        if (!force && parametersUpToDate) {
            report.setCode(IlvGraphLayoutReport.NOT_NEEDED);
            return report;
        }
        if (!graphModel.getNodes().hasMoreElements()) {
            report.setCode(IlvGraphLayoutReport.EMPTY_GRAPH);
            return report;
        }
        long start = System.currentTimeMillis();
        report.setCode(IlvGraphLayoutReport.LAYOUT_STARTED);
        fireLayoutEvent(report, false);
        layoutRunning = true;
        try {
            // This stub's layout(boolean) places nothing, unlike the library, where that method is
            // abstract and every layout class supplies its own placement.
            layout(redraw);
        } finally {
            layoutRunning = false;
        }
        report.setLayoutTime(System.currentTimeMillis() - start);
        report.setCode(IlvGraphLayoutReport.LAYOUT_DONE);
        report.setPercentageComplete(100);
        setParametersUpToDate(true);
        fireLayoutEvent(report, true);
        return report;
    }

    /** Tells whether the layout is placing nodes now. */
    public boolean isLayoutRunning() {
        return layoutRunning;
    }

    /** Makes the report of a run; subclasses with a richer report override it. */
    protected IlvGraphLayoutReport createLayoutReport() {
        return new IlvGraphLayoutReport();
    }

    /** Places the nodes of the graph model. This base class places nothing. */
    protected void layout(boolean redraw) {
    }

    /** Returns the nodes to place: those of the model, less the fixed ones if they are preserved. */
    protected List<Object> getMovableNodes() {
        List<Object> nodes = new ArrayList<>();
        Enumeration e = graphModel.getNodes();
        while (e.hasMoreElements()) {
            Object node = e.nextElement();
            if (!(isPreserveFixedNodes() && node instanceof IlvGraphic && isFixed((IlvGraphic) node))) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /** Returns the region to lay the graph out in: the given one, the reference view, or a default. */
    protected IlvRect getCalcLayoutRegion() {
        if (specLayoutRegion != null) {
            return new IlvRect(specLayoutRegion);
        }
        if (layoutRegionView != null && layoutRegionView.getWidth() > 0) {
            IlvRect r = new IlvRect(0, 0, layoutRegionView.getWidth(), layoutRegionView.getHeight());
            if (layoutRegionView.getTransformer() != null) {
                layoutRegionView.getTransformer().inverse(r);
            }
            return r;
        }
        return new IlvRect(0, 0, 1000, 1000);
    }

    void fireLayoutEvent(IlvGraphLayoutReport report, boolean finished) {
        GraphLayoutEvent event = new GraphLayoutEvent(this, report, finished);
        for (GraphLayoutEventListener l : new ArrayList<>(layoutListeners)) {
            l.layoutStepPerformed(event);
        }
    }

    public void addGraphLayoutEventListener(GraphLayoutEventListener listener) {
        layoutListeners.add(listener);
    }

    public void removeGraphLayoutEventListener(GraphLayoutEventListener listener) {
        layoutListeners.remove(listener);
    }

    public void addGraphLayoutParameterEventListener(GraphLayoutParameterEventListener listener) {
        parameterListeners.add(listener);
    }

    public void removeGraphLayoutParameterEventListener(GraphLayoutParameterEventListener listener) {
        parameterListeners.remove(listener);
    }

    public boolean isParametersUpToDate() {
        return parametersUpToDate;
    }

    /** Sets whether the last layout still matches the parameters, and tells the listeners. */
    public void setParametersUpToDate(boolean upToDate) {
        parametersUpToDate = upToDate;
        GraphLayoutParameterEvent event = new GraphLayoutParameterEvent(this, upToDate);
        for (GraphLayoutParameterEventListener l : new ArrayList<>(parameterListeners)) {
            l.parametersUpToDate(event);
        }
    }

    public boolean isAutoLayout() {
        return autoLayout;
    }

    public void setAutoLayout(boolean enable) {
        autoLayout = enable;
    }

    public IlvAutoLayoutHandler getAutoLayoutHandler() {
        return autoLayoutHandler;
    }

    public void setAutoLayoutHandler(IlvAutoLayoutHandler handler) {
        autoLayoutHandler = handler;
    }

    public boolean supportsLayoutRegion() {
        return false;
    }

    public IlvRect getSpecLayoutRegion() {
        return specLayoutRegion;
    }

    public void setLayoutRegion(IlvRect rect) {
        specLayoutRegion = rect == null ? null : new IlvRect(rect);
        layoutRegionView = null;
        setParametersUpToDate(false);
    }

    public void setLayoutRegion(IlvManagerView view) {
        layoutRegionView = view;
        specLayoutRegion = null;
        setParametersUpToDate(false);
    }

    /** Whether the layout region is the visible area of the reference view. */
    public boolean isFitToView() {
        return specLayoutRegion == null;
    }

    public boolean supportsPreserveFixedNodes() {
        return false;
    }

    public boolean supportsPreserveFixedLinks() {
        return false;
    }

    public boolean isPreserveFixedNodes() {
        return booleanParameter(false, "PreserveFixedNodes");
    }

    public void setPreserveFixedNodes(boolean preserve) {
        setParameter(preserve, "PreserveFixedNodes");
    }

    public boolean isPreserveFixedLinks() {
        return booleanParameter(false, "PreserveFixedLinks");
    }

    public void setPreserveFixedLinks(boolean preserve) {
        setParameter(preserve, "PreserveFixedLinks");
    }

    public boolean isFixed(IlvGraphic nodeOrLink) {
        return booleanParameter(false, "Fixed", nodeOrLink);
    }

    public void setFixed(IlvGraphic nodeOrLink, boolean fixed) {
        setParameter(fixed, "Fixed", nodeOrLink);
    }

    public boolean supportsLinkClipping() {
        return false;
    }

    public Object getLinkClipInterface() {
        return linkClipInterface;
    }

    public void setLinkClipInterface(Object clipInterface) {
        linkClipInterface = clipInterface;
        setParametersUpToDate(false);
    }

    public boolean supportsLinkConnectionBox() {
        return false;
    }

    public Object getLinkConnectionBoxInterface() {
        return linkConnectionBoxInterface;
    }

    public void setLinkConnectionBoxInterface(Object boxInterface) {
        linkConnectionBoxInterface = boxInterface;
        setParametersUpToDate(false);
    }

    public boolean supportsLayoutOfConnectedComponents() {
        return false;
    }

    public boolean isLayoutOfConnectedComponentsEnabled() {
        return layoutOfConnectedComponentsEnabled;
    }

    public void setLayoutOfConnectedComponentsEnabled(boolean enable) {
        layoutOfConnectedComponentsEnabled = enable;
        setParametersUpToDate(false);
    }

    /** Returns the layout that places the connected components; none in this stand-in. */
    public IlvGraphLayout getLayoutOfConnectedComponents() {
        return null;
    }

    /** Returns the report of the layout of the connected components; none, as there is no such layout. */
    public IlvGraphLayoutReport getLayoutOfConnectedComponentsReport() {
        return null;
    }

    /** Returns a named property of the layout. */
    public Object getProperty(String key) {
        return parameter("Property", key);
    }

    /** Sets a named property of the layout; it is not a layout parameter. */
    public void setProperty(String key, Object value) {
        parameters.put(Arrays.asList("Property", key), value);
    }

    /** Returns a copy of all parameters, to save them. */
    Map<Object, Object> copyOfParameters() {
        return new HashMap<>(parameters);
    }

    /** Replaces the parameters by saved ones. */
    void restoreParameters(Map<?, ?> saved) {
        parameters.clear();
        parameters.putAll(saved);
        setParametersUpToDate(false);
    }

    /** Copies the parameters of another layout of the same kind. */
    public void copyParametersFrom(IlvGraphLayout source) {
        restoreParameters(source.parameters);
        autoLayout = source.autoLayout;
        specLayoutRegion = source.specLayoutRegion;
        layoutRegionView = source.layoutRegionView;
    }

    /** Returns the parameter stored under the given key (a name, then the node or link it is for). */
    protected Object parameter(Object... key) {
        return parameters.get(Arrays.asList(key));
    }

    protected int intParameter(int defaultValue, Object... key) {
        Object value = parameter(key);
        return value == null ? defaultValue : (Integer) value;
    }

    protected float floatParameter(float defaultValue, Object... key) {
        Object value = parameter(key);
        return value == null ? defaultValue : (Float) value;
    }

    protected boolean booleanParameter(boolean defaultValue, Object... key) {
        Object value = parameter(key);
        return value == null ? defaultValue : (Boolean) value;
    }

    /** Stores a parameter; the last layout no longer matches the parameters. */
    protected void setParameter(Object value, Object... key) {
        parameters.put(Arrays.asList(key), value);
        setParametersUpToDate(false);
    }
}
