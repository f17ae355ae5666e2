// Stand-in of the graphics library class ilog.views.graphlayout.IlvLayoutGraphicFilter, written from the project's callers.
package ilog.views.graphlayout;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicFilter;

/** Tells which nodes and links of a grapher adapter take part in a layout. This one accepts all. */
public class IlvLayoutGraphicFilter implements IlvGraphicFilter {

    private IlvGrapherAdapter adapter;

    public IlvLayoutGraphicFilter() {
    }

    public boolean accept(IlvGraphic graphic) {
        return true;
    }

    public IlvGrapherAdapter getGrapherAdapter() {
        return adapter;
    }

    void setGrapherAdapter(IlvGrapherAdapter adapter) {
        this.adapter = adapter;
    }
}
