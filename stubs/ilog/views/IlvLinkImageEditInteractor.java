/*
 * Stand-in of the graphics library class ilog.views.IlvLinkImageEditInteractor, written from
 * the project's callers (ilog/views/composer). Edits the intermediate points of a link.
 */
package ilog.views;

public class IlvLinkImageEditInteractor extends IlvPolyPointsEdition {
    public IlvLinkImageEditInteractor() {
    }
}
