// Stand-in of the graphics library class ilog.views.graphlayout.hierarchical.IlvNodeGroup, written from the project's callers.
package ilog.views.graphlayout.hierarchical;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A group of nodes a hierarchical constraint applies to. */
public class IlvNodeGroup {

    private final List<Object> nodes;

    public IlvNodeGroup(Collection<?> nodes) {
        this.nodes = new ArrayList<>(nodes);
    }

    public List<Object> getNodes() {
        return new ArrayList<>(nodes);
    }

    public int size() {
        return nodes.size();
    }
}
