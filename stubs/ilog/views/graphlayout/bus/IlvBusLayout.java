// Stand-in of the graphics library class ilog.views.graphlayout.bus.IlvBusLayout, written from the project's callers.
package ilog.views.graphlayout.bus;

import ilog.views.IlvGraphic;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.graphlayout.IlvGraphLayout;

/**
 * Places the nodes along a bus (a polyline node). This stand-in keeps the parameters and leaves
 * the nodes where they are.
 */
public class IlvBusLayout extends IlvGraphLayout {

    public IlvBusLayout() {
    }

    public IlvPolyPointsInterface getBus() {
        return (IlvPolyPointsInterface) parameter("Bus");
    }

    public int getGlobalVerticalAlignment() {
        return intParameter(0, "GlobalVerticalAlignment");
    }

    public int getVerticalAlignment(IlvGraphic graphic) {
        return intParameter(getGlobalVerticalAlignment(), "VerticalAlignment", graphic);
    }

    public void setBus(IlvPolyPointsInterface polyPointsInterface) {
        setParameter(polyPointsInterface, "Bus");
    }

    public void setGlobalVerticalAlignment(int value) {
        setParameter(value, "GlobalVerticalAlignment");
    }

    public void setVerticalAlignment(IlvGraphic graphic, int value) {
        setParameter(value, "VerticalAlignment", graphic);
    }
}
