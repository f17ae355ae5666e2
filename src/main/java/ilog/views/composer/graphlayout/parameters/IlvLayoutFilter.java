/*
 * Decides which graphics take part in a layout. Only objects carrying the
 * _Composer_toBeAcceptedProperty property pass. A link passes only if both of its visible end
 * graphics are nodes of the graph model for their graphic bag.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvGrapherAdapter;
import ilog.views.graphlayout.IlvLayoutGraphicFilter;

public class IlvLayoutFilter extends IlvLayoutGraphicFilter
{
    public boolean accept(IlvGraphic obj)
    {
        // Any non-null value counts; the value itself is never examined.
        final Object prop = obj.getProperty("_Composer_toBeAcceptedProperty");
        if (prop == null) return false;

        if (obj instanceof IlvLinkImage) {
            IlvLinkImage link = (IlvLinkImage) obj;
            IlvGraphModel fromModel;
            IlvGraphModel toModel;
            IlvGrapherAdapter adapter = getGrapherAdapter();
            IlvGraphic from = link.getVisibleFrom();
            IlvGraphic to = link.getVisibleTo();
            // An end in the link's own bag is checked against the adapter itself. An end in
            // another bag is checked against the model the adapter returns for that bag.
            if (from.getGraphicBag() == link.getGraphicBag())
                fromModel = adapter;
            else
                fromModel = adapter.getGraphModel(from.getGraphicBag());
            if (to.getGraphicBag() == link.getGraphicBag()) {
                toModel = adapter;
            } else {
                toModel = adapter.getGraphModel(to.getGraphicBag());
            }
            return (fromModel.isNode(from) && toModel.isNode(to));
        } else
            return true;
    }
}
