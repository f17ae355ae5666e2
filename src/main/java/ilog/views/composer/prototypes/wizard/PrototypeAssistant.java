/*
 * Builds the floating assistant dialog that lets the user start the prototype wizard, either for a
 * new prototype, for the current prototype's properties, or for the item selected in the property
 * sheet. Each button press is routed through actionPerformed to PrototypesExtension or to the
 * owning wizard's edit method. Both edit buttons first look up the prototype edited in the active
 * GroupBuffer, and show an error dialog instead of opening the wizard when none is found. The
 * check box mirrors the inverse of the wizard's _showAssistant flag in both directions.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.appframe.IlvAction;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupBuffer;
import ilog.views.composer.prototypes.GroupProperty;
import ilog.views.composer.prototypes.GroupPropertySheet;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.PrototypesExtension;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvGroup;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * This class is the Wizard Prototype assistant.
 * The methods of this class can be called to:
 * <ul>
 * <li>create a new prototype,
 * <li>edit the properties of the current prototype,
 * <li>edit the selected property or graphic effect.
 * </ul>
 */
class PrototypeAssistant
    extends JDialog
    implements ActionListener, ItemListener
{
    private static final long serialVersionUID = 7L;

    /**
     * Owning wizard; its application supplies the main window used as dialog owner and message
     * parent, the active document and the assistant's toggle action.
     */
    private PrototypeWizard _wizard;
    private JButton _newPrototype;
    private JButton _editProperties;
    private JButton _editSelection;
    private JCheckBox _dontShowAssistant;
    
    /**
     * Lays the init content in a vertical box framed by 2-unit gaps on all four sides, then packs
     * once here and again when the window opens.
     */
    PrototypeAssistant(PrototypeWizard wizard){
	super((JFrame) wizard.getApplication().getMainWindow(),
	     I18N.Get("PrototypeWizard_1775_Prototype_Wizard_Assistant"));
	_wizard = wizard;
        Box hbox = BoxUtils.hbox();
        BoxUtils.hspace(hbox, 2);
        Box vbox = BoxUtils.vbox();
        BoxUtils.vspace(vbox, 2);
        init(vbox);
        BoxUtils.vspace(vbox, 2);
        hbox.add(vbox);
        BoxUtils.hspace(hbox, 2);
        getContentPane().add(hbox);
        addWindowListener(new WindowAdapter(){
            public void windowOpened(WindowEvent e){
                pack();
		// Position the window near the bottom-right corner of the main frame.
		Rectangle parentBounds =
		    ((JFrame) _wizard.getApplication().getMainWindow()).getBounds();
                Rectangle bounds = getBounds();
		// The dialog's bottom-right corner sits 20 pixels inside the main frame's; for a frame at
		// x=0 of width 1000 and a dialog 300 wide, x = 1000 - 300 - 20 = 680.
		setLocation(parentBounds.x + parentBounds.width - bounds.width - 20,
			    parentBounds.y + parentBounds.height - bounds.height - 20);
            }
	    public void 	windowClosing(WindowEvent e){
		// Unchecks the "PrototypeAssistant" action so its checked state matches the now hidden
		// dialog.
		IlvAction.SetChecked(_wizard.getApplication().getAction("PrototypeAssistant"), false);
	    }
        });
        pack();
    }

    /**
     * Components appear top to bottom in the order they are added.
     */
    private void init(Box vbox){
        BoxUtils.add(vbox,
	             I18N.Get("PrototypeWizard_1776_Use_these_buttons_to_call_the_Prototype_Wizard_"));
        BoxUtils.vspace(vbox, 2);
	Insets insets = new Insets(2, 2, 2, 2);
	_newPrototype =
	    new JButton(I18N.Get("PrototypeWizard_1777_Create_a_new_prototype"));
	_newPrototype.setMargin(insets);
        vbox.add(_newPrototype);
        BoxUtils.vspace(vbox, 1);
	_editProperties =
	    new JButton(I18N.Get("PrototypeWizard_1778_Edit_the_properties_of_the_current_prototype"));
	_editProperties.setMargin(insets);
        vbox.add(_editProperties);
        BoxUtils.vspace(vbox, 1);
	_editSelection =
	    new JButton(I18N.Get("PrototypeWizard_1779_Edit_the_selected_property_or_graphic_effect"));
	_editSelection.setMargin(insets);
        vbox.add(_editSelection);
        BoxUtils.vspace(vbox, 1);
        _dontShowAssistant =
            new JCheckBox(I18N.Get("PrototypeWizard_1780_Do_not_show_this_window_any_more"));
        _dontShowAssistant.setFont(BoxUtils.plainFont);
        // The box shows "do not show", so it is the inverse of the wizard's _showAssistant flag.
        _dontShowAssistant.setSelected(!_wizard._showAssistant);
        vbox.add(_dontShowAssistant);

	// Listeners are attached only after the initial setSelected call, so building the dialog does
	// not fire itemStateChanged back into the wizard.
	_newPrototype.addActionListener(this);
	_editProperties.addActionListener(this);
	_editSelection.addActionListener(this);
        _dontShowAssistant.addItemListener(this);
        BoxUtils.alignCenter(vbox);
    }
    
    /**
     * The pressed button is identified by reference comparison with the three stored buttons;
     * other sources are ignored.
     */
    public void actionPerformed(ActionEvent e){
	PrototypesExtension ext = PrototypesExtension.Get();
	if(e.getSource() == _newPrototype) {
	    ext.newPrototype();
	} else if(e.getSource() == _editProperties) {
	    IlvGroup group = null;
	    GroupBuffer buffer =
		(GroupBuffer) _wizard.getApplication().getActiveDocument(true);
	    // With no active buffer, group stays null and the error dialog below is shown.
	    if(buffer != null) {
		group = buffer.getEditedPrototype();
	    }
	    if(group == null){
		String [] message = {
		    I18N.Get("PrototypeWizard_1781_No_prototype_is_currently_edited_"),
		    I18N.Get("PrototypeWizard_1782_To_edit_a_prototype,_double-click_on_it_in_the_Pro"),
		    I18N.Get("PrototypeWizard_1783_or_create_a_new_prototype_with_the_New_Prototype_c")};
		JOptionPane.showMessageDialog((JFrame) _wizard.getApplication().getMainWindow(),
					      message,
					      I18N.Get("PrototypeWizard_1784_Error"),
					      JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    // Passes the localized "Properties" label as the edit target, with newPrototype false and
	    // no explicit first page, so the wizard's setTarget chooses the page.
	    _wizard.edit(group, I18N.Get("PrototypeWizard_1785_Properties"), false, null);
	} else if(e.getSource() == _editSelection){
	    GroupPropertySheet sheet =
		(GroupPropertySheet) PrototypesExtension.Get().getPropertySheet();
	    IlvGroup group = null;
	    GroupBuffer buffer =
		(GroupBuffer) _wizard.getApplication().getActiveDocument(true);
	    if(buffer != null) {
		group = buffer.getEditedPrototype();
	    }
	    // Editing a selection needs both the property sheet, to read the selection, and an edited
	    // prototype to apply it to.
	    if(sheet == null || group == null){
		String [] message = {
		    I18N.Get("PrototypeWizard_1786_No_prototype_is_currently_edited_"),
		    I18N.Get("PrototypeWizard_1787_To_edit_a_prototype,_double-click_on_it_in_the_Pro"),
		    I18N.Get("PrototypeWizard_1788_or_create_a_new_prototype_with_the_New_Prototype_c")};
		JOptionPane.showMessageDialog((JFrame) _wizard.getApplication().getMainWindow(),
					      message,
					      I18N.Get("PrototypeWizard_1789_Error"),
					      JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    Object sel = sheet.getSelectedObject();
	    // Only a GroupProperty, an IlvBehavior or the "Properties" label is accepted; anything
	    // else, or no selection, produces the error dialog.
	    if(sel == null ||
	       !(sel instanceof GroupProperty ||
		 sel instanceof IlvBehavior ||
		 sel.equals(I18N.Get("PrototypeWizard_1790_Properties")))) {
		String [] message = {
		    I18N.Get("PrototypeWizard_1791_No_property_or_graphic_effect_is_currently_selecte"),
		    I18N.Get("PrototypeWizard_1792_Select_a_sub-item_of_the___Properties___item_in_th")};
		JOptionPane.showMessageDialog((JFrame) _wizard.getApplication().getMainWindow(),
					      message,
					      I18N.Get("PrototypeWizard_1793_Error"),
					      JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    // The selected object becomes the wizard's edit target, which chooses the property, event
	    // or graphic-effect page for it.
	    _wizard.edit(group, sel, false, null);
	}
    }

    /**
     * Only the check box is handled; an unchecked box means the wizard should show the assistant
     * again.
     */
    public void itemStateChanged(ItemEvent e){
        // check box "Don't show this window any more" was checked/unchecked
        if (e.getSource() == _dontShowAssistant)
            _wizard.setShowAssistant(!_dontShowAssistant.isSelected());
    }
    
    /**
     * Changing the box's state fires itemStateChanged, which pushes the value back to the wizard;
     * the wizard's showAssistant calls this with true whenever it makes the dialog visible.
     */
    void setShowAssistant(boolean show){
        _dontShowAssistant.setSelected(!show);
    }
}
