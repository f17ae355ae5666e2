/*
 * Provides the inspector panel that turns layout of connected components on or off for the
 * inspected layouts. Below a three-state checkbox it shows a layout-region editor and a property
 * sheet for the nested connected-components layouts. update scans the given layouts, or all
 * inspected layouts when given null. It sets the checkbox from how many of them have the feature
 * enabled and passes the nested layouts to the property sheet. Toggling the checkbox writes the
 * flag to every inspected layout and shows or hides the sub-panels. It then refreshes the matching
 * cell of the main property sheet, so both views show the same value.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.composer.graphlayout.util.JComfortPanel;
import ilog.views.composer.graphlayout.util.JThreeStateCheckBox;
import ilog.views.graphlayout.IlvGraphLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

final class IlvConnectedComponentsPropertiesPanel extends IlvLayoutPanel
{
    private static final long serialVersionUID = 7L;

    private IlvGenericPanelSet _panelSet;

    private JThreeStateCheckBox _enableCCLayout;
    private JComfortPanel _layoutRegionEditorContainerPanel;
    private IlvLayoutRegionEditorPanel _layoutRegionEditorPanel;
    /**
     * Property sheet for the nested connected-components layouts, not for the outer layouts.
     */
    private IlvLayoutPropertySheetPanel _ccLayoutProperties;
    /**
     * Main property sheet of the panel set; its layoutOfConnectedComponentsEnabled cell is
     * refreshed after every change made here.
     */
    private IlvLayoutPropertySheetPanel _layoutPropertySheetPanel;

    public IlvConnectedComponentsPropertiesPanel(IlvLayoutPanelSet panelSet)
    {
        super(panelSet.getMessage("glplugin.generic.conncomp.title"),
              panelSet.getMessage("glplugin.generic.conncomp.tooltip"),
              panelSet.getMessage("glplugin.generic.conncomp.message"),
              true,
              panelSet);
        // The cast requires the panel set to be an IlvGenericPanelSet, whose getInspectedLayouts
        // is used later.
        _panelSet = (IlvGenericPanelSet) panelSet;
        _layoutPropertySheetPanel =
            panelSet.getPropertySheetPanel();
    }

    /**
     * Puts the checkbox on top, the region editor below it inside a titled container, and the
     * connected-components property sheet in the centre.
     */
    protected JPanel createInternalPanel(IlvLayoutPanelSet panelSet)
    {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder());

        _enableCCLayout =
            new JThreeStateCheckBox(panelSet
                                    .getMessage("glplugin.generic.conncomp.enable.checkbox"),
                                    false);
        _enableCCLayout
            .setToolTipText(panelSet
                            .getMessage("glplugin.generic.conncomp.enable.tooltip"));

        _enableCCLayout.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The new state comes from isSelected. It is applied to every inspected layout
                    // before the sub-panels are shown or hidden.
                    boolean enabled = ((JCheckBox) e.getSource()).isSelected();
                    setLayoutOfConnectedComponentsEnabled(enabled);
                    updateSubPanels(enabled);
                }
            });

        _layoutRegionEditorPanel = new IlvLayoutRegionEditorPanel(panelSet)
        {
            private static final long serialVersionUID = 7L;
            // Points the region editor at the nested connected-components layout rather than at
            // the layout it is given.
            public IlvGraphLayout getLayout(IlvGraphLayout layout)
            {
                return (layout.getLayoutOfConnectedComponents());
            }
        };

        _layoutRegionEditorContainerPanel = new JComfortPanel();
        _layoutRegionEditorContainerPanel.setBorder(BorderFactory
            .createTitledBorder(panelSet
                                .getMessage("glplugin.generic.conncomp.region.border")));
        _layoutRegionEditorContainerPanel.setLayout(new BorderLayout());
        _layoutRegionEditorContainerPanel.add(_layoutRegionEditorPanel,
                                              BorderLayout.BEFORE_LINE_BEGINS);
        _layoutRegionEditorContainerPanel.ensureBorderSize();

        _ccLayoutProperties = new IlvLayoutPropertySheetPanel(panelSet);

        JPanel auxPanel = new JPanel();
        auxPanel.setLayout(new BorderLayout(0, 0));
        auxPanel.add(_enableCCLayout, BorderLayout.NORTH);
        auxPanel.add(_layoutRegionEditorContainerPanel, BorderLayout.SOUTH);

        panel.setLayout(new BorderLayout(0, 0));
        panel.add(auxPanel, BorderLayout.NORTH);
        panel.add(_ccLayoutProperties, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Returns true only when every scanned layout supports connected-components layout. Example:
     * with three layouts, two supporting it (one enabled, one not) and one not supporting it,
     * someHave is true and allHave is false. The region editor is not updated, the sheet receives
     * two nested layouts, the sub-panels are hidden, and false is returned. With no layouts at
     * all, the sub-panels stay visible and true is returned.
     */
    public boolean update(Vector<IlvGraphLayout> selectedLayouts)
    {
        Vector<IlvGraphLayout> v = new Vector<IlvGraphLayout>();

        boolean allLayoutsSupportCCLayout = true;
        boolean allHaveCCLayoutEnabled = true;
        boolean someHaveCCLayoutEnabled = false;
        Enumeration<IlvGraphLayout> e;

        if (selectedLayouts != null)
            e = selectedLayouts.elements();
        else
            e = _panelSet.getInspectedLayouts();

        IlvGraphLayout layout;
        while (e.hasMoreElements()) {
            layout = e.nextElement();
            if (layout.supportsLayoutOfConnectedComponents()) {
                if (layout.isLayoutOfConnectedComponentsEnabled()) {
                    someHaveCCLayoutEnabled = true;
                } else {
                    allHaveCCLayoutEnabled = false;
                }

                v
                    .addElement(layout
                                .getLayoutOfConnectedComponents());
            } else {
                allLayoutsSupportCCLayout = false;
            }
        }

        // Both flags go to the three-state checkbox; they differ only when some, but not all,
        // supporting layouts have the feature on.
        _enableCCLayout.setSelected(someHaveCCLayoutEnabled,
                                    allHaveCCLayoutEnabled);

        if (allLayoutsSupportCCLayout)
            _layoutRegionEditorPanel.update(selectedLayouts);

        _ccLayoutProperties.update(v);
        // The sub-panels are visible only when every supporting layout has the feature on.
        updateSubPanels(allHaveCCLayoutEnabled);

        return (allLayoutsSupportCCLayout);
    }

    private void updateSubPanels(boolean enable)
    {
        _layoutRegionEditorContainerPanel.setVisible(enable);
        _ccLayoutProperties.setVisible(enable);
        _layoutPropertySheetPanel.refreshCell("layoutOfConnectedComponentsEnabled");
    }

    /**
     * Writes to all inspected layouts, not only to a subset that was passed to update.
     */
    private void setLayoutOfConnectedComponentsEnabled(boolean enable)
    {
        Enumeration<IlvGraphLayout> e = _panelSet
            .getInspectedLayouts();
        IlvGraphLayout layout;
        while (e.hasMoreElements()) {
            layout = e.nextElement();
            layout.setLayoutOfConnectedComponentsEnabled(enable);
        }
    }
}
