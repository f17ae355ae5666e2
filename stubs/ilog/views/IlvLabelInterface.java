/*
 * Stand-in of the graphics library interface ilog.views.IlvLabelInterface, written from the
 * project's callers (ilog/views/composer, GraphicsViewerFrame, ButtonControlUI).
 */
package ilog.views;

public interface IlvLabelInterface {
    String getLabel();
    void setLabel(String str);
}
