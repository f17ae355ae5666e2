/*
 * Stand-in of the graphics library class ilog.views.IlvGrid, written from the project's
 * callers (ilog/views/composer). The grid of a view: color, origin, spacing, and whether it
 * is shown and whether it snaps.
 */
package ilog.views;

import java.awt.Color;

public class IlvGrid {
    private final Color color;
    private IlvPoint origin;
    private float horizontalSpacing;
    private float verticalSpacing;
    private boolean visible;
    private boolean active;

    public IlvGrid(Color color, IlvPoint origin, int horizontalSpacing, int verticalSpacing, boolean visible,
                   boolean active) {
        this.color = color;
        this.origin = origin;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.visible = visible;
        this.active = active;
    }

    public IlvPoint getOrigin() {
        return origin;
    }

    public void setOrigin(IlvPoint origin) {
        this.origin = origin;
    }

    public float getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public void setHorizontalSpacing(float spacing) {
        horizontalSpacing = spacing;
    }

    public float getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(float spacing) {
        verticalSpacing = spacing;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
