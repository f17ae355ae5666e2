/*
 * Undoable removal of one graphic; it must be built while the graphic is still in its bag, since
 * the bag, layer, node or link status and a link's connection points are read then. Each deleted
 * grapher node stores this edit on itself under a private property. Undoing a link first re-adds
 * any of its end nodes that carry such an edit and are no longer managed, then restores the link's
 * end points and re-adds it. Redo removes the graphic again and re-marks nodes, turning an
 * IllegalArgumentException into CannotRedoException.
 */
package ilog.views.composer.undo;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.composer.Composer;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable delete edit.
 */
public class UndoableDeleteEdit
    extends I18NUndoableEdit
{
    private static final long serialVersionUID = 7L;
    
    private IlvGraphicBag bag;
    private IlvGraphic graphic;
    private boolean link = false;
    private boolean node = false;
    /**
     * Stays -1 when the bag is not an IlvManager; undo then falls back to the bag's own addObject.
     */
    private int layer = -1;
    private IlvPoint[] endPoints = null;

    /**
     * Property key linking a deleted node to its edit, so the undo of an attached link can find
     * the node's bag and layer and restore it first.
     */
    private static final String DELETE_EDIT = "__ComposerDeleteEdit";

    /**
     * Creates an object that allows to undo the removal of
     * <code>graphic</code>. 
     * @param graphic the deleted object.
     */
    public UndoableDeleteEdit(IlvGraphic graphic) {
        this.graphic = graphic;
        bag = graphic.getGraphicBag();
        
        if (bag instanceof IlvGrapher) {
            IlvGrapher grapher = (IlvGrapher)bag;
            node = grapher.isNode(graphic);
            link = grapher.isLink(graphic);

            // Connection points are saved only for IlvLinkImage links, so they can be moved back
            // onto the link's first and last points in undo.
            if (link && graphic instanceof IlvLinkImage) {
                IlvLinkImage image = (IlvLinkImage)graphic;
                endPoints = new IlvPoint[2];
                endPoints[0] = new IlvPoint();
                endPoints[1] = new IlvPoint();
                image.getConnectionPoints(endPoints[0], endPoints[1], null);
            } 

            if (node)
                graphic.setProperty(DELETE_EDIT, this);
        }
        if (bag instanceof IlvManager) {
            IlvManager manager = (IlvManager)bag;
            layer = manager.getLayer(graphic);
        }
    }

    @Override
    public void undo()
        throws CannotUndoException {
        super.undo();
        if (link) {
            IlvGrapher grapher = (IlvGrapher)bag;
            IlvLinkImage image = (IlvLinkImage)graphic;
            IlvGraphic nodeGraphic = image.getFrom();
            UndoableDeleteEdit nodeEdit =
                (UndoableDeleteEdit)nodeGraphic.getProperty(DELETE_EDIT);

            // A node is re-added only while its grapher no longer manages it; clearing the
            // property afterwards marks it restored, so the node's own undo skips re-adding it.
            if (nodeEdit != null &&
                !((IlvGrapher)nodeEdit.bag).isManaged(nodeGraphic)) {
                ((IlvGrapher)nodeEdit.bag).addNode(nodeGraphic,
                                                   nodeEdit.layer, true);
                nodeGraphic.setProperty(DELETE_EDIT, null);
            }

            nodeGraphic = image.getTo();
            nodeEdit =
                (UndoableDeleteEdit)nodeGraphic.getProperty(DELETE_EDIT);
            if (nodeEdit != null &&
                !((IlvGrapher)nodeEdit.bag).isManaged(nodeGraphic)) {
                ((IlvGrapher)nodeEdit.bag).addNode(nodeGraphic,
                                                   nodeEdit.layer, true);
                nodeGraphic.setProperty(DELETE_EDIT, null);
            }

            // The end points are restored before addLink: for a link with 4 points, n is 3, so
            // points 0 and 3 are moved.
            int n = image.getPointsCardinal() - 1;
            image.movePoint(0, endPoints[0].x, endPoints[0].y, null);
            image.movePoint(n, endPoints[1].x, endPoints[1].y, null);
            grapher.addLink(image, layer, true);

        } else if (node) {
            // Skipped when a link's undo has already put this node back.
            if (!((IlvGrapher)bag).isManaged(graphic)) {
                ((IlvGrapher)bag).addNode(graphic, layer, true);
                graphic.setProperty(DELETE_EDIT, null);
            }
        } else {
            if (layer != -1)
                ((IlvManager)bag).addObject(graphic, layer, true);
            else
                bag.addObject(graphic, true);
        }
    }

    @Override
    public void redo()
        throws CannotRedoException {
        super.redo();
        try {
            // A node is marked again so a later link undo can find it; removal is skipped if the
            // manager no longer manages the graphic.
            if (bag instanceof IlvManager) {
                if (node) {
                    graphic.setProperty(DELETE_EDIT, this);
                }
                if (((IlvManager)bag).isManaged(graphic))
                    bag.removeObject(graphic, true);
            } else {
                bag.removeObject(graphic, true);
            }
        } catch (IllegalArgumentException ex) {
            throw new CannotRedoException();
        }
    }

    @Override
    public String getPresentationName() {
        return Composer.CONTEXT.getString("delete");
    }
}
