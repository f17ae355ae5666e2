/*
 * Builds the two Swing panels that a layout inspector shows for circular layouts and wires them to
 * those layouts. The first is a cluster editor. Its buttons read an identifier and an optional
 * index from text fields and apply them either to the nodes selected in the current view or, for
 * root clusters, to every inspected IlvCircularLayout. The second is a quick editor driven by
 * selection events. All editor buttons read one shared clustering-mode field, which decides
 * whether the identifier text becomes an IlvClusterNumber or an IlvClusterName. Quick clustering
 * keeps its state in _quickClusteringStarted, _currentNumber and _currentIndex: the start button
 * sets the flag, selectionChanged then adds each newly selected inspected node to the current
 * cluster, and activate or deactivate clear that state.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvManager;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.SameSizeJComponents;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.circular.IlvCircularLayout;
import ilog.views.graphlayout.circular.IlvClusterId;
import ilog.views.graphlayout.circular.IlvClusterName;
import ilog.views.graphlayout.circular.IlvClusterNumber;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Circular panel set.
 * <p>
 * Specific panel set to set up the cluster data of circular layouts.
 * <p>
 * Such a panel set uses two types of panels:
 * <ul>
 * <li>regular panels to edit the cluster data. The panel enables you to
 * attach cluster IDs and cluster indexes to nodes.
 * <li>quick cluster edition panel:
 * <br>
 * this panel enables the user to quickly attach cluster IDs while selecting
 * nodes.
 * <br>
 * This panel is a little special since it directly attaches to the currently
 * selected node the
 * cluster ID, the index and the star center flag without pressing any
 * button.
 * </ul>
 * <p>
 * Multiple views:
 * <br>
 * the root cluster operations and the reports concern all the layouts
 * that are currently inspected.
 * <p>
 * The cluster editor panel enables users to choose between two clustering
 * modes:
 * <ul>
 * <li>the clustering by cluster number:
 * <br>
 * cluster identifiers are considered to be positive numbers:
 * <li>the clustering by cluster names:
 * <br>
 * cluster identifiers are text strings.
 * </ul>
 * The current mode influences the other operations: indeed, the cluster
 * is considered to be a number or a string depending on the current mode.
 *
 * @see ilog.views.graphlayout.circular.IlvClusterId */
public class IlvCircularPanelSet
    extends IlvLayoutPanelSet
{
    /**
     * Constructor.
     * @param mainExtension the extension which uses this panel
     * @param command Command that has allocated the panel
     */
    public IlvCircularPanelSet(
        GraphLayoutExtension mainExtension,
        String command)
    {
        // Only forwards to the base class; the panels themselves are built in createPanels, not
        // here.
        super(mainExtension, command);
    }

    /**
     * Create the list of panels attached to this panel set.
     * <br>
     * This panel set uses a specific panel to attach clusters to nodes and
     * an extra panel used to edit clusters in a quicker way.
     * @return an array of IlvLayoutPanel object;
     * here, the cluster editor panel and the second panel
     * to quickly edit the clusters with few clicks.
     */
    protected IlvLayoutPanel[] createPanels()
    {
        // The order is fixed: slot 0 holds the full cluster editor and slot 1 the quick editor.
        // The quick factory also assigns _indexedCheckbox and _starCenterCheckbox, so
        // selectionChanged cannot do any quick clustering until this has run.
        IlvLayoutPanel[] panels = new IlvLayoutPanel[2];
        panels[0] = createClusterEditorPanel(this);
        panels[1] = createQuickClusterEditorPanel(this);
        return panels;
    }

    /**
     * Set up the panel set when it is activated.
     * <br>
     * The quick clustering fields are reinitialized first.
     */
    public void activate()
    {
        // Clearing the quick-clustering state before the base activation means a reopened panel
        // set starts at cluster number 0, index 0, with quick clustering off. Selections made
        // right after activation are therefore not added to a cluster left over from an earlier
        // session.
        reinit();
        super.activate();
    }

    /**
     * Set up the panel at the end when the panel set is not used anymore.
     * <br>
     * Here, the appropriate fields are reinitialized.
     */
    public void deactivate()
    {
        // Clearing here as well turns off the flag that selectionChanged checks, so no node is
        // added to a cluster while the panel set is inactive.
        reinit();
        super.deactivate();
    }

    /** Reinitialize the panel. */
    private void reinit()
    {
        // Resets only the quick-clustering state shared with selectionChanged and the next-cluster
        // button. The clustering mode, the text fields, the checkboxes and the cached
        // _currentNumberIdentifier are left as they are. The cached identifier stays correct
        // because selectionChanged rebuilds it whenever its number differs from _currentNumber.
        _quickClusteringStarted = false;
        _currentNumber = 0;
        _currentIndex = 0;
    }
    
    /** Single instance of GridBagLayout. */
    private static GridBagLayout _gridBag = new GridBagLayout();

    // cluster number or name ?
    private static final int CLUSTERING_BY_NUMBER = 0;
    /**
     * The two mode values double as indexes into the clustering checkbox array in
     * createClusterEditorPanel, so slot 0 is the numbers checkbox and slot 1 the names checkbox.
     * setClusteringMode rejects any other value.
     */
    private static final int CLUSTERING_BY_NAME = 1;
    /**
     * Read by every editor button at the moment it is pressed. Switching the mode changes how the
     * next action parses the identifier field; the mode is not stored per node or per layout.
     */
    private int _clusteringMode = CLUSTERING_BY_NUMBER;
    /**
     * Cache used only by selectionChanged: one IlvClusterNumber is reused for consecutive
     * quick-clustered nodes and replaced when _currentNumber no longer matches its number. It
     * starts null, so the first quick selection always creates it.
     */
    private IlvClusterNumber _currentNumberIdentifier;

    /** Create the major panel of this panel set.
     * <br>
     * This panel attaches clusters to nodes, but it can also:
     * <ul>
     * <li>show and modify the clusters attached to nodes,
     * <li>select the star center nodes,
     * <li>attach the root cluster,
     * <li>remove local and global cluster identifiers.
     * </ul>
     * @param panelSet Refer to this panel set
     * @return the cluster editor panel */
    private IlvLayoutPanel createClusterEditorPanel(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel =
            new IlvLayoutPanel(getMessage(
                                   "glplugin.circularoptions.clustering.title"),
                               getMessage(
                                   "glplugin.circularoptions.clustering.tooltip"),
                               getMessage(
                                   "glplugin.circularoptions.clustering.message"),
                               false, panelSet);
        // Every widget built below ends up inside this internal panel, stacked top to bottom by
        // the BoxLayout set next.
        JPanel internalPanel = panel.getInternalPanel();

        // set up clustering mode first:
        internalPanel.setLayout(
            new BoxLayout(internalPanel,
                          SwingFactories.getBoxLayoutPageAxis()));

        // The group makes the two checkboxes act like radio buttons: selecting one deselects the
        // other, so only one mode is shown as active.
        ButtonGroup clusteringGroup = new ButtonGroup();
        JCheckBox[] clustering = new JCheckBox[3];

        clustering[0] =
            new JCheckBox(getMessage(
                              "glplugin.circularoptions.clustermode.numbers.checkbox"),
                          true);
        clustering[1] =
            new JCheckBox(getMessage(
                              "glplugin.circularoptions.clustermode.names.checkbox"),
                          false);
        
        clusteringGroup.add(clustering[CLUSTERING_BY_NUMBER]);
        clusteringGroup.add(clustering[CLUSTERING_BY_NAME]);

        // The numbers checkbox was created selected, and this call makes the stored mode agree
        // with it. Changing one without the other would make the visible choice disagree with how
        // the buttons parse the identifier.
        setClusteringMode(CLUSTERING_BY_NUMBER);
        
        clustering[CLUSTERING_BY_NUMBER].setToolTipText(
            getMessage(
                "glplugin.circularoptions.clustermode.numbers.tooltip"));
        clustering[CLUSTERING_BY_NAME].setToolTipText(
            getMessage(
                "glplugin.circularoptions.clustermode.names.tooltip"));

        // Only the SELECTED transition changes the mode. The checkbox being deselected in the
        // group also fires an event, and ignoring it means each switch sets the mode exactly once,
        // to the newly chosen value.
        clustering[CLUSTERING_BY_NUMBER].addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        setClusteringMode(CLUSTERING_BY_NUMBER);
                    }
                }
            });
        clustering[CLUSTERING_BY_NAME].addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        setClusteringMode(CLUSTERING_BY_NAME);
                    }
                }
            });

        // Clustering mode panel:
        JPanel panelClusteringMode = new JPanel();
        // Every grid panel in this class uses the same static GridBagLayout. Sharing works because
        // GridBagLayout keeps its constraints per component and lays out whichever container calls
        // it, and each component here sits in only one panel.
        panelClusteringMode.setLayout(_gridBag);
        panelClusteringMode.setBorder(
            BorderFactory.createTitledBorder(
                getMessage("glplugin.circularoptions.clustermode.border")));
        EasyGridBagConstraints.constrain(panelClusteringMode,
                                         clustering[CLUSTERING_BY_NUMBER],
                                         0, 0, 1, 1);
        EasyGridBagConstraints.constrain(panelClusteringMode,
                                         clustering[CLUSTERING_BY_NAME],
                                         0, 1, 1, 1);
        
        // cluster edition panel:
        JTextField clusterIdField = new JTextField("0", 9);        
        // Both editor fields start as "0" and are plain text fields. Unlike the quick editor's
        // number field, which uses a decimal-number document, they accept any text, and the text
        // is only checked when a button parses it.
        JTextField indexField = new JTextField("0", 9);        
        JCheckBox starCenter =
            new JCheckBox(getMessage(
                              "glplugin.circularoptions.clusterinfo.star.checkbox"),
                          false);
        JButton showNodeClusterId =
            new JButton(getMessage(
                            "glplugin.circularoptions.clusterinfo.show.button"));

        clusterIdField.setToolTipText(
            getMessage("glplugin.circularoptions.clusterinfo.id.tooltip"));
        indexField.setToolTipText(
            getMessage("glplugin.circularoptions.clusterinfo.index.tooltip"));
        starCenter.setToolTipText(
            getMessage("glplugin.circularoptions.clusterinfo.star.tooltip"));
        showNodeClusterId.setToolTipText(
            getMessage("glplugin.circularoptions.clusterinfo.show.tooltip"));

        // The info panel places the two labels in row 0, the two text fields in row 1, and the
        // star-center checkbox and show button in row 2, so each label stays above its field.
        JPanel panelClusteringInfo = new JPanel();
        panelClusteringInfo.setLayout(_gridBag);
        panelClusteringInfo.setBorder(
            BorderFactory.createTitledBorder(
                getMessage("glplugin.circularoptions.clusterinfo.border")));

        EasyGridBagConstraints.constrain(
            panelClusteringInfo,
            new JLabel(getMessage("glplugin.circularoptions.clusterinfo.id.label")),
            0, 0, 1, 1);
        EasyGridBagConstraints.constrain(
            panelClusteringInfo,
            new JLabel(getMessage("glplugin.circularoptions.clusterinfo.index.label")),
            1, 0, 2, 1);
        EasyGridBagConstraints.constrain(panelClusteringInfo, clusterIdField, 0, 1, 1, 1);
        EasyGridBagConstraints.constrain(panelClusteringInfo, indexField, 1, 1, 2, 1);
        EasyGridBagConstraints.constrain(panelClusteringInfo, starCenter, 0, 2, 1, 1);
        EasyGridBagConstraints.constrain(panelClusteringInfo, showNodeClusterId, 1, 2, 1, 1);

        // These four buttons act on the nodes selected in the current view. The root-cluster
        // buttons further down act on every inspected layout instead.
        JButton setNodesClusterId =
            new JButton(getMessage("glplugin.circularoptions.clusteredit.set.button"));
        JButton addNodesClusterId =
            new JButton(getMessage("glplugin.circularoptions.clusteredit.add.button"));
        JButton removeNodesClusterId =
            new JButton(getMessage("glplugin.circularoptions.clusteredit.remove.button"));
        JButton removeAllClusterIds =
            new JButton(getMessage("glplugin.circularoptions.clusteredit.removeall.button"));

        SameSizeJComponents sameSize = new SameSizeJComponents();
        sameSize.addElement(setNodesClusterId);
        sameSize.addElement(addNodesClusterId);
        sameSize.addElement(removeNodesClusterId);
        sameSize.addElement(removeAllClusterIds);
        sameSize.ensureSameWidth();
        
        JPanel panelEdition = new JPanel();
        panelEdition.setLayout(_gridBag);
        panelEdition.setBorder(BorderFactory.createTitledBorder(
                                   getMessage("glplugin.circularoptions.clusteredit.border")));

        EasyGridBagConstraints.constrain(panelEdition, setNodesClusterId, 0, 0, 1, 1);
        EasyGridBagConstraints.constrain(panelEdition, addNodesClusterId, 1, 0, 1, 1);
        EasyGridBagConstraints.constrain(panelEdition, removeNodesClusterId, 0, 1, 1, 1);
        EasyGridBagConstraints.constrain(panelEdition, removeAllClusterIds, 1, 1, 1, 1);

        // panel to attach root cluster identifiers:
        JButton setRootClusterId =
            new JButton(getMessage("glplugin.circularoptions.clusteredit.add.button"));
        JButton removeRootClusterId =
            new JButton(getMessage("glplugin.circularoptions.clusteredit.remove.button"));
        JButton removeAllRootClusterIds =
            new JButton(getMessage("glplugin.circularoptions.clusteredit.removeall.button"));
    
        // One SameSizeJComponents instance is reused for three button groups. Emptying it before
        // each new group keeps the width matching of each group separate, so, for example, the
        // report buttons are not sized against the edit buttons.
        sameSize.removeAllElements();
        sameSize.addElement(setRootClusterId);
        sameSize.addElement(removeRootClusterId);
        sameSize.addElement(removeAllRootClusterIds);
        sameSize.ensureSameWidth();

        // The root buttons reuse the edit buttons' label keys. Users tell them apart by these
        // rootedit tooltips and the root-cluster border around them.
        setRootClusterId.setToolTipText(
            getMessage("glplugin.circularoptions.rootedit.add.tooltip"));
        removeRootClusterId.setToolTipText(
            getMessage("glplugin.circularoptions.rootedit.remove.tooltip"));
        removeAllRootClusterIds.setToolTipText(
            getMessage("glplugin.circularoptions.rootedit.removeall.tooltip"));
        
        JPanel panelRootClusters = new JPanel();
        panelRootClusters.setLayout(_gridBag);
        panelRootClusters.setBorder(
            BorderFactory.createTitledBorder(
                getMessage("glplugin.circularoptions.rootedit.border")));

        EasyGridBagConstraints.constrain(panelRootClusters, setRootClusterId, 0, 0, 1, 1);
        EasyGridBagConstraints.constrain(panelRootClusters, removeRootClusterId, 0, 1, 1, 1);
        EasyGridBagConstraints.constrain(panelRootClusters, removeAllRootClusterIds, 0, 2, 1, 1);
        
        // Works only on the current view's selection. Both text fields are parsed before any node
        // is touched, so a bad number aborts the whole action with the error dialog and leaves
        // every node unchanged. Set calls setClusterId where the Add handler below calls
        // addClusterId; otherwise the two handlers are the same.
        setNodesClusterId.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e){
                    try {
                        IlvGrapher grapher = getGrapherOfCurrentView();
                        IlvGraphicEnumeration selObjects =
                            grapher.getSelectedObjects(true);
                        int number;
                        String name;
                        // An empty selection shows a message and returns before any field is
                        // parsed, so the text fields are not normalized in that case.
                        if (!selObjects.hasMoreElements()) {
                            showMsgDialog(
                                getMessage("glplugin.circularoptions.selnode.message"));
                            return;
                        }
                        number = 0;
                        name = "";
                        int indx;
                        // The index is optional: text that is blank after trimming means no index,
                        // and the two-argument setClusterId is used. A non-blank value is parsed
                        // and made non-negative, so "-3" becomes 3. Text such as "3a", or a value
                        // beyond int range, throws NumberFormatException and reaches the catch
                        // below.
                        String indexText = indexField.getText().trim();
                        indx = 0;
                        if (indexText.length() >  0) {
                            indx = Math.abs(Integer.parseInt(indexText));
                        }
                        // In number mode the identifier must parse as an int. Blank text also
                        // throws here, since parseInt rejects an empty string.
                        if (getClusteringMode() ==  CLUSTERING_BY_NUMBER) {
                            number =
                                Math.abs(Integer.parseInt(clusterIdField.getText().trim()));
                            // Writing the parsed values back shows the user what was applied; for
                            // example, " -12 " in the identifier field becomes "12". The index
                            // field is only rewritten when it was not blank.
                            clusterIdField.setText("" + number);
                            if (indexText.length() >  0) {
                                indexField.setText("" + indx);
                            }
                            while(selObjects.hasMoreElements()) {
                                IlvGraphic node = selObjects.nextElement();
                                // Objects that isInspectedNode rejects are skipped silently, as
                                // are nodes whose layout from getLayoutOfNodeOrLink is not an
                                // IlvCircularLayout.
                                if (isInspectedNode(node)) {
                                    IlvGraphLayout layout = getLayoutOfNodeOrLink(node);
                                    if (layout instanceof IlvCircularLayout) {
                                        IlvCircularLayout circularLayout =
                                            (IlvCircularLayout) layout;
                                        if (indexText.length() >  0) {
                                            circularLayout.setClusterId(
                                                node,
                                                new IlvClusterNumber(number),
                                                indx);
                                        } else {
                                            circularLayout.setClusterId(
                                                node,
                                                new IlvClusterNumber(number));
                                        }
                                        // The star-center flag of every edited node is overwritten
                                        // with the checkbox state. Setting a cluster with the box
                                        // clear therefore also clears any star center on those
                                        // nodes.
                                        circularLayout.setStarCenter(
                                            node, starCenter.isSelected());
                                        // Every path in this class that changes a node's cluster
                                        // data, including selectionChanged, removes this named
                                        // property from the node afterwards. A new editing path
                                        // should do the same to stay consistent with the rest.
                                        node.removeNamedProperty(
                                            "ClusterInfoPropertyName");
                                    }
                                }
                            }
                        } else {
                            // In name mode the identifier text is taken as typed, without
                            // trimming, so " A" and "A" give different names. This field is not
                            // rewritten, but the index was already parsed above, so a bad index
                            // still fails the action.
                            name = clusterIdField.getText();
                            while (selObjects.hasMoreElements()) {
                                IlvGraphic node = selObjects.nextElement();
                                if (isInspectedNode(node)) {
                                    IlvGraphLayout layout = getLayoutOfNodeOrLink(node);
                                    if (layout instanceof IlvCircularLayout) {
                                        IlvCircularLayout circularLayout =
                                            (IlvCircularLayout) layout;
                                        if (indexText.length() >  0) {
                                            circularLayout.setClusterId(
                                                node, new IlvClusterName(name), indx);
                                        } else {
                                            circularLayout.setClusterId(
                                                node, new IlvClusterName(name));
                                        }
                                        circularLayout.setStarCenter(
                                            node, starCenter.isSelected());
                                        node.removeNamedProperty(
                                            "ClusterInfoPropertyName");
                                    }
                                }
                            }
                        }
                    } catch (NumberFormatException ex) {
                        // The dialog text is the localized message for the exception class,
                        // followed by the exception's own message.
                        showErrorDialog(
                            getMessage("glplugin.circularoptions.error.thrown",
                                           ex.getClass().getName())
                            +ex.getMessage());
                    }
                }
            });
    
        // Same flow as the Set handler above, with addClusterId in place of setClusterId in both
        // modes. The star-center flag is still overwritten from the checkbox on every edited node.
        addNodesClusterId.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e){
                    try {
                        IlvGrapher grapher = getGrapherOfCurrentView();
                        IlvGraphicEnumeration selObjects =
                            grapher.getSelectedObjects(true);
                        int number;
                        String name;
                        if (!selObjects.hasMoreElements()) {
                            showMsgDialog(
                                getMessage("glplugin.circularoptions.selnode.message"));
                            return;
                        }
                        number = 0;
                        name = "";
                        int indx;
                        String indexText = indexField.getText().trim();
                        indx = 0;
                        if (indexText.length() >  0) {
                            indx = Math.abs(Integer.parseInt(indexText));
                        }
                        if (getClusteringMode() ==  CLUSTERING_BY_NUMBER) {
                            number = Math.abs(Integer.parseInt(clusterIdField.getText().trim()));
                            clusterIdField.setText("" + number);
                            if (indexText.length() >  0) {
                                indexField.setText("" + indx);
                            }
                            while(selObjects.hasMoreElements()) {
                                IlvGraphic node = selObjects.nextElement();
                                if (isInspectedNode(node)) {
                                    IlvGraphLayout layout = getLayoutOfNodeOrLink(node);
                                    if (layout instanceof IlvCircularLayout) {
                                        IlvCircularLayout circularLayout =
                                            (IlvCircularLayout) layout;
                                        if (indexText.length() >  0) {
                                            circularLayout.addClusterId(
                                                node,
                                                new IlvClusterNumber(number),
                                                indx);
                                        } else {
                                            circularLayout.addClusterId(
                                                node,
                                                new IlvClusterNumber(number));
                                        }
                                        circularLayout.setStarCenter(
                                            node, starCenter.isSelected());
                                        node.removeNamedProperty(
                                            "ClusterInfoPropertyName");
                                    }
                                }
                            }
                        } else {
                            // clustering by name
                            name = clusterIdField.getText();
                            while (selObjects.hasMoreElements()) {
                                IlvGraphic node = selObjects.nextElement();
                                if (isInspectedNode(node)) {
                                    IlvGraphLayout layout = getLayoutOfNodeOrLink(node);
                                    if (layout instanceof IlvCircularLayout) {
                                        IlvCircularLayout circularLayout =
                                            (IlvCircularLayout) layout;
                                        if (indexText.length() >  0) {
                                            circularLayout.addClusterId(
                                                node, new IlvClusterName(name), indx);
                                        } else {
                                            circularLayout.addClusterId(
                                                node, new IlvClusterName(name));
                                        }
                                        circularLayout.setStarCenter(
                                            node, starCenter.isSelected());
                                        node.removeNamedProperty(
                                            "ClusterInfoPropertyName");
                                    }
                                }
                            }
                        }
                    } catch (NumberFormatException ex) {
                        showErrorDialog(
                            getMessage("glplugin.circularoptions.error.thrown",
                                           ex.getClass().getName())
                            +ex.getMessage());
                    }
                }
            });
    
        // add listener to root cluster identifier management:
        setRootClusterId.addActionListener(new ActionListener() {
                // Builds one identifier from the field in the current mode and passes that same
                // object to setRootClusterId on every circular layout from getInspectedLayouts.
                // The root change therefore reaches all inspected views, not only the current one.
                // In number mode a parse failure happens before the loop, so no layout is changed.
                public void actionPerformed(ActionEvent e){
                    try {
                        IlvClusterId clusterId = null;
                        if (getClusteringMode() ==  CLUSTERING_BY_NUMBER) {
                            int number = Math.abs(Integer.parseInt(clusterIdField.getText().trim()));
                            clusterIdField.setText("" + number);
                            clusterId = new IlvClusterNumber(number);
                        } else {
                            String name = clusterIdField.getText();
                            clusterId = new IlvClusterName(name);
                        }
                        // attach the cluster ID to all inspected layouts:
                        Enumeration layouts = getInspectedLayouts();
                        while (layouts.hasMoreElements()) {
                            IlvGraphLayout layout =
                                (IlvGraphLayout) layouts.nextElement();
                            if (layout instanceof IlvCircularLayout) {
                                IlvCircularLayout circularLayout =
                                    (IlvCircularLayout) layout;
                                circularLayout.setRootClusterId(clusterId);
                            }
                        }
                    } catch (NumberFormatException ex) {
                        showErrorDialog(
                            getMessage("glplugin.circularoptions.error.thrown",
                                           ex.getClass().getName())
                            +ex.getMessage());
                    }
                }
            });
    
        // add listener to remove root cluster identifier:
        removeRootClusterId.addActionListener(new ActionListener() {
                // Mirrors the root add handler: the identifier is built once from the field in the
                // current mode, then passed to removeRootClusterId on every inspected circular
                // layout.
                public void actionPerformed(ActionEvent e){
                    try {
                        IlvClusterId clusterId = null;
                        if (getClusteringMode() ==  CLUSTERING_BY_NUMBER) {
                            int number =
                                Math.abs(Integer.parseInt(clusterIdField.getText().trim()));
                            clusterIdField.setText("" + number);
                            clusterId = new IlvClusterNumber(number);
                        } else {
                            String name = clusterIdField.getText();
                            clusterId = new IlvClusterName(name);
                        }
                        // remove the cluster ID to all inspected layouts:
                        Enumeration layouts = getInspectedLayouts();
                        while (layouts.hasMoreElements()) {
                            IlvGraphLayout layout =
                                (IlvGraphLayout) layouts.nextElement();
                            if (layout instanceof IlvCircularLayout) {
                                IlvCircularLayout circularLayout =
                                    (IlvCircularLayout) layout;
                                circularLayout.removeRootClusterId(clusterId);
                            }
                        }
                    } catch (NumberFormatException ex) {
                        showErrorDialog(
                            getMessage("glplugin.circularoptions.error.thrown",
                                           ex.getClass().getName())
                            +ex.getMessage());
                    }
                }
            });
        
        removeAllRootClusterIds.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e){
                    // Needs no text input, so nothing here parses a number. The catch takes any
                    // Throwable from the layouts and reports it through the same error dialog.
                    try {
                        // remove all root cluster ID on all inspected layouts:
                        Enumeration layouts = getInspectedLayouts();
                        while (layouts.hasMoreElements()) {
                            IlvGraphLayout layout =
                                (IlvGraphLayout) layouts.nextElement();
                            if (layout instanceof IlvCircularLayout) {
                                IlvCircularLayout circularLayout =
                                    (IlvCircularLayout) layout;
                                circularLayout.removeAllRootClusterIds();
                            }
                        }
                    } catch (Throwable ex) {
                        showErrorDialog(
                            getMessage("glplugin.circularoptions.error.thrown",
                                           ex.getClass().getName())
                            +ex.getMessage());
                    }
                }
            });
        
        // Removes one identifier from each selected inspected node of a circular layout; the index
        // field is not read. In name mode the star-center flag of each edited node is cleared as
        // well.
        removeNodesClusterId.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e){
                    IlvGrapher grapher = getGrapherOfCurrentView();
                    IlvGraphicEnumeration selObjects =
                        grapher.getSelectedObjects(true);
                    int number;
                    String name;
                    if (!selObjects.hasMoreElements()) {
                        showMsgDialog(
                            getMessage("glplugin.circularoptions.selnode.message"));
                        return;
                    }
                    number = 0;
                    name = "";
                    // The identifier is parsed and written back before the loop, as in the other
                    // handlers, so every removal uses the normalized number shown in the field.
                    if (getClusteringMode() ==  CLUSTERING_BY_NUMBER) {
                        number = Math.abs(Integer.parseInt(clusterIdField.getText().trim()));
                        clusterIdField.setText("" + number);
                        while(selObjects.hasMoreElements()) {
                            IlvGraphic node = selObjects.nextElement();
                            if (isInspectedNode(node)) {
                                IlvGraphLayout layout = getLayoutOfNodeOrLink(node);
                                if (layout instanceof IlvCircularLayout) {
                                    IlvCircularLayout circularLayout =
                                        (IlvCircularLayout) layout;
                                    circularLayout.removeClusterId(
                                        node, new IlvClusterNumber(number));
                                    node.removeNamedProperty(
                                        "ClusterInfoPropertyName");
                                }
                            }
                        }
                    } else {
                        // The name is used as typed, without trimming, exactly as the Set and Add
                        // handlers build it, so the same text matches the same cluster.
                        name = clusterIdField.getText();
                        while (selObjects.hasMoreElements()) {
                            IlvGraphic node = selObjects.nextElement();
                            if (isInspectedNode(node)) {
                                IlvGraphLayout layout = getLayoutOfNodeOrLink(node);
                                if (layout instanceof IlvCircularLayout) {
                                    IlvCircularLayout circularLayout =
                                        (IlvCircularLayout) layout;
                                    circularLayout.removeClusterId(
                                        node, new IlvClusterName(name));
                                    circularLayout.setStarCenter(node, false);
                                    node.removeNamedProperty(
                                        "ClusterInfoPropertyName");
                                }
                            }
                        }
                    }
                }
            });

        // Needs no text and ignores the clustering mode. For each selected inspected node of a
        // circular layout, it calls removeAllClusterIds and clears the star-center flag.
        removeAllClusterIds.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e){
                    IlvGrapher grapher = getGrapherOfCurrentView();
                
                    IlvGraphicEnumeration selObjects =
                        grapher.getSelectedObjects(true);
                    if (!selObjects.hasMoreElements()) {
                        showMsgDialog(
                            getMessage("glplugin.circularoptions.selnodes.message"));
                        return;
                    }
                    while(selObjects.hasMoreElements()) {
                        IlvGraphic node = selObjects.nextElement();
                        if (isInspectedNode(node)) {
                            IlvGraphLayout layout = getLayoutOfNodeOrLink(node);
                            if (layout instanceof IlvCircularLayout) {
                                IlvCircularLayout circularLayout =
                                    (IlvCircularLayout) layout;
                                circularLayout.removeAllClusterIds(node);
                                circularLayout.setStarCenter(node, false);
                                node.removeNamedProperty(
                                    "ClusterInfoPropertyName");
                            }
                        }
                    }
                }
            });

        // add listener to show node cluster identifiers:
        showNodeClusterId.addActionListener(new ActionListener() {
                // Reads a single node through getSelectedNode rather than the grapher's selection
                // enumeration, and fills the editor fields from it. It returns without changing
                // anything when that gives null or when the node's layout is not circular.
                public void actionPerformed(ActionEvent e){
                    IlvGraphic node = getSelectedNode();
                    if (node ==  null) {
                        return;
                    }
                    IlvGraphLayout layout = getLayoutOfNodeOrLink(node);
                    if (!(layout instanceof IlvCircularLayout)) {
                        return;
                    }
                    IlvCircularLayout circularLayout =
                        (IlvCircularLayout) layout;
                    // get all cluster identifiers attached to this node:
                    Enumeration clusterIds = circularLayout.getClusterIds(node);
                    // A node with no identifiers gets the no-cluster and no-index labels in the
                    // two fields. The star-center checkbox is left untouched in this case.
                    if (!clusterIds.hasMoreElements()) {
                        // node has no cluster identifier
                        clusterIdField.setText(
                            getMessage(
                                "glplugin.circularoptions.noclusterid.label"));
                        indexField.setText(
                            getMessage("glplugin.circularoptions.noindex.label"));
                        return;
                    }
                    // show cluster identifier and index:
                    String descriptionIds = "";
                    // Both strings are built in the same order, one entry per identifier, so the
                    // nth index lines up with the nth identifier. For a node in clusters 2 and 5
                    // with index 3 only in cluster 2, the fields end up as "2 5 " and "3 "
                    // followed by the no-index label and a space.
                    String descriptionIndex = "";
                    while (clusterIds.hasMoreElements()) {
                        IlvClusterId clusterId =
                            (IlvClusterId) clusterIds.nextElement();
                        descriptionIds += clusterId.toString()+" ";
                        int indx = circularLayout.getIndex(node, clusterId);
                        // A negative result from getIndex is shown as no index for that cluster.
                        if (indx >= 0) {
                            descriptionIndex += ""+indx+" ";
                        } else {
                            descriptionIndex +=
                                getMessage("glplugin.circularoptions.noindex.label")+" ";
                        }
                    }
                    // The fields now hold lists rather than single values. If the user presses Set
                    // or Add in number mode with "2 5 " still in the identifier field, parsing
                    // fails and the error dialog appears.
                    clusterIdField.setText(descriptionIds);
                    indexField.setText(descriptionIndex);
                    // Only this path updates the checkbox from a node. The star-center state of
                    // the last shown node therefore becomes the default for the next Set or Add.
                    starCenter.setSelected(circularLayout.isStarCenter(node));
                }
            });
        
        // add reporting capabilities:
        JButton selectStarCenters =
            new JButton(getMessage("glplugin.circularoptions.reports.selectstar.button"));
        JButton showClustersInfo =
            new JButton(getMessage("glplugin.circularoptions.reports.showall.button"));
        // Emptied again so the two report buttons are sized only against each other.
        sameSize.removeAllElements();
        sameSize.addElement(selectStarCenters);
        sameSize.addElement(showClustersInfo);
        sameSize.ensureSameWidth();
        
        setNodesClusterId.setToolTipText(
            getMessage("glplugin.circularoptions.clusteredit.set.tooltip"));
        addNodesClusterId.setToolTipText(
            getMessage("glplugin.circularoptions.clusteredit.add.tooltip"));
        removeNodesClusterId.setToolTipText(
            getMessage("glplugin.circularoptions.clusteredit.remove.tooltip"));
        removeAllClusterIds.setToolTipText(
            getMessage("glplugin.circularoptions.clusteredit.removeall.tooltip"));
        selectStarCenters.setToolTipText(
            getMessage("glplugin.circularoptions.reports.selectstar.tooltip"));
        showClustersInfo.setToolTipText(
            getMessage("glplugin.circularoptions.reports.showall.tooltip"));

        // attach listener to select all star nodes:
        selectStarCenters.addActionListener(new ActionListener() {
                // Walks every node of every inspected circular layout's graph model, not only the
                // current view. It selects each node that isInspectedNode accepts and that its
                // layout marks as a star center. Existing selections are not cleared first, so
                // matching nodes are added to whatever is already selected.
                public void actionPerformed(ActionEvent e){
                    // select all star center nodes:
                    Enumeration layouts = getInspectedLayouts();
                    while (layouts.hasMoreElements()) {
                        IlvGraphLayout layout =
                            (IlvGraphLayout) layouts.nextElement();
                        if (layout instanceof IlvCircularLayout) {
                            IlvCircularLayout circularLayout =
                                (IlvCircularLayout) layout;
                            IlvGraphModel graphModel = layout.getGraphModel();
                            IlvGrapher grapher = circularLayout.getGrapher();
                            Enumeration en = graphModel.getNodes();
                            while (en.hasMoreElements()) {
                                IlvGraphic node = (IlvGraphic) en.nextElement();
                                if (isInspectedNode(node) && circularLayout.isStarCenter(node)) {
                                    grapher.setSelected(node, true, true);
                                }
                            }
                        }
                    }
                }
            });

        // attach listener to show all clusters:
        showClustersInfo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e){
                    // show all clusters on console
                    showClustersInfo();
                }
            });
        
        // reporting panel:
        JPanel panelReporting = new JPanel();
        panelReporting.setLayout(_gridBag);
        panelReporting.setBorder(BorderFactory.createTitledBorder(
                                     getMessage("glplugin.circularoptions.reports.border")));
        EasyGridBagConstraints.constrain(panelReporting, selectStarCenters, 0, 0, 1, 1);
        EasyGridBagConstraints.constrain(panelReporting, showClustersInfo, 0, 1, 2, 1);

        // add all panels to get up the complete panel:
        JPanel panelClusterEdition = new JPanel();
        // The five sub-panels stack vertically in this order: cluster info, clustering mode, node
        // edition, root clusters and reports.
        panelClusterEdition.setBorder(BorderFactory.createTitledBorder(
                                   getMessage("glplugin.circularoptions.clustering.border")));
        panelClusterEdition.setLayout(
            new BoxLayout(panelClusterEdition,
                          SwingFactories.getBoxLayoutPageAxis()));
        panelClusterEdition.add(panelClusteringInfo);
        panelClusterEdition.add(panelClusteringMode);
        panelClusterEdition.add(panelEdition);
        panelClusterEdition.add(panelRootClusters);
        panelClusterEdition.add(panelReporting);
        
        // The whole editor goes in as one bordered panel, so the internal panel holds a single
        // child.
        internalPanel.add(panelClusterEdition);
        
        return panel;
    }

    /**
     * _currentNumber and _currentIndex are the quick editor's running cluster number and next
     * index. Only selectionChanged advances the index; the next-cluster button advances the number
     * and resets the index; reinit zeroes both.
     */
    private int _currentNumber = 0;
    private int _currentIndex = 0;
    /**
     * The two quick-editor checkboxes stay null until createQuickClusterEditorPanel runs, which is
     * why selectionChanged tests them for null before reading them.
     */
    private JCheckBox _starCenterCheckbox;
    private JCheckBox _indexedCheckbox;
    /**
     * Set by the start button and cleared by the stop button and by reinit. While it is false,
     * selectionChanged does nothing beyond the base call.
     */
    private boolean _quickClusteringStarted = false;

    /** Create the panel to quickly attach clusters to nodes.
     * <br>
     * The panel shows "start" and "stop" buttons, a "next cluster"
     * button, and a text field to show the current cluster number.
     * <br>
     * It allows users to create a new cluster easily.
     * @param panelSet Refer to this panel set
     * @return the quick cluster editor panel */
    private IlvLayoutPanel createQuickClusterEditorPanel(IlvLayoutPanelSet panelSet)
    {
        IlvLayoutPanel panel =
            new IlvLayoutPanel(getMessage(
                                   "glplugin.circularoptions.quickcluster.title"),
                               getMessage(
                                   "glplugin.circularoptions.quickcluster.tooltip"),
                               getMessage(
                                   "glplugin.circularoptions.quickcluster.message"),
                               false, panelSet);
        JPanel internalPanel = panel.getInternalPanel();

        internalPanel.setLayout(
            new BoxLayout(internalPanel, SwingFactories.getBoxLayoutPageAxis()));

        // Declared final so the listeners below can capture it. The start and stop buttons enable
        // and disable each other, so only one of them is usable at a time.
        final JButton startQuickClustering =
            new JButton(getMessage("glplugin.circularoptions.quickcluster.start.button"));
        JButton nextClusterNumber =
            new JButton(getMessage("glplugin.circularoptions.quickcluster.next.button"));
        JButton stopQuickClustering =
            new JButton(getMessage("glplugin.circularoptions.quickcluster.stop.button"));
        // Its text reaches _currentNumber only when the user presses Enter in the field. The
        // next-cluster button writes this field from _currentNumber, not the other way round.
        final JTextField currentClusterNumber =
            new JTextField(SwingFactories.createDecimalNumberDocument(), "0", 5);
        // These two checkboxes are kept in fields rather than locals because selectionChanged,
        // outside this method, reads them for every quick selection. Indexing starts on and star
        // center off.
        _indexedCheckbox =
            new JCheckBox(getMessage(
                              "glplugin.circularoptions.quickcluster.index.checkbox"),
                          true);
        _starCenterCheckbox =
            new JCheckBox(getMessage(
                              "glplugin.circularoptions.quickcluster.star.checkbox"),
                          false);
        
        // build grid:
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(_gridBag);
        EasyGridBagConstraints.constrain(buttonsPanel,
                                         startQuickClustering,
                                         0, 0, 1, 1);
        EasyGridBagConstraints.constrain(buttonsPanel,
                                         stopQuickClustering,
                                         0, 1, 1, 1);
        EasyGridBagConstraints.constrain(buttonsPanel,
                                         nextClusterNumber,
                                         0, 2, 1, 1);

        SameSizeJComponents sameSize = new SameSizeJComponents();
        sameSize.addElement(startQuickClustering);
        sameSize.addElement(nextClusterNumber);
        sameSize.addElement(stopQuickClustering);
        sameSize.ensureSameWidth();

        startQuickClustering.setToolTipText(
            getMessage("glplugin.circularoptions.quickcluster.start.tooltip"));
        currentClusterNumber.setToolTipText(
            getMessage("glplugin.circularoptions.quickcluster.number.tooltip"));
        nextClusterNumber.setToolTipText(
            getMessage("glplugin.circularoptions.quickcluster.next.tooltip"));
        _indexedCheckbox.setToolTipText(
            getMessage("glplugin.circularoptions.quickcluster.index.tooltip"));
        _starCenterCheckbox.setToolTipText(
            getMessage("glplugin.circularoptions.quickcluster.star.tooltip"));
        stopQuickClustering.setToolTipText(
            getMessage("glplugin.circularoptions.quickcluster.stop.tooltip"));
        // This initial state matches _quickClusteringStarted being false: only start is usable.
        startQuickClustering.setEnabled(true);
        stopQuickClustering.setEnabled(false);
        
        startQuickClustering.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e){
                    // Clears the current view's selection first, so no node starts out selected
                    // when quick clustering begins and each later selection reaches
                    // selectionChanged as a new one.
                    getGrapherOfCurrentView().deSelectAll(true, true);
                    startQuickClustering.setEnabled(false);
                    stopQuickClustering.setEnabled(true);
                    _quickClusteringStarted = true;
                }
            });

        currentClusterNumber.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JTextField textfield = (JTextField) e.getSource();
                    // Negative input is made positive and written back, so "-4" becomes 4. Typing
                    // a new number does not reset _currentIndex, so indexes keep counting from
                    // where the previous number left off; only the next-cluster button restarts
                    // them at 0.
                    int value = Math.abs(Integer.parseInt(textfield.getText().trim()));
                    textfield.setText("" + value);
                    _currentNumber = value;
                }
            });
        
        nextClusterNumber.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e){
                    // Example: with _currentNumber at 2 and indexes 0 to 2 already used, pressing
                    // this gives cluster 3, and the next quick-selected node gets index 0.
                    _currentNumber++;
                    _currentIndex = 0;
                    currentClusterNumber.setText("" + _currentNumber);
                }
            });

        // Stopping leaves _currentNumber and _currentIndex as they are. A later start continues
        // the same cluster and index sequence unless activate or deactivate has reset them in
        // between.
        stopQuickClustering.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e){
                    startQuickClustering.setEnabled(true);
                    stopQuickClustering.setEnabled(false);
                    _quickClusteringStarted = false;
                }
            });

        // add buttons and text:
        JPanel panelQuickClustering = new JPanel();
        // The button column spans two grid columns in row 0. The label and the number field share
        // row 1, and the two checkboxes share row 2.
        panelQuickClustering.setLayout(_gridBag);
        EasyGridBagConstraints.constrain(panelQuickClustering, buttonsPanel, 0, 0, 2, 1);
        EasyGridBagConstraints.constrain(
            panelQuickClustering,
            new JLabel(getMessage(
                           "glplugin.circularoptions.quickcluster.id.label")),
            0, 1, 1, 1);
        EasyGridBagConstraints.constrain(panelQuickClustering, currentClusterNumber, 1, 1, 1, 1);
        EasyGridBagConstraints.constrain(panelQuickClustering, _indexedCheckbox, 0, 2, 1, 1);
        EasyGridBagConstraints.constrain(panelQuickClustering, _starCenterCheckbox, 1, 2, 1, 1);
        internalPanel.add(panelQuickClustering);

        return panel;
    }

    /** Show the clusters IDs attached to all inspected layouts.
     * <p>
     * Notice that it is possible that no clusters are attached to the
     * current layout: in this case, a message is shown in the console.
     */
    private void showClustersInfo()
    {
        // get all inspected layouts:
        boolean foundClusterInfoForAllLayouts = true;
        // Each circular layout gets its own block, followed by the newline message. The no-cluster
        // message is printed once at the end if at least one of those layouts printed nothing.
        // With no circular layouts at all, the flag stays true and the console gets no output.
        Enumeration<IlvGraphLayout> layouts = getInspectedLayouts();
        while (layouts.hasMoreElements()) {
            IlvGraphLayout layout = layouts.nextElement();
            if (layout instanceof IlvCircularLayout) {
                IlvCircularLayout circularLayout = (IlvCircularLayout)layout;
                // show clusters of this layout:
                if (!showClustersInfo(circularLayout)) {
                    foundClusterInfoForAllLayouts = false;
                }
                showMessageInConsole(getMessage("glplugin.general.newline"),
                                     false);
            }
        }
        if (!foundClusterInfoForAllLayouts) {
            showMessageInConsole(getMessage(
                                     "glplugin.circularoptions.nocluster.message"));
        }
    }

    // this method prints to the console a summary of all clusters
    // specified into a specified layout.
    //
    // It returns false if no cluster information were printed, and true otherwise.
    private boolean showClustersInfo(IlvCircularLayout layout)
    {
        // Any exception from getClusterIds is treated as no cluster data and yields false, which
        // makes the caller print the no-cluster message.
        Vector<IlvClusterId> clusterIds = null;
        try {
            clusterIds = layout.getClusterIds();
        }
        catch (Exception ex) {
            return false;
        }
        // A null or empty vector also returns false without printing anything.
        if (clusterIds !=  null && !clusterIds.isEmpty()) {
            String clusteringInfo = "";
            clusteringInfo +=
                "*** Grapher: "+layout.getGrapher()
                +getMessage("glplugin.general.newline");
            // print all clusters:
            for (int i=0; i<clusterIds.size(); i++) {
                IlvClusterId clusterId = clusterIds.elementAt(i);
                // Nodes are fetched by the position i, so the report pairs each identifier with
                // getClusterNodes of the same position in the vector from getClusterIds.
                Vector<IlvGraphic> nodes = layout.getClusterNodes(i);
                clusteringInfo += getMessage(
                    "glplugin.circularoptions.clustercontains.message",
                    ""+clusterId);
                // size counts the characters written on the current console line. Once more than
                // 60 have accumulated, a newline goes in before the next node and the count
                // restarts. With node entries of 25, 25 and 15 characters, size reaches 65 after
                // the third, so the fourth starts a new line.
                int index, size = 0;
                for (int j=0; j<nodes.size(); j++) {
                    IlvGraphic node = (IlvGraphic)nodes.elementAt(j);
                    String nodeInfo = "";
                    if (node instanceof IlvLabelInterface) {
                        nodeInfo += ((IlvLabelInterface)node).getLabel();
                    } else {
                        nodeInfo +=
                            getMessage("glplugin.circularoptions.nolabel.message");
                    }
                    // An index of -1 means the node has no index in this cluster, and nothing is
                    // added. Any other value is appended through the index message.
                    if ((index = layout.getIndex(node, clusterId)) != -1) {
                        nodeInfo +=
                            getMessage("glplugin.circularoptions.index.message",
                                       ""+index);
                    }
                    if (layout.isStarCenter(node)) {
                        nodeInfo += getMessage(
                            "glplugin.circularoptions.starcenter.message");
                    }
                    if (size >60) {
                        clusteringInfo += getMessage("glplugin.general.newline");
                        size = 0;
                    }
                    // Every node but the last gets the comma message, so a cluster's list never
                    // ends with a separator. The comma is counted in size together with its own
                    // node.
                    if (j < nodes.size()-1) {
                        nodeInfo += getMessage("glplugin.general.comma");
                    }
                    clusteringInfo += nodeInfo;
                    size += nodeInfo.length();
                }
                clusteringInfo += getMessage("glplugin.general.newline");
            }
            // The whole report for the layout is sent in one console call without an extra
            // newline, since each cluster line already ends with the newline message.
            showMessageInConsole(clusteringInfo, false);
            return true;
        }
        return false;
    }

    /**
     * Stores the mode read by every editor button. Values other than the two constants throw
     * IllegalArgumentException with the localized wrong-mode text followed by the value, and the
     * stored mode is left unchanged.
     */
    private void setClusteringMode(int mode)
    {
        if (mode !=  CLUSTERING_BY_NUMBER && mode !=  CLUSTERING_BY_NAME) {
            throw new IllegalArgumentException(
                getMessage("glplugin.circularoptions.error.wrongmode")+mode);
        }
        _clusteringMode = mode;
    }

    private int getClusteringMode()
    {
        return _clusteringMode;
    }

    /** Receive a notification when a selection occurs in a graph view.
     * <p>
     * This method involves the quick cluster edition: if quick edition is
     * started, a newly selected inspected node is automatically included
     * into the current cluster.
     * @param evt Notification event */
    public void selectionChanged(ManagerSelectionChangedEvent evt)
    {
        // The base handling always runs first. Quick clustering acts only when the start button
        // has set the flag and the quick panel has created both checkboxes.
        super.selectionChanged(evt);
        if (_quickClusteringStarted && _indexedCheckbox != null && _starCenterCheckbox != null) {
            IlvGraphic obj = evt.getGraphic();
            IlvManager manager = evt.getManager();
            if (obj !=  null && manager !=  null) {
                // Deselections also arrive here. A graphic that is no longer selected in its
                // manager is ignored, so only nodes that have just been selected are added.
                if (!manager.isSelected(obj)) {
                    // object just got deselected
                    return;
                }
                if (!isInspectedNode(obj)) {
                    return;
                }
                // get current cluster ID:
                if (_currentNumberIdentifier == null ||
                    _currentNumberIdentifier.getNumber() != _currentNumber) {
                    // The identifier is rebuilt only when the wanted number differs from the
                    // cached one, so consecutive nodes in one cluster share a single
                    // IlvClusterNumber object.
                    _currentNumberIdentifier = new IlvClusterNumber(_currentNumber);
                }

                // attach current cluster ID to the selected node:
                IlvGraphLayout layout = getLayoutOfNodeOrLink(obj);
                // A selected inspected node whose layout is not circular gets nothing, and it does
                // not consume an index.
                if (!(layout instanceof IlvCircularLayout)) {
                    return;
                }
                IlvCircularLayout circularLayout = (IlvCircularLayout)layout;
                
                // The star-center flag is written before the identifier is added, and the console
                // message reads it back from the layout.
                circularLayout.setStarCenter(obj, _starCenterCheckbox.isSelected());
                if (_indexedCheckbox.isSelected()) {
                    // Post-increment: the node gets the current index and the counter moves on,
                    // which is why the message prints _currentIndex-1. With cluster 4 and
                    // _currentIndex at 2, the node is added with index 2, the counter becomes 3,
                    // and the message shows 2.
                    circularLayout.addClusterId(obj, _currentNumberIdentifier, _currentIndex++);
                    // Only graphics implementing IlvLabelInterface produce a console line; others
                    // are clustered silently.
                    if (obj instanceof IlvLabelInterface) {
                        showMessageInConsole(getMessage(
                                                 "glplugin.circularoptions.nodeadded1.message",
                                                 ((IlvLabelInterface)obj).getLabel(),
                                                 ""+_currentNumber,
                                                 ""+(_currentIndex-1),
                                                 ""+circularLayout.
                                                 isStarCenter(obj)));
                    }
                } else {
                    // With the index box unchecked, the node joins the cluster without an index
                    // and _currentIndex does not move, so a later indexed node continues from the
                    // last index used.
                    circularLayout.addClusterId(obj, _currentNumberIdentifier);
                    if (obj instanceof IlvLabelInterface) {
                        showMessageInConsole(getMessage(
                                                 "glplugin.circularoptions.nodeadded2.message",
                                                 ((IlvLabelInterface)obj).getLabel(),
                                                 ""+_currentNumber,
                                                 ""+circularLayout.
                                                 isStarCenter(obj)));
                    }

                }
                // This is the same named-property removal that follows every cluster change made
                // by the editor handlers.
                obj.removeNamedProperty("ClusterInfoPropertyName");
            }
        }
    }
    
    // show a message in the console view, without specifying a boolean
    // value. Equivalent to the call to "showMessageInConsole(msg, true)".
    private void showMessageInConsole(String msg)
    {
        showMessageInConsole(msg, true);
    }
    
    // show the specified message in the console view.
    // The second argument specifies whether a newline is added.
    private void showMessageInConsole(String msg, boolean newLine)
    {
        // Both console overloads end here. The trailing true passed to addRawMessage is the same
        // for every message from this class.
        _mainExtension.addRawMessage(msg, newLine, true);
    }

    /**
     * Registers a new panel set for the command with the extension's layout inspector only when
     * IsLayoutPanelSetAllocated reports none yet. Calling it again for the same command keeps the
     * existing instance and its quick-clustering state.
     */
    static public void Alloc(GraphLayoutExtension mainExtension, String command)
    {
        if (!IsLayoutPanelSetAllocated(mainExtension, command)) {
            mainExtension.getLayoutInspector().addLayoutPanelSet(
                command, new IlvCircularPanelSet(mainExtension, command));
        }
    }

}
