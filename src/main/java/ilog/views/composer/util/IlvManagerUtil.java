/*
 * Static helpers that edit the selection of an IlvManager or IlvGrapher. They cover union,
 * intersection and subtraction of IlvGeneralPath shapes, flattening of curves, grouping selected
 * objects into an IlvGraphicSet or a nested manager and undoing that, flipping, rotating, aligning
 * and distributing, moving objects between layers, wrapping objects in fixed-size or transformed
 * handles, and listing or selecting the links, nodes or objects visible in a view. Most editing
 * methods wrap their changes between initReDraws/setContentsAdjusting(true) and
 * setContentsAdjusting(false)/reDrawViews, so the views repaint once at the end. While objects
 * move between managers, group and unGroup keep each object's layer and its link connection points
 * in temporary properties and restore them afterwards. Where a method has a traverse flag, setting
 * it makes the method also run on nested managers, and several methods return Swing undoable
 * edits.
 */
package ilog.views.composer.util;

import ilog.views.IlvApplyObject;
import ilog.views.IlvConstants;
import ilog.views.IlvFilteredGraphicEnumeration;
import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvGraphicFilter;
import ilog.views.IlvGraphicVector;
import ilog.views.IlvLinkConnector;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.composer.undo.UndoableReplaceEdit;
import ilog.views.composer.undo.UndoableShapeEdit;
import ilog.views.graphic.IlvFixedSizeGraphic;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.graphic.IlvGraphicHandle;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.graphic.IlvRectangularScale;
import ilog.views.graphic.IlvTransformedGraphic;
import ilog.views.swing.IlvJComponentGraphic;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;

/**
 * Holds static methods only; the private constructor blocks instances. IlvConstants is
 * implemented, and the direction arguments below are compared against plain integer values.
 */
public class IlvManagerUtil implements IlvConstants {
	
	/**
	 * Temporary property holding an Integer layer index while an object is moved out of one
	 * manager and into another; it is removed once the object has been re-added.
	 */
	private static final String LAYER_PROPERTY_NAME = "__IlvManagerUtil.Layer";
	/**
	 * Temporary property holding an IlvPoint[2] with a link's from and to connection points in
	 * top-level coordinates. An entry is null when no IlvLinkConnector is attached to that end.
	 */
	private static final String CONNECT_PROPERTY_NAME = "__IlvManagerUtil.Connect";
	/**
	 * Set on a link that the IlvGraphicSet group method redirects to the set; it remembers the
	 * inner end node it replaced, so the IlvGraphicSet unGroup can point the link back.
	 */
	private static final String NODE_PROPERTY_NAME = "__IlvManagerUtil.Node";
	
	/**
	 * Sets a new shape on an IlvGeneralPath through manager.applyToObject rather than directly, so
	 * the manager handles the object's geometry change; param must be a Shape.
	 */
	private static class ApplyShape implements IlvApplyObject {
		public void apply(IlvGraphic obj, Object param) {
			Shape shape = (Shape)param;	
			((IlvGeneralPath)obj).setShape(shape);
		}
	}

	private IlvManagerUtil() {
	}

	/**
	 * The IlvPoint argument is read as a (dx, dy) offset, not as a location; translateObject is
	 * the only caller.
	 */
	private static final IlvApplyObject translate = new IlvApplyObject() {
		public void apply(IlvGraphic obj, Object arg) {
			IlvPoint pt = (IlvPoint) arg;
			obj.translate(pt.x, pt.y);
		}
	};

	/**
	 * Applies an IlvTransformer to one object; used through applyToObject by flip and rotate.
	 */
	private static final IlvApplyObject applyTransform = new IlvApplyObject() {
		public void apply(IlvGraphic obj, Object arg) {
			obj.applyTransform((IlvTransformer) arg);
		}
	};

	public static final String TRANSFORMER_PROPERTY_NAME =
		"__IlvPreferredTransformer";

	/**
	 * Orders graphics by the left edge of their bounding box in t's coordinates, for the
	 * horizontal distribution in align. The difference is cut to an int, so left edges less than
	 * one unit apart compare equal: 10.2 against 10.9 gives (int)(-0.7) = 0.
	 */
	private static class XComparator implements Comparator<IlvGraphic> {

		private IlvTransformer _t;
	
		public XComparator(IlvTransformer t) {
			_t = t;
		}
	
		public int compare(IlvGraphic obj1, IlvGraphic obj2) {
			return (int) (obj1.boundingBox(_t).x - obj2.boundingBox(_t).x);
		}
	
		public boolean equals(IlvGraphic obj) {
			return super.equals(obj);
		}
	
	}

	/**
	 * Same as XComparator, but compares top edges; used for the vertical distribution in align.
	 */
	private static class YComparator implements Comparator<IlvGraphic> {

		private IlvTransformer _t;
	
		public YComparator(IlvTransformer t) {
			_t = t;
		}
	
		public int compare(IlvGraphic obj1, IlvGraphic obj2) {
			return (int) (obj1.boundingBox(_t).y - obj2.boundingBox(_t).y);
		}
	
		public boolean equals(IlvGraphic obj) {
			return super.equals(obj);
		}
	
	}
	
	/**
	 * Builds first minus second as a new path. It copies first so the result keeps first's drawing
	 * attributes, adds the result as a node when first is a node of a grapher, deletes the current
	 * selection, and selects the result. Only the Area geometry replaces the copied shape.
	 */
	public static IlvGraphic subtractShapes(IlvManager manager,
												  IlvGeneralPath first,
												  IlvGeneralPath second)
	{
		IlvGeneralPath newGP = (IlvGeneralPath)first.copy();
		// Area turns the path into a closed region, so open or self-crossing paths are handled as
		// filled areas.
		Area area = new Area(first.getShape());	
		manager.initReDraws();
		area.subtract(new Area(second.getShape()));
		newGP.setShape(area);
		if (manager instanceof IlvGrapher && ((IlvGrapher)manager).isNode(first))
			((IlvGrapher)manager).addNode(newGP, true);
		else
			manager.addObject(newGP, true);
		// deleteSelections removes whatever is selected, not the two arguments themselves. The new
		// path was added without being selected, so it is not deleted here.
		manager.deleteSelections(true);
		manager.setSelected(newGP, true, true);
		manager.reDrawViews();
		return newGP;
	} 
	
	/**
	 * Collects every shape change, including those in nested managers when traverse is set, into
	 * one CompoundEdit. end() closes it so it undoes as a single step; it is returned even when no
	 * path was selected.
	 */
	public static AbstractUndoableEdit flatShapes(IlvManager manager, boolean traverse) {
		CompoundEdit edit = new CompoundEdit();
		flatShapes(manager, traverse, edit);
		edit.end();
		return (edit);
	}
	
	
	/**
	 * For each selected IlvGeneralPath, replaces its shape with a polyline approximation.
	 * getPathIterator(null, 2) flattens curves into line segments that stay within 2 units of the
	 * curve.
	 */
	private static void flatShapes(IlvManager manager, boolean traverse, CompoundEdit edit) { 
		IlvGraphic obj = null;
		GeneralPath path = null;
		manager.initReDraws();
		for (IlvGraphicEnumeration e = manager.getSelectedObjects(); e.hasMoreElements(); ) {
			obj = e.nextElement();
			if (obj instanceof IlvGeneralPath) { 
				path = new GeneralPath();
				path.append(((IlvGeneralPath)obj).getShape().getPathIterator(null, 2), false);
				// The undo edit is created while the path still holds its old shape, before
				// applyToObject changes it.
				edit.addEdit(new UndoableShapeEdit((IlvGeneralPath)obj, path));	
				manager.applyToObject(obj, new ApplyShape(), path, true);
			}
		}
		manager.reDrawViews();
		// Each nested manager is handled with its own selection and its own redraw bracket, but
		// all edits go into the same CompoundEdit.
		if (traverse) {
			for (IlvGraphicEnumeration ge = manager.getManagers(); ge.hasMoreElements(); ) {
				flatShapes((IlvManager)ge.nextElement(), true, edit);
			}
		}
	}
	
	/**
	 * Unites every selected IlvGeneralPath into one new path, a copy of the first path met so that
	 * it keeps that path's attributes. Selected objects that are not paths are deselected so that
	 * deleteSelections removes only the paths. createNode requires manager to be an IlvGrapher.
	 * With no path selected, nothing is deleted and null is returned.
	 */
	public static IlvGraphic addShapes(IlvManager manager, boolean createNode) {
		IlvGeneralPath newGP = null;
		Area area = new Area();
		IlvGraphic obj = null;
		// Objects are only deselected after the loop, so the selection is not changed while it is
		// being enumerated.
		IlvGraphicVector unselect = new IlvGraphicVector();
		manager.initReDraws();
		manager.setContentsAdjusting(true);
		for (IlvGraphicEnumeration e = manager.getSelectedObjects(); e.hasMoreElements(); ) {
			obj = e.nextElement();
			if (obj instanceof IlvGeneralPath) { 
				if (newGP == null)
					newGP = (IlvGeneralPath)obj.copy();
			 	area.add(new Area(((IlvGeneralPath)obj).getShape()));
			}
			else {
				unselect.addElement(obj);
			}
		}
		for (IlvGraphicEnumeration e1 = unselect.elements(); e1.hasMoreElements(); )
			manager.setSelected(e1.nextElement(), false, true);
		manager.deleteSelections(true);
		if (newGP != null) {
			// The Area of all united shapes replaces the geometry of the copied first path.
			newGP.setShape(area);
			if (createNode)
				((IlvGrapher)manager).addNode(newGP, true);
			else
				manager.addObject(newGP, true);
			manager.setSelected(newGP, true, true);
		}
		manager.setContentsAdjusting(false);
		manager.reDrawViews();
		return newGP;
	}
	
	/**
	 * Intersects every selected IlvGeneralPath. The first path seeds the Area by adding to an
	 * empty Area, and each later path narrows it with intersect. As in addShapes, other selected
	 * objects are deselected first, so only paths are deleted, and createNode requires an
	 * IlvGrapher.
	 */
	public static IlvGraphic intersectShapes(IlvManager manager, boolean createNode) {
		IlvGeneralPath newGP = null;
		Area area = new Area();
		IlvGraphic obj = null;
		IlvGraphicVector unselect = new IlvGraphicVector();
		manager.initReDraws();
		manager.setContentsAdjusting(true);
		for (IlvGraphicEnumeration e = manager.getSelectedObjects(); e.hasMoreElements(); ) {
			obj = e.nextElement();
			if (obj instanceof IlvGeneralPath) { 
				if (newGP == null) {
					newGP = (IlvGeneralPath)obj.copy();
					area.add(new Area(((IlvGeneralPath)obj).getShape()));
				}
				else area.intersect(new Area(((IlvGeneralPath)obj).getShape()));
			}
			else {
				unselect.addElement(obj);
			}
		}
		for (IlvGraphicEnumeration e1 = unselect.elements(); e1.hasMoreElements(); )
			manager.setSelected(e1.nextElement(), false, true);
		manager.deleteSelections(true);
		if (newGP != null ) { 
			// An empty intersection, such as two disjoint squares, has 0 by 0 bounds. No new path
			// is added and null is returned, but the selected paths have already been deleted
			// above.
			if (area.getBounds2D().getWidth() == 0 && area.getBounds2D().getHeight() == 0) newGP = null;
			else {
				newGP.setShape(area);
				if (createNode)
					((IlvGrapher)manager).addNode(newGP, true);
				else
					manager.addObject(newGP, true);
				manager.setSelected(newGP, true, true);
			}
		}
		manager.setContentsAdjusting(false);
		manager.reDrawViews();
		return newGP;
	}

	/**
	 * Accepts only IlvGraphicHandle objects, which is what unWrap casts each selected object to
	 * before taking its inner object.
	 */
	private static IlvGraphicFilter getHandleFilter() {
		return new IlvGraphicFilter () {
			public boolean accept(IlvGraphic graphic) {
				return graphic instanceof IlvGraphicHandle;
			}
		};
	}

	/**
	 * Accepts a graphic only if it is a link of the IlvGrapher that holds it and is visible in
	 * view. For a link in a nested grapher, the inner isVisible walks the bag chain upward and
	 * requires each manager to be visible in its parent, and the topmost one to be visible in
	 * view. The walk expects to reach view's manager.
	 */
	private static IlvGraphicFilter getLinksFilter(final IlvManagerView view) {
		return new IlvGraphicFilter() {
			private boolean isVisible(IlvManager manager, IlvManager parent) {
				if (!parent.isVisible(manager)) return false;
				if (parent == view.getManager())
					return parent.isVisible(manager, view);
				else return isVisible(parent, (IlvManager)parent.getGraphicBag());
			}
			public boolean accept(IlvGraphic graphic) {
				IlvGraphicBag bag = graphic.getGraphicBag();
				if (!(bag instanceof IlvGrapher)) return false;
				IlvGrapher grapher = (IlvGrapher)bag;
				if (grapher.isLink(graphic)) {
					if (grapher == view.getManager())
						return grapher.isVisible(graphic, view);
					else return isVisible(grapher, (IlvManager)grapher.getGraphicBag());
				}
				return false;
			}
		};
	}

	/**
	 * The filter is applied lazily as the returned enumeration is read, over the grapher's
	 * objects, including nested ones when traverse is set.
	 */
	public static IlvGraphicEnumeration getAllLinks(IlvGrapher grapher,
													IlvManagerView view,
													boolean traverse) {
		return new IlvFilteredGraphicEnumeration(grapher.getObjects(traverse), getLinksFilter(view));
	}

	/**
	 * Clears the selection first, then selects the matching links. The finally block ends
	 * adjusting mode and redraws even if selection throws.
	 */
	public static void selectAllLinks(IlvGrapher grapher,
									  IlvManagerView view,
									  boolean traverse) {
		grapher.initReDraws();
		try {
			grapher.setContentsAdjusting(true, true);
			grapher.deSelectAll(traverse, true);
			selectAll(grapher, getLinksFilter(view), traverse);
		} finally {
			grapher.setContentsAdjusting(false, true);
			grapher.reDrawViews();
		}
	}

	/**
	 * Same visibility walk as getLinksFilter, but accepts nodes instead of links.
	 */
	private static IlvGraphicFilter getNodesFilter(final IlvManagerView view) {
		return new IlvGraphicFilter() {
			private boolean isVisible(IlvManager manager, IlvManager parent) {
				if (!parent.isVisible(manager)) return false;
				if (parent == view.getManager())
					return parent.isVisible(manager, view);
				else return isVisible(parent, (IlvManager)parent.getGraphicBag());
			}
			public boolean accept(IlvGraphic graphic) {
				IlvGraphicBag bag = graphic.getGraphicBag();
				if (!(bag instanceof IlvGrapher)) return false;
				IlvGrapher grapher = (IlvGrapher)bag;
				if (grapher.isNode(graphic)) {
					if (grapher == view.getManager())
						return grapher.isVisible(graphic, view);
					else return isVisible(grapher, (IlvManager)grapher.getGraphicBag());
				}
				return false;
			}
		};
	}

	/**
	 * Lazily filtered enumeration of visible nodes, built the same way as getAllLinks.
	 */
	public static IlvGraphicEnumeration getAllNodes(IlvGrapher grapher,
													IlvManagerView view,
													boolean traverse) {
		return new IlvFilteredGraphicEnumeration(grapher.getObjects(traverse), getNodesFilter(view));
	}

	/**
	 * Same pattern as selectAllLinks, but selects nodes.
	 */
	public static void selectAllNodes(IlvGrapher grapher,
									  IlvManagerView view,
									  boolean traverse) {
		grapher.initReDraws();
		try {
			grapher.setContentsAdjusting(true, true);
			grapher.deSelectAll(traverse, true);
			selectAll(grapher, getNodesFilter(view), traverse);
		} finally {
			grapher.setContentsAdjusting(false, true);
			grapher.reDrawViews();
		}
	}

	/**
	 * Accepts any graphic visible in view. Unlike the link and node filters, it casts the bag to
	 * IlvManager directly, so graphics whose bag is not a manager are not expected here.
	 */
	private static IlvGraphicFilter getObjectsFilter(final IlvManagerView view) {
		return new IlvGraphicFilter() {
			private boolean isVisible(IlvManager manager, IlvManager parent) {
				if (!parent.isVisible(manager)) return false;
				if (parent == view.getManager())
					return parent.isVisible(manager, view);
				else return isVisible(parent, (IlvManager)parent.getGraphicBag());
			}
			public boolean accept(IlvGraphic graphic) {
				IlvManager manager = (IlvManager)graphic.getGraphicBag();
				if (manager == view.getManager()) return manager.isVisible(graphic, view);
				return isVisible(manager, (IlvManager)manager.getGraphicBag());
			}
		};
	}

	/**
	 * Lazily filtered enumeration of every object visible in view.
	 */
	public static IlvGraphicEnumeration getAllObjects(IlvManager manager,
												  IlvManagerView view,
												  boolean traverse) {
		
		return new IlvFilteredGraphicEnumeration(manager.getObjects(traverse), getObjectsFilter(view));
	}

	/**
	 * Same pattern as selectAllLinks, but selects every visible object.
	 */
	public static void selectAllObjects(IlvManager manager,
									  IlvManagerView view,
									  boolean traverse) {
		manager.initReDraws();
		try {
			manager.setContentsAdjusting(true, true);
			manager.deSelectAll(traverse, true);
			selectAll(manager, getObjectsFilter(view), traverse);
		} finally {
			manager.setContentsAdjusting(false, true);
			manager.reDrawViews();
		}
	}

	/**
	 * Walks only manager's own objects, because getObjects() is called without traverse. Nested
	 * managers are reached by calling this method on each one when traverse is set, and each level
	 * checks layers against its own manager.
	 */
	public static void selectAll(IlvManager manager, IlvGraphicFilter filter, boolean traverse) {
		manager.initReDraws();
		manager.setContentsAdjusting(true);
		// Selection adjusting batches the many setSelected calls; it is switched off in the
		// finally block together with contents adjusting.
		manager.setSelectionAdjusting(true);
		try {
			for (IlvGraphicEnumeration ge = new IlvFilteredGraphicEnumeration(manager.getObjects(), filter);
				ge.hasMoreElements();) {
				IlvGraphic elmt = ge.nextElement();
				// Only select objects whose layer is selectable and visible
				if (manager.getManagerLayer(manager.getLayer(elmt)).isSelectable()
					&& manager.getManagerLayer(manager.getLayer(elmt)).isVisible())
					manager.setSelected(elmt, true, true);
			}
			if (traverse) {
				for (IlvGraphicEnumeration ge = manager.getManagers(); ge.hasMoreElements();)
					selectAll((IlvManager)ge.nextElement(), filter, true);
			}
		} finally {
			manager.reDrawViews();
			manager.setContentsAdjusting(false);
			manager.setSelectionAdjusting(false);
		}
	}

	/**
	 * Moves the selected objects into the IlvGraphicSet set and adds the set to manager as a node
	 * or plain object. Links that cross from a grouped node to an outside node are re-pointed at
	 * the set, and the replaced inner end is kept in NODE_PROPERTY_NAME for unGroup. createNode
	 * requires manager to be an IlvGrapher.
	 */
	public static void group(IlvManager manager, IlvGraphicSet set, boolean createNode) {
		manager.initReDraws();
		manager.setContentsAdjusting(true);
		manager.setSelectionAdjusting(true);
		IlvGrapher grapher = (manager instanceof IlvGrapher) ? (IlvGrapher)manager : null;
		try {
			IlvGraphicVector v = new IlvGraphicVector();
			for (IlvGraphicEnumeration e = manager.getSelectedObjects();
				e.hasMoreElements();) {
				IlvGraphic obj = e.nextElement();
				// A selected link joins the group only when both its end nodes are also selected;
				// otherwise it is skipped.
				if (grapher != null && grapher.isLink(obj)
					&& !(grapher.isSelected(((IlvLinkImage)obj).getFrom())
					&& grapher.isSelected(((IlvLinkImage)obj).getTo()))) continue;
				// Nested managers are never put into an IlvGraphicSet.
				if (obj instanceof IlvManager) continue;
				v.addElement(obj);
			}
			// Nothing to group; the finally block still restores adjusting state and redraws.
			if (v.size() == 0) return;
			
			IlvGraphicVector l = new IlvGraphicVector();
			for (IlvGraphicEnumeration e2 = v.elements();
			e2.hasMoreElements();) {
				IlvGraphic obj = e2.nextElement();
				// A selected link can already be gone from manager here, if one of its end nodes
				// was removed earlier in this loop. Such a link is still added to the set, but it
				// is not removed a second time.
				if (manager.isManaged(obj)) {
					if (grapher != null && grapher.isNode(obj)) {
						// Links of a node are saved before the node is removed, because they are
						// re-added after the set exists. Links that are themselves selected are
						// left out of l.
						for (IlvGraphicEnumeration links = grapher.getLinks(obj); links.hasMoreElements();) {
							IlvGraphic link = links.nextElement();
							if (!manager.isSelected(link)) l.addElement(link);
						}
					}
					manager.removeObject(obj, true);
				}
				// The false argument skips redrawing for the set's internal insert; the set is
				// drawn once it is added to manager.
				set.addObject(obj, false);
			}
			if (createNode)
				((IlvGrapher)manager).addNode(set, true);
			else
				manager.addObject(set, true);
			for (IlvGraphicEnumeration links = l.elements();
			links.hasMoreElements();) {
				IlvLinkImage link = (IlvLinkImage)links.nextElement();
				// The end still managed by manager is the outside one. The other end has moved
				// into the set, so it is stored and the set takes its place. For example, with
				// A->B where only B was grouped, the link becomes A->set and remembers B.
				if (manager.isManaged(link.getFrom())) { 
				   link.setProperty(NODE_PROPERTY_NAME, link.getTo());
				   link.setTo(set);
				}
				else if (manager.isManaged(link.getTo())) {
				   link.setProperty(NODE_PROPERTY_NAME, link.getFrom());
				   link.setFrom(set);
				}
				// grapher is non-null here, because l is only filled when manager is an
				// IlvGrapher.
				grapher.addLink(link, true);
			}
			manager.setSelected(set, true, true);
		} finally {
			manager.setSelectionAdjusting(false);
			manager.setContentsAdjusting(false);
			manager.reDrawViews();
		}
	}

	/**
	 * Moves the selected objects into the manager set, which is added to manager as a node or
	 * plain object. Each moved object is transformed by the inverse of set's transformer, so it
	 * keeps its place on screen. If both are graphers, links touching moved nodes are reconnected
	 * at their old absolute connection points and placed in the right grapher.
	 */
	public static void group(IlvManager manager, IlvManager set, boolean createNode) {
		manager.initReDraws();
		manager.setContentsAdjusting(true);
		manager.setSelectionAdjusting(true);
		IlvGrapher grapher = (manager instanceof IlvGrapher) ? (IlvGrapher)manager : null;
		IlvGrapher gset = (set instanceof IlvGrapher) ? (IlvGrapher)set : null;
		// inv maps manager coordinates into set's own coordinates. For example, if set translates
		// by (100, 0), an object at x = 150 is stored at x = 50 and still drawn at 150.
		IlvTransformer inv = new IlvTransformer();
		set.getTransformer().computeInverse(inv);
		try {
			
			IlvGraphicVector reg = new IlvGraphicVector();
			IlvGraphicVector node = null;	
			IlvGraphicVector link = null;
			if ((grapher != null) && (gset != null)) { 
				node = new IlvGraphicVector();
				link = new IlvGraphicVector();
			}		
			for (IlvGraphicEnumeration e = manager.getSelectedObjects();
				e.hasMoreElements();) { 
				IlvGraphic obj = e.nextElement();
				// link is only allocated when both manager and set are graphers, so the
				// intergraph links of a selected subgrapher are only collected then.
				if (obj instanceof IlvGrapher && link != null) {
					for (IlvGraphicEnumeration sub = ((IlvGrapher)obj).getExternalInterGraphLinks();
					sub.hasMoreElements();) {
						IlvLinkImage lk = (IlvLinkImage)sub.nextElement();
						if (link.contains(lk)) continue;
						IlvLinkConnector lc = null;
						// The connection point is turned into top-level coordinates now, because
						// the end node is about to change managers, which would change the
						// coordinate system its local point refers to.
						IlvPoint pt1 = ((lc = IlvLinkConnector.GetAttached(lk.getFrom())) != null) ?
							lc.getConnectionPoint(lk, true, null) : null;
						if (pt1 != null) ((IlvManager)lk.getFrom().getGraphicBag()).getTopLevelTransformer().apply(pt1);
						IlvPoint pt2 = ((lc = IlvLinkConnector.GetAttached(lk.getTo())) != null) ?
							lc.getConnectionPoint(lk, false, null) : null;
						if (pt2 != null) ((IlvManager)lk.getTo().getGraphicBag()).getTopLevelTransformer().apply(pt2);
						// The layer is saved before removal, because the object is later re-added
						// to set at that same layer index.
						lk.setProperty(CONNECT_PROPERTY_NAME, new IlvPoint[] {pt1, pt2});
						lk.setProperty(LAYER_PROPERTY_NAME, new Integer(grapher.getLayer(lk)));
						link.addElement(lk);
					}
				}						
				if (grapher != null && gset != null) {
				if (grapher.isLink(obj)) {
					// A link may already have been collected through one of its end nodes, so it
					// is checked to avoid recording it twice.
					if (!link.contains(obj)) {
						link.addElement(obj);
						obj.setProperty(LAYER_PROPERTY_NAME, new Integer(grapher.getLayer(obj)));
						IlvLinkImage image = (IlvLinkImage)obj;
						IlvLinkConnector lc = null;
						IlvPoint pt1 = ((lc = IlvLinkConnector.GetAttached(image.getFrom())) != null) ?
							lc.getConnectionPoint(image, true, null) : null;
						if (pt1 != null) ((IlvManager)image.getFrom().getGraphicBag()).getTopLevelTransformer().apply(pt1);
						IlvPoint pt2 = ((lc = IlvLinkConnector.GetAttached(image.getTo())) != null) ?
							lc.getConnectionPoint(image, false, null) : null;
						if (pt2 != null) ((IlvManager)image.getTo().getGraphicBag()).getTopLevelTransformer().apply(pt2);
						image.setProperty(CONNECT_PROPERTY_NAME, new IlvPoint[] {pt1, pt2});
					}
				}
				else if (grapher.isNode(obj)) {
					node.addElement(obj);
					obj.setProperty(LAYER_PROPERTY_NAME, new Integer(grapher.getLayer(obj)));
					// Every link of a moved node is collected, whether or not it is selected,
					// because removing the node from manager detaches its links.
					for (IlvGraphicEnumeration links = grapher.getLinks(obj);
					links.hasMoreElements();) {
						IlvLinkImage image = (IlvLinkImage)links.nextElement();
						if (link.contains(image)) continue;
						link.addElement(image);
						image.setProperty(LAYER_PROPERTY_NAME,
							new Integer(((IlvGrapher)image.getGraphicBag()).getLayer(image)));
						IlvLinkConnector lc = null;
						IlvPoint pt1 = ((lc = IlvLinkConnector.GetAttached(image.getFrom())) != null) ?
							lc.getConnectionPoint(image, true, null) : null;
						if (pt1 != null) ((IlvManager)image.getFrom().getGraphicBag()).getTopLevelTransformer().apply(pt1);
						IlvPoint pt2 = ((lc = IlvLinkConnector.GetAttached(image.getTo())) != null) ?
							lc.getConnectionPoint(image, false, null) : null;
						if (pt2 != null) ((IlvManager)image.getTo().getGraphicBag()).getTopLevelTransformer().apply(pt2);
						image.setProperty(CONNECT_PROPERTY_NAME, new IlvPoint[] {pt1, pt2});
					}
				}
				else {	
					reg.addElement(obj);
					obj.setProperty(LAYER_PROPERTY_NAME, new Integer(grapher.getLayer(obj)));
				}
				}
				else { 
					// When manager and set are not both graphers, every selected object, links and
					// nodes included, is treated as a plain object.
					reg.addElement(obj);
					obj.setProperty(LAYER_PROPERTY_NAME, new Integer(manager.getLayer(obj)));
				}
			}
			// set is put into manager before its content is filled. createNode requires manager to
			// be an IlvGrapher.
			if (createNode)
				((IlvGrapher)manager).addNode(set, true);
			else
				manager.addObject(set, true);
			
			for (IlvGraphicEnumeration e = reg.elements();
				e.hasMoreElements();) { 
				IlvGraphic obj = e.nextElement(); 
				manager.removeObject(obj, true);
				obj.applyTransform(inv);
				// The saved layer index is reused inside set, so objects keep their layering
				// relative to each other.
				set.addObject(obj, ((Integer)obj.getProperty(LAYER_PROPERTY_NAME)).intValue(), true);
				obj.removeProperty(LAYER_PROPERTY_NAME);
			}
			
			if (grapher != null && gset != null) {
				for (IlvGraphicEnumeration e = node.elements();
				e.hasMoreElements();) {
					IlvGraphic obj = e.nextElement();
					manager.removeObject(obj, true);
					obj.applyTransform(inv);
					// Nodes are added with gset.addNode so they stay nodes in the nested grapher.
					gset.addNode(obj, ((Integer)obj.getProperty(LAYER_PROPERTY_NAME)).intValue(), true);
					obj.removeProperty(LAYER_PROPERTY_NAME);
				}
				for (IlvGraphicEnumeration e = link.elements();
				e.hasMoreElements();) {
					IlvLinkImage obj = (IlvLinkImage)e.nextElement();
					// Only links that the node removals above detached are reinserted; a link
					// still managed by manager stays where it is.
					if (!manager.isManaged(obj)) {
						IlvPoint point = null;
						// The saved absolute point is mapped back through the end node's new
						// top-level transformer. A non-null point means a connector was attached
						// when it was recorded, so the same connector is attached again at the
						// same screen spot.
						if ((point = ((IlvPoint[])obj.getProperty(CONNECT_PROPERTY_NAME))[0]) != null) {
							((IlvManager)obj.getFrom().getGraphicBag()).getTopLevelTransformer().inverse(point);
							IlvLinkConnector.GetAttached(obj.getFrom()).connectLink(obj, point, true, null);
						}	
						if ((point = ((IlvPoint[])obj.getProperty(CONNECT_PROPERTY_NAME))[1]) != null) {
							((IlvManager)obj.getTo().getGraphicBag()).getTopLevelTransformer().inverse(point);
							IlvLinkConnector.GetAttached(obj.getTo()).connectLink(obj, point, false, null);
						}
						obj.removeProperty(CONNECT_PROPERTY_NAME);
						// Ends in different bags make an intergraph link. It goes into manager at
						// its saved layer when manager is the lowest common grapher of both ends;
						// otherwise addInterGraphLink places it. Ends sharing one bag put the link
						// in gset.
						if (obj.getFrom().getGraphicBag() != obj.getTo().getGraphicBag()) {
							if (IlvGrapher.getLowestCommonGrapher(obj.getFrom(), obj.getTo()) == grapher) {
								grapher.addLink(obj, ((Integer)obj.getProperty(LAYER_PROPERTY_NAME)).intValue(), true);
							}
							else IlvGrapher.addInterGraphLink(obj, true);
						}
						else gset.addLink(obj, ((Integer)obj.getProperty(LAYER_PROPERTY_NAME)).intValue(), true);
						obj.removeProperty(LAYER_PROPERTY_NAME);
					}
				}
			}
			// An empty set, for example after an empty selection, is removed again instead of
			// being left in manager.
			if (set.getCardinal() != 0) manager.setSelected(set, true, true);
			else manager.removeObject(set, true);
		} finally {
			manager.setSelectionAdjusting(false);
			manager.setContentsAdjusting(false);
			manager.reDrawViews();
		}	
	}

	/**
	 * Reverses the IlvGraphicSet group. Members are copied before the set is removed. If the set
	 * was a node, its links are saved first, because removing the node detaches them. Each member
	 * is re-added as a node when the set was a node, and selected.
	 */
	public static void unGroup(IlvManager manager, IlvGraphicSet set) {
		manager.initReDraws();
		manager.setContentsAdjusting(true);
		manager.setSelectionAdjusting(true);
		try {
			IlvGraphicVector v = new IlvGraphicVector();
			for (IlvGraphicEnumeration e = set.getObjects();
				e.hasMoreElements();) { 
					IlvGraphic obj = e.nextElement(); 
					v.addElement(obj);
				}
			IlvGrapher grapher = null; 
			if (manager instanceof IlvGrapher)
				grapher = (IlvGrapher)manager;
			boolean isNode = (grapher != null) ? grapher.isNode(set) : false;
			IlvGraphicVector l = new IlvGraphicVector();
			// The links are taken now, while the set is still a node of grapher.
			if (isNode) {
			for (IlvGraphicEnumeration links = grapher.getLinks(set);
			links.hasMoreElements();) 
				l.addElement(links.nextElement());
			}
			manager.removeObject(set, true);
			if (v.size() != 0) { 
				for (IlvGraphicEnumeration e = v.elements();
					e.hasMoreElements();) { 
					IlvGraphic obj = e.nextElement();
					// A member can already be managed if it was an end node re-added while an
					// earlier link in this loop was handled.
					if (manager.isManaged(obj)) continue;
					set.removeObject(obj, false);
					if ((obj instanceof IlvLinkImage) && grapher != null)
					{	
						IlvLinkImage image = (IlvLinkImage)obj;
						// A link end that lives in the set comes out with the link as a node. An
						// end outside the set is only declared a node, so addLink accepts the
						// link.
						if (image.getFrom().getGraphicBag() == set) {
							set.removeObject(image.getFrom(), false);
							grapher.addNode(image.getFrom(), true);
						}
						else grapher.makeNode(image.getFrom());
						if (image.getTo().getGraphicBag() == set) {
							set.removeObject(image.getTo(), false);
							grapher.addNode(image.getTo(), true);
						}
						else grapher.makeNode(image.getTo());
						grapher.addLink(image, true);
					}
					else if (isNode) grapher.addNode(obj, true);
					else manager.addObject(obj, true);
					manager.setSelected(obj, true, true);
				}
			}
			// Links that were redirected to the set get their stored inner node back. Without a
			// stored node they fall back to the first member of the group.
			for (int i = 0; i < l.size(); i++) {
				IlvLinkImage link = (IlvLinkImage)l.elementAt(i);
				if (link.getFrom() == set) {
					if (link.getProperty(NODE_PROPERTY_NAME) != null) {
						link.setFrom((IlvGraphic)link.getProperty(NODE_PROPERTY_NAME));
						link.removeProperty(NODE_PROPERTY_NAME);
					}
					else link.setFrom(v.elementAt(0));
				}
				else if (link.getTo() == set){ 
					if (link.getProperty(NODE_PROPERTY_NAME) != null) { 
						link.setTo((IlvGraphic)link.getProperty(NODE_PROPERTY_NAME));
						link.removeProperty(NODE_PROPERTY_NAME);
					}
					else link.setTo(v.elementAt(0));
				}
				// grapher is non-null here, because l is only filled when the set was a node of a
				// grapher.
				grapher.addLink(link, true);
			}
		} finally {
			manager.setSelectionAdjusting(false);
			manager.setContentsAdjusting(false);
			manager.reDrawViews();
		}
	}

	/**
	 * Walks the bag chain up from obj. It returns true when the chain ends, at a null bag, before
	 * reaching grapher, meaning obj is not nested anywhere inside grapher. An obj held directly by
	 * grapher gives false at once.
	 */
	private static boolean isOutside(IlvGrapher grapher, IlvGraphic obj) {
		IlvGraphicBag bag = obj.getGraphicBag();
		for (; bag != grapher; bag = bag.getGraphicBag()) 
			if (bag == null) return true;
		return false;
	}

	/**
	 * Recursively visits manager and every nested manager, and collects into v the external
	 * intergraph links of each grapher met. At top itself every such link is taken; in deeper
	 * graphers a link is taken only if at least one end lies outside top. Each collected link gets
	 * its absolute connection points and its layer saved, as group does.
	 */
	private static void addInterGraphLinks(IlvManager manager, IlvGrapher top, IlvGraphicVector v) {
		if (manager instanceof IlvGrapher) {
			IlvGrapher grapher = (IlvGrapher)manager;
			for (IlvGraphicEnumeration ge = grapher.getExternalInterGraphLinks(); ge.hasMoreElements();) {
				IlvLinkImage link = (IlvLinkImage)ge.nextElement();
				// Both ends inside top means the link moves with top's content and needs no
				// special handling.
				if ((top != grapher)
					&&(!isOutside(top, link.getFrom())
						&& !isOutside(top, link.getTo()))) continue;
				IlvGraphicBag bag = link.getGraphicBag();
				if ((bag != null) && (bag instanceof IlvManager)) {
					// The same link can be reported by several graphers in the walk; it is
					// recorded once.
					if (v.contains(link)) continue;
					IlvLinkConnector lc = null;
					IlvPoint pt1 = ((lc = IlvLinkConnector.GetAttached(link.getFrom())) != null) ?
					lc.getConnectionPoint(link, true, null) : null;
					if (pt1 != null)
						((IlvManager)link.getFrom().getGraphicBag()).getTopLevelTransformer().apply(pt1);
					IlvPoint pt2 = ((lc = IlvLinkConnector.GetAttached(link.getTo())) != null) ?
						lc.getConnectionPoint(link, false, null) : null;
					if (pt2 != null)
						((IlvManager)link.getTo().getGraphicBag()).getTopLevelTransformer().apply(pt2);
					link.setProperty(CONNECT_PROPERTY_NAME, new IlvPoint[] {pt1, pt2});
					link.setProperty(LAYER_PROPERTY_NAME, new Integer(((IlvManager)bag).getLayer(link)));
					v.addElement(link);
				}
			}
		}
		for (IlvGraphicEnumeration ge = manager.getManagers(); ge.hasMoreElements();) {
			IlvManager sub = (IlvManager)ge.nextElement();
			addInterGraphLinks(sub, top, v);
		}
	}

	/**
	 * Reverses the manager group. Members leave set and are transformed by set's transformer, so
	 * they keep their screen position. Link ends are brought out as nodes, and links are
	 * reconnected at their saved absolute points. Intergraph links reaching out of set's nested
	 * graphers are collected beforehand, because removing set would otherwise lose their
	 * endpoints' geometry.
	 */
	public static void unGroup(IlvManager manager, IlvManager set) {
		manager.initReDraws();
		manager.setContentsAdjusting(true);
		manager.setSelectionAdjusting(true);
		IlvGrapher grapher = (manager instanceof IlvGrapher) ? (IlvGrapher)manager : null;
		IlvGrapher gset = (set instanceof IlvGrapher) ? (IlvGrapher)set : null;
		try {
		/* next code is to allow links connected to inner
			subgraphs of set when this one exits */
			IlvGraphicVector inter = null;
			if (gset != null) {
				inter = new IlvGraphicVector();
				addInterGraphLinks(set, gset, inter);
			}
			IlvGraphicVector v = new IlvGraphicVector();
			for (IlvGraphicEnumeration e = set.getObjects();
				e.hasMoreElements();) { 
					IlvGraphic obj = e.nextElement(); 
					v.addElement(obj);
					// The layer inside set is saved so each member can be re-added to manager at
					// the same layer index.
					obj.setProperty(LAYER_PROPERTY_NAME, new Integer(set.getLayer(obj)));
					if ((obj instanceof IlvLinkImage) && (grapher != null)) { 
						IlvLinkConnector lc = null;
						IlvLinkImage image = (IlvLinkImage)obj;
						// Connection points are recorded in top-level coordinates while the links
						// are still inside set, because the coordinates change once ends move out.
						IlvPoint pt1 = ((lc = IlvLinkConnector.GetAttached(image.getFrom())) != null) ?
						lc.getConnectionPoint(image, true, null) : null;
						if (pt1 != null) {
							((IlvManager)image.getFrom().getGraphicBag()).
							getTopLevelTransformer().apply(pt1);
						}
						IlvPoint pt2 = ((lc = IlvLinkConnector.GetAttached(image.getTo())) != null) ?
							lc.getConnectionPoint(image, false, null) : null;
						if (pt2 != null) { 
							((IlvManager)image.getTo().getGraphicBag()).
							getTopLevelTransformer().apply(pt2);
						}
						obj.setProperty(CONNECT_PROPERTY_NAME, new IlvPoint[] {pt1, pt2});
					}
				}
			// set is removed before its members are re-added to manager.
			manager.removeObject(set, true);
			if (v.size() != 0) { 
				for (IlvGraphicEnumeration e = v.elements();
				e.hasMoreElements();) {
					IlvGraphic obj = e.nextElement();
					// Already managed means the object came out earlier in this loop as the end
					// node of a link.
					if (manager.isManaged(obj)) continue;
					boolean node = false;
					if (set.isManaged(obj)) {
					// Whether the member was a node is read before removing it, since afterwards
					// gset no longer knows it.
					if (gset != null) node = gset.isNode(obj);
					set.removeObject(obj, true);	
					}
					if ((obj instanceof IlvLinkImage) && (grapher != null)){	
						IlvLinkImage image = (IlvLinkImage)obj;
						if (image.getFrom().getGraphicBag() == set) {
							set.removeObject(image.getFrom(), true);
							// set's transformer undoes the inverse applied by group. For example,
							// with a translation of (100, 0), a node at x = 50 inside set returns
							// to x = 150.
							image.getFrom().applyTransform(set.getTransformer());
							grapher.addNode(image.getFrom(),
								((Integer)image.getFrom().getProperty(LAYER_PROPERTY_NAME)
								).intValue(), true);
							image.getFrom().removeProperty(LAYER_PROPERTY_NAME);
						}
						else grapher.makeNode(image.getFrom());
						if (image.getTo().getGraphicBag() == set) { 
							set.removeObject(image.getTo(), true);
							image.getTo().applyTransform(set.getTransformer());
							grapher.addNode(image.getTo(),
								((Integer)image.getTo().getProperty(LAYER_PROPERTY_NAME)
								).intValue(), true);
							image.getTo().removeProperty(LAYER_PROPERTY_NAME);
						}
						else grapher.makeNode(image.getTo());
						// The link geometry is moved into manager's coordinates as well, before
						// its ends are reattached.
						image.applyTransform(set.getTransformer());
						IlvPoint point = null;
						// The absolute point is mapped back through the end node's new top-level
						// transformer, so the connector attaches at the same screen spot.
						if ((point = ((IlvPoint[])image.getProperty(CONNECT_PROPERTY_NAME))[0])!= null){
							((IlvManager)image.getFrom().getGraphicBag()).
							getTopLevelTransformer().inverse(point);
							IlvLinkConnector.GetAttached(image.getFrom()).connectLink(image, point, true, null); 	
						}
						if ((point = ((IlvPoint[])image.getProperty(CONNECT_PROPERTY_NAME))[1])!= null) { 
							((IlvManager)image.getTo().getGraphicBag()).
							getTopLevelTransformer().inverse(point);
							IlvLinkConnector.GetAttached(image.getTo()).connectLink(image, point, false, null);
						} 
						image.removeProperty(CONNECT_PROPERTY_NAME);
						grapher.addLink(image, ((Integer)image.getProperty(LAYER_PROPERTY_NAME)).intValue(), true);
						image.removeProperty(LAYER_PROPERTY_NAME);
					}
					else {
						obj.applyTransform(set.getTransformer());	
						// Only a member that was a node of gset becomes a node of manager;
						// anything else comes back as a plain object.
						if ((grapher != null) && node) {
							grapher.addNode(obj, ((Integer)obj.getProperty(LAYER_PROPERTY_NAME)).intValue(), true);
							}
						else manager.addObject(obj, ((Integer)obj.getProperty(LAYER_PROPERTY_NAME)).intValue(), true);
						obj.removeProperty(LAYER_PROPERTY_NAME);
					}
					manager.setSelected(obj, true, true);
				}	
			}
			// links not removed when set was deleted
			if ((grapher != null) && inter != null && inter.size() != 0) {
				// Each intergraph link saved at the start is reattached at its old points and
				// taken out of whichever bag holds it. It is then re-added as an intergraph link
				// if its ends now sit in different bags, or to grapher at its saved layer
				// otherwise, and is finally selected.
				for (IlvGraphicEnumeration e = inter.elements();
					e.hasMoreElements();) {
					IlvLinkImage image = (IlvLinkImage)e.nextElement();		
					IlvPoint point = null;
					if ((point = ((IlvPoint[])image.getProperty(CONNECT_PROPERTY_NAME))[0])!= null){
							((IlvManager)image.getFrom().getGraphicBag()).
								getTopLevelTransformer().inverse(point);
							IlvLinkConnector.GetAttached(image.getFrom()).connectLink(image, point, true, null);
					}
					if ((point = ((IlvPoint[])image.getProperty(CONNECT_PROPERTY_NAME))[1])!= null) {
						((IlvManager)image.getTo().getGraphicBag()).
							getTopLevelTransformer().inverse(point);
						IlvLinkConnector.GetAttached(image.getTo()).connectLink(image, point, false, null);
					} 
					image.removeProperty(CONNECT_PROPERTY_NAME);
					if (image.getGraphicBag() != null)
						image.getGraphicBag().removeObject(image, true);
					if (image.getFrom().getGraphicBag() != image.getTo().getGraphicBag()) {
						IlvGrapher.addInterGraphLink(image, true);
					}
					else grapher.addLink(image, ((Integer)image.getProperty(LAYER_PROPERTY_NAME)).intValue(), true);
					image.removeProperty(LAYER_PROPERTY_NAME);
					manager.setSelected(image, true, true);
				}
			}
		}finally {
			manager.setSelectionAdjusting(false);
			manager.setContentsAdjusting(false);
			manager.reDrawViews();
		}
	}

	/**
	 * Mirrors each graphic across the central axis of its own bounding box, in manager
	 * coordinates, so it stays in place. Direction 96 mirrors horizontally and 128 vertically; any
	 * other value throws IllegalArgumentException, and the finally block still ends adjusting
	 * mode. With traverse set, each nested manager flips its own selection.
	 */
	public static void flip(IlvManager manager, IlvGraphicEnumeration graphics,
							int direction, boolean traverse)
	{
		manager.initReDraws();
		manager.setContentsAdjusting(true);
		try {
			IlvRect bbox = null;
			// One transformer is reused for all graphics; setValues overwrites all six entries
			// each time, so no reset is needed.
			IlvTransformer flipTransformer = new IlvTransformer();
			switch (direction) {
				case 96:
					for (; graphics.hasMoreElements();) {
						IlvGraphic g = graphics.nextElement();
						// A rectangular scale is skipped, and the selected objects after it are
						// still flipped.
						if (g instanceof IlvRectangularScale) continue;
						else {
							bbox = g.boundingBox();
							// x' = -x + 2*bx + w swaps the box edges. With bbox x = 10 and width
							// 20, x = 10 maps to 30 and x = 30 maps to 10.
							flipTransformer.setValues(-1, 0, 0, 1,
								2.0f * bbox.x + bbox.width, 0);
							manager.applyToObject(g, applyTransform,
									  flipTransformer, true);
						}
					}
					break;
				case 128:
					for (; graphics.hasMoreElements();) {
						IlvGraphic g = graphics.nextElement();
						if (g instanceof IlvRectangularScale) continue;
						else {
							bbox = g.boundingBox();
							// Same formula on y: y' = -y + 2*by + h keeps the box in place while
							// turning it upside down.
							flipTransformer.setValues(1, 0, 0, -1, 0,
								2.0f * bbox.y + bbox.height);
							manager.applyToObject(g, applyTransform,
									  flipTransformer, true);
						}
					}
					break;
				default:
					throw new IllegalArgumentException();
			}
			if (traverse) {
				IlvManager mgr;
				for (IlvGraphicEnumeration ge = manager.getManagers();
					 ge.hasMoreElements();) {
					mgr = (IlvManager) ge.nextElement();
					flip(mgr, mgr.getSelectedObjects(), direction, true);
				}
			}
		}
		finally {
			manager.setContentsAdjusting(false);
			manager.reDrawViews();
		}
	}
	
	/**
	 * Flips the current selection of manager.
	 */
	public static void flip(IlvManager manager, int direction, boolean traverse) {
		IlvGraphicEnumeration ge = manager.getSelectedObjects();
		flip(manager, ge, direction, traverse);
	}

	/**
	 * Turns each selected graphic by a quarter turn around its bounding-box centre: direction 1
	 * uses -90 degrees and direction 2 uses 90. Any other value throws IllegalArgumentException,
	 * and rectangular scales are left alone. With traverse set, nested managers rotate their own
	 * selections.
	 */
	public static void rotate(IlvManager manager, int direction,
							   boolean traverse) {
		manager.initReDraws();
		manager.setContentsAdjusting(true);
		try {
			IlvRect bbox = null;
			IlvTransformer rotateTransformer = new IlvTransformer();
			IlvGraphicEnumeration ge = manager.getSelectedObjects();
			switch(direction) {
			case 1:
				for (; ge.hasMoreElements();) {
					IlvGraphic g = ge.nextElement();
					// A rectangular scale is skipped, the same way flip
					// does.
					if (g instanceof IlvRectangularScale) continue; 
					else {	
						bbox = g.boundingBox();
						rotateTransformer.rotate(bbox.x + bbox.width/2,
						bbox.y + bbox.height/2, -90.0);
						manager.applyToObject(g, applyTransform, rotateTransformer, true);
						// The transformer is reset to identity after each object, so the next
						// rotate call does not add to the previous object's rotation.
						rotateTransformer.setValues(1, 0, 0, 1, 0, 0);
					}
				}
			break;
			case 2:
				for (; ge.hasMoreElements();) {
					IlvGraphic g = ge.nextElement();
					if (g instanceof IlvRectangularScale) continue; 
					else { 
						bbox = g.boundingBox();
						rotateTransformer.rotate(bbox.x + bbox.width/2,
						bbox.y+bbox.height/2, 90.0);
						manager.applyToObject(g, applyTransform, rotateTransformer, true);
						rotateTransformer.setValues(1, 0, 0, 1, 0, 0);
					}
				}
			break;
			default:
			throw new IllegalArgumentException();
			}
			if (traverse) {
				for (IlvGraphicEnumeration ge2 = manager.getManagers();
				ge2.hasMoreElements();) { 
					rotate((IlvManager)ge2.nextElement(), direction, true);
				}
			}
		}
		finally {
		manager.setContentsAdjusting(false);
		manager.reDrawViews();
		}
	}
	
	/**
	 * Makes every object of manager visible, and those of nested managers when traverse is set.
	 * Each nested manager repaints in its own bracket.
	 */
	public static void showAll(IlvManager manager, boolean traverse) {
	manager.initReDraws();
	manager.setContentsAdjusting(true);
	manager.map(new IlvApplyObject() {
		public void apply(IlvGraphic obj, Object na) {
			manager.setVisible(obj, true, true);
		}
	},null);
	if (traverse) {
		for (IlvGraphicEnumeration ge = manager.getManagers();
			ge.hasMoreElements();) {
			showAll((IlvManager)ge.nextElement(), true);
			}
	}
	manager.setContentsAdjusting(false);
	manager.reDrawViews();
	}
	
	/**
	 * Moves the selection of manager, and of each nested manager when traverse is set, by the same
	 * dx and dy. The same view is passed to every level.
	 */
	public static void translateSelections(IlvManager manager, IlvManagerView view, boolean traverse, int dx, int dy) {
		manager.translateSelections(dx, dy, view);
		if (traverse) {
			for (IlvGraphicEnumeration ge = manager.getManagers();
				ge.hasMoreElements();) {
				translateSelections((IlvManager)ge.nextElement(), view, true, dx, dy);
				}
		}
	}

	/**
	 * Wraps the selection of manager and, when traverse is set, of each nested manager. With at
	 * least one nested manager, all non-null edits are merged into one ended CompoundEdit;
	 * otherwise this manager's edit is returned, which is null when nothing was wrapped.
	 */
	public static AbstractUndoableEdit wrapFixedSize(IlvManager manager, int direction, boolean traverse) {
		AbstractUndoableEdit edit = wrapFixedSize(manager, manager.getSelectedObjects(), direction);
		CompoundEdit cedit = null;
		if (traverse) {
			for (IlvGraphicEnumeration ge = manager.getManagers();
				ge.hasMoreElements();) {
				if (cedit == null) {
						cedit = new CompoundEdit(); 
						if (edit != null) cedit.addEdit(edit);
				}
				edit = wrapFixedSize((IlvManager)ge.nextElement(), direction, true);
				if (edit != null) 
						cedit.addEdit(edit);
			}
		}
		if (cedit == null) return edit;
		cedit.end();
		return cedit;		
	}

	/**
	 * Replaces each enumerated object, except managers, Swing component graphics and links, with
	 * an IlvFixedSizeGraphic around it, built with direction. Each replacement is recorded as an
	 * UndoableReplaceEdit, and the wrapper is selected. Returns null when nothing was wrapped.
	 */
	public static AbstractUndoableEdit wrapFixedSize(IlvManager manager, IlvGraphicEnumeration ge, int direction) {
		CompoundEdit cedit = null;
		IlvGraphicVector objects = new IlvGraphicVector(2);
		IlvGraphic tmp = null;
		IlvGraphic old = null;
		
		manager.initReDraws();
		manager.setSelectionAdjusting(true);
		manager.setContentsAdjusting(true);
			
		// Objects are gathered before any replacement, because replaceObject changes the contents
		// that ge may be walking.
		while (ge.hasMoreElements()) { 
			tmp = ge.nextElement();
			if (tmp instanceof IlvManager) continue;
			if (tmp instanceof IlvJComponentGraphic) continue;
			if (tmp instanceof IlvLinkImage) continue;
			
			objects.addElement(tmp);
		}
		
		try {
			for (int i = 0; i < objects.size(); i++){ 
				old = (IlvGraphic)objects.elementAt(i);
				manager.replaceObject(old, tmp = new IlvFixedSizeGraphic(old, direction, null), true);
				if (cedit == null) cedit = new CompoundEdit();
					// This addEdit runs for every object; only the creation of cedit depends on
					// the null check above.
					cedit.addEdit(new UndoableReplaceEdit(old, tmp));	
				manager.setSelected(tmp, true, true);
			}
		}finally {
			manager.setSelectionAdjusting(false);
			manager.setContentsAdjusting(false);
			manager.reDrawViews();
		}
		if (cedit != null) cedit.end();
		return cedit;		
	}	

	/**
	 * Same merging of edits as wrapFixedSize(manager, direction, traverse), but wraps in
	 * IlvTransformedGraphic.
	 */
	public static AbstractUndoableEdit wrapTransformed(IlvManager manager, boolean traverse) {
		AbstractUndoableEdit edit = wrapTransformed(manager, manager.getSelectedObjects());
		CompoundEdit cedit = null;
		if (traverse) {
			for (IlvGraphicEnumeration ge = manager.getManagers();
				ge.hasMoreElements();) {
				if (cedit == null) {
						cedit = new CompoundEdit(); 
						if (edit != null) cedit.addEdit(edit);
				}
				edit = wrapTransformed((IlvManager)ge.nextElement(), true);
				if (edit != null)
						cedit.addEdit(edit);
			}
		}
		if (cedit == null) return edit;
		cedit.end();
		return cedit;		
	}

	/**
	 * Same loop as the fixed-size version, but each kept object is replaced by new
	 * IlvTransformedGraphic(old, null, false). Returns null when nothing was wrapped.
	 */
	public static AbstractUndoableEdit wrapTransformed(IlvManager manager, IlvGraphicEnumeration ge) {
		IlvGraphicVector objects = new IlvGraphicVector(2);
		IlvGraphic tmp = null;
		IlvGraphic old = null;
		CompoundEdit cedit = null;
		
		manager.initReDraws();
		manager.setContentsAdjusting(true);
		manager.setSelectionAdjusting(true);
		while (ge.hasMoreElements()) { 
			tmp = ge.nextElement();
			if(tmp instanceof IlvManager) continue;
			if(tmp instanceof IlvJComponentGraphic) continue;
			if(tmp instanceof IlvLinkImage) continue;
			objects.addElement(tmp);
		}
		
		try {
		for (int i = 0; i < objects.size(); i++){ 
			old = (IlvGraphic)objects.elementAt(i);
			manager.replaceObject(old, tmp = new IlvTransformedGraphic(old, null, false), true);
			if (cedit == null) cedit = new CompoundEdit();
				cedit.addEdit(new UndoableReplaceEdit(old, tmp));
			manager.setSelected(tmp, true, true);
		} 
		} finally {
			manager.setSelectionAdjusting(false);
			manager.setContentsAdjusting(false);
			manager.reDrawViews();
		}
		if (cedit != null) cedit.end();		
		return cedit;		
	}	

	/**
	 * Only selected IlvGraphicHandle objects are passed on, which the cast in unWrap(manager, ge)
	 * depends on. The edits of nested managers are merged in the same way as in wrapFixedSize.
	 */
	public static AbstractUndoableEdit unWrap(IlvManager manager, boolean traverse) {
		IlvGraphicFilter filter = getHandleFilter();
		AbstractUndoableEdit edit = unWrap(manager, new IlvFilteredGraphicEnumeration(manager.getSelectedObjects(), filter));
		CompoundEdit cedit = null;
		if (traverse) {
			for (IlvGraphicEnumeration ge = manager.getManagers();
				ge.hasMoreElements();) {
				if (cedit == null) {
						cedit = new CompoundEdit(); 
						if (edit != null) cedit.addEdit(edit);
				}
				edit = unWrap((IlvManager)ge.nextElement(), true);
				if (edit != null)
						cedit.addEdit(edit);
			}
		}
		if (cedit == null) return edit;
		cedit.end();
		return cedit;	
	}

	/**
	 * Replaces each handle with the object it holds and selects that object. cedit is created up
	 * front, so the result is never null: an empty ended CompoundEdit is returned when there were
	 * no handles.
	 */
	public static AbstractUndoableEdit unWrap(IlvManager manager, IlvGraphicEnumeration ge) {
		CompoundEdit cedit = new CompoundEdit();
		IlvGraphicVector objects = new IlvGraphicVector(2);
		IlvGraphicHandle h = null;
		IlvGraphic tmp = null;
	
		while (ge.hasMoreElements())
			objects.addElement(ge.nextElement());
		
		manager.initReDraws();
		manager.setContentsAdjusting(true);
		manager.setSelectionAdjusting(true);
		
		try {
			for (int i = 0; i < objects.size(); i++) {
				// Every element of ge must be an IlvGraphicHandle; a caller passing other objects
				// gets a ClassCastException here.
				h = (IlvGraphicHandle)objects.elementAt(i);
				tmp = h.getObject();
				manager.replaceObject(h, tmp, true);
				if (cedit == null) cedit = new CompoundEdit();
				cedit.addEdit(new UndoableReplaceEdit(h, tmp));							
				manager.setSelected(tmp, true, true);
			} 
		} finally {
			manager.setSelectionAdjusting(false);
			manager.setContentsAdjusting(false);
			manager.reDrawViews();
		}
		if (cedit != null) cedit.end();
		return cedit;	
	}	

	/**
	 * Shared static instance; whoever receives it from getDrawingTransformer must not modify it,
	 * or every later caller would see the change.
	 */
	private static final IlvTransformer IDENTITY = new IlvTransformer();

	/**
	 * Lets align work in view coordinates, or in manager coordinates through the identity when no
	 * view is given.
	 */
	public static IlvTransformer getDrawingTransformer(IlvManager manager,
													   IlvManagerView view)
	{
		if (view == null)
			return IDENTITY;
		return manager.getDrawingTransformer(view);
	}

	/**
	 * Aligns or distributes the selected objects, measuring bounding boxes in view coordinates
	 * through t and skipping links in a grapher. Each move goes through translateObject, which
	 * turns a view-space offset into a manager-space one. Any other direction throws
	 * IllegalArgumentException before any redraw bracket starts.
	 */
	public static void align(IlvManager manager, IlvManagerView view, int direction) {
			
		IlvGraphicEnumeration ge = manager.getSelectedObjects();
		boolean first = true;
		float refValue = 0;
		IlvRect bbox = null;
		IlvGraphicVector vector = new IlvGraphicVector(3);
		boolean ignoreLink = (manager instanceof IlvGrapher) ? true : false;
		IlvTransformer t = getDrawingTransformer(manager, view);

		switch(direction) {
			// Moves every object so its left edge matches the leftmost one. With left edges 10 and
			// 40, the second moves by -30.
			case 1:
				manager.initReDraws();
				manager.setContentsAdjusting(true);
				for (; ge.hasMoreElements();) {
					IlvGraphic graphic = ge.nextElement();
					if (ignoreLink && (((IlvGrapher)manager).isLink(graphic))) continue;
					vector.addElement(graphic);
					if (first) { 
						refValue = graphic.boundingBox(t).x;
						first = false;
						continue;
					}
					refValue = Math.min(refValue, graphic.boundingBox(t).x);
				}
				for (int i = 0; i < vector.size(); i++) { 
					IlvGraphic obj = (IlvGraphic)vector.elementAt(i);
					translateObject(manager, t, obj, refValue - obj.boundingBox(t).x, 0);
				}
				break;
			// Moves every object so its right edge matches the rightmost right edge found.
			case 2:
				manager.initReDraws();
				manager.setContentsAdjusting(true);
				for (; ge.hasMoreElements();) {
					IlvGraphic graphic = ge.nextElement();
					if (ignoreLink && (((IlvGrapher)manager).isLink(graphic))) continue;
					vector.addElement(graphic);
					bbox = graphic.boundingBox(t);
					if (first) { 
						refValue = bbox.x+bbox.width;
						first = false;
						continue;
					}
					refValue = Math.max(refValue, bbox.x+bbox.width);
				}
				for (int i = 0; i < vector.size(); i++) { 
					IlvGraphic obj = (IlvGraphic)vector.elementAt(i);
					bbox = obj.boundingBox(t);
					translateObject(manager, t, obj, refValue - bbox.x - bbox.width, 0);
				}
				break;
			// Moves every object so its top edge matches the topmost one.
			case 4:
				manager.initReDraws();
				manager.setContentsAdjusting(true);
				for (; ge.hasMoreElements();) {
					IlvGraphic graphic = ge.nextElement();
					if (ignoreLink && (((IlvGrapher)manager).isLink(graphic))) continue;
					vector.addElement(graphic);
					if (first) { 
						refValue = graphic.boundingBox(t).y;
						first = false;
						continue;
					}
					refValue = Math.min(refValue, graphic.boundingBox(t).y);
				}
				for (int i = 0; i < vector.size(); i++) { 
					IlvGraphic obj = (IlvGraphic)vector.elementAt(i);
					translateObject(manager, t, obj, 0, refValue - obj.boundingBox(t).y);
				}
				break;
			// Moves every object so its bottom edge matches the lowest bottom edge found.
			case 8:
				manager.initReDraws();
				manager.setContentsAdjusting(true);
				for (; ge.hasMoreElements();) {
					IlvGraphic graphic = ge.nextElement();
					if (ignoreLink && (((IlvGrapher)manager).isLink(graphic))) continue;
					vector.addElement(graphic);
					bbox = graphic.boundingBox(t);
					if (first) { 
						refValue = bbox.y+bbox.height;
						first = false;
						continue;
					}
					refValue = Math.max(refValue, bbox.y+bbox.height);
				}	
				for (int i = 0; i < vector.size(); i++) { 
					IlvGraphic obj = (IlvGraphic)vector.elementAt(i);
					bbox = obj.boundingBox(t);
					translateObject(manager, t, obj, 0, refValue - bbox.y - bbox.height);
				}
				break;
			// Centres every object horizontally on the union box of the selection. With a union at
			// x = 0 and width 100, the reference is 50, so an object at x = 70 and width 20 moves
			// by 50 - 80 = -30.
			case 32:
				manager.initReDraws();
				manager.setContentsAdjusting(true);
				for (; ge.hasMoreElements();) {
					IlvGraphic graphic = ge.nextElement();
					if (ignoreLink && (((IlvGrapher)manager).isLink(graphic))) continue;
					vector.addElement(graphic);
					if (first) { 
						bbox = graphic.boundingBox(t);
						first = false;
						continue;
					}
					// On an empty selection bbox stays null and nothing is aligned.
					bbox.add(graphic.boundingBox(t));
				}
				// An empty selection leaves bbox null, so nothing is moved.
				if (bbox == null) break;
				refValue = bbox.x + bbox.width / 2;		
				for(int i = 0; i < vector.size(); i++ ) {
					IlvGraphic obj = (IlvGraphic)vector.elementAt(i);
					bbox = obj.boundingBox(t);
					translateObject(manager, t, obj, refValue - (bbox.x + bbox.width / 2), 0);
				}
				break;
			// Same as direction 32, but centres vertically on the union box.
			case 64:
				manager.initReDraws();
				manager.setContentsAdjusting(true);
				for (; ge.hasMoreElements();) {
					IlvGraphic graphic = ge.nextElement();
					if (ignoreLink && (((IlvGrapher)manager).isLink(graphic))) continue;
					vector.addElement(graphic);
					if (first) { 
						bbox = graphic.boundingBox(t);
						first = false;
						continue;
					}
					bbox.add(graphic.boundingBox(t));
				}
				if (bbox == null) break;
				refValue = bbox.y + bbox.height / 2;		
				for(int i = 0; i < vector.size(); i++ ) {
					IlvGraphic obj = (IlvGraphic)vector.elementAt(i);
					bbox = obj.boundingBox(t);
					translateObject(manager, t, obj, 0, refValue - (bbox.y + bbox.height / 2));
				}
				break;
			// Spaces the objects so the horizontal gaps between them are equal. The first and the
			// one with the largest right edge stay put. totalwidth sums every width, and lastbb
			// tracks the box that reaches furthest right.
			case 96: {

				manager.initReDraws();
				manager.setContentsAdjusting(true);
	
				float totalwidth = 0;
				IlvRect lastbb = null;
	
				while (ge.hasMoreElements()) {
					IlvGraphic graphic = ge.nextElement();
					if (ignoreLink && (((IlvGrapher)manager).isLink(graphic))) continue;
					bbox = graphic.boundingBox(t);
					vector.addElement(graphic);
					totalwidth += bbox.width;

					if (first) { 
						lastbb = bbox;
						first = false;
						continue;
					}
					
					if ((lastbb.x + lastbb.width) < (bbox.x + bbox.width) ) 
						lastbb = bbox;
					}

					// With two objects or fewer there is nothing between the ends to space out.
					if (vector.size() > 2) {
						Comparator<IlvGraphic> cx = new XComparator(t);

						IlvGraphic[] graphics = new IlvGraphic[vector.size()];
						vector.copyInto(graphics);
						Arrays.sort(graphics, cx);

						IlvRect bbox0 = graphics[0].boundingBox(t);

						// dl is the common gap: the free span divided by the number of gaps. With
						// widths of 10 at x = 0, 15 and 50, dl = (60 - 0 - 30) / 2 = 15. The
						// middle object goes to 10 + 15 = 25, and the last stays at 10 + 30 + 10 =
						// 50.
						float dl = ((lastbb.x + lastbb.width) - bbox0.x - totalwidth) /
				 					(graphics.length - 1);

						// If the rightmost box starts before the first box ends, the boxes overlap
						// across the span, so nothing is moved.
						if ((lastbb.x - bbox0.x - bbox0.width) < 0)
							break;
							
						float dx = 0, incbb = 0;

						for(int i = 1; i < graphics.length; i++) {
							bbox = graphics[i].boundingBox(t);
							// Position i is the first box's right edge, plus i gaps, plus the
							// widths of the objects already placed from index 1.
							dx = (bbox0.x + bbox0.width + (dl*i) + incbb) - bbox.x;
							incbb += bbox.width;
							translateObject(manager, t, graphics[i], dx, 0);
						}
					}
			}
			break;
			
			// Vertical form of direction 96: equal vertical gaps between the first object by top
			// edge and the one with the largest bottom edge.
			case 128: 
				{
				manager.initReDraws();
				manager.setContentsAdjusting(true);
	
				float totalheight = 0;
				IlvRect lastbb = null;
	
				while (ge.hasMoreElements()) {
					IlvGraphic graphic = ge.nextElement();
					if (ignoreLink && (((IlvGrapher)manager).isLink(graphic))) continue;
					bbox = graphic.boundingBox(t);
					vector.addElement(graphic);
					totalheight += bbox.height;

					if (first) { 
						lastbb = bbox;
						first = false;
						continue;
					}
					
					if ((lastbb.y + lastbb.height) < (bbox.y + bbox.height) ) 
						lastbb = bbox;
					}

					if (vector.size() > 2) {
						Comparator<IlvGraphic> cy = new YComparator(t);
						
						IlvGraphic[] graphics = new IlvGraphic[vector.size()];
						vector.copyInto(graphics);
						Arrays.sort(graphics, cy);

						IlvRect bbox0 = graphics[0].boundingBox(t);

						// Same gap formula on heights. With heights of 10 at y = 0, 15 and 50, dl
						// = 15 and the middle object moves to y = 25.
						float dl = ((lastbb.y + lastbb.height) - bbox0.y - totalheight) /
				 					(graphics.length - 1);

						if ((lastbb.y - bbox0.y - bbox0.height) < 0)
							break;
						
						float dy = 0, incbb = 0;

						for(int i = 1; i < graphics.length; i++) {
							bbox = graphics[i].boundingBox(t);
							dy = (bbox0.y + bbox0.height + (dl*i) + incbb) - bbox.y;
							incbb += bbox.height;
							translateObject(manager, t, graphics[i], 0, dy);
						}
					}
				}
			break;
			default:
				throw new IllegalArgumentException("need a correct IlvConstants value");
			}
		manager.setContentsAdjusting(false);
		manager.reDrawViews();
	}

	/**
	 * Moves each selected object between layers. Direction 0 sets it to the layer count read
	 * before the loop; 1 moves it up one index; 2 moves it down one, inserting a new layer 0 when
	 * it is already at 0; 3 inserts one new layer 0 for the whole selection and puts every object
	 * there. Any other value leaves objects unchanged.
	 */
	public static void arrange(IlvManager manager, short direction) {
		
		IlvGraphicEnumeration ge = manager.getSelectedObjects();
			manager.initReDraws();
			manager.setContentsAdjusting(true);
			int lastCount = manager.getLayersCount();
			boolean first = true;
			
			
			while(ge.hasMoreElements()) {
				IlvGraphic graphic = ge.nextElement();
				
				switch(direction) {
					case 0 :
						manager.setLayer(graphic, lastCount, true);
						break;
					case 1 :
						manager.setLayer(graphic, manager.getLayer(graphic) + 1, true);
						break;
					case 2 :
						int index = manager.getLayer(graphic);
						// An object already at layer 0 cannot go lower, so a new layer is inserted
						// at index 0 to take it.
						if (index == 0) {
							manager.addLayer(0);
							manager.setLayer(graphic, 0, true);
						}
						else 
							manager.setLayer(graphic, manager.getLayer(graphic) - 1, true);
						break;
					case 3 :
						// Only one new layer is inserted for the whole selection, so all the
						// objects end up together in it.
						if (first) { 
							manager.addLayer(0);
							first = false;
						}
						manager.setLayer(graphic, 0, true);
						break;
					}
			}
			
			manager.setContentsAdjusting(false);
			manager.reDrawViews();
	}
	
	/**
	 * Turns a (dx, dy) offset given in t's coordinates into a manager-space offset, using the
	 * object's bounding-box centre. If t scales by 2, the centre (10, 10) maps to (20, 20), the
	 * offset gives (24, 20), and mapping back gives (12, 10), so the object moves by 2 in manager
	 * units.
	 */
	private static void translateObject(IlvManager manager,
					    IlvTransformer t,
					    IlvGraphic obj,
					    float dx, float dy)
	{
		IlvPoint p = new IlvPoint();
		float objdx = dx;
		float objdy = dy;
		
		// A zero offset leaves the object untouched and costs no redraw.
		if (dx == 0 && dy == 0) return;
		
		if (t != null) {
			IlvRect bbox = obj.boundingBox();
			p.move(bbox.x + bbox.width / 2, bbox.y + bbox.height / 2);
			t.apply(p);
			p.translate(dx, dy);
			t.inverse(p);
			objdx = p.x - (bbox.x + bbox.width / 2);
			objdy = p.y - (bbox.y + bbox.height / 2);
		}
		p.move(objdx, objdy);
		// translate reads p as the offset, so after move(objdx, objdy) p holds the offset, not a
		// point.
		manager.applyToObject(obj, translate, p, true);
	}

}
