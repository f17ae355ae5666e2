package ilog.views.composer.prototypes.choosers;

import ilog.views.composer.Composer;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.PrototypePalette;
import ilog.views.composer.prototypes.PrototypesExtension;
import ilog.views.io.IlvReadFileException;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeLibrary;
import ilog.views.util.swing.SwingFactories;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A chooser pane for prototypes.
 * <p>
 * This chooser is a <code>Box</code>. You can use
 * {@link #getPrototype <code>getPrototype()</code>} or
 * {@link #setPrototype <code>setPrototype()</code>} to directly get or set the
 * selected prototype.
 * <p>
 * To be notified when a new prototype is selected, register a
 * {@link PrototypeListener PrototypeListener} using the
 * {@link #addPrototypeListener
 * <code>addPrototypeListener()</code>} method.
 * <p>
 * By default, a prototype chooser is pre-populated with prototype libraries that
 * are already loaded in the palette. You can use
 * {@link #addLibrary <code>addLibrary()</code>} to add a library manually.
 */

public class PrototypeChooser extends Box
    implements TreeSelectionListener,
               ActionListener {

    private static final long serialVersionUID = 7L;
    private ChooserContext _context;
    private String         _directory;
    private PrototypeTreeNode _root;
    private Hashtable<Object, PrototypeTreeNode> _objectToNode;
    private JTree		_tree;
    private JScrollPane		_scroller;
    private JButton	_openButton;
    private IlvPrototype	_selectedPrototype;
    private IlvPrototypeLibrary	_selectedLibrary;

    /**
     * Constructs a prototype chooser for the directory
     * <code>directory</code>.
     * Only prototype libraries (<code>.ivl</code> files) located in this directory
     * will appear in the file browser.
     * 
     * @param context  The chooser context.
     * @param directory The directory where to find prototype libraries.
     */
    public PrototypeChooser(ChooserContext context,
			    String         directory) {
	// The directory must be set before init() runs, because init() builds the root node from it
	// and decides whether to preload palette libraries.
	this(context);
	_directory = directory;
	init();
    }

    /**
     * Leaves the chooser unbuilt; the caller must set any fields it needs and then call init().
     */
    PrototypeChooser(ChooserContext context) {
	super(SwingFactories.getBoxLayoutPageAxis());
	_context = context;
    }

    void init() {
	_objectToNode =
	    new Hashtable<Object, PrototypeTreeNode>();
	// A null directory gives a root node with no user object, so loadChildren adds nothing and the
	// tree only holds libraries added through addLibrary.
	_root = new PrototypeTreeNode(_directory != null ?
					  new File(_directory) : null);
	_tree = new JTree(_root);
	_tree.setFont(BoxUtils.deriveFont(_tree.getFont(), 14));
	// Large-model mode keeps the tree from asking every node for its size up front, which would
	// make getChildCount load each library.
	_tree.setLargeModel(true);
	_tree.putClientProperty("JTree.lineStyle", "Angled");
	_tree.getSelectionModel().
	    setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	_tree.addTreeSelectionListener(this);
	_tree.setCellRenderer(new PrototypeTreeCellRenderer());
	_scroller = new JScrollPane(_tree);
	add(_scroller);
	BoxUtils.vspace(this, 1);

	_openButton = new JButton(ilog.views.composer.prototypes.I18N.Get("PrototypeChooser_787_Load_Library_from_File___")); //$NON-NLS-1$
	_openButton.addActionListener(this);
	add(_openButton);
	BoxUtils.alignLeft(this);
	// Only palette libraries read from a "file" URL can be shown, since tree nodes are keyed by
	// File; other libraries are skipped.
	if (_directory == null) {
	    // Add libraries that are already loaded in the palette
	    PrototypePalette palette = PrototypesExtension.Get().getPrototypePalette();
	    IlvPrototypeLibrary[] libs = palette.getLibraries();
	    for (int i = 0; i < libs.length; i++) {
		URL url = libs[i].getURL();
		if (url != null && url.getProtocol().equals("file")) { //$NON-NLS-1$
		    // URL paths use '/', so they are converted to the platform separator to match the File
		    // keys that getNode looks up.
		    addLibrary(url.getFile().replace('/', File.separatorChar), false);
		}
	    }
	}
    }

    public float getAlignmentX() {
	return 0.0f;
    }

    /**
     * Turns a tree selection into a prototype or library selection; folders and an empty selection
     * clear the prototype.
     */
    public void valueChanged(TreeSelectionEvent e) {
	TreePath path = _tree.getSelectionPath();
	if (path == null) {
	    setPrototype(null);
	} else {
	    Object obj = ((DefaultMutableTreeNode)path.getLastPathComponent()).
		getUserObject();
	    if (obj instanceof IlvPrototype) {
		setPrototype((IlvPrototype)obj);
	    } else if (obj instanceof File) {
		// Library nodes hold the library file, so the library is found by file name without its
		// extension, e.g. "shapes.ivl" gives "shapes".
		String name = ((File)obj).getName();
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
		    name = name.substring(0, dot);
		}
		try {
		    IlvPrototypeLibrary lib =
			IlvPrototypeLibrary.getLibrary(name);
		    setLibrary(lib);
		} catch (IlvReadFileException ex) {
		    setLibrary(null);
		}
	    } else {
		setPrototype(null);
	    }
	}	
    }

    public void actionPerformed(ActionEvent e) {
	File file = ilog.views.composer.util.swing.SwingFactories.chooseFile(
		ilog.views.composer.prototypes.I18N.Get("PrototypeChooser_789_Open_a_JViews_Prototype_Library"), //$NON-NLS-1$
		false,
		false,
		".ivl", //$NON-NLS-1$
		ilog.views.composer.prototypes.I18N.Get("PrototypeChooser_791_ILOG_JViews_Files"), //$NON-NLS-1$
		null,
		(JFrame)Composer.CONTEXT.getMainWindow(),
		null);
	if (file != null) {
	    addLibrary(file.getAbsolutePath(), true);
	}
    } 

    /**
     * Add a prototype library in the prototype chooser.
     * @param filename The absolute name of the library file.
     * Prototype libraries are usually saved with the <code>.ivl</code>
     * extension but this is not mandatory.
     * @param expand <code>true</code> to expand the tree node for this library,
     * <code>false</code> to leave it collapsed.
     */
    public void addLibrary(String  filename,
			   boolean expand) {
	File file = new File(filename);
	PrototypeTreeNode node = new PrototypeTreeNode(file);
	// The node is appended without checking for duplicates, so adding the same file twice gives
	// two nodes, and the map keeps only the last one.
	_root.add(node);
	int[] indices = new int[1];
	indices[0] = _root.getIndex(node);
	((DefaultTreeModel)_tree.getModel()).nodesWereInserted(_root, indices);
	if (expand) {
	    _tree.expandPath(new TreePath(node.getPath()));
	}
    }

    /**Returns the prototype currently selected in this prototype chooser.
     * @return The selected prototype or <code>null</code> if no prototype 
     * is currently selected.
     */
    public IlvPrototype getPrototype() {
	return _selectedPrototype;
    }

    /**Selects the prototype <code>prototype</code> in this prototype chooser,
     * if it is available for selection.
     * Only the available prototypes can be selected.
     * @param prototype The prototype to select.
     */
    public void setPrototype(IlvPrototype prototype) {
	// Returns early only when nothing changes, meaning the same prototype and no library selected;
	// otherwise listeners are notified, even for an equal prototype that replaces a library
	// selection.
	if (prototype == _selectedPrototype && _selectedLibrary == null) {
	    return;
	}
	if (prototype != null) {
	    IlvPrototypeLibrary library = prototype.getLibrary();
	    if (library != null) {
		URL url = library.getURL();
		if (url != null && url.getProtocol().equals("file")) { //$NON-NLS-1$
		    DefaultMutableTreeNode libnode =
			getNode(new File(url.getFile().replace('/',
							       File.separatorChar)));
		    if (libnode != null) {
			// The library node is expanded first so that its prototype nodes are created and
			// entered in the map before getNode looks the prototype up.
			_tree.expandPath(new TreePath(libnode.getPath()));
		    }
		}
	    }
	    DefaultMutableTreeNode node = getNode(prototype);
	    if (node != null) {
		// Setting the tree selection calls valueChanged again, which calls back here; the
		// early-return test above ends that loop.
		_tree.setSelectionPath(new TreePath(node.getPath()));
	    }
	}
	// Fire event.
	IlvPrototype oldPrototype = _selectedPrototype;
	// Selecting a prototype always clears the library selection, so at most one of the two is set
	// at a time.
	_selectedPrototype = prototype;
	IlvPrototypeLibrary oldLibrary = _selectedLibrary;
	_selectedLibrary = null;
	firePrototypeSelected(oldPrototype,
			      prototype,
			      oldLibrary,
			      _selectedLibrary);
    }

    /**Returns the prototype library currently selected in this prototype chooser.
     * @return The selected prototype library or <code>null</code>.
     */
    public IlvPrototypeLibrary getLibrary() {
	return _selectedLibrary;
    }

    /**Selects a prototype library <code>library</code>
     * in this prototype chooser, if it is available.
     * Only libraries available in this chooser can be selected.
     * @param library The prototype library to select.
     */
    public void setLibrary(IlvPrototypeLibrary library) {
	// Mirrors setPrototype: a library selection clears the prototype, and listeners are told about
	// both the old and new values.
	if (library == _selectedLibrary && _selectedPrototype == null) {
	    return;
	}
	if (library != null) {
	    URL url = library.getURL();
	    if (url != null && url.getProtocol().equals("file")) { //$NON-NLS-1$
		DefaultMutableTreeNode node =
		    getNode(new File(url.getFile().replace('/', File.separatorChar)));
		if (node != null) {
		    TreePath path = new TreePath(node.getPath());
		    _tree.expandPath(path);
		    _tree.setSelectionPath(path);
		}
	    }
	}
	// Fire event.
	IlvPrototypeLibrary oldLibrary = _selectedLibrary;
	_selectedLibrary = library;
	IlvPrototype oldPrototype = _selectedPrototype;
	_selectedPrototype = null;
	firePrototypeSelected(oldPrototype,
			      _selectedPrototype,
			      oldLibrary,
			      library);
    }

    // PrototypeListener list.
    private Vector<PrototypeListener> _listeners = new Vector<PrototypeListener>();
    /**Registers a prototype listener to receive prototype events from this chooser.
     * @param listener The prototype listener to add.
     */
    public void addPrototypeListener(PrototypeListener listener) {
	_listeners.addElement(listener);
    }

    /**Unregisters a prototype listener.
     * @param listener The prototype listener to be removed.
     */
    public void removePrototypeListener(PrototypeListener listener) {
	_listeners.removeElement(listener);
    }

    // Fire a new PrototypeEvent to all registered listeners.
    private void firePrototypeSelected(IlvPrototype oldPrototype,
				       IlvPrototype newPrototype,
				       IlvPrototypeLibrary oldLibrary,
				       IlvPrototypeLibrary newLibrary) {
	PrototypeEvent event = new PrototypeEvent(this,
						oldPrototype,
						newPrototype,
						oldLibrary,
						newLibrary);
	// Listeners are called in the order they were registered; adding or removing one from inside a
	// callback changes which ones this loop still reaches.
	for (int i = 0; i < _listeners.size(); i++) {
	    (_listeners.elementAt(i)).prototypeSelected(event);
	}	
    }

    /**
     * Tree node that loads its children lazily the first time its child count is asked for. Files
     * and directories can have children; prototypes are leaves.
     */
    class PrototypeTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 7L;

	PrototypeTreeNode(Object obj) {
	    // Only prototypes are leaves; directories, library files and the null root can have
	    // children.
	    super(obj, obj == null || ! (obj instanceof IlvPrototype));
	    if (obj != null) {
		// Every node is registered so getNode can find it by user object. A later node for an
		// equal object replaces the earlier one in the map.
		_objectToNode.put(obj, this);
	    }
	}

	public boolean isLeaf() {
	    return !getAllowsChildren();
	}

	boolean _loaded;

	private void loadChildren() {
	    Object obj = getUserObject();
	    if (obj instanceof File) {
		File file = (File)obj;
		if (file.isDirectory()) {
		    // Lists library files and subdirectories, but skips RCS folders and the "." and ".."
		    // entries.
		    String[] files = file.list();
		    for (int i = 0; i < files.length; i++) {
			File f = new File(file, files[i]);
			if (f.getName().endsWith(".ivl") || //$NON-NLS-1$
			    (f.isDirectory() && 
			     ! f.getName().equals("RCS") && //$NON-NLS-1$
			     ! f.getName().equals(".") && //$NON-NLS-1$
			     ! f.getName().equals(".."))) { //$NON-NLS-1$
			    add(new PrototypeTreeNode(f));
			} 
		    }			    
		} else {
		    String name = file.getName();
		    int dot = name.lastIndexOf('.');
		    if (dot >= 0) {
			name = name.substring(0, dot);
		    }
		    PrototypesExtension gpext = PrototypesExtension.Get();
		    PrototypePalette palette = gpext.getPrototypePalette();
		    // Automatic loading in the palette is turned off while the library is read, and the
		    // finally block always restores the old setting, even after a failure.
		    boolean oldEnabled = palette.isAutoLoadEnabled();
		    palette.setAutoLoadEnabled(false);
		    try {
			// Test if this library is already loaded.
			IlvPrototypeLibrary lib = null;
			try {
			    lib = IlvPrototypeLibrary.getLibrary(name);
			} catch (IlvReadFileException e) {
			}
			// The library is read from disk only if it is not already loaded under its name; only
			// the first library in the file is used.
			if (lib == null) {
			    IlvPrototypeLibrary[] libs =
				IlvPrototypeLibrary.read(file.getAbsolutePath());
			    if (libs.length > 0) {
				lib = libs[0];
			    }
			}
			if (lib != null) {
			    Enumeration<IlvPrototype> protos =
				lib.getPrototypes();
			    while (protos.hasMoreElements()) {
				IlvPrototype proto = protos.nextElement();
				add(new PrototypeTreeNode(proto));
				// Fetches the icon now so that it is ready when the row is drawn.
				getIcon(proto);
			    }
			}
		    } catch (Exception e) {
			String[] message = {ilog.views.composer.prototypes.I18N.Get("PrototypeChooser_798_Could_not_load_library_") + name + ilog.views.composer.prototypes.I18N.Get("PrototypeChooser_799__"), //$NON-NLS-1$ //$NON-NLS-2$
						e.getMessage()};
			JOptionPane.showMessageDialog(PrototypeChooser.this,
						      message,
						      ilog.views.composer.prototypes.I18N.Get("PrototypeChooser_800_Error"), //$NON-NLS-1$
						      JOptionPane.ERROR_MESSAGE);
		    } finally {
			palette.setAutoLoadEnabled(oldEnabled);
		    }
		}
	    }
	}

	public int getChildCount() {
	    if (! _loaded) {
		// _loaded is set before loading, so a call to getChildCount made during loadChildren does
		// not start a second load.
		_loaded = true;
		waitCursor(true);
		loadChildren();
		waitCursor(false);
	    }
	    return super.getChildCount();
	}
    }

    class PrototypeTreeCellRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 7L;

	PrototypeTreeCellRenderer() {
	    setIconTextGap(10);
	}

	public Dimension getPreferredSize() {
	    Dimension size = super.getPreferredSize();
	    // Adds 4 pixels of extra row height to make room for the prototype icons.
	    size.height += 4;
	    return size;
	}

	public Component getTreeCellRendererComponent(JTree tree,
						      Object value,
						      boolean sel,
						      boolean expanded,
						      boolean leaf,
						      int row,
						      boolean hasFocus) {
	    DefaultTreeCellRenderer label =
		(DefaultTreeCellRenderer)
		super.getTreeCellRendererComponent(tree,
						   value,
						   sel,
						   expanded,
						   leaf,
						   row,
						   hasFocus);
	    // Every node in this tree is a PrototypeTreeNode, so the cast does not fail here.
	    value = ((PrototypeTreeNode)value).getUserObject();
	    if (value instanceof IlvPrototype) {
		label.setText(((IlvPrototype)value).getName());
		Icon icon = PrototypeChooser.this.getIcon((IlvPrototype)value);
		if (icon != null) {
		    setIcon(icon);
		}
	    } else if (value instanceof File) {
		String name = ((File)value).getName();
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
		    name = name.substring(0, dot);
		}
		label.setText(name);
	    }
	    return label;
	}
    }

    private DefaultMutableTreeNode getNode(Object obj) {
	return _objectToNode.get(obj);
    }

    private void waitCursor(boolean wait) {
	// Goes up to the nearest Dialog or Frame; if the chooser is not shown in one, the cursor is
	// left unchanged.
	Component w = getParent();
	while (w != null &&
	       !((w instanceof Dialog) || (w instanceof Frame))) {
	    w = w.getParent();
	}
	if (w != null) {
	    Cursor cursor = wait ?
		Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) :
		Cursor.getDefaultCursor();
	    w.setCursor(cursor);
	    // Flushes the cursor change at once so that it shows before the blocking load runs.
	    Toolkit.getDefaultToolkit().sync();
	}
    }

    private Icon getIcon(IlvPrototype prototype) {
	return GroupUtils.getIcon(prototype);
    }
}
