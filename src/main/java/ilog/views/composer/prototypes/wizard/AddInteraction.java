/*
 * First wizard page, letting the user choose a translate, rotate or custom interaction. Selecting
 * a radio button shows a matching explanation, leaving the page marks the wizard as defining an
 * interaction, and getNextPage sends the custom choice to AddEvent and the other two to
 * TranslateOrRotate.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WizardPage;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/**
 * First page of the wizard, which let the user choose between translate, rotate
 * and custom interaction.
 */
class AddInteraction extends WizardPage implements ItemListener {
    private static final long serialVersionUID = 7L;

    public void init() {
        add(I18N.Get("AddInteraction_890_The_Prototype_Wizard_will_now_help_you_define_an_i"));
        add(I18N.Get("AddInteraction_891_on_your_prototype_"));
        vspace();

        add(I18N.Get("AddInteraction_892_What_kind_of_interaction_you_want_to_add?"));
        vspace();

        _translateButton = new JRadioButton(I18N.Get("AddInteraction_893_Translate"));
        _rotateButton = new JRadioButton(I18N.Get("AddInteraction_894_Rotate"));
        _eventButton = new JRadioButton(I18N.Get("AddInteraction_895_Custom"));

        // The button group makes the three choices mutually exclusive, so exactly one is selected
        // after init.
        ButtonGroup bg = new ButtonGroup();
        bg.add(_translateButton);
        bg.add(_rotateButton);
        bg.add(_eventButton);

        _explanationText = new JTextArea();
        _explanationText.setEditable(false);
        // Read-only text area painted with the page background so it reads as a label.
        _explanationText.setBackground(getBackground());

        _translateButton.addItemListener(this);
        _rotateButton.addItemListener(this);
        _eventButton.addItemListener(this);

        add(_translateButton);
        add(_rotateButton);
        add(_eventButton);
        vspace();
        add(_explanationText);

        // Selecting the custom button after the listeners are attached fires itemStateChanged,
        // which fills in the first explanation; doing it earlier would leave the text empty.
        _eventButton.setSelected(true);

        // Allow go next
        setNextEnabled(true);
        // Both Next and Finish are available at once, since a default choice is always selected.
        setFinishEnabled(true);
    }

    public void itemStateChanged(ItemEvent e) {
        // Switching buttons also fires a DESELECTED event for the old button; ignoring it keeps
        // the text for the new choice only.
        if (e.getStateChange() != ItemEvent.SELECTED)
            return;

        if (e.getSource() == _translateButton) {
            _explanationText.setText(I18N.Get("AddInteraction_896_This_choice_will_let_you_define_an_interaction_n") +
                I18N.Get("AddInteraction_897_that_lets_the_user_translate_an_element_of_your_pr") +
                    I18N.Get("AddInteraction_p_384__n") +
                I18N.Get("AddInteraction_899_This_kind_of_interaction_is_used_to_define___slide"));
        } else if (e.getSource() == _rotateButton) {
            _explanationText.setText(I18N.Get("AddInteraction_900_This_choice_will_let_you_define_an_interaction_n") +
                I18N.Get("AddInteraction_901_that_lets_the_user_rotate_an_element_of_your_proto") +
                    I18N.Get("AddInteraction_p_385__n") +
                I18N.Get("AddInteraction_903_This_kind_of_interaction_is_used_to_define___knob_"));
        } else if (e.getSource() == _eventButton) {
            _explanationText.setText(I18N.Get("AddInteraction_904_This_choice_will_let_you_specify_yourself_the_user") +
                I18N.Get("AddInteraction_905_that_will_trigger_the_interaction__n") +
                    I18N.Get("AddInteraction_p_386__n") +
                I18N.Get("AddInteraction_907_Use_this_choice_to_add_custom_interactions_like_ch") +
                I18N.Get("AddInteraction_908_of_an_element_when_the_mouse_enters_leaves_an_elem"));
        }
    }

    public boolean leavePage() {
        ((PrototypeWizard)getWizard()).setInteraction(true);
        // Always returns true, so leaving this page is never refused.
        return true;
    }

    public WizardPage getNextPage() {
        // Translate passes true to TranslateOrRotate and Rotate passes false, so that
        // constructor's flag tells the two apart.
        if (_eventButton.isSelected())
            return new AddEvent();
        else
            return new TranslateOrRotate(_translateButton.isSelected());
    }

    JRadioButton _translateButton;
    JRadioButton _rotateButton;
    JRadioButton _eventButton;
    JTextArea _explanationText;
    boolean    _firstTime = true;
}
