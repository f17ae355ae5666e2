/*
 * Builds the wizard page where the user chooses between adding a graphic effect or an interaction
 * to the prototype. Two grouped radio buttons share one listener, itemStateChanged, which fills a
 * read-only text area with an explanation of the selected choice. getNextPageName then maps the
 * choice to the GraphicEffects or AddInteraction page.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

class GraphicEffectOrInteraction extends PrototypeWizardPage implements ItemListener {

	private static final long serialVersionUID = 7L;
	JRadioButton _graphicEffect;
	JRadioButton _interaction;
	JTextArea _explanationText;

	public void init() {
		
		vspace();
		add(I18N.Get("AddRemoveProperties_1015_The_Prototype_Wizard_will_now_help_you_specify_wha"));
		add(I18N.Get("AddRemoveProperties_1016_or_your_prototype_actually_do_"));
		vspace();
		add(I18N.Get("AddRemoveProperties_1017_You_can_"));
		vspace();
		_graphicEffect = new JRadioButton(I18N.Get("AddRemoveProperties_1018_Add_a_graphic_effect"));
		_interaction = new JRadioButton(I18N.Get("AddRemoveProperties_1019_Add_an_interaction"));
		add(_graphicEffect);
		add(_interaction);
		_graphicEffect.addItemListener(this);
		_interaction.addItemListener(this);
		// The group keeps at most one of the two choices selected, so getNextPageName only has to
		// test the graphic-effect button.
		ButtonGroup bg = new ButtonGroup();
		bg.add(_graphicEffect);
		bg.add(_interaction);
		vspace();
		_explanationText = new JTextArea();
		_explanationText.setEditable(false);
		_explanationText.setBackground(this.getBackground());
		add(_explanationText);
		
		vspace();
		
		// This comes after the text area is created, because the selection fires itemStateChanged,
		// which writes the graphic-effect explanation into it.
		_graphicEffect.setSelected(true);
		setNextEnabled(true);
	}
		
	public void itemStateChanged(ItemEvent e) {
		// Only the newly selected button updates the text; the DESELECTED event from the other
		// button is ignored.
		if (e.getStateChange()!=ItemEvent.SELECTED)
			return;
		if (e.getSource()==_graphicEffect)
			_explanationText.setText(
					I18N.Get("AddRemoveProperties_1020_This_choice_will_let_you_attach_a_graphic_effect_t") +
					I18N.Get("AddRemoveProperties_p_412__n") +
					I18N.Get("AddRemoveProperties_1022_For_example,_you_will_be_able_to_set_the_color_of_") + 
					I18N.Get("AddRemoveProperties_1023_depending_on_the_value_of_a_property,_or_to_rotate")
			);
		else if (e.getSource()==_interaction)
			_explanationText.setText(
					I18N.Get("AddRemoveProperties_1024_This_choice_will_let_you_define_how_your_prototype") +
					I18N.Get("AddRemoveProperties_p_413__n") + 
					I18N.Get("AddRemoveProperties_1026_For_example,_you_will_make_it_possible_to_drag_an_") +
					I18N.Get("AddRemoveProperties_1027_or_to_switch_between_different_representations_whe")
			);
	}
	
	public String getNextPageName() {
		// Whenever the graphic-effect button is not selected, including when neither is, the
		// wizard goes on to AddInteraction.
		if (_graphicEffect.isSelected())
			return "GraphicEffects";
		else
			return "AddInteraction";
	}

}
