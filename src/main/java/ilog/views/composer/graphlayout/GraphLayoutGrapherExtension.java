/*
 * Holds the layout state of one grapher: a layout performer, a grapher adapter and a set of layout
 * descriptions, kept in step with document saving and loading. Each instance stores itself on its
 * grapher under a private property, so Get reuses it. Get and the constructor both call
 * reinitIfRootChanged, which rebuilds the performer and adapter when the grapher's tree lock
 * changes. A root grapher gets its own performer, while a subgraph borrows its parent's performer
 * and the adapter nested for it inside the parent's adapter. beforeWrite, afterWrite and afterRead
 * recurse into submanagers, and a flag stops notifyNeedsSaving from marking the document modified
 * while these methods change layout properties.
 */
package ilog.views.composer.graphlayout;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvFileDocumentTemplate;
import ilog.views.appframe.docview.IlvFileFilter;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.graphlayout.IlvGrapherAdapter;
import ilog.views.graphlayout.multiple.IlvMultipleLayout;
import ilog.views.graphlayout.recursive.IlvRecursiveMultipleLayout;

public class GraphLayoutGrapherExtension {
    private GraphLayoutExtension _mainExtension;
    /**
     * For a subgraph this is the same instance its parent extension holds.
     */
    private GraphLayoutPerformer _performer;
    private IlvGrapher _grapher;
    private LayoutDescriptionSet _layoutDescriptionSet;
    private IlvGrapherAdapter _grapherAdapter;
    /**
     * The tree lock seen at the last rebuild; a different object means the grapher now belongs to
     * another tree.
     */
    private Object _oldTreeRoot;
    /**
     * While true, notifyNeedsSaving returns at once; it is set only inside try blocks that reset
     * it in finally.
     */
    private boolean _blockNotifyNeedsSaving = false;
    
    private static final String MY_PROPERTY = "__GraphLayoutGrapherExtension";
    
    public GraphLayoutGrapherExtension(GraphLayoutExtension mainExtension,
                                       IlvGrapher grapher) {
        mainExtension.logDebug("Create Extension for {0}", grapher);
        _mainExtension = mainExtension;
        _grapher = grapher;
        // Registered on the grapher first so that later Get calls return this instance instead of
        // creating another one.
        _grapher.setProperty(MY_PROPERTY, this);
        // Must exist before reinitIfRootChanged, which attaches the layouts to this set.
        _layoutDescriptionSet = new LayoutDescriptionSet(this);
        reinitIfRootChanged();
    }
    
    public void reinitIfRootChanged() {
        Object treeRoot = _grapher.getTreeLock();
        // A rebuild happens on the first call, when the adapter no longer has a grapher, or when
        // the tree lock object has changed.
        if (_grapherAdapter == null || _performer == null
            || _grapherAdapter.getGrapher() == null // GrapherAdapter is no longer in use 
            || treeRoot != _oldTreeRoot) {
            // The internal graph has changed: rebuild the performer and
            // the grapher adapter.
            _oldTreeRoot = treeRoot;
            IlvGrapher parent = (IlvGrapher) _grapher.getParent();
            if (parent == null) {
                // A root grapher gets a new performer, and its adapter is that performer's root
                // adapter.
                _performer = new GraphLayoutPerformer(_mainExtension, _grapher);
                _grapherAdapter = _performer.getRootGrapherAdapter();
            } else {
                // A subgraph takes the adapter nested for it inside its parent's adapter, so its
                // layout state is part of the root's graph model.
                GraphLayoutGrapherExtension parentExtension = _mainExtension.getExtension(parent);
                _performer = parentExtension.getPerformer();
                _grapherAdapter = (IlvGrapherAdapter)
                    parentExtension.getGrapherAdapter().getGraphModel(_grapher);
            }
            // The description set's layouts are attached to the new adapter before the performer
            // checks the current layout.
            _layoutDescriptionSet.attachLayouts(_grapherAdapter);
            _performer.ensureCurrentLayout(_grapher);
        }
    }
    
    /**
     * Returns the extension stored on the grapher, after refreshing it, or creates and registers a
     * new one.
     */
    static GraphLayoutGrapherExtension Get(GraphLayoutExtension mainExtension,
                                           IlvGrapher grapher) {
        Object prop = grapher.getProperty(MY_PROPERTY);
        if (prop != null) {
            GraphLayoutGrapherExtension extension = (GraphLayoutGrapherExtension) prop;
            extension.reinitIfRootChanged();
            return extension;
        }
        return new GraphLayoutGrapherExtension(mainExtension, grapher);
    }
    
    public GraphLayoutPerformer getPerformer() {
        return _performer;
    }
    
    public IlvGrapherAdapter getGrapherAdapter() {
        return _grapherAdapter;
    }

    public LayoutDescriptionSet getLayoutDescriptionSet() {
        return _layoutDescriptionSet;
    }

    /**
     * True only when this grapher uses the performer's root adapter, that is, when it owns the
     * performer.
     */
    public boolean isRootExtension() {
        return _grapherAdapter == _performer.getRootGrapherAdapter();
    }

    GraphLayoutExtension getMainExtension() {
        return _mainExtension;
    }

    /**
     * Does nothing while writing or reading, or when the grapher has no document; otherwise it
     * marks the document modified and makes the layout filter the default.
     */
    public void notifyNeedsSaving()  {
        if (_blockNotifyNeedsSaving) return;
        GraphLayoutExtension m = getMainExtension();
        IlvDocument document = m.getDocument(_grapher);
        if (document == null) return;
        m.logDebug("Needs saving from layout {0}", document);
        document.setModified(true);
        enableLayoutFileFilter(document);
    }
    
    private void enableLayoutFileFilter(IlvDocument document) {
        IlvFileDocumentTemplate docTemplate = (IlvFileDocumentTemplate)
            document.getDocumentTemplate();
        IlvFileFilter layoutFileFilter = null; 
        // Reuses the first layout filter already in the template and creates and adds one only
        // when none exists, so repeated calls do not add duplicates.
        for (int i = 0; i < docTemplate.getFilterCount(); i++) {
            if (_mainExtension.isLayoutFileFilter(docTemplate.getFilter(i))) {
                layoutFileFilter = docTemplate.getFilter(i);
                break;
            }
        }
        if (layoutFileFilter == null) {
            layoutFileFilter = _mainExtension.createLayoutFileFilter(docTemplate);
            docTemplate.addFilter(layoutFileFilter);
        }
        // Marks the document as holding layout data and makes the layout filter the default for
        // the next save.
        Utilities.MarkLayoutData(document);
        docTemplate.setDefaultFilter(layoutFileFilter);
    }

    public void beforeWrite(IlvDocument document, boolean topLevel) {
        // The description set may change properties during the write; the flag stops that from
        // marking the document modified.
        _blockNotifyNeedsSaving = true;
        try {
            _layoutDescriptionSet.beforeWrite(document, _mainExtension);
        } finally {
            _blockNotifyNeedsSaving = false;
        }
        // Children are written with topLevel false, so only the top-level call stores layout
        // parameters.
        IlvGraphicEnumeration e = _grapher.getManagers();
        while (e.hasMoreElements()) {
            GraphLayoutGrapherExtension ext = _mainExtension.
                getExtension((IlvGrapher) e.nextElement());
            if (ext != null)
                ext.beforeWrite(document, false);
        }
        int saveMode = _mainExtension.getSaveMode();
        // Save mode 2: layout parameters are stored in the file
        if (topLevel && saveMode == 2) {
            _blockNotifyNeedsSaving = true;
            try {
                GraphLayoutPerformer	performer = getPerformer();
                IlvGrapherAdapter	adapter = performer.getRootGrapherAdapter();
                IlvRecursiveMultipleLayout layout = performer.getMainLayout();
                boolean saveDefaults = _mainExtension.isSaveDefaultsToFile();
                adapter.saveParametersToNamedProperties(layout, saveDefaults);
            } finally {
                _blockNotifyNeedsSaving = false;
            }
        }
    }
    
    public void afterWrite(IlvDocument document) {
        _blockNotifyNeedsSaving = true;
        try {
            _layoutDescriptionSet.afterWrite(document, _mainExtension);
            // Removes the parameters stored as named properties so that they do not stay on the
            // grapher after writing.
            _grapherAdapter.removeParametersFromNamedProperties();
        } finally {
            _blockNotifyNeedsSaving = false;
        }
        IlvGraphicEnumeration e = _grapher.getManagers();
        while (e.hasMoreElements()) {
            GraphLayoutGrapherExtension ext = _mainExtension.
                getExtension((IlvGrapher) e.nextElement());
            if (ext != null)
                ext.afterWrite(document);
        }
    }
    
    public void afterRead(IlvDocument document, boolean topLevel) {
        GraphLayoutPerformer performer = getPerformer();
        IlvGrapherAdapter adapter = performer.getRootGrapherAdapter();
        // The loading layout receives any parameters read from the file.
        IlvRecursiveMultipleLayout llayout = performer.getLoadingLayout(topLevel);
        _blockNotifyNeedsSaving = true;
        // Auto layout is blocked so that setting layouts during the read does not run them; the
        // previous state is restored in finally.
        boolean oldPerformerBlocked = performer.setAutoLayoutBlocked(true);
        try {
            // Only the top-level call reads parameters, and finding them marks the document as
            // holding layout data.
            if (topLevel && adapter.loadParametersFromNamedProperties(llayout))
                // Layout parameters were found in the file
                Utilities.MarkLayoutData(document);

            // Refresh the state of the current layout so that the right
            // sublayout is selected.
            String command = 
                _layoutDescriptionSet.
                afterRead(document, _mainExtension,
                          getCurrentLayoutCommandFromLoadingLayout(llayout));
            // Applies the command chosen by the description set to this grapher.
            _performer.setGraphLayout(_grapher, command);
            
            _grapherAdapter.removeParametersFromNamedProperties();
        } finally {
            _blockNotifyNeedsSaving = false;
            performer.setAutoLayoutBlocked(oldPerformerBlocked);
        }
        // Each subgraph is then refreshed with topLevel false, so it skips parameter loading and
        // the cleanup below.
        IlvGraphicEnumeration e = _grapher.getManagers();
        while (e.hasMoreElements()) {
            GraphLayoutGrapherExtension ext = _mainExtension.
                getExtension((IlvGrapher) e.nextElement());
            if (ext != null) {
                // Refresh the state of all subgraph layouts
                ext.afterRead(document, false);
            }
        }
        if (topLevel) {
            // At top level, once every subgraph has read from it, the loading layout is cleared
            // and detached.
            llayout.setLayout(null, null, false, true);
            llayout.detach();
            if (Utilities.HasLayoutData(document))
    		enableLayoutFileFilter(document);
        }
    }
    
    /**
     * Returns "Random" when the loading layout has no layout for this grapher or that layout has
     * no first graph layout; otherwise it looks up the description by the first layout's class,
     * copies the sublayouts into it and returns its command.
     */
    private String getCurrentLayoutCommandFromLoadingLayout(IlvRecursiveMultipleLayout llayout) {
        IlvMultipleLayout mlayout = (IlvMultipleLayout)
            llayout.getLayout(_grapher);
		if (mlayout == null)
			return "Random";
		if (mlayout.getFirstGraphLayout() == null)
			return "Random";
		LayoutDescription d = 
			_layoutDescriptionSet.getLayoutDescription(mlayout.
                   getFirstGraphLayout().getClass());
		d.setSubLayouts(mlayout);
		return d.getCommand();
    }

    public String getMessage(String key) {
        return _mainExtension.getMessage(key);
    }
}
