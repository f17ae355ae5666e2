/*
 * Builds the inspector panels for link layouts: node box offsets, node side filters, node
 * connector style, and link style with origin and destination point modes. It also builds a
 * second, expert-only property sheet below the main one, showing the sublayout that each selected
 * link layout currently uses. update() and a "layoutMode" property change both refresh that slave
 * sheet and enable the connector-style panel only when every selected layout is in mode 0. The
 * node box and side filter panels work the same way. A panel update pass records whether all or
 * some selected layouts have the provider enabled, and updateGUI enables the widgets from that.
 * Selection scans merge each node's four values into shared scratch arrays and mark the sides that
 * differ. The buttons write the widget values to the selected nodes, or to every inspected node,
 * through the providers.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.applications.util.psheet.IlvSlavePropertySheet;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.JComfortPanel;
import ilog.views.composer.graphlayout.util.JComfortTextField;
import ilog.views.composer.graphlayout.util.JThreeStateCheckBox;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.link.IlvLinkLayout;
import ilog.views.util.psheet.IlvMultipleSelection;
import ilog.views.util.psheet.IlvPropertyDescriptor;
import ilog.views.util.psheet.IlvPropertySheet;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * This class defines the layout panel set for a link layout. It defines the
 * panels using the appearance options of IlvLinkLayout.
 */
public class IlvLinkPanelSet extends IlvLayoutPanelSet {

    /**
     * The two providers are created after the superclass constructor has run. The same instances
     * are then handed to the extension's provider control block, so this panel set and the control
     * block share one node box provider and one side filter provider.
     */
    public IlvLinkPanelSet(GraphLayoutExtension mainExtension, String cmd) {
        super(mainExtension, cmd);
        _nodeBoxProvider = new IlvNodeBoxProvider(this);
        _nodeSideFilterProvider = new IlvNodeSideFilterProvider(this);
        // register the node box and node side filter providers with the
        // provider control block
        IlvProviderControlBlock ctrlBlock = mainExtension
                .getProviderControlBlock();
        ctrlBlock.setNodeBoxProvider(_nodeBoxProvider);
        ctrlBlock.setNodeSideFilterProvider(_nodeSideFilterProvider);
    }

    /**
     * The slave sheet is refreshed first, which also creates it on first use, so it targets the
     * current sublayouts before the connector-style panel is enabled or disabled. The return value
     * is the superclass result.
     */
    @Override
    public boolean update() {
        updateSlavePropertySheet();
        updatePanels();
        return super.update();
    }

    @Override
    protected IlvLayoutPanel[] createPanels() {
        // The array holds the four panels in this order: node box, node side filter, node
        // parameters (connector style) and link parameters.
        IlvLayoutPanel panels[] = new IlvLayoutPanel[4];
        // create nodebox panel
        panels[0] = createNodeBoxPanel(this);
        // create side filter panel
        panels[1] = createNodeSideFilterPanel(this);
        // create node parameter panel
        panels[2] = createNodeParameterPanel(this);
        // create link parameter panel
        panels[3] = createLinkParameterPanel(this);
        return panels;
    }

    // Property sheet slave mechanism
    // ==============================

    private IlvPropertySheet _masterPropertySheet = null;

    /**
     * Stays null until the first updateSlavePropertySheet call, which uses this null as its
     * lazy-creation test. Every later method that touches the slave sheet assumes that call has
     * happened.
     */
    private IlvSlavePropertySheet _slavePropertySheet = null;
    /**
     * Records whether the combined master-and-slave panel is currently installed.
     * setShowSlavePropertySheet compares against it so the components are swapped only when the
     * requested state differs.
     */
    private boolean _showSlave = false;

    /**
     * Reads the master sheet from the property sheet panel, so that panel must already exist. The
     * resulting components are only built here; nothing is placed on screen until
     * setShowSlavePropertySheet(true).
     */
    private void createSlavePropertySheet() {
        _masterPropertySheet = getPropertySheetPanel().getPropertySheet();
        _slavePropertySheet = new IlvSlavePropertySheet(null,
                _masterPropertySheet);
        // exclude the segment length properties
        _slavePropertySheet.addExcludedProperty("MinStartSegmentLength");
        // Only these two segment-length properties are hidden from the slave sheet; every other
        // property of the sublayout can appear.
        _slavePropertySheet.addExcludedProperty("MinEndSegmentLength");
        // slave property sheet always shows expert properties
        _slavePropertySheet.setExpertModeOn(true);
        // GridLayout(2, 1) gives two equal-height rows: the master sheet goes on top and the
        // labelled slave panel below, once the slave is shown.
        _propertySheetAddPanel = new JPanel();
        _propertySheetAddPanel.setLayout(new GridLayout(2, 1));
        _slavePropertySheetPanel = new JPanel();
        // BorderLayout keeps the expert label at the top and gives all the remaining space to the
        // slave sheet.
        _slavePropertySheetPanel.setLayout(new BorderLayout(0, 0));
        _slavePropertySheetPanel.add(new JLabel(
                getMessage("glplugin.link.expert.label")), "North");
        _slavePropertySheetPanel.add(_slavePropertySheet, "Center");
        // F1 shows the reference help of the selected property
        _slavePropertySheet.registerKeyboardAction(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // With no selected row, JTable.getSelectedRow returns -1, which would index
                // outside the descriptor array, so the help lookup runs only when a row is
                // selected.
                if (_slavePropertySheet.getTable().getSelectedRowCount() != 0) {
                    int i = _slavePropertySheet.getTable().getSelectedRow();
                    IlvPropertyDescriptor property;
                    // The table row index is used directly as an index into
                    // getPropertyDescriptors, so this relies on table rows matching the descriptor
                    // array order.
                    property = _slavePropertySheet.getPropertyDescriptors()[i];
                    Utilities.ShowRefManHelp(_mainExtension, property
                            .getSetDocumentation());
                }
            }
        }, "help", KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * Maps each selected link layout to the sublayout its mode makes active and retargets the
     * slave sheet if that set changed. It then shows or hides the slave sheet to match the master
     * sheet's expert mode.
     */
    private void updateSlavePropertySheet() {
        if (_slavePropertySheet == null) {
            createSlavePropertySheet();
        }
        // collect the sub-layout that is active for each selected link
        // layout, depending on its layout mode
        Vector<IlvGraphLayout> selectedSubLayouts = new Vector<IlvGraphLayout>();
        // Each selected layout is cast to IlvLinkLayout, so a non-link layout in the selection
        // would throw ClassCastException here.
        Enumeration<IlvGraphLayout> e = getSelectedLayouts().elements();
        while (e.hasMoreElements()) {
            IlvLinkLayout layout = (IlvLinkLayout) e.nextElement();
            // Layout mode 0 picks the short link sublayout; any other mode picks the long link
            // sublayout. updatePanels uses the same test for the connector-style panel.
            if (layout.getLayoutMode() == 0) {
                selectedSubLayouts.addElement(layout.getShortLinkLayout());
            } else {
                selectedSubLayouts.addElement(layout.getLongLinkLayout());
            }
        }
        // inspect selected sublayouts and update if necessary
        if (!sameSelectionAsBefore(selectedSubLayouts)) {
            // The target has one of three shapes: none gives null, one gives the layout itself,
            // and two or more give an IlvMultipleSelection. sameSelectionAsBefore depends on
            // exactly these shapes.
            if (selectedSubLayouts.size() == 0) {
                _slavePropertySheet.setTarget(null);
            } else if (selectedSubLayouts.size() == 1) {
                _slavePropertySheet.setTarget(selectedSubLayouts.firstElement());
            } else {
                _slavePropertySheet
                        .setTarget(new IlvMultipleSelection(selectedSubLayouts
                                .elements()));
            }
        }
        // activate or deactivate the slave property sheet
        setShowSlavePropertySheet(_masterPropertySheet.isExpertModeOn());
    }

    /**
     * Two-row holder for master and slave. It is installed in the property sheet panel's center
     * only while the slave is shown.
     */
    private JPanel _propertySheetAddPanel;
    private JPanel _slavePropertySheetPanel;

    // show or hide the slave property sheet below the master property sheet
    private void setShowSlavePropertySheet(boolean showSlave) {
        if (showSlave != _showSlave) {
            IlvLayoutPropertySheetPanel propertySheetPanel = getPropertySheetPanel();
            if (showSlave) {
                // The slave's target values are refreshed before it becomes visible, so it does
                // not show values read when it was last targeted.
                _slavePropertySheet.updateTarget();
                // The master sheet is removed from the outer panel before being added to the
                // holder, so it is never parented in two places during the swap.
                propertySheetPanel.remove(_masterPropertySheet);
                propertySheetPanel
                        .add(_propertySheetAddPanel, BorderLayout.CENTER);
                _propertySheetAddPanel.add(_masterPropertySheet);
                _propertySheetAddPanel.add(_slavePropertySheetPanel);
            } else {
                // Reverse order of the show branch: empty the holder, remove it, then put the
                // master sheet back in the center.
                _propertySheetAddPanel.remove(_masterPropertySheet);
                _propertySheetAddPanel.remove(_slavePropertySheetPanel);
                propertySheetPanel.remove(_propertySheetAddPanel);
                propertySheetPanel.add(_masterPropertySheet,
                        BorderLayout.CENTER);
            }
            // validate() lays the container out again after the child components were replaced;
            // without it the swap might not appear until the next layout pass.
            propertySheetPanel.validate();
        }
        // Assigned even when no swap happened, which keeps the flag equal to the last requested
        // state.
        _showSlave = showSlave;
    }

    /**
     * Returns true when the slave sheet's current target already covers exactly the given
     * sublayouts. Example: target {A, B} and list [B, A] give equal counts (2) and both are
     * members, so true. List [A] against that target gives count 2 ≠ 1, so false. A null target
     * with a non-null list is always false, so an empty selection re-sets a null target.
     */
    private boolean sameSelectionAsBefore(Vector<IlvGraphLayout> selectedLayouts) {
        boolean sameTarget = true;
        Object target = _slavePropertySheet.getTarget();
        if (target == null && selectedLayouts != null) {
            sameTarget = false;
        } else if (target != null && selectedLayouts == null) {
            sameTarget = false;
        } else if (target instanceof IlvGraphLayout) {
            if (selectedLayouts.size() != 1) {
                sameTarget = false;
            } else if (selectedLayouts.firstElement() != target) {
                sameTarget = false;
            }
        } else {
            // Any other non-null target is treated as an IlvMultipleSelection;
            // updateSlavePropertySheet sets only null, a single layout, or this type.
            IlvMultipleSelection mselection = (IlvMultipleSelection) target;
            // Equal counts plus membership of every list element is the match rule. The loop stops
            // at the first element that is missing.
            if (mselection.getCardinal() != selectedLayouts.size()) {
                sameTarget = false;
            } else {
                Enumeration<IlvGraphLayout> e = selectedLayouts.elements();
                while (e.hasMoreElements()) {
                    Object obj = e.nextElement();
                    if (!mselection.contains(obj)) {
                        sameTarget = false;
                        break;
                    }
                }
            }
        }
        return sameTarget;
    }

    /**
     * The slave is hidden before the superclass deactivation, which puts the master sheet back
     * alone in the property sheet panel's center.
     */
    @Override
    public void deactivate() {
        setShowSlavePropertySheet(false);
        super.deactivate();
    }

    // Node box panel
    // ==============

    private JThreeStateCheckBox _enableNodeBoxOption;
    /**
     * Writes the text field values to the selected inspected nodes.
     */
    private JButton _setNodeBox;
    /**
     * Writes the text field values to every inspected node in the grapher.
     */
    private JButton _setAllNodeBox;
    /**
     * Four decimal fields indexed 0 left, 1 right, 2 top, 3 bottom, matching the label order and
     * the provider's data arrays.
     */
    private JComfortTextField[] _nodeBoxTextFields;
    /**
     * Bordered subpanel holding the offsets and both buttons. Its enabled state is the gate tested
     * by the node box info updates.
     */
    private JComfortPanel _nodeBoxSelNodesPanel;

    /**
     * True only when every selected layout has the node box provider enabled; an empty selection
     * leaves it true.
     */
    private boolean _allHaveNodeBoxEnabled;
    /**
     * True when at least one selected layout has the node box provider enabled; together with the
     * "all" flag it drives the tri-state check box.
     */
    private boolean _someHaveNodeBoxEnabled;

    // temporary variables that are used for inspecting selection
    private boolean _nodeBoxValid[] = new boolean[4];
    /**
     * Holds the first inspected node's four offsets. _nodeBoxValid marks the sides on which every
     * merged node agreed.
     */
    private float _nodeBoxData[] = new float[4];
    /**
     * Tells the incremental select path whether the scratch arrays already hold a node, so it
     * knows whether to seed them or merge into them.
     */
    private boolean _nodeBoxSomethingSelected = false;

    private IlvNodeBoxProvider _nodeBoxProvider;

    // Node side filter
    // ================

    private JThreeStateCheckBox _enableNodeSideFilterOption;
    private JButton _setNodeSideFilter;
    private JButton _setAllNodeSideFilter;
    /**
     * Four tri-state boxes indexed left, right, top, bottom, matching the side filter data arrays.
     */
    private JThreeStateCheckBox _nodeSideFilterCheckBoxes[];
    private JComfortPanel _nodeSideFilterSelNodesPanel;

    /**
     * Kept as a field so updatePanels can enable or disable it according to the selected layouts'
     * modes.
     */
    private IlvConnectorStylePanel _connectorStylePanel;

    private boolean _allHaveNodeSideFilterEnabled;
    private boolean _someHaveNodeSideFilterEnabled;

    // temporary variables that are used for inspecting selection
    private boolean _nodeSideFilterValid[] = new boolean[4];
    /**
     * Same scheme as the node box scratch arrays, but each entry says whether a side is accepted.
     */
    private boolean _nodeSideFilterData[] = new boolean[4];
    private boolean _nodeSideFilterSomethingSelected = false;

    private IlvNodeSideFilterProvider _nodeSideFilterProvider;

    /**
     * Creates the node box panel as an anonymous IlvLayoutPanel whose update, updateGUI,
     * updateAllInfo and updateWhenSelect hooks feed the shared node box flags and scratch arrays.
     * It then builds and lays out the widgets.
     */
    private IlvLayoutPanel createNodeBoxPanel(IlvLayoutPanelSet panelSet) {
        IlvLayoutPanel panel = new IlvLayoutPanel(
                getMessage("glplugin.link.nodebox.title"),
                getMessage("glplugin.link.nodebox.tooltip"),
                getMessage("glplugin.link.nodebox.message"), false, this) {
            private static final long serialVersionUID = 7L;

            @Override
            public boolean update(Vector selectedLayouts) {
                // Starts from all = true and some = false and folds in each layout. For layouts
                // [on, off] this gives all = false and some = true, so the check box shows the
                // undefined state.
                _allHaveNodeBoxEnabled = true;
                _someHaveNodeBoxEnabled = false;
                Enumeration e = selectedLayouts.elements();
                while (e.hasMoreElements()) {
                    IlvGraphLayout layout = (IlvGraphLayout) e.nextElement();
                    if (_nodeBoxProvider.isEnabled(layout)) {
                        _someHaveNodeBoxEnabled = true;
                    } else {
                        _allHaveNodeBoxEnabled = false;
                    }
                }
                return true;
            }

            @Override
            public void updateGUI(int numSelNodes, int numSelLinks,
                    int numSelObjs) {
                // The subpanel is enabled before updateAllInfo runs, because
                // updateAllInfoOnNodeBox returns at once while the subpanel is disabled.
                _nodeBoxSelNodesPanel.setEnabled(_allHaveNodeBoxEnabled);
                _setNodeBox.setEnabled(numSelNodes > 0
                        && _allHaveNodeBoxEnabled);
                _setNodeBox.setEnabled(_allHaveNodeBoxEnabled);
                // update text fields to represent the selection
                if (_allHaveNodeBoxEnabled) {
                    // The fields are refreshed from the node selection only when every selected
                    // layout uses node boxes.
                    updateAllInfo();
                }
                // the enable node box option is a tristate check box, if there
                // are layouts that are active as well as layouts that are
                // not active the enable button is undefined
                _enableNodeBoxOption.setSelected(_someHaveNodeBoxEnabled,
                        _allHaveNodeBoxEnabled);
            }

            @Override
            public void updateAllInfo() {
                updateAllInfoOnNodeBox();
            }

            @Override
            public void updateWhenSelect(IlvGraphic graphic) {
                updateInfoOnNodeBoxWhenSelect(graphic);
            }
        };
        // panel with customized options
        JPanel internalPanel = panel.getInternalPanel();
        // create main panel
        internalPanel.setLayout(new GridBagLayout());
        // toggle button
        _enableNodeBoxOption = new JThreeStateCheckBox(
                getMessage("glplugin.link.enable.checkbox"));
        // widgets for setting box offset
        _nodeBoxTextFields = new JComfortTextField[4];
        // Each field takes decimal input through the shared document factory, starts at "0.0" and
        // is eight columns wide.
        for (int i = 0; i < 4; i++) {
            // constructor order of text field is
            // DecimalNumberDocument, text, cols
            _nodeBoxTextFields[i] = new JComfortTextField(SwingFactories
                    .createDecimalNumberDocument(true, true), "0.0", 8);
        }
        // two action buttons
        _setNodeBox = new JButton(getMessage("glplugin.link.setsel.button"));
        _setAllNodeBox = new JButton(getMessage("glplugin.link.setall.button"));
        // Gives both action buttons the same width so they line up in the single grid column.
        Utilities.EnsureSameWidth(_setNodeBox, _setAllNodeBox);
        // offset submenu
        JComfortPanel offsetPanel = new JComfortPanel();
        offsetPanel.setLayout(new GridBagLayout());
        // set tool tip texts
        _enableNodeBoxOption
                .setToolTipText(getMessage("glplugin.link.nodebox.enable.tooltip"));
        _setNodeBox.setToolTipText(getMessage("glplugin.link.nodebox.setsel.tooltip"));
        _setAllNodeBox.setToolTipText(getMessage("glplugin.link.nodebox.setall.tooltip"));
        offsetPanel.setToolTipText(getMessage("glplugin.link.nodebox.offset.tooltip"));
        // create listeners
        _enableNodeBoxOption.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only the SELECTED and DESELECTED transitions act; any other state change from
                // the tri-state box is ignored.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setNodeBoxProviderEnabled(true);
                }
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    setNodeBoxProviderEnabled(false);
                }
            }
        });
        _setNodeBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setNodeBox();
            }
        });
        _setAllNodeBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setAllNodeBox();
            }
        });
        // lay out labels and text fields of the node box offset submenu
        String labeltexts[] = { getMessage("glplugin.link.left"),
                getMessage("glplugin.link.right"), getMessage("glplugin.link.top"),
                getMessage("glplugin.link.bottom") };
        int k = 0;
        // Row k holds label k in column 0 and field k in column 1, which binds each label to the
        // same index of the data arrays.
        for (k = 0; k < 4; k++) {
            EasyGridBagConstraints.constrain(offsetPanel, new JLabel(
                    labeltexts[k]), 0, k, 1, 1);
            EasyGridBagConstraints.constrain(offsetPanel,
                    _nodeBoxTextFields[k], 1, k, 1, 1);
        }
        // selection nodes submenu
        _nodeBoxSelNodesPanel = new JComfortPanel();
        _nodeBoxSelNodesPanel.setBorder(BorderFactory
                .createTitledBorder(getMessage("glplugin.link.selnodes.border")));
        _nodeBoxSelNodesPanel.setLayout(new GridBagLayout());
        // create the selection panel sub layout
        k = 0;
        // k++ stacks the offsets, the set-selection button and the set-all button in rows 0, 1 and
        // 2 of one column.
        EasyGridBagConstraints.constrain(_nodeBoxSelNodesPanel, offsetPanel, 0,
                k++, 1, 1);
        EasyGridBagConstraints.constrain(_nodeBoxSelNodesPanel, _setNodeBox, 0,
                k++, 1, 1);
        EasyGridBagConstraints.constrain(_nodeBoxSelNodesPanel, _setAllNodeBox,
                0, k++, 1, 1);
        // Runs after the titled border and children are in place, since the border's title is what
        // it has to fit.
        _nodeBoxSelNodesPanel.ensureBorderSize();
        // create main panel
        k = 0;
        EasyGridBagConstraints.constrain(internalPanel, _enableNodeBoxOption,
                0, k++, 1, 1);
        EasyGridBagConstraints.constrain(internalPanel, _nodeBoxSelNodesPanel,
                0, k++, 1, 1);
        return panel;
    }

    /**
     * Applies the flag to every inspected layout and then sets both aggregate flags to it
     * directly, since all layouts now share one state. The field refresh still returns early if
     * the subpanel is disabled at this point.
     */
    private void setNodeBoxProviderEnabled(boolean flag) {
        _allHaveNodeBoxEnabled = flag;
        _someHaveNodeBoxEnabled = flag;
        Enumeration<IlvGraphLayout> e = getInspectedLayouts();
        while (e.hasMoreElements()) {
            IlvGraphLayout layout = e.nextElement();
            _nodeBoxProvider.setEnabled(layout, flag);
        }
        if (flag) {
            updateAllInfoOnNodeBox();
        }
        updateGUI();
    }

    private void setNodeBox() {
        // The provider reads the four field values. The same array is applied to every matching
        // node and then written back to the fields.
        float[] data = _nodeBoxProvider.get(_nodeBoxTextFields);
        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
        // found tells whether any selected object was an inspected node, so the "nothing selected"
        // message can be shown.
        boolean found = false;
        while (e.hasMoreElements()) {
            IlvGraphic obj = e.nextElement();
            if (isInspectedNode(obj)) {
                _nodeBoxProvider.setNodeBoxData(obj, data);
                found = true;
            }
        }
        if (!found) {
            showMsgDialog(getMessage("glplugin.link.nosel.message"));
        }
        // Passing null instead of a validity array, as the nothing-selected case does, displays
        // the applied values without the per-side validity marks of a merged selection.
        _nodeBoxProvider.set(_nodeBoxTextFields, data, null);
    }

    /**
     * Same as setNodeBox but walks every object in the current view's grapher and shows no message
     * when no inspected node exists.
     */
    private void setAllNodeBox() {
        float[] data = _nodeBoxProvider.get(_nodeBoxTextFields);
        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration e = grapher.getObjects(true);
        while (e.hasMoreElements()) {
            IlvGraphic obj = e.nextElement();
            if (isInspectedNode(obj)) {
                _nodeBoxProvider.setNodeBoxData(obj, data);
            }
        }
        _nodeBoxProvider.set(_nodeBoxTextFields, data, null);
    }

    /**
     * Rebuilds the scratch arrays from the whole node selection. Example: two selected nodes with
     * left offsets 2 and 2 and top offsets 0 and 5 give data left = 2, top = 0, with left valid
     * and top invalid. Objects that are not inspected nodes are skipped. With no inspected node
     * selected, the fields show zeros.
     */
    private void updateAllInfoOnNodeBox() {
        if (!_nodeBoxSelNodesPanel.isEnabled()) {
            return;
        }
        // initialize with settings from selection
        int i;
        // All four sides start out valid; a side turns invalid once any later node disagrees with
        // the first one.
        for (i = 0; i < 4; i++) {
            _nodeBoxValid[i] = true;
        }
        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
        _nodeBoxSomethingSelected = false;
        while (e.hasMoreElements()) {
            IlvGraphic node = e.nextElement();
            if (!isInspectedNode(node)) {
                continue;
            }
            float aux[] = _nodeBoxProvider.getNodeBoxData(node);
            boolean someValid = false;
            for (i = 0; i < 4; i++) {
                // The first inspected node seeds the data. Later nodes only clear validity, so the
                // data always holds the first node's values.
                if (!_nodeBoxSomethingSelected) {
                    _nodeBoxData[i] = aux[i];
                } else {
                    // Exact float equality, so 1.0 and 1.0000001 count as different and mark the
                    // side invalid.
                    _nodeBoxValid[i] &= (_nodeBoxData[i] == aux[i]);
                }
                if (_nodeBoxValid[i]) {
                    someValid = true;
                }
            }
            _nodeBoxSomethingSelected = true;
            // Once all four sides are invalid, no further node can make one valid again, so the
            // scan stops early.
            if (!someValid) {
                break;
            }
        }
        if (_nodeBoxSomethingSelected) {
            // selection > 0
            // values that differ within the selection are marked invalid
            _nodeBoxProvider.set(_nodeBoxTextFields, _nodeBoxData,
                    _nodeBoxValid);
        } else {
            // nothing selected
            for (i = 0; i < 4; i++) {
                _nodeBoxData[i] = 0.0f;
            }
            _nodeBoxProvider.set(_nodeBoxTextFields, _nodeBoxData, null);
        }
    }

    /**
     * Merges one newly selected object into the scratch arrays left by the last full scan instead
     * of rescanning the selection. It returns without change if the subpanel is disabled or the
     * object is not an inspected node.
     */
    private void updateInfoOnNodeBoxWhenSelect(IlvGraphic graphic) {
        if (!_nodeBoxSelNodesPanel.isEnabled()) {
            return;
        }
        if (!isInspectedNode(graphic)) {
            return;
        }
        // add information about new node
        float aux[] = _nodeBoxProvider.getNodeBoxData(graphic);
        // With no previous node, the new node's values seed the data and every side is valid;
        // otherwise the data stays and only validity is narrowed.
        if (!_nodeBoxSomethingSelected) {
            for (int i = 0; i < 4; i++) {
                _nodeBoxData[i] = aux[i];
                _nodeBoxValid[i] = true;
            }
        } else {
            for (int i = 0; i < 4; i++) {
                _nodeBoxValid[i] &= (_nodeBoxData[i] == aux[i]);
            }
        }
        // update text fields for node box
        _nodeBoxProvider.set(_nodeBoxTextFields, _nodeBoxData, _nodeBoxValid);
        // Set after the merge, so the next incremental call merges instead of reseeding.
        _nodeBoxSomethingSelected = true;
    }

    /**
     * Same construction as the node box panel, but with four tri-state side check boxes in place
     * of the offset fields and the side filter provider as the data source.
     */
    private IlvLayoutPanel createNodeSideFilterPanel(IlvLayoutPanelSet panelSet) {
        IlvLayoutPanel panel = new IlvLayoutPanel(
                getMessage("glplugin.link.sidefilter.title"),
                getMessage("glplugin.link.sidefilter.tooltip"),
                getMessage("glplugin.link.sidefilter.message"), false, this) {
            private static final long serialVersionUID = 7L;

            @Override
            public boolean update(Vector selectedLayouts) {
                // Empty selection: all stays true and some stays false, as in the node box panel.
                _allHaveNodeSideFilterEnabled = true;
                _someHaveNodeSideFilterEnabled = false;
                Enumeration e = selectedLayouts.elements();
                while (e.hasMoreElements()) {
                    IlvGraphLayout layout = (IlvGraphLayout) e.nextElement();
                    if (_nodeSideFilterProvider.isEnabled(layout)) {
                        _someHaveNodeSideFilterEnabled = true;
                    } else {
                        _allHaveNodeSideFilterEnabled = false;
                    }
                }
                return true;
            }

            @Override
            public void updateGUI(int numSelNodes, int numSelLinks,
                    int numSelObjs) {
                // Enabled first, because updateAllInfoOnNodeSideFilter returns at once while this
                // subpanel is disabled.
                _nodeSideFilterSelNodesPanel
                        .setEnabled(_allHaveNodeSideFilterEnabled);
                _setNodeSideFilter
                        .setEnabled(numSelNodes > 0
                                && _allHaveNodeSideFilterEnabled);
                _setNodeSideFilter.setEnabled(_allHaveNodeSideFilterEnabled);
                // update check boxes to represent the selection
                if (_allHaveNodeSideFilterEnabled) {
                    updateAllInfo();
                }
                // the enable button is a tristate check box, if there are
                // layouts that are active as well as layouts that are
                // not active the enable button is undefined
                _enableNodeSideFilterOption.setSelected(
                        _someHaveNodeSideFilterEnabled,
                        _allHaveNodeSideFilterEnabled);
            }

            @Override
            public void updateAllInfo() {
                updateAllInfoOnNodeSideFilter();
            }

            @Override
            public void updateWhenSelect(IlvGraphic graphic) {
                updateInfoOnNodeSideFilterWhenSelect(graphic);
            }
        };
        // customized sub panel
        JPanel internalPanel = panel.getInternalPanel();
        // create main panel
        internalPanel.setLayout(new GridBagLayout());
        // toggle button
        _enableNodeSideFilterOption = new JThreeStateCheckBox(
                getMessage("glplugin.link.enable.checkbox"));
        // data widgets for side filter menu
        _nodeSideFilterCheckBoxes = new JThreeStateCheckBox[4];
        // Index 0 left, 1 right, 2 top, 3 bottom; the provider's boolean arrays use the same
        // indexes.
        _nodeSideFilterCheckBoxes[0] = new JThreeStateCheckBox(
                getMessage("glplugin.link.sidefilter.left.checkbox"));
        _nodeSideFilterCheckBoxes[1] = new JThreeStateCheckBox(
                getMessage("glplugin.link.sidefilter.right.checkbox"));
        _nodeSideFilterCheckBoxes[2] = new JThreeStateCheckBox(
                getMessage("glplugin.link.sidefilter.top.checkbox"));
        _nodeSideFilterCheckBoxes[3] = new JThreeStateCheckBox(
                getMessage("glplugin.link.sidefilter.bottom.checkbox"));
        // two action buttons
        _setNodeSideFilter = new JButton(
                getMessage("glplugin.link.setsel.button"));
        _setAllNodeSideFilter = new JButton(
                getMessage("glplugin.link.setall.button"));
        Utilities.EnsureSameWidth(_setNodeSideFilter, _setAllNodeSideFilter);
        // accept submenu
        JComfortPanel acceptPanel = new JComfortPanel();
        acceptPanel.setLayout(new GridBagLayout());
        // set tool tip texts
        _enableNodeSideFilterOption
                .setToolTipText(getMessage("glplugin.link.sidefilter.enable.tooltip"));
        _setNodeSideFilter
                .setToolTipText(getMessage("glplugin.link.sidefilter.setsel.tooltip"));
        _setAllNodeSideFilter
                .setToolTipText(getMessage("glplugin.link.sidefilter.setall.tooltip"));
        acceptPanel
                .setToolTipText(getMessage("glplugin.link.sidefilter.accept.tooltip"));
        _nodeSideFilterCheckBoxes[0]
                .setToolTipText(getMessage("glplugin.link.sidefilter.left.tooltip"));
        _nodeSideFilterCheckBoxes[1]
                .setToolTipText(getMessage("glplugin.link.sidefilter.right.tooltip"));
        _nodeSideFilterCheckBoxes[2]
                .setToolTipText(getMessage("glplugin.link.sidefilter.top.tooltip"));
        _nodeSideFilterCheckBoxes[3]
                .setToolTipText(getMessage("glplugin.link.sidefilter.bottom.tooltip"));
        // create listeners
        _enableNodeSideFilterOption.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // As with the node box option, only SELECTED and DESELECTED change the provider
                // state.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setNodeSideFilterProviderEnabled(true);
                }
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    setNodeSideFilterProviderEnabled(false);
                }
            }
        });
        _setNodeSideFilter.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setNodeSideFilter();
            }
        });
        _setAllNodeSideFilter.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setAllNodeSideFilter();
            }
        });
        // lay out the side check boxes of the accept submenu
        int k = 0;
        // One check box per row, in index order, in a single column.
        for (k = 0; k < 4; k++) {
            EasyGridBagConstraints.constrain(acceptPanel,
                    _nodeSideFilterCheckBoxes[k], 0, k, 1, 1);
        }
        // selection nodes submenu
        _nodeSideFilterSelNodesPanel = new JComfortPanel();
        _nodeSideFilterSelNodesPanel.setBorder(BorderFactory
                .createTitledBorder(getMessage("glplugin.link.selnodes.border")));
        _nodeSideFilterSelNodesPanel.setLayout(new GridBagLayout());
        // create the selection panel sub layout
        k = 0;
        // Rows 0 to 2: accept boxes, set-selection button, set-all button.
        EasyGridBagConstraints.constrain(_nodeSideFilterSelNodesPanel,
                acceptPanel, 0, k++, 1, 1);
        EasyGridBagConstraints.constrain(_nodeSideFilterSelNodesPanel,
                _setNodeSideFilter, 0, k++, 1, 1);
        EasyGridBagConstraints.constrain(_nodeSideFilterSelNodesPanel,
                _setAllNodeSideFilter, 0, k++, 1, 1);
        _nodeSideFilterSelNodesPanel.ensureBorderSize();
        // create main panel
        k = 0;
        EasyGridBagConstraints.constrain(internalPanel,
                _enableNodeSideFilterOption, 0, k++, 1, 1);
        EasyGridBagConstraints.constrain(internalPanel,
                _nodeSideFilterSelNodesPanel, 0, k++, 1, 1);
        return panel;
    }

    /**
     * Mirrors setNodeBoxProviderEnabled: every inspected layout gets the flag, both aggregates
     * take it, and the check boxes refresh only when enabling.
     */
    private void setNodeSideFilterProviderEnabled(boolean flag) {
        _allHaveNodeSideFilterEnabled = flag;
        _someHaveNodeSideFilterEnabled = flag;
        Enumeration<IlvGraphLayout> e = getInspectedLayouts();
        while (e.hasMoreElements()) {
            IlvGraphLayout layout = e.nextElement();
            _nodeSideFilterProvider.setEnabled(layout, flag);
        }
        if (flag) {
            updateAllInfoOnNodeSideFilter();
        }
        updateGUI();
    }

    private void setNodeSideFilter() {
        // The setting is checked before any node is touched; a filter that accepts no side stops
        // the whole operation.
        boolean[] data = _nodeSideFilterProvider.get(_nodeSideFilterCheckBoxes);
        if (!checkNodeSideFilterSetting(data)) {
            return;
        }
        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
        boolean found = false;
        while (e.hasMoreElements()) {
            IlvGraphic obj = e.nextElement();
            if (isInspectedNode(obj)) {
                _nodeSideFilterProvider.setNodeSideFilterData(obj, data);
                found = true;
            }
        }
        if (!found) {
            showMsgDialog(getMessage("glplugin.link.nosel.message"));
        }
        // The applied values are written back with no validity array, as in setNodeBox.
        _nodeSideFilterProvider.set(_nodeSideFilterCheckBoxes, data, null);
    }

    /**
     * Like setNodeSideFilter but applies to every inspected node in the grapher and gives no
     * message when none exists.
     */
    private void setAllNodeSideFilter() {
        boolean[] data = _nodeSideFilterProvider.get(_nodeSideFilterCheckBoxes);
        if (!checkNodeSideFilterSetting(data)) {
            return;
        }
        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration e = grapher.getObjects(true);
        while (e.hasMoreElements()) {
            IlvGraphic obj = e.nextElement();
            if (isInspectedNode(obj)) {
                _nodeSideFilterProvider.setNodeSideFilterData(obj, data);
            }
        }
        _nodeSideFilterProvider.set(_nodeSideFilterCheckBoxes, data, null);
    }

    /**
     * Rejects a filter with all four sides unaccepted and returns false, so neither setter writes
     * anything. At least one side must stay accepted.
     */
    private boolean checkNodeSideFilterSetting(boolean[] data) {
        if (!data[0] && !data[1] && !data[2] && !data[3]) {
            showMsgDialog(getMessage("glplugin.link.sidefilter.nothingaccepted.message"));
            updateAllInfo();
            return false;
        }
        return true;
    }

    /**
     * Same merge as updateAllInfoOnNodeBox with booleans: the first node seeds the data, later
     * nodes that differ mark a side invalid, and the scan stops once all four are invalid.
     */
    private void updateAllInfoOnNodeSideFilter() {
        if (!_nodeSideFilterSelNodesPanel.isEnabled()) {
            return;
        }
        // initialize with settings from selection
        int i;
        for (i = 0; i < 4; i++) {
            _nodeSideFilterValid[i] = true;
        }
        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
        _nodeSideFilterSomethingSelected = false;
        while (e.hasMoreElements()) {
            IlvGraphic node = e.nextElement();
            if (!isInspectedNode(node)) {
                continue;
            }
            boolean aux[] = _nodeSideFilterProvider.getNodeSideFilterData(node);
            boolean someValid = false;
            for (i = 0; i < 4; i++) {
                if (!_nodeSideFilterSomethingSelected) {
                    _nodeSideFilterData[i] = aux[i];
                } else {
                    _nodeSideFilterValid[i] &= (_nodeSideFilterData[i] == aux[i]);
                }
                if (_nodeSideFilterValid[i]) {
                    someValid = true;
                }
            }
            _nodeSideFilterSomethingSelected = true;
            if (!someValid) {
                break;
            }
        }
        if (_nodeSideFilterSomethingSelected) {
            // selection > 0
            // values that differ within the selection are marked invalid
            _nodeSideFilterProvider.set(_nodeSideFilterCheckBoxes,
                    _nodeSideFilterData, _nodeSideFilterValid);
        } else {
            // nothing selected
            for (i = 0; i < 4; i++) {
                // With no inspected node selected, all four boxes show accepted, whereas the node
                // box fields show zeros in that case.
                _nodeSideFilterData[i] = true;
            }
            _nodeSideFilterProvider.set(_nodeSideFilterCheckBoxes,
                    _nodeSideFilterData, null);
        }
    }

    /**
     * Incremental counterpart of updateAllInfoOnNodeSideFilter for one newly selected object, with
     * the same seed-or-merge rule as the node box version.
     */
    private void updateInfoOnNodeSideFilterWhenSelect(IlvGraphic graphic) {
        if (!_nodeSideFilterSelNodesPanel.isEnabled()) {
            return;
        }
        if (!isInspectedNode(graphic)) {
            return;
        }
        // add information about new node
        boolean aux[] = _nodeSideFilterProvider.getNodeSideFilterData(graphic);
        if (!_nodeSideFilterSomethingSelected) {
            for (int i = 0; i < 4; i++) {
                _nodeSideFilterData[i] = aux[i];
                _nodeSideFilterValid[i] = true;
            }
        } else {
            for (int i = 0; i < 4; i++) {
                _nodeSideFilterValid[i] &= (_nodeSideFilterData[i] == aux[i]);
            }
        }
        // update side filter check boxes
        _nodeSideFilterProvider.set(_nodeSideFilterCheckBoxes,
                _nodeSideFilterData, _nodeSideFilterValid);
        _nodeSideFilterSomethingSelected = true;
    }

    // Node panel
    // ==========

    private IlvLayoutPanel createNodeParameterPanel(IlvLayoutPanelSet panelSet) {
        // This panel and the link panel get panelSet as owner, unlike the node box and side filter
        // panels, which pass this.
        IlvLayoutPanel panel = new IlvLayoutPanel(
                getMessage("glplugin.link.selnodes.title"),
                getMessage("glplugin.link.selnodes.tooltip"),
                getMessage("glplugin.link.selnodes.message"), false, panelSet);
        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new BoxLayout(internalPanel, SwingFactories
                .getBoxLayoutPageAxis()));
        _connectorStylePanel = new IlvConnectorStylePanel(panelSet, panel);
        internalPanel.add(_connectorStylePanel);
        // Registered under "globalConnectorStyle", the same property name the connector style
        // panel's constructor uses.
        registerMixedSelectionPanel(_connectorStylePanel, panel,
                "globalConnectorStyle");
        return panel;
    }

    /**
     * Enables the connector style panel only when every selected layout is in mode 0; an empty
     * selection leaves it enabled. This matches that panel reading and writing only through
     * getShortLinkLayout.
     */
    private void updatePanels() {
        if (_connectorStylePanel != null) {
            boolean shortLinksMode = true;
            Enumeration<IlvGraphLayout> e = getSelectedLayouts().elements();
            while (e.hasMoreElements()) {
                IlvLinkLayout layout = (IlvLinkLayout) e.nextElement();
                if (layout.getLayoutMode() != 0) {
                    shortLinksMode = false;
                    break;
                }
            }
            _connectorStylePanel.setEnabled(shortLinksMode);
        }
    }

    // Link panel
    // ==========

    private IlvLayoutPanel createLinkParameterPanel(IlvLayoutPanelSet panelSet) {
        // Stacks the link style, origin point mode and destination point mode panels vertically.
        // Each is registered under the property name also passed to its own constructor.
        IlvLayoutPanel panel = new IlvLayoutPanel(
                getMessage("glplugin.link.sellinks.title"),
                getMessage("glplugin.link.sellinks.tooltip"),
                getMessage("glplugin.link.sellinks.message"), false, panelSet);
        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new BoxLayout(internalPanel, SwingFactories
                .getBoxLayoutPageAxis()));
        IlvLinkStylePanel linkStylePanel = new IlvLinkStylePanel(panelSet,
                panel);
        internalPanel.add(linkStylePanel);
        registerMixedSelectionPanel(linkStylePanel, panel,
                "globalLinkStyle");
        IlvOriginPointModePanel originPointModePanel = new IlvOriginPointModePanel(
                panelSet, panel);
        internalPanel.add(originPointModePanel);
        registerMixedSelectionPanel(
                originPointModePanel,
                panel,
                "globalOriginPointMode");
        IlvDestinationPointModePanel destinationPointModePanel = new IlvDestinationPointModePanel(
                panelSet, panel);
        internalPanel.add(destinationPointModePanel);
        registerMixedSelectionPanel(destinationPointModePanel, panel,
                "globalDestinationPointMode");
        return panel;
    }

    /**
     * Allocates layout panel set. If the layout panel was already allocated it
     * doesn't create a new one.
     */
    public static void Alloc(GraphLayoutExtension mainExtension, String command) {
        // Creates and registers the panel set only once per command; later calls with the same
        // command do nothing.
        if (!IsLayoutPanelSetAllocated(mainExtension, command)) {
            mainExtension.getLayoutInspector().addLayoutPanelSet(command,
                    new IlvLinkPanelSet(mainExtension, command));
        }
    }

    /**
     * Slave sheet visibility follows expert mode, after the superclass has applied the flag.
     */
    @Override
    public void setExpertModeOn(boolean flag) {
        super.setExpertModeOn(flag);
        setShowSlavePropertySheet(flag);
    }

    /**
     * A layout mode change switches which sublayout the slave sheet should show and whether
     * connector style applies. Both are refreshed before the superclass handles the change.
     */
    @Override
    protected void propertyChange(String propertyName) {
        if (propertyName.equals("layoutMode")) {
            updateSlavePropertySheet();
            updatePanels();
        }
        super.propertyChange(propertyName);
    }

    // Link style panel
    // ================

    // orthogonal, direct, no reshape
    static int[] _linkStyleValues = { 2, 4, 0 };

    /**
     * Parallel to _linkStyleValues: item key i labels value i.
     */
    static String[] _linkStyleItems = {
            "glplugin.link.linkstyle.orthogonal", "glplugin.link.linkstyle.direct",
            "glplugin.link.linkstyle.noreshape" };

    /**
     * Connects the generic mixed link selection panel to IlvLinkLayout's global and per-link link
     * style; every accessor casts the layout to IlvLinkLayout.
     */
    final class IlvLinkStylePanel extends IlvMixedLinkSelectionPanel {
        private static final long serialVersionUID = 7L;

        IlvLinkStylePanel(IlvLayoutPanelSet panelSet, IlvLayoutPanel owner) {
            super(panelSet, owner, panelSet
                    .getMessage("glplugin.link.linkstyle.title"), panelSet
                    .getMessage("glplugin.link.linkstyle.globallabel"), panelSet
                    .getMessage("glplugin.link.linkstyle.locallabel"),
                    _linkStyleItems, _linkStyleValues, panelSet
                            .getMessage("glplugin.link.linkstyle.tooltip"),
                    "globalLinkStyle",
                    IlvLinkLayout.class, 99);
        }

        @Override
        protected void setGlobalMode(IlvGraphLayout layout, int mode) {
            ((IlvLinkLayout) layout).setGlobalLinkStyle(mode);
        }

        @Override
        protected int getGlobalMode(IlvGraphLayout layout) {
            return ((IlvLinkLayout) layout).getGlobalLinkStyle();
        }

        @Override
        protected void setLocalMode(IlvGraphLayout layout, IlvGraphic g,
                int mode) {
            ((IlvLinkLayout) layout).setLinkStyle(g, mode);
        }

        @Override
        protected int getLocalMode(IlvGraphLayout layout, IlvGraphic g) {
            return ((IlvLinkLayout) layout).getLinkStyle(g);
        }

        /**
         * When mixed, the tooltip depends on oldGlobalInfo: each value in _linkStyleValues gets
         * its item-specific tooltip and -4711 the generic one. Any other value leaves the tooltip
         * unchanged. When not mixed, the mixed tooltip is used.
         */
        @Override
        protected void updateMixedToolTip(boolean isMixed, int oldGlobalInfo) {
            if (isMixed) {
                switch (oldGlobalInfo) {
                case -4711:
                    _mixedCheckBox
                            .setToolTipText(IlvLinkPanelSet.this.getMessage("glplugin.link.linkstyle.generic.tooltip"));
                    break;
                case 0:
                    _mixedCheckBox
                            .setToolTipText(IlvLinkPanelSet.this.getMessage("glplugin.link.linkstyle.noreshape.tooltip"));
                    break;
                case 2:
                    _mixedCheckBox
                            .setToolTipText(IlvLinkPanelSet.this.getMessage("glplugin.link.linkstyle.orthogonal.tooltip"));
                    break;
                case 4:
                    _mixedCheckBox
                            .setToolTipText(IlvLinkPanelSet.this.getMessage("glplugin.link.linkstyle.direct.tooltip"));
                    break;
                }
            } else {
                _mixedCheckBox
                        .setToolTipText(IlvLinkPanelSet.this.getMessage("glplugin.link.linkstyle.mixed.tooltip"));
            }
        }
    }

    // Origin point mode panel
    // =======================

    // free, fixed
    static int[] _pointModeValues = { 0, 3 };

    /**
     * Parallel to _pointModeValues and shared by the origin and destination panels.
     */
    static String[] _pointModeItems = {
            "glplugin.link.pointmode.free", "glplugin.link.pointmode.fixed" };

    /**
     * Connects the mixed link panel to IlvLinkLayout's global and per-link origin point mode,
     * using the shared free and fixed items.
     */
    final class IlvOriginPointModePanel extends IlvMixedLinkSelectionPanel {
        private static final long serialVersionUID = 7L;

        IlvOriginPointModePanel(IlvLayoutPanelSet panelSet, IlvLayoutPanel owner) {
            super(panelSet, owner, panelSet
                    .getMessage("glplugin.link.originpointmode.title"), panelSet
                    .getMessage("glplugin.link.originpointmode.globallabel"),
                    panelSet.getMessage("glplugin.link.originpointmode.locallabel"),
                    _pointModeItems, _pointModeValues, panelSet
                            .getMessage("glplugin.link.originpointmode.tooltip"),
                    "globalOriginPointMode",
                    IlvLinkLayout.class, 99);
        }

        @Override
        protected void setGlobalMode(IlvGraphLayout layout, int mode) {
            ((IlvLinkLayout) layout).setGlobalOriginPointMode(mode);
        }

        @Override
        protected int getGlobalMode(IlvGraphLayout layout) {
            return ((IlvLinkLayout) layout).getGlobalOriginPointMode();
        }

        @Override
        protected void setLocalMode(IlvGraphLayout layout, IlvGraphic g,
                int mode) {
            ((IlvLinkLayout) layout).setOriginPointMode(g, mode);
        }

        @Override
        protected int getLocalMode(IlvGraphLayout layout, IlvGraphic g) {
            return ((IlvLinkLayout) layout).getOriginPointMode(g);
        }

        /**
         * Same tooltip rule as the link style panel, with cases 0 and 3 matching _pointModeValues.
         */
        @Override
        protected void updateMixedToolTip(boolean isMixed, int oldGlobalInfo) {
            if (isMixed) {
                switch (oldGlobalInfo) {
                case -4711:
                    _mixedCheckBox
                            .setToolTipText(IlvLinkPanelSet.this.getMessage("glplugin.link.originpointmode.generic.tooltip"));
                    break;
                case 0:
                    _mixedCheckBox
                            .setToolTipText(IlvLinkPanelSet.this.getMessage("glplugin.link.originpointmode.free.tooltip"));
                    break;
                case 3:
                    _mixedCheckBox
                            .setToolTipText(IlvLinkPanelSet.this.getMessage("glplugin.link.originpointmode.fixed.tooltip"));
                    break;
                }
            } else {
                _mixedCheckBox
                        .setToolTipText(IlvLinkPanelSet.this.getMessage("glplugin.link.originpointmode.mixed.tooltip"));
            }
        }
    }

    // Destination point mode panel
    // ============================

    final class IlvDestinationPointModePanel extends IlvMixedLinkSelectionPanel {
        private static final long serialVersionUID = 7L;

        /**
         * Same as the origin panel but bound to the destination point mode accessors and the
         * "globalDestinationPointMode" property name.
         */
        IlvDestinationPointModePanel(IlvLayoutPanelSet panelSet,
                IlvLayoutPanel owner) {
            super(panelSet, owner, panelSet
                    .getMessage("glplugin.link.destpointmode.title"), panelSet
                    .getMessage("glplugin.link.destpointmode.globallabel"),
                    panelSet.getMessage("glplugin.link.destpointmode.locallabel"),
                    _pointModeItems, _pointModeValues, panelSet
                            .getMessage("glplugin.link.destpointmode.tooltip"),
                    "globalDestinationPointMode",
                    IlvLinkLayout.class, 99);
        }

        @Override
        protected void setGlobalMode(IlvGraphLayout layout, int mode) {
            ((IlvLinkLayout) layout).setGlobalDestinationPointMode(mode);
        }

        @Override
        protected int getGlobalMode(IlvGraphLayout layout) {
            return ((IlvLinkLayout) layout).getGlobalDestinationPointMode();
        }

        @Override
        protected void setLocalMode(IlvGraphLayout layout, IlvGraphic g,
                int mode) {
            ((IlvLinkLayout) layout).setDestinationPointMode(g, mode);
        }

        @Override
        protected int getLocalMode(IlvGraphLayout layout, IlvGraphic g) {
            return ((IlvLinkLayout) layout).getDestinationPointMode(g);
        }

        /**
         * Cases -4711, 0 and 3 select the generic, free and fixed destination tooltips; any other
         * value leaves the tooltip unchanged.
         */
        @Override
        protected void updateMixedToolTip(boolean isMixed, int oldGlobalInfo) {
            if (isMixed) {
                switch (oldGlobalInfo) {
                case -4711:
                    _mixedCheckBox
                            .setToolTipText(IlvLinkPanelSet.this.getMessage("glplugin.link.destpointmode.generic.tooltip"));
                    break;
                case 0:
                    _mixedCheckBox
                            .setToolTipText(IlvLinkPanelSet.this.getMessage("glplugin.link.destpointmode.free.tooltip"));
                    break;
                case 3:
                    _mixedCheckBox
                            .setToolTipText(IlvLinkPanelSet.this.getMessage("glplugin.link.destpointmode.fixed.tooltip"));
                    break;
                }
            } else {
                _mixedCheckBox
                        .setToolTipText(IlvLinkPanelSet.this.getMessage("glplugin.link.destpointmode.mixed.tooltip"));
            }
        }
    }

    // Node connector style panel
    // ==========================

    // automatic pins, fixed offset pins, evenly spaced pins
    static int[] _connectorStyleValues = { 0, 4, 3 };

    /**
     * Paired by index with _connectorStyleValues, so automatic pins map to 0, fixed offset pins to
     * 4 and evenly spaced pins to 3. The tooltip switch below uses the same pairs.
     */
    static String[] _connectorStyleItems = {
            "glplugin.link.connectorstyle.automaticpins",
            "glplugin.link.connectorstyle.fixedoffsetpins",
            "glplugin.link.connectorstyle.evenlyspacedpins" };

    /**
     * A per-node mixed panel whose global and local accessors all go through the link layout's
     * short link sublayout; the long link sublayout is never read or written here.
     */
    final class IlvConnectorStylePanel extends IlvMixedNodeSelectionPanel {
        private static final long serialVersionUID = 7L;

        IlvConnectorStylePanel(IlvLayoutPanelSet panelSet, IlvLayoutPanel owner) {
            super(panelSet, owner, panelSet
                    .getMessage("glplugin.link.connectorstyle.title"), panelSet
                    .getMessage("glplugin.link.connectorstyle.globallabel"),
                    panelSet.getMessage("glplugin.link.connectorstyle.locallabel"),
                    _connectorStyleItems, _connectorStyleValues, panelSet
                            .getMessage("glplugin.link.connectorstyle.tooltip"),
                    "globalConnectorStyle",
                    IlvLinkLayout.class, 99);
        }

        @Override
        protected void setGlobalMode(IlvGraphLayout layout, int mode) {
            ((IlvLinkLayout) layout).getShortLinkLayout()
                    .setGlobalConnectorStyle(mode);
        }

        @Override
        protected int getGlobalMode(IlvGraphLayout layout) {
            return ((IlvLinkLayout) layout).getShortLinkLayout()
                    .getGlobalConnectorStyle();
        }

        @Override
        protected void setLocalMode(IlvGraphLayout layout, IlvGraphic g,
                int mode) {
            ((IlvLinkLayout) layout).getShortLinkLayout().setConnectorStyle(g,
                    mode);
        }

        @Override
        protected int getLocalMode(IlvGraphLayout layout, IlvGraphic g) {
            return ((IlvLinkLayout) layout).getShortLinkLayout()
                    .getConnectorStyle(g);
        }

        /**
         * Tooltip by oldGlobalInfo: 0 is automatic pins, 3 evenly spaced, 4 fixed offset and -4711
         * generic; any other value leaves the tooltip unchanged.
         */
        @Override
        protected void updateMixedToolTip(boolean isMixed, int oldGlobalInfo) {
            if (isMixed) {
                switch (oldGlobalInfo) {
                case -4711:
                    _mixedCheckBox
                            .setToolTipText(IlvLinkPanelSet.this.getMessage("glplugin.link.connectorstyle.generic.tooltip"));
                    break;
                case 0:
                    _mixedCheckBox
                            .setToolTipText(IlvLinkPanelSet.this.getMessage("glplugin.link.connectorstyle.automaticpins.tooltip"));
                    break;
                case 3:
                    _mixedCheckBox
                            .setToolTipText(IlvLinkPanelSet.this.getMessage("glplugin.link.connectorstyle.evenlyspacedpins.tooltip"));
                    break;
                case 4:
                    _mixedCheckBox
                            .setToolTipText(IlvLinkPanelSet.this.getMessage("glplugin.link.connectorstyle.fixedoffsetpins.tooltip"));
                    break;
                }
            } else {
                _mixedCheckBox
                        .setToolTipText(IlvLinkPanelSet.this.getMessage("glplugin.link.connectorstyle.mixed.tooltip"));
            }
        }
    }
}
