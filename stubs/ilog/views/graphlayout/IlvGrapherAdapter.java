// Stand-in of the graphics library class ilog.views.graphlayout.IlvGrapherAdapter, written from the project's callers.
package ilog.views.graphlayout;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.event.ManagerContentChangedEvent;
import ilog.views.event.ManagerContentChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The graph model of an {@link IlvGrapher}: its nodes and links, optionally filtered, and the
 * layout parameters saved as properties of the grapher.
 */
public class IlvGrapherAdapter extends IlvGraphModel {

    /** Coordinates are those of the manager (no view transformer). */
    public static final int MANAGER_COORDINATES = 0;

    /** The grapher property that holds the saved layout parameters, by prefix. */
    private static final String PARAMETERS_PROPERTY = "_ilvLayoutParameters";

    private IlvGrapher grapher;
    private IlvLayoutGraphicFilter filter;
    private IlvManagerView referenceView;
    private String preferredPrefix;
    private final Map<IlvGraphicBag, IlvGrapherAdapter> subModels = new HashMap<>();

    /** A change of the grapher: the attached layouts are out of date, and auto layouts run. */
    private final ManagerContentChangedListener contentsListener = new ManagerContentChangedListener() {
        public void contentsChanged(ManagerContentChangedEvent event) {
            if (!event.isAdjusting()) {
                graphChanged(event);
            }
        }
    };

    public IlvGrapherAdapter(IlvGrapher grapher) {
        this.grapher = grapher;
        grapher.addManagerContentChangedListener(contentsListener);
    }

    @Override
    public IlvGrapher getGrapher() {
        return grapher;
    }

    /** Releases the grapher; the adapter is no longer usable. */
    public void dispose() {
        grapher.removeManagerContentChangedListener(contentsListener);
        grapher = null;
        subModels.clear();
    }

    public IlvLayoutGraphicFilter getFilter() {
        return filter;
    }

    public void setFilter(IlvLayoutGraphicFilter filter) {
        if (filter != null) {
            filter.setGrapherAdapter(this);
        }
        this.filter = filter;
        fireGraphModelEvent(null, 0, false);
    }

    private boolean accepted(IlvGraphic graphic) {
        return filter == null || filter.accept(graphic);
    }

    private List<Object> collect(boolean nodes) {
        List<Object> result = new ArrayList<>();
        IlvGraphicEnumeration e = grapher.getObjects();
        while (e.hasMoreElements()) {
            IlvGraphic g = e.nextElement();
            if ((nodes ? grapher.isNode(g) : grapher.isLink(g)) && accepted(g)) {
                result.add(g);
            }
        }
        return result;
    }

    @Override
    public Enumeration getNodes() {
        return Collections.enumeration(collect(true));
    }

    @Override
    public Enumeration getLinks() {
        return Collections.enumeration(collect(false));
    }

    public int getNodesCount() {
        return collect(true).size();
    }

    public int getLinksCount() {
        return collect(false).size();
    }

    @Override
    public int getInterGraphLinksCount() {
        int count = 0;
        for (Object link : collect(false)) {
            if (grapher.isInterGraphLink((IlvGraphic) link)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean isNode(IlvGraphic graphic) {
        return grapher.isNode(graphic) && accepted(graphic);
    }

    @Override
    public boolean isLink(IlvGraphic graphic) {
        return grapher.isLink(graphic) && accepted(graphic);
    }

    @Override
    public IlvRect boundingBox(Object nodeOrLink) {
        return ((IlvGraphic) nodeOrLink).boundingBox(getReferenceTransformer());
    }

    @Override
    public void moveNode(Object node, float x, float y, boolean redraw) {
        grapher.moveObject((IlvGraphic) node, x, y, redraw);
    }

    /** Returns the end node of a link at its origin. */
    public Object getFrom(Object link) {
        return ((IlvLinkImage) link).getFrom();
    }

    /** Returns the end node of a link at its destination. */
    public Object getTo(Object link) {
        return ((IlvLinkImage) link).getTo();
    }

    /** Returns the model of a subgrapher of this grapher, made once per subgrapher. */
    public IlvGraphModel getGraphModel(IlvGraphicBag subgrapher) {
        if (subgrapher == grapher) {
            return this;
        }
        if (!(subgrapher instanceof IlvGrapher)) {
            return null;
        }
        return subModels.computeIfAbsent(subgrapher, bag -> new IlvGrapherAdapter((IlvGrapher) bag));
    }

    public int getCoordinatesMode() {
        return MANAGER_COORDINATES;
    }

    public IlvManagerView getReferenceView() {
        return referenceView;
    }

    public void setReferenceView(IlvManagerView view) {
        referenceView = view;
    }

    /** Returns the transformer of the reference view, or null (manager coordinates). */
    public IlvTransformer getReferenceTransformer() {
        return referenceView == null ? null : referenceView.getTransformer();
    }

    public void setAnimationRedrawMode(int mode) {
    }

    public void setLinkCheckEnabled(boolean enable) {
    }

    public void setConnectionPointCheckEnabled(boolean enable) {
    }

    public String getPreferredLayoutPropertyPrefix() {
        return preferredPrefix;
    }

    public void setPreferredLayoutPropertyPrefix(String prefix) {
        preferredPrefix = prefix;
    }

    /** Returns the prefix under which the parameters of this layout are saved. */
    public String getLayoutPropertyPrefix(IlvGraphLayout layout) {
        return preferredPrefix != null ? preferredPrefix : layout.getClass().getSimpleName();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<Object, Object>> savedParameters(boolean create) {
        Object saved = grapher.getProperty(PARAMETERS_PROPERTY);
        if (saved == null && create) {
            saved = new HashMap<String, Map<Object, Object>>();
            grapher.setProperty(PARAMETERS_PROPERTY, saved);
        }
        return (Map<String, Map<Object, Object>>) saved;
    }

    /** Saves the parameters of the layout in the grapher; returns the prefix used. */
    public String saveParametersToNamedProperties(IlvGraphLayout layout, boolean withDefaults) {
        String prefix = getLayoutPropertyPrefix(layout);
        // withDefaults is ignored in this stub, and so in the overload below; in the library it
        // decides whether parameters still at their default value are saved too.
        savedParameters(true).put(prefix, layout.copyOfParameters());
        return prefix;
    }

    public void saveParametersToNamedProperties(IlvGraphLayout layout, String prefix, boolean withDefaults) {
        savedParameters(true).put(prefix, layout.copyOfParameters());
    }

    /** Loads the parameters saved for this kind of layout; returns false if none were saved. */
    public boolean loadParametersFromNamedProperties(IlvGraphLayout layout) {
        return loadParametersFromNamedProperties(layout, getLayoutPropertyPrefix(layout));
    }

    public boolean loadParametersFromNamedProperties(IlvGraphLayout layout, String prefix) {
        Map<String, Map<Object, Object>> saved = savedParameters(false);
        if (saved == null || !saved.containsKey(prefix)) {
            return false;
        }
        layout.restoreParameters(saved.get(prefix));
        return true;
    }

    /** Removes the saved parameters of every layout from the grapher. */
    public void removeParametersFromNamedProperties() {
        grapher.removeProperty(PARAMETERS_PROPERTY);
    }
}
