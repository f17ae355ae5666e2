package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;

/**
 * A class that provides the user interface for inspecting/modifying certain
 * boolean/integer link parameters that may be different for different links.
 */
class IlvMixedLinkSelectionPanel extends IlvMixedSelectionPanel {
    /**
     * -4711 acts as the marker for a mixed, unknown or unsupported value throughout this class.
     * The default mode accessors return it, so a subclass must override them to give real values.
     */
    private static final long serialVersionUID = 7L;

    private Class<?> _layoutClass;
    private int _mixedValue;

    /**
     * Constructor of the link mixed selection panel.
     * @param panelSet the IlvLayoutPanelSet to which this belongs.
     * @param owner the owner IlvLayoutPanel of this.
     * @param title the title of the panel.
     * @param mixedLabel the label of the mixed checkbox.
     * @param localLabel the label of the local checkbox.
     * @param localItems the names of the items to select.
     * @param localValues the values corresponding to the names.
     * @param localToolTip the tooltip help text of the local information.
     * @param propertyName the name of the property in which the data is kept
     * for a corresponding non-mixed link.
     * @param layoutClass the class of layouts that support the parameter.
     * @param mixedValue the value that is used to denote the mixed status.
     */
    public IlvMixedLinkSelectionPanel(IlvLayoutPanelSet panelSet,
                                      IlvLayoutPanel owner,
                                      String title,
                                      String mixedLabel,
                                      String localLabel,
                                      String[] localItems,
                                      int[] localValues,
                                      String localToolTip,
                                      String propertyName,
                                      Class<?> layoutClass,
                                      int mixedValue) {
        super(panelSet,
              owner,
              title,
              mixedLabel,
              localLabel,
              localItems,
              localValues,
              localToolTip,
              propertyName);
        _layoutClass = layoutClass;
        _mixedValue = mixedValue;
    }

    /**
     * Sets the mode globally in a layout instance.
     * It is called by setMixed, setGlobalInfo.
     * May be overridden to define which mode to set.
     */
    protected void setGlobalMode(IlvGraphLayout layout, int mode) {}

    /**
     * Retrieves the mode currently set in a layout instance.
     * It is called by isMixed, getGlobalInfo.
     * May be overridden to define which mode to retrieve.
     * @return -4711 by default.
     */
    protected int getGlobalMode(IlvGraphLayout layout) { return -4711; }

    /**
     * Sets the mode for a link in a layout instance.
     * May be overridden to define which mode to set.
     */
    protected void setLocalMode(IlvGraphLayout layout,
                                IlvGraphic g,
                                int mode) {
    }

    /**
     * Retrieves the mode currently set for a link in a layout instance.
     * It is called by getInfo.
     * May be overridden to define which mode to retrieve.
     * @return the mode currently set for the link.
     */
    protected int getLocalMode(IlvGraphLayout layout, IlvGraphic g) {
        return -4711;
    }

    /**
     * Sets the mixed status for a layout of the supported class.
     * It is called when the mixed checkbox has been selected.
     */
    protected void setMixed(IlvGraphLayout layout) {
        // Layouts that are not of the supported class are ignored, so a mixed selection across
        // layout types leaves them unchanged.
        if (_layoutClass.isInstance(layout))
            setGlobalMode(layout, _mixedValue);
    }

    /**
     * Returns true if the global mode of the layout is the mixed value.
     */
    protected boolean isMixed(IlvGraphLayout layout) {
        if (_layoutClass.isInstance(layout))
            return getGlobalMode(layout) == _mixedValue;
        return false;
    }

    /**
     * Sets the global mode for a layout instance when the local mode is
     * not mixed.
     * It is called when links that have the same value for the mode are
     * selected simultaneously.
     */
    protected void setGlobalInfo(IlvGraphLayout layout, int info) {
        // The -4711 marker is never written as a global mode; passing it leaves the layout as it
        // was.
        if (_layoutClass.isInstance(layout) && (info != -4711 /*mixed*/))
            setGlobalMode(layout, info);
    }

    /**
     * Gets the current global value of the mode.
     * It is called when links that have the same value for the mode are
     * selected simultaneously.
     */
    protected int getGlobalInfo(IlvGraphLayout layout) {
        if (_layoutClass.isInstance(layout)) {
            return getGlobalMode(layout);
        }
        return -4711;
    }

    /**
     * Sets the mode locally.
     */
    protected void setInfo(IlvGraphic g, int info) {
        // Only links that are inspected and whose layout is of the supported class are changed;
        // anything else is silently ignored.
        if (!_panelSet.isInspectedLink(g))
            return;
        IlvGraphLayout layout = _panelSet.getLayoutOfNodeOrLink(g);
        if (!_layoutClass.isInstance(layout))
            return;
        setLocalMode(layout, g, info);
    }

    /**
     * Returns the current mode of the link.
     */
    protected int getInfo(IlvGraphic g) {
        // Links that are not inspected, or whose layout is of another class, report -4711, the
        // same marker used for mixed.
        if (!_panelSet.isInspectedLink(g))
            return -4711;
        IlvGraphLayout layout = _panelSet.getLayoutOfNodeOrLink(g);
        if (!_layoutClass.isInstance(layout))
            return -4711;
        return getLocalMode(layout, g);
    }
}
