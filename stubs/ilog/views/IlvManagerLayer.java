/*
 * Stand-in of the graphics library class ilog.views.IlvManagerLayer, written from the
 * project's callers (ilog/views/composer). One layer of a manager: its graphics in drawing
 * order, its name and its visible, selectable and alpha settings.
 */
package ilog.views;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IlvManagerLayer implements Serializable {
    final List<IlvGraphic> graphics = new ArrayList<>();
    int index;
    String name;
    boolean visible = true;
    boolean selectable = true;
    private float alpha = 1;

    IlvManagerLayer(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public double getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
