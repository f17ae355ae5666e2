/*
 * Stand-in of the graphics library interface ilog.views.IlvPolyPointsInterface, written from
 * the project's callers (ilog/views/composer). A graphic defined by a list of points.
 */
package ilog.views;

public interface IlvPolyPointsInterface {
    int getPointsCardinal();

    /** Point index, transformed by t when not null. */
    IlvPoint getPointAt(int index, IlvTransformer t);

    /** Inserts a point at index, (x, y) in the coordinates of t. */
    void insertPoint(int index, float x, float y, IlvTransformer t);

    void movePoint(int index, float x, float y, IlvTransformer t);

    void removePoint(int index, IlvTransformer t);

    IlvGraphicBag getGraphicBag();
}
