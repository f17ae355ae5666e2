package ilog.views.composer.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.graphic.IlvTextPath;
import ilog.views.interactor.IlvEditLabelInteractor;
import ilog.views.interactor.IlvLabeledObjectFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;

/**
 * This class enables the creation of a text just following
 * a path in the {@link ilog.views.composer.Composer}.
 *
 * @see ilog.views.graphic.IlvTextPath
 */
public class IlvEditTextPathInteractor
    extends IlvEditLabelInteractor implements IlvLabeledObjectFactory  {
    
    private static final long serialVersionUID = 7L;
    
    private IlvGeneralPath _old = null;


    public IlvEditTextPathInteractor() {
        super();
        setObjectFactory(this);
    }

    /*
     * Allows to support only IlvGeneralPath
     */
    protected boolean accept(IlvGraphic obj){
        return obj instanceof IlvGeneralPath;
    }

    /*
     * If the selected object is an IlvTextPath, returns its current text,
     * in the other cases returns "".
     */
    protected String getObjectLabel(IlvGraphic obj) {
        if(obj instanceof IlvTextPath)
            return ((IlvTextPath)obj).getLabel();
        else
            return "";
    }

    /*
     * Because only a monoline can follow a path
     */
    protected boolean supportMultiline(IlvGraphic obj) {
        return false;
    }

    /*
     * A bbox, centered under the last click of the mouse, and the 'normal' size
     */
    protected IlvRect getLabelBBox(IlvGraphic obj, IlvTransformer t) {
        // Called with null when the target is a plain path, so the stored path gives the label
        // position.
        if(obj == null)
            obj = _old;

        IlvRect r = super.getLabelBBox(obj, t);
        // Moves the box down by half its height and forces a height of 24 and a width of at least
        // 200, whatever the text's natural size.
        r.y += r.height/2;
        r.width = Math.max(200, r.width);
        r.height = 24;
        return r;
    }

    /*
     * If the selected object is not an IlvTextPath but an IlvGeneralPath
     */
    protected void editObject(IlvGraphic obj, IlvPoint coord) {
        // A plain path is kept in _old and editing starts as a new label, so createObject replaces
        // the path with a text path.
        if(obj == null || !(obj instanceof IlvTextPath)) {
            _old = (IlvGeneralPath)obj;
            obj = null;
        }
        super.editObject(obj, coord);
    }

    /*
     * The path is no more a simple IlvGeneralPath but it will draw a text
     * following my path-shape
     */
    protected void removePathObject(IlvGeneralPath path) {
        IlvManager bag = getManagerView().getManager();
        // Batches the redraw so removing the path repaints the views once.
        bag.initReDraws();
        bag.removeObject(path, true);
        bag.reDrawViews();
    }

    // ************ ILVLABELEDOBJECTFACTORY ****************
    
    public IlvGraphic createObject(IlvPoint pt,
                                   String label,
                                   Font font,
                                   Color color) {
        Shape shape;
        // Without a stored path the text follows a fixed curve rising 100 units up and to the
        // right of the click.
        if(_old == null)
            // arbitrary shape
            shape = new CubicCurve2D.Float(pt.x, pt.y, pt.x, pt.y-33, pt.x+100, pt.y-66, pt.x+100, pt.y-100);
        else {
            // take the shape of the previous selected IlvGeneralPath and create
            // the IlvTextPath from it
            shape = _old.getShape();
            // The original path is removed and _old cleared, so the next label does not reuse it.
            removePathObject(_old);
            _old = null;
        }
        IlvTextPath tp = new IlvTextPath(shape, label);
        // set all the desired properties
        tp.setAntialiasing(true);
        // The text colour is applied as the background.
        tp.setBackground(color);
        tp.setFont(font);
        return tp;
    }
}
