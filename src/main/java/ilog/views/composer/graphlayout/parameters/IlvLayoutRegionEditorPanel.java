/*
 * Lets the user choose how the inspected graph layouts get their layout region: either fitted to
 * the current manager view or set to a rectangle typed into four number fields. `update` reads the
 * layouts' current mode into two three-state check boxes and refreshes the rectangle fields.
 * Check-box events go through `setFitToView`, which writes the chosen mode into every inspected
 * layout. Field edits change `_editionRectangle` and push a copy of it to each inspected layout.
 * The shared `_blockRecursion` flag makes those listener paths return while the panel itself is
 * changing the boxes or fields.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.composer.graphlayout.GraphLayoutViewExtension;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.JComfortPanel;
import ilog.views.composer.graphlayout.util.JComfortTextField;
import ilog.views.composer.graphlayout.util.JThreeStateCheckBox;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.graphlayout.IlvGraphLayout;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This panel allows the user to edit the layout region of the inspected
 * layouts. 
 */
class IlvLayoutRegionEditorPanel 
    extends JPanel
{
    private static final long serialVersionUID = 7L;
    private IlvLayoutPanelSet _panelSet;
    /**
     * True only when every inspected layout fits to the view; false for a mixed selection, and
     * left true by `update` when no layout is inspected.
     */
    private boolean _fitToView = false;
    /**
     * Counterpart of `_fitToView` for rectangle mode; both flags are false for a mixed selection.
     */
    private boolean _fitToRectangle = false;
    /**
     * Set while the panel changes check boxes or text fields itself, so the resulting callbacks
     * return without writing back to the layouts.
     */
    private boolean _blockRecursion = false;
    private JPanel _rectangleEditorPanel;
    /**
     * Index 0 is the fit-to-view box and index 1 the fit-to-rectangle box.
     */
    private JThreeStateCheckBox[] _fitToOption = new JThreeStateCheckBox[2];
    
    public IlvLayoutRegionEditorPanel(final IlvLayoutPanelSet panelSet)
    {
        _panelSet = panelSet;
        
        setLayout(new GridBagLayout());
        
        _rectangleEditorPanel = createRectangleEditorPanel();
        
        _fitToOption[0] 
            = new JThreeStateCheckBox(
                _panelSet.getMessage("glplugin.generic.region.fittoview.checkbox"),
                false);
        _fitToOption[1] 
            = new JThreeStateCheckBox(
                _panelSet.getMessage("glplugin.generic.region.fittorectangle.checkbox"),
                false);

        _fitToOption[0].addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    setFitToView(true);
                if (e.getStateChange() == ItemEvent.DESELECTED)
                    setFitToView(false);
            }
        });
        // Inverted mapping: selecting the rectangle box means not fitting to the view, and
        // deselecting it means fitting to the view, so the two boxes act as opposite choices.
        _fitToOption[1].addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    setFitToView(false);
                if (e.getStateChange() == ItemEvent.DESELECTED)
                    setFitToView(true);
            }            
        });
        
        _fitToOption[0].setToolTipText(
            _panelSet.getMessage("glplugin.generic.region.fittoview.tooltip"));
        _fitToOption[1].setToolTipText(
            _panelSet.getMessage("glplugin.generic.region.fittorectangle.tooltip"));
        
        // `k` gives each component its own grid row: view box in row 0, rectangle box in row 1,
        // rectangle editor in row 2.
        int k = 0;
        EasyGridBagConstraints.constrain(this, _fitToOption[0], 0, k++, 1, 1);
        EasyGridBagConstraints.constrain(this, _fitToOption[1], 0, k++, 1, 1);
        EasyGridBagConstraints.constrain(this, _rectangleEditorPanel,0, k++, 1, 1);
    }

    /**
     * With a null argument the panel set's inspected layouts are scanned instead. Example: three
     * layouts, two fitting the view and one not, give someFitToView and someFitToRectangle true
     * and both "all" flags false, so both boxes show a mixed state and both mode fields become
     * false.
     */
    public void update(Vector<IlvGraphLayout> selectedLayouts)
    {
        // Use the selected layout.
        boolean allFitToView = true;
        boolean someFitToView = false;
        boolean allFitToRectangle = true;
        boolean someFitToRectangle = false;
        Enumeration<IlvGraphLayout> e;
        if (selectedLayouts != null)
            e = selectedLayouts.elements();
        else
            e = _panelSet.getInspectedLayouts();
        while(e.hasMoreElements())
        {
            IlvGraphLayout layout = (IlvGraphLayout)e.nextElement();
            if (getLayout(layout).isFitToView())
            {
                someFitToView = true;
                allFitToRectangle = false;
            }
            else
            {
                someFitToRectangle = true;
                allFitToView = false;
            }
        }
        _fitToView = allFitToView;
        _fitToRectangle = allFitToRectangle;
        // Setting the boxes may fire item events; the flag keeps `setFitToView` from treating them
        // as user choices.
        _blockRecursion = true;
        _fitToOption[0].setSelected(someFitToView, allFitToView);
        _fitToOption[1].setSelected(someFitToRectangle, allFitToRectangle);
        _blockRecursion = false;
        // Refreshes the rectangle fields and the editor's enabled state for the mode just read.
        updateLayoutRegionRectangle();
    }

    private void setFitToView(boolean fitToView)
    {
        // The first two checks skip work when all layouts are already in the requested mode; a
        // mixed state has both flags false and always proceeds.
        if (_blockRecursion)
            return;
        if (fitToView && _fitToView && !_fitToRectangle)
            return;
        if (!fitToView && !_fitToView && _fitToRectangle)
            return;
        // Without a current view extension nothing is changed, not even the check boxes.
        GraphLayoutViewExtension view = _panelSet.getCurrentViewExtension();
        if (view == null)
            return;
        final IlvManagerView mgrview = view.getView().getView();
        Enumeration<IlvGraphLayout> e = _panelSet.getInspectedLayouts();
        
        while (e.hasMoreElements())
        {
            IlvGraphLayout layout = (IlvGraphLayout)e.nextElement();
            // In rectangle mode each layout receives a new `IlvRect` built from
            // `_editionRectangle`, so later field edits to that field do not reach layouts through
            // a shared object.
            if (fitToView)
                getLayout(layout).setLayoutRegion(mgrview);
            else
                getLayout(layout).setLayoutRegion(new IlvRect(_editionRectangle));
        }
        // After the loop every inspected layout is in one mode, so each box is set fully selected
        // or fully cleared.
        _fitToView = fitToView;
        _fitToRectangle = !fitToView;
        _blockRecursion = true;
        _fitToOption[0].setSelected(_fitToView, _fitToView);
        _fitToOption[1].setSelected(_fitToRectangle, _fitToRectangle);
        _blockRecursion = false;
        updateLayoutRegionRectangle();
    }
    
    /**
     * Returns its argument unchanged; subclasses can override it to redirect which layout's region
     * is read and written.
     */
    protected IlvGraphLayout getLayout(IlvGraphLayout layout)
    {
        return layout;
    }
    
    /**
     * Holds the rectangle pushed to layouts in rectangle mode; starts as a 1000 by 1000 square at
     * the origin.
     */
    private IlvRect _editionRectangle = new IlvRect(0F, 0F, 1000F, 1000F);
    private JComfortTextField _rectToFitX, _rectToFitY, _rectToFitWidth, _rectToFitHeight;
    
    /**
     * Creates the panel for editing the layout region rectangle: 
     * x, y, width and height pairs of textfields. 
     */
    private JPanel createRectangleEditorPanel()
    {
        JPanel panel = new JComfortPanel();
        // Each field uses a decimal-number document, starts with "0" and is 7 columns wide.
        _rectToFitX 
            = new JComfortTextField(SwingFactories.createDecimalNumberDocument(), 
                "0", 7);
        _rectToFitY 
            = new JComfortTextField(SwingFactories.createDecimalNumberDocument(), 
                "0", 7);
        _rectToFitWidth
            = new JComfortTextField(SwingFactories.createDecimalNumberDocument(), 
                "0", 7);
        _rectToFitHeight 
            = new JComfortTextField(SwingFactories.createDecimalNumberDocument(), 
                "0", 7);
        // X and Y are stored as typed, negative values included, then pushed to all inspected
        // layouts.
        _rectToFitX.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) 
            {
                _editionRectangle.x = GetFloatValue(_rectToFitX);
                setLayoutRegionToRectangle();
            }
        });
        _rectToFitY.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) 
            {
                _editionRectangle.y = GetFloatValue(_rectToFitY);
                setLayoutRegionToRectangle();
            }
        });
        _rectToFitWidth.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Width is made positive and at least 1: "-250" becomes 250, "0.5" and "-0.5"
                // become 1.
                float value = Math.abs(GetFloatValue(_rectToFitWidth));
                if (value <= 1F)
                    value = 1F;
                _editionRectangle.width = value;
                setLayoutRegionToRectangle();
            }
        });
        _rectToFitHeight.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Same positive, at-least-1 rule as the width field.
                float value = Math.abs(GetFloatValue(_rectToFitHeight));
                if (value <= 1F)
                    value = 1F;
                _editionRectangle.height = value;
                setLayoutRegionToRectangle();
            }
        });

        panel.setLayout(new GridBagLayout());

        EasyGridBagConstraints.constrain(panel,
            new JLabel(_panelSet.getMessage("glplugin.generic.region.x.label")),
            0, 0, 1, 1);
        EasyGridBagConstraints.constrain(panel, _rectToFitX, 1, 0, 1, 1);
        EasyGridBagConstraints.constrain(panel, 
            new JLabel(
                "  " + _panelSet.getMessage("glplugin.generic.region.y.label")), 
                2, 0, 1, 1);
        EasyGridBagConstraints.constrain(panel, _rectToFitY, 3, 0, 1, 1);
        
        EasyGridBagConstraints.constrain(panel, 
            new JLabel(_panelSet.getMessage("glplugin.generic.region.width.label")),
            0, 1, 1, 1);
        EasyGridBagConstraints.constrain(panel, _rectToFitWidth, 1, 1, 1, 1);
        EasyGridBagConstraints.constrain(panel, 
            new JLabel("  " 
                + _panelSet.getMessage("glplugin.generic.region.height.label")),
            2, 1, 1, 1);
        EasyGridBagConstraints.constrain(panel, _rectToFitHeight, 3, 1, 1, 1);

        return panel;
    }

    private static final float GetFloatValue(JTextField textfield)
    {
        // Parses the trimmed text; empty or non-numeric text makes `Float.valueOf` throw a
        // `NumberFormatException`.
        return Float.valueOf(textfield.getText().trim()).floatValue();
    }
    
    private void updateLayoutRegionRectangle()
    {
        // Fields are refreshed only in rectangle mode; in view mode only the editor's enabled
        // state changes.
        if (_fitToRectangle)
        {
            boolean first = true;
            float h = 0F, w = 0F, y = 0F, x = 0F;
            Enumeration<IlvGraphLayout> e = _panelSet.getInspectedLayouts();

            while (e.hasMoreElements())
            {
                IlvGraphLayout layout = (IlvGraphLayout)e.nextElement();
                // Layouts fitting the view have no rectangle to show and are skipped.
                if (getLayout(layout).isFitToView())
                    continue;
                IlvRect rect = getLayout(layout).getSpecLayoutRegion();
                // Values differing from the previous ones are shown as non
                // uniform in the text fields. 
                updateLayoutRegionTextFields(rect.x, rect.y, 
                    rect.width, rect.height, !first);

                // The first rectangle found supplies the values kept in `_editionRectangle`; later
                // ones only affect how the fields mark differing values.
                if (first)
                {
                    x = rect.x;
                    y = rect.y;
                    w = rect.width;
                    h = rect.height;
                    first = false;
                }
                else if (allTextFieldsNonUniform())
                    break;
            }
            // No layout supplied a rectangle, so the fields and `_editionRectangle` fall back to
            // the 1000 by 1000 default rather than the view's size.
            if (first)
            {
                // Means no layout inspected set the layout region rectangle to
                // some default values. Do not use the pane view. 
                y = 0F;
                x = 0F;
                h = 1000F;
                w = 1000F;
                updateLayoutRegionTextFields(x, y, w, h, false);
            }
            // Update the rectangle.
            _editionRectangle.reshape(x, y, w, h);
        }
        // The rectangle editor is enabled only when every inspected layout fits a rectangle.
        _rectangleEditorPanel.setEnabled(_fitToRectangle);
    }
    
    private void setLayoutRegionToRectangle()
    {
        // Returns while the panel is updating its own fields or boxes.
        if (_blockRecursion)
            return;
        // Applies the rectangle to every inspected layout regardless of its current mode.
        Enumeration<IlvGraphLayout> e = _panelSet.getInspectedLayouts();
        while(e.hasMoreElements())
        {
            IlvGraphLayout layout = (IlvGraphLayout)e.nextElement();
            getLayout(layout).setLayoutRegion(new IlvRect(_editionRectangle));
        }
        // Rewrites all four fields without the non-uniform marking, so clamped values such as a
        // width of 1 become visible.
        updateLayoutRegionTextFields(_editionRectangle.x, _editionRectangle.y, 
            _editionRectangle.width, _editionRectangle.height, false);
    }
    
    private void updateLayoutRegionTextFields(float x, float y, float w, float h,
        boolean setColorDependingOnPreviousText)
    {
        // The flag makes `setLayoutRegionToRectangle` return at once if it is reached while the
        // four fields are rewritten.
        _blockRecursion = true;
        _rectToFitX.setText(""+x, setColorDependingOnPreviousText);
        _rectToFitY.setText(""+y, setColorDependingOnPreviousText);
        _rectToFitWidth.setText(""+w, setColorDependingOnPreviousText);
        _rectToFitHeight.setText(""+h, setColorDependingOnPreviousText);
        _blockRecursion = false;
    }
    
    /**
     * The test when we want to stop searching. 
     */
    private boolean allTextFieldsNonUniform()
    {
        // True only when all four fields already show differing values, letting the scan in
        // `updateLayoutRegionRectangle` stop early.
        if (!_rectToFitX.isNonUniform())
            return false;
        if (!_rectToFitY.isNonUniform())
            return false;
        if (!_rectToFitWidth.isNonUniform())
            return false;
        if (!_rectToFitHeight.isNonUniform())
            return false;
        return true;
    }
}
