package ilog.views.composer;

import edu.norrovo.bsm.common.util.UserSettings;

import ilog.views.appframe.IlvAction;
import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.IlvMainWindow;
import ilog.views.appframe.docview.IlvAbstractDocument;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.docview.IlvFileDocument;
import ilog.views.appframe.docview.IlvFileDocumentTemplate;
import ilog.views.appframe.docview.IlvFileFilter;
import ilog.views.appframe.docview.IlvViewContainer;
import ilog.views.appframe.event.ActionHandler;
import ilog.views.appframe.event.ApplicationEvent;
import ilog.views.appframe.event.ApplicationListener;
import ilog.views.appframe.plugin.IlvPlugin;
import ilog.views.appframe.plugin.IlvPluginInstaller;
import ilog.views.appframe.settings.IlvSettingsElement;
import ilog.views.appframe.swing.IlvDockingBarArea;
import ilog.views.appframe.swing.IlvPanelView;
import ilog.views.appframe.swing.docking.IlvDockingArea;
import ilog.views.appframe.util.IlvFileChooserSelection;
import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.composer.docview.IlvJDocumentGrapherView;
import ilog.views.composer.docview.IlvJDocumentManagerView;
import ilog.views.composer.docview.IlvManagerDocument;
import ilog.views.composer.docview.IlvManagerInfoView;
import ilog.views.composer.docview.IlvManagerLayerView;
import ilog.views.composer.docview.IlvManagerPropertySheetView;
import ilog.views.composer.event.ComposerApplicationEvent;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.prototypes.GroupBuffer;
import ilog.views.composer.prototypes.PrototypesExtension;
import ilog.views.composer.util.IlvMessageConsole;
import ilog.views.composer.util.swing.ColorChooserBar;
import ilog.views.composer.util.swing.FontChooserBar;
import ilog.views.composer.util.swing.StyleModel;
import ilog.views.io.IlvManagerStreamFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.undo.UndoManager;

/**
 * The main window of the graphics Composer: the documents in a desktop, the static views (property
 * sheet, layers, overview, messages and those of the extensions) in a docking area beside it, the
 * menus read from the settings, the colour bar and the font bar.
 * <p>
 * The settings are read from the user's copy, <code>composer.xml</code> in the jEMS user folder,
 * or else from the defaults shipped as the resource <code>Composer.xml</code>; they are written to
 * the user's copy when the window is closed. The strings come from the bundle
 * <code>ilog.views.composer.Composer</code>.
 */
public class Composer extends JFrame implements IlvMainWindow {
    private static final long serialVersionUID = 7L;

    /**
     * The application context of the Composer, set in the constructor before any extension or view
     * is made.
     */
    public static Application CONTEXT;

    /**
     * The directory the Composer runs from.
     */
    public static String composerDir = System.getProperty("user.dir");

    /**
     * Command-line option that installs the prototypes extension (it is also installed when the
     * "protoExtension" preference is on).
     */
    public static final String PROTOTYPES_OPTION = "-p";

    private static final String STRINGS = "ilog.views.composer.Composer";
    /**
     * Looked up relative to this class's package. The user copy below differs only in the case of
     * its first letter.
     */
    private static final String DEFAULT_SETTINGS = "Composer.xml";
    private static final String USER_SETTINGS = "composer.xml";

    private final Application _application;
    private final JDesktopPane _desktop = new JDesktopPane();
    /**
     * Holds the extensions in installation order. The prototypes extension, when present, comes
     * before graph layout.
     */
    private final List<ComposerExtension> _extensions = new ArrayList<ComposerExtension>();

    /**
     * Builds the Composer window; it is shown by the caller.
     *
     * @param appName the name of the application, shown in the title
     * @param args the Composer's options, {@link #PROTOTYPES_OPTION} for prototypes editing
     */
    public Composer(String appName, String[] args) {
        super(appName);
        _application = new Application(appName, this);
        CONTEXT = _application;
        _application.setMainWindow(this);
        // The strings are added before anything below calls getString or getFormattedString.
        _application.getResourceBundleManager().addResourcePropertyFile(STRINGS);
        // Must come before the preference reads below, which all look in the settings tree loaded
        // here.
        readSettings();
        // "8" is used when the settings hold no count. A stored text that is not a number leaves
        // the recent-file maximum as it was.
        _application.setMaxHistoryFilesCount(_application.getStringProperty("maxHistoryFilesCount", "8"));
        // Applies the stored undo limit (100 by default) to the application's own undo manager and
        // writes it back to the settings.
        _application.setUndoLimit(_application.getUndoLimit());
        setTitle(_application.getFormattedString("composer.title", new Object[] {appName}));

        // Prototypes editing is on if "-p" is among the arguments or the preference is set. args
        // must not be null, but an empty array is accepted.
        boolean prototypes = Arrays.asList(args).contains(PROTOTYPES_OPTION)
            || _application.getBooleanProperty("protoExtension");
        // The templates are made first, because the Grapher template's document class depends on
        // the prototypes flag.
        addTemplates(prototypes);
        addStaticViews();
        if (prototypes)
            _extensions.add(new PrototypesExtension());
        _extensions.add(new GraphLayoutExtension());
        for (ComposerExtension extension : _extensions)
            install(extension);
        _application.addActionHandler(new ComposerActions());
        // This handler serves the commands given to the docked views in dock(), such as
        // "PropertySheet", which show and hide those views.
        _application.addActionHandler(_application.getDockingArea().getVisibilityActionHandler());
        // Fired only once the static views, extensions and action handlers exist.
        _application.getSettingsManager().fireSettingsInitialized();

        // The menus are built after the extensions are installed. Any action already registered
        // under a menu command is reused rather than made again.
        setJMenuBar(buildMenus());
        JToolBar fontBar = new JToolBar();
        fontBar.add(new FontChooserBar(_application));
        _application.getDockingBarArea().addBar("FontToolbar", fontBar);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _desktop,
                                          new JScrollPane(_application.getDockingArea()));
        // A resize weight of 1 gives all extra width to the desktop, so the docking area keeps its
        // width.
        split.setResizeWeight(1);
        getContentPane().add(_application.getDockingBarArea(), BorderLayout.NORTH);
        getContentPane().add(new ColorChooserBar(_application), BorderLayout.WEST);
        getContentPane().add(split, BorderLayout.CENTER);
        // Closing only hides the window, and the settings are written just before. The Exit
        // command does the same.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                writeSettings();
            }
        });
        setSize(1000, 700);
        // Of the 1000-pixel width, the desktop gets about 720 and the docking area the rest.
        split.setDividerLocation(720);
    }

    /**
     * Returns the application context of this Composer.
     */
    public Application getContext() {
        return _application;
    }

    /**
     * Returns the installed extensions.
     */
    public ComposerExtension[] getExtensions() {
        // A copy: changing the array does not change the installed list.
        return _extensions.toArray(new ComposerExtension[_extensions.size()]);
    }

    /**
     * Registers a panel of the docking area as a static view of the application.
     */
    public void registerStaticView(String name, IlvPanelView view) {
        _application.registerStaticView(name, view);
    }

    // IlvMainWindow

    public IlvViewContainer getActiveViewContainer() {
        JInternalFrame frame = _desktop.getSelectedFrame();
        // Null when no frame is selected or the selected frame is not a view container.
        return frame instanceof IlvViewContainer ? (IlvViewContainer) frame : null;
    }

    /**
     * Shows the view container, an internal frame, in the desktop.
     */
    public void addViewContainer(IlvViewContainer container) {
        // Every container must be a JInternalFrame; any other type throws a ClassCastException
        // here.
        JInternalFrame frame = (JInternalFrame) container;
        // Cascades new frames by 20 pixels for each frame already on the desktop, hidden and
        // iconified ones included. The third frame (n = 2) goes to (40, 40).
        int n = _desktop.getAllFrames().length;
        frame.setLocation(20 * n, 20 * n);
        _desktop.add(frame);
        frame.setVisible(true);
        try {
            frame.setSelected(true);
        } catch (PropertyVetoException e) {
            // The frame stays unselected.
        }
    }

    // construction

    private File userSettingsFile() {
        // Called only for its effect, before UserSettings.filePath is read.
        UserSettings.instance();
        return new File(UserSettings.filePath, USER_SETTINGS);
    }

    private void readSettings() {
        File user = userSettingsFile();
        // The user copy is used whenever it exists. The shipped defaults are read only when it
        // does not.
        try (InputStream in = user.exists() ? new FileInputStream(user)
             : Composer.class.getResourceAsStream(DEFAULT_SETTINGS)) {
            _application.getSettingsManager().getSettings().read(in);
        } catch (IOException e) {
            // A read failure is only logged, and the window is built with whatever settings were
            // read.
            Logger.getLogger("ilog.views.composer").log(Level.WARNING, "Cannot read the Composer settings", e);
        }
    }

    private void writeSettings() {
        // Listeners are told first, so the state they put into the settings is in what gets
        // written.
        _application.getSettingsManager().fireSaveChanges();
        // Overwrites the user copy. From then on it replaces the shipped defaults at start-up.
        try (OutputStream out = new FileOutputStream(userSettingsFile())) {
            _application.getSettingsManager().getSettings().write(out);
        } catch (IOException e) {
            Logger.getLogger("ilog.views.composer").log(Level.WARNING, "Cannot write the Composer settings", e);
        }
    }

    /**
     * Registers the drawing ("Manager") and graph ("Grapher") documents with their IVL and SVG file
     * types, and the image types of the bitmap export ("Image"). With the prototypes extension, the
     * graph documents are group buffers, which hold prototypes.
     */
    private void addTemplates(boolean prototypes) {
        IlvFileDocumentTemplate manager =
            new IlvFileDocumentTemplate(_application, "Manager", IlvManagerDocument.class,
                                        IlvJDocumentManagerView.class, null);
        addDrawingFilters(manager);
        _application.addDocumentTemplate(manager);
        IlvFileDocumentTemplate grapher =
            new IlvFileDocumentTemplate(_application, "Grapher",
                                        prototypes ? GroupBuffer.class : IlvGrapherDocument.class,
                                        IlvJDocumentGrapherView.class, null);
        addDrawingFilters(grapher);
        _application.addDocumentTemplate(grapher);
        IlvFileDocumentTemplate image =
            new IlvFileDocumentTemplate(_application, "Image", IlvManagerDocument.class,
                                        IlvJDocumentManagerView.class, null);
        // Bitmap export uses the drawing document and view, with only the PNG and JPEG types.
        image.addFilter(new IlvFileFilter(image, _application.getString("filter.png"), "png"));
        image.addFilter(new IlvFileFilter(image, _application.getString("filter.jpg"), "jpg"));
        _application.addDocumentTemplate(image);
    }

    private void addDrawingFilters(IlvFileDocumentTemplate template) {
        template.addFilter(new IlvFileFilter(template, _application.getString("filter.ivl"), "ivl"));
        IlvFileFilter binary =
            new IlvFileFilter(template, _application.getString("filter.ivl.binary"), "ivl");
        // The second "ivl" filter is write-only, so binary IVL is offered when saving but not when
        // opening.
        binary.setAccessMode(IlvFileFilter.WRITE_MODE);
        template.addFilter(binary);
        template.addFilter(new IlvFileFilter(template, _application.getString("filter.svg"), "svg"));
        template.addFilter(new IlvFileFilter(template, _application.getString("filter.svgz"), "svgz"));
    }

    /**
     * Docks the property sheet, layers, overview and message views, each shown and hidden by the
     * command of the same name.
     */
    private void addStaticViews() {
        IlvDockingArea dockingArea = _application.getDockingArea();
        // The dock name and its show/hide command differ for the property sheet. The layers view
        // starts hidden.
        dock("PropertySheetView", "PropertySheet", new IlvManagerPropertySheetView(), true);
        dock("LayersView", "LayersView", new IlvManagerLayerView(_application), false);
        dock("InfoView", "InfoView", new IlvManagerInfoView(_application), true);
        IlvMessageConsole console = _application.getMessageConsole();
        // The console shows records from the same logger that reports settings read and write
        // failures.
        console.addLogger("ilog.views.composer");
        // The console is docked without dock(). It is not a static view, does not follow the
        // active document, and its visibility is not set.
        dockingArea.setDockableComponent(IlvMessageConsole.SETTINGS_NAME, console);
        dockingArea.setDockableVisibilityAction(IlvMessageConsole.SETTINGS_NAME,
                                                IlvMessageConsole.SETTINGS_POPUP_CMD);
        dockingArea.setDockableProperty(IlvMessageConsole.SETTINGS_NAME, "title",
                                        _application.getString("console.title"));
    }

    private void dock(String name, String command, IlvDocumentView view, boolean visible) {
        IlvDockingArea dockingArea = _application.getDockingArea();
        _application.registerStaticView(name, view);
        // Each static view must be an AWT component, or this cast throws.
        dockingArea.setDockableComponent(name, (java.awt.Component) view);
        dockingArea.setDockableVisibilityAction(name, command);
        // The title is the string "<name>.title", such as "LayersView.title".
        dockingArea.setDockableProperty(name, "title", _application.getString(name + ".title"));
        dockingArea.setDockableVisible(name, visible);
    }

    private void install(final ComposerExtension extension) {
        IlvPlugin plugin = new IlvPlugin() {
            public String getName() {
                return extension.getClass().getName();
            }

            public IlvPluginInstaller getInstaller() {
                return extension;
            }
        };
        // An extension refused here stays in the extension list and is still returned by
        // getExtensions().
        if (extension.canInstall(_application, plugin))
            extension.install(_application, plugin);
    }

    /**
     * Builds the menu bar from the "menubar" element of the settings, and the context menu of the
     * document views from the "contextmenu" element.
     */
    private JMenuBar buildMenus() {
        JMenuBar bar = new JMenuBar();
        IlvSettingsElement root = _application.getSettingsManager().getSettings().getRoot();
        // Without a "menubar" element the menu bar is empty. Without a "contextmenu" element the
        // context menu gets no items.
        IlvSettingsElement menubar = root.getChild("menubar", null, null);
        if (menubar != null) {
            for (IlvSettingsElement m : menubar.getChildren("menu")) {
                JMenu menu = new JMenu(_application.getString(m.getString("name")));
                addItems(menu.getPopupMenu(), m);
                bar.add(menu);
            }
        }
        IlvSettingsElement contextMenu = root.getChild("contextmenu", null, null);
        if (contextMenu != null)
            addItems(_application.getContextMenu(), contextMenu);
        return bar;
    }

    /**
     * Adds to the menu an item for each "action" element (a command, an optional category,
     * "toggle" for a checked item, an optional "icon") and a separator for each "separator". Each
     * action is registered with the application under its command, its label is the string of
     * the command, and its state is updated each time the menu opens.
     */
    private void addItems(JPopupMenu menu, IlvSettingsElement element) {
        final List<Action> actions = new ArrayList<Action>();
        for (IlvSettingsElement item : element.getChildren()) {
            if (item.getName().equals("separator")) {
                menu.addSeparator();
                continue;
            }
            String command = item.getString("command");
            // An action already registered under the command, whether by an earlier menu or an
            // extension, is reused. A command in several menus therefore shares one action and its
            // state.
            Action action = _application.getAction(command);
            if (action == null) {
                String category = item.getString("category");
                action = category == null
                    ? new IlvAction(_application, command, _application.getString(command))
                    : new IlvAction(_application, command, _application.getString(command), category);
                // Only a newly made action gets its settings element and icon; a reused one keeps
                // its own.
                action.putValue("settingsElement", item);
                if (item.getString("icon") != null)
                    action.putValue(Action.SMALL_ICON, _application.getImageIcon(item.getString("icon")));
                _application.addAction(action);
            }
            actions.add(action);
            menu.add(item.getBoolean("toggle", false) ? new JCheckBoxMenuItem(action) : new JMenuItem(action));
        }
        // Each menu updates only its own actions, right before it shows, so their enabled and
        // checked state matches the active document at that moment.
        menu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                for (Action action : actions)
                    _application.updateAction((String) action.getValue(Action.ACTION_COMMAND_KEY));
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    /**
     * The Composer's own commands: new, open, save and close of documents, the preferences dialog,
     * and closing the window.
     */
    private class ComposerActions implements ActionHandler {
        /**
         * Each command here has a branch in actionPerformed. A command added to one must be added
         * to the other.
         */
        private final List<String> _commands =
            Arrays.asList("NewDocument", "NewGrapher", "OpenDocument", "SaveDocument",
                          "SaveAsDocument", "SaveAllDocuments", "CloseDocument", "Preferences",
                          "Exit");

        public boolean isProcessingAction(String command) {
            return _commands.contains(command);
        }

        public boolean updateAction(Action action) {
            String command = (String) action.getValue(Action.ACTION_COMMAND_KEY);
            // Every "Save…" command and CloseDocument need an active document; the other commands
            // are always enabled.
            boolean needsDocument = command.startsWith("Save") || command.equals("CloseDocument");
            action.setEnabled(!needsDocument || _application.getActiveDocument(true) != null);
            return true;
        }

        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            if (command.equals("NewDocument")) {
                _application.newDocument(_application.getDocumentTemplate("Manager"), true, null);
            } else if (command.equals("NewGrapher")) {
                _application.newDocument(_application.getDocumentTemplate("Grapher"), true, null);
            } else if (command.equals("OpenDocument")) {
                openDocument();
            } else if (command.equals("SaveDocument")) {
                _application.saveActiveDocument(false);
            } else if (command.equals("SaveAsDocument")) {
                _application.saveAsActiveDocument(true);
            } else if (command.equals("SaveAllDocuments")) {
                _application.saveAllDocuments();
            } else if (command.equals("CloseDocument")) {
                _application.closeDocument(_application.getActiveDocument(true));
            } else if (command.equals("Preferences")) {
                new ComposerResourcesDialog(Composer.this).setVisible(true);
            } else if (command.equals("Exit")) {
                // Ends like closing the window: the settings are written and the window hidden,
                // but nothing here ends the program.
                writeSettings();
                setVisible(false);
            }
        }

        private void openDocument() {
            // The chooser offers the drawing template's file types. Only the first chosen file is
            // opened.
            IlvFileChooserSelection[] chosen =
                _application.showFileChooser(null, _application.getString("OpenDocument"), 0,
                                             (IlvFileDocumentTemplate) _application.getDocumentTemplate("Manager"),
                                             Composer.this);
            if (chosen == null || chosen.length == 0)
                return;
            URL url = chosen[0].getURL();
            // A null result means the file did not open, and the user is shown its URL.
            if (_application.openDocument(url) == null)
                _application.showMessage(_application.getFormattedString("open.failed",
                                                                         new Object[] {url}));
        }
    }

    /**
     * The application context of the Composer. Besides the documents, views and actions of the
     * application, it holds the drawing style (the {@link StyleModel} of the style bars and of the
     * creation interactors), the editing modes and preferences (kept in the "composerDefaults"
     * element of the settings), the undo manager of the active document, the docking areas and the
     * static views, and it tells the application listeners when a document is loaded or saved.
     */
    public static class Application extends IlvApplication implements StyleModel {
        private static final String DEFAULTS = "composerDefaults";
        /**
         * The most colours kept in the latest-colours list.
         */
        private static final int LATEST_COLORS = 8;

        private final Composer _composer;
        private final IlvDockingArea _dockingArea = new IlvDockingArea();
        private final IlvDockingBarArea _dockingBarArea = new IlvDockingBarArea();
        private final JPopupMenu _contextMenu = new JPopupMenu();
        private final Map<String, IlvDocumentView> _staticViews = new LinkedHashMap<String, IlvDocumentView>();
        /** Holds the edits made while no document is active. */
        private final UndoManager _undoManager = new UndoManager();
        private final LinkedList<Color> _latestColors = new LinkedList<Color>();
        private IlvMessageConsole _messageConsole;
        private IlvManagerStreamFactory _svgFactory;
        private Color _foreground = Color.black;
        private Color _background = Color.white;
        private boolean _strokeOn = true;
        private boolean _fillOn = true;
        private Font _font = new Font("Dialog", Font.PLAIN, 12);

        Application(String name, Composer composer) {
            super(name);
            _composer = composer;
            // The static views follow the active document, and new documents get the undo limit.
            addPropertyChangeListener(new java.beans.PropertyChangeListener() {
                public void propertyChange(java.beans.PropertyChangeEvent e) {
                    if (e.getPropertyName().equals("ActiveDocument")) {
                        for (IlvDocumentView view : _staticViews.values())
                            view.initializeView((IlvDocument) e.getNewValue());
                    }
                }
            });
            addApplicationListener(new ApplicationListener() {
                public void applicationEventReceived(ApplicationEvent e) {
                    // Documents opened after a limit change get the limit here. Those already open
                    // are updated by setUndoLimit().
                    if (e.getID() == ApplicationEvent.DOCUMENT_OPENED
                        && e.getDocument() instanceof IlvAbstractDocument)
                        ((IlvAbstractDocument) e.getDocument()).getUndoManager().setLimit(getUndoLimit());
                }
            });
        }

        /**
         * Returns the Composer window.
         */
        public JFrame getMainFrame() {
            return _composer;
        }

        public IlvDockingArea getDockingArea() {
            return _dockingArea;
        }

        public IlvDockingBarArea getDockingBarArea() {
            return _dockingBarArea;
        }

        /**
         * Returns the pop-up menu of the document views.
         */
        public JPopupMenu getContextMenu() {
            return _contextMenu;
        }

        public IlvMessageConsole getMessageConsole() {
            // Made on first use; later calls return the same console.
            if (_messageConsole == null)
                _messageConsole = new IlvMessageConsole(this);
            return _messageConsole;
        }

        /**
         * Registers a view that is not a document's: it belongs to this application and is shown
         * the active document whenever that changes.
         */
        public void registerStaticView(String name, IlvDocumentView view) {
            view.setProperty("Application", this);
            // A second registration under the same name replaces the earlier view. Views are
            // updated in registration order.
            _staticViews.put(name, view);
            // A new static view is given the current active document at once, not at the next
            // change.
            view.initializeView(getActiveDocument(true));
        }

        /**
         * Returns the undo manager of the active document, or the application's own one when no
         * document is active.
         */
        public UndoManager getActiveUndoManager() {
            IlvDocument document = getActiveDocument(true);
            if (document instanceof IlvAbstractDocument)
                return ((IlvAbstractDocument) document).getUndoManager();
            return _undoManager;
        }

        public int getUndoLimit() {
            return getIntegerProperty("undoLimit", 100);
        }

        /**
         * Sets the number of edits each undo manager keeps, the open documents' included.
         */
        public void setUndoLimit(int limit) {
            // The limit is stored first, then applied to the application's manager and to each
            // open document's manager.
            setIntegerProperty("undoLimit", limit);
            _undoManager.setLimit(limit);
            for (IlvDocument document : getOpenDocuments())
                if (document instanceof IlvAbstractDocument)
                    ((IlvAbstractDocument) document).getUndoManager().setLimit(limit);
        }

        public String getMaxHistoryFilesCount() {
            return Integer.toString(getRecentFileList().getMaximum());
        }

        /**
         * Sets the number of recent files remembered; a text that is no number is ignored.
         */
        public void setMaxHistoryFilesCount(String count) {
            try {
                // Parsed before storing, so a bad text changes neither the list nor the stored
                // value. Spaces are trimmed: " 12 " is stored as "12".
                getRecentFileList().setMaximum(Integer.parseInt(count.trim()));
                setStringProperty("maxHistoryFilesCount", count.trim());
            } catch (NumberFormatException e) {
                // The count stays as it was.
            }
        }

        // preferences

        private IlvSettingsElement element(String name) {
            // Every preference below lives in this one child of the settings root. The
            // three-argument getBooleanProperty is the only one that reads another element.
            return getSettingsManager().getSettings().getRoot().ensureChildElement(name);
        }

        public boolean getBooleanProperty(String name) {
            return getBooleanProperty(name, false);
        }

        public boolean getBooleanProperty(String name, boolean defaultValue) {
            return getBooleanProperty(DEFAULTS, name, defaultValue);
        }

        public boolean getBooleanProperty(String element, String name, boolean defaultValue) {
            return element(element).getBoolean(name, defaultValue);
        }

        public void setBooleanProperty(String name, boolean value) {
            element(DEFAULTS).setBoolean(name, value);
        }

        public String getStringProperty(String name, String defaultValue) {
            String value = element(DEFAULTS).getString(name);
            return value != null ? value : defaultValue;
        }

        /**
         * Sets a preference; null removes it.
         */
        public void setStringProperty(String name, String value) {
            element(DEFAULTS).setString(name, value);
        }

        public int getIntegerProperty(String name, int defaultValue) {
            return element(DEFAULTS).getInt(name, defaultValue);
        }

        public void setIntegerProperty(String name, int value) {
            element(DEFAULTS).setInt(name, value);
        }

        public Color getColorProperty(String name, Color defaultValue) {
            return element(DEFAULTS).getColor(name, defaultValue);
        }

        // editing modes

        /**
         * Whether shapes are drawn as general paths.
         */
        public boolean isGeneralPathModeOn() {
            return getBooleanProperty("generalPath");
        }

        public void setGeneralPathModeOn(boolean on) {
            setBooleanProperty("generalPath", on);
        }

        /**
         * Whether edits are drawn opaque while they are made rather than as outlines.
         */
        public boolean isOpaqueEditionModeOn() {
            return getBooleanProperty("opaqueEdition");
        }

        public void setOpaqueEditionModeOn(boolean on) {
            setBooleanProperty("opaqueEdition", on);
        }

        public boolean isAntialiasingModeOn() {
            return getBooleanProperty("antialias");
        }

        public void setAntialiasingModeOn(boolean on) {
            boolean old = isAntialiasingModeOn();
            setBooleanProperty("antialias", on);
            firePropertyChange("antialias", old, on);
        }

        public boolean isKeepingAspectRatio() {
            return getBooleanProperty("keepAspectRatio");
        }

        public void setKeepingAspectRatio(boolean on) {
            boolean old = isKeepingAspectRatio();
            setBooleanProperty("keepAspectRatio", on);
            firePropertyChange("keepAspectRatio", old, on);
        }

        /**
         * The background of the document views; null for the window colour.
         */
        public Color getBackgroundColor() {
            return getColorProperty("backColor", null);
        }

        public void setBackgroundColor(Color color) {
            Color old = getBackgroundColor();
            element(DEFAULTS).setColor("backColor", color);
            firePropertyChange("backColor", old, color);
        }

        /**
         * Whether new objects are made nodes: so they are in graph documents.
         */
        public boolean isGrapherModeOn() {
            // Follows the kind of the active document, not a stored preference.
            return getActiveDocument(true) instanceof IlvGrapherDocument;
        }

        /**
         * Whether new links are oriented.
         */
        public boolean isOrientedModeOn() {
            return getBooleanProperty("orientedLinks");
        }

        /**
         * The height-to-width ratio new rectangles keep; 0 when they keep none.
         */
        public float getRectangleAspectRatio() {
            try {
                // Stored as text, for example "1.5" gives 1.5. A missing or unreadable value gives
                // 0, meaning no ratio.
                return Float.parseFloat(getStringProperty("makeRatio", "0"));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        // drawing style (StyleModel)

        public Color getForeground() {
            return _foreground;
        }

        public void setForeground(Color fg) {
            Color old = _foreground;
            _foreground = fg;
            // The latest colours are updated before the change is fired, so a listener reading
            // them sees this colour first.
            useColor(fg);
            firePropertyChange(FOREGROUND, old, fg);
        }

        public Color getBackground() {
            return _background;
        }

        public void setBackground(Color bg) {
            Color old = _background;
            _background = bg;
            useColor(bg);
            firePropertyChange(BACKGROUND, old, bg);
        }

        /**
         * Puts the colour first among the latest colours.
         */
        private void useColor(Color c) {
            // A null colour can be set as foreground or background, but it is not recorded.
            if (c == null)
                return;
            // A colour used again moves to the front instead of appearing twice. A ninth distinct
            // colour drops the oldest, so the list never exceeds 8.
            _latestColors.remove(c);
            _latestColors.addFirst(c);
            if (_latestColors.size() > LATEST_COLORS)
                _latestColors.removeLast();
        }

        public Color[] getLatestColors() {
            // A copy, newest colour first.
            return _latestColors.toArray(new Color[_latestColors.size()]);
        }

        public boolean isStrokeOn() {
            return _strokeOn;
        }

        public void setStrokeOn(boolean b) {
            boolean old = _strokeOn;
            _strokeOn = b;
            firePropertyChange(STROKE, old, b);
        }

        public boolean isFillOn() {
            return _fillOn;
        }

        public void setFillOn(boolean b) {
            boolean old = _fillOn;
            _fillOn = b;
            firePropertyChange(FILL, old, b);
        }

        public Font getFont() {
            return _font;
        }

        public void setFont(Font f) {
            Font old = _font;
            _font = f;
            firePropertyChange(FONT, old, f);
        }

        // SVG

        /**
         * Returns the stream factory that reads and writes SVG, made from the SVG preferences.
         */
        public IlvManagerStreamFactory getSVGFactory() {
            // Made on first use. It keeps the SVG preferences of that moment until
            // updateSVGStreamFactory() is called.
            if (_svgFactory == null)
                updateSVGStreamFactory();
            return _svgFactory;
        }

        /**
         * Makes the SVG stream factory again, after a change of the SVG preferences.
         */
        public void updateSVGStreamFactory() {
            // A factory already handed out keeps the options it was made with.
            _svgFactory = new SVGOptions(this);
        }

        // document events

        public void fireBeforeDocumentLoadedEvent(IlvFileDocument document, URL url, IlvFileFilter filter) {
            fireComposerEvent(ComposerApplicationEvent.BEFORE_DOCUMENT_LOADED, document, url, filter);
        }

        public void fireAfterDocumentLoadedEvent(IlvFileDocument document, URL url, IlvFileFilter filter) {
            fireComposerEvent(ComposerApplicationEvent.AFTER_DOCUMENT_LOADED, document, url, filter);
        }

        public void fireBeforeDocumentSavedEvent(IlvFileDocument document, URL url, IlvFileFilter filter) {
            fireComposerEvent(ComposerApplicationEvent.BEFORE_DOCUMENT_SAVED, document, url, filter);
        }

        public void fireAfterDocumentSavedEvent(IlvFileDocument document, URL url, IlvFileFilter filter) {
            fireComposerEvent(ComposerApplicationEvent.AFTER_DOCUMENT_SAVED, document, url, filter);
        }

        private void fireComposerEvent(int id, IlvFileDocument document, URL url, IlvFileFilter filter) {
            // All four document events share one event class and differ only by ID.
            fireApplicationEvent(new ComposerApplicationEvent(id, document, url, filter));
        }
    }

    /**
     * The SVG stream factory: the SVG preferences in force when it was made.
     */
    static final class SVGOptions implements IlvManagerStreamFactory {
        final boolean webDTD;
        final boolean xmlStyling;
        final boolean styleCompaction;
        final boolean removeHiddenObjects;
        final boolean reducePolylines;
        final boolean embedImages;
        final String userStyleSheet;

        /**
         * Image embedding defaults to on, unlike the other options. The user style sheet is null
         * unless enabled, and also when no location is stored.
         */
        SVGOptions(Application application) {
            webDTD = application.getBooleanProperty("webDTD");
            xmlStyling = application.getBooleanProperty("xmlStyling");
            styleCompaction = application.getBooleanProperty("styleCompaction");
            removeHiddenObjects = application.getBooleanProperty("removeSVGHiddenObjects");
            reducePolylines = application.getBooleanProperty("reduceSVGPoly");
            embedImages = application.getBooleanProperty("embeddSVGImages", true);
            userStyleSheet = application.getBooleanProperty("enableUserStyleSheet")
                ? application.getStringProperty("userStyleSheetLocation", null) : null;
        }
    }
}
