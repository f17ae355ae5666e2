package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WizardPage;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

// --------------------------------------------------------------------------
/**
 * This <code>WizardPage</code> extension tells the user how to draw a
 * prototype in the Composer.
 * <br>A checkbox allows you to continue on with the Prototype Wizard
 * and edit the prototype's properties.
 */
class DrawPrototype
	extends WizardPage
	implements ItemListener
{
	private static final long serialVersionUID = 7L;

	JCheckBox _continueBox;

	/**
	 * Creates a <code>WizardPage</code> extension telling the user how to draw a prototype.
	 */
	DrawPrototype() {
		// Everything is built once in the constructor, so the text does not change when the page
		// is shown again.
		vspace();
		add(I18N.Get("DrawPrototype_1192_You_have_chosen_to_start_drawing_your_prototype_yo")); //$NON-NLS-1$
		add(I18N.Get("DrawPrototype_1193_Click___Finish___to_exit_the_Prototype_Wizard_")); //$NON-NLS-1$
		vspace(5);

		add(I18N.Get("DrawPrototype_1194_A_new_buffer_containing_an_empty_prototype_has_bee")); //$NON-NLS-1$
		vspace();
		add(I18N.Get("DrawPrototype_1195_Draw_the_graphic_elements_of_your_prototype_in_thi")); //$NON-NLS-1$
		add(I18N.Get("DrawPrototype_1196_using_the_graphic_toolbar_on_the_left_of_the_Compo")); //$NON-NLS-1$
		add(I18N.Get("DrawPrototype_1197_You_can_also_click_on_a_prototype_instance_from_th")); //$NON-NLS-1$
		add(I18N.Get("DrawPrototype_1198_and_drop_it_into_the_buffer_")); //$NON-NLS-1$
		vspace();
		add(I18N.Get("DrawPrototype_1199_You_can_view_the_structure_of_the_prototype_and")); //$NON-NLS-1$
		add(I18N.Get("DrawPrototype_1200_customize_each_graphic_object_using_the_Prototype_")); //$NON-NLS-1$
		add(I18N.Get("DrawPrototype_1201_the_Property_Sheet_")); //$NON-NLS-1$
		vspace(5);
		add(I18N.Get("DrawPrototype_1202_Once_you_have_drawn_your_prototype,_come_back_to_t")); //$NON-NLS-1$
		add(I18N.Get("DrawPrototype_1203_to_edit_the_properties_of_your_prototype__For_this")); //$NON-NLS-1$
		add(I18N.Get("DrawPrototype_1204_or_double-click_in_the_Prototype_Inspector_tree_")); //$NON-NLS-1$

		vspace(10);
		add(I18N.Get("DrawPrototype_1205_If_you_want_to_define_or_edit_the_properties_of_yo")); //$NON-NLS-1$
		add(I18N.Get("DrawPrototype_1206_check_the_box_below_and_click___Next___")); //$NON-NLS-1$
		vspace(1);
		_continueBox = new JCheckBox(I18N.Get("DrawPrototype_1207_Edit_the_properties_of_the_prototype")); //$NON-NLS-1$
		_continueBox.addItemListener(this);
		add(_continueBox);

		vspace();

		// Finish is allowed from the start, while Next waits until the checkbox is checked.
		setFinishEnabled(true);
	}

	// called when the "edit property" checkbox changes
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Next follows the checkbox, so unchecking it takes away the way on to property editing.
		setNextEnabled(_continueBox.isSelected());
	}

	@Override
	public String getNextPageName() {
		return "EditProperties"; //$NON-NLS-1$
	}

}
