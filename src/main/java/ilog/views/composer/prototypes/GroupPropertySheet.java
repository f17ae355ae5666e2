/*
 * Shows the prototype being edited as a Swing tree in a dockable inspector view, with an Elements
 * branch for its group elements and a Properties branch for its behavior-valued properties and the
 * behaviors tied to each. It keeps that tree's selection in step with the graphic selection of the
 * prototype's manager. updateTree turns an incoming target into its top group, creates the tree,
 * popup menu and dockable pane on first use, and rebuilds the nodes when the group changes.
 * buildTree records every model object's node in _objectsToNodes, and selection sync, deletion,
 * renaming and node updates all find their nodes through that map. The _lock flag stops tree
 * selection events and manager selection events from echoing back into each other. Renames,
 * deletions and reorders change the prototype, add an undoable edit to the active document's undo
 * manager, and end in rebuildTree, which also marks the owning buffer as needing saving.
 */
package ilog.views.composer.prototypes;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.swing.IlvPanelView;
import ilog.views.appframe.swing.docking.IlvDockingArea;
import ilog.views.appframe.swing.mdi.IlvInternalFrame;
import ilog.views.composer.Composer;
import ilog.views.composer.ComposerPropertySheet;
import ilog.views.composer.docview.IlvManagerDocument;
import ilog.views.composer.util.IlvPropertySheetPanel;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvEventBehavior;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupFrame;
import ilog.views.prototypes.IlvGroupTraverser;
import ilog.views.prototypes.IlvInheritBehavior;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeInstance;
import ilog.views.prototypes.IlvSingleBehavior;
import ilog.views.prototypes.IlvValueBehavior;
import ilog.views.prototypes.IlvValueException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * All the aspects of the Group Composer property sheet related to a group.
 */
public class GroupPropertySheet
    extends ComposerPropertySheet
    implements TreeSelectionListener,
               ManagerSelectionListener,
               CellEditorListener
{
    private static final long serialVersionUID = 7L;
    // tree of elements + system
    JTree _tree;
    /**
     * Scroll pane around _tree; whether it currently has a parent is the visible/hidden state that
     * isTreeVisible, showTree and clearTree read and change.
     */
    JScrollPane _treeScroller;
    /**
     * Dockable panel registered under the "PrototypeInspector" id; createTreeFrame creates it once
     * and later calls reuse it.
     */
    IlvPanelView _treePane;
    IlvInternalFrame _treeFrame;
    /**
     * Top-level group shown in the tree; updateTree only assigns groups that are IlvPrototype,
     * which getEditedGroup relies on when it casts.
     */
    IlvGroup _group;
    /**
     * Manager of _group's bag; this sheet is its selection listener, and updateTree moves the
     * listener when the shown group changes.
     */
    IlvManager _manager;
    /**
     * Root node whose user object is the shown group; before any prototype is shown it holds a
     * localized placeholder label.
     */
    DefaultMutableTreeNode _root;
    /**
     * Branch holding nodes for the direct elements of _group, with nested groups as subtrees.
     */
    DefaultMutableTreeNode _elements;
    /**
     * Branch holding one GroupProperty node per property, with behavior and label nodes below;
     * nodeChanged expects every child here to hold a GroupProperty.
     */
    DefaultMutableTreeNode _behaviors;
    /**
     * Maps the group, elements, GroupProperty objects and behaviors to their nodes; strings and
     * inherit behaviors are also put, so a repeated key ends up pointing at its last node.
     */
    Hashtable<Object, DefaultMutableTreeNode> _objectsToNodes = new Hashtable<Object, DefaultMutableTreeNode>();
    /**
     * Re-entrancy guard: set while the tree or the manager selection is being changed by this
     * class, so the listener that would receive the echo returns at once.
     */
    boolean _lock;
    /**
     * Right-click menu on the tree; its delete and move items are enabled by notifyMenu.
     */
    JPopupMenu _menu;

    /**
     * Panel made by createPanel; rename edits refresh its "name" cell.
     */
    GroupPropertySheetPanel _sheetPanel;
    private JMenuItem _deleteItem;
    private JMenuItem _moveUpItem;
    private JMenuItem _moveDownItem;
    /**
     * Cell editor installed on _tree; editingStopped reads the typed text from it.
     */
    private GroupTreeEditor _treeEditor;
    /**
     * User object of the node whose editor was last opened, set in GroupTreeEditor and consumed by
     * editingStopped.
     */
    private Object _editedObject;

    static final String _multipleBehaviorName = "<inherited>";
    static final boolean _editAllGroups = false;

    public GroupPropertySheet(IlvApplication app) {
        super(app);
    }

    @Override
    protected IlvPropertySheetPanel createPanel(IlvApplication app) {
        // Keeps the created panel in _sheetPanel as well as returning it, so later renames can
        // refresh the panel's name cell.
        return _sheetPanel =
            new GroupPropertySheetPanel(this,
                                        app);
    }

    IlvGroup getGroup() {
        return _group;
    }

    JTree getTree() {
        return _tree;
    }

    /**
     * Turns tree-level wrappers back into what the property sheet edits: a graphic element gives
     * its graphic, a group gives its group frame, and anything else passes through unchanged.
     */
    @Override
    public Object getTarget() {
        Object target = super.getTarget();

        if (target instanceof IlvGraphicElement)
            return (((IlvGraphicElement)target).getGraphic());
        else if (target instanceof IlvGroup)
            return (((IlvGroup)target).getGroupFrame());
        else
            return target;
    }

    /**
     * For a group frame or group element the title is the class name of the target plus a
     * localized separator plus the element's name; all other targets get the generic inspector
     * title and the superclass's handling.
     */
    @Override
    protected void setSheetTitle(Object target) {
        if (target != null) {
            // A frame is replaced by its group first, so a frame is titled like the group it
            // draws.
            if (target instanceof IlvGroupFrame)
                target = ((IlvGroupFrame)target).getGroup();

            if (target instanceof IlvGroupElement) {
                // The element is captured before the target is swapped for its graphic, so the
                // class name comes from the graphic while the name comes from the element.
                IlvGroupElement element = (IlvGroupElement)target;
                if (target instanceof IlvGraphicElement)
                    target = ((IlvGraphicElement)target).getGraphic();
                // A prototype instance is titled with the name of the prototype it instantiates,
                // not its own name.
                if (element instanceof IlvPrototypeInstance)
                    element = ((IlvPrototypeInstance)element).getPrototype();
                setTitle(target.getClass().getName() + I18N.Get("GroupPropertySheet_p_88____") + element.getName());
                return;
            }
        }
        setTitle(I18N.Get("GroupPropertySheet_282_Prototype_Inspector"));
        super.setSheetTitle(target);
    }
    /**
     * Sets the title of the propertysheet.
     */
    public void setTitle(String t)
    {
        // The title belongs to the docking area's "PropertySheetView" dockable and is set as a
        // docking property, not on a frame.
        Composer.CONTEXT.getDockingArea().setDockableProperty("PropertySheetView","title",t);
    }

    /**
     * Resolves a target to the group to show and returns what the caller should inspect next: the
     * new group when the shown group changed, otherwise the target, which may have been replaced
     * by its graphic element.
     */
    Object updateTree(Object target) {
        // target = null, IlvGroupFrame or IlvGraphic
        IlvGroup group = null;
        // With no target, falls back to the prototype being edited in the active document, but
        // only when that document is a GroupBuffer.
        if (target == null) {
            IlvDocument current = Composer.CONTEXT.getActiveDocument(true);
            if (current != null && current instanceof GroupBuffer &&
                ((GroupBuffer )current).getEditedPrototype() != null)
                group = ((GroupBuffer )current).getEditedPrototype();
        }
        else if (target instanceof IlvGroupFrame)
            group = ((IlvGroupFrame)target).getGroup().getTopGroup();
        else if (target instanceof IlvGraphic) {
            // A graphic that belongs to no group element leaves group null, and the target stays a
            // plain graphic, which clears the tree below.
            IlvGraphicElement targetElement =
                IlvGraphicElement.getElement((IlvGraphic)target);
            if (targetElement != null) {
                group = targetElement.getParent().getTopGroup();
                // The target becomes the element, so later steps and the caller work with the
                // element instead of the raw graphic.
                target = targetElement;
            }
            else
                group = null;
        }
        else
            group = null;

        // create tree view
        if (_tree == null) {
            // Lazy, one-time setup of the tree, its editor, its scroll pane, the dockable pane and
            // the popup menu; later calls skip this block.
            _root =
                new DefaultMutableTreeNode(I18N.Get("GroupPropertySheet_279_No_prototype_selected"));
            _tree = new JTree(_root) {
                    private static final long serialVersionUID = 7L;

                    // A right press is passed to the superclass first so the row under the pointer
                    // gets selected, and notifyMenu has run, before the menu shows. With a click
                    // count of 2 only the MOUSE_CLICKED event opens the wizard, and the press and
                    // release of that double click never reach the superclass.
                    protected void processMouseEvent(MouseEvent e) {
                        if (e.getID() == e.MOUSE_PRESSED &&
                            (e.getModifiers() & e.BUTTON3_MASK) == e.BUTTON3_MASK) {
                            super.processMouseEvent(e);
                            _menu.show(_tree,e.getX(),e.getY());
                        }
                        else if (e.getClickCount() == 2) {
                            if (e.getID() == e.MOUSE_CLICKED) {
                                PrototypesExtension gpext =
                                    PrototypesExtension.Get();
                                gpext.prototypeWizard(false,getSelectedObject(),
                                                      null);
                            }
                        }
                        else
                            super.processMouseEvent(e);
                    }
                    // Only element and property nodes can be renamed; behavior nodes, header
                    // labels and expression labels cannot.
                    public boolean isPathEditable(TreePath path) {
                        Object obj =
                            ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
                        return (obj instanceof IlvGroupElement ||
                                obj instanceof GroupProperty);
                    }

                };
            setupGroupTree(_tree);
            _tree.addTreeSelectionListener(this);
            // The Delete key goes through the same path as the popup's delete item.
            _tree.addKeyListener(new KeyAdapter(){
                    public void keyPressed(KeyEvent e) {
                        if (e.getKeyCode() == KeyEvent.VK_DELETE)
                            deleteSelection();
                    }
                });
            // add tree editing
            _tree.setEditable(true);
            _treeEditor = new GroupTreeEditor(_tree);
            _tree.setCellEditor(_treeEditor);
            // Registers this sheet so editingStopped receives committed renames.
            _tree.getCellEditor().addCellEditorListener(this);

            _treeScroller = new JScrollPane(_tree);
            // Needs _treeScroller already built, because the pane it creates wraps the scroller.
            createTreeFrame();

            // add popup menu
            _menu = new JPopupMenu();
            JMenuItem item =
                new JMenuItem(I18N.Get("GroupPropertySheet_280_Edit_with_Prototype_Wizard___"));
            item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        PrototypesExtension gpext =
                            PrototypesExtension.Get();
                        gpext.prototypeWizard(false,getSelectedObject(),null);
                    }
                });
            _menu.add(item);
            _menu.add(new JSeparator());
            // Disabled at first; notifyMenu enables it once there is a tree selection.
            _deleteItem = item = new JMenuItem(I18N.Get("GroupPropertySheet_281_Delete"));
            item.setEnabled(false);
            item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        deleteSelection();
                    }
                });
            _menu.add(item);
            // The move items are also disabled at first; notifyMenu enables each one only when the
            // single selected node has a sibling in that direction.
            _moveUpItem = item = new JMenuItem(I18N.Get("GroupPropertySheet_Move_Up"));
            item.setEnabled(false);
            item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        moveBehavior(false);
                    }
                });
            _menu.add(item);
            _moveDownItem = item = new JMenuItem(I18N.Get("GroupPropertySheet_Move_Down"));
            item.setEnabled(false);
            item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        moveBehavior(true);
                    }
                });
            _menu.add(item);
        }
        // Puts the scroller back in case an earlier call hid it, then recomputes the menu state
        // for the current selection.
        showTree();
        notifyMenu();

        // no prototype to show
        if (group == null || !(group instanceof IlvPrototype)) {
            if ((target == null && group == null) ||
                target instanceof IlvGraphic ||
                (group != null && group instanceof IlvPrototypeInstance))
                // need to remove tree
                clearTree();
            notifyMenu();
            return target;
        }
        else if (group == _group)
            // there is already some group, and it's exactly the same
            return target;
        else {
            _group = group;
            // Detaches from the previous manager so its selection changes no longer reach this
            // sheet.
            if (_manager != null) {
                _manager.removeManagerSelectionListener(this);
                _manager = null;
            }
            IlvGroupBag groupBag = group.getGroupBag();
            _manager = groupBag.getManager();
            // The selection is cleared before this sheet becomes a listener, so that deselection
            // never reaches selectionChanged.
            _manager.deSelectAll(true);
            _manager.addManagerSelectionListener(this);

            // Update group tree
            buildTree();
            // Pick graphic selection rectangle back up
            groupBag.selectGroup(group,true);
            return group;
        }
    }

    /**
     * Wraps the tree scroller in a panel view and registers it with the main window and the
     * docking area under the same "PrototypeInspector" id. Returns early once the pane exists, so
     * it is safe to call again.
     */
    public void createTreeFrame()
    {
        if(_treePane != null)
            return;
        _treePane = new IlvPanelView();
        _treePane.setLayout(new BorderLayout());
        _treePane.setOpaque(true);
        // Uses the tree's background so the pane has no visible border around the scroller.
        _treePane.setBackground(_tree.getBackground());
        _treePane.add(_treeScroller);
        Composer mainWindow = (Composer)Composer.CONTEXT.getMainWindow();
        mainWindow.registerStaticView("PrototypeInspector",_treePane);
        IlvDockingArea dockArea = Composer.CONTEXT.getDockingArea();
        dockArea.setDockableComponent("PrototypeInspector",_treePane);
        dockArea.setDockableVisibilityAction("PrototypeInspector",
                                             "PrototypeInspector");
    }

    /**
     * Rebuilds every node from _group and reloads the model. It runs under _lock, so the selection
     * events caused by removing and reloading nodes are not copied into the manager.
     */
    void buildTree() {
        // don't trigger
        _lock = true;
        _root.removeAllChildren();
        _root.setUserObject(_group);
        if (_objectsToNodes == null)
            _objectsToNodes =
                new Hashtable<Object, DefaultMutableTreeNode>();
        else
            _objectsToNodes.clear();

        // elements
        _elements =
            new DefaultMutableTreeNode(I18N.Get("GroupPropertySheet_283_Elements"));
        _root.add(_elements);
        // Maps the group to the root. addElementTreeNode sends the group's direct children to
        // _elements, and valueChanged can still find the root node through this entry when it
        // clears ancestor selection.
        _objectsToNodes.put(_group,_root);
        Enumeration<IlvGroupElement> els = _group.getElements();
        while (els.hasMoreElements())
            addElementTreeNode(els.nextElement(),false);

        // property behaviors
        _behaviors = buildBehaviorTree(this,_tree,_group,_objectsToNodes,false);
        _root.add(_behaviors);
        ((DefaultTreeModel)_tree.getModel()).reload();
        _tree.expandPath(new TreePath(_elements.getPath()));
        // A level of -1 never reaches zero in expand, so the whole Properties subtree is opened.
        expand(_tree,_behaviors,-1);
        for (int i = 0; i < _behaviors.getChildCount(); i++) {
            DefaultMutableTreeNode pn =
                (DefaultMutableTreeNode)_behaviors.getChildAt(i);
            _tree.expandPath(new TreePath(pn.getPath()));
        }

        _lock = false;
    }

    /**
     * Expands node and its descendants down to level levels; the count is tested before it is
     * decremented. With level 2 it opens node and its children and stops at the grandchildren. Any
     * negative start never hits zero, so the whole subtree opens.
     */
    private static void expand(JTree tree,
                               DefaultMutableTreeNode node,
                               int level) {
        if (level-- == 0)
            return;
        tree.expandPath(new TreePath(node.getPath()));
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode pn =
                (DefaultMutableTreeNode)node.getChildAt(i);
            expand(tree,pn,level);
        }
    }


    /**
     * Rebuilds the tree and then re-targets the sheet. It does nothing when no prototype is being
     * edited or the tree is hidden.
     */
    public void rebuildTree(Object newTarget) {
        if (getEditedGroup() != null) {
            // Need to re-select group
            IlvGroup group = getEditedGroup();
            IlvGroupBag groupBag = group.getTopGroup().getGroupBag();
            // Clears the group's frame selection first; the manager selection of the old nodes
            // does not survive the rebuild.
            groupBag.deSelectGroup(group,true);

            buildTree();
            notifyMenu();
            // This runs after buildTree has released _lock, so selecting the node fires
            // valueChanged normally and copies the selection into the manager.
            setTarget(newTarget);
            if (newTarget != null)
                selectNode(newTarget,true);

            // refresh rects
            validate();
            repaint();
            // force buffer saving
            if (_manager != null) {
                GroupBuffer buffer = managerToBuffer(_manager);
                if (buffer != null)
                    buffer.needSaving(true);
            }
        }
    }

    /**
     * Hides the tree by detaching the scroller while keeping all nodes; getEditedGroup then
     * returns null until showTree runs.
     */
    void clearTree() {
        if (_treeScroller != null && _treeScroller.getParent() != null) {
            _treePane.remove(_treeScroller);
            _treePane.repaint();
        }
    }

    void showTree() {
        if (_treeScroller != null && _treeScroller.getParent() == null) {
            _treePane.add(_treeScroller);
            _treePane.repaint();
        }
    }

    /**
     * Visible means the scroller is attached to a parent.
     */
    boolean isTreeVisible() {
        return (_treeScroller != null && _treeScroller.getParent() != null);
    }

    /**
     * Adds a node for element and then, depth-first, for the children of a nested group. The node
     * is mapped before any child is added, so a child's lookup of its parent's node finds it.
     */
    void addElementTreeNode(IlvGroupElement element, boolean notify) {
        DefaultMutableTreeNode node =
            new DefaultMutableTreeNode(element);
        _objectsToNodes.put(element,node);

        // now find correct parent
        DefaultMutableTreeNode parentNode;
        IlvGroup parent = element.getParent();
        // Direct children of the shown group go under the Elements header; deeper elements go
        // under their own group's node, which the preorder recursion has already mapped.
        if (parent == _group)
            parentNode = _elements;
        else
            parentNode =
                _objectsToNodes.get(parent);
        parentNode.add(node);
        // With notify, each node's insertion is sent to the model right after it is attached,
        // parents before children, so the indexes given are always valid.
        if (notify)
            treeNodeAdded(element);
        // deal with all the children
        if (element instanceof IlvGroup && !(element instanceof IlvPrototypeInstance)) {
            Enumeration<IlvGroupElement> els = ((IlvGroup)element).getElements();
            while (els.hasMoreElements())
                addElementTreeNode(els.nextElement(),notify);
        }
    }

    /**
     * Fills any JTree with a Properties tree for group without a sheet, so the GroupProperty
     * objects are made with a null sheet. It replaces the tree's model, expands everything, and
     * returns the object-to-node map so the caller can find nodes.
     */
    public static Hashtable<Object, DefaultMutableTreeNode> buildBehaviorTree(JTree tree, IlvGroup group) {
        setupGroupTree(tree);
        Hashtable<Object, DefaultMutableTreeNode> objectsToNodes = new Hashtable<Object, DefaultMutableTreeNode>();
        DefaultMutableTreeNode root =
            buildBehaviorTree(null,tree,group,objectsToNodes,false);
        tree.setModel(new DefaultTreeModel(root));
        expand(tree,root,-1);
        return objectsToNodes;
    }

    /**
     * Shared look for both trees: 24-pixel rows, 15 visible rows, angled lines, the group
     * renderer, and registration with the shared ToolTipManager so the renderer's tooltips are
     * shown.
     */
    private static void setupGroupTree(JTree tree) {
        tree.setRowHeight(24);
        tree.setVisibleRowCount(15);
        tree.putClientProperty("JTree.lineStyle","Angled");
        tree.setCellRenderer(new GroupTreeRenderer());
        ToolTipManager.sharedInstance().registerComponent(tree);
    }

    /**
     * Builds the Properties branch. Each behavior-valued name not starting with an underscore gets
     * a GroupProperty node. Every behavior concerning that name adds its read/write/output flags
     * to the property and, unless it is a value behavior, gets a node under it.
     */
    private static
    DefaultMutableTreeNode buildBehaviorTree(GroupPropertySheet sheet,
                                             JTree tree, IlvGroup group, Hashtable<Object, DefaultMutableTreeNode> objectsToNodes, boolean notify) {
        DefaultMutableTreeNode behaviors =
            new DefaultMutableTreeNode(I18N.Get("GroupPropertySheet_286_Properties"));
        try {
            // The names come from the group itself with false as the argument, the same flag
            // passed to isABehaviorValue below.
            String[] properties = group.getValueNames(false);
            for (int i = 0; i < properties.length; i++) {
                String name = properties[i];
                // don't bother editing system elements
                if (!group.isABehaviorValue(name, false) || name.startsWith("_"))
                    continue;

                GroupProperty gp = new GroupProperty(sheet,group,name);
                DefaultMutableTreeNode propertyNode =
                    addNode(tree,objectsToNodes,behaviors,gp,notify);
                // read all the corresponding behaviors
                Enumeration<IlvBehavior> en = group.getBehaviors();
                while(en.hasMoreElements()) {
                    // see if we need to add it
                    IlvBehavior b = en.nextElement();
                    // A single behavior matches on its own name and an inherit behavior matches
                    // when this name is among its value names for the group; a behavior of neither
                    // kind is not filtered out here.
                    if (b instanceof IlvSingleBehavior) {
                        if (!((IlvSingleBehavior)b).getName().equals(name))
                            continue;
                    }
                    else if (b instanceof IlvInheritBehavior) {
                        String[] names = ((IlvInheritBehavior)b).getValueNames(group);
                        boolean ok = false;
                        for (int j = 0; j < names.length; j++)
                            if (names[j].equals(name))
                                ok = true;
                        if (!ok)
                            continue;
                    }

                    // The type is an accumulated flag string in the fixed order R, W, O: a letter
                    // stays if already present or is added when this behavior has that capability.
                    // For example, "R" combined with a writable, non-output behavior gives "R" +
                    // "W" + "" = "RW".
                    String oldtype = ((GroupProperty)propertyNode.getUserObject()).getType();

                    String newtype =
                        (oldtype.indexOf('R') < 0 && !b.isReadable() ? "" : "R") +
                        (oldtype.indexOf('W') < 0 && !b.isWritable() ? "" : "W") +
                        (oldtype.indexOf('O') < 0 && !b.isOutput() ? "" : "O");
                    ((GroupProperty)propertyNode.getUserObject()).setType(newtype);

                    if (b instanceof IlvValueBehavior) {
                        // value behaviors get no node of their own
                    }
                    else if (b instanceof IlvSingleBehavior) {
                        // Event behaviors show their filter as an optional "if" child, and the
                        // "set" and "to" labels nest under that filter node, or directly under the
                        // behavior when there is no filter.
                        if (b instanceof IlvEventBehavior) {
                            IlvEventBehavior eb = (IlvEventBehavior)b;
                            DefaultMutableTreeNode node =
                                addNode(tree,objectsToNodes,
                                        propertyNode,b,notify);
                            if (eb.getFilterExpression() != null &&
                                !eb.getFilterExpression().equals("")) {
                                node =
                                    addNode(tree,objectsToNodes,
                                            node,
                                            I18N.Get("GroupPropertySheet_290_if_") +
                                            eb.getFilterExpression(),
                                            notify);
                            }
                            addNode(tree,objectsToNodes,node,
                                    I18N.Get("GroupPropertySheet_291_set_") + name,
                                    notify);
                            addNode(tree,objectsToNodes,node,
                                    I18N.Get("GroupPropertySheet_292_to_") + eb.getDataExpression(),
                                    notify);
                        }
                        else {
                            // Other single behaviors are shown through the graphic effect built
                            // from them. The node that appears is the effect's main behavior,
                            // which need not be b itself.
                            GraphicEffect graphicEffect =
                                GraphicEffect.decompile(group,
                                                        (IlvSingleBehavior)b);
                            if (graphicEffect != null &&
                                graphicEffect.getBehavior() != null) {
                                // addNode returns the node already mapped for this behavior,
                                // without moving it, if it was added earlier; the labels below are
                                // then appended to that existing node.
                                DefaultMutableTreeNode node =
                                    addNode(tree,
                                            objectsToNodes,
                                            propertyNode,
                                            graphicEffect.getBehavior(),
                                            notify);
                                // A distinct condition behavior nests below the effect's behavior
                                // and holds the "to" and optional "else" expression labels.
                                if (graphicEffect.getConditionBehavior() != null &&
                                    graphicEffect.getConditionBehavior() != graphicEffect.getBehavior()) {
                                    node =
                                        addNode(tree,objectsToNodes,
                                                node,
                                                graphicEffect.getConditionBehavior(),
                                                notify);
                                    if (graphicEffect.getExpression() != null)
                                        addNode(tree,objectsToNodes,
                                                node,
                                                I18N.Get("GroupPropertySheet_293_to_") +
                                                graphicEffect.getExpression(),
                                                notify);
                                    if (graphicEffect.getElseExpression() != null &&
                                        !graphicEffect.getElseExpression().equals(""))
                                        addNode(tree,objectsToNodes,
                                                node,
                                                I18N.Get("GroupPropertySheet_294_else_to_") +
                                                graphicEffect.getElseExpression(),
                                                notify);
                                }
                                else if (graphicEffect.getTriggerBehavior() != null &&
                                         graphicEffect.getTriggerBehavior() != graphicEffect.getBehavior() &&
                                         graphicEffect.getExpression() != null)
                                    addNode(tree,objectsToNodes,
                                            node,
                                            I18N.Get("GroupPropertySheet_295_to_") +
                                            graphicEffect.getExpression(),
                                            notify);
                            }
                            else
                                addNode(tree,objectsToNodes,
                                        propertyNode,
                                        b,
                                        notify);
                        }
                    }
                    else if (b instanceof IlvInheritBehavior) {
                        // Inherit behaviors always get a fresh node, because addNode never reuses
                        // their entries.
                        addNode(tree,objectsToNodes,
                                propertyNode,
                                b,
                                notify);
                    }
                }
            }
        }
        catch (IlvValueException ex) {
            // A value lookup failure ends the scan and adds one error label under Properties;
            // nodes added before the failure stay.
            addNode(tree,objectsToNodes,
                    behaviors,I18N.Get("GroupPropertySheet_296_Error__") +
                    ex.getMessage(),notify);
        }
        return behaviors;
    }

    /**
     * Reuses the mapped node of a non-string, non-inherit object instead of creating a second one,
     * and in that case parentNode is left unchanged. Strings and inherit behaviors always get a
     * new node, and the map entry is overwritten with it. Model notification is sent only for
     * newly created nodes.
     */
    private static
    DefaultMutableTreeNode addNode(JTree tree,
                                   Hashtable<Object, DefaultMutableTreeNode> objectsToNodes,
                                   DefaultMutableTreeNode parentNode,
                                   Object obj,
                                   boolean notify) {
        DefaultMutableTreeNode node;
        if (!(obj instanceof String) && !(obj instanceof IlvInheritBehavior))
            node = objectsToNodes.get(obj);
        else
            // strings and inherit behaviors may appear several times: always a new node
            node = null;
        if (node == null) {
            node = new DefaultMutableTreeNode(obj);
            parentNode.add(node);
            objectsToNodes.put(obj,node);
            if (notify)
                treeNodeAdded(tree,objectsToNodes,obj);
        }
        return node;
    }

    /**
     * Removes an element's node and tells the model. Objects without a node are ignored.
     */
    void removeTreeNode(IlvGroupElement obj) {
        DefaultTreeModel treeModel = (DefaultTreeModel)_tree.getModel();
        DefaultMutableTreeNode node =
            _objectsToNodes.get(obj);
        if (node == null)
            return;
        DefaultMutableTreeNode parentNode =
            (DefaultMutableTreeNode)node.getParent();
        // The index is taken before the node is detached, because nodesWereRemoved needs its old
        // position.
        int[] indices = new int[] {treeModel.getIndexOfChild(parentNode,node)};
        Object[] children = new Object[] { node };
        parentNode.remove(node);
        _objectsToNodes.remove(obj);
        treeModel.nodesWereRemoved(parentNode,indices,children);
    }

    void treeNodeAdded(IlvGroupElement obj) {
        treeNodeAdded(_tree,_objectsToNodes,obj);
    }

    /**
     * Precondition: obj must already be mapped and its node attached to a parent, or the lookups
     * below fail.
     */
    static void treeNodeAdded(JTree tree,
                              Hashtable<Object, DefaultMutableTreeNode> objectsToNodes,
                              Object obj) {
        DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
        DefaultMutableTreeNode node = objectsToNodes.get(obj);
        DefaultMutableTreeNode parentNode =
            (DefaultMutableTreeNode)node.getParent();
        int i = treeModel.getIndexOfChild(parentNode,node);
        int[] indices = new int[] {i};
        treeModel.nodesWereInserted(parentNode,indices);
    }

    // TreeSelectionListener
    public void valueChanged(TreeSelectionEvent e) {
        // The change came from buildTree, from selectionChanged, or from this method's own
        // selectNode calls.
        if (_lock)
            // just moving the selection around
            return;
        // Set before touching the manager, so the selectionChanged events triggered below return
        // at once.
        _lock = true;
        // must be done in both steps!
        TreePath[] paths = e.getPaths();
        for (int i = 0; i < paths.length; i++) {
            if (!e.isAddedPath(paths[i])) {
                Object userObj =
                    ((DefaultMutableTreeNode)paths[i].getLastPathComponent()).getUserObject();
                // A deselected graphic element is deselected in its manager, if its graphic is
                // still in one.
                if (userObj instanceof IlvGraphicElement) {
                    IlvGraphic obj = ((IlvGraphicElement)userObj).getGraphic();

                    IlvManager manager = (IlvManager)obj.getGraphicBag();
                    if (manager != null)
                        manager.setSelected(obj,false,true);
                }
                else if (userObj instanceof IlvGroup) {
                    IlvGroup group = (IlvGroup)userObj;
                    IlvGroupBag groupBag = group.getTopGroup().getGroupBag();
                    if (groupBag != null)
                        groupBag.deSelectGroup(group,true);
                }
            }
        }
        for (int i = 0; i < paths.length; i++) {
            // then handle the added paths
            if (e.isAddedPath(paths[i])) {
                Object userObj =
                    ((DefaultMutableTreeNode)paths[i].getLastPathComponent()).getUserObject();
                // Selecting a graphic element clears the selection of each enclosing group, both
                // in its bag and in the tree, up to the top group. Those selectNode calls do not
                // re-enter here because _lock is held.
                if (userObj instanceof IlvGraphicElement) {
                    IlvGraphic obj = ((IlvGraphicElement)userObj).getGraphic();

                    IlvManager manager = (IlvManager)obj.getGraphicBag();
                    manager.setSelected(obj,true,true);
                    // deselect all parents
                    IlvGroup parent = ((IlvGraphicElement)userObj).getParent();
                    while (parent != null) {
                        IlvGroupBag groupBag = parent.getTopGroup().getGroupBag();
                        groupBag.deSelectGroup(parent,true);
                        selectNode(parent,false);
                        parent = parent.getParent();
                    }
                }
                else if (userObj instanceof IlvGroup) {
                    // Selecting a group first deselects every descendant that is not also being
                    // added in this event, in the manager and in the tree. The group is then
                    // selected in its bag when traverse returns true.
                    final IlvGroup group = (IlvGroup)userObj;
                    if (group.traverse(new IlvGroupTraverser() {
                            public boolean preOrder(IlvGroupElement element) {
                                if (element != group) {
                                    // see if we'll be selected anyway
                                    for (int j = 0; j < paths.length; j++) {
                                        if (e.isAddedPath(paths[j]) &&
                                            ((DefaultMutableTreeNode)paths[j].getLastPathComponent()).getUserObject() == element)
                                            // will be - no need to suppress
                                            return false;
                                    }
                                    // not in selection - ensure no selection
                                    if (element instanceof IlvGroup) {
                                        IlvGroupBag groupBag =
                                            ((IlvGroup)element).getTopGroup().getGroupBag();
                                        groupBag.deSelectGroup((IlvGroup)element,true);
                                    }
                                    else if (element instanceof IlvGraphicElement) {
                                        IlvGraphic obj =
                                            ((IlvGraphicElement)element).getGraphic();
                                        IlvManager manager = (IlvManager)obj.getGraphicBag();
                                        if (manager != null)
                                            manager.setSelected(obj,false,true);
                                    }
                                    // also unhighlight tree if necessary
                                    selectNode(element,false);
                                }
                                // Returning true keeps the traversal going into all remaining
                                // descendants.
                                return true;
                            }

                            public boolean postOrder(IlvGroupElement element) {
                                return true;
                            }
                        })) {
                        IlvGroupBag groupBag = group.getTopGroup().getGroupBag();
                        groupBag.selectGroup(group,true);
                    }
                }
                else if (userObj instanceof IlvGroupElement ||
                         userObj instanceof IlvBehavior ||
                         userObj instanceof GroupProperty) {
                    setTarget(userObj);
                }
                else {
                    setTarget(null);
                }
            }
        }
        notifyMenu();
        _lock = false;
    }
    // ManagerSelectionListener
    public void selectionChanged(ManagerSelectionChangedEvent e)
    {
        if (_lock)
            return;
        _lock = true;
        IlvGraphic obj = e.getGraphic();
        IlvManager manager = e.getManager();
        IlvGroupElement element;
        if (obj instanceof IlvGroupFrame)
            element = ((IlvGroupFrame)obj).getGroup();
        else
            element = IlvGraphicElement.getElement(obj);
        if (element != null)
            selectNode(element,manager.isSelected(obj));
        notifyMenu();
        _lock = false;
    }

    /**
     * Undoable rename of an element or a property, paired with the edit returned by the
     * group-level update. Undo restores the name before undoing that update, and redo replays the
     * update before applying the name, so the two steps unwind in reverse order.
     */
    class RenameEdit extends AbstractUndoableEdit {
        private static final long serialVersionUID = 7L;
        Object _obj;
        String _oldname, _newname;
        UndoableEdit _update;
        RenameEdit(Object obj, String oldname, String newname, UndoableEdit update) {
            _obj = obj; _oldname = oldname; _newname = newname;
            _update = update;
        }
        public void undo() throws CannotUndoException {
            super.undo();
            if (_obj instanceof IlvGroupElement)
                ((IlvGroupElement)_obj).setName(_oldname);
            else if (_obj instanceof GroupProperty)
                ((GroupProperty)_obj).setName(_oldname,false);
            if (_update != null)
                _update.undo();
            // Both directions rebuild the tree with the renamed object as target and refresh the
            // sheet's name cell.
            rebuildTree(_obj);
            _sheetPanel.refreshCell("name");
        }
        public void redo() throws CannotRedoException {
            super.redo();
            if (_update != null)
                _update.redo();
            if (_obj instanceof IlvGroupElement)
                ((IlvGroupElement)_obj).setName(_newname);
            else if (_obj instanceof GroupProperty)
                ((GroupProperty)_obj).setName(_newname,false);
            rebuildTree(_obj);
            _sheetPanel.refreshCell("name");
        }
        public String  getPresentationName( ) {
            return I18N.Get("GroupPropertySheet_303_Rename");
        }
    }

    /**
     * Cancelling leaves the name as it was, so there is nothing to undo or update.
     */
    public void editingCanceled(ChangeEvent e) {
    }
    /**
     * Applies a committed tree rename to _editedObject. For an element, the rename helper's edit
     * is recorded before the name is set, even when the text is unchanged. For a property, an undo
     * entry is recorded only if the name actually changed.
     */
    public void editingStopped(ChangeEvent e) {
        String name = _treeEditor.getString();
        Object obj = _editedObject;
        // Assumes the active document is an IlvManagerDocument; its undo manager receives the
        // rename.
        IlvManagerDocument doc = (IlvManagerDocument)Composer.CONTEXT.getActiveDocument(true);
        if (obj instanceof IlvGroupElement) {
            String oldname = ((IlvGroupElement)obj).getName();
            UndoableEdit edit = GroupUtils.renameElement((IlvGroupElement)obj,name);
            doc.getUndoManager().addEdit(new RenameEdit(obj,oldname,name,edit));
            ((IlvGroupElement)obj).setName(name);
        }
        else if (obj instanceof GroupProperty) {
            String oldname = ((GroupProperty)obj).getName(); // before setName which will override anyway
            ((GroupProperty)obj).setName(name);
            if (!oldname.equals(name)) {
                UndoableEdit edit = GroupUtils.getUpdateBehaviorParametersUndoableEdit();
                doc.getUndoManager().addEdit(new RenameEdit(obj,oldname,name,edit));
            }
        }
        _sheetPanel.refreshCell("name");
    }

    /**
     * Adds or removes one path, so other selected nodes stay selected. This fires valueChanged,
     * which returns early only while _lock is held. Objects without a node are ignored.
     */
    private void selectNode(Object obj, boolean select) {
        DefaultMutableTreeNode node =
            _objectsToNodes.get(obj);
        if (node != null) {
            TreePath path = new TreePath(node.getPath());
            if (select)
                _tree.addSelectionPath(path);
            else
                _tree.removeSelectionPath(path);
        }
    }

    /**
     * Pushes selection state to the extension and updates the popup menu. "multiple" is true
     * exactly when a property is selected. Delete needs any selection. Move up/down needs one
     * selected property or behavior node and uses its position among its siblings: index 0 of 3
     * enables only down, and index 2 of 3 enables only up.
     */
    private void notifyMenu() {
        PrototypesExtension gpext =
            PrototypesExtension.Get();
        boolean selected = getEditedGroup() != null;
        gpext.prototypeSelected(selected);
        boolean multiple = getSelectedValue() != null;
        selected = multiple || getSelectedBehavior() != null;
        gpext.prototypeBehaviorSelected(selected,multiple);

        if (_menu != null) {
            _deleteItem.setEnabled(_tree.getSelectionPaths() != null &&
                                   _tree.getSelectionPaths().length > 0);
            boolean upEnabled = false;
            boolean downEnabled = false;
            if (selected && _tree.getSelectionCount() == 1) {
                DefaultMutableTreeNode node;
                node = (DefaultMutableTreeNode)_tree.getLastSelectedPathComponent();
                Object obj = node.getUserObject();
                // A label node can make "selected" true, since getSelectedObject maps it to its
                // behavior, but its user object is a String, so the move items stay disabled.
                if (obj instanceof GroupProperty || obj instanceof IlvBehavior) {
                    TreeNode parent = node.getParent();
                    int childCount = parent.getChildCount();
                    int index = parent.getIndex(node);
                    upEnabled = (index > 0);
                    downEnabled = (index < childCount-1);
                }
            }
            _moveUpItem.setEnabled(upEnabled);
            _moveDownItem.setEnabled(downEnabled);
        }
    }

    /**
     * The prototype counts as being edited only while the tree is visible; hiding the tree makes
     * every edit action report an error.
     */
    IlvPrototype getEditedGroup() {
        if (_group == null || !isTreeVisible())
            return null;
        return (IlvPrototype)_group;
    }

    /**
     * Resolves a single selection to a model object; no selection or several selected rows give
     * null. A label node stands for its nearest behavior ancestor. Headers and error labels have
     * no such ancestor and return their own string.
     */
    public static Object getSelectedObject(JTree tree) {
        if (tree == null)
            return null;
        if (tree.getSelectionCount() <= 0)
            return null;

        DefaultMutableTreeNode node;
        if (tree.getSelectionCount() == 1) {
            node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
            // a string node stands for its nearest behavior ancestor
            if (node.getUserObject() instanceof String) {
                DefaultMutableTreeNode n = node;
                do {
                    DefaultMutableTreeNode parentNode =
                        (DefaultMutableTreeNode)n.getParent();
                    if (parentNode != null &&
                        parentNode.getUserObject() instanceof IlvBehavior)
                        return parentNode.getUserObject();
                    n = parentNode;
                }
                while (n != null);
            }
            return node.getUserObject();
        }
        return null;
    }

    /**
     * Null when the tree has not been created yet; otherwise the static lookup on this sheet's
     * tree.
     */
    public Object getSelectedObject() {
        if (_tree == null)
            return null;
        Object selobj = getSelectedObject(_tree);
        if (selobj != null)
            return selobj;
        else
            return null;
    }

    public GroupProperty getSelectedValue() {
        Object selobj = getSelectedObject();
        if (selobj != null && selobj instanceof GroupProperty)
            return (GroupProperty)selobj;
        else
            return null;
    }
    public IlvBehavior getSelectedBehavior() {
        Object selobj = getSelectedObject();
        if (selobj != null && selobj instanceof IlvBehavior)
            return (IlvBehavior)selobj;
        else
            return null;
    }
    // in model listening
    public void elementAdded(IlvGroup group, IlvGroupElement element) {
        if (group == _group)
            addElementTreeNode(element,true);
    }
    public void elementRemoved(IlvGroup group, IlvGroupElement element) {
        if (group == _group)
            removeTreeNode(element);
    }

    /**
     * Refreshes one node's display. When a property now has the same name as another property
     * node, the whole tree is rebuilt from the group's value names instead, because one name
     * yields one property node.
     */
    void nodeChanged(Object obj) {
        if (_tree != null) {
            if (obj instanceof GroupProperty) {
                // check for duplicates
                String name = ((GroupProperty)obj).getName();
                for (int i = 0; i < _behaviors.getChildCount(); i++) {
                    DefaultMutableTreeNode node =
                        (DefaultMutableTreeNode)_behaviors.getChildAt(i);
                    GroupProperty vn = (GroupProperty)node.getUserObject();
                    if (vn != obj && vn.getName().equals(name)) {
                        // found
                        rebuildTree(getTarget());
                        return;
                    }
                }
            }
            DefaultTreeModel treeModel = (DefaultTreeModel)_tree.getModel();
            DefaultMutableTreeNode node =
                _objectsToNodes.get(obj);
            if (node != null) {
                treeModel.nodeChanged(node);
                _tree.repaint();
            }
        }
    }

    /**
     * Deletes the selected behaviors as their own undo step, without absorbing the previous edit.
     */
    void deleteBehavior() {
        deleteBehaviors(false);
    }

    /**
     * Get the buffer that should be updated.
     */
    private GroupBuffer managerToBuffer(IlvManager manager) {
        IlvDocument[] buffers = Composer.CONTEXT.getOpenDocuments();
        for (int i = 0; i < Composer.CONTEXT.getOpenedDocumentCount(); i++) {
            IlvManagerDocument buf = (IlvManagerDocument)buffers[i];
            if (buf.getManager() == manager)
                return (GroupBuffer)buf;
        }
        return null;
    }

    /**
     * Deletes the selected graphics through the buffer first, then the selected behaviors. When a
     * buffer exists, replace is true, so the behavior edit absorbs the edit added just before it
     * and both undo as one step.
     */
    private void deleteSelection() {
        // 1. delete graphics
        GroupBuffer buffer = managerToBuffer(_manager);
        if (buffer != null)
            buffer.deleteSelection();
        // 2. delete all related behaviors
        deleteBehaviors(buffer != null);
    }

    /**
     * Removes the behaviors behind every selected node from the edited prototype, records them in
     * one DeleteBehaviorEdit, and rebuilds the tree. The removed check means a behavior reached
     * through several nodes or effects is removed and recorded only once.
     */
    private void deleteBehaviors(boolean replace) {
        IlvPrototype prototype = getEditedGroup();
        if (prototype == null) {
            error(I18N.Get("GroupPropertySheet_312_Not_editing_a_prototype"));
            return;
        }
        // removes all behaviors attached to the tree
        TreePath[] paths = _tree.getSelectionPaths();
        if (paths != null) {
            DeleteBehaviorEdit edit = new DeleteBehaviorEdit(replace);
            for (int i = 0; i < paths.length; i++) {
                Object obj = ((DefaultMutableTreeNode)paths[i].getLastPathComponent()).getUserObject();
                if (obj == null)
                    continue;
                DefaultMutableTreeNode node =
                    _objectsToNodes.get(obj);
                if (node == null)
                    continue;
                // if value node, need to remove getter/setter
                if (obj instanceof GroupProperty) {
                    Enumeration<IlvBehavior> en = prototype.getBehaviors();
                    while(en.hasMoreElements()) {
                        IlvBehavior b = en.nextElement();
                        if (b instanceof IlvValueBehavior &&
                            ((IlvValueBehavior)b).getName().equals(((GroupProperty)obj).getName())) {
                            if (!removed(prototype,b)) {
                                prototype.removeBehavior(b);
                                edit.addBehavior(b);
                            }
                            break;
                        }
                    }
                }
                // remove node and all descendents - read from tree
                Enumeration<DefaultMutableTreeNode> en = (Enumeration) node.preorderEnumeration();
                while (en.hasMoreElements()) {
                    DefaultMutableTreeNode n = en.nextElement();
                    obj = n.getUserObject();
                    if (obj instanceof IlvBehavior) {
                        IlvBehavior b = (IlvBehavior)obj;
                        if (!removed(prototype,b)) {
                            prototype.removeBehavior(b);
                            edit.addBehavior(b);
                        }
                        // A single behavior also takes the main, condition and trigger behaviors
                        // of its graphic effect, so no part of the effect stays behind.
                        if (b instanceof IlvSingleBehavior) {
                            GraphicEffect graphicEffect =
                                GraphicEffect.decompile(prototype,
                                                        (IlvSingleBehavior)b);
                            if (graphicEffect != null) {
                                removeAlso(prototype,graphicEffect.getBehavior(),edit);
                                removeAlso(prototype,graphicEffect.getConditionBehavior(),edit);
                                removeAlso(prototype,graphicEffect.getTriggerBehavior(),edit);
                            }
                        }
                    }
                }
            }
            IlvManagerDocument doc =
                (IlvManagerDocument)Composer.CONTEXT.getActiveDocument(true);
            // The edit is added even when it holds no behaviors. With replace set, Swing's undo
            // manager lets it replace the previous edit, which it keeps in _replaced.
            doc.getUndoManager().addEdit(edit);

            // rebuild tree to reflect changes!
            rebuildTree(null);
        }
        // force buffer saving
        if (_manager != null) {
            GroupBuffer buffer = managerToBuffer(_manager);
            if (buffer != null)
                buffer.needSaving(true);
        }
    }

    /**
     * Removes an effect part and records it, skipping null parts and parts already gone.
     */
    private void removeAlso(IlvGroup group,
                            IlvSingleBehavior b,
                            DeleteBehaviorEdit edit) {
        if (b != null && !removed(group,b)) {
            group.removeBehavior(b);
            edit.addBehavior(b);
        }
    }

    /**
     * Returns true when b is no longer among the group's behaviors, compared by identity.
     */
    private boolean removed(IlvGroup group, IlvBehavior b) {
        Enumeration<IlvBehavior> en = group.getBehaviors();
        while(en.hasMoreElements()) {
            if (en.nextElement() == b)
                return false;
        }
        return true;
    }

    // undo behavior
    class DeleteBehaviorEdit extends AbstractUndoableEdit {
        private static final long serialVersionUID = 7L;
        UndoableEdit _replaced;
        Vector<IlvBehavior> _behaviors = new Vector<IlvBehavior>(); // undo - redo: delete!
        boolean _replace;
        DeleteBehaviorEdit(boolean replace) {
            _replace = replace;
        }
        void addBehavior(IlvBehavior b) {
            _behaviors.addElement(b);
        }
        public void undo() throws CannotUndoException {
            super.undo();
            for (int i = 0; i < _behaviors.size(); i++)
                getEditedGroup().addBehavior(_behaviors.elementAt(i));
            if (_replaced != null)
                _replaced.undo();
            rebuildTree(getTarget());
        }
        public void redo() throws CannotRedoException {
            super.redo();
            if (_replaced != null)
                _replaced.redo();
            for (int i = 0; i < _behaviors.size(); i++)
                getEditedGroup().removeBehavior(_behaviors.elementAt(i));
            rebuildTree(getTarget());
        }
        /**
         * Accepts the previous edit only when built with replace set, storing it so undo and redo
         * can replay it alongside the deletion.
         */
        public boolean replaceEdit(UndoableEdit edit) {
            if (_replace) {
                _replaced = edit;
                return true;
            }
            else
                return false;
        }
        /**
         * An absorbed edit lends its name, so the combined step is shown under the graphic
         * deletion's label.
         */
        public String  getPresentationName( ) {
            if (_replaced != null)
                return _replaced.getPresentationName();
            return I18N.Get("GroupPropertySheet_313_Delete");
        }

    }

    /**
     * Lets the user reorder the prototype's behaviors in a dialog and rebuilds the tree once the
     * dialog call returns.
     */
    void reorderBehaviors() {
        IlvPrototype prototype = getEditedGroup();
        if (prototype == null) {
            error(I18N.Get("GroupPropertySheet_314_Not_editing_a_prototype"));
            return;
        }
        GroupBehaviorReorderDialog.showDialog((JFrame)Composer.CONTEXT.getMainWindow(),prototype);
        // now rebuild tree
        rebuildTree(getTarget());
    }


    /**
     * Error messages are shown by the prototypes extension.
     */
    public void error(String s) {
        PrototypesExtension gpext =
            PrototypesExtension.Get();
        gpext.error(s);

    }

    /**
     * Rename editor that keeps the row's icon and edits the plain name of the node's object
     * instead of its label text.
     */
    class GroupTreeEditor extends DefaultTreeCellEditor {
        GroupTreeEditor(JTree tree) {
            super(tree,new DefaultTreeCellRenderer());
        }
        public Component getTreeCellEditorComponent(JTree tree, Object value,
                                                    boolean isSelected, boolean expanded,
                                                    boolean leaf, int row) {
            // Renders the row with the tree's own renderer, with focus off, only to copy its icon
            // into the editor's inherited renderer for every node state.
            Component c =
                _tree.getCellRenderer().getTreeCellRendererComponent( tree,value,isSelected,expanded,leaf,row,false);
            Icon icon = ((JLabel)c).getIcon();


            renderer.setIcon(icon);
            renderer.setOpenIcon(icon);
            renderer.setClosedIcon(icon);
            renderer.setLeafIcon(icon);

            if (value instanceof DefaultMutableTreeNode)
                value = ((DefaultMutableTreeNode)value).getUserObject();
            // Remembered for editingStopped, which applies the rename to this object.
            _editedObject = value;
            if (value instanceof IlvGroupElement)
                value = ((IlvGroupElement)value).getName();
            else if (value instanceof GroupProperty)
                value = ((GroupProperty)value).getName();
            return super.getTreeCellEditorComponent( tree, value,
                                                     isSelected, expanded,
                                                     leaf, row);
        }
        /**
         * Swing's tree UI gives this value to the model when editing stops. Returning the original
         * object keeps the node's user object unchanged, and the new text reaches the model only
         * through editingStopped via getString.
         */
        public Object getCellEditorValue() {
            return _editedObject;
        }
        /**
         * The text typed into the editor field.
         */
        public String getString() {
            return (String)super.getCellEditorValue();
        }
    }

    /**
     * Moves the selected property or behavior node past its neighbour, together with every
     * behavior the node stands for. It requires exactly one selected node with a sibling in that
     * direction, which the menu state ensures.
     */
    private void moveBehavior(boolean down) {
        IlvPrototype prototype = getEditedGroup();
        if (prototype == null) {
            error(I18N.Get("GroupPropertySheet_312_Not_editing_a_prototype"));
            return;
        }
        // The edit snapshots the behavior order before anything changes.
        MoveBehaviorEdit edit = new MoveBehaviorEdit(prototype);
        TreePath path = _tree.getSelectionPath();
        DefaultMutableTreeNode node =
            (DefaultMutableTreeNode)path.getLastPathComponent();
        DefaultMutableTreeNode parent =
            (DefaultMutableTreeNode)node.getParent();
        int index = parent.getIndex(node);
        DefaultMutableTreeNode other =
            (DefaultMutableTreeNode)parent.getChildAt(index + (down ? 1 : -1));
        // src holds the behaviors of the node being moved and dst those of the neighbour it jumps
        // over.
        ArrayList<IlvBehavior> src = getBehaviorsOfNode(prototype,node);
        ArrayList<IlvBehavior> dst = getBehaviorsOfNode(prototype,other);
        ArrayList<IlvBehavior> l = new ArrayList<IlvBehavior>();
        Enumeration<IlvBehavior> behaviors = prototype.getBehaviors();
        int insertPosition = -1;
        // Rebuilds the order without src. At the first dst behavior met, all of dst is appended as
        // one block, and the insert point is set just before the block for up or just after it for
        // down. For example, [A,B,C,D] moving C up past {A,B} gives [A,B,D] with the point 0, and
        // the result is [C,A,B,D].
        while (behaviors.hasMoreElements()) {
            IlvBehavior b = behaviors.nextElement();
            if (src.contains(b)) continue;
            if (!l.contains(b))
                l.add(b);
            if (dst.contains(b) && insertPosition == -1) {
                if (!down)
                    insertPosition = l.size() - 1;
                for (int i = 0; i < dst.size(); i++) {
                    b = dst.get(i);
                    if (!l.contains(b))
                        l.add(b);
                }
                if (down)
                    insertPosition = l.size();
            }
        }
        // src is inserted at that point, keeping its own order; moving A down past {B} in
        // [A,B,C,D] inserts at 1 in [B,C,D], giving [B,A,C,D].
        for (int i = 0; i < src.size(); i++) {
            IlvBehavior b = src.get(i);
            l.add(insertPosition,b);
            insertPosition++;
        }
        setBehaviors(prototype,l);
        rebuildTree(getTarget());
        // The final order is read back from the prototype after the change, so redo restores
        // exactly what was installed.
        edit.setNewBehaviors(prototype.getBehaviors());
        IlvManagerDocument doc =
            (IlvManagerDocument)Composer.CONTEXT.getActiveDocument(true);
        doc.getUndoManager().addEdit(edit);

        // force buffer saving
        if (_manager != null) {
            GroupBuffer buffer = managerToBuffer(_manager);
            if (buffer != null)
                buffer.needSaving(true);
        }
    }

    /**
     * Lists every behavior a node stands for, without duplicates and in first-seen order. A
     * property brings its value behaviors of the same name, each behavior in the subtree adds
     * itself, and each single behavior adds its graphic effect's main, condition and trigger
     * behaviors.
     */
    private ArrayList<IlvBehavior> getBehaviorsOfNode(IlvPrototype prototype, DefaultMutableTreeNode node) {
        ArrayList<IlvBehavior> l = new ArrayList<IlvBehavior>();
        Object obj = node.getUserObject();
        if (obj instanceof GroupProperty) {
            GroupProperty property = (GroupProperty)obj;
            Enumeration<IlvBehavior> behaviors = prototype.getBehaviors();
            while (behaviors.hasMoreElements()) {
                IlvBehavior b = behaviors.nextElement();
                if (b instanceof IlvValueBehavior &&
                    ((IlvValueBehavior)b).getName().equals(property.getName()) &&
                    !l.contains(b))
                    l.add(b);
            }
        }
        Enumeration<DefaultMutableTreeNode> en =
            (Enumeration) node.preorderEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode n =
                en.nextElement();
            obj = n.getUserObject();
            if (obj instanceof IlvBehavior) {
                IlvBehavior b = (IlvBehavior)obj;
                if (!l.contains(b))
                    l.add(b);
                if (b instanceof IlvSingleBehavior) {
                    GraphicEffect graphicEffect =
                        GraphicEffect.decompile(prototype,
                                                (IlvSingleBehavior)b);
                    if (graphicEffect != null) {
                        b = graphicEffect.getBehavior();
                        if (b != null && !l.contains(b))
                            l.add(b);
                        b = graphicEffect.getConditionBehavior();
                        if (b != null && !l.contains(b))
                            l.add(b);
                        b = graphicEffect.getTriggerBehavior();
                        if (b != null && !l.contains(b))
                            l.add(b);
                    }
                }
            }
        }
        return l;
    }

    /**
     * Undo record for a reorder that stores the whole behavior list before and after, and
     * reinstalls one list or the other rather than repeating the move.
     */
    class  MoveBehaviorEdit
        extends AbstractUndoableEdit {
        private static final long serialVersionUID = 7L;
        IlvPrototype _prototype;
        ArrayList<IlvBehavior> _oldBehaviors =
            new ArrayList<IlvBehavior>();
        ArrayList<IlvBehavior> _newBehaviors =
            new ArrayList<IlvBehavior>();
        MoveBehaviorEdit (IlvPrototype proto) {
            _prototype = proto;
            Enumeration<IlvBehavior> oldBehaviors = proto.getBehaviors();
            while (oldBehaviors.hasMoreElements()) {
                IlvBehavior oldd = oldBehaviors.nextElement();
                _oldBehaviors.add(oldd);
            }
        }
        void setNewBehaviors(Enumeration<IlvBehavior> newBehaviors) {
            while (newBehaviors.hasMoreElements()) {
                IlvBehavior neww = newBehaviors.nextElement();
                _newBehaviors.add(neww);
            }
        }
        public
            void undo () throws CannotUndoException {
            super.undo();
            setBehaviors(_prototype,_oldBehaviors);
            rebuildTree(getTarget());
        }
        public
            void redo () throws CannotRedoException {
            super.redo();
            setBehaviors(_prototype,_newBehaviors);
            rebuildTree(getTarget());
        }
        public
            String getPresentationName() {
            return I18N.Get("GroupPropertySheet_Move_Behavior");
        }
        
    }

    /**
     * Replaces the prototype's behaviors by removing every current one and adding the given list
     * back in list order.
     */
    private void setBehaviors(IlvPrototype proto, ArrayList<IlvBehavior> behaviors) {
        Enumeration<IlvBehavior> en = proto.getBehaviors();
        while (en.hasMoreElements())
            proto.removeBehavior(en.nextElement());
        for (IlvBehavior behavior : behaviors)
            proto.addBehavior(behavior);
    }
}
