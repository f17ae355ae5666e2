package ilog.views.composer.graphlayout.parameters;

import ilog.views.composer.Composer;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.util.psheet.IlvMultipleSelection;
import ilog.views.util.psheet.IlvPropertyDescriptor;
import ilog.views.util.psheet.IlvPropertySheet;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.undo.UndoableEdit;

/**
 * This layout panel presents a property grid allowing the user to view and 
 * modify layout and layout model properties of the selected layout, provided via
 * {@see IlvLayoutPanel.update(Vector)}. 
 */
public class IlvLayoutPropertySheetPanel
    extends IlvLayoutPanel implements ActionListener
{
    private static final long serialVersionUID = 7L;
    private static final String USER_DIR = System.getProperty("user.dir");
    private static final String SEP = System.getProperty("file.separator");

    private boolean _expert;
    private boolean _commonGraphLayoutParametersOnly;
    private IlvPropertySheet _propertySheet; 
    private IlvLayoutPanelSet _panelSet;

    /**
     * The sole constructor of this panel.
     * @param panelSet The encompassing panel set.
     */
    public IlvLayoutPropertySheetPanel(IlvLayoutPanelSet panelSet) 
    {
        // Title and tooltip come from the panel set's messages; no icon is passed.
        super(panelSet.getMessage("glplugin.psheet.label"),
            panelSet.getMessage("glplugin.psheet.tooltip"), 
            null, false, panelSet);
        _panelSet = panelSet;

        // Set of properties. 
        _propertySheet = new PropertySheet();
        
        // Adding the help key binding to the property sheet. 
        _propertySheet.registerKeyboardAction(this, "help",
            KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Expert mode
        if (_propertySheet.isExpertModeOn() != _expert)
            _propertySheet.setExpertModeOn(_expert);
        JCheckBox cb = new JCheckBox(
            panelSet.getMessage("glplugin.psheet.expert.checkbox"), _expert);
        cb.setToolTipText(
            panelSet.getMessage("glplugin.psheet.expert.tooltip"));
        cb.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                boolean expert = ((JCheckBox) e.getSource()).isSelected();
                // Acts only on a real change, so the panel set is notified once per toggle of
                // expert mode.
                if (expert != _expert)
                {
                    _expert = expert;
                    _propertySheet.setExpertModeOn(_expert);
                    _panelSet.notifyExpertMode(_expert);
                }
            }
        });
        add(cb, BorderLayout.NORTH);        
        add(_propertySheet, BorderLayout.CENTER);
    }

    /**
     * Method called to fill in the panel. The GUI tab which will be
     * displayed is set in constructor. 
     * @param helpText The help text for this tab. 
     * @param fillVertically true if the layout is to be filled vertically.
     * @param panelSet The panel set. 
     */
    protected void fillPanel(String helpText, boolean fillVertically, 
        IlvLayoutPanelSet panelSet)
    {
    }

    public IlvPropertySheet getPropertySheet() 
    {
        return _propertySheet;
    }

    /**
     * Listener of all events fired by the GUI elements in this algorithm 
     * specific panel. 
     * @param e The action event. 
     */
    public void actionPerformed(ActionEvent e) 
    {
        // F1 with no selected row does nothing; otherwise the selected row indexes the descriptor
        // array, so table rows must match getPropertyDescriptors() order.
        if (_propertySheet.getTable().getSelectedRowCount() == 0) 
        {
            // Nothing to do.
        }
        else 
        {
            IlvPropertyDescriptor property = 
                _propertySheet.getPropertyDescriptors()[
                    _propertySheet.getTable().getSelectedRow()];
            Utilities.ShowRefManHelp(_panelSet._mainExtension, 
                property.getSetDocumentation());
        }
    }

    /**
     * Predicate indicating whether the selected layouts are the same as 
     * scanned by reading the selection. 
     * @param selectedLayouts The current layout selection. 
     */
    private boolean sameSelectionAsBefore(Vector<IlvGraphLayout> selectedLayouts)
    {
        // A null target and a null selection count as the same; one of them null without the other
        // counts as different.
        Object target = _propertySheet.getTarget();
        if (target == null && selectedLayouts != null)
            return false;
        if (target != null && selectedLayouts == null)
            return false;
        // A single layout is kept as the target itself, so it matches only a one-element selection
        // holding that same instance.
        if (target instanceof IlvGraphLayout)
        {
            if (selectedLayouts.size() != 1)
                return false;
            if (selectedLayouts.firstElement() == target)
                return true;
            return false;
        }
        // Any other non-null target is taken to be the IlvMultipleSelection built by update;
        // another type here would fail the cast.
        IlvMultipleSelection mselection = (IlvMultipleSelection)target;
        // Same size and every selected layout contained means the same set, with order ignored.
        if (mselection.getCardinal() != selectedLayouts.size())
            return false;

        Enumeration<IlvGraphLayout> e = selectedLayouts.elements();
        while (e.hasMoreElements())
            if (!mselection.contains(e.nextElement()))
                return false;
        return true;
    }
    
    public boolean update(Vector<IlvGraphLayout> selectedLayouts)
    {
        // Leaves the target alone when the selection is unchanged, so the sheet is not rebuilt.
        if (sameSelectionAsBefore(selectedLayouts))
        {
            return true;
        }
        // Update the property sheet. 
        if (selectedLayouts.size() == 0)
            _propertySheet.setTarget(null);
        else if (selectedLayouts.size() == 1)
            _propertySheet.setTarget(selectedLayouts.firstElement()); 
        else
            _propertySheet.setTarget(
                new IlvMultipleSelection(selectedLayouts.elements()));        
        return true;
    }

    public void setCommonGraphLayoutParametersOnly(boolean flag)
    {
        // Read by PropertySheet.isFilteredOut; only properties shown after this call are affected.
        _commonGraphLayoutParametersOnly = flag;
    }
    
    public void refreshCell(String key)
    {
        _propertySheet.refreshCell(key);
    }

    public void addTargetPropertyChangeListener(PropertyChangeListener listener)
    {
        _propertySheet.addTargetPropertyChangeListener(listener);
    }

    public void removeTargetPropertyChangeListener(PropertyChangeListener listener)
    {
        _propertySheet.removeTargetPropertyChangeListener(listener);
    }

    class PropertySheet extends IlvPropertySheet
    {
        private static final long serialVersionUID = 7L;
        
        PropertyDescriptor[] _graphLayoutDescriptors;

        PropertySheet()
        {
            super(null);
            try
            {
                // Introspects the IlvGraphLayout base class, so the descriptors list only the
                // properties every layout shares.
                _graphLayoutDescriptors 
                    = Introspector.getBeanInfo(IlvGraphLayout.class)
                        .getPropertyDescriptors();
            }
            catch(IntrospectionException e) { }
        }

        protected void addUndoableEdit(UndoableEdit edit)
        {
            // Sends property edits to the composer's active undo manager, so they can be undone
            // along with other edits.
            Composer.CONTEXT.getActiveUndoManager().addEdit(edit);
        }
        
        protected boolean isFilteredOut(String propertyName)
        {
            // In common-only mode a property is shown only if IlvGraphLayout itself declares it;
            // algorithm-specific properties are hidden.
            if (_commonGraphLayoutParametersOnly 
                && _graphLayoutDescriptors != null)
            {
                for(int i = 0; i < _graphLayoutDescriptors.length; i++)
                    if (_graphLayoutDescriptors[i].getName().equals(
                        propertyName))
                        return false;
                return true;
            }
            else 
            {
                return false;
            }
        }
    }

    
}
