// Stand-in of the graphics library class ilog.views.linkconnector.IlvClippingLinkConnector, written from the project's callers.
package ilog.views.linkconnector;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkConnector;

/** Links are clipped at the border of the node. */
public class IlvClippingLinkConnector extends IlvLinkConnector {

    /** Makes the connector and attaches it to the node. */
    public IlvClippingLinkConnector(IlvGraphic node) {
        super(node);
    }
}
