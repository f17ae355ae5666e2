package ilog.views.composer.undo;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.composer.Composer;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * This class is used to make and unmake object.
 */
public class UndoableMakeEdit extends I18NUndoableEdit {
	private static final long serialVersionUID = 7L;
	private IlvGraphic graphic;
	private IlvGraphicBag bag;
	private boolean link = false;
	private boolean node = false;
	private int layer = -1;
	
	/**
	* Creates a new item for the aGraphic object.
	* @param aGraphic A graphic object.
	*/
	public UndoableMakeEdit(IlvGraphic aGraphic) {
		graphic = aGraphic;
	}

	/**
	* Undoes the last Undoable operation.
	*/
	public void undo() throws CannotUndoException {
		super.undo();
		try {
			// The bag, layer and node or link status are captured on undo, just before removal, so
			// redo can restore them.
			bag = graphic.getGraphicBag();
			if(bag != null) {
				if(bag instanceof IlvManager)
					layer = ((IlvManager)bag).getLayer(graphic);
				if(bag instanceof IlvGrapher) {
					node = ((IlvGrapher)bag).isNode(graphic);
					link = ((IlvGrapher)bag).isLink(graphic);
				}
				else {
					node = false;
					link = false;
				}
				// An IllegalArgumentException from removal is reported as CannotUndoException.
				bag.removeObject(graphic,true);
			}
			else
				throw new CannotUndoException();
		}
		catch (IllegalArgumentException ex) {
			throw new CannotUndoException();
		}
	}
	
	/**
	* Redoes the last Undoable operation undone.
	*/
	public void redo() throws CannotRedoException {
		super.redo();
		// bag stays null until a successful undo, so redo before undo fails.
		if(bag != null) {
			// Links and nodes are re-added to the grapher; other objects go back to their recorded
			// layer when it is known.
			if(link)
				((IlvGrapher)bag).addLink((IlvLinkImage)graphic,layer,true);	
			else if(node)
				((IlvGrapher)bag).addNode(graphic,layer,true);
			else if(layer != -1)
				((IlvManager)bag).addObject(graphic,layer,true);
			else
				bag.addObject(graphic,true);
		}
		else
			throw new CannotRedoException();
	}

	/**
	* Get the name of the operation made undoable.
	* @return The name of the operation made undoable.
	*/
	public String getPresentationName() {
	    return Composer.CONTEXT.getString("make");
	}
}
