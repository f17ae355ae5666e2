/*
 * Stand-in of the graphics library interface ilog.views.IlvGraphicFilter, written from the
 * project's callers (ilog/views/composer).
 */
package ilog.views;

public interface IlvGraphicFilter {
    boolean accept(IlvGraphic graphic);
}
