/*
 * Stand-in of the graphics library class ilog.views.IlvGraphic, written from the project's
 * callers (ilog/views/composer, GraphicsViewerFrame). The base of all graphic objects: it
 * keeps its bag, its properties and named properties; shapes are kept by the subclasses.
 */
package ilog.views;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class IlvGraphic implements IlvPersistentObject, Cloneable {
    private transient IlvGraphicBag graphicBag;
    private Map<String, Object> properties = new HashMap<>();
    Map<String, IlvNamedProperty> namedProperties = new HashMap<>();
    protected Color foreground = Color.black;
    protected Color background = Color.white;
    protected boolean fillOn = true;
    protected boolean strokeOn = true;

    public IlvGraphicBag getGraphicBag() {
        return graphicBag;
    }

    /** Called by the bag that adds or removes this graphic. */
    void setGraphicBag(IlvGraphicBag bag) {
        graphicBag = bag;
    }

    /** The bounding box in manager coordinates transformed by t (none when t is null). */
    public IlvRect boundingBox(IlvTransformer t) {
        return new IlvRect();
    }

    public IlvRect boundingBox() {
        return boundingBox(null);
    }

    /** Applies t to the shape; the subclasses that have a shape override it. */
    public void applyTransform(IlvTransformer t) {
    }

    public void translate(float dx, float dy) {
        IlvTransformer t = new IlvTransformer();
        t.setValues(1, 0, 0, 1, dx, dy);
        applyTransform(t);
    }

    /** Moves the graphic so that the top-left corner of its bounding box is at p. */
    public void move(IlvPoint p) {
        IlvRect r = boundingBox();
        translate(p.x - r.x, p.y - r.y);
    }

    /** Rotates by angle degrees around center. */
    public void rotate(IlvPoint center, double angle) {
        IlvTransformer t = new IlvTransformer();
        t.rotate(center.x, center.y, angle);
        applyTransform(t);
    }

    /** A copy of this graphic, not in any bag, with its own property tables. */
    public IlvGraphic copy() {
        try {
            IlvGraphic g = (IlvGraphic) clone();
            g.graphicBag = null;
            g.properties = new HashMap<>(properties);
            g.namedProperties = new HashMap<>(namedProperties);
            return g;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public IlvSelection makeSelection() {
        return new IlvDrawSelection(this);
    }

    /** Asks the views of the manager holding this graphic to redraw. */
    public void reDraw() {
        if (graphicBag instanceof IlvManager) {
            ((IlvManager) graphicBag).reDrawViews();
        }
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public void removeProperty(String key) {
        properties.remove(key);
    }

    public IlvNamedProperty getNamedProperty(String name) {
        return namedProperties.get(name);
    }

    public void setNamedProperty(IlvNamedProperty property) {
        namedProperties.put(property.getName(), property);
    }

    public void removeNamedProperty(String name) {
        namedProperties.remove(name);
    }

    public void setForeground(Color color) {
        foreground = color;
    }

    public void setBackground(Color color) {
        background = color;
    }

    public void setFillOn(boolean on) {
        fillOn = on;
    }

    public void setStrokeOn(boolean on) {
        strokeOn = on;
    }
}
