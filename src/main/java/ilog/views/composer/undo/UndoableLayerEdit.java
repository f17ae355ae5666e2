package ilog.views.composer.undo;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvGraphicVector;
import ilog.views.IlvManager;
import ilog.views.composer.Composer;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * This class is used to undo the layers actions.
 */
public class UndoableLayerEdit extends 	I18NUndoableEdit {
	private static final long serialVersionUID = 7L;
	private IlvManager manager;
	private IlvGraphicVector elements = new IlvGraphicVector(10);
	private int[]            layers;
	private int newlayer;
	
	/**
	* Creates a new item for an enumeration of grapchic objects.
	* @param ge An enumeration 
	*/
	public UndoableLayerEdit(IlvGraphicEnumeration ge, IlvManager manager) {
		this.manager = manager;
		while(ge.hasMoreElements()) {
			IlvGraphic elem = (IlvGraphic)ge.nextElement();
			elements.addElement(elem);
		}
		
		// layers[i] holds the original layer of elements.elementAt(i); both keep the enumeration
		// order.
		layers = new int[elements.size()];
		
		for(int i=0;i<elements.size();i++) {
			layers[i] = manager.getLayer(elements.elementAt(i));
		}
	}
	
	/**
	* End this Undoable operation.
	*/
	public UndoableLayerEdit end() {
		// The new layer is read from the first element only, so all elements must have moved to
		// one layer; an empty enumeration makes this index fail.
		newlayer = manager.getLayer(elements.elementAt(0));
		return this;
	}
		
	
	/**
	* Undoes the last Undoable operation.
	*/
	public void undo() throws CannotUndoException {		
		super.undo();
		try {
			manager.initReDraws();
			manager.setContentsAdjusting(true);
			// Each element goes back to its own recorded layer, while redo puts all of them on
			// newlayer.
			for(int i=0;i<elements.size();i++) {
				manager.setLayer(elements.elementAt(i),layers[i],true);
			}
		} catch (Exception e) {
		    throw new CannotUndoException();
		}
		
		finally {
			manager.setContentsAdjusting(false);
			manager.reDrawViews();
		}
	}

	/**
	* Redoes the last Undoable operation undone.
	*/
	public void redo() throws CannotRedoException {
		super.redo();
		try {
			manager.initReDraws();
			manager.setContentsAdjusting(true);
			for(int i=0;i<elements.size();i++)
				manager.setLayer(elements.elementAt(i),newlayer,true);
		} catch (Exception e) {
			throw new CannotRedoException();
		}
		
		finally {
			manager.setContentsAdjusting(false);
			manager.reDrawViews();
		}
	}

	/**
	* Get the name of the operation made undoable.
	* @return The name of the operation made undoable.
	*/
	public String getPresentationName() {
		return Composer.CONTEXT.getString("layer");
	}
}
