/*
 * Records the grouping of a set of graphics so that it can be undone and redone. The constructor
 * records the chosen graphics and, when the manager is a grapher, which of them are nodes and
 * which links touch those nodes. One of the end methods must then store the resulting group,
 * either a graphic set or a submanager. Undo ungroups it, restores node status and re-adds dropped
 * links. Redo reselects the recorded graphics and regroups them. Both run in contents-adjusting
 * mode and redraw the views at the end.
 */
package ilog.views.composer.undo;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvGraphicVector;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.composer.Composer;
import ilog.views.composer.util.IlvManagerUtil;
import ilog.views.graphic.IlvGraphicSet;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * This class is used to group and ungroup objects.
 */
public class UndoableGroupEdit extends I18NUndoableEdit {

	private static final long serialVersionUID = 7L;

	private IlvManager manager;
	private IlvGraphicSet  graphset;
	private IlvManager set;

	private IlvGraphicVector elements = new IlvGraphicVector(10);
	private IlvGraphicVector nodeElements = new IlvGraphicVector(8);
	private IlvGraphicVector links = new IlvGraphicVector(2);

	/**
	 * Set only by end, and only when the manager is a grapher; otherwise it stays false. Redo
	 * passes it to group so that the rebuilt group keeps the node status it had.
	 */
	private boolean resultIsNode = false;

	/**
       * Creates a new item for an enumeration of grapchic objects.
       * @param ge An enumeration.
	 * @param manager the manager to be used.
       */
	public UndoableGroupEdit(IlvGraphicEnumeration ge, IlvManager manager) {
		this.manager = manager;
		IlvGrapher grapher = null;
		if (manager instanceof IlvGrapher)
		    grapher = (IlvGrapher) manager;
		while (ge.hasMoreElements()) {
		    IlvGraphic elem = ge.nextElement();
		    if (grapher != null && grapher.isNode(elem)) {
			    if (!nodeElements.contains(elem))
				    nodeElements.addElement(elem);
			    IlvGraphicEnumeration froms = grapher.getLinksFrom(elem);
			    IlvGraphicEnumeration tos = grapher.getLinksTo(elem);
			    while (froms.hasMoreElements()) {
					IlvLinkImage link = (IlvLinkImage) froms.nextElement();
					// A self-loop shows up both in the outgoing and the incoming links of its
					// node, so it is skipped here and recorded by the incoming loop. The contains
					// checks stop a link between two grouped nodes from being stored twice.
					if ((link.getTo() != elem) && (!links.contains(link))) {
					    links.addElement(link);
					}
			    }
			    while (tos.hasMoreElements()) {
					IlvGraphic link = (IlvGraphic) tos.nextElement();
					if (!links.contains(link))
					    links.addElement(link);
			    }
			}
			if (!elements.contains(elem))
				elements.addElement(elem);
		}
	}

	/**
       * End the Undoable operation.
       * @param gr the composite.
       */
	public void end(IlvGraphicSet gr) {
	    graphset = gr;
		if(manager instanceof IlvGrapher)
	     	resultIsNode = ((IlvGrapher)manager).isNode(gr);
	}

	/**
    	* End the Undoable operation.
    	* @param gr the composite.
    	*/
	public void end(IlvManager gr) {
		set = gr;
		if(manager instanceof IlvGrapher)
			resultIsNode = ((IlvGrapher)manager).isNode(gr);
	}

	/**
	* Undoes the last Undoable operation.
	*/
	public void undo() throws CannotUndoException {
		super.undo();
		try {
		    manager.initReDraws();
		    manager.setContentsAdjusting(true);
		    // If both end variants were called, the graphic set wins and the submanager is
		    // ignored.
		    if(graphset != null)
				IlvManagerUtil.unGroup(manager, graphset);
			else 
				IlvManagerUtil.unGroup(manager, set);
			if (manager instanceof IlvGrapher) {
			    IlvGrapher grapher = (IlvGrapher) manager;
			    IlvGraphicEnumeration node = nodeElements.elements();
			    while (node.hasMoreElements())
					grapher.makeNode((IlvGraphic) node.nextElement());
			    IlvGraphicEnumeration ge = links.elements();
			    while (ge.hasMoreElements()) {
					IlvLinkImage image = (IlvLinkImage) ge.nextElement();
					// Only links that the grapher no longer manages after ungrouping are added
					// back. Links that survived are left alone so they are not added twice.
					if (!grapher.isManaged(image))
					    grapher.addLink(image, true);
			    }
			}
		} catch (Exception e) {
		    // Any failure is reported as CannotUndoException, and the finally block still ends
		    // adjusting mode and redraws.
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
			IlvGraphicEnumeration ge = elements.elements();
			// Clears the selection first so that exactly the recorded elements are selected when
			// group runs.
			manager.deSelectAll(true);
			while(ge.hasMoreElements())	{
				manager.setSelected(ge.nextElement(),true,true);
			}
			if(graphset != null)
				IlvManagerUtil.group(manager,graphset,resultIsNode);
			else 
				IlvManagerUtil.group(manager,set,resultIsNode);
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
		return Composer.CONTEXT.getString("group");
	}
}
