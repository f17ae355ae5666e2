package ilog.views.composer.graphlayout;

import ilog.views.appframe.docview.IlvDocument;
import ilog.views.composer.graphlayout.parameters.IlvBusPanelSet;
import ilog.views.composer.graphlayout.parameters.IlvCircularPanelSet;
import ilog.views.composer.graphlayout.parameters.IlvGridPanelSet;
import ilog.views.composer.graphlayout.parameters.IlvHierarchicalPanelSet;
import ilog.views.composer.graphlayout.parameters.IlvLinkPanelSet;
import ilog.views.composer.graphlayout.parameters.IlvMeshPanelSet;
import ilog.views.composer.graphlayout.parameters.IlvProviderControlBlock;
import ilog.views.composer.graphlayout.parameters.IlvTreePanelSet;
import ilog.views.composer.graphlayout.parameters.IlvUniformPanelSet;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.bus.IlvBusLayout;
import ilog.views.graphlayout.circular.IlvCircularLayout;
import ilog.views.graphlayout.grid.IlvGridLayout;
import ilog.views.graphlayout.hierarchical.IlvHierarchicalLayout;
import ilog.views.graphlayout.link.IlvLinkLayout;
import ilog.views.graphlayout.random.IlvRandomLayout;
import ilog.views.graphlayout.topologicalmesh.IlvTopologicalMeshLayout;
import ilog.views.graphlayout.tree.IlvTreeLayout;
import ilog.views.graphlayout.uniformlengthedges.IlvUniformLengthEdgesLayout;

import java.util.Vector;

/**
 * A set of layout descriptions
 */
public final class LayoutDescriptionSet extends Vector<LayoutDescription> {

 
	private static final long serialVersionUID = 7L;

/**
     * Construct a set of layout descriptions.
     * The default layout configurations are added to the list:
     * <ul>
     * <li>Random: the random layout.</li>
     * <li>Mesh: topological mesh.</li>
     * <li>ULE: uniform length edges.</li>
     * <li>Tree: tree layout.</li>
     * <li>Hierarchical: hierarchical layout.</li>
     * <li>Bus: bus layout.</li>
     * <li>Circular: circular layout.</li>
     * <li>Link: link layout.</li>
     * <li>Grid: grid layout.</li>
     * </ul>
     * The first one becomes the current, activated description.
     * @param extension the associated extension
     */
    public LayoutDescriptionSet(GraphLayoutGrapherExtension extension) {

        // A single link layout instance is shared as the second sub-layout of Tree, Hierarchical
        // and Bus, so parameter changes to it affect all three.
        IlvLinkLayout intergraphLinkLayout = new IlvLinkLayout();
        intergraphLinkLayout.setInterGraphLinksMode(true);
        intergraphLinkLayout.setCombinedInterGraphLinksMode(false);
        // Starts passive; activate sets its auto-layout state from whichever description is
        // current.
        intergraphLinkLayout.setAutoLayout(false);

        
        GraphLayoutExtension mainExtension = extension.getMainExtension();

        // random layout description
        addElement(new LayoutDescription(
            new IlvRandomLayout(),
            "Random",
            extension.getMessage("glplugin.action.random.long"),
            extension.getMessage("glplugin.action.random.short"),
            null,
            false));

        // mesh layout description
        IlvMeshPanelSet.Alloc(mainExtension, "Mesh");
        addElement(new LayoutDescription(
            new IlvTopologicalMeshLayout(),
            "Mesh",
            extension.getMessage("glplugin.action.mesh.long"),
            extension.getMessage("glplugin.action.mesh.short"),
            null,
            false));

        // ule layout description
        IlvUniformPanelSet.Alloc(mainExtension, "ULE");
        addElement(new LayoutDescription(
            setDefaults(new IlvUniformLengthEdgesLayout()),
            "ULE",
            extension.getMessage("glplugin.action.ule.long"),
            extension.getMessage("glplugin.action.ule.short"),
            null,
            false));

        // tree layout description
        IlvTreePanelSet.Alloc(mainExtension, "Tree");
        addElement(new LayoutDescription(
            new IlvTreeLayout(),
            "Tree",
            extension.getMessage("glplugin.action.tree.long"),
            extension.getMessage("glplugin.action.tree.short"),
            intergraphLinkLayout,
            false));

        // hierarchical layout description
        IlvHierarchicalPanelSet.Alloc(mainExtension,
            "Hierarchical");
        addElement(new LayoutDescription(
            new IlvHierarchicalLayout(),
            "Hierarchical",
            extension.getMessage("glplugin.action.hierarchical.long"),
            extension.getMessage("glplugin.action.hierarchical.short"),
            intergraphLinkLayout,
            false));

        // bus layout
        IlvBusPanelSet.Alloc(mainExtension, "Bus");
        LayoutDescription busDescription = new LayoutDescription(
            new IlvBusLayout(),
            "Bus",
            extension.getMessage("glplugin.action.bus.long"),
            extension.getMessage("glplugin.action.bus.short"),
            intergraphLinkLayout,
            false);
        addElement(busDescription);

        // circular layout
        IlvCircularPanelSet.Alloc(mainExtension,
            "Circular");
        LayoutDescription circularDescription = new LayoutDescription(
            new IlvCircularLayout(),
            "Circular",
            extension.getMessage("glplugin.action.circular.long"),
            extension.getMessage("glplugin.action.circular.short"),
            null,
            false);
        addElement(circularDescription);

        // link layout
        IlvLinkPanelSet.Alloc(mainExtension,
            "Link");
        LayoutDescription linkDescription = new LayoutDescription(
            setDefaults(new IlvLinkLayout()),
            "Link",
            extension.getMessage("glplugin.action.link.long"),
            extension.getMessage("glplugin.action.link.short"),
            null,
            true);
        addElement(linkDescription);

        // grid layout
        IlvGridPanelSet.Alloc(mainExtension, "Grid");
        addElement(new LayoutDescription(
            new IlvGridLayout(),
            "Grid",
            extension.getMessage("glplugin.action.grid.long"),
            extension.getMessage("glplugin.action.grid.short"),
            null,
            false));

	

        // Extensions must be set before activate, which reads the performer from the extension.
        for (int i = 0; i < this.size(); i++)
            elementAt(i).setExtension(extension);

        // The set is never empty here, so the Random description becomes current.
        _currentDescription = elementAt(0);
	
        _currentDescription.activate();
    }


    /**
     * Attach the layouts to the graph model
     */
    public void attachLayouts(IlvGraphModel gm)
    {
	int n = this.size();
	for (int i = 0; i < n; i++) {
	    LayoutDescription layoutDescription = elementAt(i);
	    if (layoutDescription != null)
		layoutDescription.attachLayouts(gm);
	}
    }

    // sets some default values for several layouts.
    private IlvGraphLayout setDefaults(IlvUniformLengthEdgesLayout ule) {
        ule.setRespectNodeSizes(true);
        ule.setPreferredLinksLength(30);
        return ule;
    }
    private IlvGraphLayout setDefaults(IlvLinkLayout link) {
        return link;
    }

    // the current layout description
    private LayoutDescription _currentDescription;
    LayoutDescription getCurrentLayoutDescription() {
        return _currentDescription;
    }


    /**
     * Changes the current active layout description.
     * The previous one is deactivated and the new one activated.
     *
     * @param description the new active layout description.
     */
    void setCurrentLayoutDescription (LayoutDescription description)
    {
        // Re-selecting the current description does nothing; a null description deactivates the
        // current one and leaves none active.
        if ( _currentDescription != description) {

            if (_currentDescription != null) {
                _currentDescription.deactivate();
            }

            _currentDescription = description;

            if (_currentDescription != null) {
                _currentDescription.activate();
            }
        }
    }
    
    void setCurrentLayoutDescription(String command) {
        setCurrentLayoutDescription(getLayoutDescription(command));
    }
    
    /**
     * Returns the layout description associated with the provided command.
     * The command must have been attributed when creating the layout
     * description.
     */
    public LayoutDescription getLayoutDescription(String command) {
        // A null command yields null, but an unknown command throws.
        if (command == null) {
            return null;
        }
        int n = this.size();
        for (int i = 0; i < n; i++) {
            LayoutDescription layoutDescription = elementAt(i);
            if (layoutDescription.getCommand().equals(command))
                return layoutDescription;
        }
	throw new RuntimeException("Layout Description not found: "+command);
    }

    /**
     * Returns a layout description corresponding to a class.
     *
     */
    public LayoutDescription getLayoutDescription(Class<?> c) {
        if (c == null) {
            return null;
        }
        int n = this.size();
        for (int i = 0; i < n; i++) {
            LayoutDescription layoutDescription = elementAt(i);
            // Matches the exact class only; a subclass of a layout class is not found and causes
            // an exception.
            if (layoutDescription.getGraphLayout().getClass() == c)
                return layoutDescription;
        }
	throw new RuntimeException("Layout Description not found: "+c.getName());
    }

    /**
     * Call methods on layout description before writting
     */
    public void beforeWrite(IlvDocument document,
        GraphLayoutExtension extension) {

	IlvProviderControlBlock ctrlBlock = extension.getProviderControlBlock();

	boolean saveDefaults = extension.isSaveDefaultsToFile();
	// Modes: 0 saves every description, 1 the current one with parameters, 2 the current one with
	// providers only; any other value writes nothing.
	switch (extension.getSaveMode()) {
	case 0: { // all layout descriptions
            int n = size();
            for (int i = 0; i < n; i++) {
		LayoutDescription layoutDescription = elementAt(i);
		layoutDescription.beforeWrite(document,
					      ctrlBlock,
					      true, // need save
					      saveDefaults,
					      layoutDescription == _currentDescription
		    ); // pass last or	    current
	    }
	    break;
	}
	case 1: // current description, with its parameters
	    _currentDescription.beforeWrite(document,
					    ctrlBlock, true,
		saveDefaults,
		true); // last -> current
	    break;
	case 2: // current description, without its parameters
	    _currentDescription.beforeWrite(document,
					    ctrlBlock, false,
		saveDefaults, true); // last -> current
        break;
	}

    }


    /**
     * Call to restore properties after writting
     */
    public void afterWrite(IlvDocument document,
        GraphLayoutExtension extension) {

	IlvProviderControlBlock ctrlBlock
	    = extension.getProviderControlBlock();

	// Must match the mode used in beforeWrite so every saved auto-layout state is restored.
	switch (extension.getSaveMode()) {
	case 0: {
	    int n = size();
	    for (int i = 0; i < n; i++) {
		LayoutDescription layoutDescription = elementAt(i);
		layoutDescription.afterWrite(document, ctrlBlock);
	    }
	    break;
	}
	case 1:
	case 2:
	    _currentDescription.afterWrite(document, ctrlBlock);
            break;
	}

    }


    /**
     * Reads layout properties after the document is read.
     * Returns the command of the preferred layout description,
     * or the given command if there is none.
     */
    public String afterRead(IlvDocument document,
        GraphLayoutExtension extension,
	String command) {

	String result = null;

	IlvProviderControlBlock ctrlBlock
	    = extension.getProviderControlBlock();

	int n = size();
	for (int i = 0; i < n; i++) {
	    LayoutDescription layoutDescription = elementAt(i);
	   // The loop keeps going after a match so every description reads its data; if several match,
	   // the last one wins.
	   if (layoutDescription.afterRead(document, ctrlBlock)) {
	       result = layoutDescription.getCommand();
	   }
	}


	if (result == null)
	    return command;
	else
	    return result;
    }


}
