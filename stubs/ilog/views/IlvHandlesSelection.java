/*
 * Stand-in of the graphics library class ilog.views.IlvHandlesSelection, written from the
 * project's callers (ilog/views/composer). A selection drawn as handles on the object.
 */
package ilog.views;

import java.awt.Color;

public class IlvHandlesSelection extends IlvSelection {
    private Color handlesColor = Color.black;
    private float handlesSize = 3;
    private int handlesShape;

    public IlvHandlesSelection(IlvGraphic object) {
        super(object);
    }

    public Color getHandlesColor() {
        return handlesColor;
    }

    public void setHandlesColor(Color color) {
        handlesColor = color;
    }

    public float getHandlesSize() {
        return handlesSize;
    }

    public int getHandlesShape() {
        return handlesShape;
    }
}
