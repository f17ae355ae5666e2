// Stand-in of the graphics library class ilog.views.linkconnector.IlvFreeLinkConnector, written from the project's callers.
package ilog.views.linkconnector;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkConnector;

/** Links meet the node where they were connected. */
public class IlvFreeLinkConnector extends IlvLinkConnector {

    /** Makes the connector and attaches it to the node. */
    public IlvFreeLinkConnector(IlvGraphic node) {
        super(node);
    }
}
