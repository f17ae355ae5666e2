// Stand-in of the graphics library class ilog.views.graphlayout.circular.IlvCircularLayout, written from the project's callers.
package ilog.views.graphlayout.circular;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.graphlayout.IlvGraphLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Places the nodes on rings. Each node belongs to one or more clusters (given by cluster
 * identifiers, with an optional index that orders the nodes of a ring); each cluster is a ring,
 * and the rings are set side by side. Nodes without a cluster share one ring. A star centre sits
 * in the middle of its ring.
 */
public class IlvCircularLayout extends IlvGraphLayout {

    private static final float MARGIN = 20;

    /** Cluster identifiers of each node, with the index of the node in that cluster (-1: none). */
    private final Map<IlvGraphic, Map<IlvClusterId, Integer>> clusters = new HashMap<>();
    private final Set<IlvGraphic> starCenters = new LinkedHashSet<>();
    private final Set<IlvClusterId> rootClusterIds = new LinkedHashSet<>();

    public IlvCircularLayout() {
    }

    @Override
    public boolean supportsLayoutRegion() {
        return true;
    }

    private Map<IlvClusterId, Integer> clustersOf(IlvGraphic node) {
        return clusters.computeIfAbsent(node, n -> new LinkedHashMap<>());
    }

    private void put(IlvGraphic node, IlvClusterId id, int index, boolean replace) {
        if (replace) {
            clustersOf(node).clear();
        }
        clustersOf(node).put(id, index);
        setParametersUpToDate(false);
    }

    public void setClusterId(IlvGraphic node, IlvClusterNumber id) {
        put(node, id, -1, true);
    }

    public void setClusterId(IlvGraphic node, IlvClusterNumber id, int index) {
        put(node, id, index, true);
    }

    public void setClusterId(IlvGraphic node, IlvClusterName id) {
        put(node, id, -1, true);
    }

    public void setClusterId(IlvGraphic node, IlvClusterName id, int index) {
        put(node, id, index, true);
    }

    public void addClusterId(IlvGraphic node, IlvClusterNumber id) {
        put(node, id, -1, false);
    }

    public void addClusterId(IlvGraphic node, IlvClusterNumber id, int index) {
        put(node, id, index, false);
    }

    public void addClusterId(IlvGraphic node, IlvClusterName id) {
        put(node, id, -1, false);
    }

    public void addClusterId(IlvGraphic node, IlvClusterName id, int index) {
        put(node, id, index, false);
    }

    public void removeClusterId(IlvGraphic node, IlvClusterNumber id) {
        clustersOf(node).remove(id);
        setParametersUpToDate(false);
    }

    public void removeClusterId(IlvGraphic node, IlvClusterName id) {
        clustersOf(node).remove(id);
        setParametersUpToDate(false);
    }

    public void removeAllClusterIds(IlvGraphic node) {
        clusters.remove(node);
        setParametersUpToDate(false);
    }

    public Enumeration getClusterIds(IlvGraphic node) {
        return Collections.enumeration(new ArrayList<>(clustersOf(node).keySet()));
    }

    public int getClusterIdsCount(IlvGraphic node) {
        Map<IlvClusterId, Integer> ids = clusters.get(node);
        return ids == null ? 0 : ids.size();
    }

    /** Returns the index of the node in the cluster, or -1 if it has none. */
    public int getIndex(IlvGraphic node, IlvClusterId id) {
        Integer index = clustersOf(node).get(id);
        return index == null ? -1 : index;
    }

    /** Returns all cluster identifiers, in the order the clusters were first given. */
    public Vector<IlvClusterId> getClusterIds() {
        Set<IlvClusterId> ids = new LinkedHashSet<>();
        for (Map<IlvClusterId, Integer> m : clusters.values()) {
            ids.addAll(m.keySet());
        }
        return new Vector<>(ids);
    }

    /** Returns the nodes of the cluster at the given position of {@link #getClusterIds()}. */
    public Vector<IlvGraphic> getClusterNodes(int clusterIndex) {
        IlvClusterId id = getClusterIds().get(clusterIndex);
        Vector<IlvGraphic> nodes = new Vector<>();
        for (Map.Entry<IlvGraphic, Map<IlvClusterId, Integer>> e : clusters.entrySet()) {
            if (e.getValue().containsKey(id)) {
                nodes.add(e.getKey());
            }
        }
        return nodes;
    }

    public boolean isStarCenter(IlvGraphic node) {
        return starCenters.contains(node);
    }

    public void setStarCenter(IlvGraphic node, boolean starCenter) {
        if (starCenter) {
            starCenters.add(node);
        } else {
            starCenters.remove(node);
        }
        setParametersUpToDate(false);
    }

    public void setRootClusterId(IlvClusterId id) {
        rootClusterIds.add(id);
        setParametersUpToDate(false);
    }

    public void removeRootClusterId(IlvClusterId id) {
        rootClusterIds.remove(id);
        setParametersUpToDate(false);
    }

    public void removeAllRootClusterIds() {
        rootClusterIds.clear();
        setParametersUpToDate(false);
    }

    @Override
    protected void layout(boolean redraw) {
        Map<IlvClusterId, List<Object>> rings = new LinkedHashMap<>();
        List<Object> unclustered = new ArrayList<>();
        for (Object node : getMovableNodes()) {
            Map<IlvClusterId, Integer> ids = node instanceof IlvGraphic ? clusters.get(node) : null;
            if (ids == null || ids.isEmpty()) {
                unclustered.add(node);
            } else {
                rings.computeIfAbsent(ids.keySet().iterator().next(), k -> new ArrayList<>()).add(node);
            }
        }
        List<List<Object>> all = new ArrayList<>();
        for (Map.Entry<IlvClusterId, List<Object>> e : rings.entrySet()) {
            final IlvClusterId id = e.getKey();
            e.getValue().sort((a, b) -> Integer.compare(getIndex((IlvGraphic) a, id), getIndex((IlvGraphic) b, id)));
            all.add(e.getValue());
        }
        if (!unclustered.isEmpty()) {
            all.add(unclustered);
        }
        IlvRect region = getCalcLayoutRegion();
        float left = region.x;
        for (List<Object> ring : all) {
            // Rings go in one row from the top-left corner of the layout region, each after the
            // last plus a margin, with no regard to links between clusters or to the root cluster
            // ids, which this stub stores but never reads; the library's circular layout arranges
            // the rings by the links that join the clusters, around the root cluster.
            left += placeRing(ring, left, region.y, redraw) + MARGIN;
        }
    }

    /** Places one ring with its left and top sides at the given point; returns its width. */
    private float placeRing(List<Object> ring, float left, float top, boolean redraw) {
        Object center = null;
        float nodeSize = 0;
        for (Object node : ring) {
            IlvRect box = getGraphModel().boundingBox(node);
            nodeSize = Math.max(nodeSize, Math.max(box.width, box.height));
            if (center == null && isStarCenter((IlvGraphic) node)) {
                center = node;
            }
        }
        List<Object> onRing = new ArrayList<>(ring);
        onRing.remove(center);
        int n = onRing.size();
        float radius = n <= 1 ? nodeSize : (float) ((nodeSize + MARGIN) / (2 * Math.sin(Math.PI / n)));
        float cx = left + radius + nodeSize / 2;
        float cy = top + radius + nodeSize / 2;
        for (int i = 0; i < n; i++) {
            double angle = 2 * Math.PI * i / n;
            moveCenter(onRing.get(i), cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), redraw);
        }
        if (center != null) {
            moveCenter(center, cx, cy, redraw);
        }
        return 2 * radius + nodeSize;
    }

    private void moveCenter(Object node, float x, float y, boolean redraw) {
        IlvRect box = getGraphModel().boundingBox(node);
        getGraphModel().moveNode(node, x - box.width / 2, y - box.height / 2, redraw);
    }
}
