/*
 * A manager document whose manager is a grapher, adding commands to select all nodes, select all
 * links and turn selected objects into nodes. createManager supplies the grapher that getGrapher
 * relies on through its cast, and registerMappings binds each command name to the method of the
 * same purpose after the inherited bindings.
 */
package ilog.views.composer.docview;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.appframe.event.IlvMessageMapper;
import ilog.views.composer.util.IlvManagerUtil;

/**
 * Implements a document geared toward the editing of graphs.
 * <p>This class holds an IlvGrapher as its document manager.
 *
 */
public class IlvGrapherDocument extends IlvManagerDocument {
    
    @Override
	protected IlvManager createManager(Object userArg) {
        // getGrapher casts the manager to IlvGrapher, so this override must keep returning a
        // grapher.
        return new IlvGrapher(0);
    }
    
    public final IlvGrapher getGrapher() {
        return (IlvGrapher) super.getManager();
    }
    
    @Override
	protected void registerMappings(IlvMessageMapper msgMapper) {
        // Inherited command bindings are registered first; these three are added on top.
        super.registerMappings(msgMapper);
        // Method names are given as strings, so renaming selectAllNodes, selectAllLinks or
        // convertNodes requires changing these strings too.
        msgMapper.registerActionMethod(SELECT_NODES_CMD, "selectAllNodes");
        msgMapper.registerActionMethod(SELECT_LINKS_CMD, "selectAllLinks");
        msgMapper.registerActionMethod(CONVERT_NODE_CMD, "convertNodes");
    }
    
    public void selectAllNodes() {
        IlvManagerUtil.selectAllNodes(getGrapher(),
                                getActiveManagerView(),
                                true);
    }
    
    public void selectAllLinks() {
        IlvManagerUtil.selectAllLinks(getGrapher(),
                                getActiveManagerView(),
                                true);
    }
    
    public void convertNodes() {
        IlvGraphicEnumeration en = getManager().getSelectedObjects(true);
        while (en.hasMoreElements()) {
            IlvGraphic obj = (IlvGraphic) en.nextElement();
            ((IlvGrapher)obj.getGraphicBag()).makeNode(obj);
        }
    }
    
    public boolean isGraphLayoutAllowed() {
        return true;
    }

    private static final String SELECT_NODES_CMD = "SelectNodes";
    private static final String SELECT_LINKS_CMD = "SelectLinks";
    private static final String CONVERT_NODE_CMD = "ConvertNode";
}
