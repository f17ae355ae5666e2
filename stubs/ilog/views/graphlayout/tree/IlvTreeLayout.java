// Stand-in of the graphics library class ilog.views.graphlayout.tree.IlvTreeLayout, written from the project's callers.
package ilog.views.graphlayout.tree;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGrapherAdapter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lays a graph out as trees from their roots. This stand-in keeps the parameters and works out
 * the roots and the tree links; it leaves the nodes where they are.
 */
public class IlvTreeLayout extends IlvGraphLayout {

    private final Set<IlvGraphic> specRoots = new LinkedHashSet<>();

    public IlvTreeLayout() {
    }

    /** Makes the node a root of a tree. */
    public void setRoot(IlvGraphic node) {
        specRoots.add(node);
        setParametersUpToDate(false);
    }

    /** Sets how strongly the node is wanted as a root; a negative preference removes it as root. */
    public void setRootPreference(IlvGraphic node, int preference) {
        if (preference < 0) {
            specRoots.remove(node);
        }
        setParameter(preference, "RootPreference", node);
    }

    /** Returns the roots the user gave. */
    public Enumeration getSpecRoots() {
        return Collections.enumeration(new ArrayList<>(specRoots));
    }

    /** Returns the roots of the trees: the given ones, or else the nodes that no link points to. */
    public Enumeration getCalcRoots() {
        return Collections.enumeration(calcRoots());
    }

    private List<Object> calcRoots() {
        List<Object> roots = new ArrayList<>(specRoots);
        if (roots.isEmpty() && getGraphModel() instanceof IlvGrapherAdapter) {
            IlvGrapherAdapter model = (IlvGrapherAdapter) getGraphModel();
            Set<Object> targets = new HashSet<>();
            for (Object link : Collections.list(model.getLinks())) {
                targets.add(model.getTo(link));
            }
            for (Object node : Collections.list(model.getNodes())) {
                if (!targets.contains(node)) {
                    roots.add(node);
                }
            }
        }
        return roots;
    }

    /**
     * Splits the links into those of the trees, walked from the roots, and the others. Tree links
     * run from parent to child (forward) or from child to parent (backward).
     */
    private List<List<Object>> categorizeLinks() {
        List<Object> forward = new ArrayList<>();
        List<Object> backward = new ArrayList<>();
        List<Object> nonTree = new ArrayList<>();
        if (getGraphModel() instanceof IlvGrapherAdapter) {
            IlvGrapherAdapter model = (IlvGrapherAdapter) getGraphModel();
            List<Object> links = Collections.list(model.getLinks());
            Set<Object> reached = new HashSet<>(calcRoots());
            Deque<Object> todo = new ArrayDeque<>(reached);
            Set<Object> treeLinks = new HashSet<>();
            while (!todo.isEmpty()) {
                Object node = todo.poll();
                for (Object link : links) {
                    boolean out = model.getFrom(link) == node;
                    Object other = out ? model.getTo(link) : model.getTo(link) == node ? model.getFrom(link) : null;
                    if (other != null && !treeLinks.contains(link) && reached.add(other)) {
                        treeLinks.add(link);
                        (out ? forward : backward).add(link);
                        todo.add(other);
                    }
                }
            }
            for (Object link : links) {
                if (!treeLinks.contains(link)) {
                    nonTree.add(link);
                }
            }
        }
        return Arrays.asList(forward, backward, nonTree);
    }

    /**
     * These links are worked out anew on each call, whatever isCategorizingLinks says. The library
     * fills them only during a layout run with categorizing on.
     */
    public Enumeration getCalcForwardTreeLinks() {
        return Collections.enumeration(categorizeLinks().get(0));
    }

    public Enumeration getCalcBackwardTreeLinks() {
        return Collections.enumeration(categorizeLinks().get(1));
    }

    public Enumeration getCalcNonTreeLinks() {
        return Collections.enumeration(categorizeLinks().get(2));
    }

    public int getAlignment(IlvGraphic graphic) {
        return intParameter(getGlobalAlignment(), "Alignment", graphic);
    }

    public int getGlobalAlignment() {
        return intParameter(0, "GlobalAlignment");
    }

    public int getGlobalLinkStyle() {
        return intParameter(0, "GlobalLinkStyle");
    }

    public int getLinkStyle(IlvGraphic graphic) {
        return intParameter(getGlobalLinkStyle(), "LinkStyle", graphic);
    }

    public boolean isCategorizingLinks() {
        return booleanParameter(false, "CategorizingLinks");
    }

    public void setAlignment(IlvGraphic graphic, int value) {
        setParameter(value, "Alignment", graphic);
    }

    public void setCategorizingLinks(boolean flag) {
        setParameter(flag, "CategorizingLinks");
    }

    /** Asks that the two nodes be placed side by side, the first one east of the second. */
    public void setEastWestNeighboring(IlvGraphic eastNode, IlvGraphic westNode) {
        setParameter(westNode, "EastWestNeighboring", eastNode);
    }

    public void setGlobalAlignment(int value) {
        setParameter(value, "GlobalAlignment");
    }

    public void setGlobalLinkStyle(int value) {
        setParameter(value, "GlobalLinkStyle");
    }

    public void setLinkStyle(IlvGraphic graphic, int value) {
        setParameter(value, "LinkStyle", graphic);
    }

}
