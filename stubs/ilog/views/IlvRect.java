/*
 * Stand-in of the graphics library class ilog.views.IlvRect, written from the
 * project's callers (ilog/views/composer, GraphicsViewerFrame). A float rectangle.
 */
package ilog.views;

import java.awt.geom.Rectangle2D;

public class IlvRect extends Rectangle2D.Float {
    public IlvRect() {
    }

    public IlvRect(float x, float y, float width, float height) {
        super(x, y, width, height);
    }

    public IlvRect(IlvRect r) {
        super(r.x, r.y, r.width, r.height);
    }

    public void reshape(float x, float y, float width, float height) {
        setRect(x, y, width, height);
    }

    public void resize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
    }

    /** Grows this rectangle to contain r. */
    public void add(IlvRect r) {
        if (r != null) {
            add((Rectangle2D) r);
        }
    }

    public int xFloor() {
        return (int) Math.floor(x);
    }

    public int yFloor() {
        return (int) Math.floor(y);
    }

    public int widthFloor() {
        return (int) Math.floor(width);
    }

    public int heightFloor() {
        return (int) Math.floor(height);
    }
}
