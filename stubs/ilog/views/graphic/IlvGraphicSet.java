/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvGraphicSet, written from the
 * project's callers (ilog/views/composer). A graphic made of other graphics.
 */
package ilog.views.graphic;

import ilog.views.GraphicBoxes;
import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvGraphicVector;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

public class IlvGraphicSet extends IlvGraphic implements IlvGraphicBag {
    private IlvGraphicVector objects = new IlvGraphicVector();

    public IlvGraphicSet() {
    }

    @Override
    public void addObject(IlvGraphic g, boolean redraw) {
        // Adding g does not make this set its graphic bag in this stub, whereas in the library the
        // added graphic's getGraphicBag returns the set.
        objects.addElement(g);
        if (redraw) {
            reDraw();
        }
    }

    @Override
    public void removeObject(IlvGraphic g, boolean redraw) {
        IlvGraphicVector kept = new IlvGraphicVector();
        for (IlvGraphicEnumeration e = objects.elements(); e.hasMoreElements();) {
            IlvGraphic o = e.nextElement();
            if (o != g) {
                kept.addElement(o);
            }
        }
        objects = kept;
        if (redraw) {
            reDraw();
        }
    }

    @Override
    public void applyToObject(IlvGraphic g, IlvApplyObject f, Object arg, boolean redraw) {
        f.apply(g, arg);
        if (redraw) {
            reDraw();
        }
    }

    public IlvGraphicEnumeration getObjects() {
        return objects.elements();
    }

    public int getCardinal() {
        return objects.size();
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        IlvRect box = null;
        for (IlvGraphicEnumeration e = objects.elements(); e.hasMoreElements();) {
            box = GraphicBoxes.union(box, e.nextElement().boundingBox(t));
        }
        return box == null ? new IlvRect() : box;
    }

    @Override
    public void applyTransform(IlvTransformer t) {
        for (IlvGraphicEnumeration e = objects.elements(); e.hasMoreElements();) {
            e.nextElement().applyTransform(t);
        }
    }
}
