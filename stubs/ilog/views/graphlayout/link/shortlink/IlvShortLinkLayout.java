// Stand-in of the graphics library class ilog.views.graphlayout.link.shortlink.IlvShortLinkLayout, written from the project's callers.
package ilog.views.graphlayout.link.shortlink;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;

/** Routes links with short orthogonal paths; keeps the connector style, globally and per node. */
public class IlvShortLinkLayout extends IlvGraphLayout {

    public int getGlobalConnectorStyle() {
        return intParameter(0, "GlobalConnectorStyle");
    }

    public void setGlobalConnectorStyle(int style) {
        setParameter(style, "GlobalConnectorStyle");
    }

    public int getConnectorStyle(IlvGraphic node) {
        return intParameter(getGlobalConnectorStyle(), "ConnectorStyle", node);
    }

    public void setConnectorStyle(IlvGraphic node, int style) {
        setParameter(style, "ConnectorStyle", node);
    }
}
