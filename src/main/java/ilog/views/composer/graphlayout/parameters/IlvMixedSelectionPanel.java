package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.JComfortPanel;
import ilog.views.composer.graphlayout.util.JThreeStateCheckBox;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.graphlayout.IlvGraphLayout;

import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * A common superclass for different GUI Panels used by several Layout
 * edition panels. It helps to display a combo box that have the following
 * particularities:
 * <ul>
 * <li>The combo box is used either to display and set the property values for
 * all layouts (common to all the nodes) or for individual nodes depending of
 * the fact that a single node or several nodes are selected.
 * <li>A "mixed" check box allows to switch the system between these two modes.
 * </ul>
 * The combo box allows to display and set the property values either for global
 * mode or for individual node behaviour depending on the check box value.
 * When the check box is checked, the combo box displays and sets the property
 * for the nodes that are selected (if several nodes are selected the property
 * is set on all these nodes).
 * <br>
 * When the check box is checked, the system uses the named properties of type
 * Integer to store the property values associated with each layout for the
 * global mode (unique value common to all the nodes).
 * <br>
 * When the check box changes its state from unchecked to checked, the panel
 * automatically associates a specific named property with each layout. In
 * order to create the property with the right value, the method
 * <code>getGlobalInfo(IlvGraphLayout)</code> is called for the associated
 * layout.
 * <br>
 * When the check box changes its state from checked to unchecked, the integer
 * value stored in the named property of each layout is applied again to the
 * layout with the <code>setGlobalInfo</code> method call.
 */
class IlvMixedSelectionPanel extends JComfortPanel
{
    private static final long serialVersionUID = 7L;
    
    /**
     * Sentinel meaning "no value" or "values differ". It must not equal any entry of localValues
     * or any real mode, or that value would be treated as missing.
     */
    protected static final int INVALID = -4711;
    protected IlvLayoutPanelSet _panelSet;
    private IlvLayoutPanel _ownerPanel;
    private int[] _localValues;
    private String[] _localItems;
    protected JThreeStateCheckBox _mixedCheckBox;
    protected JComboBox<String> _localComboBox;
    protected JLabel _localLabel;
    /**
     * -1 means no single common value. updateGUI passes it to JComboBox.setSelectedIndex, which
     * clears the selection.
     */
    private int _selectedIndex = -1;
    private boolean _somethingSelected = false;
    /**
     * Set while updateGUI changes the combo box programmatically, so the listeners ignore the
     * events this fires.
     */
    private boolean _blockRecursion = false;
    private String _propertyName;
    /**
     * Layout property key, "_Composer_" plus the property name, or plus the title if there is
     * none. It holds the global value saved when mixed mode was switched on.
     */
    private String _internalPropertyName;
    private boolean _allHaveMixedEnabled;
    private boolean _someHaveMixedEnabled;
    /**
     * The saved value common to all examined layouts, or INVALID if they differ or none has one.
     */
    private int _globalInfoBeforeMixedEnabled = INVALID;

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
     */
    public IlvMixedSelectionPanel(IlvLayoutPanelSet panelSet,
				  IlvLayoutPanel owner, String title,
				  String mixedLabel, String localLabel,
				  String[] localItems, int[] localValues,
				  String localToolTip,
				  String propertyName)
    {
	this._panelSet = panelSet;
	this._ownerPanel = owner;
	// Keys starting with "glplugin" are translated in place in the caller's array. The combo items
	// and _localItems are therefore the same strings, which setInfo(ItemEvent) relies on to map an
	// item back to its index.
	this._localItems = getInternationalizedLocalItems(panelSet, localItems);
	this._localValues = localValues;
	this._propertyName = propertyName;
	_mixedCheckBox =
	    new JThreeStateCheckBox(_panelSet.
				    getMessage("glplugin.generic.mixed"), true);
	setLayout(new GridBagLayout());
	setBorder(BorderFactory.createTitledBorder(title));
	_localLabel = new JLabel(localLabel);
	EasyGridBagConstraints.constrain(this, new JLabel(mixedLabel), 0, 0, 1,
					 1);
	EasyGridBagConstraints.constrain(this, _mixedCheckBox, 0, 1, 1, 1);
	EasyGridBagConstraints.constrain(this, _localLabel, 0, 2, 1, 1);
	EasyGridBagConstraints.constrain(this, _localComboBox = new JComboBox(),
					 0, 3, 1, 1);
	// Item i of the combo box corresponds to _localValues[i], so both arrays must have the same
	// order and length.
	for (int i = 0; i < localItems.length; i++) {
	    _localComboBox.addItem(localItems[i]);
	}
	_localComboBox.setToolTipText(localToolTip);
	_mixedCheckBox.addItemListener(new ItemListener()
	{
	    public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
		    setAllMixed(true);
		}
		if (e.getStateChange() == ItemEvent.DESELECTED) {
		    setAllMixed(false);
		}
	    }
	});
	_localComboBox.addItemListener(new ItemListener()
	{
	    public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
		    setInfo(e);
		}
	    }
	});

	if (_propertyName != null) {
	    _internalPropertyName = "_Composer_" + _propertyName;
	} else {
	    _internalPropertyName = "_Composer_" + title;
	}
	ensureBorderSize();
    }

    private static String[] getInternationalizedLocalItems
	(IlvLayoutPanelSet panelSet,String[] localItems) {
	for (int i = 0; i < localItems.length; i++) {
	    if (localItems[i].startsWith("glplugin")) {
		localItems[i] = panelSet.getMessage(localItems[i]);
	    }
	}
	return localItems;
    }

    /**
     * Updates all values and GUI on the local and global combo boxes with
     * the ("intersection of values" for the global combo box) of all the
     * selected graphics or with all the layout property values in case of a
     * global property.
     */
    public void updateAll() {
	// A null vector means all inspected layouts.
	update((Vector) null);
	updateAllInfo();
	updateGUI();
    }

    /**
     * Updates the mixed state and the stored global value from the given
     * layouts, or from all the inspected layouts if the vector is null.
     */
    public void update(Vector<IlvGraphLayout> selectedLayouts) {
	// With no layouts, the result is all = true, some = false and no saved value.
	_allHaveMixedEnabled = true;
	_someHaveMixedEnabled = false;
	_globalInfoBeforeMixedEnabled = INVALID;

	boolean first = true;
	for (Enumeration e = (selectedLayouts != null) ?
		 selectedLayouts.elements() :
		 _panelSet.getInspectedLayouts();  e.hasMoreElements();) {
	    IlvGraphLayout layout = (IlvGraphLayout) e.nextElement();
	    if (isMixed(layout)) {
		_someHaveMixedEnabled = true;
	    } else {
		_allHaveMixedEnabled = false;
	    }
	    // Only layouts holding the saved property take part. For example, saved values 2 and 2
	    // give 2, while 2 and 3 give INVALID.
	    Object prop = layout.getProperty(_internalPropertyName);
	    if (prop != null) {
		int h = ((Integer) prop).intValue();
		if (first) {
		    _globalInfoBeforeMixedEnabled = h;
		} else if (h != _globalInfoBeforeMixedEnabled) {
		    _globalInfoBeforeMixedEnabled = INVALID;
		}
		first = false;
	    }
	}
    }

    public void updateGUI() {
	if (_panelSet == null || _ownerPanel == null) {
	    return;
	}
	if (!_ownerPanel.isSelectedEditionPanel()) {
	    return;
	}

        _mixedCheckBox.setSelected(_someHaveMixedEnabled, _allHaveMixedEnabled);

	updateMixedToolTip(_allHaveMixedEnabled, _globalInfoBeforeMixedEnabled);

	// Block the GUI combo box action in order to avoid a recursivity
	_blockRecursion = true;
	_localComboBox.setSelectedIndex(_selectedIndex);
	_blockRecursion = false;
        // Per-node editing needs a selection, every layout in mixed mode, and the panel enabled.
        setLocalEnabled(_somethingSelected && _allHaveMixedEnabled && isEnabled());
    }

    private void setLocalEnabled(boolean enabled) {
        _localComboBox.setEnabled(enabled);
        _localLabel.setEnabled(enabled);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // This enables the local controls without checking selection or mixed state. The next
        // updateGUI applies those conditions again.
        setLocalEnabled(enabled);
    }

    public void updateAllInfo() {
	if (_panelSet == null || _ownerPanel == null) {
	    return;
	}
	if (!_ownerPanel.isSelectedEditionPanel()) {
	    return;
	}

	// Update the selection description
	int combinedInfoValue = INVALID;
	_somethingSelected = false;

	IlvGrapher grapher = _panelSet.getGrapherOfCurrentView();
	if (grapher != null) {
	    for (IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
		 e.hasMoreElements(); ) {
		IlvGraphic obj= e.nextElement();
		if (_panelSet.isManagedByInspectedGrapher(obj)) {
		    int infoValue = getInfo(obj);
		    if (infoValue != INVALID) {
                            if (!_somethingSelected) {
                                combinedInfoValue = infoValue;
                            } else if (combinedInfoValue != infoValue) {
                                combinedInfoValue = INVALID;
                                break;
                            }
			_somethingSelected = true;
		    }
		}
	    }
	}
	_selectedIndex = Utilities.IndexFromArray(combinedInfoValue,
						  _localValues);
    }

    /**
     * This merges one more graphic into the current state without resetting _somethingSelected, so
     * it builds on the result of an earlier updateAllInfo.
     */
    public void updateWhenSelect(IlvGraphic graphic) {
    if (_panelSet == null || _ownerPanel == null) {
        return;
    }
    if (!_ownerPanel.isSelectedEditionPanel()) {
        return;
    }
    // test whether the graphic belongs to an inspected grapher,
    // otherwise, do nothing and return
    if (!_panelSet.isManagedByInspectedGrapher(graphic)) {
        return;
    }
    int infoValue = getInfo(graphic);
    if (infoValue != INVALID) {
        int index = Utilities.IndexFromArray(infoValue, _localValues);

        if (!_somethingSelected) {
            _selectedIndex = index;
            _somethingSelected = true;
        } else {
            // Once two selected nodes disagree, the index stays -1 for the rest of the merge.
            if (index != _selectedIndex) {
                _selectedIndex = -1;
            }
        }
    }
    }

    private void setInfo(ItemEvent e) {
	if (_blockRecursion) {
	    return;
	}
	int infoValue = INVALID;
	// The item text is looked up in _localItems, so the item labels must be unique.
	int index = Utilities.IndexFromArray(e.getItem(),
					     _localItems);
	if (index >= 0) {
	    infoValue = _localValues[index];
	    IlvGrapher grapher = _panelSet.getGrapherOfCurrentView();
	    for (IlvGraphicEnumeration e1 = grapher.getSelectedObjects(true);
		 e1.hasMoreElements(); ) {
		IlvGraphic obj = e1.nextElement();
		if (_panelSet.isManagedByInspectedGrapher(obj)) {
		    setInfo(obj, infoValue);
		}
	    }
	}
	// Re-reads the nodes so the combo box shows what was actually stored.
	updateAllInfo();
	updateGUI();
    }

    private void setAllMixed(boolean flag) {
	if (_blockRecursion) {
	    return;
	}
	// Without this early return, switching on again would save the current global value, which is
	// already the mixed value, over the pre-mixed one.
	if (_allHaveMixedEnabled == flag) {
	    return;
	}
	_someHaveMixedEnabled = flag;
	_allHaveMixedEnabled = flag;
	for (Enumeration e = _panelSet.getInspectedLayouts();
	     e.hasMoreElements();) {
	    IlvGraphLayout layout = (IlvGraphLayout) e.nextElement();
	    // The saved values are restored first. updateAll then recomputes the flags from the
	    // layouts.
	    if (!flag || !isMixed(layout)) {
		setMixed(layout, flag);
	    }
	}
	if (_propertyName != null) {
	    _panelSet.getPropertySheetPanel().refreshCell(_propertyName);
	}
	updateAll();
    }

    // Stores the global property in the layout property or set the global
    // property according to the layout property.
    protected void setMixed(IlvGraphLayout layout, boolean flag)
    {
	if (layout == null) {
	    return;
	}
	// The current global value must be saved before setMixed switches the layout to mixed.
	// Otherwise the saved value would be the mixed value itself.
	if (flag) {
	    Integer prop = new Integer(getGlobalInfo(layout));
	    layout.setProperty(_internalPropertyName, prop);
	    setMixed(layout);
	} else {
	    // The property is kept after restoring, so update() still reports it as the value before
	    // mixed mode. Layouts without the property are left as they are.
	    Object prop = layout.getProperty(_internalPropertyName);
	    if (prop != null) {
		setGlobalInfo(layout, ((Integer) prop).intValue());
	    }
	}
    }

    /**
     * May be overridden if necessary.
     * @param layout
     */
    protected void setMixed(IlvGraphLayout layout)
    {
    }

    /**
     * Should be overridden if necessary.
     * @param layout
     * @return true if the layout has enabled his mixed GUI mode.
     */
    protected boolean isMixed(IlvGraphLayout layout)
    {
	return true;
    }

    /**
     * May be overridden to update the mixed check box tooltip.
     * @param isAllEnabled If the mixed session is allowed for all the selected
     *                     layouts
     * @param defaultValue The global value stored before the mixed mode was
     *                     enabled, or INVALID
     */
    protected void updateMixedToolTip(boolean isAllEnabled, int defaultValue)
    {
    }

    /**
     * May be overridden if necessary.
     * @param g
     * @param infoValue
     */
    protected void setInfo(IlvGraphic g, int infoValue)
    {
    }

    /**
     * Must be overridden to return the local property value.
     * @param g
     */
    protected int getInfo(IlvGraphic g)
    {
        return INVALID;
    }

    /**
     * Should be overridden to specify the value to store in the global
     * configuration when the check box gets checked. The value is restored
     * when the check box gets unchecked.
     * @param layout
     */
    protected int getGlobalInfo(IlvGraphLayout layout)
    {
        return INVALID;
    }

    /**
     * May be overridden if necessary. If modified, the global property and
     * all the local properties (for all the nodes of the represented layout)
     * must be set to the parameter.
     * @param layout
     * @param infoValue May be INVALID if is not valid.
     */
    protected void setGlobalInfo(IlvGraphLayout layout, int infoValue)
    {
    }
}
