package ilog.views.composer.undo;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvGraphicVector;
import ilog.views.IlvManager;
import ilog.views.composer.Composer;
import ilog.views.composer.util.IlvManagerUtil;
import ilog.views.graphic.IlvGraphicSet;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * A class to support ungrouping objects contained in a collection of
 * IlvGraphicSet or IlvManager.
 * <p>
 * The undo of the ungroup edit is to group again the objects contained in
 * each involved graphic set or manager.
 * 
 * 
 */
public class UndoableUnGroupEdit extends I18NUndoableEdit {

	private static final long serialVersionUID = 7L;

	private IlvManager manager;
	private IlvGraphicVector graphbags = new IlvGraphicVector(1);
	private boolean[] isNode;
	private IlvGraphicVector[] elements = null;

	public UndoableUnGroupEdit(IlvGraphicEnumeration gr, IlvManager manager) {

		this.manager = manager;
		while (gr.hasMoreElements()) {
			IlvGraphic graphic = gr.nextElement();
			// Only groups are kept; any other selected object is ignored by this edit.
			if (graphic instanceof IlvGraphicSet
					|| graphic instanceof IlvManager)
				graphbags.addElement(graphic);
		}

		// The isNode and elements arrays are indexed in parallel with graphbags.
		isNode = new boolean[graphbags.size()];
		elements = new IlvGraphicVector[graphbags.size()];

		IlvGrapher grapher = null;
		if (manager instanceof IlvGrapher)
			grapher = (IlvGrapher) manager;
		for (int i = 0; i < graphbags.size(); i++) {
			if (grapher != null)
				isNode[i] = grapher.isNode(graphbags.elementAt(i));
			else
				isNode[i] = false;
			elements[i] = new IlvGraphicVector(10);
			IlvGraphicEnumeration ge = null;
			if (graphbags.elementAt(i) instanceof IlvGraphicSet)
				ge = ((IlvGraphicSet) graphbags.elementAt(i)).getObjects();
			else
				ge = ((IlvManager) graphbags.elementAt(i)).getObjects();
			// The members are copied now because ungrouping empties the group, and undo needs this
			// list to rebuild it.
			while (ge.hasMoreElements())
				elements[i].addElement(ge.nextElement());
		}
	}

	/**
	 * Undoes the action.
	 * 
	 * @exception javax.swing.undo.CannotUndoException
	 *                if this edit can't be undone.
	 */
	public void undo() throws CannotUndoException {
		super.undo();
		try {
			manager.initReDraws();
			manager.setContentsAdjusting(true);

			for (int i = 0; i < graphbags.size(); i++) {

				// For each group, the selection is cleared and only its former members are
				// selected, because group() acts on the current selection.
				IlvGraphicEnumeration ge = (elements[i]).elements();
				// deselects all objects
				manager.deSelectAll(true);
				// selects the objects to put in group
				while (ge.hasMoreElements())
					manager.setSelected(ge.nextElement(), true, true);
				// then groups
				if (graphbags.elementAt(i) instanceof IlvGraphicSet)
					IlvManagerUtil.group(manager,
							(IlvGraphicSet) graphbags.elementAt(i), isNode[i]);
				else
					IlvManagerUtil.group(manager,
							(IlvManager) graphbags.elementAt(i), isNode[i]);
			}

		} catch (Exception e) {
			throw new CannotUndoException();
		} finally {
			manager.setContentsAdjusting(false);
			manager.reDrawViews();
		}
	}

	/**
	 * Executes the action.
	 * 
	 * @exception javax.swing.undo.CannotRedoException
	 *                if this edit can't be done. For example, if the redo()
	 *                method is called when this edit can't be redone again,
	 */
	public void redo() throws CannotRedoException {
		super.redo();

		try {
			manager.initReDraws();
			// Contents adjusting is reset in finally, so a failed ungroup still re-enables the
			// redraws.
			manager.setContentsAdjusting(true);

			for (int i = 0; i < graphbags.size(); i++)
				if (graphbags.elementAt(i) instanceof IlvGraphicSet)
					IlvManagerUtil.unGroup(manager,
							(IlvGraphicSet) graphbags.elementAt(i));
				else
					IlvManagerUtil.unGroup(manager, (IlvManager) graphbags
							.elementAt(i));

		} catch (Exception e) {
			throw new CannotRedoException();
		} finally {
			manager.setContentsAdjusting(false);
			manager.reDrawViews();
		}
	}

	/**
	 * Returns a string that can be used to describe the receiver. A string such
	 * as "Add Picture" would be appropriate.
	 * 
	 * @return the localized description of the receiver
	 */
	public String getPresentationName() {
		return Composer.CONTEXT.getString("ungroup");
	}
}
