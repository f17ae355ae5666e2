package ilog.views.composer.graphlayout;

import ilog.views.IlvGrapher;
import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.docview.IlvFileDocumentTemplate;
import ilog.views.appframe.docview.IlvFileFilter;
import ilog.views.appframe.event.ActionHandler;
import ilog.views.appframe.event.ApplicationEvent;
import ilog.views.appframe.event.ApplicationListener;
import ilog.views.appframe.plugin.IlvPlugin;
import ilog.views.appframe.swing.IlvDockingBarArea;
import ilog.views.appframe.swing.docking.IlvDockingArea;
import ilog.views.composer.Composer;
import ilog.views.composer.ComposerExtensionAdapter;
import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.composer.docview.IlvJDocumentManagerView;
import ilog.views.composer.event.ComposerApplicationEvent;
import ilog.views.composer.graphlayout.action.PerformLayoutAction;
import ilog.views.composer.graphlayout.action.SelectLayoutAction;
import ilog.views.composer.graphlayout.action.ShowLayoutUtilitiesAction;
import ilog.views.composer.graphlayout.action.ShowStatisticsAction;
import ilog.views.composer.graphlayout.parameters.IlvGenericPanelSet;
import ilog.views.composer.graphlayout.parameters.IlvProviderControlBlock;
import ilog.views.composer.graphlayout.util.Utilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.undo.UndoManager;

/**
 * This class implements the graph layout extension for <code>Composer</code>.
 * It is the central repository for communication between all plug-in
 * components.
 */
public class GraphLayoutExtension
        extends ComposerExtensionAdapter
        implements ApplicationListener, ActionHandler {

    // tracing modes
    /**
     * Trace mode NoTrace (no messages during layout).
     */
    public static final int NO_TRACE = 0;

    /**
     * Trace mode FinalTrace (no messages during layout, but error messages at the end).
     */
    public static final int FINAL_TRACE = 1;

    /**
     * Trace mode ShortTrace (messages during layout on info level).
     */
    public static final int SHORT_TRACE = 2;

    /**
     * Trace mode DetailedTrace (messages during layout on fine level).
     */
    public static final int DETAILED_TRACE = 3;

    static String[] TRACE_MODE_ITEMS;

    final static int[] TRACE_MODE_VALUES = new int[]
            {FINAL_TRACE, SHORT_TRACE, DETAILED_TRACE, NO_TRACE}; // NoTrace is last

    /**
     * InappropriateLinks and InappropriateLinkConnectors mode CheckAndSilentReplace.
     */
    public static final int CHECK_AND_SILENT_REPLACE = 0;

    /**
     * InappropriateLinks and InappropriateLinkConnectors mode CheckAndAskConfirmation.
     */
    public static final int CHECK_AND_ASK_CONFIRMATION = 1;

    /**
     * InappropriateLinks and InappropriateLinkConnectors mode NoCheck.
     */
    public static final int NO_CHECK = 2;

    static String[] INAPPROPRIATE_LC_MODE_ITEMS;

    final static int[] INAPPROPRIATE_LC_MODE_VALUES = new int[]{CHECK_AND_SILENT_REPLACE, CHECK_AND_ASK_CONFIRMATION, NO_CHECK};

    // file save modes
    /**
     * Save all layouts.
     */
    public static final int SAVE_ALL_LAYOUTS = 0;

    /**
     * Save only current graph layouts.
     */
    public static final int SAVE_CURRENT_LAYOUTS = 1;

    /**
     * Save current graph layouts recursively.
     */
    public static final int SAVE_RECURSIVE_LAYOUT = 2;

    static String[] FILE_MODE_ITEMS;

    final static int[] FILE_MODE_VALUES = new int[]
            {SAVE_ALL_LAYOUTS, SAVE_CURRENT_LAYOUTS, SAVE_RECURSIVE_LAYOUT};

    private final static Level FATAL_ERROR = Level.FINE; // level for fatal errors
    private final static String FILE_FILTER_EXT = "*.ivl";
    private final static String FILE_FILTER_DESC = "ILOG JViews Files (*.ivl) [with layout parameters]";

    /**
     * The busy cursor.
     */
    public static final Cursor BUSY_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

    // color for selected subgraph
    Color _defaultSelectedSubgraphColor = new Color(255, 200, 180); // light red as default value
    // some flags
    private boolean _isGraphLayoutAllowed = true;
    private int _traceMode = FINAL_TRACE; // default: final only
    private boolean _progressBarEnabled = true;
    private boolean _fitToViewAllowed = true;
    private boolean _forceLayout = false;
    private boolean _showStackTraceAllowed = false;
    private boolean _sublayoutLayoutAllowed = false;
    private boolean _multiThreadEnabled = false;
    private int _multiThreadTimeSlice = 50; // TimeSlice (in msec) used for multithreading
    private int _inappropriateLinkMode = CHECK_AND_SILENT_REPLACE;
    private int _inappropriateLinkConnectorMode = CHECK_AND_SILENT_REPLACE;
    private Color _selectedSubgraphColor = _defaultSelectedSubgraphColor;
    private boolean _saveDefaultsToFile = false;
    private int _saveMode = SAVE_ALL_LAYOUTS; // default
    // temporary processing mode that allows running GraphLayouts
    // on graphs w/o subgraphs and links on the top-level
    private boolean _sloppyAutoLayout = false;

    // link to Composer.Application
    private Logger _logger;
    private IlvApplication /* Composer.Application */ _application;

    // panel sets
    private GraphLayoutSettingsPanelSet _settingsPanelSet;

    // current extension
    private GraphLayoutViewExtension _currentViewExtension;

    // special views
    private LayoutInspectorView _layoutInspector;
    private LayoutUtilitiesView _layoutUtilities;

    // control block for providers
    private IlvProviderControlBlock _providerControlBlock;

    // locking mechanism
    private Vector<Component> _disableWhenBusyComponents = new Vector<>(8, 2);
    private int _numberOfBusyPerformers = 0;
    private HashMap targetComponents;

    /**
     * Initializes a graph layout extension.
     */
    public GraphLayoutExtension() {
        _settingsPanelSet = new GraphLayoutSettingsPanelSet(this);
        _providerControlBlock = new IlvProviderControlBlock();
        _logger = Logger.getLogger("ilog.views.composer.graphlayout");
    }

    /**
     * Installs the graph layout extension and its extension point.
     *
     * @param application The Composer application.
     * @param plugin      The plugin (not used on install).
     */
    public void install(IlvApplication /* Composer.Application */ application,
                        IlvPlugin plugin) {
        // link to Composer.Application
        _application = application;

        // init GUI strings
        initGUIStrings();

        // init panel sets
        _settingsPanelSet.initSettings(application);

        // access this application
        application.addApplicationListener(this);

        // action handler
        application.addActionHandler(this);

        // layout action handlers
        application.addActionHandler(new SelectLayoutAction(this));
        application.addActionHandler(new PerformLayoutAction(this));
        application.addActionHandler(new ShowLayoutUtilitiesAction(this));
        application.addActionHandler(new ShowStatisticsAction(this));

        // add action for GraphLayout toolbar visibility
        application.addActionHandler(getDockingBarArea().getBarVisibilityActionHandler("GraphLayoutToolbar", "GraphLayout.ShowHideGraphLayoutBar"));

        // special views
        _layoutInspector = new LayoutInspectorView(this);
        IlvGenericPanelSet.Alloc(this, "__IlvGraphLayout"); // generic panel set for debugging and hidden parameters

        // special views
        _layoutUtilities = new LayoutUtilitiesView(this);
    }

    /**
     * Gets the GUI panels.
     *
     * @param application The Composer application.
     * @return An array containing the panels.
     */
    public JPanel[] getResourcesPanels(IlvApplication application) {
        _settingsPanelSet.init(application);
        return _settingsPanelSet.getPanels();
    }

    /**
     * Adds a component that will be disabled whenever a GraphLayout performs
     * a layout operation (to prevent the user from making changes to data that is being processed).
     *
     * @param comp The component to add.
     */
    public synchronized void addDisableWhenBusyComponent(Component comp) {
        _disableWhenBusyComponents.addElement(comp);
        // A component registered while a layout is running is disabled at once, so it matches the
        // state of the components added earlier.
        if (isBusy()) comp.setEnabled(false);
    }

    /**
     * Not synchronized itself; it relies on being called from the synchronized
     * addBusyPerformerCounter so the vector is not changed while it is being walked.
     */
    private void disableComponentsWhenBusy(boolean disable) {
        Enumeration<Component> e = _disableWhenBusyComponents.elements();
        while (e.hasMoreElements()) {
            Component comp = e.nextElement();
            comp.setEnabled(!disable);
        }
    }

    /**
     * Increments or decrements the number of busy performers.
     * The registered components are disabled while at least one performer is busy
     * and enabled again when no performer is busy.
     *
     * @param value 1 for increment and -1 for decrement.
     */
    public synchronized void addBusyPerformerCounter(int value) {
        // The counter is shared by all performers, so only the transitions matter: disabling
        // happens when it reaches 1 and enabling when it returns to 0. Calls must be balanced; an
        // unmatched decrement leaves it negative and components stay enabled while a later
        // increment only reaches 0.
        _numberOfBusyPerformers += value;
        // Values above 1 skip the loop because the components are already disabled; re-running it
        // on every nested performer would be redundant work on the UI.
        if (_numberOfBusyPerformers == 0 || _numberOfBusyPerformers == 1) {
            disableComponentsWhenBusy(_numberOfBusyPerformers > 0);
        }
    }

    /**
     * Tests the busy state of this plug-in.
     *
     * @return true If this plug-in is busy, otherwise false.
     */
    public boolean isBusy() {
        return _numberOfBusyPerformers > 0;
    }

    // **************************************************************************
    // * Settings and initializing mechanisms                                   *
    // **************************************************************************

    private void initGUIStrings() {
        // getMessage reads from _application, so the labels cannot be resolved before install has
        // stored the application.
        if (_application == null) {
            throw new RuntimeException("initGUIStrings must be called after initializing the application.");
        }
        // The label arrays are static but are filled from this instance's application resources,
        // so a second installed extension overwrites the labels of the first.
        TRACE_MODE_ITEMS = new String[4];
        TRACE_MODE_ITEMS[0] = getMessage("glplugin.traceitem.final");
        TRACE_MODE_ITEMS[1] = getMessage("glplugin.traceitem.short");
        TRACE_MODE_ITEMS[2] = getMessage("glplugin.traceitem.detailed");
        TRACE_MODE_ITEMS[3] = getMessage("glplugin.traceitem.notrace");
        INAPPROPRIATE_LC_MODE_ITEMS = new String[3];
        INAPPROPRIATE_LC_MODE_ITEMS[0] = getMessage("glplugin.lcmode.silent");
        INAPPROPRIATE_LC_MODE_ITEMS[1] = getMessage("glplugin.lcmode.ask");
        INAPPROPRIATE_LC_MODE_ITEMS[2] = getMessage("glplugin.lcmode.nocheck");
        FILE_MODE_ITEMS = new String[3];
        FILE_MODE_ITEMS[0] = getMessage("glplugin.savemode.savealllayouts");
        FILE_MODE_ITEMS[1] = getMessage("glplugin.savemode.savecurlayouts");
        FILE_MODE_ITEMS[2] = getMessage("glplugin.savemode.savereclayout");
    }

    /**
     * Sets the trace mode (NO_TRACE, etc).
     *
     * @param traceMode The trace mode.
     */
    public void setTraceMode(int traceMode) {
        // Every setter below ignores changes while a layout runs, so parameters stay constant for
        // the whole run; the call returns silently without an error.
        if (isBusy()) return;
        // Validation happens after the busy check, so an illegal value passed while busy is
        // ignored rather than rejected.
        if (Utilities.IndexFromArray(traceMode, TRACE_MODE_VALUES) == -1) {
            throw new IllegalArgumentException("Illegal trace mode " + traceMode);
        }
        _traceMode = traceMode;
    }

    /**
     * Returns the trace mode.
     *
     * @return The trace mode.
     */
    public int getTraceMode() {
        // While multithreading is on, tracing is reported as off regardless of the stored mode;
        // the stored value is kept and returns once multithreading is off.
        if (isMultiThreadEnabled()) return NO_TRACE;
        return _traceMode;
    }

    /**
     * Enables or disables the progress bar.
     *
     * @param enabled True to show the progress bar in the Messages window, otherwise false.
     */
    public void setProgressBarEnabled(boolean enabled) {
        if (isBusy()) return;
        _progressBarEnabled = enabled;
    }

    /**
     * Tests if the progress bar is enabled.
     *
     * @return True to show the progress bar in the Messages window, otherwise false.
     */
    public boolean isProgressBarEnabled() {
        return _progressBarEnabled;
    }

    /**
     * Sets the fit to view when layout has been performed.
     *
     * @param allowed The fit to view parameter flag.
     */
    public void setFitToViewAllowed(boolean allowed) {
        if (isBusy()) return;
        _fitToViewAllowed = allowed;
    }

    /**
     * Tests if the fit to view feature is enabled.
     *
     * @return The fit to view parameter flag.
     */
    public boolean isFitToViewAllowed() {
        return _fitToViewAllowed;
    }

    /**
     * Sets the force layout flag.
     *
     * @param enabled The force layout flag.
     */
    public void setForceLayout(boolean enabled) {
        if (isBusy()) return;
        _forceLayout = enabled;
    }

    /**
     * Tests the force layout flag.
     *
     * @return The force layout flag.
     */
    public boolean isForceLayout() {
        return _forceLayout;
    }

    /**
     * Sets the "show stack trace" flag.
     *
     * @param allowed The "show stack trace" flag.
     */
    public void setShowStackTraceAllowed(boolean allowed) {
        if (isBusy()) return;
        _showStackTraceAllowed = allowed;
    }

    /**
     * Tests the "show stack trace" flag.
     *
     * @return The "show stack trace" flag.
     */
    public boolean isShowStackTraceAllowed() {
        return _showStackTraceAllowed;
    }

    /**
     * Sets the "sublayout free" flag, i.e. allows individual layouts in sublayouts.
     *
     * @param allowed The "sublayout free" flag.
     */
    public void setIndividualSublayoutLayoutAllowed(boolean allowed) {
        if (isBusy()) return;
        // Repaints only when the flag really changes.
        if (_sublayoutLayoutAllowed != allowed) {
            _sublayoutLayoutAllowed = allowed;
            GraphLayoutViewExtension viewExt = getCurrentViewExtension();
            if (viewExt != null) viewExt.update(); // update graphics
        }
    }

    /**
     * Tests the "sublayout free" flag, i.e. tests if individual layouts in sublayouts are allowed.
     *
     * @return The "sublayout free" flag.
     */
    public boolean isIndividualSublayoutLayoutAllowed() {
        return _sublayoutLayoutAllowed;
    }

    /**
     * Sets the "multi-thread enabled" flag.
     *
     * Function currently disabled: the flag always stays false.
     *
     * @param enabled The "multi-thread enabled" flag.
     */
    public void setMultiThreadEnabled(boolean enabled) {
        if (isBusy()) return;
        // The argument is overwritten, so _multiThreadEnabled is always false and getTraceMode
        // never takes its NO_TRACE branch through this setter.
        enabled = false; // currently no multithreading
        _multiThreadEnabled = enabled;
    }

    /**
     * Tests the "multi-thread enabled" flag.
     *
     * @return The "multi-thread enabled" flag.
     */
    public boolean isMultiThreadEnabled() {
        return _multiThreadEnabled;
    }

    /**
     * Sets the time slice used for multithreading.
     *
     * @param timeSlice The time slice in milliseconds.
     */
    public void setMultiThreadTimeSlice(int timeSlice) {
        if (isBusy()) return;
        _multiThreadTimeSlice = timeSlice;
    }

    /**
     * Returns the time slice used for multithreading.
     *
     * @return The time slice in milliseconds.
     */
    public int getMultiThreadTimeSlice() {
        return _multiThreadTimeSlice;
    }

    /**
     * Sets the mode testing inappropriate links.
     *
     * @param mode The mode.
     */
    public void setInappropriateLinksMode(int mode) {
        if (isBusy()) return;
        int legalTrError = Utilities.IndexFromArray(mode, INAPPROPRIATE_LC_MODE_VALUES);
        if (legalTrError == -1) {
            throw new IllegalArgumentException("Illegal InappropriateLinksMode " + mode);
        }
        _inappropriateLinkMode = mode;
    }

    /**
     * Returns the mode testing inappropriate links.
     *
     * @return The mode.
     */
    public int getInappropriateLinksMode() {
        return _inappropriateLinkMode;
    }

    /**
     * Tests if inappropriate links should be replaced before layout.
     *
     * @return true if inappropriate links should be replaced before layout (i.e. if mode is not NO_CHECK).
     */
    public boolean needInappropriateLinksCheck() {
        return _inappropriateLinkMode != NO_CHECK;
    }

    /**
     * Sets the mode testing inappropriate link connectors.
     *
     * @param mode The mode.
     */
    public void setInappropriateLinkConnectorsMode(int mode) {
        if (isBusy()) return;
        int legalTrError = Utilities.IndexFromArray(mode, INAPPROPRIATE_LC_MODE_VALUES);
        if (legalTrError == -1) {
            throw new IllegalArgumentException("Illegal InappropriateLinkConnectorsMode " + mode);
        }
        _inappropriateLinkConnectorMode = mode;
    }

    /**
     * Returns the mode testing inappropriate link connectors.
     *
     * @return The mode.
     */
    public int getInappropriateLinkConnectorsMode() {
        return _inappropriateLinkConnectorMode;
    }

    /**
     * Tests if inappropriate link connectors should be replaced before layout.
     *
     * @return true if inappropriate link connectors should be replaced before layout (i.e. if mode is not NO_CHECK).
     */
    public boolean needInappropriateLinkConnectorsCheck() {
        return _inappropriateLinkConnectorMode != NO_CHECK;
    }

    /**
     * Sets the color for a selected subgraph.
     *
     * @param color A color.
     */
    public void setSelectedSubgraphColor(Color color) {
        if (isBusy()) return;
        // A null color is ignored, so the selected subgraph color is never null.
        if (color == null) return;
        // The view is repainted only on an actual change, avoiding a redraw when the same color is
        // set again.
        if (!color.equals(_selectedSubgraphColor)) {
            _selectedSubgraphColor = color;
            GraphLayoutViewExtension viewExt = getCurrentViewExtension();
            if (viewExt != null) viewExt.update(); // paint with new color
        }
    }

    /**
     * Returns the color for a selected subgraph.
     *
     * @return A color.
     */
    public Color getSelectedSubgraphColor() {
        return _selectedSubgraphColor;
    }

    /**
     * Sets whether to save the plug-in parameters.
     *
     * @param save The plug-in parameters.
     */
    public void setSaveDefaultsToFile(boolean save) {
        if (isBusy()) return;
        _saveDefaultsToFile = save;
    }

    /**
     * Tests whether saving the plug-in parameters is enabled.
     *
     * @return The plug-in parameters.
     */
    public boolean isSaveDefaultsToFile() {
        return _saveDefaultsToFile;
    }

    /**
     * Sets the save mode.
     *
     * @param mode The save mode.
     */
    public void setSaveMode(int mode) {
        if (isBusy()) return;
        int legalTrError = Utilities.IndexFromArray(mode, FILE_MODE_VALUES);
        if (legalTrError == -1) {
            throw new IllegalArgumentException("Illegal save mode " + mode);
        }
        _saveMode = mode;
    }

    /**
     * Returns the save mode.
     *
     * @return The save mode.
     */
    public int getSaveMode() {
        return _saveMode;
    }

    /**
     * The member function set/getSloppyAutoLayout is for a temporary processing mode that allows implementors
     * to run GraphLayouts on graphs w/o subgraphs and links on the top-level.
     * <p>Note that you must clearly understand what this parameter works on, since
     * the GraphLayout plug-in treats orphan nodes as subgraphs on distinct nesting levels!</p>
     *
     * @param sloppy The "Sloppy Auto-Layout" flag.
     */
    public void setSloppyAutoLayout(boolean sloppy) {
        if (isBusy()) return;
        _sloppyAutoLayout = sloppy;
    }

    /**
     * Tests the "Sloppy Auto-Layout" flag.
     *
     * @return The "Sloppy Auto-Layout" flag.
     */
    public boolean isSloppyAutoLayout() {
        return _sloppyAutoLayout;
    }

    // **************************************************************************
    // * Access and utility functions                                           *
    // **************************************************************************

    /**
     * Returns the current grapher. This function returns null
     * if it can be statically determined that it is not possible to perform a layout now.
     * (Use <code>isGraphLayoutAllowed(refresh, showErrorMsgs)</code> for dynamic checking.)
     *
     * @return The current grapher or null.
     */
    public IlvGrapher getCurrentGrapher() {
        // While busy this returns null, so callers treat a running layout like a missing grapher
        // and cannot start a second layout.
        if (isBusy()) return null;
        // returns the current grapher (if its IlvGrapherDocument allows a GraphLayout to be performed)
        GraphLayoutViewExtension viewExt = getCurrentViewExtension();
        if (viewExt != null) {
            IlvJDocumentManagerView view = viewExt.getView();
            if (view != null) {
                IlvDocument document = view.getDocument();
                // Uses the cached allowed flag without refreshing, which is the static check the
                // Javadoc refers to.
                if (!(document instanceof IlvGrapherDocument) ||
                        !isGraphLayoutAllowed((IlvGrapherDocument) document, false, false)) {
                    return null;
                }
                return viewExt.getGrapher();
            }
        }
        return null;
    }

    /**
     * Returns the current grapher's graph layout performer. This function returns null
     * if it can be statically determined that it is not possible to perform a layout now.
     * (Use <code>isGraphLayoutAllowed(refresh, showErrorMsgs)</code> for dynamic checking.)
     *
     * @return The graph layout performer or null.
     */
    public GraphLayoutPerformer getCurrentGraphLayoutPerformer() {
        // returns the current grapher's graph layout performer
        if (isBusy()) return null;
        return getGraphLayoutPerformer(getCurrentGrapher());
    }

    /**
     * Returns the current view extension.
     *
     * @return The current view extension.
     */
    public GraphLayoutViewExtension getCurrentViewExtension() {
        // Returns null while busy, so the view extension is not switched in the middle of a
        // layout.
        if (isBusy()) return null;
        updateCurrentViewExtension();
        return _currentViewExtension;
    }

    private boolean _duringCurrentViewExtensionUpdate = false;

    private void updateCurrentViewExtension() {
        // internally updates the current view extension
        if (isBusy()) return;
        // Reentrancy guard: activate and deactivate may call back into getCurrentViewExtension,
        // which would otherwise start a nested switch.
        if (_duringCurrentViewExtensionUpdate) return;
        GraphLayoutViewExtension viewExt = getExtension(getApplication().getActiveView(true));
        // Nothing to do when the active view still maps to the same extension, so activate and
        // deactivate are not repeated.
        if (viewExt == _currentViewExtension) return;
        _duringCurrentViewExtensionUpdate = true;
        try {
            if (viewExt == null) {
                if (_currentViewExtension != null) {
                    _currentViewExtension.deactivate();
                    LayoutInspectorView layoutInspector = getLayoutInspector(); // update inspector
                    if (layoutInspector != null) layoutInspector.deactivate();
                }
                _currentViewExtension = null;
            } else {
                if (_currentViewExtension != null) {
                    _currentViewExtension.deactivate();
                }
                // The inspector is deactivated before the switch and reactivated after the new
                // extension is active, so it always shows the extension that is current.
                LayoutInspectorView layoutInspector = getLayoutInspector(); // update inspector
                if (layoutInspector != null) layoutInspector.deactivate();
                _currentViewExtension = viewExt; // new plug-in
                // A new view starts with layout allowed; the restriction of the previous document
                // must not carry over.
                resetGraphLayoutAllowedFlag();
                if (_currentViewExtension != null) {
                    _currentViewExtension.activate();
                }
                if (layoutInspector != null) layoutInspector.activate();
            }
        } finally {
            // Cleared in finally so an exception during activation does not block all later
            // updates.
            _duringCurrentViewExtensionUpdate = false;
        }
    }

    /**
     * Gets a view extension associated with a view.
     *
     * @param view The view.
     * @return The view extension.
     */
    public GraphLayoutViewExtension getExtension(IlvDocumentView view) {
        // returns the graph layout view extension for a view
        if (view == null) return null;
        if (!(view instanceof IlvJDocumentManagerView)) return null;
        return GraphLayoutViewExtension.Get(this, (IlvJDocumentManagerView) view);
    }

    /**
     * Gets a grapher extension associated with a grapher.
     *
     * @param grapher The grapher.
     * @return The grapher extension.
     */
    public GraphLayoutGrapherExtension getExtension(IlvGrapher grapher) {
        // returns the graph layout grapher extension for a grapher
        if (grapher == null) return null;
        return GraphLayoutGrapherExtension.Get(this, grapher);
    }

    /**
     * Returns the document associated with a grapher.
     *
     * @param grapher The associated grapher.
     * @return The document or null.
     */
    public IlvDocument getDocument(IlvGrapher grapher) {
        // returns the parent document of the top-level grapher,
        // checking the active document first, then all open documents
        if (grapher == null) return null;
        IlvDocument doc = getApplication().getActiveDocument(true);
        if (isAssociated(doc, grapher)) return doc;
        IlvDocument[] docs = getApplication().getOpenDocuments();
        for (int i = 0; i < docs.length; i++) {
            if (isAssociated(docs[i], grapher)) return docs[i];
        }
        return null; // not found
    }

    private boolean isAssociated(IlvDocument doc, IlvGrapher grapher) {
        // tests if a document is the parent document of a grapher
        if (doc == null) return false;
        IlvGrapher g = Utilities.GetGrapher(doc);
        if (g == null) return false;
        // Graphers in different trees have different tree locks, so this rejects unrelated
        // documents cheaply before walking the parent chain.
        if (g.getTreeLock() != grapher.getTreeLock()) return false;
        // Walks up from a possibly nested subgrapher until the document's top-level grapher is
        // found or the root is passed.
        while (grapher != null) {
            if (grapher == g) return true;
            grapher = (IlvGrapher) grapher.getParent();
        }
        return false;
    }

    /**
     * Returns the application.
     *
     * @return The application.
     */
    public IlvApplication getApplication() {
        // returns the Composer application
        return _application;
    }

    /**
     * Returns the performer associated with a grapher.
     *
     * @param grapher The associated grapher.
     * @return The performer or null.
     */
    public GraphLayoutPerformer getGraphLayoutPerformer(IlvGrapher grapher) {
        // returns the performer w.r.t. the grapher
        if (grapher == null) return null;
        GraphLayoutGrapherExtension gext = getExtension(grapher);
        return gext != null ? gext.getPerformer() : null;
    }

    /**
     * Returns the layout description set associated with a grapher.
     *
     * @param grapher The associated grapher.
     * @return The layout description set or null.
     */
    public LayoutDescriptionSet getLayoutDescriptionSet(IlvGrapher grapher) {
        // returns the layout description set w.r.t. the grapher
        if (grapher == null) return null;
        GraphLayoutGrapherExtension gext = getExtension(grapher);
        return gext != null ? gext.getLayoutDescriptionSet() : null;
    }

    /**
     * Returns the current layout description associated with a grapher.
     *
     * @param grapher The associated grapher.
     * @return The current layout description or null.
     */
    public LayoutDescription getCurrentLayoutDescription(IlvGrapher grapher) {
        // If individual sublayout layouts are allowed, the current description of the
        // grapher's own layout description set is returned. Otherwise the description
        // of the same layout type as the root grapher's current description is returned
        // (and made current in the grapher's set).
        if (grapher == null) return null;
        // In this branch the description set is dereferenced without a null check.
        if (isIndividualSublayoutLayoutAllowed()) return getLayoutDescriptionSet(grapher).getCurrentLayoutDescription();
        GraphLayoutGrapherExtension extension = getExtension(grapher);
        if (extension == null) return null;
        LayoutDescriptionSet ldset = extension.getLayoutDescriptionSet();
        if (ldset == null) return null;
        // Non-root graphers follow the root's layout type: the root's current layout class is
        // looked up in this grapher's own set.
        IlvGrapher rootGrapher = extension.getPerformer().getRootGrapher();
        if (rootGrapher == grapher) return ldset.getCurrentLayoutDescription();
        LayoutDescription rootDescription = getLayoutDescriptionSet(rootGrapher).getCurrentLayoutDescription();
        LayoutDescription grapherDescription = ldset.getLayoutDescription(rootDescription.getGraphLayout().getClass());
        // Side effect: the subgrapher's current selection is changed so that its set agrees with
        // what is returned.
        ldset.setCurrentLayoutDescription(grapherDescription); // make selection consistent
        return grapherDescription;
    }

    /**
     * Returns the layout inspector.
     *
     * @return The layout inspector.
     */
    public LayoutInspectorView getLayoutInspector() {
        // returns the layout inspector
        return _layoutInspector;
    }

    /**
     * Returns the layout utilities view.
     *
     * @return The layout utilities view.
     */
    public LayoutUtilitiesView getLayoutUtilities() {
        //returns the layout utilities view
        return _layoutUtilities;
    }

    /**
     * Returns the provider control block.
     *
     * @return The provider control block.
     */
    public IlvProviderControlBlock getProviderControlBlock() {
        // returns the block used to communicate with user providers
        return _providerControlBlock;
    }

    // **************************************************************************
    // * Mechanisms for grapher document restrictions                           *
    // **************************************************************************

    /**
     * Tests whether GraphLayout is allowed to layout a grapher in the context of a grapher document.
     *
     * @param document      The grapher document.
     * @param refresh       True if the flag should be recalculated.
     * @param showErrorMsgs True if a message should be displayed in case of an error.
     * @return true if the document is not null and allows GraphLayout layouts
     */
    public boolean isGraphLayoutAllowed(IlvGrapherDocument document, boolean refresh, boolean showErrorMsgs) {
        // can force a refresh and optional display relevant error messages
        if (document == null) return false;
        if (refresh) {
            // The result is cached in a single field shared by all documents; without refresh the
            // last computed value is returned, which may belong to another document.
            _isGraphLayoutAllowed = document.isGraphLayoutAllowed();
            if (!_isGraphLayoutAllowed) {
                // Only a denial updates the actions; a grant leaves the toolbar state unchanged.
                updateLayoutActions(); // disable toolbar buttons
                if (showErrorMsgs) showExtendedMsgDialog("glplugin.performer.layoutnotallowed");
            }
        }
        return _isGraphLayoutAllowed;
    }

    /**
     * Resets the grapher document restriction flag.
     */
    public void resetGraphLayoutAllowedFlag() {
        // re-enables the flag (toolbar buttons are not updated here)
        _isGraphLayoutAllowed = true;
    }

    /**
     * Tests whether GraphLayout is allowed to layout a grapher.
     *
     * @param grapher       The grapher.
     * @param refresh       True if the flag should be recalculated.
     * @param showErrorMsgs True if a message should be displayed in case of an error.
     * @return true if the grapher had a GraphLayout-compatible IlvGrapherDocument and no restriction is set
     */
    public boolean isGraphLayoutAllowed(IlvGrapher grapher, boolean refresh, boolean showErrorMsgs) {
        // can force a refresh and optional display relevant error messages
        IlvDocument document = getDocument(grapher);
        // A mismatch is only logged; the cast below still runs, so a non-grapher document throws
        // ClassCastException, while a null document passes the cast and yields false.
        if (!(document instanceof IlvGrapherDocument)) {
            logError("Document must be IlvGrapherDocument or subclass: " + (document == null ? null : document.getClass()));
        }
        return isGraphLayoutAllowed((IlvGrapherDocument) document, refresh, showErrorMsgs);
    }

    /**
     * Tests whether GraphLayout is allowed to layout a grapher.
     *
     * @param refresh       True if the flag should be recalculated.
     * @param showErrorMsgs True if a message should be displayed in case of an error.
     * @return true if the grapher had a GraphLayout-compatible IlvGrapherDocument and no restriction is set
     */
    public boolean isGraphLayoutAllowed(boolean refresh, boolean showErrorMsgs) {
        // The flag is reset first so the recalculation starts from "allowed" instead of a stale
        // denial.
        if (refresh) resetGraphLayoutAllowedFlag();
        updateCurrentViewExtension();
        return isGraphLayoutAllowed(getActiveGrapherDocument(), refresh, showErrorMsgs);
    }

    private IlvGrapherDocument getActiveGrapherDocument() {
        IlvApplication application = getApplication();
        if (application == null) return null;
        IlvDocument document = application.getActiveDocument(true);
        if (document == null) return null;
        // Only logged; the cast below throws if the active document is of another type.
        if (!(document instanceof IlvGrapherDocument)) {
            logError("Active document must be IlvGrapherDocument or subclass: " + document.getClass());
        }
        IlvGrapherDocument grapherDocument = (IlvGrapherDocument) document;
        // Returns null when the cached flag denies layout, so the caller then answers false.
        return isGraphLayoutAllowed(grapherDocument, false, false) ? grapherDocument : null;
    }

    // **************************************************************************
    // * Mechanisms for undo system of current document                         *
    // **************************************************************************

    /**
     * Discards all edits of the undo manager of the active document.
     */
    public void discardUndoEdits() {
        // empties the undo list of the current document
        if (getApplication() instanceof Composer.Application) {
            UndoManager undoManager = ((Composer.Application) getApplication()).getActiveUndoManager();
            if (undoManager != null) undoManager.discardAllEdits();
        }
    }

    // **************************************************************************
    // * Handling Composer events                                               *
    // **************************************************************************

    /**
     * Handles application events.
     *
     * @param event The application event.
     */
    public void applicationEventReceived(ApplicationEvent event) {
        // Plug-in code reached from these events may load classes or resources through the context
        // class loader, which must be the plug-in's own; the previous one is restored in finally.
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(/* Uses plugin'classloader which can be different from SystemClassLoader */
                getClass().getClassLoader());
        // All of the following cases just provide a debug message
        // and call an internal function to do the actual work.
        try {
            switch (event.getID()) {
                // The numeric ids are the event codes named in each comment; they are matched
                // directly instead of by constant.
                case 108: // DOCUMENT_VIEW_CREATED
                    logDebug("DOCUMENT_VIEW_CREATED");
                    resetGraphLayoutAllowedFlag();
                    break;
                case 110: // DOCUMENT_VIEW_CLOSING
                    logDebug("DOCUMENT_VIEW_CLOSING");
                    break;
                case 111: // DOCUMENT_VIEW_CLOSED
                    logDebug("DOCUMENT_VIEW_CLOSED");
                    viewClosed(event.getDocument(), event.getView());
                    break;
                case 112: // DOCUMENT_VIEW_ACTIVATED
                    logDebug("DOCUMENT_VIEW_ACTIVATED");
                    break;
                case 113: // DOCUMENT_VIEW_DEACTIVATED
                    logDebug("DOCUMENT_VIEW_DEACTIVATED");
                    break;
                case 2679: // BEFORE_DOCUMENT_LOADED
                {
                    // The cast assumes that document load and save events are always delivered as
                    // ComposerApplicationEvent.
                    ComposerApplicationEvent cevent = (ComposerApplicationEvent) event;
                    logDebug("BEFORE_DOCUMENT_LOADED: {0}", cevent.getFileURL());
                    resetGraphLayoutAllowedFlag();
                }
                break;
                case 2680: // AFTER_DOCUMENT_LOADED
                {
                    logDebug("AFTER_DOCUMENT_LOADED");
                    afterRead(event.getDocument());
                }
                break;
                case 2681: // BEFORE_DOCUMENT_SAVED
                {
                    ComposerApplicationEvent cevent = (ComposerApplicationEvent) event;
                    logDebug("BEFORE_DOCUMENT_SAVED: {0}", cevent.getFileURL());
                    beforeWrite(event.getDocument(), cevent.getSelectedFileFilter());
                }
                break;
                case 2682: // AFTER_DOCUMENT_SAVED
                {
                    ComposerApplicationEvent cevent = (ComposerApplicationEvent) event;
                    logDebug("AFTER_DOCUMENT_SAVED");
                    afterWrite(event.getDocument(), cevent.getSelectedFileFilter());
                }
                break;
                default:
                    break;
            }
        } finally {
            Thread.currentThread().setContextClassLoader(oldClassLoader);
        }
    }

    private void viewClosed(IlvDocument document, IlvDocumentView view) {
        // removes the references to the current view extension and disposes it
        logDebug("D={1} V={2}", document, view);
        GraphLayoutViewExtension extension = getExtension(view);
        // Only the current extension is torn down; closing a view in the background leaves its
        // extension untouched.
        if (extension != null && extension == _currentViewExtension) {
            _currentViewExtension.deactivate();
            LayoutInspectorView layoutInspector = getLayoutInspector(); // update inspector
            if (layoutInspector != null) layoutInspector.deactivate();
            // The field is cleared before dispose, so code reached from dispose cannot see a
            // disposed extension as current.
            _currentViewExtension = null; // as soon as possible
            extension.dispose();
        }
    }

    private void afterRead(IlvDocument document) {
        // Reading the layout data marks the document as modified; the previous state is put back
        // so a freshly loaded file does not appear dirty.
        boolean modified = document.isModified();
        IlvGrapher grapher = Utilities.GetGrapher(document);
        logDebug("G={0} D={1}", grapher, document);
        GraphLayoutGrapherExtension ext = getExtension(grapher);
        if (ext != null) {
            ext.afterRead(document, true);
            document.setModified(modified); // restore status
        }
    }

    private void beforeWrite(IlvDocument document, IlvFileFilter filter) {
        boolean modified = document.isModified();
        IlvGrapher grapher = Utilities.GetGrapher(document);
        logDebug("G={0} D={1} F={2}", grapher, document, filter != null ? filter.getDescription() : null);
        // Layout parameters are written only when the user picked the layout filter; the match is
        // on the description text.
        if (isLayoutFileFilter(filter)) {
            logDebug("Prepare saving layout parameters");
            GraphLayoutGrapherExtension gext = getExtension(grapher);
            GraphLayoutViewExtension vext = getCurrentViewExtension();
            if (gext != null) {
                // Deactivation during writing is paired with activate in afterWrite, which runs
                // only when the same filter is used.
                if (vext != null) vext.deactivate(); // deactivate the view extension while writing
                gext.beforeWrite(document, true);
                document.setModified(modified); // restore status
            }
        }
    }

    private void afterWrite(IlvDocument document, IlvFileFilter filter) {
        boolean modified = document.isModified();
        IlvGrapher grapher = Utilities.GetGrapher(document);
        logDebug("G={0} D={1} F={2}", grapher, document, filter != null ? filter.getDescription() : null);
        if (isLayoutFileFilter(filter)) {
            // reactivates the view extension after writing
            GraphLayoutGrapherExtension gext = getExtension(grapher);
            GraphLayoutViewExtension vext = getCurrentViewExtension();
            if (gext != null) {
                if (vext != null) vext.activate();
                gext.afterWrite(document);
                document.setModified(modified); // restore status
            }
        } else if (Utilities.HasLayoutData(document)) {
            showExtendedMsgDialog("glplugin.haveLayoutData.message");
        }
    }

    /**
     * Tests whether a file filter is the layout file filter (altered IVL file filter).
     *
     * @param filter The file filter.
     * @return True if filter is the layout file filter instance, false otherwise.
     */
    public boolean isLayoutFileFilter(IlvFileFilter filter) {
        if (filter == null) return false;
        if (filter.getDescription() == null) return false;
        // Filters are matched by their description string, so changing FILE_FILTER_DESC also
        // changes which saves keep layout data.
        return filter.getDescription().equals(FILE_FILTER_DESC);
    }

    /**
     * Creates the layout file filter (IVL files with layout parameters).
     *
     * @param template The document template.
     * @return The file filter.
     */
    public IlvFileFilter createLayoutFileFilter(IlvFileDocumentTemplate template) {
        IlvFileFilter filter = new IlvFileFilter(template, FILE_FILTER_EXT, FILE_FILTER_DESC);
        filter.setAccessMode(2);
        return filter;
    }

    // **************************************************************************
    // * Handling Actions
    // **************************************************************************

    /**
     * Tests whether the extension can handle the action.
     *
     * @param command The action command.
     * @return true if the action command is one of the commands processed by this extension, or false otherwise.
     */
    public boolean isProcessingAction(String command) {
        // Throws NullPointerException for a null command.
        return command.equals("DoubleClick");
    }

    /**
     * Updates the state of an action.
     *
     * @param action The action to update (enable / disable and change name if necessary).
     * @return True if the action could be updated, or false otherwise.
     */
    public boolean updateAction(Action action) {
        return false;
    }

    /**
     * Performs an action.
     *
     * @param e The Action Event, its getActionCommand method returns the command.
     */
    public void actionPerformed(ActionEvent e) {
        // the only processed action is the double click
        logDebug("DOUBLE_CLICK");
        GraphLayoutViewExtension viewExt = getCurrentViewExtension();
        if (viewExt != null) viewExt.notifyDoubleClick(e.getModifiers());
    }

    // **************************************************************************
    // * GUI and outputs                                                        *
    // **************************************************************************

    /**
     * Updates graph layout actions.
     */
    public void updateLayoutActions() {
        // update status
        _application.updateActionsByCategory("Action.Category.Layouts");
    }

    /**
     * Returns the docking area of the Composer application.
     *
     * @return The docking area of the Composer application.
     */
    public IlvDockingArea getDockingArea() {
        return ((Composer.Application) _application).getDockingArea();
    }

    /**
     * Returns the docking bar area of the Composer application.
     *
     * @return The docking bar area of the Composer application.
     */
    public IlvDockingBarArea getDockingBarArea() {
        return ((Composer.Application) _application).getDockingBarArea();
    }

    /**
     * Registers a static view in the Composer application.
     *
     * @param name The name of the static view.
     * @param view The static view.
     */
    public void registerStaticView(String name, IlvDocumentView view) {
        ((Composer.Application) _application).registerStaticView(name, view);
    }

    /**
     * Displays a localized message to output.
     *
     * @param key A resource key for the message to display.
     */
    public void message(String key) {
        rawMessage(getMessage(key));
    }

    /**
     * Displays a message to output, without post-processing (i.e. no translation).
     *
     * @param msg The message to display.
     */
    public void rawMessage(String msg) {
        _logger.info(msg);
    }

    /**
     * Displays an additional message to output.
     *
     * @param key      A resource key for the message to display.
     * @param newLine  True to insert a newline character at the end of the message.
     * @param autoShow True to automatically display the Messages window.
     */
    public void addMessage(String key, boolean newLine, boolean autoShow) {
        addRawMessage(getMessage(key), newLine, autoShow);
    }

    /**
     * Displays an additional message to output.
     *
     * @param msg      The message to display.
     * @param newLine  True to insert a newline character at the end of the message.
     * @param autoShow True to automatically display the Messages window.
     */
    public void addRawMessage(String msg, boolean newLine, boolean autoShow) {
        if (newLine) msg += "\n";
        ((Composer.Application) _application).getMessageConsole().addMessage(msg, autoShow);
    }

    /**
     * Displays an error message to output.
     *
     * @param msg A fatal error message.
     */
    public void logError(String msg) {
        // Errors are logged at FINE, so under the default INFO level they do not appear.
        _logger.log(FATAL_ERROR, "###ERROR: " + msg);
    }

    /**
     * Displays a message if the log level is set to FINER.
     *
     * @param msg The message.
     */
    public void logDebug(String msg) {
        _logger.finer(msg);
    }

    /**
     * Displays a message if the log level is set to FINER.
     *
     * @param msg  The message.
     * @param val1 An integer value inserted into the message text as {0}.
     */
    public void logDebug(String msg, int val1) {
        // Checks the level first to avoid boxing the value when debug output is off.
        if (_logger.isLoggable(Level.FINER)) logDebug(msg, new Integer(val1));
    }

    /**
     * Displays a message if the log level is set to FINER.
     *
     * @param msg The message.
     * @param obj The object parameter can be a single object or an array of objects.
     */
    public void logDebug(String msg, Object obj) {
        _logger.log(Level.FINER, msg, obj);
    }

    /**
     * Displays a message if the log level is set to FINER.
     *
     * @param msg  The message.
     * @param obj1 The first parameter for the message text {0}.
     * @param obj2 The second parameter for the message text {1}.
     */
    public void logDebug(String msg, Object obj1, Object obj2) {
        if (_logger.isLoggable(Level.FINER)) _logger.log(Level.FINER, msg, new Object[]{obj1, obj2});
    }

    /**
     * Displays a message if the log level is set to FINER.
     *
     * @param msg  The message.
     * @param obj1 The first parameter for the message text {0}.
     * @param obj2 The second parameter for the message text {1}.
     * @param obj3 The third parameter for the message text {2}.
     */
    public void logDebug(String msg, Object obj1, Object obj2, Object obj3) {
        if (_logger.isLoggable(Level.FINER)) _logger.log(Level.FINER, msg, new Object[]{obj1, obj2, obj3});
    }

    /**
     * Displays a message if the log level is set to FINER.
     *
     * @param msg  The message.
     * @param objs A list of objects containing the message parameters.
     */
    public void logDebug(String msg, Object[] objs) {
        _logger.log(Level.FINER, msg, objs);
    }

    /**
     * Displays an exception dependent on the current log level.
     *
     * @param msg The exception message.
     * @param t   A throwable object.
     */
    public void logException(String msg, Throwable t) {
        _logger.log(Level.FINER, msg, t);
    }

    /**
     * Displays a layout exception dependent on the current log level.
     * <p>The subtle difference between this method and the <code>logException</code> method is that the former
     * takes into account the showStackTraceAllowed flag, which should show the stack trace.</p>
     *
     * @param msg The exception message.
     * @param t   A throwable object.
     */
    public void logLayoutException(String msg, Throwable t) {
        if (isShowStackTraceAllowed()) {
            _logger.log(Level.INFO, msg, t);
        } else {
            _logger.log(Level.FINER, msg, t);
        }
    }

    // **************************************************************************
    // * Dialog functions
    // **************************************************************************

    /**
     * Displays the infoDialog.
     *
     * @param msg The string to display
     */
    public void showMsgDialog(String msg) {
        JOptionPane.showMessageDialog((Component) _application.getMainWindow(),
                msg, getMessage("glplugin.message"), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Displays the errorDialog.
     *
     * @param msg The string to display
     */
    public void showErrorDialog(String msg) {
        JOptionPane.showMessageDialog((Component) _application.getMainWindow(),
                msg, getMessage("glplugin.error0"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows the confirm Dialog.
     *
     * @param message     The message content.
     * @param title       The Dialog title.
     * @param optionsType The type of options.
     * @return The option selected by the user.
     */
    public int showConfirmDialog(String message, String title, int optionsType) {
        return JOptionPane.showConfirmDialog((Component) _application.getMainWindow(),
                message, title, optionsType);
    }

    /**
     * Displays the messageDialog OptionPane.
     *
     * @param optionCode Message code.
     */
    public void showExtendedMsgDialog(String optionCode) {
        // The stored setting means "show again"; the dialog returns "don't show again", so its
        // result is negated before storing.
        boolean showAgain = _settingsPanelSet.queryBooleanSetting(optionCode + ".showAgain");
        // invert resource value (we display for true and store false in case of !showAgain)
        if (showAgain) {
            showAgain = !showExtendedDialogInternal(getMessage(optionCode),
                    getMessage("glplugin.message"),
                    JOptionPane.INFORMATION_MESSAGE,
                    JOptionPane.DEFAULT_OPTION);
            _settingsPanelSet.storeBooleanSetting(optionCode + ".showAgain", showAgain);
        }
    }

    /**
     * Shows the confirmDialog OptionPane.
     *
     * @param optionCode option code.
     * @param titleCode  The title code.
     * @return an array of two boolean values. The first one indicates if the option has to be checked and the second
     * one shows if the user has clicked on 'OK'.
     */
    public boolean[] showExtendedConfirmDialog(String optionCode, String titleCode) {
        boolean dontShowAgain = showExtendedDialogInternal(getMessage(optionCode),
                getMessage(titleCode),
                JOptionPane.QUESTION_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        // Reads _selectedOption, which showExtendedDialogInternal has just set; the instance field
        // makes concurrent dialogs unsafe to mix.
        return new boolean[]{dontShowAgain,
                _selectedOption == JOptionPane.OK_OPTION};

    }

    // the option selected by the user
    private int _selectedOption;

    private boolean showExtendedDialogInternal(String msg, String title, int messageType, int optionType) {
        JOptionPane pane = new JOptionPane(msg, messageType, optionType, null);
        // A null initial value leaves no default button selected.
        pane.setInitialValue(null);
        Component parentComponent = (Component) _application.getMainWindow();
        pane.setComponentOrientation(parentComponent.getComponentOrientation());

        JCheckBox checkBox = new JCheckBox(getMessage("glplugin.notAgain.message"), false);

        JDialog dialog = pane.createDialog(parentComponent, title);
        // The "don't ask again" checkbox is added below the option pane's content.
        dialog.getContentPane().add(checkBox, "South");
        pane.selectInitialValue();

        dialog.pack();
        // Blocks until the modal dialog is closed.
        dialog.setVisible(true);
        dialog.dispose();

        // Stays -1 when the dialog is closed without a button, for example through the window
        // close box, so that case never counts as OK.
        _selectedOption = -1;
        Object selectedValue = pane.getValue();
        if (selectedValue instanceof Integer) _selectedOption = ((Integer) selectedValue).intValue();

        return checkBox.isSelected();
    }

    // **************************************************************************
    // * Access to resources
    // **************************************************************************

    /**
     * Returns the main frame of the application.
     *
     * @return The main frame of the application.
     */
    public Frame getMainFrame() {
        return ((Composer.Application) getApplication()).getMainFrame();
    }

    /**
     * Sets the busy cursor.
     */
    public void setBusyCursor() {
        setCursor(BUSY_CURSOR);
    }

    /**
     * Sets a custom cursor.
     *
     * @param cursor A cursor.
     */
    public void setCursor(Cursor cursor) {
        // The returned components are kept so restoreCursor can undo exactly this change; a second
        // setCursor before restoring replaces the record.
        targetComponents = getApplication().applyCursor(cursor);
    }

    /**
     * Restores the default cursor.
     */
    public void restoreCursor() {
        getApplication().restoreCursor(targetComponents);
    }

    /**
     * Returns a message from the localization resources.
     *
     * @param key The message key.
     * @return The message matching the key.
     */
    public String getMessage(String key) {
        return _application.getString(key);
    }

    /**
     * Returns a message from the localization resources.
     *
     * @param key  The message key.
     * @param arg0 A message argument.
     * @return The message matching the key.
     */
    public String getMessage(String key, String arg0) {
        return _application.getFormattedString(key, new Object[]{arg0});
    }

    /**
     * Returns a message from the localization resources.
     *
     * @param key  The message key.
     * @param arg0 A message argument.
     * @param arg1 A message argument.
     * @return The message matching the key.
     */
    public String getMessage(String key, String arg0, String arg1) {
        return _application.getFormattedString(key, new Object[]{arg0, arg1});
    }

    /**
     * Returns a message from the localization resources.
     *
     * @param key  The message key.
     * @param arg0 A message argument.
     * @param arg1 A message argument.
     * @param arg2 A message argument.
     * @return The message matching the key.
     */
    public String getMessage(String key, String arg0, String arg1, String arg2) {
        return _application.getFormattedString(key, new Object[]{arg0, arg1, arg2});
    }

    /**
     * Returns a message from the localization resources.
     *
     * @param key  The message key.
     * @param arg0 A message argument.
     * @param arg1 A message argument.
     * @param arg2 A message argument.
     * @param arg3 A message argument.
     * @return The message matching the key.
     */
    public String getMessage(String key, String arg0, String arg1, String arg2, String arg3) {
        return _application.getFormattedString(key, new Object[]{arg0, arg1, arg2, arg3});
    }
}
