// Stand-in of the graphics library class ilog.views.graphlayout.circular.IlvClusterInfoProperty, written from the project's callers.
package ilog.views.graphlayout.circular;

import ilog.views.IlvNamedProperty;

/** The cluster data of a node of the circular layout, kept with the node as a named property. */
public class IlvClusterInfoProperty extends IlvNamedProperty {

    public static final String NAME = "__ilvClusterInfo";

    private final IlvClusterId[] clusterIds;
    private final int[] indexes;
    private final boolean starCenter;

    public IlvClusterInfoProperty(IlvClusterId[] clusterIds, int[] indexes, boolean starCenter) {
        super(NAME);
        this.clusterIds = clusterIds.clone();
        this.indexes = indexes.clone();
        this.starCenter = starCenter;
    }

    public IlvClusterId[] getClusterIds() {
        return clusterIds.clone();
    }

    public int[] getIndexes() {
        return indexes.clone();
    }

    public boolean isStarCenter() {
        return starCenter;
    }
}
