/*
 * Runs graph, link and label layouts on a root grapher and its nested subgraphers through one
 * recursive multiple layout attached to a grapher adapter for the root, and reports the outcome. A
 * manual run goes through performLayout to performLayoutInternal, which installs each grapher's
 * current layout description, prepares adapters and view settings, checks links, then loops
 * running the layout and retrying after inappropriate links are replaced. Auto layout requests
 * arrive through performAutoLayout and are either run at once or counted per source and drained
 * later on the Swing event thread, deepest graphers first. Progress and trace listeners are
 * attached only around each attempt and removed in a finally block. The constructor must run
 * before any other call, and dispose must be the last one because it nulls the shared fields.
 */
package ilog.views.composer.graphlayout;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.appframe.util.IlvProgressMonitor;
import ilog.views.graphlayout.GraphLayoutEvent;
import ilog.views.graphlayout.GraphLayoutEventListener;
import ilog.views.graphlayout.IlvAutoLayoutHandler;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphLayoutException;
import ilog.views.graphlayout.IlvGraphLayoutReport;
import ilog.views.graphlayout.IlvGraphLayoutUtil;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvGrapherAdapter;
import ilog.views.graphlayout.IlvInappropriateGraphException;
import ilog.views.graphlayout.IlvInappropriateLinkException;
import ilog.views.graphlayout.labellayout.IlvDefaultLabelingModel;
import ilog.views.graphlayout.labellayout.IlvLabelLayout;
import ilog.views.graphlayout.labellayout.IlvLabelLayoutReport;
import ilog.views.graphlayout.labellayout.IlvLabelingModel;
import ilog.views.graphlayout.labellayout.LabelLayoutEvent;
import ilog.views.graphlayout.labellayout.LabelLayoutEventListener;
import ilog.views.graphlayout.link.IlvLinkLayout;
import ilog.views.graphlayout.multiple.IlvMultipleLayout;
import ilog.views.graphlayout.recursive.IlvRecursiveMultipleLayout;
import ilog.views.graphlayout.recursive.IlvSubgraphCorrectionBarycenterFixed;
import ilog.views.graphlayout.topologicalmesh.IlvTopologicalMeshLayout;
import ilog.views.graphlayout.topologicalmesh.IlvTopologicalMeshLayoutReport;
import ilog.views.graphlayout.uniformlengthedges.IlvUniformLengthEdgesLayout;
import ilog.views.graphlayout.uniformlengthedges.IlvUniformLengthEdgesLayoutReport;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * A class that can perform graph, label layout and link layout for grapher and
 * views.
 * For each layout active graph (top-level and its subgraphs) it synch layout
 * options, prepare input data, run a layout task, handle layout errors,
 * repaint grapher correctly after layout.
 */
public class GraphLayoutPerformer
    implements GraphLayoutEventListener, IlvAutoLayoutHandler
{
    //Layout Composer main extension
    private GraphLayoutExtension _mainExtension;
    //The multiple layout that is used for main layout.
    private IlvRecursiveMultipleLayout _mainLayout;
    //The multiple layout that is temporarily used while loading.
    private IlvRecursiveMultipleLayout _loadingLayout;
    //The grapher adapter for main grapher (could contain subgrapher).
    private IlvGrapherAdapter _rootGrapherAdapter;

    //Progress monitor that shown while layout performing.
    private IlvProgressMonitor _progressMonitor;
    //Trace-message event listener.
    private TraceMessageEventListener _tracer;

    //Block for performing autoLayout events.
    private boolean _autoLayoutBlocked;

    /**
     * Creates a graph layout performer for the specified root grapher.
     */
    public GraphLayoutPerformer(GraphLayoutExtension mainEx,
                                IlvGrapher root) {
        // A grapher that has a parent is only logged as an error; construction still goes ahead
        // and treats it as the root.
        mainEx.logDebug("Create Performer for root {0}", root);

        if (root.getParent() != null) {
            mainEx.logError("Create GraphLayoutPerformer for nonroot grapher");
        }

        _mainExtension = mainEx;

        //Initialize main layout.
        _mainLayout = new IlvRecursiveMultipleLayout();
        // The correction object is set once, before the adapter is attached, and stays for the
        // life of this recursive layout.
        _mainLayout.setSubgraphCorrectionInterface(
            new IlvSubgraphCorrectionBarycenterFixed());

        //Create a grapher adapter for the root grapher.
        _rootGrapherAdapter = new IlvGrapherAdapter(root);

        //Attach main layout to the grapher adapter.
        _mainLayout.attach(getRootGrapherAdapter());

        //Create event listener.
        _tracer = new TraceMessageEventListener();

        // setAutoLayoutBlocked changes this flag only around link replacement; while it is true,
        // performAutoLayout drops events.
        _autoLayoutBlocked = false;
    }

    /**
     * Disposes the layout performer.
     */
    public void dispose() {
        // A null adapter means dispose has already run, so a second call returns without detaching
        // or disposing twice.
        if (_rootGrapherAdapter == null)
            return;

        //Detach grapher adapter.
        _mainLayout.detach();
        //Dispose the grapher adapter.
        _rootGrapherAdapter.dispose();

        // Once these fields are null, methods such as getRootGrapher or performLayout throw
        // NullPointerException, so nothing may be called on this performer afterwards.
        _mainExtension = null;
        _mainLayout = null;
        _rootGrapherAdapter = null;
    }

    /**
     * Returns grapher adapter for the root grapher.
     */
    public IlvGrapherAdapter getRootGrapherAdapter() {
        return _rootGrapherAdapter;
    }

    /**
     * Returns root grapher.
     */
    public IlvGrapher getRootGrapher() {
        // Goes through the adapter, so it depends on dispose not having run yet.
        return _rootGrapherAdapter.getGrapher();
    }

    /**
     * Returns the main layout for layout performer.
     */
    public IlvRecursiveMultipleLayout getMainLayout() {
        return _mainLayout;
    }

    /**
     * Returns the temporary layout for load actions.
     */
    public IlvRecursiveMultipleLayout getLoadingLayout(boolean get) {
        // With get true, a new loading layout replaces the stored one and is attached to the same
        // root adapter as the main layout. With false, the last one created is returned, or null
        // if none was ever created.
        if (get) {
            //Create a new loading layout attached to the root grapher.
            _loadingLayout = new IlvRecursiveMultipleLayout();
            _loadingLayout.attach(getRootGrapherAdapter());
        }
        return _loadingLayout;
    }

    /**
     * Returns the multiple layout for the specified grapher.
     * @param grapher a layout grapher.
     */
    private IlvMultipleLayout getMultipleLayout(IlvGrapher grapher) {
        // The recursive layout keys the root grapher's layout by null rather than by the grapher,
        // the same convention ensureCurrentLayout uses when installing it. The cast assumes each
        // installed layout is an IlvMultipleLayout.
        if (grapher == getRootGrapher()) {
            return (IlvMultipleLayout)getMainLayout().getLayout(null);
        } else {
            return (IlvMultipleLayout)getMainLayout().getLayout(grapher);
        }
    }

    // --------------------------------------------------------------------
    //  Access to select layout descriptions
    // --------------------------------------------------------------------

    /**
     * Sets the selected layout description on the specified grapher.
     * @param grapher a layout grapher.
     * @param layoutdesc the name of selected layout description.
     */
    public void setGraphLayout(IlvGrapher grapher, String layoutdesc) {
        // The order is: store the new selection, tell the current view, mark the grapher as
        // needing saving, then install the matching layout so the next run uses it.
        LayoutDescriptionSet descset =
            _mainExtension.getLayoutDescriptionSet(grapher);
        descset.setCurrentLayoutDescription(layoutdesc);

        // The view extension may be null when no view is current; the description set and the main
        // layout still change.
        GraphLayoutViewExtension v = _mainExtension.getCurrentViewExtension();
        if (v != null) {
            v.notifySelectedLayoutDescriptionChanged();
        }

        notifyNeedsSaving(grapher);

        //Synch the main layout with new layout description.
        ensureCurrentLayout(grapher);
    }

    /**
     * Graphers without an extension are skipped, so nothing is marked for saving for them.
     */
    private void notifyNeedsSaving(IlvGrapher grapher) {
        GraphLayoutGrapherExtension ext = _mainExtension.getExtension(grapher);
        if (ext != null) {
            ext.notifyNeedsSaving();
        }
    }

    /**
     * Ensure the right layout is installed on the corresponding grapher.
     */
    void ensureCurrentLayout(IlvGrapher grapher) {
        // Assumes every grapher has a current description; its multiple layout replaces whatever
        // the recursive layout held for this grapher, keyed by null for the root.
        LayoutDescription ld = _mainExtension.getCurrentLayoutDescription(grapher);
        IlvGraphLayout layout = ld.getMultipleLayout();
        IlvRecursiveMultipleLayout multipleLayout = getMainLayout();
        if (grapher == getRootGrapher())
            multipleLayout.setLayout(null, layout, false, false);
        else
            multipleLayout.setLayout(grapher, layout, false, false);
    }

    /**
     * Ensures the right layout is installed on all grapher.
     */
    void ensureCurrentLayoutRecursively(IlvGrapher grapher) {
        // The parent is installed before its children, depth first. Every nested manager returned
        // by getManagers is cast to IlvGrapher, so nested managers are expected to be graphers.
        ensureCurrentLayout(grapher);

        IlvGraphicEnumeration e = grapher.getManagers();
        while (e.hasMoreElements()) {
            ensureCurrentLayoutRecursively((IlvGrapher)e.nextElement());
        }
    }

    // --------------------------------------------------------------------
    //  Main Layout Tasks
    // --------------------------------------------------------------------

    public void performLayout(IlvGrapher grapher,
                              GraphLayoutViewExtension viewEx) {
        // A manual run shows warnings and accepts empty graphs, whereas performAutoLayoutImmediate
        // refuses empty graphs.
        boolean showWarnings = true;
        boolean allowEmptyGraph = true;

        //Check whether layout is allowed.
        if (_mainExtension.isGraphLayoutAllowed(grapher,
                                                showWarnings,
                                                allowEmptyGraph)) {
            //Set busy cursor while performing layout.
            _mainExtension.setBusyCursor();
            // The finally block restores the cursor even when performLayoutInternal throws or
            // returns early after the retry limit.
            try {
                performLayoutInternal(grapher, viewEx);
            } finally {
                _mainExtension.restoreCursor();
            }
        }
    }

    private void performLayoutInternal(IlvGrapher grapher,
                                       GraphLayoutViewExtension viewEx) {
        //The main recursive layout that does all jobs.
        IlvRecursiveMultipleLayout mainLayout = getMainLayout();

        // When the run starts from a subgrapher, every layout is first switched off through the
        // propagate calls. prepareBeforeLayout then switches on only the chosen grapher and its
        // descendants, so only that branch is laid out.
        boolean fromRoot = grapher == getRootGrapher();
        // Passed as the first argument of performLayout; auto layout always passes true there
        // instead.
        boolean forceLayout = _mainExtension.isForceLayout();

        //The root layout description that defines main layout.
        LayoutDescription rootLayoutDesc =
            _mainExtension.getCurrentLayoutDescription(getRootGrapher());

        // The three propagate calls act on the whole recursive hierarchy, covering first graph
        // layouts, second graph layouts and label layouts.
        if (!fromRoot) {
            //Suspend all layouts if the layout doesn't start from the root.
            mainLayout.propagateFirstGraphLayoutActive(false);
            mainLayout.propagateSecondGraphLayoutActive(false);
            mainLayout.propagateLabelLayoutActive(false);
        }

        //Discard undo-redo edits before layout.
        _mainExtension.discardUndoEdits();

        //Before layout
        prepareBeforeLayout(grapher, viewEx, rootLayoutDesc, fromRoot, true);

        //Check if one or more of the existing links are not appropriate for
        //the layout (degenerate links...).
        boolean needAnotherTry = checkInappropriateLinks(false);

        // Retry the layout after inappropriate links have been replaced.
        int emergencyBreaker = 0;

        // needAnotherTry is false only when the user cancelled in the link dialog. In that case
        // the loop body never runs, but this try still runs cleanup and reactivation.
        try {
            while (needAnotherTry) {
                // Each handled inappropriate-link exception replaces links and starts another
                // pass. On the eleventh pass the method logs and returns, and the outer finally
                // still restores the layouts.
                if (++emergencyBreaker > 10) {
                    _mainExtension.logError("EnsureInappropriateLinks " +
                        "may go in endless loop");
                    return;
                }

                //Activate the progress monitor if needed.
                activateProgressMonitor();

                // Clearing the flag first means only an inappropriate-link exception that
                // handleInappropriateLinks accepts causes a repeat. A success or any other
                // exception ends the loop.
                try {
                    needAnotherTry = false;

                    //Perform layout.
                    IlvGraphLayoutReport layoutReport =
                        mainLayout.performLayout(forceLayout, true);
                    // codeToString only feeds the debug log; the user-facing text comes from
                    // getTranslatedCode in afterLayout.
                    _mainExtension.logDebug("Layout done: {0}",
                        layoutReport.codeToString(layoutReport.getCode()));

                    //After layout.
                    boolean trace = _mainExtension.getTraceMode() != 0;
                    // Any nonzero trace mode adds the top-level summary. Modes 2 and 3 also get
                    // per-sublayout reports through the tracer attached in
                    // activateProgressMonitor.
                    afterLayout(grapher, viewEx, layoutReport, trace);

                } catch (IlvInappropriateLinkException ilexi) {
                    // Returns true after the links are replaced, or when none need replacing.
                    // Returns false when the user cancels, which stops the loop.
                    needAnotherTry = handleInappropriateLinks(ilexi, false);

                } catch (IlvInappropriateGraphException igexi) {
                    // The message names the layout class that rejected the graph, followed by the
                    // exception class and its text.
                    showException(
                        getMessage("glplugin.performer.error.inappropriatelayout",
                               igexi.getGraphLayout().getClass().getName()) +
                        getMessage("glplugin.performer.error.exceptionthrown",
                               igexi.getClass().getName()) + igexi.getMessage(),
                        igexi);

                } catch (IlvGraphLayoutException glexi) {
                    // Other layout failures produce an error dialog with the exception class and
                    // text, and the loop ends.
                    showException(
                        getMessage("glplugin.performer.error.exceptionthrown",
                                   glexi.getClass().getName()) +
                        glexi.getMessage(),
                        glexi);

                } catch (Throwable thr) {
                    // Any other throwable, errors included, is reported the same way, so the
                    // finally blocks still close the progress monitor and restore the layouts.
                    showException(
                        getMessage("glplugin.performer.error.exceptionthrown",
                                   thr.getClass().getName()) + thr.getMessage(), thr);

                } finally {
                    //Deactivate the progress monitor if activated.
                    deactivateProgressMonitor();
                }
            }
        } finally {
            //After layout.
            cleanupAfterLayout(grapher, rootLayoutDesc, fromRoot, true);

            // Reactivation propagates true over the whole hierarchy, so afterwards every first,
            // second and label layout is active, whatever its state before the run.
            if (!fromRoot) {
                //Resume to original state if needed.
                mainLayout.propagateFirstGraphLayoutActive(true);
                mainLayout.propagateSecondGraphLayoutActive(true);
                mainLayout.propagateLabelLayoutActive(true);
            }
        }
    }

    private void prepareBeforeLayout(IlvGrapher grapher,
                                     GraphLayoutViewExtension viewEx,
                                     LayoutDescription rootLayoutDesc,
                                     boolean fromRootGrapher,
                                     boolean recurseInto) {
        //Install the right layout on this grapher.
        ensureCurrentLayout(grapher);

        // The grapher's own adapter takes the global link and connection-point check settings
        // before every run. The animation redraw mode is 0 when multithreading is enabled and 1
        // otherwise.
        GraphLayoutGrapherExtension ext =
            _mainExtension.getExtension(grapher);
        if (ext != null && ext.getGrapherAdapter() != null) {
            ext.getGrapherAdapter().setLinkCheckEnabled(
                _mainExtension.needInappropriateLinksCheck());
            ext.getGrapherAdapter().setConnectionPointCheckEnabled(
                _mainExtension.needInappropriateLinkConnectorsCheck());
            //Set proper redraw mode on grapher adapter if need.
            ext.getGrapherAdapter().setAnimationRedrawMode(
                _mainExtension.isMultiThreadEnabled() ? 0 : 1);
        }

        //Prepare the layout to fit view if need.
        LayoutDescription d =
            _mainExtension.getCurrentLayoutDescription(grapher);
        // Only manual runs pass a view extension. Auto layout passes null, so region and reference
        // view keep whatever an earlier manual run set. The cast assumes the layout's graph model
        // is an IlvGrapherAdapter.
        if (viewEx != null) {
            IlvGraphLayout l = d.getGraphLayout();
            IlvGrapherAdapter ga = (IlvGrapherAdapter)l.getGraphModel();

            // The view may be null. Then the layout region is left alone, but the adapter's
            // reference view is still updated to null below.
            IlvManagerView view = viewEx.getView().getView();
            // The region is set from the view only when the layout supports regions and is set to
            // fit the view.
            if (l.supportsLayoutRegion() && l.isFitToView()
                && view != null) {
                l.setLayoutRegion(view);
            }

            //Setup the reference view in the grapher adapter if need.
            if (ga.getReferenceView() != view) {
                // Only assigned when it differs, so repeated runs on the same view leave the
                // adapter untouched.
                ga.setReferenceView(view);
            }
        }

        //If individual layout of sublayout is disabled, we should apply
        //sublayout options from the root's layout description to sublayout
        if (!_mainExtension.isIndividualSublayoutLayoutAllowed() &&
                d != rootLayoutDesc) {
            // Each subgrapher's multiple layout takes the root description's parameters before
            // every run. For example, an option changed on the root applies to every subgrapher at
            // the next layout. The root itself is skipped because its description is
            // rootLayoutDesc.
            d.getMultipleLayout().copyParameters(
                rootLayoutDesc.getMultipleLayout());
        }

        // Pairs with the propagate(false) calls in performLayoutInternal. For auto layout, which
        // passes false for both flags, only the triggering grapher's layouts are switched on, and
        // nothing was switched off first.
        if (!fromRootGrapher) {
            //If not layout from root grapher, we should enable all layout
            //temporary.
            d.getMultipleLayout().setFirstGraphLayoutActive(true);
            d.getMultipleLayout().setSecondGraphLayoutActive(true);
            d.getMultipleLayout().setLabelLayoutActive(true);
        }

        //Apply prepare to all sub grapher.
        if (recurseInto) {
            // The same view, root description and flags are passed down, so every nested grapher
            // gets identical preparation.
            IlvGraphicEnumeration e = grapher.getManagers();
            while (e.hasMoreElements()) {
                prepareBeforeLayout((IlvGrapher)e.nextElement(),
                                    viewEx, rootLayoutDesc,
                                    fromRootGrapher, recurseInto);
            }
        }
    }

    private void cleanupAfterLayout(IlvGrapher grapher,
                                    LayoutDescription rootLayoutDesc,
                                    boolean fromRootGrapher,
                                    boolean recurseInto) {
    }

    private void afterLayout(IlvGrapher grapher,
                             GraphLayoutViewExtension viewEx,
                             IlvGraphLayoutReport layoutReport,
                             boolean trace) {
        // Codes 1 and 4 are the ones getTranslatedCode maps to empty graph and not needed. Every
        // other code, including stopped and exception codes, marks the grapher for saving.
        int resultCode = layoutReport.getCode();

        //Mark as modified unless layout was not needed or graph was empty.
        if (resultCode != 4 &&
            resultCode != 1)
            notifyNeedsSaving(grapher);

        //Show whole grapher if need.
        if (_mainExtension.isFitToViewAllowed() && viewEx != null) {
            // Fitting is skipped when the grapher's first layout is a link layout, and also for
            // auto layout, which passes a null view extension.
            IlvMultipleLayout layout = getMultipleLayout(grapher);
            if (!(layout.getFirstGraphLayout() instanceof IlvLinkLayout)) {
                IlvManagerView mgrview = viewEx.getView().getView();
                mgrview.fitTransformerToContent();
                mgrview.repaint();
            }
        }

        //Refresh layout inspectors.
        _mainExtension.getLayoutInspector().updateAllInfoOnCurrentLayoutPanelSets();

        //Show trace message.
        if (trace) {
            // Dividing the layout time by 1000.0 turns, for example, a reported time of 2500 into
            // the text 2.5. The numeric code is shown next to its translated name.
            message("glplugin.performer.report.toplevel");
            //showDuration
            message("glplugin.performer.report.duration",
                    "" + layoutReport.getLayoutTime()/(double)1000,
                    ""+layoutReport.getCode(),
                    getTranslatedCode(layoutReport));
        }
    }

    // --------------------------------------------------------------------
    //  Handle Automatical Layout
    // --------------------------------------------------------------------

    /*
     * Auto layout events can come very frequently. In sloppy mode the
     * events are counted per layout, and each triggered layout is
     * performed once later on the event dispatch thread.
     */
    private HashMap<Object, Object> _pendingAutoLayouts =
        new HashMap<Object, Object>();
    // If pending autoLayoutRunner active
    private boolean _pendingAutoLayoutRunner = false;

    // Inappropriate link types that require the links to be replaced.
    private static final int EXCEPTION_LINK_MASK = 0x1b;
    // Inappropriate link types that require the link connectors to be replaced.
    private static final int EXCEPTION_CONNECTOR_MASK = 0x4;

    /**
     * Returns the previous value so callers can put it back in a finally block, as
     * handleInappropriateLinks does. This keeps an outer block in force when calls nest.
     */
    boolean setAutoLayoutBlocked(boolean blocked) {
        boolean old = _autoLayoutBlocked;
        _autoLayoutBlocked = blocked;
        return old;
    }

    /**
     * Activates the automatic layout for the specified event.
     *
     * @param source the event source (can be null).
     * @param triggers the objects that triggered the layout (can be null).
     * @see ilog.views.graphlayout.IlvAutoLayoutHandler
     */
    public void performAutoLayout(Object source, Vector triggers) {
        // Events arriving while blocked are discarded, not queued.
        if (_autoLayoutBlocked)
            return;

        _mainExtension.logDebug("trigger autoLayout {0}", source);

        // Immediate mode also clears the runner flag, so a later sloppy event schedules a fresh
        // runner.
        if (_mainExtension.isSloppyAutoLayout()) {
            performAutoLayoutSloppy(source, triggers);
        } else {
            performAutoLayoutImmediate(source, triggers);
            _pendingAutoLayoutRunner = false;
        }
    }

    public void performAutoLayoutSloppy(Object source, Vector<?> triggers) {
        // Counts events per source. The first event stores 1; a third one before the runner fires
        // stores 3. The count is only written to the debug log.
        Object prop = _pendingAutoLayouts.get(source);
        prop = new Integer(1 + (prop == null ? 0 : ((Integer)prop).intValue()));
        _pendingAutoLayouts.put(source, prop);

        // Only one runner is queued at a time; later events before it runs only raise the counts
        // in the map.
        if (!_pendingAutoLayoutRunner) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { handlePendingAutoLayouts(); }});
            _pendingAutoLayoutRunner = true;
        }
    }

    private void handlePendingAutoLayouts() {
        // Draining starts at the root and recurses into all nested graphers.
        handlePendingAutoLayouts(getRootGrapher());
        // In case flag was already reset...
        _pendingAutoLayoutRunner = false;
    }

    /**
     * Children are drained before their parent, so nested graphers are laid out before the
     * graphers that contain them. Only map keys equal to a grapher's first or second graph layout
     * are found here; other keys stay in the map.
     */
    public void handlePendingAutoLayouts(IlvGrapher grapher) {
        Object prop;

        IlvGraphicEnumeration e = grapher.getManagers();
        while (e.hasMoreElements())
            handlePendingAutoLayouts((IlvGrapher)e.nextElement());

        // A pending first layout runs once however many events were counted, and its entry is
        // removed afterwards.
        IlvGraphLayout layout = _mainLayout.getFirstGraphLayout(grapher);
        if (layout != null) {
            prop = _pendingAutoLayouts.get(layout);
            if (prop != null) {
                _mainExtension.logDebug("Auto layout that has been triggered" +
                                       " {0} times", prop);
                performAutoLayoutImmediate(layout, null);
                _pendingAutoLayouts.remove(layout);
            }
        }
        // The second graph layout of the same grapher is handled the same way, after the first.
        layout = _mainLayout.getSecondGraphLayout(grapher);
        if (layout != null) {
            prop = _pendingAutoLayouts.get(layout);
            if (prop != null) {
                _mainExtension.logDebug("Auto layout that has been triggered" +
                                       " {0} times", prop);
                performAutoLayoutImmediate(layout, null);
                _pendingAutoLayouts.remove(layout);
            }
        }
    }

    public void performAutoLayoutImmediate(Object source, Vector<?> triggers) {
        // Only graph layout sources are acted on; other sources, including null, return without
        // effect.
        if (!(source instanceof IlvGraphLayout))
            return;

        _mainExtension.logDebug("performAutoLayout {0}", source);

        IlvGraphLayout glayout = (IlvGraphLayout)source;
        // The grapher comes from the layout, not from the event, so the run covers only the
        // grapher that layout is attached to.
        IlvGrapher grapher = glayout.getGrapher();

        //The root layout description that defines main layout.
        LayoutDescription rootLayoutDesc =
            _mainExtension.getCurrentLayoutDescription(getRootGrapher());

        // Unlike a manual run, auto layout refuses an empty graph, while warnings are still shown.
        boolean allowEmptyGraph = false;
        boolean showWarnings = true;

        //Check whether layout is allowed.
        if (!_mainExtension.isGraphLayoutAllowed(grapher,
                                                 showWarnings,
                                                 allowEmptyGraph)) {
            return;
        }

        //Before layout
        prepareBeforeLayout(grapher, null, rootLayoutDesc, false, false);

        // The first argument is always true here, so the global force-layout setting does not
        // apply to auto layout.
        try {
            //Perform auto layout.
            IlvGraphLayoutReport layoutReport =
                glayout.performLayout(true, true);
            _mainExtension.logDebug("Auto Layout done: {0}",
                layoutReport.codeToString(layoutReport.getCode()));

            //After layout.
            afterLayout(grapher, null, layoutReport, false);

        } catch (IlvInappropriateLinkException ex1) {
            // There is only one retry. Links are replaced with undo edits discarded, then the
            // layout runs once more; a second failure lands in the inner catch and is reported.
            if (handleInappropriateLinks(ex1, true)) {
                try {
                    IlvGraphLayoutReport layoutReport =
                        glayout.performLayout(true, true);
                    _mainExtension.logDebug("Auto Layout done: {0}",
                        layoutReport.codeToString(layoutReport.getCode()));

                    //After layout.
                    afterLayout(grapher, null, layoutReport, false);

                } catch (IlvGraphLayoutException ex2) {
                    showAutoLayoutException(
                        getMessage("glplugin.performer.error.exceptionthrown",
                                   ex2.getClass().getName()) + ex2.getMessage(), ex2);
                }
            }
        } catch (IlvGraphLayoutException ex3) {
            // Failures go through showAutoLayoutException, so auto layout never opens an error
            // dialog.
            showAutoLayoutException(
                getMessage("glplugin.performer.error.exceptionthrown",
                           ex3.getClass().getName()) + ex3.getMessage(), ex3);
        } finally {
            // Called with both flags false, matching the prepareBeforeLayout call above.
            cleanupAfterLayout(grapher, rootLayoutDesc, false, false);
        }
    }

    /**
     * Notify the change on auto layout flag of root grapher
     * from layout inspector.
     */
    public void autoLayoutChanged() {
        // When subgraphers may be laid out individually, each keeps its own auto layout flag and
        // nothing is synchronised.
        if (_mainExtension.isIndividualSublayoutLayoutAllowed())
            return;

        //If individual layout of sublayout was disabled, synch the
        //the status of sublayout's auto layout with root grapher.
        IlvGrapher root = getRootGrapher();
        if (root == null)
            return;
        LayoutDescription d =
            _mainExtension.getCurrentLayoutDescription(root);
        // The root is passed twice: the first argument walks the tree, and the second marks the
        // grapher whose flag is the source and must not be overwritten.
        copyAutoLayoutFlag(root, root, d);
    }

    //Synch the auto layout flag from root to all grapher.
    private void copyAutoLayoutFlag(IlvGrapher subgrapher,
                                    IlvGrapher grapher,
                                    LayoutDescription rootDesc) {
        // A null subgrapher ends that branch of the walk.
        if (subgrapher == null)
            return;

        // Every grapher except the root takes the root's flag. For example, root auto on and
        // subgrapher off turns the subgrapher's flag on. The flag is written only when the values
        // differ.
        if (subgrapher != grapher) {
            LayoutDescription d =
                _mainExtension.getCurrentLayoutDescription(subgrapher);

            // Graphers whose description has no graph layout, or a root without one, are left
            // unchanged.
            IlvGraphLayout rootL = rootDesc.getGraphLayout();
            IlvGraphLayout l = d.getGraphLayout();
            if (rootL != null && l != null
                && rootL.isAutoLayout() != l.isAutoLayout()) {
                l.setAutoLayout(rootL.isAutoLayout());
            }
        }

        // Recurses into every nested manager, cast to IlvGrapher.
        IlvGraphicEnumeration e = subgrapher.getManagers();
        while (e.hasMoreElements()) {
            copyAutoLayoutFlag((IlvGrapher)e.nextElement(),
                               grapher, rootDesc);
        }
    }

    // --------------------------------------------------------------------
    //  Handle Inappropriate Links
    // --------------------------------------------------------------------

    // Check the inappropriate links and ask user to modify if needed.
    private boolean checkInappropriateLinks(boolean discardUndo) {
        // A true result means go ahead with the layout. When neither check is enabled, the links
        // are not examined at all.
        if (_mainExtension.needInappropriateLinksCheck() ||
            _mainExtension.needInappropriateLinkConnectorsCheck()) {
            try {
                // The check throws when any link is inappropriate; the thrown exception goes to
                // the same handler used during layout.
                _mainLayout.checkAppropriateLinks();
                return true;
            } catch (IlvInappropriateLinkException ex) {
                return handleInappropriateLinks(ex, discardUndo);
            }
        } else {
            return true;
        }
    }

    private boolean handleInappropriateLinks(
        IlvInappropriateLinkException iex, boolean discardUndo)
    {
        // Walks the chain of exceptions through getNext and ORs their types against the masks. Any
        // bit of 0x1b (binary 11011) calls for link replacement and bit 0x4 for connector
        // replacement. For example, type 0x6 sets both flags.
        boolean inappropriateLinks = false;
        boolean inappropriateLinkConnectors = false;
        RuntimeException e = iex;
        while (e != null) {
            if (e instanceof IlvInappropriateLinkException) {
                int type = ((IlvInappropriateLinkException)e).getType();
                if ((type & EXCEPTION_LINK_MASK) != 0)
                    inappropriateLinks = true;
                if ((type & EXCEPTION_CONNECTOR_MASK) != 0)
                    inappropriateLinkConnectors = true;
                // The walk stops early once both kinds have been found, since nothing further can
                // change the outcome.
                if (inappropriateLinks && inappropriateLinkConnectors)
                    break;
            }
            // The cast assumes every chained exception is an IlvGraphLayoutException; entries that
            // are not link exceptions are passed over, but their successors are still followed.
            e = ((IlvGraphLayoutException)e).getNext();
        }

        // No inappropriate links.
        if (!inappropriateLinks && !inappropriateLinkConnectors)
            return true;

        // Mode 1 means ask first. Any other mode skips the dialog for that kind.
        final int ASK_CONFIRMATION = 1;

        boolean shallAskLinks = inappropriateLinks &&
            _mainExtension.getInappropriateLinksMode() == ASK_CONFIRMATION;

        boolean shallAskLinkConnectors = inappropriateLinkConnectors &&
            _mainExtension.getInappropriateLinkConnectorsMode() == ASK_CONFIRMATION;

        // Without a dialog the default pair keeps the current modes and lets replacement go ahead.
        // The dialog chosen covers both kinds, links only, or connectors only.
        boolean[] result = { false, true };
        if (shallAskLinks && shallAskLinkConnectors) {
            result = _mainExtension.showExtendedConfirmDialog(
                "glplugin.performer.bothrepldialog.message",
                "glplugin.performer.bothrepldialog.title");

        } else if (shallAskLinks) {
            result = _mainExtension.showExtendedConfirmDialog(
                    "glplugin.performer.linkrepldialog.message",
                    "glplugin.performer.linkrepldialog.title");

        } else if (shallAskLinkConnectors) {
            result = _mainExtension.showExtendedConfirmDialog(
                    "glplugin.performer.connectorrepldialog.message",
                    "glplugin.performer.connectorrepldialog.title");
        }

        // A true first answer switches both modes to silent replacement, so later runs replace
        // without asking.
        if (result[0]) {
            int SILENT_REPLACE = 0;
            _mainExtension.setInappropriateLinksMode(SILENT_REPLACE);
            _mainExtension.setInappropriateLinkConnectorsMode(SILENT_REPLACE);
        }

        // Abandon layout operation.
        if (!result[0] && !result[1]) {
            // Both answers false cancels. Returning false ends the retry loop of a manual run and
            // skips the retry of an auto layout.
            _mainExtension.showExtendedMsgDialog(
                "glplugin.performer.layoutcancelled.message");
            return false;
        }

        // Only the auto layout path asks for this; performLayoutInternal discards undo edits
        // itself before layout starts.
        if (discardUndo) {
            _mainExtension.discardUndoEdits();
        }

        // Replace the inappropriate links.
        final boolean oldAutoLayoutBlocked = setAutoLayoutBlocked(true); // no recursive triggers

        // The earlier blocked state is restored even if replacement throws, so a block set by a
        // caller is not lifted here.
        try {
            IlvGraphLayoutUtil.EnsureAppropriateLinks(iex);
        } finally {
            setAutoLayoutBlocked(oldAutoLayoutBlocked);
        }
        return true;
    }

    // --------------------------------------------------------------------
    //  Progress monitor while layout operation performing
    // --------------------------------------------------------------------

    //showProgress or/and showTraceMessage if there are needed.
    private void activateProgressMonitor() {
        // This performer listens only during an attempt, to drive the progress monitor;
        // deactivateProgressMonitor removes it in each attempt's finally.
        _mainLayout.addGraphLayoutEventListener(this);

        int traceMode = _mainExtension.getTraceMode();

        // Trace modes 2 and 3 attach the tracer to sublayouts and label layouts, and init resets
        // its per-run state. Mode 1 gives only the top-level summary from afterLayout.
        if (traceMode == 2 ||
            traceMode == 3) {
            _mainLayout.addSubLayoutEventListener(_tracer);
            _mainLayout.addSubLabelLayoutEventListener(_tracer);

            _tracer.init(traceMode);
        }

        // The monitor's maximum comes from getMaxProgressEstimate, and layoutStepPerformed feeds
        // it with report percentages.
        if (_mainExtension.isProgressBarEnabled()) {
            IlvGrapher grapher = getRootGrapher();
            _progressMonitor = new IlvProgressMonitor(
                _mainExtension.getApplication(),
                getMessage("glplugin.title"), null, 0,
                getMaxProgressEstimate(grapher));
        }
    }

    /**
     * Returns 100 whenever the root has nested graphers, or when no multiple layout is found for
     * it.
     */
    private int getMaxProgressEstimate(IlvGrapher grapher) {
        if( grapher.getManagersCount() != 0)
            return 100;
        IlvMultipleLayout mlayout = getMultipleLayout(grapher);
        if( mlayout == null)
            return 100;
        // Counts present sublayouts and those expected to do work. A first layout always counts as
        // working; a second layout counts only with inter-graph links, and a label layout only
        // with labels.
        int performed = 0;
        int exists = 0;

        if( mlayout.getFirstGraphLayout() != null) {
            exists++;
            performed++;
        }
        if( mlayout.getSecondGraphLayout() != null) {
            exists++;
            IlvGraphModel secondGraphModel = mlayout.getSecondGraphLayout().getGraphModel();
            if (secondGraphModel != null &&
                secondGraphModel.getInterGraphLinksCount() > 0)
                performed++;
        }
        if( mlayout.getLabelLayout() != null) {
            exists++;
            IlvLabelingModel labelingModel = mlayout.getLabelLayout().getLabelingModel();
            if (labelingModel != null && labelingModel.getLabelsCount() > 0)
                performed++;
        }
        // Integer percentage. For example, a first and a label layout with no labels give 100*1/2
        // = 50, and all three present with only the first working give 33.
        return 100*performed/exists;
    }

    /**
     * Closes the progress dialog.
     */
    private void deactivateProgressMonitor() {
        // Runs in the finally of every attempt, so listeners do not pile up across retries. The
        // tracer is removed even when it was not added.
        _mainLayout.removeGraphLayoutEventListener(this);
        _mainLayout.removeSubLayoutEventListener(_tracer);
        _mainLayout.removeSubLabelLayoutEventListener(_tracer);

        if (_progressMonitor != null) {
            _progressMonitor.close();
        }

        // Clearing the field stops layoutStepPerformed from updating a closed monitor.
        _progressMonitor = null;
    }

    //Provide progress report of the layout.
    public void layoutStepPerformed(GraphLayoutEvent evt) {
        // Events without a report or a source are ignored. The report's percentage goes to the
        // monitor unchanged.
        IlvGraphLayoutReport report = evt.getLayoutReport();
        IlvGraphLayout layout = (IlvGraphLayout)evt.getSource();

        if (report == null || layout == null)
            return;

        if (_progressMonitor != null) {
            _progressMonitor.setProgress(report.getPercentageComplete());
        }
    }

    // --------------------------------------------------------------------
    //  Resource loading functions
    // --------------------------------------------------------------------

    private void message(String messageKey) {
        // This overload passes the key to addMessage. The others format the text first with
        // getMessage and then pass it to addRawMessage.
        _mainExtension.addMessage(messageKey, true, false);
    }

    private void message(String messageKey, String param) {
        _mainExtension.addRawMessage(getMessage(messageKey, param), true, false);
    }

    private void message(String messageKey,
                         String param1,
                         String param2) {
        _mainExtension.addRawMessage(
            _mainExtension.getMessage(messageKey, param1, param2), true, false);
    }

    private void message(String messageKey,
                         String param1,
                         String param2,
                         String param3) {
        _mainExtension.addRawMessage(
            _mainExtension.getMessage(messageKey, param1, param2, param3),
            true, false);
    }

    private void message(String messageKey,
                         String param1,
                         String param2,
                         String param3,
                         String param4) {
        _mainExtension.addRawMessage(
            _mainExtension.getMessage(messageKey, param1, param2, param3, param4),
            true, false);
    }

    public String getMessage(String messageKey) {
        return _mainExtension.getMessage(messageKey);
    }

    public String getMessage(String messageKey, String param) {
        return _mainExtension.getMessage(messageKey, param);
    }

    private String getTranslatedCode(IlvGraphLayoutReport report) {
        // Codes 2 and 3, and any code not listed, fall to the unknown-code message.
        switch (report.getCode()) {
        case 0:
            return getMessage("glplugin.performer.report.initialcode");
        case 1:
            return getMessage("glplugin.performer.report.emptygraph");
        case 4:
            return getMessage("glplugin.performer.report.notneeded");
        case 5:
            return getMessage("glplugin.performer.report.layoutdone");
        case 6:
            return getMessage("glplugin.performer.report.stopped&valid");
        case 7:
            return getMessage("glplugin.performer.report.stopped&invalid");
        case 8:
            return getMessage("glplugin.performer.report.layoutstarted");
        case 9:
            return getMessage("glplugin.performer.report.layoutfinished");
        case 10:
            return getMessage("glplugin.performer.report.exception");
        default:
            return getMessage("glplugin.performer.report.unknowncode");
        }
    }

    private String getTranslatedCode(IlvLabelLayoutReport report) {
        // Same mapping as the graph layout version, except that code 1 means no labels instead of
        // an empty graph.
        switch (report.getCode()) {
        case 0:
            return getMessage("glplugin.performer.report.initialcode");
        case 1:
            return getMessage("glplugin.performer.report.nolabels");
        case 4:
            return getMessage("glplugin.performer.report.notneeded");
        case 5:
            return getMessage("glplugin.performer.report.layoutdone");
        case 6:
            return getMessage("glplugin.performer.report.stopped&valid");
        case 7:
            return getMessage("glplugin.performer.report.stopped&invalid");
        case 8:
            return getMessage("glplugin.performer.report.layoutstarted");
        case 9:
            return getMessage("glplugin.performer.report.layoutfinished");
        case 10:
            return getMessage("glplugin.performer.report.exception");
        default:
            return getMessage("glplugin.performer.report.unknowncode");
        }
    }

    // --------------------------------------------------------------------
    //  Handle Exceptions
    // --------------------------------------------------------------------

    public final  void showException(String msg, Throwable t) {
        // Manual layout errors are both logged and shown in a dialog.
        _mainExtension.logLayoutException(msg, t);
        _mainExtension.showErrorDialog(msg);
    }

    public final void showAutoLayoutException(String msg, Throwable t) {
        // If showStackTrace is set to true then display a detailed error
        // message including the stack trace.
        if (_mainExtension.isShowStackTraceAllowed()) {
            // Auto layout errors never open a dialog. They are either logged with the exception or
            // written as a raw message.
            _mainExtension.logLayoutException(msg, t);
        } else {
            // Show error message without stack trace.
            _mainExtension.rawMessage(msg);
        }
    }

    // --------------------------------------------------------------------
    //  Event listeners for trace-message
    // --------------------------------------------------------------------

    //Listener for sublayout events, to display message in trace-view.
    private class TraceMessageEventListener
        implements GraphLayoutEventListener, LabelLayoutEventListener {
        /**
         * Copied from the trace mode in init before each attempt; values other than 2 and 3 make
         * both handlers do nothing.
         */
        private int _traceMode;
        /**
         * Records whether iteration output has started in this run, so the separator line before
         * it is written only once.
         */
        private boolean _haveIterationMessages;

        TraceMessageEventListener() { }

        //Initialize the listener before each layout is initiated.
        void init(int traceMode) {
            _traceMode = traceMode;
            _haveIterationMessages = false;
        }

        //Handler of GraphLayoutEvent.
        public void layoutStepPerformed(GraphLayoutEvent evt) {
            IlvGraphLayoutReport layoutReport = evt.getLayoutReport();
            IlvGraphLayout layout = (IlvGraphLayout)evt.getSource();

            // Mode 2 reports only finished sublayouts; mode 3 also reports each intermediate step.
            switch (_traceMode) {
            case 2:
                if (evt.isLayoutFinished()) {
                    showSublayoutFinishedReport(layout, layoutReport);
                }
                break;
            case 3:
                if (evt.isLayoutFinished()) {
                    showSublayoutFinishedReport(layout, layoutReport);
                } else {
                    showIterationReport(layout, layoutReport);
                }
                break;
            }
        }

        //Handler of LabelLayoutEvent.
        public void layoutStepPerformed(LabelLayoutEvent evt) {
            IlvLabelLayoutReport layoutReport = evt.getLayoutReport();
            IlvLabelLayout layout = (IlvLabelLayout)evt.getSource();
            switch (_traceMode) {
            case 2:
                if (evt.isLayoutFinished()) {
                    showSublayoutFinishedReport(layout, layoutReport);
                }
                break;
            case 3:
                if (evt.isLayoutFinished()) {
                    showSublayoutFinishedReport(layout, layoutReport);
                } else {
                    showIterationReport(layout, layoutReport);
                }
                break;
            }
        }

        //Displays an iteration report.
        private void showIterationReport(Object layout, Object layoutReport) {
            // Steps without a report are skipped and do not count as the first iteration message.
            if (layoutReport == null) {
                return;
            }

            // A separator line goes out only before the first iteration report of a run.
            if (!_haveIterationMessages) {
                message("");
            }

            // The report is cast according to the layout's type, so each report is assumed to
            // match its layout. Other layouts get a generic step line without numbers.
            if (layout instanceof IlvTopologicalMeshLayout) {
                showIterationReport((IlvTopologicalMeshLayoutReport)layoutReport);
            } else if (layout instanceof IlvUniformLengthEdgesLayout) {
                showIterationReport((IlvUniformLengthEdgesLayoutReport)layoutReport);
            } else {
                //Generic message for other layouts.
                message("glplugin.performer.trace.step");
            }

            _haveIterationMessages = true;
        }

        //Iteration report of the topological mesh layout.
        private void showIterationReport(IlvTopologicalMeshLayoutReport layoutReport) {
            // Shows the optimisation iteration count, the current cost and the best cost found so
            // far.
            message("glplugin.performer.trace.tml.step",
                    "" + layoutReport.getNumberOfOptimizationIterations(),
                    "" + layoutReport.getCurrentCost(),
                    "" + layoutReport.getCurrentBestCost());
        }

        //Iteration report of the uniform length edges layout.
        private void showIterationReport(IlvUniformLengthEdgesLayoutReport layoutReport) {
            // Shows the iteration count and the largest node move in that iteration.
            message("glplugin.performer.trace.ule.step",
                "" + layoutReport.getNumberOfIterations(),
                "" + layoutReport.getMaxMovePerIteration());
        }

        //Show final report.
        private void showSublayoutFinishedReport(IlvGraphLayout layout,
                                                 IlvGraphLayoutReport layoutReport) {
            // A missing report gives no output.
            if (layoutReport == null) {
                return;
            }

            //Don't display if the layout ended with an exception.
            if (layoutReport.getCode() == 10) {
                return;
            }

            // A separator line goes before each finished-sublayout report, followed by the layout
            // class and, when known, which grapher it ran on.
            message("");

            String className = layout.getClass().getName();
            // The description is null for models other than a grapher adapter or a default
            // labeling model; then the shorter form without the grapher is used.
            String grapherDes = getGraphDescription(layout.getGraphModel());
            if (grapherDes != null) {
                message("glplugin.performer.report1.description",
                        className,
                        grapherDes);
            } else {
                message("glplugin.performer.report2.description",
                        className);
            }

            // The duration line has the same layout as the top-level summary: time over 1000.0,
            // then the code and its translated name.
            message("glplugin.performer.report.duration",
                    "" + layoutReport.getLayoutTime()/(double)1000,
                    "" + layoutReport.getCode(),
                    getTranslatedCode(layoutReport));

            //Don't show detail reports in trace mode 2.
            if (_traceMode == 2) {
                return;
            }

            if (layoutReport instanceof IlvTopologicalMeshLayoutReport) {
                showSublayoutFinishedReport((IlvTopologicalMeshLayoutReport)layoutReport);
            } else if (layoutReport instanceof IlvUniformLengthEdgesLayoutReport) {
                showSublayoutFinishedReport((IlvUniformLengthEdgesLayoutReport)layoutReport);
            }

            // Only present when the layout laid out connected components separately; then that
            // inner layout's class and duration are reported too.
            IlvGraphLayoutReport innerReport =
                layout.getLayoutOfConnectedComponentsReport();
            if (innerReport != null) {
                String innerLayout =
                    layout.getLayoutOfConnectedComponents().getClass().getName();
                message("glplugin.performer.report.connectedcomponents", innerLayout);
                message("glplugin.performer.report.duration",
                        "" + innerReport.getLayoutTime()/(double)1000,
                        "" + innerReport.getCode(),
                        getTranslatedCode(innerReport));
            }
        }

        //Show final report.
        private void showSublayoutFinishedReport(IlvLabelLayout layout,
                                                 IlvLabelLayoutReport layoutReport) {
            // Label layouts get the summary only; no detailed report is printed for them in either
            // trace mode.
            if (layoutReport == null) {
                return;
            }

            //Don't display if the layout ended with an exception.
            if (layoutReport.getCode() == 10) {
                return;
            }

            message("");

            String className = layout.getClass().getName();
            String grapherDes = getGraphDescription(layout.getLabelingModel());
            if (grapherDes != null) {
                message("glplugin.performer.report1.description",
                        className,
                        grapherDes);
            } else {
                message("glplugin.performer.report2.description",
                        className);
            }

            message("glplugin.performer.report.duration",
                    "" + layoutReport.getLayoutTime()/(double)1000,
                    "" + layoutReport.getCode(),
                    getTranslatedCode(layoutReport));
        }

        private void showSublayoutFinishedReport(IlvTopologicalMeshLayoutReport layoutReport) {
            // Each phase prints its time and iteration counts, or a no-step message when its
            // iteration count is zero or less.
            int topoIters = layoutReport.getNumberOfOptimizationIterations();
            if (topoIters > 0) {
                message("glplugin.performer.report.tml.topologicalstep",
                    "" + layoutReport.getOptimizationTime()/(double)1000,
                    "" + layoutReport.getNumberOfOptimizationIterations(),
                    "" + layoutReport.getInitialCost(),
                    "" + layoutReport.getFinalCost());
            } else {
                message("glplugin.performer.report.tml.notopologicalstep");
            }

            int numIters = layoutReport.getNumberOfNodesPlacementIterations();
            if (numIters > 0) {
                message("glplugin.performer.report.tml.numericalstep",
                    "" + layoutReport.getNodesPlacementTime()/(double)1000,
                    "" + layoutReport.getNumberOfNodesPlacementIterations());
            } else {
                message("glplugin.performer.report.tml.nonumericalstep");
            }
        }

        private void showSublayoutFinishedReport(IlvUniformLengthEdgesLayoutReport layoutReport) {
            // Only the iteration count is reported for this layout's finished run.
            message("glplugin.performer.report.ule",
                "" + layoutReport.getNumberOfIterations());
        }

        //Description of a grapher, to tell what type of grapher the
        //sublayout applied on.
        private String getGraphDescription(Object model) {
            // Label layout reports reach the grapher through the labeling model's manager; graph
            // layouts reach it through the adapter.
            IlvManager nakedGrapher;
            if (model instanceof IlvGrapherAdapter) {
                nakedGrapher = ((IlvGrapherAdapter)model).getGrapher();
            } else if (model instanceof IlvDefaultLabelingModel) {
                nakedGrapher = ((IlvDefaultLabelingModel)model).getManager();
            } else {
                return null;
            }

            String nakedGrapherName = getManagerName(nakedGrapher);

            // A manager with a graphic bag is nested inside another one and gets the subgraph
            // prefix; otherwise it gets the top-graph prefix.
            if (nakedGrapher.getGraphicBag() != null) {
                //Subgrapher
                return getMessage("glplugin.performer.subgraph")
                       + nakedGrapherName;
            } else {
                //Root grapher
                return getMessage("glplugin.performer.topgraph")
                       + nakedGrapherName;
            }
        }

        private String getManagerName(IlvManager grapher) {
            String name = grapher.getName();
            // A null or empty name gives an empty suffix, so the description is just the prefix.
            if (name == null || name.length() <= 0) {
                return "";
            } else {
                return " [" + getMessage("glplugin.performer.graphername")
                    + name + "]";
            }
        }
    }
}
