// Stand-in of the graphics library class ilog.views.graphlayout.grid.IlvGridLayout, written from the project's callers.
package ilog.views.graphlayout.grid;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.graphlayout.IlvGraphLayout;

import java.util.List;

/**
 * Places the nodes in the cells of a square grid, row by row, from the top-left corner of the
 * layout region. Each node sits in its cell as its alignment says.
 */
public class IlvGridLayout extends IlvGraphLayout {

    public static final int CENTER = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int TOP = 3;
    public static final int BOTTOM = 4;

    private static final float MARGIN = 20;

    public IlvGridLayout() {
    }

    @Override
    public boolean supportsLayoutRegion() {
        return true;
    }

    @Override
    public boolean supportsPreserveFixedNodes() {
        return true;
    }

    public int getGlobalHorizontalAlignment() {
        return intParameter(CENTER, "GlobalHorizontalAlignment");
    }

    public void setGlobalHorizontalAlignment(int alignment) {
        setParameter(alignment, "GlobalHorizontalAlignment");
    }

    public int getGlobalVerticalAlignment() {
        return intParameter(CENTER, "GlobalVerticalAlignment");
    }

    public void setGlobalVerticalAlignment(int alignment) {
        setParameter(alignment, "GlobalVerticalAlignment");
    }

    public int getHorizontalAlignment(IlvGraphic node) {
        return intParameter(getGlobalHorizontalAlignment(), "HorizontalAlignment", node);
    }

    public void setHorizontalAlignment(IlvGraphic node, int alignment) {
        setParameter(alignment, "HorizontalAlignment", node);
    }

    public int getVerticalAlignment(IlvGraphic node) {
        return intParameter(getGlobalVerticalAlignment(), "VerticalAlignment", node);
    }

    public void setVerticalAlignment(IlvGraphic node, int alignment) {
        setParameter(alignment, "VerticalAlignment", node);
    }

    @Override
    protected void layout(boolean redraw) {
        List<Object> nodes = getMovableNodes();
        if (nodes.isEmpty()) {
            return;
        }
        float cellWidth = 0;
        float cellHeight = 0;
        for (Object node : nodes) {
            IlvRect box = getGraphModel().boundingBox(node);
            cellWidth = Math.max(cellWidth, box.width + MARGIN);
            cellHeight = Math.max(cellHeight, box.height + MARGIN);
        }
        // The column count here is always ceil(sqrt(n)), so 5 nodes give 3 columns and 2 rows.
        // Each cell is as large as the biggest node plus the fixed 20. The library instead spaces
        // its grid by grid offsets and margins that can be set on the layout.
        int columns = (int) Math.ceil(Math.sqrt(nodes.size()));
        IlvRect region = getCalcLayoutRegion();
        for (int i = 0; i < nodes.size(); i++) {
            Object node = nodes.get(i);
            IlvRect box = getGraphModel().boundingBox(node);
            float x = region.x + (i % columns) * cellWidth + offset(cellWidth - box.width,
                node instanceof IlvGraphic ? getHorizontalAlignment((IlvGraphic) node) : CENTER);
            float y = region.y + (i / columns) * cellHeight + offset(cellHeight - box.height,
                node instanceof IlvGraphic ? getVerticalAlignment((IlvGraphic) node) : CENTER);
            getGraphModel().moveNode(node, x, y, redraw);
        }
    }

    private static float offset(float free, int alignment) {
        return alignment == LEFT || alignment == TOP ? 0
            : alignment == RIGHT || alignment == BOTTOM ? free : free / 2;
    }
}
