/*
 * Stand-in of the graphics library interface ilog.views.IlvSelectionFactory, written from the
 * project's callers (ilog/views/composer). Makes the selection object of a graphic.
 */
package ilog.views;

public interface IlvSelectionFactory {
    IlvSelection makeSelection(IlvGraphic obj);
}
