/*
 * Lets the user pick one element of a prototype group, either in a JTree built by traversing the
 * group or in a grapher view that shows a copy of the group. Two hashtables map each original
 * element to its copy and back, so a selection made in either representation is turned into an
 * element of the original group. Tree, view and programmatic selections all pass through the
 * private setElement. It mirrors the choice into the other representation, switches the
 * Group/Ungroup button and notifies ElementListeners. A shared _lock flag keeps listener callbacks
 * caused by programmatic selection from re-entering setElement. Grouping and ungrouping edit the
 * original group, rewrite behavior parameter paths, then call update so the representations are
 * rebuilt.
 */
package ilog.views.composer.prototypes.choosers;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupTreeRenderer;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupFrame;
import ilog.views.prototypes.IlvGroupTraverser;
import ilog.views.prototypes.IlvPrototypeInstance;
import ilog.views.prototypes.IlvValueException;
import ilog.views.swing.IlvJScrollManagerView;
import ilog.views.util.swing.SwingFactories;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The ElementChooser is a chooser that allows to select a prototype
 * element either in a tree or in its view.
 * 
 */
public class ElementChooser
extends Box
implements IlvGroupTraverser, TreeSelectionListener, ItemListener,
ActionListener, ManagerSelectionListener
{
    private static final long serialVersionUID = 7L;

    /**
     * Decides, through acceptElement, which elements get a tree node and which view selections are
     * kept.
     */
    private ChooserContext _context;

    /** The group whose elements can be selected. */
    private IlvGroup _group;

    /**
     * Uses a CardLayout so the tree scroller and the manager scroll view share one area, with only
     * one shown at a time.
     */
    private JPanel _cardPanel;

    /** The tree component that displays the group. */
    private JTree _groupTree;
    /**
     * Created on the first showTree only; getSelectedElements checks whether it is showing to
     * learn which card is active.
     */
    private JScrollPane _scroller;

    /** Radio button that allows to select tree view. */
    private JRadioButton _treeButton;

    /** Radio button that allows to select manager view. */
    private JRadioButton _viewButton;

    /** Button that lets the user group or ungroup the selected elements. */
    private JButton _groupButton;

    /**
     * True while the button acts as Ungroup. setElement sets it for a selected subgroup, and
     * enableGroup clears it.
     */
    private boolean _ungroup;

    /** Root of the tree displayed. */
    private DefaultMutableTreeNode _groupRoot;

    /** Maps group elements to their tree nodes. */
    private Hashtable<IlvGroupElement, DefaultMutableTreeNode>
    _elementsToNodes;

    /** The currently selected element. */
    private IlvGroupElement _selectedElement;

    /** Grapher to display the group in a view. */
    private IlvGrapher    _grapher;
    /**
     * Holds _groupCopy inside _grapher and selects whole subgroups in the view.
     */
    private IlvGroupBag   _groupBag;
    /**
     * Created once and kept; after update it is attached to the new grapher through setManager.
     */
    private IlvManagerView  _managerView;

    /** The select interactor. */
    private IlvSelectInteractor _inter;
    /**
     * The view card; getSelectedElements checks whether it is showing to learn which card is
     * active.
     */
    private IlvJScrollManagerView _scrollView;

    /** Maps from tree group elements to view group elements. */
    private Hashtable<IlvGroupElement, IlvGroupElement> _treeToView;
    /** Maps from view group elements to tree group elements. */
    private Hashtable<IlvGroupElement, IlvGroupElement> _viewToTree;
    /** The group that is displayed in the view (equivalent to _group) */
    private IlvGroup      _groupCopy;

    /**
     * Recorded here and returned by isSelectionAllowed; setSelectionAllowed applies it to the
     * components.
     */
    private boolean _selectionAllowed = true;

    /**
     * Static, so unchecking the box in the tip dialog hides the tip for every chooser.
     * selectElementsInTree and selectElementsInView also clear it for a moment so that
     * programmatic multi-selection shows no dialog.
     */
    private static boolean _showGroupTip = true;

    /**
     * Builds only an empty vertical box; init must run before any other method, since they
     * dereference the buttons it creates.
     */
    ElementChooser(ChooserContext context)
    {
	super(SwingFactories.getBoxLayoutPageAxis());

	_context = context;
    }

    /**
     * Creates a chooser to pick up an element in a group.
     */
    public ElementChooser(ChooserContext context, IlvGroup group)
    {
	this(context);

	init(group);
    }

    /**
     * Initialize the chooser panel
     */
    void init(IlvGroup group)
    {
	// Neither representation is built here; each is built lazily by showTree or showView when its
	// radio button becomes selected.
	_group = group;

	_cardPanel = new JPanel(new CardLayout());
	this.add(_cardPanel);

	BoxUtils.vspace(this, 1);
	Box hbox = BoxUtils.hbox();

	_treeButton = new JRadioButton(I18N.Get("ElementChooser_709_Tree"));
	_viewButton = new JRadioButton(I18N.Get("ElementChooser_710_View"));
	_treeButton.setFont(BoxUtils.plainFont);
	_viewButton.setFont(BoxUtils.plainFont);

	// Both buttons report to itemStateChanged, which shows the chosen card and carries the current
	// selection across.
	_treeButton.addItemListener(this);
	_viewButton.addItemListener(this);

	// The ButtonGroup makes the two buttons mutually exclusive, so one card is chosen at a time.
	ButtonGroup bg = new ButtonGroup();
	bg.add(_treeButton);
	bg.add(_viewButton);

	_groupButton = new JButton(I18N.Get("ElementChooser_711_Group"));
	// Stays disabled until a multi-selection or a groupable subgroup is chosen.
	_groupButton.setEnabled(false);
	_groupButton.addActionListener(this);

	hbox.add(_treeButton);
	BoxUtils.hspace(hbox, 1);
	hbox.add(_viewButton);
	BoxUtils.hspace(hbox);
	hbox.add(_groupButton);

	this.add(hbox);
	BoxUtils.alignLeft(this);

	// By default, tree is selected.
	_treeButton.setSelected(true);
    }

    /**
     * Updates the tree view.
     */
    private void showTree()
    {
	// Rebuilds only when _groupRoot is null, that is on the first call or after update; otherwise
	// the existing card is just shown.
	if (_groupRoot == null) {
	    // The root must be in the table before traversal, because preOrder looks up each element's
	    // parent node there.
	    _elementsToNodes = new Hashtable<IlvGroupElement, DefaultMutableTreeNode>();
	    _groupRoot = new DefaultMutableTreeNode(_group);
	    _elementsToNodes.put(_group, _groupRoot);

	    // Traversal calls preOrder on each element, which adds a node for every element the
	    // context accepts.
	    _group.traverse(this);

	    // The JTree and its scroller are created once; later rebuilds only swap in a new model.
	    if (_groupTree == null) {
		_groupTree = new JTree(_groupRoot);
		_groupTree.putClientProperty("JTree.lineStyle", "Angled");
		_groupTree.setCellRenderer(new GroupTreeRenderer());
		_groupTree.addTreeSelectionListener(this);
		_scroller = new JScrollPane(_groupTree);
		_cardPanel.add(_scroller, I18N.Get("ElementChooser_714_Tree"));
	    }
	    else {
		// A new model drops the old tree selection; the call at the end of this method restores
		// it.
		_groupTree.setModel(new DefaultTreeModel(_groupRoot));
	    }
	}
	((CardLayout)_cardPanel.getLayout()).show(_cardPanel,
	    I18N.Get("ElementChooser_715_Tree"));

	// Reapplies the current element so the rebuilt tree matches _selectedElement; the lock in
	// selectElementInTree keeps this from firing an event.
	selectElementInTree(getElement());
    }

    /**
     * Updates the view.
     * @param center Indicates whether the view must be centered or not.
     */
    private void showView(boolean center)
    {
	// Rebuilds only when _grapher is null, that is on the first display or after update.
	if (_grapher == null) {
	    _grapher = new IlvGrapher();
	    _groupBag = new IlvGroupBag(_grapher);

	    // The view, scroll view and select interactor are made once; later rebuilds attach the
	    // fresh grapher to the same view.
	    if (_managerView == null) {
		_managerView = new IlvManagerView(_grapher);
		_scrollView = new IlvJScrollManagerView(_managerView);

		_managerView.setBackground(Color.white);
		_managerView.setKeepingAspectRatio(true);
		_managerView.setAntialiasing(true);

		_inter = new IlvSelectInteractor();
		// Editing and moving are turned off, so the interactor can only select and the copy shown
		// cannot be changed from the view.
		_inter.setEditionAllowed(false);
		_inter.setMoveAllowed(false);
		_managerView.pushInteractor(_inter);
	    }
	    else {
		_managerView.setManager(_grapher);
	    }
	    _groupBag.setGroupSelectionEnabled(false);

	    // Selection changes in the view are reported to selectionChanged.
	    _grapher.addManagerSelectionListener(this);

	    try {
		// The view shows a copy, not _group itself; the copy goes into the bag, and the original
		// stays with the tree.
		_groupCopy = (IlvGroup)_group.copy();

		_treeToView = new Hashtable<IlvGroupElement, IlvGroupElement>();
		_viewToTree = new Hashtable<IlvGroupElement, IlvGroupElement>();

		// Must run before any view selection, since selectElementInView and selectionChanged
		// translate through these tables.
		map(_group, _groupCopy);

		_groupBag.addGroup(_groupCopy);
	    }
	    catch (IlvValueException e) {}

	    _cardPanel.add(_scrollView, I18N.Get("ElementChooser_716_View"));
	}
	((CardLayout)_cardPanel.getLayout()).show(_cardPanel,
	    I18N.Get("ElementChooser_717_View"));

	// itemStateChanged passes true so switching to the view centers the copy; update passes false.
	if (center) {
	    centerView();
	}

	// Reselects the current element in the fresh copy, translated through _treeToView.
	selectElementInView(getElement());
    }

    public void centerView()
    {
	// Does nothing until the view has been built at least once.
	if (_groupCopy != null && _managerView != null) {
	    GroupUtils.centerGroupInView(_groupCopy, _managerView);
	}
    }

    /**
     * Updates both views. Call this method whenever you modify the group.
     */
    public void update()
    {
	// Force recreation of both views.
	_groupRoot = null;
	_grapher = null;

	// Only the visible representation is rebuilt now. The other is rebuilt when its radio button
	// is next selected, because its show method finds the cleared field.
	if (_treeButton.isSelected())
	    showTree();
	else
	    showView(false);

	repaint();
    }

    /**
     * Descend in the group tree to map all sub elements between the
     * tree group and its copy used in the view.
     */
    private void map(IlvGroup group1, IlvGroup group2)
    {
	// Relies on the copy having the same structure and element order as the original, since both
	// enumerations advance together and the loop tests only the first. Example: a group holding
	// [rect, sub{label}] maps rect to its copy and sub to its copy, then recursion maps label to
	// its copy.
	_treeToView.put(group1, group2);
	_viewToTree.put(group2, group1);

	Enumeration<IlvGroupElement> elements1 = group1.getElements();
	Enumeration<IlvGroupElement> elements2 = group2.getElements();
	while (elements1.hasMoreElements()) {
	    IlvGroupElement e1 = elements1.nextElement();
	    IlvGroupElement e2 = elements2.nextElement();
	    _treeToView.put(e1, e2);
	    _viewToTree.put(e2, e1);

	    // Recursion maps the elements inside each subgroup as well.
	    if (e1 instanceof IlvGroup) {
		map((IlvGroup)e1, (IlvGroup)e2);
	    }
	}
    }

    public float getAlignmentX()
    {
	// Keeps the chooser left-aligned in box layouts.
	return 0.0f;
    }

    // IlvGroupTraverser methods.

    public boolean preOrder(IlvGroupElement element)
    {
	// The root already has its node from showTree, so it is skipped here.
	if (element == _group)
	    return true;
	// Elements the context rejects get no node and so cannot be selected in the tree.
	if (!_context.acceptElement(this, element))
	    return true;

	// Relies on the parent having been visited and registered in the table before its children.
	DefaultMutableTreeNode parentNode = _elementsToNodes.get(element.getParent());
	DefaultMutableTreeNode node = new DefaultMutableTreeNode(element);
	parentNode.add(node);
	// Registered so that child elements and selectElementInTree can find this node.
	_elementsToNodes.put(element, node);

	return true;
    }

    public boolean postOrder(IlvGroupElement element)
    {
	return true;
    }

    // Tree selection listener methods.

    public void valueChanged(TreeSelectionEvent e)
    {
	// With several nodes selected there is no single element, so the current one is cleared and
	// Group is offered; enableGroup(true) may show the tip dialog.
	if (_groupTree.getSelectionCount() > 1) {
	    // Passing the tree as source keeps setElement from pushing the selection back into the
	    // tree.
	    setElement(null, _groupTree);
	    enableGroup(true);
	}
	else {
	    TreePath path = _groupTree.getSelectionPath();
	    if (path == null) {
		setElement(null, _groupTree);
	    }
	    else {
		setElement((IlvGroupElement)
		    ((DefaultMutableTreeNode)path.getLastPathComponent()).
		    getUserObject(), _groupTree);
	    }
	    // The button stays enabled only when setElement has just turned it into Ungroup.
	    if (!_ungroup)
		_groupButton.setEnabled(false);
	}
    }

    // Item listener methods.

    public void itemStateChanged(ItemEvent e)
    {
	// Read before switching cards, while the old card is still showing, because
	// getSelectedElements picks its source by which card is visible.
	IlvGroupElement[] elements = getSelectedElements();

	// Toggle between tree and view.
	if (_treeButton.isSelected()) {
	    showTree();

	    if (elements != null) {
		selectElementsInTree(elements);
	    }
	}
	else {
	    showView(true);

	    if (elements != null) {
		selectElementsInView(elements);
	    }
	}
    }

    // ActionListener methods.

    public void actionPerformed(ActionEvent e)
    {
	// One button serves both actions; _ungroup, set by setElement or enableGroup, tells which one
	// runs.
	if (e.getSource() == _groupButton) {
	    if (_ungroup)
		ungroup();
	    else
		group();
	}
    }

    // Visibility of the view.

    /**
     * Specifies whether the view is visible.
     */
    public void setViewVisible(boolean visible)
    {
	// Selecting the view button fires itemStateChanged, which builds and shows the view.
	_viewButton.setSelected(visible);
    }

    /**
     * Returns whether the view is visible.
     */
    public boolean isViewVisible()
    {
	return _viewButton.isSelected();
    }

    /**
     * Pushes an additional interactor on the manager view used for the
     * prototype view, or pops the current one if <code>inter</code> is null.
     */
    public void setInteractor(IlvManagerViewInteractor inter)
    {
	if (inter != null) {
	    // Shows the view first, which builds _managerView before the interactor is pushed on it.
	    setViewVisible(true);
	    _managerView.pushInteractor(inter);
	}
	else {
	    // Pops whatever interactor is on top, which is the select interactor when nothing else was
	    // pushed.
	    _managerView.popInteractor();
	}
    }

    // Selection management.

    public void setSelectionAllowed(boolean allowed)
    {
	_selectionAllowed = allowed;
	// The tree components exist only after showTree has run once.
	if (_scroller != null) {
	    _scroller.setEnabled(allowed);
	    _groupTree.setEnabled(allowed);
	}
	if (_managerView != null) {
	    // Pushes or pops the select interactor, so selection in the view works only while it is on
	    // the stack.
	    if (allowed) {
		_managerView.pushInteractor(_inter);
	    }
	    else {
		_managerView.popInteractor();
	    }
	}
    }

    public boolean isSelectionAllowed()
    {
	return _selectionAllowed;
    }
    
    // Selection events management.

    /**
     * The selected object changed.
     */
    public void selectionChanged(ManagerSelectionChangedEvent e)
    {
	IlvGroupElement element = null;

	IlvGraphic obj = e.getGraphic();
	// Only a graphic that has just become selected is checked; a deselection leaves element null.
	if (obj != null && e.getManager().isSelected(obj)) {
	    // A group frame stands for a whole subgroup; any other graphic maps to its element in the
	    // copy.
	    if (obj instanceof IlvGroupFrame)
		element = ((IlvGroupFrame)obj).getGroup();
	    else
		element = IlvGraphicElement.getElement(obj);

	    // Elements the context rejects are refused with a beep, and the graphic is deselected
	    // again.
	    if (element != null && !_context.acceptElement(this, element)) {
		// Invalid selection, reset the selected object
		Toolkit.getDefaultToolkit().beep();
		e.getManager().setSelected(obj, false, true);
		return;
	    }
	}

	// Counts the selected graphics; only the count is used.
	IlvGraphicEnumeration sels = e.getManager().getSelectedObjects();
	int n = 0;
	while (sels.hasMoreElements()) {
	    sels.nextElement();
	    n++;
	}

	if (n > 1) {
	    setElement(null, _managerView);
	    // The tip is allowed only when the event marks the end of an adjustment.
	    enableGroup(e.isAdjustmentEnd());
	}
	else {
	    // Turns the copy's element into the original, so _selectedElement and listeners see
	    // elements of _group.
	    if (element != null)
		element = _viewToTree.get(element);
	    // The view as source keeps setElement from reselecting in the view.
	    setElement(element, _managerView);
	    if (!_ungroup)
		_groupButton.setEnabled(false);
	}
    }

    /**
     * Enables the Group button.
     */
    private void enableGroup(boolean showTip)
    {
	// Switches the button to Group mode for a multi-selection.
	_groupButton.setText(I18N.Get("ElementChooser_718_Group"));
	_ungroup = false;
	_groupButton.setEnabled(true);

	// Built fresh each time; its state after the dialog closes decides whether the tip appears
	// again.
	JCheckBox checkBox = new JCheckBox(I18N.Get("ElementChooser_719_Show_this_message_next_time"));
	checkBox.setFont(BoxUtils.plainFont);
	checkBox.setSelected(true);

	// Both flags must be true; programmatic multi-selection clears _showGroupTip, so no dialog
	// shows then.
	if (showTip && _showGroupTip) {
	    Object[] message = {
		I18N.Get("ElementChooser_720_You_have_select_several_elements_"),
		" ",
		I18N.Get("ElementChooser_721_To_act_upon_several_elements,_you_must_group_them_"),
		I18N.Get("ElementChooser_722_For_this,_use_the___Group___button_below_the_eleme"),
		" ",
		checkBox
	    };
	    String[] options = {I18N.Get("ElementChooser_723_OK")};
	    JOptionPane.showOptionDialog(this, message,
		I18N.Get("ElementChooser_724_Tip"), JOptionPane.YES_NO_OPTION,
		JOptionPane.INFORMATION_MESSAGE, null,
		options, I18N.Get("ElementChooser_725_OK"));

	    // Unchecking the box hides the tip for every chooser, because the flag is static.
	    _showGroupTip = checkBox.isSelected();
	}
    }

    /**
     * Groups all selected elements and creates a new group.
     */
    private void group()
    {
	// Collects elements of the original group from whichever representation is selected.
	Vector<Object> v = new Vector<Object>();
	if (_treeButton.isSelected()) {
	    // Tree nodes hold original elements directly.
	    TreePath[] sel = _groupTree.getSelectionPaths();
	    for (int i = 0; i < sel.length; i++) {
		v.addElement(((DefaultMutableTreeNode)sel[i].
		    getLastPathComponent()).
		    getUserObject());
	    }
	}
	else {
	    // View graphics belong to the copy, so each element is translated through _viewToTree.
	    IlvGraphicEnumeration sels = _grapher.getSelectedObjects();
	    while (sels.hasMoreElements()) {
		IlvGraphic obj = sels.nextElement();
		IlvGroupElement element = null;
		if (obj instanceof IlvGroupFrame)
		    element = ((IlvGroupFrame)obj).getGroup();
		else
		    element = IlvGraphicElement.getElement(obj);

		if (element != null) {
		    element = _viewToTree.get(element);
		    v.addElement(element);
		}
	    }
	}

	int i;
	// The top group cannot be put inside a new group; the action is refused and the selection
	// cleared.
	for (i = 0; i < v.size(); i++) {
	    IlvGroupElement element = (IlvGroupElement)v.elementAt(i);
	    if (element == _group) {
		JOptionPane.showMessageDialog(this,
		    I18N.Get("ElementChooser_726_Cannot_group_toplevel_prototype!"),
		    I18N.Get("ElementChooser_727_Error"), JOptionPane.ERROR_MESSAGE);
		setElement(null);
		return;
	    }
	}

	// Create a new group.
	String groupname = (String)JOptionPane.showInputDialog(this,
	    I18N.Get("ElementChooser_728_Enter_the_name_of_the_group_"),
	    I18N.Get("ElementChooser_729_Group_Name"),
	    JOptionPane.PLAIN_MESSAGE, null, null, "unnamed");

	// Cancel or a blank name ends the action with nothing changed.
	if (groupname == null || groupname.trim().equals(""))
	    return;

	IlvGroup group = new IlvGroup(groupname);
	IlvGroup groupParent = null;

	// Paths are recorded before any move, because moving an element changes its path.
	String[] oldpaths = new String[v.size()];

	// Move the selected elements to the new group.
	for (i = 0; i < v.size(); i++) {
	    IlvGroupElement element = (IlvGroupElement)v.elementAt(i);

	    // Save the old path of the element.
	    oldpaths[i] = GroupUtils.getPath(_group, element, false);

	    // Each element leaves its old parent before it is added to the new group.
	    IlvGroup parent = element.getParent();
	    parent.removeElement(element);

	    // groupParent ends as the deepest common ancestor of all old parents. Example: elements
	    // from A/B and A/C give commonAncestor(B, C) = A, so the new group goes into A.
	    if (groupParent == null) {
		groupParent = parent;
	    }
	    else {
		groupParent = commonAncestor(groupParent, parent);
	    }
	    group.addElement(element);
	}

	// Falls back to the top group when no parent was found, for example when nothing was
	// collected.
	if (groupParent == null)
	    groupParent = _group;

	// The new group is inserted only after all of its members have moved into it.
	groupParent.addElement(group);

	// Update the behavior parameters.
	GroupUtils.startUpdateBehaviorParameters(false);

	// Each old and new path pair is passed to GroupUtils between the start and end calls.
	for (i = 0; i < v.size(); i++) {
	    IlvGroupElement element = (IlvGroupElement)v.elementAt(i);
	    String oldpath = oldpaths[i];
	    String newpath = GroupUtils.getPath(_group, element, false);

	    GroupUtils.updateBehaviorParameters(_group, oldpath, newpath);
	}

	// After the batch ends, update rebuilds the representations from the changed group, and the
	// new group becomes the selected element.
	GroupUtils.endUpdateBehaviorParameters();

	// Update the views.
	update();

	// Select the added group.
	setElement(group);
    }

    /**
     * Ungroups a group. Then the elements are affected to
     * the parent group.
     */
    private void ungroup()
    {
	// Only reached in Ungroup mode, which setElement enters only for a subgroup, so the cast
	// holds.
	IlvGroup group = (IlvGroup)getElement();
	IlvGroup parent = group.getParent();

	// Children are copied into a vector first because the loop below removes them from the group.
	Vector<IlvGroupElement> v = new Vector<IlvGroupElement>();
	Enumeration<IlvGroupElement> elements = group.getElements();
	while (elements.hasMoreElements()) {
	    v.addElement(elements.nextElement());
	}

	// Paths are saved before each move, because moving an element changes its path.
	String[] oldpaths = new String[v.size()];

	int i;
	for (i = 0; i < v.size(); i++) {
	    IlvGroupElement element = (IlvGroupElement)v.elementAt(i);

	    // Save the old path of the element.
	    oldpaths[i] = GroupUtils.getPath(_group, element, false);

	    // Each child moves up to the group's parent, and the emptied group is then removed.
	    group.removeElement(element);
	    parent.addElement(element);
	}
	parent.removeElement(group);

	// Update the behavior parameters.
	GroupUtils.startUpdateBehaviorParameters(false);

	// The same path rewrite as in group, bracketed by the start and end calls.
	for (i = 0; i < v.size(); i++) {
	    IlvGroupElement element = (IlvGroupElement)v.elementAt(i);
	    String oldpath = oldpaths[i];
	    String newpath = GroupUtils.getPath(_group, element, false);

	    GroupUtils.updateBehaviorParameters(_group, oldpath, newpath);
	}

	GroupUtils.endUpdateBehaviorParameters();

	// Cleared before update so the rebuilt views do not look up the removed group.
	setElement(null);
	update();
    }

    /**
     * @return The common parent of <code>group1</code> and <code>group2</code> in the tree.
     */
    private IlvGroup commonAncestor(IlvGroup group1, IlvGroup group2)
    {
	// Walks up from group1 and returns the first group that is also on group2's parent chain;
	// it returns null only when the groups share no ancestor.
	for (IlvGroup a = group1; a != null; a = a.getParent()) {
	    // Example: for A/B/C and A/D, a runs C, B, A, and only A is on D's chain (D, A), so A is
	    // returned.
	    for (IlvGroup b = group2; b != null; b = b.getParent()) {
		if (a == b)
		    return a;
	    }
	}

	return null;
    }

    /** Return the currently selected element, or null if no element
     * is selected.
     */
    public IlvGroupElement getElement()
    {
	return _selectedElement;
    }

    /** 
     * Select an element.
     */
    public void setElement(IlvGroupElement element)
    {
	// A null source counts as an outside change, so both the tree and the view are updated.
	setElement(element, null);
    }

    /**
     * Select an element specifying the originating object.
     */
    private void setElement(IlvGroupElement element, Object source)
    {
	// Reselecting the current element does nothing and fires no event.
	if (element == _selectedElement)
	    return;

	// Avoid reentrency problems: don't select element while already
	// selecting another one.
	if (_lock)
	    return;
	// Set while selecting; selectElementInTree and selectElementInView set it too, so the listener
	// callbacks they trigger return at the check above.
	boolean oldlock = _lock;
	_lock = true;

	// Only selections that come from the tree or the view go through unicizeName; programmatic
	// calls skip it.
	if (source != null && element != null) {
	    GroupUtils.unicizeName(_group, element, true);
	}

	// Ungroup is offered only for a real subgroup, meaning neither the top group nor a prototype
	// instance.
	if (element != null && element instanceof IlvGroup &&
	    !(element instanceof IlvPrototypeInstance) &&
	    element != _group) {
	    _groupButton.setText(I18N.Get("ElementChooser_731_Ungroup"));
	    _groupButton.setEnabled(true);
	    _ungroup = true;
	}
	else {
	    _ungroup = false;
	    // A programmatic clear disables the button. A clear coming from the tree or the view
	    // leaves the button to its caller, which may enable Group right after.
	    if (element == null && source == null)
		_groupButton.setEnabled(false);
	}

	// Update tree.
	if (_groupRoot != null && source != _groupTree) {
	    selectElementInTree(element);
	}

	// Update view.
	if (_grapher != null && source != _managerView) {
	    selectElementInView(element);
	}

	// _selectedElement changes before the event fires, so listeners calling getElement see the new
	// value.
	IlvGroupElement oldElement = _selectedElement;
	_selectedElement = element;

	// The element array is null because this event reports a single selection.
	fireElementSelected(oldElement, element, null);

	_lock = oldlock;
    }

    private void selectElementInTree(IlvGroupElement element)
    {
	// The lock makes the valueChanged call this selection triggers return early in setElement.
	boolean oldlock = _lock;
	_lock = true;
	if (element == null) {
	    _groupTree.clearSelection();
	}
	else {
	    // The element needs a node, so it must have been accepted by the context when the tree was
	    // built.
	    DefaultMutableTreeNode node = _elementsToNodes.get(element);
	    TreePath path = new TreePath(node.getPath());
	    _groupTree.setSelectionPath(path);
	    _groupTree.scrollPathToVisible(path);
	}
	_lock = oldlock;
    }

    private void selectElementInView(IlvGroupElement element)
    {
	boolean oldlock = _lock;
	_lock = true;
	// Clears the view, then selects the copy of the element found through _treeToView.
	_grapher.deSelectAll(false);
	if (element != null) {
	    IlvGroupElement viewElement =
		_treeToView.get(element);
	    if (viewElement instanceof IlvGraphicElement) {
		_grapher.setSelected(
		    ((IlvGraphicElement)viewElement).getGraphic(), true, false);
	    }
	    else if (viewElement instanceof IlvGroup) {
		// A subgroup has no single graphic, so it is selected through the group bag.
		_groupBag.selectGroup((IlvGroup)viewElement, false);
	    }
	}
	_grapher.reDraw();
	_lock = oldlock;
    }

    /**
     * Select those elements.
     */
    public void selectElements(IlvGroupElement[] elements)
    {
	// Updates both representations without changing _selectedElement or firing an event, because
	// both helpers hold the lock.
	selectElementsInTree(elements);
	selectElementsInView(elements);
    }

    private void selectElementsInTree(IlvGroupElement[] elements)
    {
	// A null array leaves the current selection untouched.
	if (elements == null)
	    return;

	boolean oldlock = _lock;
	_lock = true;
	boolean oldShowTip = _showGroupTip;
	// valueChanged calls enableGroup for a multi-selection, and clearing the flag keeps that from
	// showing the tip here.
	_showGroupTip = false;

	// When the tree has not been built, nothing is selected in it.
	if (_groupRoot != null) {
	    _groupTree.clearSelection();
	}

	if (elements != null) {
	    for (int i = 0; i < elements.length; i++) {
		IlvGroupElement element = elements[i];
		if (_groupRoot != null) {
		    DefaultMutableTreeNode node = _elementsToNodes.get(element);
		    TreePath path = new TreePath(node.getPath());
		    _groupTree.addSelectionPath(path);
		    _groupTree.scrollPathToVisible(path);
		}
	    }
	}

	_showGroupTip = oldShowTip;
	_lock = oldlock;
    }

    private void selectElementsInView(IlvGroupElement[] elements)
    {
	if (elements == null)
	    return;

	boolean oldlock = _lock;
	_lock = true;
	boolean oldShowTip = _showGroupTip;
	_showGroupTip = false;

	// When the view has not been built, nothing is selected in it.
	if (_grapher != null) {
	    _grapher.deSelectAll(false);
	}

	if (elements != null) {
	    for (int i = 0; i < elements.length; i++) {
		IlvGroupElement element = elements[i];
		if (_grapher != null) {
		    IlvGroupElement viewElement =
			_treeToView.get(element);
		    if (viewElement instanceof IlvGraphicElement) {
			_grapher.setSelected(
			    ((IlvGraphicElement)viewElement).getGraphic(),
			    true, false);
		    }
		    else if (viewElement instanceof IlvGroup) {
			_groupBag.selectGroup((IlvGroup)viewElement, false);
		    }
		}
	    }
	}
	if (_grapher != null)
	    _grapher.reDraw();

	_showGroupTip = oldShowTip;
	_lock = oldlock;
    }

    public IlvGroupElement[] getSelectedElements()
    {
	IlvGroupElement[] elements = null;
	// The source is picked by which card is on screen rather than by the radio buttons. Returns
	// null when nothing is selected or neither card is showing, never an empty array.
	if (_scroller != null &&
	    _scroller.getParent() != null && _scroller.isVisible()) {
	    // _treeButton is selected
	    TreePath[] paths = _groupTree.getSelectionPaths();
	    if (paths != null) {
		elements = new IlvGroupElement[paths.length];
		for (int i = 0; i < paths.length; i++) {
		    elements[i] = (IlvGroupElement)
			((DefaultMutableTreeNode)paths[i].
			    getLastPathComponent()).
			getUserObject();
		}
	    }
	}
	else if (_scrollView != null &&
	    _scrollView.getParent() != null && _scrollView.isVisible()) {
	    // _viewButton is selected
	    IlvGraphicEnumeration objs = _grapher.getSelectedObjects();
	    Vector<IlvGroupElement> v = new Vector<IlvGroupElement>();
	    while (objs.hasMoreElements()) {
		IlvGraphic obj = objs.nextElement();
		IlvGroupElement el = null;
		if (obj instanceof IlvGroupFrame) {
		    el = ((IlvGroupFrame)obj).getGroup();
		}
		else {
		    el = IlvGraphicElement.getElement(obj);
		}
		if (el != null) {
		    // View elements belong to the copy and are turned back into original elements.
		    el = _viewToTree.get(el);
		    v.addElement(el);
		}
	    }
	    if (v.size() > 0) {
		elements = new IlvGroupElement[v.size()];
		for (int i = 0; i < v.size(); i++) {
		    elements[i] = (IlvGroupElement)v.elementAt(i);
		}
	    }
	}
	return elements;
    }

    // Listeners.

    private Vector<ElementListener> _listeners = new Vector<ElementListener>();

    public void addElementListener(ElementListener listener)
    {
	// No duplicate check is made, so a listener added twice is notified twice.
	_listeners.addElement(listener);
    }

    public void removeElementListener(ElementListener listener)
    {
	_listeners.removeElement(listener);
    }

    /**
     * Guards setElement against re-entry while a selection is being applied.
     */
    private boolean _lock;

    private void fireElementSelected(IlvGroupElement oldElement,
	IlvGroupElement newElement,
	IlvGroupElement[] elements)
    {
	// Every event carries the chooser's top group, and listeners are called in the order they were
	// added.
	ElementEvent event = new ElementEvent(this, _group,
	    oldElement, newElement, elements);
	for (int i = 0; i < _listeners.size(); i++) {
	    _listeners.elementAt(i).elementSelected(event);
	}
    }
}
