/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvGraphicElement, written from the
 * project's callers (ilog/views/composer, GraphicsViewerFrame). The element of a group that is one graphic of the manager.
 */
package ilog.views.prototypes;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;
import java.util.WeakHashMap;

public class IlvGraphicElement extends IlvGroupElement {
    private static final Map<IlvGraphic, IlvGraphicElement> elements = new WeakHashMap<>();

    private IlvGraphic graphic;
    private int layer;
    private String interactor;

    public IlvGraphicElement(IlvGraphic graphic) {
        this(graphic, null);
    }

    public IlvGraphicElement(IlvGraphic graphic, String name) {
        super(name);
        setGraphic(graphic);
    }

    private void setGraphic(IlvGraphic g) {
        graphic = g;
        synchronized (elements) {
            elements.put(g, this);
        }
    }

    /** An element read from a file is the element of its graphic again. */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        setGraphic(graphic);
    }

    /** The element that holds graphic, or null. */
    public static IlvGraphicElement getElement(IlvGraphic graphic) {
        synchronized (elements) {
            return elements.get(graphic);
        }
    }

    public IlvGraphic getGraphic() {
        return graphic;
    }

    /** The manager layer the graphic goes to. */
    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    /** The class name of the object interactor of the graphic. */
    public String getInteractor() {
        return interactor;
    }

    public void setInteractor(String className) {
        interactor = className;
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        return graphic.boundingBox(t);
    }

    @Override
    public void move(float dx, float dy) {
        graphic.translate(dx, dy);
    }

    /** Detaches the element from its graphic. */
    public void dispose() {
        synchronized (elements) {
            elements.remove(graphic, this);
        }
    }

    /** A copy holding a copy of the graphic. */
    @Override
    public IlvGraphicElement copy() throws IlvValueException {
        IlvGraphicElement c = (IlvGraphicElement) super.copy();
        c.setGraphic(graphic.copy());
        return c;
    }
}
