// Stand-in of the graphics library class ilog.views.graphlayout.IlvGraphLayoutUtil, written from the project's callers.
package ilog.views.graphlayout;

import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;

import java.awt.geom.Line2D;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Measures of a laid-out graph: overlaps, crossings, bends and connectivity. */
public final class IlvGraphLayoutUtil {

    private IlvGraphLayoutUtil() {
    }

    private static List<Object> nodes(IlvGrapherAdapter adapter) {
        return Collections.list(adapter.getNodes());
    }

    private static List<Object> links(IlvGrapherAdapter adapter) {
        return Collections.list(adapter.getLinks());
    }

    private static List<Line2D> segments(IlvGrapherAdapter adapter, Object link) {
        IlvPoint[] points = ((IlvLinkImage) link).getLinkPoints(adapter.getReferenceTransformer());
        List<Line2D> result = new ArrayList<>();
        for (int i = 0; points != null && i + 1 < points.length; i++) {
            result.add(new Line2D.Float(points[i], points[i + 1]));
        }
        return result;
    }

    /** Counts the pairs of nodes whose boxes overlap. */
    public static int ComputeNumberOfNodeOverlaps(IlvGrapherAdapter adapter) {
        List<Object> nodes = nodes(adapter);
        int count = 0;
        for (int i = 0; i < nodes.size(); i++) {
            IlvRect a = adapter.boundingBox(nodes.get(i));
            for (int j = i + 1; j < nodes.size(); j++) {
                if (a.intersects(adapter.boundingBox(nodes.get(j)))) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Counts the (node, link) pairs where the link passes over a node it does not end at. */
    public static int ComputeNumberOfNodeLinkOverlaps(IlvGrapherAdapter adapter) {
        List<Object> nodes = nodes(adapter);
        int count = 0;
        for (Object link : links(adapter)) {
            List<Line2D> segments = segments(adapter, link);
            for (Object node : nodes) {
                if (node == adapter.getFrom(link) || node == adapter.getTo(link)) {
                    continue;
                }
                IlvRect box = adapter.boundingBox(node);
                for (Line2D s : segments) {
                    if (box.intersectsLine(s)) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /** Counts the pairs of links with collinear segments that share a stretch. */
    public static int ComputeNumberOfLinkOverlaps(IlvGrapherAdapter adapter) {
        return countLinkPairs(adapter, true);
    }

    /** Counts the pairs of links whose segments cross. */
    public static int ComputeNumberOfLinkCrossings(IlvGrapherAdapter adapter) {
        return countLinkPairs(adapter, false);
    }

    private static int countLinkPairs(IlvGrapherAdapter adapter, boolean overlaps) {
        List<Object> links = links(adapter);
        List<List<Line2D>> segments = new ArrayList<>();
        for (Object link : links) {
            segments.add(segments(adapter, link));
        }
        int count = 0;
        for (int i = 0; i < links.size(); i++) {
            for (int j = i + 1; j < links.size(); j++) {
                if (anyPair(segments.get(i), segments.get(j), overlaps)) {
                    count++;
                }
            }
        }
        return count;
    }

    private static boolean anyPair(List<Line2D> a, List<Line2D> b, boolean overlaps) {
        for (Line2D s : a) {
            for (Line2D t : b) {
                boolean collinear = s.ptLineDist(t.getP1()) < 1e-3 && s.ptLineDist(t.getP2()) < 1e-3;
                if (overlaps && collinear && (s.ptSegDist(t.getP1()) < 1e-3 || s.ptSegDist(t.getP2()) < 1e-3
                        || t.ptSegDist(s.getP1()) < 1e-3) && !sharesOnlyEnd(s, t)) {
                    return true;
                }
                if (!overlaps && !collinear && s.intersectsLine(t) && !sharesOnlyEnd(s, t)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean sharesOnlyEnd(Line2D s, Line2D t) {
        return s.getP1().equals(t.getP1()) || s.getP1().equals(t.getP2())
            || s.getP2().equals(t.getP1()) || s.getP2().equals(t.getP2());
    }

    /** Counts the bends of all links: the points between their two ends. */
    public static int ComputeNumberOfLinkBends(IlvGrapherAdapter adapter) {
        int count = 0;
        for (Object link : links(adapter)) {
            count += Math.max(0, segments(adapter, link).size() - 1);
        }
        return count;
    }

    /** Tells whether every node can be reached from every other one through links. */
    public static boolean IsConnected(IlvGrapherAdapter adapter) {
        List<Object> nodes = nodes(adapter);
        if (nodes.isEmpty()) {
            return true;
        }
        List<Object> links = links(adapter);
        Set<Object> reached = new HashSet<>();
        Deque<Object> todo = new ArrayDeque<>();
        todo.add(nodes.get(0));
        reached.add(nodes.get(0));
        while (!todo.isEmpty()) {
            Object node = todo.poll();
            for (Object link : links) {
                Object other = adapter.getFrom(link) == node ? adapter.getTo(link)
                    : adapter.getTo(link) == node ? adapter.getFrom(link) : null;
                if (other != null && reached.add(other)) {
                    todo.add(other);
                }
            }
        }
        return reached.containsAll(nodes);
    }

    /**
     * Replaces the links the exception found unfit for the layout. The layouts of this stand-in
     * accept every link, so there is nothing to replace.
     */
    public static void EnsureAppropriateLinks(IlvInappropriateLinkException exception) {
    }
}
