/*
 * Stand-in of the graphics library interface ilog.views.IlvGraphicBag, written from the
 * project's callers (ilog/views/composer). A container of graphics.
 */
package ilog.views;

public interface IlvGraphicBag {
    void addObject(IlvGraphic g, boolean redraw);

    void removeObject(IlvGraphic g, boolean redraw);

    void applyToObject(IlvGraphic g, IlvApplyObject f, Object arg, boolean redraw);

    IlvGraphicBag getGraphicBag();
}
