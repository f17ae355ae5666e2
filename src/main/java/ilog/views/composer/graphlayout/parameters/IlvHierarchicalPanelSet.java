/*
 * Builds the inspector pages for a hierarchical graph layout: one page edits per-node values of
 * the selected nodes, one edits per-link values of the selected links, and one adds and removes
 * layout constraints through eight tabs. Every edit handler follows the same path: it parses a
 * widget's text, walks the current view's selected objects, casts each accepted node's or link's
 * layout to IlvHierarchicalLayout, calls the matching setter, and then refreshes the pages. The
 * refresh path runs the other way, reading values from the layouts into the widgets and merging
 * them across several selected objects. All pages share the _blockRecursion flag, which is raised
 * while code sets a widget itself, so that the widget's listener returns without writing back.
 * Constraint tabs keep picked nodes and parsed values in fields between clicks, and they act only
 * on the first inspected layout.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.JComfortPanel;
import ilog.views.composer.graphlayout.util.JComfortTextField;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.hierarchical.IlvExtremityConstraint;
import ilog.views.graphlayout.hierarchical.IlvGroupSpreadConstraint;
import ilog.views.graphlayout.hierarchical.IlvHierarchicalLayout;
import ilog.views.graphlayout.hierarchical.IlvLevelRangeConstraint;
import ilog.views.graphlayout.hierarchical.IlvNodeGroup;
import ilog.views.graphlayout.hierarchical.IlvRelativeLevelConstraint;
import ilog.views.graphlayout.hierarchical.IlvRelativePositionConstraint;
import ilog.views.graphlayout.hierarchical.IlvSameLevelConstraint;
import ilog.views.graphlayout.hierarchical.IlvSideBySideConstraint;
import ilog.views.graphlayout.hierarchical.IlvSwimLaneConstraint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class IlvHierarchicalPanelSet
    extends IlvLayoutPanelSet
{

    /**
     * Registers this panel set under the given command through the base class, then caches the
     * localized "unspecified" text. The level-range, group-spread and swim-lane fields show that
     * text while their value is unset, and their parsers fall back to -1 on any text that is not
     * an integer.
     */
    public IlvHierarchicalPanelSet(GraphLayoutExtension mainExtension,
                                   String command)
    {
        super(mainExtension, command);
        _unspecifiedMsg = mainExtension.getMessage(
            "glplugin.hierarchical.unspecified");
    }

    /**
     * The array order fixes the page order: node parameters, then link parameters, then
     * constraints. Each builder also assigns the widget fields that the edit and refresh methods
     * below read, so those fields stay null until this has run.
     */
    protected IlvLayoutPanel[] createPanels()
    {
        IlvLayoutPanel[] panels = new IlvLayoutPanel[3];
        panels[0] = createNodeParameterPanel(this);
        panels[1] = createLinkParameterPanel(this);
        panels[2] = createConstraintsPanel(this);

        return panels;
    }

    /*
    * *****************************************************************
    * Methods specific for creating the node parameters panel
    * *****************************************************************
    */

    private boolean _blockRecursion = false;
    /**
     * Text shown by a constraint field whose value is unset; set once in the constructor. The
     * _blockRecursion flag declared just above it is raised around code that sets combo boxes
     * itself, so their listeners return at the guard instead of writing the shown value back into
     * the layout.
     */
    private String _unspecifiedMsg;

    /**
     * One field per node side. Each field's action listener passes its side code to
     * setNumberOfPorts, and updateAllNodeParameterPanelInfo fills the fields from the layout.
     */
    private JComfortTextField _numberOfNorthPortsField;
    private JComfortTextField _numberOfSouthPortsField;
    private JComfortTextField _numberOfEastPortsField;
    private JComfortTextField _numberOfWestPortsField;
    private JComfortPanel _nodePortPanel;

    /**
     * The specified fields are editable and write to the layout through their listeners. The
     * calculated fields are made read-only below and only display what the layout reports after a
     * refresh.
     */
    private JComfortTextField _specLevelField;
    private JComfortTextField _calcLevelField;
    private JComfortTextField _specPositionField;
    private JComfortTextField _calcPositionField;
    private JComfortPanel _nodeLevelPanel;
    private JComfortPanel _nodePositionPanel;

    /**
     * These buttons act on whatever nodes are selected at click time and keep no state of their
     * own.
     */
    private JButton _markForIncrementalButton;
    private JButton _storeIncrementalNodeBoxForExpandButton;
    private JComfortPanel _incrementalNodePanel;

    /**
     * Builds the node page as an anonymous IlvLayoutPanel whose callbacks lead back into this
     * class: updateGUI enables the four sub-panels only while at least one node is selected,
     * updateAllInfo rereads every selected node, and updateWhenSelect merges one newly selected
     * node. A single GridBagLayout instance serves the internal panel and all four sub-panels.
     * GridBagLayout stores constraints per component, so the instance can be shared as long as
     * each component is constrained only once.
     */
    private IlvLayoutPanel
    createNodeParameterPanel(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvLayoutPanel(
            getMessage(
                "glplugin.hierarchical.selnodes.title"),
            getMessage(
                "glplugin.hierarchical.selnodes.tooltip"),
            getMessage(
                "glplugin.hierarchical.selnodes.message"),
            false, panelSet) {
            private static final long serialVersionUID = 7L;

            public void updateGUI(int numSelNodes,
                                  int numSelLinks,
                                  int numSelObjs)
            {
                // All four sub-panels follow the same test: zero selected nodes disables them
                // together, and one or more enables them together.
                _nodePortPanel.setEnabled(numSelNodes > 0);
                _nodeLevelPanel.setEnabled(numSelNodes > 0);
                _nodePositionPanel.setEnabled(numSelNodes > 0);
                _incrementalNodePanel.setEnabled(numSelNodes > 0);
            }

            public void updateAllInfo()
            {
                updateAllNodeParameterPanelInfo();
            }

            public void updateWhenSelect(IlvGraphic graphic)
            {
                updateNodeParameterPanelWhenSelect(graphic);
            }
        };

        JPanel internalPanel = panel.getInternalPanel();

        final GridBagLayout g = new GridBagLayout();
        internalPanel.setLayout(g);

        _nodePortPanel = new JComfortPanel();
        _nodePortPanel.setBorder(BorderFactory.createTitledBorder(
            getMessage("glplugin.hierarchical.numports.border")));
        _nodePortPanel.setLayout(g);

        // Each port field starts at "0" with five columns. Every integer field on this page gets
        // its document from createDecimalNumberDocument with the same pair of flags.
        _numberOfNorthPortsField = new JComfortTextField(SwingFactories
                                                             .createDecimalNumberDocument(
                                                                 false, true),
                                                         "0", 5);
        _numberOfSouthPortsField = new JComfortTextField(SwingFactories
                                                             .createDecimalNumberDocument(
                                                                 false, true),
                                                         "0", 5);
        _numberOfEastPortsField = new JComfortTextField(SwingFactories
                                                            .createDecimalNumberDocument(
                                                                false, true),
                                                        "0", 5);
        _numberOfWestPortsField = new JComfortTextField(SwingFactories
                                                            .createDecimalNumberDocument(
                                                                false, true),
                                                        "0", 5);
        _numberOfNorthPortsField.setToolTipText(
            getMessage("glplugin.hierarchical.sides.north.tooltip"));
        _numberOfSouthPortsField.setToolTipText(
            getMessage("glplugin.hierarchical.sides.south.tooltip"));
        _numberOfEastPortsField.setToolTipText(
            getMessage("glplugin.hierarchical.sides.east.tooltip"));
        _numberOfWestPortsField.setToolTipText(
            getMessage("glplugin.hierarchical.sides.west.tooltip"));
        // side codes: north 8, south 9, east 6, west 7
        _numberOfNorthPortsField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // An action event fires when the user presses Enter in the field, so a value is
                // committed once per Enter, not on every keystroke.
                setNumberOfPorts(8, e);
            }
        });
        _numberOfSouthPortsField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                setNumberOfPorts(9, e);
            }
        });
        _numberOfEastPortsField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                setNumberOfPorts(6, e);
            }
        });
        _numberOfWestPortsField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                setNumberOfPorts(7, e);
            }
        });

        // k is the grid row. Each label goes to column 0 and its field to column 1 of the same
        // row, and the post-increment in the field call moves on to the next row, so north, south,
        // east and west fill rows 0 to 3.
        int k = 0;
        EasyGridBagConstraints.constrain(_nodePortPanel, new JLabel(
            getMessage("glplugin.hierarchical.sides.north.label")), 0, k, 1,
                                         1);
        EasyGridBagConstraints.constrain(_nodePortPanel,
                                         _numberOfNorthPortsField, 1, k++, 1,
                                         1);
        EasyGridBagConstraints.constrain(_nodePortPanel, new JLabel(
            getMessage("glplugin.hierarchical.sides.south.label")), 0, k, 1,
                                         1);
        EasyGridBagConstraints.constrain(_nodePortPanel,
                                         _numberOfSouthPortsField, 1, k++, 1,
                                         1);
        EasyGridBagConstraints.constrain(_nodePortPanel, new JLabel(
            getMessage("glplugin.hierarchical.sides.east.label")), 0, k, 1, 1);
        EasyGridBagConstraints.constrain(_nodePortPanel,
                                         _numberOfEastPortsField, 1, k++, 1, 1);
        EasyGridBagConstraints.constrain(_nodePortPanel, new JLabel(
            getMessage("glplugin.hierarchical.sides.west.label")), 0, k, 1, 1);
        EasyGridBagConstraints.constrain(_nodePortPanel,
                                         _numberOfWestPortsField, 1, k++, 1, 1);
        _nodePortPanel.ensureBorderSize();

        _nodeLevelPanel = new JComfortPanel();
        _nodeLevelPanel.setBorder(BorderFactory.createTitledBorder(
            getMessage("glplugin.hierarchical.levelindex.border")));
        _nodeLevelPanel.setLayout(g);

        _specLevelField = new JComfortTextField(SwingFactories
                                                    .createDecimalNumberDocument(
                                                        false, true),
                                                "0", 5);
        _calcLevelField = new JComfortTextField(SwingFactories
                                                    .createDecimalNumberDocument(
                                                        false, true),
                                                "0", 5);

        // The calculated level is output only. It gets no action listener, and making it read-only
        // keeps typed text from suggesting that the value can be set here.
        _calcLevelField.setEditable(false);
        _specLevelField.setToolTipText(
            getMessage("glplugin.hierarchical.levelindex.tooltip"));
        _specLevelField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                setLevelIndex(e);
            }
        });

        // The row counter starts again at 0 because rows are counted per container, and this is a
        // new sub-panel.
        k = 0;
        EasyGridBagConstraints.constrain(_nodeLevelPanel, new JLabel(
            getMessage("glplugin.hierarchical.specified.label")), 0, k, 1, 1);
        EasyGridBagConstraints.constrain(_nodeLevelPanel, _specLevelField, 1,
                                         k++, 1, 1);
        EasyGridBagConstraints.constrain(_nodeLevelPanel, new JLabel(
            getMessage("glplugin.hierarchical.calculated.label")), 0, k, 1, 1);
        EasyGridBagConstraints.constrain(_nodeLevelPanel, _calcLevelField, 1,
                                         k++, 1, 1);
        _nodeLevelPanel.ensureBorderSize();

        _nodePositionPanel = new JComfortPanel();
        _nodePositionPanel.setBorder(BorderFactory.createTitledBorder(
            getMessage(
                "glplugin.hierarchical.posindex.border")));
        _nodePositionPanel.setLayout(g);

        _specPositionField = new JComfortTextField(SwingFactories
                                                       .createDecimalNumberDocument(
                                                           false, true),
                                                   "0", 5);
        _calcPositionField = new JComfortTextField(SwingFactories
                                                       .createDecimalNumberDocument(
                                                           false, true),
                                                   "0", 5);

        _calcPositionField.setEditable(false);
        _specPositionField.setToolTipText(
            getMessage("glplugin.hierarchical.posindex.tooltip"));
        _specPositionField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                setPositionIndex(e);
            }
        });

        k = 0;
        EasyGridBagConstraints.constrain(_nodePositionPanel, new JLabel(
            getMessage("glplugin.hierarchical.specified.label")), 0, k, 1, 1);
        EasyGridBagConstraints.constrain(_nodePositionPanel, _specPositionField,
                                         1, k++, 1, 1);
        EasyGridBagConstraints.constrain(_nodePositionPanel, new JLabel(
            getMessage("glplugin.hierarchical.calculated.label")), 0, k, 1, 1);
        EasyGridBagConstraints.constrain(_nodePositionPanel, _calcPositionField,
                                         1, k++, 1, 1);
        _nodePositionPanel.ensureBorderSize();

        _incrementalNodePanel = new JComfortPanel();
        _incrementalNodePanel.setBorder(BorderFactory.createTitledBorder(
            getMessage("glplugin.hierarchical.incremental.border")));
        _incrementalNodePanel.setLayout(g);

        _markForIncrementalButton = new JButton(
            getMessage("glplugin.hierarchical.markforincr.button"));
        _storeIncrementalNodeBoxForExpandButton = new JButton(
            getMessage("glplugin.hierarchical.expandbox.button"));
        Utilities.EnsureSameWidth(_markForIncrementalButton,
                                  _storeIncrementalNodeBoxForExpandButton);

        _markForIncrementalButton.setToolTipText(
            getMessage("glplugin.hierarchical.markforincr.tooltip"));
        _storeIncrementalNodeBoxForExpandButton.setToolTipText(
            getMessage("glplugin.hierarchical.expandbox.tooltip"));

        // Unlike the field listeners, these buttons do not read a typed value; each one acts
        // directly on the current selection.
        _markForIncrementalButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                markSelectedNodesForIncremental();
            }
        });

        _storeIncrementalNodeBoxForExpandButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    storeSelectedNodeBoxesForExpandAndIncremental();
                }
            });

        k = 0;
        EasyGridBagConstraints.constrain(_incrementalNodePanel,
                                         _markForIncrementalButton, 0, k++, 1,
                                         1);
        EasyGridBagConstraints.constrain(_incrementalNodePanel,
                                         _storeIncrementalNodeBoxForExpandButton,
                                         0, k++, 1, 1);
        _incrementalNodePanel.ensureBorderSize();

        // The four sub-panels stack in column 0 of the internal panel, rows 0 to 3, in the order
        // ports, level, position and incremental.
        k = 0;
        EasyGridBagConstraints.constrain(internalPanel, _nodePortPanel, 0, k++,
                                         1, 1);
        EasyGridBagConstraints.constrain(internalPanel, _nodeLevelPanel, 0, k++,
                                         1, 1);
        EasyGridBagConstraints.constrain(internalPanel, _nodePositionPanel, 0,
                                         k++, 1, 1);
        EasyGridBagConstraints.constrain(internalPanel, _incrementalNodePanel,
                                         0, k++, 1, 1);

        return panel;
    } // createNodeParameterPanel

    /**
     * Applies a typed port count to one side of every selected node that the inspector accepts.
     * side is one of the codes listed where the listeners are attached; for example the east field
     * passes 6. The text is trimmed first, so " 3 " becomes 3. Text that Integer.parseInt rejects,
     * such as an empty field, ends the call with nothing changed. The refresh runs only if at
     * least one node was changed, so pressing Enter with only links selected leaves the widgets as
     * they were.
     */
    private void setNumberOfPorts(int side, ActionEvent evt)
    {
        if (_blockRecursion)
            return;

        int numberOfPorts;
        try {
            // The field is recovered from the event source, which lets all four side listeners
            // share this method.
            JComfortTextField textField = (JComfortTextField) evt.getSource();
            numberOfPorts = Integer.parseInt(textField.getText().trim());
        } catch (NumberFormatException exc) {
            return;
        }

        // The selection comes from the grapher of the current view. Each selected object's layout
        // is fetched on its own through getLayoutOfNodeOrLink, so nodes whose layouts differ each
        // get the value set on their own layout.
        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
        boolean hasNode = false;
        while (e.hasMoreElements()) {
            IlvGraphic obj = e.nextElement();
            if (isInspectedNode(obj)) {
                // The cast requires that isInspectedNode accept only nodes whose layout is an
                // IlvHierarchicalLayout. For any other layout type the cast throws
                // ClassCastException.
                IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                        getLayoutOfNodeOrLink(obj);
                layout.setNumberOfPorts(obj, side, numberOfPorts);
                hasNode = true;
            }
        }

        if (hasNode) {
            updateAllInfo();
        }
    }

    /**
     * Takes the same parse-then-apply path as setNumberOfPorts but stores the value as each node's
     * specified level index. The calculated level field is not written here; it changes only when
     * updateAllInfo reads the layout again.
     */
    private void setLevelIndex(ActionEvent evt)
    {
        if (_blockRecursion)
            return;

        int levelIndex;
        try {
            JComfortTextField textField = (JComfortTextField) evt.getSource();
            levelIndex = Integer.parseInt(textField.getText().trim());
        } catch (NumberFormatException exc) {
            return;
        }

        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
        boolean hasNode = false;
        while (e.hasMoreElements()) {
            IlvGraphic obj = e.nextElement();
            if (isInspectedNode(obj)) {
                IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                        getLayoutOfNodeOrLink(obj);
                layout.setSpecNodeLevelIndex(obj, levelIndex);
                hasNode = true;
            }
        }

        if (hasNode) {
            updateAllInfo();
        }
    }

    /**
     * Takes the same parse-then-apply path as setLevelIndex but stores the value as each accepted
     * node's specified position index; a rejected parse leaves every node unchanged.
     */
    private void setPositionIndex(ActionEvent evt)
    {
        if (_blockRecursion)
            return;

        int positionIndex;
        try {
            JComfortTextField textField = (JComfortTextField) evt.getSource();
            positionIndex = Integer.parseInt(textField.getText().trim());
        } catch (NumberFormatException exc) {
            return;
        }

        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
        boolean hasNode = false;
        while (e.hasMoreElements()) {
            IlvGraphic obj = e.nextElement();
            if (isInspectedNode(obj)) {
                IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                        getLayoutOfNodeOrLink(obj);
                layout.setSpecNodePositionIndex(obj, positionIndex);
                hasNode = true;
            }
        }

        if (hasNode) {
            updateAllInfo();
        }
    }

    /**
     * Calls markForIncremental on each accepted selected node. The method is wired only to a
     * button, has no recursion guard and triggers no refresh, since no field on the page displays
     * the mark.
     */
    private void markSelectedNodesForIncremental()
    {
        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
        while (e.hasMoreElements()) {
            IlvGraphic obj = e.nextElement();
            if (isInspectedNode(obj)) {
                IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                        getLayoutOfNodeOrLink(obj);
                layout.markForIncremental(obj);
            }
        }
    }

    /**
     * Stores each accepted selected node's bounding box, taken at click time with a null
     * transformer, through setIncrementalNodeBoxForExpand. Nodes that are not accepted are
     * skipped, and no refresh follows because the box is not shown on the page.
     */
    private void storeSelectedNodeBoxesForExpandAndIncremental()
    {
        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
        while (e.hasMoreElements()) {
            IlvGraphic obj = e.nextElement();
            if (isInspectedNode(obj)) {
                IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                        getLayoutOfNodeOrLink(obj);
                layout.setIncrementalNodeBoxForExpand(obj,
                                                      obj.boundingBox(null));
            }
        }
    }

    /**
     * Reads every accepted selected node back into the eight node fields. The fields are cleared
     * first, so a selection without nodes shows blanks. Each setText call passes !first as its
     * second argument: false for the first accepted node and true for every later one, so three
     * nodes pass false, true, true. With a null grapher the method returns before clearing, and
     * the fields keep their previous text.
     */
    private void updateAllNodeParameterPanelInfo()
    {
        IlvGrapher g = getGrapherOfCurrentView();
        if (g == null) {
            return;
        }

        IlvGraphicEnumeration e = g.getSelectedObjects(true);
        boolean first = true;
        _numberOfNorthPortsField.setText("");
        _numberOfSouthPortsField.setText("");
        _numberOfEastPortsField.setText("");
        _numberOfWestPortsField.setText("");
        _specLevelField.setText("");
        _calcLevelField.setText("");
        _specPositionField.setText("");
        _calcPositionField.setText("");
        while (e.hasMoreElements()) {
            IlvGraphic obj = e.nextElement();
            if (isInspectedNode(obj)) {
                IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                        getLayoutOfNodeOrLink(obj);
                int value = layout.getNorthNumberOfPorts(obj);
                _numberOfNorthPortsField.setText("" + value, !first);
                value = layout.getSouthNumberOfPorts(obj);
                _numberOfSouthPortsField.setText("" + value, !first);
                value = layout.getEastNumberOfPorts(obj);
                _numberOfEastPortsField.setText("" + value, !first);
                value = layout.getWestNumberOfPorts(obj);
                _numberOfWestPortsField.setText("" + value, !first);
                value = layout.getSpecNodeLevelIndex(obj);
                _specLevelField.setText("" + value, !first);
                value = layout.getCalcNodeLevelIndex(obj);
                _calcLevelField.setText("" + value, !first);
                value = layout.getSpecNodePositionIndex(obj);
                _specPositionField.setText("" + value, !first);
                value = layout.getCalcNodePositionIndex(obj);
                _calcPositionField.setText("" + value, !first);
                // Once all eight fields report non-uniform, the remaining selected nodes are not
                // read, which saves layout lookups on large selections.
                if (_numberOfNorthPortsField.isNonUniform() &&
                        _numberOfSouthPortsField.isNonUniform() &&
                        _numberOfEastPortsField.isNonUniform() &&
                        _numberOfWestPortsField.isNonUniform() &&
                        _specLevelField.isNonUniform() &&
                        _calcLevelField.isNonUniform() &&
                        _specPositionField.isNonUniform() &&
                        _calcPositionField.isNonUniform()) {
                    return;
                }
                // first is cleared only after an accepted node, so links or other objects
                // enumerated before the first node do not take its place.
                first = false;
            }
        }
    }

    /**
     * Merges a single newly selected graphic into the fields without walking the whole selection.
     * The second setText argument comes from the inherited _numSelectedNodes: it is false when
     * that count is zero or less, so the node's values are written as the first values, and true
     * otherwise. A graphic that is not an accepted node leaves the fields alone.
     */
    private void updateNodeParameterPanelWhenSelect(IlvGraphic graphic)
    {
        if (isInspectedNode(graphic)) {
            IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                    getLayoutOfNodeOrLink(graphic);
            int value = layout.getNorthNumberOfPorts(graphic);
            _numberOfNorthPortsField.setText("" + value, _numSelectedNodes > 0);
            value = layout.getSouthNumberOfPorts(graphic);
            _numberOfSouthPortsField.setText("" + value, _numSelectedNodes > 0);
            value = layout.getEastNumberOfPorts(graphic);
            _numberOfEastPortsField.setText("" + value, _numSelectedNodes > 0);
            value = layout.getWestNumberOfPorts(graphic);
            _numberOfWestPortsField.setText("" + value, _numSelectedNodes > 0);
            value = layout.getSpecNodeLevelIndex(graphic);
            _specLevelField.setText("" + value, _numSelectedNodes > 0);
            value = layout.getCalcNodeLevelIndex(graphic);
            _calcLevelField.setText("" + value, _numSelectedNodes > 0);
            value = layout.getSpecNodePositionIndex(graphic);
            _specPositionField.setText("" + value, _numSelectedNodes > 0);
            value = layout.getCalcNodePositionIndex(graphic);
            _calcPositionField.setText("" + value, _numSelectedNodes > 0);
        }
    }

    /*
    * *****************************************************************
    * Methods specific for creating the link parameters panel
    * *****************************************************************
    */

    private static boolean _linkPortSideItemsInternationalized = false;

    /**
     * Starts as message keys and is rewritten in place with localized texts the first time a link
     * page is built. Because the array is static, every later panel set reuses the texts
     * translated by the first one. Index i matches _linkPortSideValues[i], so a combo position
     * maps straight to a side code; index 0, the unspecified entry, maps to -1, and index 3 maps
     * to 6.
     */
    private static String[] _linkPortSideItems = {
        "glplugin.hierarchical.unspecified",
        "glplugin.hierarchical.sides.north",
        "glplugin.hierarchical.sides.south",
        "glplugin.hierarchical.sides.east",
        "glplugin.hierarchical.sides.west" };

    // side codes in the same order as _linkPortSideItems
    private static final int[] _linkPortSideValues = {
        -1,
        8,
        9,
        6,
        7
    };

    /**
     * Builds the link page, stacked top to bottom with a page-axis BoxLayout: a link-style
     * chooser, a priority field, from-port and to-port sub-panels that each hold a port number and
     * a side, and origin and destination point-mode choosers. The three mixed-selection choosers
     * are registered with the owning page under the property names passed here. The other widgets
     * are driven by the anonymous panel's callbacks, which lead to updateAllLinkParameterPanelInfo
     * and updateLinkParameterPanelWhenSelect.
     */
    private IlvLayoutPanel
    createLinkParameterPanel(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvLayoutPanel(
            getMessage(
                "glplugin.hierarchical.sellinks.title"),
            getMessage(
                "glplugin.hierarchical.sellinks.tooltip"),
            getMessage(
                "glplugin.hierarchical.sellinks.message"),
            false, panelSet) {
            private static final long serialVersionUID = 7L;

            public void updateGUI(int numSelNodes,
                                  int numSelLinks,
                                  int numSelObjs)
            {
                // The refresh methods only compute the side indexes into two int fields; they are
                // pushed into the combo boxes here. _blockRecursion is raised because
                // setSelectedIndex fires an item event, and setPortSide would otherwise write the
                // displayed side back to every selected link. An index of -1 clears the combo box
                // selection, which is how a mixed or absent side is shown.
                _blockRecursion = true;
                _linkFromPortSideBox.setSelectedIndex(_linkFromPortSideBoxIndex);
                _linkToPortSideBox.setSelectedIndex(_linkToPortSideBoxIndex);
                _blockRecursion = false;
                // The three link-only sub-panels are enabled exactly when at least one link is
                // selected; the node count plays no part.
                _linkPriorityPanel.setEnabled(numSelLinks > 0);
                _fromPortPanel.setEnabled(numSelLinks > 0);
                _toPortPanel.setEnabled(numSelLinks > 0);
            }

            public void updateAllInfo()
            {
                updateAllLinkParameterPanelInfo();
            }

            public void updateWhenSelect(IlvGraphic graphic)
            {
                updateLinkParameterPanelWhenSelect(graphic);
            }
        };

        // This GridBagLayout is shared by the priority, from-port and to-port sub-panels, while
        // the internal panel itself uses a vertical BoxLayout.
        GridBagLayout g = new GridBagLayout();

        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new BoxLayout(internalPanel,
                                              SwingFactories
                                                      .getBoxLayoutPageAxis()));

        IlvLinkStylePanel linkStylePanel = new IlvLinkStylePanel(panelSet,
                                                                 panel);
        internalPanel.add(linkStylePanel);
        registerMixedSelectionPanel(linkStylePanel, panel,
                                    "globalLinkStyle");

        // Priority
        // --------

        _linkPriorityPanel = new JComfortPanel();
        _linkPriorityPanel.setLayout(g);
        internalPanel.add(_linkPriorityPanel);

        // The field defaults to "1.0" and setLinkPriority parses it as a float, unlike the integer
        // port fields that follow. Its document is created with the reverse flags of the integer
        // fields.
        _linkPriorityField = new JComfortTextField(SwingFactories
                                                           .createDecimalNumberDocument(
                                                               true, false),
                                                   "1.0", 5);

        _linkPriorityField.setToolTipText(
            getMessage("glplugin.hierarchical.priority.tooltip"));
        _linkPriorityField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                setLinkPriority();
            }
        });

        EasyGridBagConstraints.constrain(_linkPriorityPanel, new JLabel(
                getMessage(
                    "glplugin.hierarchical.priority.label")), 0,
                                         0, 1, 1);
        EasyGridBagConstraints.constrain(_linkPriorityPanel, _linkPriorityField,
                                         1,
                                         0, 1, 1);

        // Fix ports
        // ---------

        if (!_linkPortSideItemsInternationalized) {
            // Translating mutates the static array, so the static flag keeps a second panel set
            // from passing already translated text to getMessage as if it were a key.
            for (int i = 0; i < _linkPortSideItems.length; i++) {
                _linkPortSideItems[i] = getMessage(_linkPortSideItems[i]);
            }
            _linkPortSideItemsInternationalized = true;
        }

        _fromPortPanel = new JComfortPanel();
        _fromPortPanel.setBorder(BorderFactory.createTitledBorder(
            getMessage("glplugin.hierarchical.fromport.border")));
        _fromPortPanel.setLayout(g);
        internalPanel.add(_fromPortPanel);

        _toPortPanel = new JComfortPanel();
        _toPortPanel.setBorder(BorderFactory.createTitledBorder(
            getMessage("glplugin.hierarchical.toport.border")));
        _toPortPanel.setLayout(g);
        internalPanel.add(_toPortPanel);

        _linkFromPortIndexField = new JComfortTextField(SwingFactories
                                                                .createDecimalNumberDocument(
                                                                    false, true),
                                                        "0", 5);

        _linkToPortIndexField = new JComfortTextField(SwingFactories
                                                              .createDecimalNumberDocument(
                                                                  false, true),
                                                      "0", 5);

        // Both combo boxes list the same five entries in the order of _linkPortSideItems, so the
        // index rules and _linkPortSideValues apply to each of them alike.
        _linkFromPortSideBox = new JComboBox<String>();
        _linkToPortSideBox = new JComboBox<String>();
        for (int i = 0; i < _linkPortSideItems.length; i++) {
            _linkFromPortSideBox.addItem(_linkPortSideItems[i]);
            _linkToPortSideBox.addItem(_linkPortSideItems[i]);
        }

        _linkFromPortIndexField.setToolTipText(
            getMessage("glplugin.hierarchical.fromport.number.tooltip"));
        _linkToPortIndexField.setToolTipText(
            getMessage("glplugin.hierarchical.toport.number.tooltip"));
        _linkFromPortSideBox.setToolTipText(
            getMessage("glplugin.hierarchical.fromport.side.tooltip"));
        _linkToPortSideBox.setToolTipText(
            getMessage("glplugin.hierarchical.toport.side.tooltip"));

        // The boolean tells setPortIndex whether to set the from end or the to end of each link.
        _linkFromPortIndexField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                setPortIndex(e, true);
            }
        });
        _linkToPortIndexField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                setPortIndex(e, false);
            }
        });
        // A combo box change fires a DESELECTED event for the old item and a SELECTED event for
        // the new one. Only SELECTED is handled, so each choice is applied once.
        _linkFromPortSideBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    setPortSide(e, true);
            }
        });
        _linkToPortSideBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    setPortSide(e, false);
            }
        });

        // The same two-row grid as the node page: port number in row 0 and side in row 1, labels
        // in column 0 and editors in column 1, repeated for each end.
        int k = 0;
        EasyGridBagConstraints.constrain(_fromPortPanel, new JLabel(
            getMessage(
                "glplugin.hierarchical.portnumber.label")),
                                         0, k, 1, 1);
        EasyGridBagConstraints.constrain(_fromPortPanel, _linkFromPortIndexField,
                                         1, k++, 1,
                                         1);
        EasyGridBagConstraints.constrain(_fromPortPanel, new JLabel(
                getMessage(
                    "glplugin.hierarchical.portside.label")), 0,
                                         k, 1, 1);
        EasyGridBagConstraints.constrain(_fromPortPanel, _linkFromPortSideBox, 1,
                                         k++, 1, 1);
        k = 0;
        EasyGridBagConstraints.constrain(_toPortPanel, new JLabel(
                getMessage(
                    "glplugin.hierarchical.portnumber.label")), 0,
                                         k, 1, 1);
        EasyGridBagConstraints.constrain(_toPortPanel, _linkToPortIndexField, 1,
                                         k++, 1,
                                         1);
        EasyGridBagConstraints.constrain(_toPortPanel, new JLabel(
                getMessage("glplugin.hierarchical.portside.label")), 0,
                                         k, 1, 1);
        EasyGridBagConstraints.constrain(_toPortPanel, _linkToPortSideBox, 1, k++,
                                         1, 1);

        _fromPortPanel.ensureBorderSize();
        _toPortPanel.ensureBorderSize();

        // Link point modes

        IlvOriginPointModePanel originPointModePanel = new IlvOriginPointModePanel(
            panelSet, panel);
        // Both point-mode choosers share _pointModeItems and _pointModeValues and are registered
        // under their own property names.
        internalPanel.add(originPointModePanel);
        registerMixedSelectionPanel(originPointModePanel, panel,
                                    "globalOriginPointMode");
        IlvDestinationPointModePanel destinationPointModePanel = new IlvDestinationPointModePanel(
            panelSet, panel);
        internalPanel.add(destinationPointModePanel);
        registerMixedSelectionPanel(destinationPointModePanel, panel,
                                    "globalDestinationPointMode");

        return panel;
    } // createLinkParameterPanel()

    private JComfortTextField _linkPriorityField;
    private JComfortPanel _linkPriorityPanel;
    private JComfortTextField _linkFromPortIndexField;
    private JComfortTextField _linkToPortIndexField;
    private JComboBox<String> _linkFromPortSideBox;
    private JComboBox<String> _linkToPortSideBox;
    private JComfortPanel _fromPortPanel;
    private JComfortPanel _toPortPanel;
    /**
     * Side indexes into _linkPortSideItems, held from a refresh until updateGUI applies them. The
     * value -1 means no single side across the selection and clears the combo box.
     */
    private int _linkFromPortSideBoxIndex;
    private int _linkToPortSideBoxIndex;

    /**
     * Parses the typed port number and sets it on the from end or the to end of each accepted
     * selected link, as fromSide selects. A rejected parse changes nothing, and the refresh runs
     * only if a link was changed.
     */
    private void setPortIndex(ActionEvent evt, boolean fromSide)
    {
        if (_blockRecursion)
            return;

        int portIndex;
        try {
            JComfortTextField textField = (JComfortTextField) evt.getSource();
            portIndex = Integer.parseInt(textField.getText().trim());
        } catch (NumberFormatException exc) {
            return;
        }

        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
        boolean hasLink = false;
        while (e.hasMoreElements()) {
            IlvGraphic obj = e.nextElement();
            if (isInspectedLink(obj)) {
                IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                        getLayoutOfNodeOrLink(obj);
                if (fromSide) {
                    layout.setFromPortIndex(obj, portIndex);
                } else {
                    layout.setToPortIndex(obj, portIndex);
                }
                hasLink = true;
            }
        }

        if (hasLink) {
            updateAllInfo();
        }
    }

    /**
     * Applies the side chosen in a combo box to the chosen end of each accepted selected link. The
     * selected item is mapped back to its position in _linkPortSideItems and then to a code
     * through _linkPortSideValues. For example, the localized west entry is at index 4 and gives
     * side 7, and the unspecified entry at index 0 gives -1.
     */
    private void setPortSide(ItemEvent evt, boolean fromSide)
    {
        if (_blockRecursion)
            return;

        int side;
        try {
            int i = Utilities.IndexFromArray(evt.getItem(),
                                             _linkPortSideItems);
            side = _linkPortSideValues[i];
            if (fromSide) {
                // The index is stored as well, so the next updateGUI reselects this entry instead
                // of an older one.
                _linkFromPortSideBoxIndex = i;
            } else {
                _linkToPortSideBoxIndex = i;
            }
        } catch (Exception exc) {
            return;
        }

        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
        boolean hasLink = false;
        while (e.hasMoreElements()) {
            IlvGraphic obj = e.nextElement();
            if (isInspectedLink(obj)) {
                IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                        getLayoutOfNodeOrLink(obj);
                if (fromSide) {
                    layout.setFromPortSide(obj, side);
                } else {
                    layout.setToPortSide(obj, side);
                }
                hasLink = true;
            }
        }

        if (hasLink) {
            updateAllInfo();
        }
    }

    /**
     * Reads the priority field directly instead of the event source, because only one field calls
     * this method. Float.valueOf accepts forms such as "2", "2.5" or "1e3"; text it rejects leaves
     * every link unchanged. Like the other handlers, it refreshes only when at least one link was
     * changed.
     */
    private void setLinkPriority()
    {
        if (_blockRecursion)
            return;

        float prio;
        try {
            prio = Float.valueOf(_linkPriorityField.getText().trim())
                    .floatValue();
        } catch (NumberFormatException exc) {
            return;
        }

        IlvGrapher grapher = getGrapherOfCurrentView();
        IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
        boolean hasLink = false;
        while (e.hasMoreElements()) {
            IlvGraphic obj = e.nextElement();
            if (isInspectedLink(obj)) {
                IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                        getLayoutOfNodeOrLink(obj);
                layout.setLinkPriority(obj, prio);
                hasLink = true;
            }
        }

        if (hasLink) {
            updateAllInfo();
        }
    }

    /**
     * Reads every accepted selected link back into the link widgets. The text fields merge as on
     * the node page. For the combo boxes the method keeps its own merge: the first link sets the
     * side index, and any later link with a different index sets it to -1. For example, from-sides
     * north, north and east give indexes 1, 1 and 3, and the stored index ends at -1. The indexes
     * reach the combo boxes only in updateGUI.
     */
    private void updateAllLinkParameterPanelInfo()
    {
        IlvGrapher g = getGrapherOfCurrentView();
        if (g == null) {
            return;
        }

        IlvGraphicEnumeration e = g.getSelectedObjects(true);
        boolean first = true;
        _linkPriorityField.setText("");
        _linkFromPortIndexField.setText("");
        _linkToPortIndexField.setText("");
        // Reset to -1, so that a selection without links leaves both combo boxes cleared after
        // updateGUI.
        _linkFromPortSideBoxIndex = -1;
        _linkToPortSideBoxIndex = -1;
        while (e.hasMoreElements()) {
            IlvGraphic obj = e.nextElement();
            if (isInspectedLink(obj)) {
                IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                        getLayoutOfNodeOrLink(obj);
                float priority = layout.getLinkPriority(obj);
                _linkPriorityField.setText("" + priority, !first);
                int index = layout.getFromPortIndex(obj);
                _linkFromPortIndexField.setText("" + index, !first);
                index = layout.getToPortIndex(obj);
                _linkToPortIndexField.setText("" + index, !first);
                int portSide = layout.getFromPortSide(obj);
                index = Utilities.IndexFromArray(portSide, _linkPortSideValues);
                if (first) {
                    _linkFromPortSideBoxIndex = index;
                } else if (_linkFromPortSideBoxIndex != index) {
                    _linkFromPortSideBoxIndex = -1;
                }
                portSide = layout.getToPortSide(obj);
                index = Utilities.IndexFromArray(portSide, _linkPortSideValues);
                if (first) {
                    _linkToPortSideBoxIndex = index;
                } else if (_linkToPortSideBoxIndex != index) {
                    _linkToPortSideBoxIndex = -1;
                }
                // Stops early once every value is mixed, as on the node page. The two side checks
                // test for -1 because combo boxes have no isNonUniform.
                if (_linkPriorityField.isNonUniform() &&
                        _linkFromPortIndexField.isNonUniform() &&
                        _linkToPortIndexField.isNonUniform() &&
                        _linkFromPortSideBoxIndex == -1 &&
                        _linkToPortSideBoxIndex == -1) {
                    return;
                }
                first = false;
            }
        }
    }

    /**
     * Merges one newly selected link. When the inherited _numSelectedLinks is zero or less, the
     * link's side indexes replace the stored ones and its text values are written as first values.
     * Otherwise a differing side sets the stored index to -1, the same rule that
     * updateAllLinkParameterPanelInfo applies link by link.
     */
    private void updateLinkParameterPanelWhenSelect(IlvGraphic graphic)
    {
        if (isInspectedLink(graphic)) {
            IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                    getLayoutOfNodeOrLink(graphic);
            float priority = layout.getLinkPriority(graphic);
            _linkPriorityField.setText("" + priority, _numSelectedLinks > 0);
            int index = layout.getFromPortIndex(graphic);
            _linkFromPortIndexField.setText("" + index, _numSelectedLinks > 0);
            index = layout.getToPortIndex(graphic);
            _linkToPortIndexField.setText("" + index, _numSelectedLinks > 0);
            int portSide = layout.getFromPortSide(graphic);
            index = Utilities.IndexFromArray(portSide, _linkPortSideValues);
            if (_numSelectedLinks <= 0) {
                _linkFromPortSideBoxIndex = index;
            } else if (_linkFromPortSideBoxIndex != index) {
                _linkFromPortSideBoxIndex = -1;
            }
            portSide = layout.getToPortSide(graphic);
            index = Utilities.IndexFromArray(portSide, _linkPortSideValues);
            if (_numSelectedLinks <= 0) {
                _linkToPortSideBoxIndex = index;
            } else if (_linkToPortSideBoxIndex != index) {
                _linkToPortSideBoxIndex = -1;
            }
        }
    }

    /*
    * *****************************************************************
    * Methods specific for creating the constraints panel
    * *****************************************************************
    */

    private String _numberOfConstraintsText;
    private JLabel _numberOfConstraints;
    private JButton _removeAllConstraintsButton;
    private JButton _removeLastConstraintsButton;
    private JComfortPanel _generalConstraintPanel;
    private IlvLayoutPanel[] _constraintPanels;
    private JTabbedPane _constraintTabbedPane;
    /**
     * Records whether the tabbed pane or the explanation panel sits in the center of the
     * constraints page, so update swaps them only when the number of inspected layouts moves to or
     * from exactly one.
     */
    private boolean _constraintTabbedPaneVisible;
    private JPanel _selectOnlyOneGraphPanel;
    private JTextArea _selectOnlyOneGraphTextArea;

    /**
     * Builds the constraints page: a manager panel at the top holds the constraint count and two
     * remove buttons, and the center shows either the pane of eight constraint tabs or, when the
     * number of inspected layouts is not exactly one, an explanatory text. The page's callbacks
     * forward to the tab marked as the selected edition panel, so only the visible tab refreshes
     * on selection changes. All constraint edits go to getFirstInspectedLayout.
     */
    private IlvLayoutPanel
    createConstraintsPanel(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvLayoutPanel(
            getMessage(
                "glplugin.hierarchical.cstr.title"),
            getMessage(
                "glplugin.hierarchical.cstr.tooltip"),
            getMessage(
                "glplugin.hierarchical.cstr.message"),
            false, this) {
            private static final long serialVersionUID = 7L;

            @Override
            public boolean update(Vector<IlvGraphLayout> layouts)
            {
                // update the constraint panels and let them decide whether
                // an update is required or not
                for (int i = 0; i < _constraintPanels.length; i++) {
                    (_constraintPanels[i]).update(layouts);
                }

                // show either the one-graph-selection notice or the
                // constraint panels
                if (IlvHierarchicalPanelSet.this._mainExtension.isIndividualSublayoutLayoutAllowed()) {
                    _selectOnlyOneGraphTextArea.setText(IlvHierarchicalPanelSet.this.getMessage(
                        "glplugin.hierarchical.cstr.selone.message"));
                } else {
                    _selectOnlyOneGraphTextArea.setText(IlvHierarchicalPanelSet.this.getMessage(
                        "glplugin.hierarchical.cstr.indvsublayout.message"));
                }
                if (IlvHierarchicalPanelSet.this.getNumberOfInspectedLayouts() == 1) {
                    // The swap happens only when the state changes. invalidate and validate make
                    // the internal panel lay itself out again after one child is removed and
                    // another added in the BorderLayout center.
                    if (!_constraintTabbedPaneVisible) {
                        getInternalPanel()
                                .remove(_selectOnlyOneGraphPanel);
                        getInternalPanel()
                                .add("Center", _constraintTabbedPane);
                        getInternalPanel().invalidate();
                        getInternalPanel().validate();
                        _constraintTabbedPaneVisible = true;
                    }
                } else {
                    if (_constraintTabbedPaneVisible) {
                        getInternalPanel()
                                .remove(_constraintTabbedPane);
                        getInternalPanel()
                                .add("Center", _selectOnlyOneGraphPanel);
                        getInternalPanel().invalidate();
                        getInternalPanel().validate();
                        _constraintTabbedPaneVisible = false;
                    }
                }
                // Always returns true, whatever the constraint tabs did in their own update calls.
                return true;
            } // update()

            public void updateGUI(int numSelNodes,
                                  int numSelLinks,
                                  int numSelObjs)
            {
                // first we update the subpanels (if necessary)
                for (int i = 0; i < _constraintPanels.length; i++) {
                    // Only the tab marked as the selected edition panel is refreshed. A hidden tab
                    // catches up when it is activated, because activate calls the panel set's
                    // updateAllInfo.
                    if ((_constraintPanels[i]).isSelectedEditionPanel()) {
                        (_constraintPanels[i]).updateGUI(numSelNodes,
                                                         numSelLinks,
                                                         numSelObjs);
                    }
                }

                // second for the general constraint panel
                if (IlvHierarchicalPanelSet.this.getNumberOfInspectedLayouts() == 1) {
                    _generalConstraintPanel.setEnabled(true);
                    IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                            IlvHierarchicalPanelSet.this.getFirstInspectedLayout();
                    int numberOfConstraints = layout.getNumberOfConstraints();
                    _numberOfConstraints.setText(_numberOfConstraintsText +
                                                         numberOfConstraints);
                    _removeAllConstraintsButton
                            .setEnabled(numberOfConstraints > 0);
                    _removeLastConstraintsButton
                            .setEnabled(numberOfConstraints > 0);
                } else {
                    _numberOfConstraints.setText(_numberOfConstraintsText +
                                                         IlvHierarchicalPanelSet.this.getMessage(
                                                             "glplugin.hierarchical.indefinite"));
                    _generalConstraintPanel.setEnabled(false);
                }
            } // updateGUI()

            public void updateAllInfo()
            {
                for (int i = 0; i < _constraintPanels.length; i++) {
                    if ((_constraintPanels[i]).isSelectedEditionPanel()) {
                        (_constraintPanels[i]).updateAllInfo();
                    }
                }
            }

            public void updateWhenSelect(IlvGraphic graphic)
            {
                for (int i = 0; i < _constraintPanels.length; i++) {
                    if ((_constraintPanels[i]).isSelectedEditionPanel()) {
                        (_constraintPanels[i]).updateWhenSelect(graphic);
                    }
                }
            }
        };

        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new BorderLayout(0, 0));

        _generalConstraintPanel = new JComfortPanel();
        _generalConstraintPanel
                .setBorder(BorderFactory.createTitledBorder(
                        getMessage(
                            "glplugin.hierarchical.cstrmgr.border")));
        _generalConstraintPanel.setLayout(new GridLayout(2, 1));

        _numberOfConstraintsText = getMessage(
            "glplugin.hierarchical.cstr.number.label");
        _numberOfConstraints = new JLabel(_numberOfConstraintsText + 0);
        _removeAllConstraintsButton = new JButton(getMessage(
            "glplugin.hierarchical.cstr.removeall.button"));
        _removeLastConstraintsButton = new JButton(getMessage(
            "glplugin.hierarchical.cstr.removelast.button"));
        _removeAllConstraintsButton.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.removeall.tooltip"));
        _removeLastConstraintsButton
                .setToolTipText(getMessage(
                        "glplugin.hierarchical.cstr.removelast.tooltip"));

        // Both remove buttons act on the first inspected layout. The no-argument updateGUI then
        // refreshes the count and the buttons, so removing the last remaining constraint leaves
        // both buttons disabled.
        _removeAllConstraintsButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                            getFirstInspectedLayout();
                    layout.removeAllConstraints();
                    updateGUI();
                }
            });
        _removeLastConstraintsButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                            getFirstInspectedLayout();
                    // The no-argument removeConstraint is the call that the remove-last button
                    // makes, paired with the removeAllConstraints call of the other button.
                    layout.removeConstraint();
                    updateGUI();
                }
            });

        // The GridLayout(2, 1) puts the count label in the top row and auxPanel in the bottom row;
        // auxPanel's GridLayout(1, 2) sets the two buttons side by side.
        _generalConstraintPanel.add(_numberOfConstraints);

        JComfortPanel auxPanel = new JComfortPanel();
        _generalConstraintPanel.add(auxPanel);
        _generalConstraintPanel.ensureBorderSize();
        auxPanel.setLayout(new GridLayout(1, 2));
        auxPanel.add(_removeAllConstraintsButton);
        auxPanel.add(_removeLastConstraintsButton);

        // Built once and swapped into the center by update. Its text area is read-only, wraps at
        // word boundaries and borrows the page background, so it reads as a wrapped label.
        _selectOnlyOneGraphPanel = new JPanel();
        _selectOnlyOneGraphPanel
                .setBorder(BorderFactory.createTitledBorder(
                        getMessage(
                            "glplugin.hierarchical.cstr.expl.border")));
        _selectOnlyOneGraphPanel.setLayout(new BorderLayout());

        _selectOnlyOneGraphTextArea = new JTextArea(getMessage(
            "glplugin.hierarchical.cstr.selone.message"));

        _selectOnlyOneGraphTextArea.setLineWrap(true);
        _selectOnlyOneGraphTextArea.setWrapStyleWord(true);
        _selectOnlyOneGraphTextArea.setEditable(false);
        _selectOnlyOneGraphTextArea
                .setBackground(internalPanel.getBackground());
        _selectOnlyOneGraphPanel.add("Center", _selectOnlyOneGraphTextArea);

        // this is where we create the panels for the constraints.
        _constraintPanels = new IlvLayoutPanel[8];
        // The tab order follows this array: relative level, relative position, same level, level
        // range, group spread, side by side, extremity, swim lane.
        _constraintPanels[0] = createRelativeLevelConstraintTab(panelSet);
        _constraintPanels[1] = createRelativePositionConstraintTab(panelSet);
        _constraintPanels[2] = createSameLevelConstraintTab(panelSet);
        _constraintPanels[3] = createLevelRangeConstraintTab(panelSet);
        _constraintPanels[4] = createGroupSpreadConstraintTab(panelSet);
        _constraintPanels[5] = createSideBySideConstraintTab(panelSet);
        _constraintPanels[6] = createExtremityConstraintTab(panelSet);
        _constraintPanels[7] = createSwimLaneConstraintTab(panelSet);

        // now we create the tabbed pane holding the constraint panels
        _constraintTabbedPane = SwingFactories.createTabbedPane();
        for (int i = 0; i < _constraintPanels.length; i++) {
            _constraintTabbedPane.addTab((_constraintPanels[i]).getTitle(),
                                         null,
                                         (_constraintPanels[i]),
                                         (_constraintPanels[i]).getTooltip());
            // Each constraint panel is added as a ChangeListener of the pane, so every tab
            // receives every selection change of the pane, not only changes that concern itself.
            _constraintTabbedPane.addChangeListener(_constraintPanels[i]);
        }
        // The first tab's listener is added only after its own addTab, by which time the pane has
        // already selected it, so no change event reaches it. Activating it here by hand marks it
        // as the top tab.
        IlvLayoutPanel selPanel = (IlvLayoutPanel)
                _constraintTabbedPane.getSelectedComponent();
        if (!selPanel.isSelectedEditionPanel()) {
            selPanel.activate();
        }

        internalPanel.add("North", _generalConstraintPanel);
        internalPanel.add("Center", _constraintTabbedPane);
        // Matches the center component added just above, so the first update that sees a layout
        // count other than one swaps in the explanation panel.
        _constraintTabbedPaneVisible = true;

        return panel;
    }

    /**
     * Returns a read-only, word-wrapping text area with nrow rows, ncol columns and a black line
     * border. The relative tabs use such areas to show how many nodes were picked and what step
     * comes next.
     */
    private JTextArea createConstraintTextArea(int nrow, int ncol)
    {
        JTextArea textArea = new JTextArea(nrow, ncol);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        textArea.setBorder(BorderFactory.createLineBorder(Color.black));
        return textArea;
    } // createConstraintTextArea()

    /**
     * Refills nodes with the accepted nodes that are selected now. The vector is emptied first, so
     * pressing a pick button twice replaces the earlier pick instead of adding to it. The grapher
     * comes from the first inspected layout, not from the current view, and a layout with no
     * grapher leaves the vector empty.
     */
    private void retrieveSelectedNodes(Vector<IlvGraphic> nodes)
    {
        nodes.removeAllElements();
        IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                getFirstInspectedLayout();
        IlvGrapher grapher = layout.getGrapher();
        if (grapher == null) {
            return;
        }

        IlvGraphicEnumeration en = grapher.getSelectedObjects(false);
        while (en.hasMoreElements()) {
            IlvGraphic node = en.nextElement();
            if (isInspectedNode(node))
                nodes.addElement(node);
        }
    }

    /**
     * ****************************************************************
     * Methods specific for creating the relative level constraints panel
     * *****************************************************************
     */

    private Vector<IlvGraphic> _relLevelConstraintLowerNodes
            = new Vector<IlvGraphic>(2, 2);
    /**
     * The lower and higher vectors hold the nodes picked with the two buttons until the add button
     * turns them into one constraint and clears both; each starts with capacity 2 and grows by 2.
     */
    private Vector<IlvGraphic> _relLevelConstraintHigherNodes
            = new Vector<IlvGraphic>(2, 2);

    private JButton _lowerLevelButton;
    private JButton _higherLevelButton;
    private JButton _relLvlConAddButton;
    private JTextArea _lowerLevelTextArea;
    private JTextArea _higherLevelTextArea;
    private JTextArea _relLvlConAddTextArea;

    /**
     * Builds the relative-level tab as three rows, lower, higher and add, each a button beside a
     * text area. The workflow has an order: pick the lower nodes and the higher nodes, in either
     * order, then add. The add button stays disabled until both picks are non-empty, as decided in
     * updateRelativeLevelConstraintGUI.
     */
    IlvLayoutPanel
    createRelativeLevelConstraintTab(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvConstraintPanel(
            getMessage(
                "glplugin.hierarchical.cstr.rellevel.title"),
            getMessage(
                "glplugin.hierarchical.cstr.rellevel.tooltip"),
            getMessage(
                "glplugin.hierarchical.cstr.rellevel.message"),
            this) {
            private static final long serialVersionUID = 7L;

            public void updateGUI(int numSelNodes,
                                  int numSelLinks,
                                  int numSelObjs)
            {
                updateRelativeLevelConstraintGUI(numSelNodes, numSelLinks,
                                                 numSelObjs);
            }
        };

        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new BorderLayout());

        JPanel lowerLevelPanel = new JPanel();
        JPanel higherLevelPanel = new JPanel();
        JPanel relLvlConAddPanel = new JPanel();

        internalPanel.add(lowerLevelPanel, "North");
        internalPanel.add(higherLevelPanel, "Center");
        internalPanel.add(relLvlConAddPanel, "South");

        _lowerLevelButton = new JButton(getMessage(
            "glplugin.hierarchical.cstr.lowerlevel.button"));
        _lowerLevelButton.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.lowerlevel.tooltip"));
        _lowerLevelTextArea = createConstraintTextArea(2, 17);
        lowerLevelPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        lowerLevelPanel.add(_lowerLevelButton);
        lowerLevelPanel.add(_lowerLevelTextArea);

        _higherLevelButton = new JButton(getMessage(
            "glplugin.hierarchical.cstr.higherlevel.button"));
        _higherLevelButton.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.higherlevel.tooltip"));
        _higherLevelTextArea = createConstraintTextArea(2, 17);
        higherLevelPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        higherLevelPanel.add(_higherLevelButton);
        higherLevelPanel.add(_higherLevelTextArea);

        _relLvlConAddButton = new JButton(getMessage(
            "glplugin.hierarchical.cstr.add.button"));
        _relLvlConAddButton.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.add.rellevel.tooltip"));
        _relLvlConAddTextArea = createConstraintTextArea(3, 17);
        relLvlConAddPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        relLvlConAddPanel.add(_relLvlConAddButton);
        relLvlConAddPanel.add(_relLvlConAddTextArea);
        Utilities.EnsureSameWidth(_lowerLevelButton, _higherLevelButton,
                                  _relLvlConAddButton);
        Utilities.EnsureSameWidth(_lowerLevelTextArea, _higherLevelTextArea,
                                  _relLvlConAddTextArea);
        Utilities.EnsureSameHeight(_lowerLevelButton, _lowerLevelTextArea);
        Utilities.EnsureSameHeight(_higherLevelButton, _higherLevelTextArea);
        Utilities.EnsureSameHeight(_relLvlConAddButton, _relLvlConAddTextArea);

        _lowerLevelButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    // Keeps the selection of this moment; later selection changes do not alter the
                    // pick until the button is pressed again. updateGUI then rewrites the text
                    // areas with the new count.
                    retrieveSelectedNodes(_relLevelConstraintLowerNodes);
                    updateGUI();
                }
            });

        _higherLevelButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    retrieveSelectedNodes(_relLevelConstraintHigherNodes);
                    updateGUI();
                }
            });

        _relLvlConAddButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                            getFirstInspectedLayout();
                    // Each side becomes the node itself when exactly one was picked, and an
                    // IlvNodeGroup otherwise. For example, one lower node and three higher nodes
                    // give a node-against-group constraint. The third argument is always 1000f.
                    layout.addConstraint(
                        new IlvRelativeLevelConstraint(
                            _relLevelConstraintLowerNodes.size() ==
                                    1 ? (_relLevelConstraintLowerNodes
                                    .firstElement())
                                    : new IlvNodeGroup(
                                    _relLevelConstraintLowerNodes),
                            _relLevelConstraintHigherNodes.size() ==
                                    1 ? (_relLevelConstraintHigherNodes
                                    .firstElement())
                                    : new IlvNodeGroup(
                                    _relLevelConstraintHigherNodes),
                            1000f));
                    // Both picks are cleared after the add, so the tab returns to the prompt for
                    // both levels and the add button is disabled again.
                    _relLevelConstraintLowerNodes.removeAllElements();
                    _relLevelConstraintHigherNodes.removeAllElements();
                    updateGUI();
                }
            });

        return panel;
    } // createRelativeLevelConstraintTab()

    /**
     * The pick buttons need at least one selected node. Each text area shows a prompt for zero
     * picks, a one-node message for a single pick, or the count: 4 picked nodes pass "4" into the
     * nodes message. The add area then names whichever side is still missing.
     */
    private void
    updateRelativeLevelConstraintGUI(int numSelNodes,
                                     int numSelLinks,
                                     int numSelObjs)
    {
        _lowerLevelButton.setEnabled(numSelNodes > 0);
        _higherLevelButton.setEnabled(numSelNodes > 0);
        if (_relLevelConstraintLowerNodes.size() == 0) {
            _lowerLevelTextArea.setText(getMessage(
                "glplugin.hierarchical.cstr.lowerlevel.message"));
        } else if (_relLevelConstraintLowerNodes.size() == 1) {
            _lowerLevelTextArea.setText(getMessage(
                "glplugin.hierarchical.cstr.onenode.message"));
        } else {
            _lowerLevelTextArea.setText(getMessage(
                "glplugin.hierarchical.cstr.nodes.message",
                "" + _relLevelConstraintLowerNodes.size()));
        }
        if (_relLevelConstraintHigherNodes.size() == 0) {
            _higherLevelTextArea.setText(getMessage(
                "glplugin.hierarchical.cstr.higherlevel.message"));
        } else if (_relLevelConstraintHigherNodes.size() == 1) {
            _higherLevelTextArea.setText(getMessage(
                "glplugin.hierarchical.cstr.onenode.message"));
        } else {
            _higherLevelTextArea.setText(getMessage(
                "glplugin.hierarchical.cstr.nodes.message",
                "" + _relLevelConstraintHigherNodes.size()));
        }
        // Four cases, decided by which picks are empty: both filled enables add; only lower filled
        // asks for higher; only higher filled asks for lower; neither filled asks for both.
        if (_relLevelConstraintLowerNodes.size() != 0) {
            if (_relLevelConstraintHigherNodes.size() != 0) {
                _relLvlConAddTextArea.setText(getMessage(
                    "glplugin.hierarchical.cstr.add.general.message"));
                _relLvlConAddButton.setEnabled(true);
            } else {
                _relLvlConAddTextArea.setText(getMessage(
                    "glplugin.hierarchical.cstr.add.selhigherlevel.message"));
                _relLvlConAddButton.setEnabled(false);
            }
        } else {
            if (_relLevelConstraintHigherNodes.size() != 0) {
                _relLvlConAddTextArea.setText(getMessage(
                    "glplugin.hierarchical.cstr.add.sellowerlevel.message"));
                _relLvlConAddButton.setEnabled(false);
            } else {
                _relLvlConAddTextArea.setText(getMessage(
                    "glplugin.hierarchical.cstr.add.selbothlevel.message"));
                _relLvlConAddButton.setEnabled(false);
            }
        }
    } // updateRelativeLevelConstraintGUI()

    /**
     * ****************************************************************
     * Methods specific for creating the relative position constraints panel
     * *****************************************************************
     */

    private Vector<IlvGraphic> _relPositionConstraintLowerNodes
            = new Vector<IlvGraphic>(2, 2);
    private Vector<IlvGraphic> _relPositionConstraintHigherNodes
            = new Vector<IlvGraphic>(2, 2);

    private JButton _lowerPositionButton;
    private JButton _higherPositionButton;
    private JButton _relPosConAddButton;
    private JTextArea _lowerPositionTextArea;
    private JTextArea _higherPositionTextArea;
    private JTextArea _relPosConAddTextArea;

    /**
     * Mirrors the relative-level tab with its own pick vectors, widgets and message keys. It adds
     * an IlvRelativePositionConstraint with the same node-or-group rule and the same fixed third
     * argument of 1000f.
     */
    IlvLayoutPanel createRelativePositionConstraintTab(
        IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvConstraintPanel(
            getMessage(
                "glplugin.hierarchical.cstr.relpos.title"),
            getMessage(
                "glplugin.hierarchical.cstr.relpos.tooltip"),
            getMessage(
                "glplugin.hierarchical.cstr.relpos.message"),
            this) {
            private static final long serialVersionUID = 7L;

            public void updateGUI(int numSelNodes,
                                  int numSelLinks,
                                  int numSelObjs)
            {
                updateRelativePositionConstraintGUI(numSelNodes,
                                                    numSelLinks,
                                                    numSelObjs);
            }
        };

        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new BorderLayout());

        JPanel lowerPositionPanel = new JPanel();
        JPanel higherPositionPanel = new JPanel();
        JPanel relPosConAddPanel = new JPanel();

        internalPanel.add(lowerPositionPanel, "North");
        internalPanel.add(higherPositionPanel, "Center");
        internalPanel.add(relPosConAddPanel, "South");

        _lowerPositionButton = new JButton(getMessage(
            "glplugin.hierarchical.cstr.lowerpos.button"));
        _lowerPositionButton.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.lowerpos.tooltip"));
        _lowerPositionTextArea = createConstraintTextArea(2, 17);
        lowerPositionPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        lowerPositionPanel.add(_lowerPositionButton);
        lowerPositionPanel.add(_lowerPositionTextArea);

        _higherPositionButton = new JButton(getMessage(
            "glplugin.hierarchical.cstr.higherpos.button"));
        _higherPositionButton.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.higherpos.tooltip"));
        _higherPositionTextArea = createConstraintTextArea(2, 17);
        higherPositionPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        higherPositionPanel.add(_higherPositionButton);
        higherPositionPanel.add(_higherPositionTextArea);

        _relPosConAddButton = new JButton(getMessage(
            "glplugin.hierarchical.cstr.add.button"));
        _relPosConAddButton.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.add.relpos.tooltip"));
        _relPosConAddTextArea = createConstraintTextArea(3, 17);
        relPosConAddPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        relPosConAddPanel.add(_relPosConAddButton);
        relPosConAddPanel.add(_relPosConAddTextArea);
        Utilities.EnsureSameWidth(_lowerPositionButton,
                                  _higherPositionButton, _relPosConAddButton);
        Utilities.EnsureSameWidth(_lowerPositionTextArea,
                                  _higherPositionTextArea,
                                  _relPosConAddTextArea);
        Utilities
                .EnsureSameHeight(_lowerPositionButton, _lowerPositionTextArea);
        Utilities.EnsureSameHeight(_higherPositionButton,
                                   _higherPositionTextArea);
        Utilities
                .EnsureSameHeight(_relPosConAddButton, _relPosConAddTextArea);

        _lowerPositionButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    // As on the relative-level tab, the pick replaces any earlier one and the text
                    // area is rewritten by updateGUI.
                    retrieveSelectedNodes(_relPositionConstraintLowerNodes);
                    updateGUI();
                }
            });

        _higherPositionButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    retrieveSelectedNodes(_relPositionConstraintHigherNodes);
                    updateGUI();
                }
            });

        _relPosConAddButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                            getFirstInspectedLayout();
                    layout.addConstraint(new IlvRelativePositionConstraint(
                        _relPositionConstraintLowerNodes.size() == 1
                                ? (_relPositionConstraintLowerNodes
                                .firstElement())
                                : new IlvNodeGroup(
                                _relPositionConstraintLowerNodes),
                        _relPositionConstraintHigherNodes.size() == 1
                                ? (_relPositionConstraintHigherNodes
                                .firstElement())
                                : new IlvNodeGroup(
                                _relPositionConstraintHigherNodes),
                        1000f));
                    // Clearing both position picks returns the tab to its prompt for both sides
                    // and disables the add button until new picks are made.
                    _relPositionConstraintLowerNodes.removeAllElements();
                    _relPositionConstraintHigherNodes.removeAllElements();
                    updateGUI();
                }
            });

        return panel;
    } // createRelativePositionConstraintTab()

    /**
     * Applies the relative-level rules to the position picks: the pick buttons need a selected
     * node, each text shows zero, one or a count of picked nodes, and add is enabled only when
     * both picks are non-empty.
     */
    private void
    updateRelativePositionConstraintGUI(int numSelNodes,
                                        int numSelLinks,
                                        int numSelObjs)
    {
        _lowerPositionButton.setEnabled(numSelNodes > 0);
        _higherPositionButton.setEnabled(numSelNodes > 0);
        if (_relPositionConstraintLowerNodes.size() == 0) {
            _lowerPositionTextArea.setText(getMessage(
                "glplugin.hierarchical.cstr.lowerpos.message"));
        } else if (_relPositionConstraintLowerNodes.size() == 1) {
            _lowerPositionTextArea.setText(getMessage(
                "glplugin.hierarchical.cstr.onenode.message"));
        } else {
            _lowerPositionTextArea.setText(getMessage(
                "glplugin.hierarchical.cstr.nodes.message",
                "" + _relPositionConstraintLowerNodes.size()));
        }
        if (_relPositionConstraintHigherNodes.size() == 0) {
            _higherPositionTextArea.setText(getMessage(
                "glplugin.hierarchical.cstr.higherpos.message"));
        } else if (_relPositionConstraintHigherNodes.size() == 1) {
            _higherPositionTextArea.setText(getMessage(
                "glplugin.hierarchical.cstr.onenode.message"));
        } else {
            _higherPositionTextArea.setText(getMessage(
                "glplugin.hierarchical.cstr.nodes.message",
                "" + _relPositionConstraintHigherNodes.size()));
        }
        if (_relPositionConstraintLowerNodes.size() != 0) {
            if (_relPositionConstraintHigherNodes.size() != 0) {
                _relPosConAddTextArea
                        .setText(getMessage(
                                "glplugin.hierarchical.cstr.add.general.message"));
                _relPosConAddButton.setEnabled(true);
            } else {
                _relPosConAddTextArea
                        .setText(getMessage(
                                "glplugin.hierarchical.cstr.add.selhigherpos.message"));
                _relPosConAddButton.setEnabled(false);
            }
        } else {
            if (_relPositionConstraintHigherNodes.size() != 0) {
                _relPosConAddTextArea
                        .setText(getMessage(
                                "glplugin.hierarchical.cstr.add.sellowerpos.message"));
                _relPosConAddButton.setEnabled(false);
            } else {
                _relPosConAddTextArea
                        .setText(getMessage(
                                "glplugin.hierarchical.cstr.add.selbothpos.message"));
                _relPosConAddButton.setEnabled(false);
            }
        }
    } // updateRelativePositionConstraintGUI()

    /**
     * ****************************************************************
     * Methods specific for creating the same level constraints panel
     * *****************************************************************
     */

    private boolean _smeLvlConWasAdded = false;
    /**
     * The _smeLvlConWasAdded flag declared just above is set by the add action and read by the
     * next refresh only: that refresh disables the add button and then clears the flag.
     */
    private JButton _smeLvlConAddButton;

    /**
     * Builds the same-level tab, a single add button that acts on the nodes selected at click
     * time; no picks are kept between clicks.
     */
    IlvLayoutPanel
    createSameLevelConstraintTab(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvConstraintPanel(
            getMessage(
                "glplugin.hierarchical.cstr.samelevel.title"),
            getMessage(
                "glplugin.hierarchical.cstr.samelevel.tooltip"),
            getMessage(
                "glplugin.hierarchical.cstr.samelevel.message"),
            this) {
            private static final long serialVersionUID = 7L;

            public void updateGUI(int numSelNodes,
                                  int numSelLinks,
                                  int numSelObjs)
            {
                updateSameLevelConstraintGUI(numSelNodes, numSelLinks,
                                             numSelObjs);
            }
        };

        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new FlowLayout());

        _smeLvlConAddButton = new JButton(getMessage(
            "glplugin.hierarchical.cstr.add.button"));
        _smeLvlConAddButton.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.add.samelevel.tooltip"));
        internalPanel.add(_smeLvlConAddButton);

        _smeLvlConAddButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                            getFirstInspectedLayout();
                    Vector<IlvGraphic> v = new Vector<IlvGraphic>(2, 2);
                    retrieveSelectedNodes(v);
                    // More than two nodes become a group spread constraint with spread 0 over all
                    // of them; otherwise a same-level constraint links the first and the last
                    // picked element. Three nodes thus give one group spread over three nodes, and
                    // two nodes give a same-level pair.
                    if (v.size() > 2) {
                        layout.addConstraint(
                            new IlvGroupSpreadConstraint(new IlvNodeGroup(v),
                                                         0));
                    } else {
                        layout.addConstraint(new IlvSameLevelConstraint(
                            v.firstElement(),
                            v.lastElement()));
                    }
                    _smeLvlConWasAdded = true;
                    updateGUI();
                }
            });

        return panel;
    } // createSameLevelConstraintTab()

    private void
    updateSameLevelConstraintGUI(int numSelNodes,
                                 int numSelLinks,
                                 int numSelObjs)
    {
        // The button needs at least two selected nodes. Right after an add, this refresh disables
        // it even when enough nodes are selected; the flag is then cleared, and the next refresh
        // decides by the node count alone.
        _smeLvlConAddButton.setEnabled(numSelNodes > 1 && (!_smeLvlConWasAdded));
        _smeLvlConWasAdded = false;
    } // updateSameLevelConstraintGUI()

    /**
     * ****************************************************************
     * Methods specific for creating the level range constraints panel
     * *****************************************************************
     */

    private JButton _lvlRngConAddButton;
    private JComfortTextField _lvlRngMinField;
    private JComfortTextField _lvlRngMaxField;
    /**
     * Parsed bounds of the level range. -1 stands for an unset bound, both in the GUI and as the
     * value passed into IlvLevelRangeConstraint.
     */
    private int _lvlRngMin = -1;
    private int _lvlRngMax = -1;

    /**
     * Builds the level-range tab: a grid of min and max fields with a padding row, above an add
     * button. The constraint applies to the nodes selected at click time, with either bound left
     * unset.
     */
    IlvLayoutPanel createLevelRangeConstraintTab(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvConstraintPanel(
            getMessage(
                "glplugin.hierarchical.cstr.levelrange.title"),
            getMessage(
                "glplugin.hierarchical.cstr.levelrange.tooltip"),
            getMessage(
                "glplugin.hierarchical.cstr.levelrange.message"),
            this) {
            private static final long serialVersionUID = 7L;

            public void updateGUI(int numSelNodes,
                                  int numSelLinks,
                                  int numSelObjs)
            {
                updateLevelRangeConstraintGUI(numSelNodes, numSelLinks,
                                              numSelObjs);
            }
        };

        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new GridLayout(2, 1));

        JPanel auxPanel = new JComfortPanel();
        auxPanel.setLayout(new GridBagLayout());

        // Unlike the node-page fields, these get null in place of a number document. They start
        // with the unspecified text, and anything that does not parse as an integer counts as -1.
        _lvlRngMinField = new JComfortTextField(null, _unspecifiedMsg, 8, this);
        _lvlRngMaxField = new JComfortTextField(null, _unspecifiedMsg, 8, this);
        _lvlRngConAddButton = new JButton(getMessage(
            "glplugin.hierarchical.cstr.add.button"));

        _lvlRngMinField.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.minrange.tooltip"));
        _lvlRngMaxField.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.maxrange.tooltip"));
        _lvlRngConAddButton.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.add.levelrange.tooltip"));

        _lvlRngConAddButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // The values are parsed again just before use, because the fields may have been
                // edited since the last refresh.
                updateLevelRangeConstraintValues();
                IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                        getFirstInspectedLayout();
                Vector<IlvGraphic> v = new Vector<IlvGraphic>(2, 2);
                retrieveSelectedNodes(v);
                // One node is passed directly and several as a group, and unset bounds go in as
                // -1. For example, min "2" with max left unspecified gives the bounds 2 and -1.
                layout.addConstraint(
                    new IlvLevelRangeConstraint(
                        (v.size() == 1) ? (IlvGraphic) (v.firstElement())
                                        : (new IlvNodeGroup(v)),
                        _lvlRngMin, _lvlRngMax));
                // Both fields return to the unspecified text after each add, so the next range
                // starts unset.
                _lvlRngMinField.setText(_unspecifiedMsg);
                _lvlRngMaxField.setText(_unspecifiedMsg);
                updateGUI();
            }
        });

        EasyGridBagConstraints.constrain(auxPanel, new JLabel(
            getMessage(
                "glplugin.hierarchical.cstr.minrange.label")),
                                         0, 0, 1, 1);
        EasyGridBagConstraints.constrain(auxPanel, _lvlRngMinField, 1, 0, 1, 1);
        EasyGridBagConstraints.constrain(auxPanel, new JLabel(
            getMessage(
                "glplugin.hierarchical.cstr.maxrange.label")),
                                         0, 1, 1, 1);
        EasyGridBagConstraints.constrain(auxPanel, _lvlRngMaxField, 1, 1, 1, 1);
        // A short-space label in row 2 pads the grid below the two field rows.
        EasyGridBagConstraints.constrain(auxPanel, new JLabel(
                getMessage("glplugin.general.shortspace")), 0, 2,
                                         1, 1);

        internalPanel.add(auxPanel);
        internalPanel.add(_lvlRngConAddButton);
        return panel;
    } // createLevelRangeConstraintTab()

    /**
     * Parses the fields, then corrects their text. If min is above a set max, the min field is
     * rewritten to the max: min "5" with max "3" shows "3". A negative bound shows the unspecified
     * text. The add button needs a selected node and at least one set bound; min "abc" with an
     * empty max gives -1 and -1 and disables it.
     */
    private void updateLevelRangeConstraintGUI(int numSelNodes,
                                               int numSelLinks,
                                               int numSelObjs)
    {
        updateLevelRangeConstraintValues();
        if ((_lvlRngMin > _lvlRngMax) && (_lvlRngMax >= 0))
            _lvlRngMinField.setText("" + _lvlRngMax);
        if (_lvlRngMin < 0)
            _lvlRngMinField.setText(_unspecifiedMsg);
        if (_lvlRngMax < 0)
            _lvlRngMaxField.setText(_unspecifiedMsg);
        _lvlRngConAddButton.setEnabled(numSelNodes > 0 &&
                                               (_lvlRngMin >= 0 || _lvlRngMax >= 0));
    }

    /**
     * Both values are reset to -1 before parsing, so a failed parse leaves -1 rather than an older
     * value. Negative input such as "-4" parses and is stored as -4, which the GUI then treats as
     * unset.
     */
    private void updateLevelRangeConstraintValues()
    {
        _lvlRngMin = -1;
        _lvlRngMax = -1;
        try {
            _lvlRngMin = Integer.parseInt(_lvlRngMinField.getText().trim());
        } catch (NumberFormatException e) {}
        try {
            _lvlRngMax = Integer.parseInt(_lvlRngMaxField.getText().trim());
        } catch (NumberFormatException e) {}
    } // updateLevelRangeConstraintValues()

    /**
     * ****************************************************************
     * Methods specific for creating the group spread constraints panel
     * *****************************************************************
     */

    private JButton _grpSpdConAddButton;
    private JComfortTextField _grpSpdConField;
    /**
     * Parsed spread; -1 while the field holds no integer, and reset by every parse.
     */
    private int _grpSpdVal = -1;

    /**
     * Builds the group-spread tab. Its add button puts an IlvGroupSpreadConstraint over a group of
     * all selected nodes, even a single node, using the spread typed in the field.
     */
    IlvLayoutPanel createGroupSpreadConstraintTab(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvConstraintPanel(
            getMessage(
                "glplugin.hierarchical.cstr.groupspread.title"),
            getMessage(
                "glplugin.hierarchical.cstr.groupspread.tooltip"),
            getMessage(
                "glplugin.hierarchical.cstr.groupspread.message"),
            this) {
            private static final long serialVersionUID = 7L;

            public void updateGUI(int numSelNodes,
                                  int numSelLinks,
                                  int numSelObjs)
            {
                updateGroupSpreadConstraintGUI(numSelNodes, numSelLinks,
                                               numSelObjs);
            }
        };

        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new GridLayout(2, 1));

        JPanel auxPanel = new JComfortPanel();
        auxPanel.setLayout(new GridBagLayout());

        _grpSpdConField = new JComfortTextField(null, _unspecifiedMsg, 8, this);
        _grpSpdConAddButton = new JButton(getMessage(
            "glplugin.hierarchical.cstr.add.button"));

        _grpSpdConField.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.spread.tooltip"));
        _grpSpdConAddButton.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.add.groupspread.tooltip"));

        _grpSpdConAddButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                updateGroupSpreadConstraintValues();
                IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                        getFirstInspectedLayout();
                Vector<IlvGraphic> v = new Vector<IlvGraphic>(2, 2);
                retrieveSelectedNodes(v);
                // The spread is the value just parsed; the add button is enabled only while it is
                // zero or more, so -1 normally does not get here.
                layout.addConstraint(new IlvGroupSpreadConstraint(new IlvNodeGroup(v),
                                                                  _grpSpdVal));
                _grpSpdConField.setText(_unspecifiedMsg);
                updateGUI();
            }
        });

        EasyGridBagConstraints.constrain(auxPanel, new JLabel(
            getMessage(
                "glplugin.hierarchical.cstr.spread.label")),
                                         0, 0, 1, 1);
        EasyGridBagConstraints.constrain(auxPanel, _grpSpdConField, 1, 0, 1, 1);
        EasyGridBagConstraints.constrain(auxPanel, new JLabel(
                getMessage("glplugin.general.shortspace")), 0, 2,
                                         1, 1);

        internalPanel.add(auxPanel);
        internalPanel.add(_grpSpdConAddButton);
        return panel;
    } // createGroupSpreadConstraintTab()

    private void updateGroupSpreadConstraintGUI(int numSelNodes,
                                                int numSelLinks,
                                                int numSelObjs)
    {
        updateGroupSpreadConstraintValues();
        if (_grpSpdVal < 0) {
            _grpSpdConField.setText(_unspecifiedMsg);
        }
        // Add needs a selected node and a spread of zero or more. For example "3" enables the
        // button, while text that is not an integer gives -1 and disables it.
        _grpSpdConAddButton.setEnabled(numSelNodes > 0 && (_grpSpdVal >= 0));
    }

    /**
     * Resets the spread to -1 before parsing, so a failed parse never keeps an older value.
     */
    private void updateGroupSpreadConstraintValues()
    {
        _grpSpdVal = -1;
        try {
            _grpSpdVal = Integer.parseInt(_grpSpdConField.getText().trim());
        } catch (NumberFormatException e) {}
    } // updateGroupSpreadConstraintValues()

    /**
     * ****************************************************************
     * Methods specific for creating the side-by-side constraints panel
     * *****************************************************************
     */

    private boolean _sideBySideConWasAdded = false;
    /**
     * The _sideBySideConWasAdded flag declared just above works like the same-level flag: the
     * refresh after an add disables the button once and then clears the flag.
     */
    private JButton _sideBySideConAddButton;

    /**
     * Builds the side-by-side tab: one add button that groups the nodes selected at click time
     * into a side-by-side constraint with a fixed strength.
     */
    IlvLayoutPanel createSideBySideConstraintTab(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvConstraintPanel(
            getMessage(
                "glplugin.hierarchical.cstr.sidebyside.title"),
            getMessage(
                "glplugin.hierarchical.cstr.sidebyside.tooltip"),
            getMessage(
                "glplugin.hierarchical.cstr.sidebyside.message"),
            this) {
            private static final long serialVersionUID = 7L;

            public void updateGUI(int numSelNodes,
                                  int numSelLinks,
                                  int numSelObjs)
            {
                updateSideBySideConstraintGUI(numSelNodes, numSelLinks,
                                              numSelObjs);
            }
        };

        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new FlowLayout());

        _sideBySideConAddButton = new JButton(getMessage(
            "glplugin.hierarchical.cstr.add.button"));
        _sideBySideConAddButton.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.add.sidebyside.tooltip"));
        internalPanel.add(_sideBySideConAddButton);

        _sideBySideConAddButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                            getFirstInspectedLayout();
                    Vector<IlvGraphic> v = new Vector<IlvGraphic>(2, 2);
                    retrieveSelectedNodes(v);
                    // we have a fixed strength of 10000.0 for side-by-side
                    // nodes
                    layout.addConstraint(new IlvSideBySideConstraint(
                        new IlvNodeGroup(v), 10000f));
                    _sideBySideConWasAdded = true;
                    updateGUI();
                }
            });

        return panel;
    } // createSideBySideConstraintTab()

    private void
    updateSideBySideConstraintGUI(int numSelNodes,
                                  int numSelLinks,
                                  int numSelObjs)
    {
        // Needs at least two selected nodes, and stays disabled for the one refresh that follows
        // an add.
        _sideBySideConAddButton.setEnabled(numSelNodes > 1 && (!_sideBySideConWasAdded));
        _sideBySideConWasAdded = false;
    } // updateSideBySideConstraintGUI

    /**
     * ****************************************************************
     * Methods specific for creating the extremity constraints panel
     * *****************************************************************
     */

    private JComboBox<String> _extremitySideChooser;
    private JButton _extremityConAddButton;
    /**
     * -1 until a side is chosen. Once the chooser fires it holds one of the side codes, and it is
     * reset to -1 after each add.
     */
    private int _extremitySide = -1;

    /**
     * Builds the extremity tab: a chooser of four sides and an add button. The chosen side is kept
     * in _extremitySide, while the chooser itself is cleared on every refresh, so it never shows
     * the pending choice; the add button's enabled state shows whether a side is pending.
     */
    IlvLayoutPanel createExtremityConstraintTab(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvConstraintPanel(
            getMessage(
                "glplugin.hierarchical.cstr.extremity.title"),
            getMessage(
                "glplugin.hierarchical.cstr.extremity.tooltip"),
            getMessage(
                "glplugin.hierarchical.cstr.extremity.message"),
            this) {
            private static final long serialVersionUID = 7L;

            public void updateGUI(int numSelNodes,
                                  int numSelLinks,
                                  int numSelObjs)
            {
                updateExtremityConstraintGUI(numSelNodes, numSelLinks,
                                             numSelObjs);
            }
        };

        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new GridLayout(2, 1));

        JPanel auxPanel = new JComfortPanel();
        auxPanel.setLayout(new GridBagLayout());

        // The items are listed north, south, west, east. The listener matches them by text, not by
        // index, so this order need not follow the side codes.
        _extremitySideChooser = new JComboBox<String>();
        _extremitySideChooser
                .addItem(getMessage("glplugin.hierarchical.sides.north"));
        _extremitySideChooser
                .addItem(getMessage("glplugin.hierarchical.sides.south"));
        _extremitySideChooser
                .addItem(getMessage("glplugin.hierarchical.sides.west"));
        _extremitySideChooser
                .addItem(getMessage("glplugin.hierarchical.sides.east"));

        _extremitySideChooser.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.extremity.set.tooltip"));
        // Index -1 leaves nothing selected at the start, so even the first item fires SELECTED
        // when the user picks it.
        _extremitySideChooser.setSelectedIndex(-1);
        _extremityConAddButton = new JButton(getMessage(
            "glplugin.hierarchical.cstr.add.button"));
        _extremityConAddButton.setToolTipText(getMessage(
            "glplugin.hierarchical.cstr.add.extremity.tooltip"));
        internalPanel.add(_extremityConAddButton);

        _extremitySideChooser.addItemListener(
            new ItemListener() {
                public void itemStateChanged(ItemEvent e)
                {
                    if (_blockRecursion)
                        return;

                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        // Each comparison looks the message up again. An item that matches none of
                        // the four leaves _extremitySide unchanged.
                        if (e.getItem().equals(getMessage(
                            "glplugin.hierarchical.sides.north"))) {
                            _extremitySide = 8;
                        }
                        if (e.getItem().equals(getMessage(
                            "glplugin.hierarchical.sides.south"))) {
                            _extremitySide = 9;
                        }
                        if (e.getItem().equals(getMessage(
                            "glplugin.hierarchical.sides.east"))) {
                            _extremitySide = 6;
                        }
                        if (e.getItem().equals(getMessage(
                            "glplugin.hierarchical.sides.west"))) {
                            _extremitySide = 7;
                        }
                        // updateGUI reaches updateExtremityConstraintGUI, which clears the chooser
                        // with _blockRecursion raised; the events that result return at the guard.
                        updateGUI();
                    }
                }
            });

        _extremityConAddButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    // Does nothing until a side is pending. Each selected node gets its own
                    // extremity constraint with that side; for example, three selected nodes and
                    // east add three constraints with side 6.
                    if (_extremitySide >= 0) {
                        IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                                getFirstInspectedLayout();
                        Vector<IlvGraphic> v = new Vector<IlvGraphic>(2, 2);
                        retrieveSelectedNodes(v);
                        Enumeration en = v.elements();
                        while (en.hasMoreElements()) {
                            layout.addConstraint(
                                new IlvExtremityConstraint(
                                    (IlvGraphic) (en.nextElement()),
                                    _extremitySide));
                        }
                        _extremitySide = -1;
                        updateGUI();
                    }
                }
            });

        EasyGridBagConstraints.constrain(auxPanel, new JLabel(
            getMessage(
                "glplugin.hierarchical.cstr.extremity.label")),
                                         0, 0, 1, 1);
        EasyGridBagConstraints.constrain(auxPanel, _extremitySideChooser, 1, 0, 1,
                                         1);
        EasyGridBagConstraints.constrain(auxPanel, new JLabel(
                getMessage("glplugin.general.shortspace")), 0, 2,
                                         1, 1);

        internalPanel.add(auxPanel);
        internalPanel.add(_extremityConAddButton);

        return panel;
    } // createExtremityConstraintTab()

    private void
    updateExtremityConstraintGUI(int numSelNodes,
                                 int numSelLinks,
                                 int numSelObjs)
    {
        // Enabled when at least one node is selected and a side is pending. The chooser is cleared
        // afterwards, but _extremitySide keeps the pending side.
        _extremityConAddButton.setEnabled(numSelNodes > 0 && (_extremitySide >= 0));
        _blockRecursion = true;
        _extremitySideChooser.setSelectedIndex(-1);
        _blockRecursion = false;
    } // updateExtremityConstraintGUI()

    /**
     * ****************************************************************
     * Methods specific for creating the swim lane constraints panel
     * *****************************************************************
     */

    private JButton _swimLaneConAddButton;
    private JComfortTextField _swimLaneRelSizeField;
    private JComfortTextField _swimLaneRelPosField;
    private JComfortTextField _swimLaneMinMarginField;
    /**
     * Parsed from the three fields. -1 marks an unset relative size or position, and the margin is
     * clamped so that it never falls below 0.0.
     */
    private int _swimLaneRelSizeVal = -1;
    private int _swimLaneRelPosVal = -1;
    private float _swimLaneMinMarginVal = 0.0f;
    /**
     * Set by the add action so that the following refresh disables the add button once, and
     * cleared by that refresh.
     */
    private boolean _swimLaneConWasAdded = false;

    /**
     * Builds the swim-lane tab. Its add button puts one IlvSwimLaneConstraint over a group of the
     * selected nodes, with the parsed relative size, relative position and minimal margin; an
     * unset size or position goes in as -1.
     */
    IlvLayoutPanel createSwimLaneConstraintTab(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel = new IlvConstraintPanel(
            getMessage(
                "glplugin.hierarchical.cstr.swimlane.title"),
            getMessage(
                "glplugin.hierarchical.cstr.swimlane.tooltip"),
            getMessage(
                "glplugin.hierarchical.cstr.swimlane.message"),
            this) {
            private static final long serialVersionUID = 7L;

            public void updateGUI(int numSelNodes,
                                  int numSelLinks,
                                  int numSelObjs)
            {
                updateSwimLaneConstraintGUI(numSelNodes, numSelLinks,
                                            numSelObjs);
            }
        };

        JPanel internalPanel = panel.getInternalPanel();
        internalPanel.setLayout(new GridLayout(2, 1));

        JPanel auxPanel = new JComfortPanel();
        auxPanel.setLayout(new GridBagLayout());

        _swimLaneRelSizeField = new JComfortTextField(null, _unspecifiedMsg, 8,
                                                      this);
        _swimLaneRelPosField = new JComfortTextField(null, _unspecifiedMsg, 8,
                                                     this);
        // The margin field uses the float document and starts at "0.0", the same default that
        // updateSwimLaneConstraintValues falls back to.
        _swimLaneMinMarginField = new JComfortTextField(SwingFactories
                                                                .createDecimalNumberDocument(
                                                                    true, false),
                                                        "0.0", 8, this);
        _swimLaneConAddButton = new JButton(getMessage(
            "glplugin.hierarchical.cstr.add.button"));

        _swimLaneRelSizeField.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.swimlanesize.tooltip"));
        _swimLaneRelPosField.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.swimlanepos.tooltip"));
        _swimLaneMinMarginField.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.swimlanemargin.tooltip"));
        _swimLaneConAddButton.setToolTipText(
            getMessage("glplugin.hierarchical.cstr.add.swimlane.tooltip"));

        _swimLaneConAddButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    // The fields are parsed again just before use, because they may have been
                    // edited since the last refresh.
                    updateSwimLaneConstraintValues();
                    IlvHierarchicalLayout layout = (IlvHierarchicalLayout)
                            getFirstInspectedLayout();
                    Vector<IlvGraphic> v = new Vector<IlvGraphic>(2, 2);
                    retrieveSelectedNodes(v);
                    layout.addConstraint(new IlvSwimLaneConstraint(new IlvNodeGroup(
                        v),
                                                                   _swimLaneRelSizeVal,
                                                                   _swimLaneRelPosVal,
                                                                   _swimLaneMinMarginVal));
                    // The three fields return to their defaults after an add, and the flag keeps
                    // the add button disabled for the refresh that follows.
                    _swimLaneRelSizeField.setText(_unspecifiedMsg);
                    _swimLaneRelPosField.setText(_unspecifiedMsg);
                    _swimLaneMinMarginField.setText("0.0");
                    _swimLaneConWasAdded = true;
                    updateGUI();
                }
            });

        EasyGridBagConstraints.constrain(auxPanel, new JLabel(
            getMessage(
                "glplugin.hierarchical.cstr.swimlanesize.label")),
                                         0, 0, 1, 1);
        EasyGridBagConstraints.constrain(auxPanel, _swimLaneRelSizeField, 1, 0, 1,
                                         1);
        EasyGridBagConstraints.constrain(auxPanel, new JLabel(
            getMessage(
                "glplugin.hierarchical.cstr.swimlanepos.label")),
                                         0, 1, 1, 1);
        EasyGridBagConstraints.constrain(auxPanel, _swimLaneRelPosField, 1, 1, 1,
                                         1);
        EasyGridBagConstraints.constrain(auxPanel, new JLabel(
            getMessage(
                "glplugin.hierarchical.cstr.swimlanemargin.label")),
                                         0, 2, 1, 1);
        EasyGridBagConstraints.constrain(auxPanel, _swimLaneMinMarginField, 1, 2, 1,
                                         1);
        EasyGridBagConstraints.constrain(auxPanel, new JLabel(
                getMessage("glplugin.general.shortspace")), 0, 3,
                                         1, 1);

        internalPanel.add(auxPanel);
        internalPanel.add(_swimLaneConAddButton);
        return panel;
    } // createSwimLaneConstraintTab()

    private void
    updateSwimLaneConstraintGUI(int numSelNodes,
                                int numSelLinks,
                                int numSelObjs)
    {
        // Parses the fields, then writes the normalized values back: an integer field shows the
        // parsed number or the unspecified text, and the margin shows the clamped float. For
        // example, size " 4 " becomes "4", position "x" becomes the unspecified text, and margin
        // "-2" becomes "0.0". The add button needs only a selected node; unset size or position do
        // not disable it.
        updateSwimLaneConstraintValues();
        if (_swimLaneRelSizeVal < 0)
            _swimLaneRelSizeField.setText(_unspecifiedMsg);
        else
            _swimLaneRelSizeField.setText("" + _swimLaneRelSizeVal);
        if (_swimLaneRelPosVal < 0)
            _swimLaneRelPosField.setText(_unspecifiedMsg);
        else
            _swimLaneRelPosField.setText("" + _swimLaneRelPosVal);
        _swimLaneMinMarginField.setText("" + _swimLaneMinMarginVal);
        _swimLaneConAddButton.setEnabled(numSelNodes > 0 && (!_swimLaneConWasAdded));
        _swimLaneConWasAdded = false;
    } // updateSwimLaneConstraintGUI()

    /**
     * All three values are reset before parsing, so a field that fails to parse falls back to its
     * default instead of an older value.
     */
    private void updateSwimLaneConstraintValues()
    {
        _swimLaneRelSizeVal = -1;
        _swimLaneRelPosVal = -1;
        _swimLaneMinMarginVal = 0.0f;
        try {
            _swimLaneRelSizeVal = Integer.parseInt(_swimLaneRelSizeField
                                                           .getText().trim());
        } catch (NumberFormatException e) {}
        try {
            _swimLaneRelPosVal = Integer.parseInt(_swimLaneRelPosField.getText()
                                                          .trim());
        } catch (NumberFormatException e) {}
        try {
            _swimLaneMinMarginVal = Float.valueOf(_swimLaneMinMarginField.getText()
                                                          .trim())
                    .floatValue();
        } catch (NumberFormatException e) {}
        // Clamps a negative margin to 0.0; for example "-2" parses to -2.0 and is stored as 0.0.
        if (_swimLaneMinMarginVal < 0.0f)
            _swimLaneMinMarginVal = 0.0f;
    } // updateSwimLaneConstraintValues()

    public void updateAllInfo()
    {
        // this may be called before our init finished, so the panels
        // may not exist yet
        if (_panels == null) {
            return;
        }
        super.updateAllInfo();
    } // updateAllInfo()

    /**
     * Allocates a new IlvHierarchicalPanelSet, only if none is allocated yet.
     */
    public static void Alloc(GraphLayoutExtension mainExtension, String command)
    {
        // The check and the registration use the same extension and command, so repeated calls add
        // a panel set to the extension's layout inspector only once.
        if (!IsLayoutPanelSetAllocated(mainExtension, command)) {
            mainExtension
                    .getLayoutInspector()
                    .addLayoutPanelSet(command,
                                       new IlvHierarchicalPanelSet(mainExtension,
                                                                   command));
        }
    } // Alloc

    /**
     * ****************************************************************
     * Additional classes specific for the HierarchicalPanelSet
     * *****************************************************************
     */
    final class IlvLinkStylePanel
            extends IlvMixedLinkSelectionPanel
    {
        private static final long serialVersionUID = 7L;

        /**
         * Lets the generic mixed-selection panel read and write hierarchical link styles. The
         * constructor hands the base class the labels of _linkStyleItems, the codes of
         * _linkStyleValues and the property name "globalLinkStyle", and the methods below carry
         * out the four accessors on IlvHierarchicalLayout.
         */
        IlvLinkStylePanel(IlvLayoutPanelSet panelSet,
                          IlvLayoutPanel owner)
        {
            super(panelSet, owner,
                  panelSet.getMessage(
                      "glplugin.hierarchical.linkstyle.title"),
                  panelSet.getMessage(
                      "glplugin.hierarchical.linkstyle.globallabel"),
                  panelSet.getMessage(
                      "glplugin.hierarchical.linkstyle.locallabel"),
                  IlvHierarchicalPanelSet._linkStyleItems,
                  IlvHierarchicalPanelSet._linkStyleValues,
                  panelSet.getMessage(
                      "glplugin.hierarchical.linkstyle.tooltip"),
                  "globalLinkStyle",
                  IlvHierarchicalLayout.class,
                  99);
        }

        /**
         * The global accessors set or read the style of the whole layout, and the local ones act
         * on a single link g. Each cast matches the IlvHierarchicalLayout.class passed to the base
         * constructor.
         */
        protected void setGlobalMode(IlvGraphLayout layout, int mode)
        {
            ((IlvHierarchicalLayout) layout).setGlobalLinkStyle(mode);
        }

        protected int getGlobalMode(IlvGraphLayout layout)
        {
            return ((IlvHierarchicalLayout) layout).getGlobalLinkStyle();
        }

        protected void setLocalMode(IlvGraphLayout layout, IlvGraphic g,
                                    int mode)
        {
            ((IlvHierarchicalLayout) layout).setLinkStyle(g, mode);
        }

        protected int getLocalMode(IlvGraphLayout layout, IlvGraphic g)
        {
            return ((IlvHierarchicalLayout) layout).getLinkStyle(g);
        }

        /**
         * When mixed is true, the tooltip is chosen by oldGlobalInfo: 0 to 3 pick the text of the
         * style with that code in _linkStyleValues, -4711 picks the generic text, and any other
         * value leaves the tooltip as it was. When mixed is false, one fixed tooltip is set.
         */
        protected void updateMixedToolTip(boolean mixed, int oldGlobalInfo)
        {
            if (mixed) {
                switch (oldGlobalInfo) {
                    case -4711:
                        _mixedCheckBox.setToolTipText(
                            IlvHierarchicalPanelSet.this.getMessage(
                                "glplugin.hierarchical.linkstyle.generic.tooltip"));
                        break;
                    case 0:
                        _mixedCheckBox.setToolTipText(
                            IlvHierarchicalPanelSet.this.getMessage(
                                "glplugin.hierarchical.linkstyle.noreshape.tooltip"));
                        break;
                    case 1:
                        _mixedCheckBox.setToolTipText(
                            IlvHierarchicalPanelSet.this.getMessage(
                                "glplugin.hierarchical.linkstyle.straight.tooltip"));
                        break;
                    case 2:
                        _mixedCheckBox.setToolTipText(
                            IlvHierarchicalPanelSet.this.getMessage(
                                "glplugin.hierarchical.linkstyle.orthogonal.tooltip"));
                        break;
                    case 3:
                        _mixedCheckBox.setToolTipText(
                            IlvHierarchicalPanelSet.this.getMessage(
                                "glplugin.hierarchical.linkstyle.polyline.tooltip"));
                        break;
                    default:
                        break;
                }
            } else {
                _mixedCheckBox.setToolTipText(
                    IlvHierarchicalPanelSet.this.getMessage("glplugin.hierarchical.linkstyle.mixed.tooltip"));
            }
        }
    }

    // link style codes in the same order as _linkStyleItems
    static int[] _linkStyleValues = new int[] {
        3,
        2,
        1,
        0,
    };

    /**
     * Unlike _linkPortSideItems these stay message keys; they are handed to the mixed-selection
     * panel unchanged, at the same indexes as their codes.
     */
    static String[] _linkStyleItems = new String[] {
        "glplugin.hierarchical.linkstyle.polyline",
        "glplugin.hierarchical.linkstyle.orthogonal",
        "glplugin.hierarchical.linkstyle.straight",
        "glplugin.hierarchical.linkstyle.noreshape",
    };

    /**
     * Just a class which is derived from IlvLayoutPanel but has an even
     * simpler life, because it is used for organising what is contained
     * under the individual tabs under "Constraints". Such a tab is easy
     * to handle, because we always know that the panelset contains only a
     * HierarchicalLayout which will give us all the information.
     */
    static class IlvConstraintPanel
            extends IlvLayoutPanel
    {
        private static final long serialVersionUID = 7L;

        /**
         * Always passes false as the fourth base argument, as every page built in this class does.
         */
        public IlvConstraintPanel(String title, String tooltip,
                                  String helpText, IlvLayoutPanelSet panelSet)
        {
            super(title, tooltip, helpText, false, panelSet);
        }

        public void activate()
        {
            // mark this tab as the top one and refresh the whole panel set
            _isTopOfPane = true;
            _panelSet.updateAllInfo();
        }
    }

    /**
     * ****************************************************************
     * Additional classes based on Mixed Selection Panels
     * *****************************************************************
     */

    // point mode codes: free 0, fixed 3
    static int[] _pointModeValues = new int[] {
        0,
        3,
    };

    /**
     * Shared by the origin and destination panels. Index i pairs with _pointModeValues[i], so the
     * free entry maps to 0 and the fixed entry to 3.
     */
    static String[] _pointModeItems = new String[] {
        "glplugin.link.pointmode.free",
        "glplugin.link.pointmode.fixed",
    };

    final class IlvOriginPointModePanel
            extends IlvMixedLinkSelectionPanel
    {
        private static final long serialVersionUID = 7L;

        /**
         * Same adapter pattern as the link-style panel, bound to the origin point mode through the
         * property "globalOriginPointMode" and the shared point-mode arrays.
         */
        IlvOriginPointModePanel(IlvLayoutPanelSet panelSet,
                                IlvLayoutPanel owner)
        {
            super(panelSet, owner,
                  panelSet.getMessage(
                      "glplugin.link.originpointmode.title"),
                  panelSet.getMessage(
                      "glplugin.link.originpointmode.globallabel"),
                  panelSet.getMessage(
                      "glplugin.link.originpointmode.locallabel"),
                  IlvHierarchicalPanelSet._pointModeItems,
                  IlvHierarchicalPanelSet._pointModeValues,
                  panelSet.getMessage(
                      "glplugin.link.originpointmode.tooltip"),
                  "globalOriginPointMode",
                  IlvHierarchicalLayout.class,
                  99);
        }

        protected void setGlobalMode(IlvGraphLayout layout, int mode)
        {
            ((IlvHierarchicalLayout) layout).setGlobalOriginPointMode(mode);
        }

        protected int getGlobalMode(IlvGraphLayout layout)
        {
            return ((IlvHierarchicalLayout) layout).getGlobalOriginPointMode();
        }

        protected void setLocalMode(IlvGraphLayout layout, IlvGraphic g,
                                    int mode)
        {
            ((IlvHierarchicalLayout) layout).setOriginPointMode(g, mode);
        }

        protected int getLocalMode(IlvGraphLayout layout, IlvGraphic g)
        {
            return ((IlvHierarchicalLayout) layout).getOriginPointMode(g);
        }

        /**
         * When mixed is true, 0 and 3 select the free and fixed texts, -4711 selects the generic
         * text, and other values leave the tooltip unchanged; when it is false, the fixed mixed
         * tooltip is set.
         */
        protected void updateMixedToolTip(boolean mixed, int oldGlobalInfo)
        {
            if (mixed) {
                switch (oldGlobalInfo) {
                    case -4711:
                        _mixedCheckBox.setToolTipText(
                            IlvHierarchicalPanelSet.this.getMessage(
                                "glplugin.link.originpointmode.generic.tooltip"));
                        break;
                    case 0:
                        _mixedCheckBox.setToolTipText(
                            IlvHierarchicalPanelSet.this.getMessage(
                                "glplugin.link.originpointmode.free.tooltip"));
                        break;
                    case 3:
                        _mixedCheckBox.setToolTipText(IlvHierarchicalPanelSet.this.getMessage(
                            "glplugin.link.originpointmode.fixed.tooltip"));
                        break;
                    default:
                        break;
                }
            } else {
                _mixedCheckBox.setToolTipText(
                    IlvHierarchicalPanelSet.this.getMessage("glplugin.link.originpointmode.mixed.tooltip"));
            }
        }
    }

    final class IlvDestinationPointModePanel
            extends IlvMixedLinkSelectionPanel
    {
        private static final long serialVersionUID = 7L;

        /**
         * Same adapter pattern as the origin panel, bound to the destination point mode through
         * the property "globalDestinationPointMode".
         */
        IlvDestinationPointModePanel(IlvLayoutPanelSet panelSet,
                                     IlvLayoutPanel owner)
        {
            super(panelSet, owner,
                  panelSet.getMessage(
                      "glplugin.link.destpointmode.title"),
                  panelSet.getMessage(
                      "glplugin.link.destpointmode.globallabel"),
                  panelSet.getMessage(
                      "glplugin.link.destpointmode.locallabel"),
                  IlvHierarchicalPanelSet._pointModeItems,
                  IlvHierarchicalPanelSet._pointModeValues,
                  panelSet.getMessage(
                      "glplugin.link.destpointmode.tooltip"),
                  "globalDestinationPointMode",
                  IlvHierarchicalLayout.class,
                  99);
        }

        protected void setGlobalMode(IlvGraphLayout layout, int mode)
        {
            ((IlvHierarchicalLayout) layout).setGlobalDestinationPointMode(mode);
        }

        protected int getGlobalMode(IlvGraphLayout layout)
        {
            return ((IlvHierarchicalLayout) layout)
                    .getGlobalDestinationPointMode();
        }

        protected void setLocalMode(IlvGraphLayout layout, IlvGraphic g,
                                    int mode)
        {
            ((IlvHierarchicalLayout) layout).setDestinationPointMode(g, mode);
        }

        protected int getLocalMode(IlvGraphLayout layout, IlvGraphic g)
        {
            return ((IlvHierarchicalLayout) layout).getDestinationPointMode(g);
        }

        /**
         * Uses the same tooltip choice as the origin panel, with the destination message keys.
         */
        protected void updateMixedToolTip(boolean mixed, int oldGlobalInfo)
        {
            if (mixed) {
                switch (oldGlobalInfo) {
                    case -4711:
                        _mixedCheckBox.setToolTipText(
                            IlvHierarchicalPanelSet.this.getMessage("glplugin.link.destpointmode.generic.tooltip"));
                        break;
                    case 0:
                        _mixedCheckBox.setToolTipText(
                            IlvHierarchicalPanelSet.this.getMessage("glplugin.link.destpointmode.free.tooltip"));
                        break;
                    case 3:
                        _mixedCheckBox.setToolTipText(IlvHierarchicalPanelSet.this.getMessage(
                            "glplugin.link.destpointmode.fixed.tooltip"));
                        break;
                    default:
                        break;
                }
            } else {
                _mixedCheckBox.setToolTipText(IlvHierarchicalPanelSet.this.getMessage(
                    "glplugin.link.destpointmode.mixed.tooltip"));
            }
        }
    }

} // IlvHierarchicalPanelSet
