/*
 * Stand-in of the graphics library interface ilog.views.IlvLabelInterface, written from the
 * project's callers (ilog/views/composer).
 */
package ilog.views;

public interface IlvLabelInterface {
    String getLabel();
    void setLabel(String label);
}
