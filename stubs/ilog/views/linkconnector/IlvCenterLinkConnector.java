// Stand-in of the graphics library class ilog.views.linkconnector.IlvCenterLinkConnector, written from the project's callers.
package ilog.views.linkconnector;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkConnector;

/** Links meet the node at its centre. */
public class IlvCenterLinkConnector extends IlvLinkConnector {

    /** Makes the connector and attaches it to the node. */
    public IlvCenterLinkConnector(IlvGraphic node) {
        super(node);
    }
}
