package ilog.views.composer.graphlayout;

import ilog.views.appframe.docview.IlvDocument;
import ilog.views.composer.graphlayout.parameters.IlvLinkClipProvider;
import ilog.views.composer.graphlayout.parameters.IlvLinkConnectionBoxProvider;
import ilog.views.composer.graphlayout.parameters.IlvNodeBoxProvider;
import ilog.views.composer.graphlayout.parameters.IlvNodeSideFilterProvider;
import ilog.views.composer.graphlayout.parameters.IlvProviderControlBlock;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.graphlayout.GraphLayoutParameterEvent;
import ilog.views.graphlayout.GraphLayoutParameterEventListener;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvGrapherAdapter;
import ilog.views.graphlayout.multiple.IlvMultipleLayout;

/**
 * A description of a layout configuration.
 * A layout description holds a node layout and an optional link layout,
 * combined in a multiple layout.
 */
public final class LayoutDescription
    implements GraphLayoutParameterEventListener {

    private GraphLayoutGrapherExtension _extension;
    private IlvMultipleLayout _multipleLayout;
    private String       _command;    // the command used to access layout descr.
    private String       _longName;   // the long (menu) name of the layout descr.
    private String       _shortName;  // the short (toolbar) name of the layout descr.
    private boolean      _autoLayout; // the initial state of auto-layout
    private boolean      _activated = false;

    private boolean      _oldAutoGraphLayout;
    private boolean      _oldAutoLinkLayout;

    /**
     * Constructs a new LayoutDescription.
     * @param layout the graph layout for nodes (must not be null)
     * @param command the command associated with this layout description
     * @param longName a long (menu) name for the description.
     * @param shortName a short (toolbar) name for the description.
     * @param linkLayout the graph layout for links (if not null)
     * @param autoLayout the initial state of auto-layout for this layout description.
     */
    public LayoutDescription(
                    IlvGraphLayout    layout,
                    String           command,
                    String           longName,
                    String           shortName,
                    IlvGraphLayout    linkLayout,
                    boolean          autoLayout ) {

        // Only the node layout is required; the link layout may be null, in which case the
        // multiple layout has no second sub-layout.
        if (layout == null) throw new IllegalArgumentException("No layout");
        // Command and names are interned; a null command or name throws NullPointerException here.
        _command     = command.intern();
        _longName    = longName.intern();
        _shortName   = shortName.intern();
        _autoLayout  = autoLayout;
        // The label layout slot is left null; setSubLayouts may later copy one in.
        _multipleLayout = new IlvMultipleLayout(layout, linkLayout, null);
    }

    /**
     * Attach the layouts to the graph model
     */
    public void attachLayouts(IlvGraphModel gm)
    {
	if (_multipleLayout != null) {
	    _multipleLayout.attach(gm);
	}
    }

    /**
     * Activates the layout description.
     */
    public void activate() {
        // Activation is idempotent, so listeners and handlers are never registered twice on the
        // same layout.
        if (_activated)
            return;

        IlvGraphLayout layout;
        layout = getGraphLayout();
	if (layout != null) {
	    layout.setAutoLayout(_autoLayout);
	    layout.addGraphLayoutParameterEventListener(this);
	    // Requires setExtension to have been called first, otherwise this throws
	    // NullPointerException.
	    layout.setAutoLayoutHandler(_extension.getPerformer());
	}

	layout = getLinkLayout();
	if (layout != null) {
	    // The link layout gets the same stored auto-layout state as the node layout, so both start
	    // in step.
	    layout.setAutoLayout(_autoLayout);
	    layout.addGraphLayoutParameterEventListener(this);
	    layout.setAutoLayoutHandler(_extension.getPerformer());
	}

        _activated = true;
    }

    /**
     * Deactivates the layout description.
     */
    public void deactivate() {
        if (!_activated)
            return;

        IlvGraphLayout layout;
	layout = getGraphLayout();
	if (layout != null) {
	    // Only the node layout's state is remembered; activate later applies it to both
	    // sub-layouts.
	    _autoLayout = layout.isAutoLayout();
	    layout.removeGraphLayoutParameterEventListener(this);
	    // Inactive descriptions keep auto-layout off so that only the current description reacts
	    // to graph changes.
	    layout.setAutoLayout(false);
	    layout.setAutoLayoutHandler(null);
	}

	layout = getLinkLayout();
	if (layout != null) {
	    layout.removeGraphLayoutParameterEventListener(this);
	    layout.setAutoLayout(false);
	    layout.setAutoLayoutHandler(null);
	}

        _activated = false;
    }

    /**
     * Returns the associated IlvMultipleLayout
     */
    public IlvMultipleLayout getMultipleLayout() {
	return _multipleLayout;
    }

    /**
     * Returns the first sub layout
     */
    public IlvGraphLayout getGraphLayout() {
	return _multipleLayout.getFirstGraphLayout();
    }

    /**
     * Returns the second sub layout
     */
    public IlvGraphLayout getLinkLayout() {
	return _multipleLayout.getSecondGraphLayout();
    }

    /**
     * Returns the command.
     */
    public String getCommand() {
        return _command;
    }

    /**
     * Returns the long name.
     */
    public String getLongName() {
        return _longName;
    }

    /**
     * Returns the short name.
     */
    public String getShortName() {
        return _shortName;
    }



    /**
     * Sets the associated extension.
     */
    void setExtension(GraphLayoutGrapherExtension extension) {
	_extension = extension;
    }

    /**
     * Init or change sub-layouts of a layout description.
     */
    void setSubLayouts(IlvMultipleLayout multipleLayout)
    {
	IlvMultipleLayout multipleLayout2 = getMultipleLayout();
	// Sub-layouts may only be swapped between multiple layouts attached to the same graph model.
	if (multipleLayout.getGraphModel() != multipleLayout2.getGraphModel()) {
	    throw new RuntimeException(
		"Inconsistency in graph models\n" +
		multipleLayout.getGraphModel() + " is not the same as " +
		multipleLayout2.getGraphModel());
	}
	multipleLayout2.setFirstGraphLayout(multipleLayout.getFirstGraphLayout());
	multipleLayout2.setSecondGraphLayout(multipleLayout.getSecondGraphLayout());
	multipleLayout2.setLabelLayout(multipleLayout.getLabelLayout());

	if (multipleLayout.getFirstGraphLayout() != null) {
	    // The incoming node layout's auto-layout state is kept as the stored state and then
	    // switched off, leaving this description as if deactivated; activate restores it.
	    _autoLayout = multipleLayout.getFirstGraphLayout().isAutoLayout();
            multipleLayout.getFirstGraphLayout().setAutoLayout(false);
        }
	if (multipleLayout.getSecondGraphLayout() != null) {
	    multipleLayout.getSecondGraphLayout().setAutoLayout(false);
        }
    }


    /**
     *  This boolean is meant for preventing recursive calls when
     *  it is detected that the link layout and node layout have
     *  a different state of autolayout, and need to be updated.
     */
    private boolean _duringParametersUpToDate = false;

    /**
     * Deal with auto-layout modification.
     * If there are links sub layout, and it is different from nodes sub layout,
     * set its auto-layout state to the same value.
     */
    public void parametersUpToDate(
	GraphLayoutParameterEvent
	event) {
        // Set while the link layout is being synchronised below, whose own parameter event would
        // otherwise re-enter here.
        if (_duringParametersUpToDate)
            return;
        // Only events reporting that parameters changed are handled.
        if (event.isParametersUpToDate())
            return;

        IlvGraphLayout gl = getGraphLayout();
        IlvGraphLayout linkLayout = getLinkLayout();
	// When the same layout object serves as both sub-layouts there is nothing to synchronise.
	if (gl != null
	   && linkLayout != null
	   && gl != linkLayout
	   && gl.isAutoLayout() != linkLayout.isAutoLayout()) {
	    _duringParametersUpToDate = true;
	    try {
		linkLayout.setAutoLayout(gl.isAutoLayout());
	    } finally {
		_duringParametersUpToDate = false;
	    }
	}

        // Any parameter change marks the document as needing saving, whether or not
        // synchronisation took place.
        _extension.notifyNeedsSaving();
    }

    /**
     * Saves layout parameters and provider data before the document is written.
     */
    public void beforeWrite(IlvDocument document,
	IlvProviderControlBlock ctrlBlock,
	boolean saveLayout,
	boolean saveDefaults,
	boolean isCurrentLayoutDescription) {

	IlvGraphLayout graphlayout = getGraphLayout();
	IlvGraphLayout linklayout = getLinkLayout();


	if (graphlayout != null) {
	    // The live states are kept so afterWrite can put them back; an inactive description writes
	    // its stored state instead of the forced-off one.
	    _oldAutoGraphLayout = graphlayout.isAutoLayout();
	    if (!_activated)
		graphlayout.setAutoLayout(_autoLayout);
	}
	if (linklayout != null) {
	    _oldAutoLinkLayout = linklayout.isAutoLayout();
	    if (!_activated) {
		linklayout.setAutoLayout(_autoLayout);
	    }
	}

	if (saveLayout) {
	    IlvGraphModel model = getMultipleLayout().getGraphModel();
	    if (model instanceof IlvGrapherAdapter) {
		IlvGrapherAdapter adapter = (IlvGrapherAdapter)model;
		// Fallback prefix used when there is no node layout, giving link prefix "LINK1".
		String id = "A$1";
		if (graphlayout != null) {
		    id = adapter.saveParametersToNamedProperties(graphlayout,
							      saveDefaults);
		    if (isCurrentLayoutDescription) {// we should update prefix
			adapter.setPreferredLayoutPropertyPrefix(id);
		    }
		}
		if (linklayout != null) {
		    String linkPrefix;
		    // The link prefix reuses the suffix after the last '$' of the node prefix; for "A$3"
		    // it is "LINK3". With no '$', index is -1 and the whole id becomes the suffix.
		    int index = id.lastIndexOf('$');
		    linkPrefix = "LINK"+id.substring(index+1, id.length());
		    adapter.saveParametersToNamedProperties(linklayout, linkPrefix, saveDefaults);
		}
	    }
	}
	// handle providers..

	IlvLinkConnectionBoxProvider linkConnectionBoxProvider =
	    ctrlBlock.getLinkConnectionBoxProvider();
	// Provider data is keyed by the command for the node layout and "Link$" plus the command for
	// the link layout; afterWrite and afterRead must use the same keys. The link layout may be
	// null here.
	linkConnectionBoxProvider.beforeWrite(getGraphLayout(),
					      getCommand());

	linkConnectionBoxProvider.beforeWrite(getLinkLayout(),
	    "Link$"+getCommand());

	IlvLinkClipProvider linkClipProvider =
	    ctrlBlock.getLinkClipProvider();
	linkClipProvider.beforeWrite(getGraphLayout(),
				     getCommand());

	linkClipProvider.beforeWrite(getLinkLayout(), "Link$"+getCommand());

	IlvNodeBoxProvider nodeBoxProvider =
	    ctrlBlock.getNodeBoxProvider();
	nodeBoxProvider.beforeWrite(getGraphLayout(),
				    getCommand());

	nodeBoxProvider.beforeWrite(getLinkLayout(),
				    "Link$"+getCommand());

	IlvNodeSideFilterProvider nodeSideFilterProvider =
	    ctrlBlock.getNodeSideFilterProvider();
	nodeSideFilterProvider.beforeWrite(getGraphLayout(),
					   getCommand());
	nodeSideFilterProvider.beforeWrite(getLinkLayout(),
	   "Link$"+getCommand());

    }

    /**
     * Restores auto-layout states and provider data after the document is written.
     */
    public void afterWrite(IlvDocument document,
	IlvProviderControlBlock ctrlBlock) {
	IlvGraphLayout graphlayout = getGraphLayout();
	IlvGraphLayout linklayout = getLinkLayout();

	// Restores exactly the states saved in beforeWrite, so the two calls must be paired on the
	// same description.
	if (graphlayout != null)
	    graphlayout.setAutoLayout(_oldAutoGraphLayout);
	if (linklayout != null)
	    linklayout.setAutoLayout(_oldAutoLinkLayout);

	// handle providers..

	IlvLinkConnectionBoxProvider linkConnectionBoxProvider =
	    ctrlBlock.getLinkConnectionBoxProvider();
	linkConnectionBoxProvider.afterWrite(getGraphLayout(),
					     getCommand());

	linkConnectionBoxProvider.afterWrite(getLinkLayout(), "Link$"+getCommand());

	IlvLinkClipProvider linkClipProvider =
	    ctrlBlock.getLinkClipProvider();
	linkClipProvider.afterWrite(getGraphLayout(),
				    getCommand());

	linkClipProvider.afterWrite(getLinkLayout(), "Link$"+getCommand());

	IlvNodeBoxProvider nodeBoxProvider =
	    ctrlBlock.getNodeBoxProvider();
	nodeBoxProvider.afterWrite(getGraphLayout(),
				   getCommand());

	nodeBoxProvider.afterWrite(getLinkLayout(), "Link$"+getCommand());


	IlvNodeSideFilterProvider nodeSideFilterProvider =
	    ctrlBlock.getNodeSideFilterProvider();
	nodeSideFilterProvider.afterWrite(getGraphLayout(), getCommand());
	nodeSideFilterProvider.afterWrite(getLinkLayout(), "Link$"+getCommand());

    }


    // read all properties associated to this layout description's layout
    public boolean afterRead(IlvDocument document,
	IlvProviderControlBlock ctrlBlock) {
	// True only when the node layout's saved prefix matches the adapter's preferred prefix, i.e.
	// this was the current description when written.
	boolean result = false;

	boolean needMarkLayoutData = false;

	IlvGraphLayout graphlayout = getGraphLayout();
	IlvGraphLayout linklayout = getLinkLayout();
	IlvGraphModel model = getMultipleLayout().getGraphModel();

	String id = null;
	if (model instanceof IlvGrapherAdapter) {
	    IlvGrapherAdapter adapter = (IlvGrapherAdapter)model;
	    if (graphlayout != null) {
		id = adapter.getLayoutPropertyPrefix(graphlayout);

		String preferredId = adapter.getPreferredLayoutPropertyPrefix();
		if (preferredId != null && id != null &&
		    preferredId.equals(id)) {
		    result = true;
		}

		if (adapter.loadParametersFromNamedProperties(graphlayout)) {
		    needMarkLayoutData = true;
		}
	    }

	    // The link prefix is derived from the node prefix the same way as in beforeWrite; without
	    // a node prefix the link parameters are not loaded.
	    if (id != null && linklayout != null) {
		String linkPrefix;
		int index = id.lastIndexOf('$');
		linkPrefix = "LINK"+id.substring(index+1, id.length());
		if (adapter.loadParametersFromNamedProperties(
		    linklayout, linkPrefix)) {
		    needMarkLayoutData = true;
		}
	    }
	}

	// Parameters loaded from the file may switch auto-layout on; an inactive description stores
	// that state and switches it off again so it stays passive.
	if (!_activated) {
	    if (graphlayout != null) {
		_autoLayout = graphlayout.isAutoLayout();
		graphlayout.setAutoLayout(false);
	    }
	    if (linklayout != null)
		linklayout.setAutoLayout(false);
	}

	// read providers..
	IlvLinkConnectionBoxProvider linkConnectionBoxProvider =
	    ctrlBlock.getLinkConnectionBoxProvider();
	if (linkConnectionBoxProvider.afterRead(getGraphLayout(),
	    getCommand())) {
	    needMarkLayoutData = true;
	}
	if (linkConnectionBoxProvider.afterRead(getLinkLayout(),
	    "Link$"+getCommand())) {
	    needMarkLayoutData = true;
	}

	IlvLinkClipProvider linkClipProvider =
	    ctrlBlock.getLinkClipProvider();
	if (linkClipProvider.afterRead(getGraphLayout(),
	    getCommand())) {
	    needMarkLayoutData = true;
	}
	if (linkClipProvider.afterRead(getLinkLayout(),
	    "Link$"+getCommand())) {
	    needMarkLayoutData = true;
	}

	IlvNodeBoxProvider nodeBoxProvider =
	    ctrlBlock.getNodeBoxProvider();

	if (nodeBoxProvider.afterRead(getGraphLayout(),
	    getCommand())) {
	    needMarkLayoutData = true;
	}
	if (nodeBoxProvider.afterRead(getLinkLayout(),
	    "Link$"+getCommand())) {
	    needMarkLayoutData = true;
	}

	IlvNodeSideFilterProvider nodeSideFilterProvider =
	    ctrlBlock.getNodeSideFilterProvider();
	if (nodeSideFilterProvider.afterRead(getGraphLayout(),
	    getCommand())) {
	    needMarkLayoutData = true;
	}
	if (nodeSideFilterProvider.afterRead(getLinkLayout(),
	    "Link$"+getCommand())) {
	    needMarkLayoutData = true;
	}

	// The document is marked only when at least one load from parameters or providers reported a
	// change.
	if (needMarkLayoutData) {
            Utilities.MarkLayoutData(document);
	}

	return result;
    }

}
