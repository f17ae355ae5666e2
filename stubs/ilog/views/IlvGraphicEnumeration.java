/*
 * Stand-in of the graphics library interface ilog.views.IlvGraphicEnumeration, written from the
 * project's callers (ilog/views/composer, GraphicsViewerFrame).
 */
package ilog.views;

public interface IlvGraphicEnumeration {
    boolean hasMoreElements();
    IlvGraphic nextElement();
}
