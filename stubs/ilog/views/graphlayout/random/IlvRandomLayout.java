// Stand-in of the graphics library class ilog.views.graphlayout.random.IlvRandomLayout, written from the project's callers.
package ilog.views.graphlayout.random;

import ilog.views.IlvRect;
import ilog.views.graphlayout.IlvGraphLayout;

import java.util.Random;

/** Places the nodes at random inside the layout region. */
public class IlvRandomLayout extends IlvGraphLayout {

    private final Random random = new Random();

    public IlvRandomLayout() {
    }

    @Override
    public boolean supportsLayoutRegion() {
        return true;
    }

    @Override
    public boolean supportsPreserveFixedNodes() {
        return true;
    }

    @Override
    protected void layout(boolean redraw) {
        IlvRect region = getCalcLayoutRegion();
        for (Object node : getMovableNodes()) {
            IlvRect box = getGraphModel().boundingBox(node);
            float x = region.x + random.nextFloat() * Math.max(0, region.width - box.width);
            float y = region.y + random.nextFloat() * Math.max(0, region.height - box.height);
            getGraphModel().moveNode(node, x, y, redraw);
        }
    }
}
