/*
 * Builds a Swing panel that lists a manager's layers with the top layer first, and edits the
 * selected layer's name, global and per-view visibility, selectability, insertion status and, when
 * enabled, alpha. Each handler turns the list's selected row into a layer index through the list
 * model's reversed mapping and then calls the manager. selectLayer copies the layer's state back
 * into the controls, and while it does so the selectingLayer flag stops the check-box listeners
 * from writing those values back. The view and manager fields are shared by every handler;
 * setManagerView swaps them and rebinds the transformer listener and list model, and close
 * detaches both.
 */
package ilog.views.composer.util;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.appframe.IlvApplication;
import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;
import ilog.views.util.swing.SwingFactories;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This panel offers a view of a ListModel displaying the layers as a
 * list (JList) for a given IlvManager.
 * <br>It allows layer ordering and passes events upward to associated Views.
 */
public class IlvLayerEditor
    extends JPanel
{
    private static final long serialVersionUID = 100L;

    /**
     * View whose per-view visibility is edited and whose transformer events are watched; null
     * after close or setManagerView(null).
     */
    private IlvManagerView mgrview = null;
    /**
     * Manager whose layers are edited. It may differ from mgrview's own manager when given to
     * setManagerView(view, mgr). selectLayer and the change methods return at once while it is
     * null.
     */
    private IlvManager manager = null;
    /**
     * Created only when the visibility flag is true, so every use is guarded by a null check.
     */
    private JCheckBox visibleCheckBox;
    private JCheckBox selectableCheckBox;
    private JCheckBox globallyVisibleCheckBox;
    private JCheckBox insertionCheckBox;
    /**
     * Created only when the alpha flag is true; stays null otherwise.
     */
    private JSlider alphaSlider;
    private JTextField nameEditionField;
    private JList<String> layerList;
    /**
     * True only while selectLayer pushes layer state into the check boxes, so their item listeners
     * skip calling back into the manager.
     */
    private boolean selectingLayer = false;
    /**
     * True while visibleCheckBox shows the "layer.filter" label, i.e. the box is checked but
     * manager.isVisible(mgrview, index) is false. The transformer listener reads it so it relabels
     * the box only when that condition flips.
     */
    private boolean filtered = false;
    /**
     * On each view transform change it re-checks the filtered state of the selected layer. While
     * the panel is not showing, it instead waits for the panel to become showing and then runs the
     * check once.
     */
    private TransformerListener transformerListener = new TransformerListener() {
            // True while a hierarchy listener is pending, so repeated transform changes while
            // hidden add only one listener.
            private boolean _registered = false;
            public void transformerChanged(TransformerChangedEvent e) {
                if (!IlvLayerEditor.this.isShowing()) {
                    if (!_registered) {
                        IlvLayerEditor.this.addHierarchyListener(
                            new HierarchyListener() {
                                public void hierarchyChanged(HierarchyEvent e) {
                                    // Hierarchy events also arrive for other changes and for
                                    // hiding, so both the SHOWING_CHANGED bit and the current
                                    // showing state are tested.
                                    if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0
                                       && IlvLayerEditor.this.isShowing()) {
                                        // The listener removes itself and clears the flag before
                                        // rerunning the check with a null event, so the deferred
                                        // check runs once per hidden period and a later hidden
                                        // period can register again.
                                        IlvLayerEditor.this.removeHierarchyListener(this);
                                        _registered = false;
                                        transformerChanged(null);
                                    }
                                }
                            }
                            );
                        _registered = true;
                    }
                    return;
                }
                // A row of -1 (nothing selected) maps to layer -1, so the label is left unchanged.
                int index = ((IlvLayerListModel) layerList.getModel())
                    .getLayerIndexFromModel(layerList.getSelectedIndex());
                if (index != -1) {
                    if (visibleCheckBox != null) {
                        // Switches to the filter label only when the box is checked and the view
                        // reports the layer hidden, and switches back once it reports it visible
                        // again; for example a checked box with filtered false and
                        // isVisible(mgrview, index) false sets the label to "layer.filter" and
                        // filtered to true.
                        if (!filtered &&
                            visibleCheckBox.isSelected() &&
                            !manager.isVisible(mgrview, index)) {
                            visibleCheckBox.setText(_application.getString("layer.filter"));
                            filtered = true;
                        } else if (filtered && manager.isVisible(mgrview, index)) {
                            visibleCheckBox.setText(_application.getString("layer.visibility.view"));
                            filtered = false;
                        }
                    }
                }
            }
        };

    /**
     * Right-hand column holding the properties box; getCustomPanel hands it out so callers can add
     * their own components below it.
     */
    private JPanel rightPanel;

    /**
     * The application provides the localization and resources
     * management.<br>
     *
     * @param application The application.
     * @param view The associated view.
     */
    public IlvLayerEditor(IlvApplication application, IlvManagerView view) {
        // Defaults to showing the per-view visibility box and no alpha slider.
        this(application, view, true, false);
    }

    /**
     * Supplies every localized label, mnemonic, tooltip and icon, looked up by resource key.
     */
    private IlvApplication _application;

    /**
     * visibility adds the per-view visibility check box and relabels the global one; alpha adds
     * the alpha slider and a fourth grid row.
     */
    public IlvLayerEditor(IlvApplication application, IlvManagerView view, boolean visibility, boolean alpha) {
        _application = application;
        mgrview = view;
        if (mgrview != null) {
            mgrview.addTransformerListener(transformerListener);
            manager = mgrview.getManager();
        }
        // Must run after manager is set, because init builds the list model from that field (null
        // when no view was given).
        init(visibility, alpha);
    }

    /**
     * Sets the view displayed by this layer editor
     * to the specific {@link IlvManagerView view} specified.
     * If the {@link IlvManagerView view} specified is
     * <code>null</code>, the model that was associated with
     * the {@link IlvLayerEditor layer editor} is instead 
     * disassociated with all {@link IlvManagerView view} instances.
     * @param view The associated view.
     * @see #setManagerView(IlvManagerView,IlvManager)
     */
    public void setManagerView(IlvManagerView view) {
        // Both branches pass a null manager, so a non-null view contributes its own manager.
        if (view != null) {
            setManagerView(view, null);
        } else {
            setManagerView(null, null);
        }
    }

    /**
     * Sets the view displayed by this layer editor
     * to the specific {@link IlvManager manager} specified.
     * This method is provided as a means of modifying the content
     * set displayed by a {@link IlvLayerEditor layer editor}.
     * It also enables combinations of different {@link IlvManager
     * manager} instances and {@link IlvManagerView view} instances.
     * If the manager specified is <code>null</code>, the manager
     * of the view is used.
     * If the {@link IlvManagerView view} specified is
     * <code>null</code>, the model that was associated with
     * the {@link IlvLayerEditor layer editor} is instead 
     * disassociated with all {@link IlvManagerView view} instances.
     * @param view The associated view.
     * @param mgr the associated manager.
     * @see #setManagerView(IlvManagerView)
     */
    public void setManagerView(IlvManagerView view, IlvManager mgr) {
        // The listener comes off the old view before the field changes, so the editor never
        // listens to two views at once.
        if (mgrview != null) {
            mgrview.removeTransformerListener(transformerListener);
        }
        mgrview = view;
        if (mgrview != null) {
            mgrview.addTransformerListener(transformerListener);
            if (mgr != null) {
                manager = mgr;
            } else {
                manager = view.getManager();
            }
        } else {
            manager = null;
        }
        
        ((IlvLayerListModel)layerList.getModel()).setManager(manager);
        // After rebinding the model the old row is meaningless, so the selection is cleared and
        // then set to the insertion layer's row; for example with 5 layers and insertion layer 1
        // the row is 5 - 1 - 1 = 3.
        layerList.clearSelection();
        if (manager != null && manager.getLayersCount() > 0) {
            layerList.setSelectedIndex(((IlvLayerListModel)layerList.getModel())
                                       .getModelIndexFromLayer(manager.getInsertionLayer()));
        }
        // Refreshes the controls for the new selection; when manager is null it returns at once
        // and the controls keep their previous values.
        selectLayer();
    }

    /**
     * Gets the view associated with the Layer editor.
     * @return The view that is displayed by this layer editor.
     */
    public IlvManagerView getManagerView() { return mgrview; }

    /**
     * Gets the manager associated with the view displayed
     * by the Layer editor.
     * The {@link IlvManager manager} associated with
     * the layer editor is not necessarily the same as the 
     * one associated with the {@link IlvManagerView view} instance.
     * @return The {@link IlvManager manager} displayed 
     * by this layer editor.
     */
    public IlvManager getManager() {
        return manager;
    }

    /**
     * Uses the first character of the "<key>.mnemo" resource, so that string must be non-empty or
     * charAt throws.
     */
    private char getMnemonic(String key) {
       return _application.getString(key + ".mnemo").charAt(0);
    }

    private String getDescription(String key) {
        // Tooltips come from the "<key>.long" resource.
        return _application.getString(key + ".long");
    }
    
    /**
     * Lays out a layer list with its buttons on the left and a titled property grid inside
     * rightPanel on the right.
     */
    private void init(boolean visibility, boolean alpha) {
        setLayout(new BoxLayout(this, SwingFactories.getBoxLayoutLineAxis()));
        JPanel layers = new JPanel();
        add(layers);           
        layers.setLayout(new BorderLayout());
        
        add(rightPanel = new JPanel());
        rightPanel.setLayout(new BoxLayout(rightPanel, SwingFactories.getBoxLayoutPageAxis()));
        
        JPanel selection = new JPanel();
        // The grid holds two cells per row: name label and field, then four check-box cells, which
        // give three rows; the alpha label and slider add a fourth.
        int row = 3;
        if (alpha) row++;
        selection.setLayout(new GridLayout(row,2,0,0));
        rightPanel.add(selection);
        
        selection.setBorder(BorderFactory
                .createTitledBorder(_application.getString("layer.properties")));
        layers.setBorder(BorderFactory.createTitledBorder(_application
                .getString("layer.border")));

        // The list model is built from the current manager, which may still be null here.
        layerList = new JList<>(new IlvLayerComboBoxModel(manager));
        layerList.getModel().addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                // Adding a layer to an empty list makes its size 1, and selecting that row shows
                // the new layer's properties at once.
                if (layerList.getModel().getSize() == 1) {
                    layerList.setSelectedIndex(0);
                }
            }

            public void intervalRemoved(ListDataEvent e) {
            }

            public void contentsChanged(ListDataEvent e) {
            }
        });
        // Single selection, because every handler acts on exactly one selected row.
        layerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JComponent scroll;
        layers.add(scroll = new JScrollPane(layerList), BorderLayout.CENTER);
        // 80 pixels high at the list's preferred width; the 10 by 10 minimum lets the box layout
        // shrink the list.
        scroll.setPreferredSize(new Dimension(layerList
                .getPreferredSize().width, 80));
        scroll.setMinimumSize(new Dimension(10, 10));
        // Each selection change refreshes the property controls from the newly selected layer.
        layerList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                selectLayer();
            }
        });

        // One listener dispatches on the action command set on each button and on the name field.
        // Add and remove refresh the controls because the selected row may now show another layer,
        // while up and down refresh inside their own methods. "set" fires when Enter is pressed in
        // the name field.
        ActionListener gbaction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals("add")) {
                    addLayer();
                    selectLayer();
                } else if (e.getActionCommand().equals("remove")) {
                    removeLayer();
                    selectLayer();
                } else if (e.getActionCommand().equals("up")) {
                    moveLayerUp();
                } else if (e.getActionCommand().equals("down")) {
                    moveLayerDown();
                } else if (e.getActionCommand().equals("set")) {
                    setLayerName();
                }
            }
        };

        JPanel butts = new JPanel();
        layers.add(butts, BorderLayout.SOUTH);

        JButton addLayerButton;
        butts.add(addLayerButton = new JButton(_application.getString("layer.add")));

        // Halves the default left and right margins and uses the top margin for top and bottom,
        // then applies that to all four buttons; a margin of (2,14,2,14) becomes (2,7,2,7).
        Insets margin = addLayerButton.getMargin();
        int h = 0;
        int v = 0;
        if (margin != null) {
            h = margin.left / 2;
            v = margin.top;
        }

        addLayerButton.setMargin(new Insets(v, h, v, h));
        addLayerButton.setMnemonic(getMnemonic("layer.add"));
        addLayerButton.setToolTipText(getDescription("layer.add"));
        addLayerButton.setActionCommand("add");
        addLayerButton.addActionListener(gbaction);
        
        JButton removeLayerButton; 
        butts.add(removeLayerButton = new JButton(_application.getString("layer.remove")));
        removeLayerButton.setMargin(new Insets(v, h, v, h));
        removeLayerButton.setMnemonic(getMnemonic("layer.remove"));
        removeLayerButton.setToolTipText(getDescription("layer.remove"));
        removeLayerButton.setActionCommand("remove");
        removeLayerButton.addActionListener(gbaction);

        JButton button = null;
        // The up and down buttons show only icons and get no mnemonic.
        butts.add(button = new JButton(_application.getImageIcon("util/images/up.gif")));
        button.setToolTipText(getDescription("layer.up"));
        button.setActionCommand("up");
        button.addActionListener(gbaction);
        button.setMargin(new Insets(v, h, v, h));
        butts.add(button = new JButton(_application.getImageIcon("util/images/down.gif")));
        button.setToolTipText(getDescription("layer.down"));
        button.setActionCommand("down");
        button.addActionListener(gbaction);
        button.setMargin(new Insets(v, h, v, h));

        JLabel label = new JLabel(_application.getString("layer.name"));
        label.setVerticalAlignment(SwingConstants.CENTER);
        selection.add(label);
        JPanel panel = new JPanel();
        panel.setLayout(ilog.views.composer.util.swing.SwingFactories
                .createHorizontalExtLayout());
        panel.add(nameEditionField = new JTextField(14));
        selection.add(panel);
        nameEditionField.setMaximumSize(new Dimension(800, 28));
        nameEditionField.setActionCommand("set");
        nameEditionField.addActionListener(gbaction);

        // The label depends on the visibility flag, but the mnemonic always comes from
        // "layer.visibility.global".
        selection.add(globallyVisibleCheckBox =
            new JCheckBox((visibility) ?
                          _application.getString("layer.visibility.global") :
                          _application.getString("layer.visibility")));
        globallyVisibleCheckBox.setMnemonic(getMnemonic("layer.visibility.global"));
        // The check-box listeners ignore events fired while selectLayer is filling the controls.
        globallyVisibleCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if(!selectingLayer) {
                    changeGlobalVisibility(e.getStateChange() == ItemEvent.SELECTED);
                }
            }
        });
        if (visibility) {
            selection.add(visibleCheckBox = new JCheckBox(_application.getString("layer.visibility.view")));
            visibleCheckBox.setMnemonic(getMnemonic("layer.visibility.view"));
            visibleCheckBox.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        if(!selectingLayer) {
                            changeVisibility(e.getStateChange() == ItemEvent.SELECTED);
                        }
                    }
                });
            visibleCheckBox.setHorizontalAlignment(SwingConstants.LEADING);
        }
        
        selection.add(selectableCheckBox = new JCheckBox(_application.getString("layer.select")));
        selectableCheckBox.setMnemonic(getMnemonic("layer.select"));
        selectableCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if(!selectingLayer) {
                    changeSelectable(e.getStateChange() == ItemEvent.SELECTED);
                }
            }
        });
        selectableCheckBox.setHorizontalAlignment(SwingConstants.LEADING);
        
        selection.add(insertionCheckBox = new JCheckBox(_application.getString("layer.insert")));
        insertionCheckBox.setMnemonic(getMnemonic("layer.insert"));
        insertionCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if(!selectingLayer) {
                    changeDefaultLayer(e.getStateChange() == ItemEvent.SELECTED);
                }
            }
        });
        insertionCheckBox.setHorizontalAlignment(SwingConstants.LEADING);
        
        if (!visibility) {
            // Without the per-view box the grid would be one cell short, so glue fills the sixth
            // cell and the alpha label and slider still start the fourth row.
            selection.add(Box.createGlue());
        }
        
        if (alpha) {
            selection.add(label = new JLabel(_application.getString("layer.alpha")));
            label.setVerticalAlignment(SwingConstants.TOP);
            // The slider runs from 0 to 100 and is divided by 100 to get alpha; the labels at 0,
            // 50 and 100 read 0.0, 0.5 and 1.0.
            alphaSlider = new JSlider(0, 100, 100);
            Hashtable<Integer, JLabel> table = new Hashtable<>();
            table.put(new Integer(0), new JLabel("0.0"));
            table.put(new Integer(50), new JLabel("0.5"));
            table.put(new Integer(100), new JLabel("1.0"));
            alphaSlider.setLabelTable(table);
            alphaSlider.setPaintLabels(true);
            alphaSlider.setPreferredSize(new Dimension(120, alphaSlider.getPreferredSize().height));
            alphaSlider.addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        // This listener does not check selectingLayer, so when selectLayer moves
                        // the slider it also writes back the value it just read. A value of 25
                        // sets alpha 0.25, and the manager is redrawn only if the layer is
                        // globally visible.
                        int index = ((IlvLayerListModel) layerList.getModel())
                            .getLayerIndexFromModel(layerList.getSelectedIndex());
                        if (index != -1) {
                            manager.getManagerLayer(index).setAlpha(alphaSlider.getValue()/100f);
                            if (manager.isVisible(index)) {
                                manager.reDraw();
                            }
                        }
                    }
                });
            selection.add(alphaSlider);
        }
    }

    /**
     * Removes the listeners from the view and the manager.
     */
    public void close() {
        // Detaches the transformer listener and unbinds the list model; the fields are nulled
        // afterwards, so only calls that check for a null manager stay usable.
        if (mgrview != null) mgrview.removeTransformerListener(transformerListener);
        manager = null;
        mgrview = null;
        ((IlvLayerListModel)layerList.getModel()).setManager(null);
        // Clearing the selection drives selectLayer through the selection listener, and it returns
        // at once because manager is now null.
        layerList.clearSelection();
    }
 
    /**
     * This method sets the name of the current layer in the Manager
     * with the content of the nameEditionField.
     */
    public void setLayerName() {
        // The range check rejects -1 (no selection) and any row that no longer matches a layer.
        int index = ((IlvLayerListModel) layerList.getModel())
            .getLayerIndexFromModel(layerList.getSelectedIndex());
        if (index < 0 || index >= manager.getLayersCount()) {
            return;
        }
        // Notifies the list's listeners so the row repaints with the new name.
        manager.setLayerName(index, nameEditionField.getText());
        ((IlvLayerListModel)layerList.getModel()).contentsChanged();
    }
    
    /**
     * This method adds a layer to the associated manager at the index
     * of the currently selected layer, or at index 0 if none is selected.
     */
    public void addLayer() {
        // With no selection the row -1 maps to -1, so the new layer goes at index 0, the bottom
        // layer, which is the last row.
        int index = ((IlvLayerListModel)layerList.getModel())
            .getLayerIndexFromModel(layerList.getSelectedIndex());
        if (index < 0 || index >= manager.getLayersCount()) {
            index = 0;
        }
        manager.addLayer(index);
    }

    /**
     * This method removes the current layer from the associated manager.
     * If no entry is selected afterwards, the first entry of the list
     * is selected.
     */
    public void removeLayer() {
        int index = ((IlvLayerListModel) layerList.getModel())
            .getLayerIndexFromModel(layerList.getSelectedIndex());
        // Removes the selected layer; the range check skips the call when nothing valid is
        // selected.
        if (index >= 0 && index < manager.getLayersCount() &&
           manager.getLayersCount() > 0) {
            manager.removeLayer(index, true);
        }
        // If removal left no selection, row 0 (the top layer) is selected; on an empty list JList
        // ignores that out-of-range index.
        if (layerList.getSelectedIndex() == -1) {
            layerList.setSelectedIndex(0);
        }
    }
    
    /**
     * This method moves the current layer in the associated manager by a next
     * step.     
     */
    public void moveLayerUp() {
        // "Up" means a higher layer index, which the list shows one row higher. The top layer
        // (index count-1) cannot move, nor can a lone layer; with 4 layers, row 1 is layer 2,
        // which swaps with layer 3, and the selection moves to row 4 - 3 - 1 = 0.
        int index = ((IlvLayerListModel) layerList.getModel())
            .getLayerIndexFromModel(layerList.getSelectedIndex());
        if (index < 0 || index >= manager.getLayersCount() -1
            || manager.getLayersCount() <= 1) {
            return;
        }
        manager.swapLayers(index, index+1, true);
        layerList.setSelectedIndex(((IlvLayerListModel)layerList.getModel())
                    .getModelIndexFromLayer(index+1));
        selectLayer();        
    }
    
    /**
     * This method moves the current layer in the associated manager by a
     * previous step.     
     */
    public void moveLayerDown() {
        // Layer 0 cannot move down; with 4 layers, row 2 is layer 1, which swaps with layer 0, and
        // the selection moves to row 4 - 0 - 1 = 3.
        int index = ((IlvLayerListModel) layerList.getModel())
        .getLayerIndexFromModel(layerList.getSelectedIndex());
        if (index <= 0 || index >= manager.getLayersCount() ||
           manager.getLayersCount() <= 1) {
            return;
        }
        manager.swapLayers(index, index-1, true);
        layerList.setSelectedIndex(((IlvLayerListModel)layerList.getModel())
                .getModelIndexFromLayer(index-1));
        selectLayer();
    }

    /**
     * This method displays the current layer properties.<br>
     */
    public void selectLayer() {
        // Returns before the flag is set, so selectingLayer is never left true.
        if (manager == null) return;
        selectingLayer = true;

        int index = ((IlvLayerListModel) layerList.getModel())
            .getLayerIndexFromModel(layerList.getSelectedIndex());
        if (index >= 0 && index < manager.getLayersCount()) {
            if (visibleCheckBox != null) {
                // The per-view box is checked only when the layer is visible in both the manager
                // and the view. A checked box whose layer manager.isVisible(mgrview, index)
                // reports hidden gets the filter label and sets filtered for the transformer
                // listener.
                visibleCheckBox.setSelected(manager.isVisible(index) && mgrview.isVisible(index));
                if (visibleCheckBox.isSelected() &&
                    !manager.isVisible(mgrview, index)) {
                    visibleCheckBox.setText(_application.getString("layer.filter"));
                    filtered = true;    
                } else {          
                    visibleCheckBox.setText(_application.getString("layer.visibility.view"));
                    filtered = false;
                }
            }
            globallyVisibleCheckBox.setSelected(manager.isVisible(index));
            if (alphaSlider != null) {
                // Alpha is scaled to the slider range and truncated, so 0.255 becomes 25.
                alphaSlider.setValue((int)(manager.getManagerLayer(index).getAlpha()*100f));
            }
            selectableCheckBox.setSelected(manager.isSelectable(index));
            // Checked only when the selected layer is the manager's insertion layer.
            insertionCheckBox.setSelected(index == manager.getInsertionLayer());
            nameEditionField.setText(manager.getLayerName(index));
        }
        else {
            // With no valid layer only the name is cleared; the check boxes keep their previous
            // states.
            nameEditionField.setText("");
        }
        selectingLayer = false;
        
    }

    public void changeDefaultLayer(boolean val) {
        if (manager == null) return;
        // do only if yes. Don't support not default layer policy
        if (!val) {
            return;
        }
        // Unchecking is ignored above, so this only ever makes the selected layer the insertion
        // layer.
        int index = ((IlvLayerListModel) layerList.getModel())
            .getLayerIndexFromModel(layerList.getSelectedIndex());
        if (index >= 0 && index < manager.getLayersCount()) {
            manager.setInsertionLayer(index);
        }
    }

    public void changeVisibility(boolean visible) {
        if (manager == null) return;
        int index = ((IlvLayerListModel) layerList.getModel())
            .getLayerIndexFromModel(layerList.getSelectedIndex());
        if (index >= 0 && index < manager.getLayersCount()) {
            // Changes the layer's visibility in mgrview only, leaving global visibility as it is.
            manager.setVisible(mgrview, index, visible, true);
            
            // toggle the selectable flag and restore it
            boolean sel = manager.isSelectable(index);
            manager.setSelectable(index, !sel);
            manager.setSelectable(index, sel);
        }
    }
    /**
     * Sets global visibility, then recomputes the per-view box and its label by the same rule as
     * selectLayer. Because selectingLayer is false here, a change of the box's state fires its
     * listener and so also calls changeVisibility with the new state.
     */
    public void changeGlobalVisibility(boolean visible) {
        if (manager == null) return;
        int index = ((IlvLayerListModel) layerList.getModel())
        .getLayerIndexFromModel(layerList.getSelectedIndex());
        if (index >= 0 && index < manager.getLayersCount()) {
            manager.setVisible(index, visible, true);
            if (visibleCheckBox != null) {
                visibleCheckBox.setSelected(manager.isVisible(index) && mgrview.isVisible(index));
                if (visibleCheckBox.isSelected() &&
                    !manager.isVisible(mgrview, index)) {
                    visibleCheckBox.setText(_application.getString("layer.filter"));
                    filtered = true;    
                } else {          
                    visibleCheckBox.setText(_application.getString("layer.visibility.view"));
                    filtered = false;
                }
            }
        }
    }

    public void changeSelectable(boolean selectable) {
        if (manager == null) return;
        int index = ((IlvLayerListModel) layerList.getModel())
        .getLayerIndexFromModel(layerList.getSelectedIndex());
        if (index >= 0 && index < manager.getLayersCount()) {
            // Applies the new selectable flag to the selected layer when the row maps to a valid
            // layer.
            manager.setSelectable(index, selectable);
        }
    }
 
    /**
     * Returns the model used by this editor .<br>
     * @return The model.
     */
    public IlvLayerListModel getModel() {
        return (IlvLayerListModel) layerList.getModel();
    }
    
    /**
     * Returns the index of the selected layer.<br>
     * @return The index of the selected layer.
     */
    public int getSelectedIndex() {
        // Returns the list row, not the layer index; getModel().getLayerIndexFromModel converts
        // it, with -1 meaning no selection.
        return layerList.getSelectedIndex();
    }
    
    /**
     * Returns the JPanel where you can add components to enhance this editor.<br>
     * @return The custom panel.
     */
    public JPanel getCustomPanel() {
        // Components added here appear below the layer properties box in the right-hand column.
        return rightPanel;
    }
}
