package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;

/**
 * A
 * {@link ilog.views.composer.graphlayout.parameters.IlvMixedSelectionPanel}
 * whose global and local values are the modes of the nodes of layouts of a
 * given layout class.
 */
class IlvMixedNodeSelectionPanel extends IlvMixedSelectionPanel {
    private static final long serialVersionUID = 7L;

    /**
     * Every hook below acts only on layouts of this class. Other layouts are ignored: setters do
     * nothing, getters return INVALID, and isMixed returns false.
     */
    private Class<?> _layoutClass;
    /**
     * The global mode value that stands for "mixed". isMixed compares the layout's global mode
     * with it, and setMixed writes it.
     */
    private int      _mixedValue;

    /**
     * Constructor.
     * @param panelSet  The layout panel set that owns this panel
     * @param owner  The layout panel that owns this panel
     * @param title  This panel's title
     * @param mixedLabel  The JLabel text that will be associated with the
     *                    mixed check box.
     * @param localLabel  The JLabel text that will be associated with the node
     *                    selection combo box.
     * @param localItems The name of the items to display in the combo box for
     *                   the current selection or current node.
     * @param localValues The values associated to the items specified in
     *                    parameter <code>localItems</code>.
     * @param localToolTip The tooltip to associate with the combo box that is
     *                     used for a single node.
     * @param propertyName The name of the related property if it is used in the
     *                     Composer's property sheet.
     * @param layoutClass  The layout class that has to be considered
     * @param mixedValue   The global mode value that indicates a "mixed" mode
     */
    public IlvMixedNodeSelectionPanel(IlvLayoutPanelSet panelSet,
	    IlvLayoutPanel owner,
            String title,
	    String mixedLabel,
	    String localLabel,
	    String[] localItems,
	    int[] localValues,
	    String localToolTip,
	    String propertyName,
            Class<?> layoutClass,
            int mixedValue)
    {
	super(panelSet, owner, title, mixedLabel, localLabel, localItems,
              localValues, localToolTip, propertyName);
        _layoutClass = layoutClass;
        _mixedValue = mixedValue;
    }

    /**
     * May be overridden if necessary.
     * @param layout
     * @param value New value
     */
    protected void setGlobalMode(IlvGraphLayout layout, int value)
    {
    }

    /**
     * Must be overridden to return the global property value.
     * @param layout
     */
    protected int getGlobalMode(IlvGraphLayout layout)
    {
        // Returning INVALID makes getGlobalInfo save INVALID when mixed mode is switched on, so
        // setGlobalInfo later restores nothing.
        return INVALID;
    }

    /**
     * May be overridden if necessary.
     * @param layout
     * @param obj
     * @param value
     */
    protected void setLocalMode(IlvGraphLayout layout,
                                IlvGraphic obj, int value)
    {
    }

    /**
     * Must be overridden to return the property value of a node.
     * @param layout
     * @param g
     */
    protected int getLocalMode(IlvGraphLayout layout,
                                               IlvGraphic g)
    {
        return INVALID;
    }

    protected void setMixed(IlvGraphLayout layout)
    {
        if (_layoutClass.isInstance(layout)) {
            // This runs after the superclass has saved the current global mode, so the saved value
            // is the pre-mixed one.
            setGlobalMode(layout, _mixedValue);
        }
    }

    protected boolean isMixed(IlvGraphLayout layout)
    {
        if (_layoutClass.isInstance(layout)) {
            return (getGlobalMode(layout) == _mixedValue);
        } else {
            return false;
        }
    }

    /**
     * A saved INVALID, for example from a layout whose global mode was never read, is never
     * written back as a mode.
     */
    protected void setGlobalInfo(IlvGraphLayout layout, int infoValue)
    {
        // Don't change the value if the new value is not valid
        if (_layoutClass.isInstance(layout) && infoValue != INVALID) {
            setGlobalMode(layout, infoValue);
        }
    }

    protected int getGlobalInfo(IlvGraphLayout layout)
    {
        if (_layoutClass.isInstance(layout)) {
            return getGlobalMode(layout);
        } else {
            return INVALID;
        }
    }

    protected int getInfo(IlvGraphic g)
    {
        // Graphics that are not inspected nodes give INVALID, so updateAllInfo leaves them out of
        // the combined value.
        if (!_panelSet.isInspectedNode(g)) {
            return INVALID;
        }
        // If g is a node, get its layout. If g is a link, get the same layout
        // as if g is one of its end points.
        IlvGraphLayout layout = _panelSet.getLayoutOfNodeOrLink(g);
        if (!_layoutClass.isInstance(layout)) {
            return INVALID;
        }
        return getLocalMode(layout, g);
    }

    protected void setInfo(IlvGraphic g, int infoValue)
    {
        // Graphics outside the inspected nodes, or whose layout is of another class, are left
        // unchanged without notice.
        if (!_panelSet.isInspectedNode(g)) {
            return;
        }
        IlvGraphLayout layout = _panelSet.getLayoutOfNodeOrLink(g);
        if (!_layoutClass.isInstance(layout)) {
            return;
        }
        setLocalMode(layout, g, infoValue);
    }
}
