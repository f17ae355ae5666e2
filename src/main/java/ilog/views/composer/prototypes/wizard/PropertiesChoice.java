/*
 * Offers two radio buttons in one ButtonGroup and preselects one from the wizard's expert-user
 * flag. An explanation text shows the details for whichever button is selected. getNextPageName
 * routes to the step-by-step page or the table page and stores the choice back as the expert flag,
 * so the next visit preselects the same mode.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/**
 * This class is a page in the property editor. It lets the user choose between
 * creating a new property step by step, or editing the properties using
 * a table, which presents a single view of the whole properties scheme of the
 * prototype.
 */
class PropertiesChoice
        extends PrototypeWizardPage
        implements ItemListener {

    private static final long serialVersionUID = 7L;

    JRadioButton _newProperty;

    JRadioButton _editProperties;

    JTextArea _explanationText;

    public void init() {
        vspace();
        add(I18N.Get("EditProperties_1258_What_do_you_want_to_do?"));
        vspace();
        _newProperty =
                new JRadioButton(I18N.Get("EditProperties_1259_Create_a_new_property_step_by_step"));
        _editProperties =
                new JRadioButton(I18N.Get("EditProperties_1260_Edit_the_properties_using_a_table"));
        add(_newProperty);
        add(_editProperties);
        // Listeners are added before the initial setSelected below, so that selection fires
        // itemStateChanged and fills the explanation text.
        _newProperty.addItemListener(this);
        _editProperties.addItemListener(this);
        ButtonGroup bg = new ButtonGroup();
        bg.add(_newProperty);
        bg.add(_editProperties);
        vspace(10);
        _explanationText = new JTextArea();
        _explanationText.setEditable(false);
        // Read-only and given the page background, so the text area reads as plain text rather
        // than an input field.
        _explanationText.setBackground(getBackground());
        add(_explanationText);
        vspace();
        if (((PrototypeWizard) getWizard()).isExpertUser()) {
            _editProperties.setSelected(true);
        } else {
            _newProperty.setSelected(true);
        }
        setNextEnabled(true);
    }

    public void itemStateChanged(ItemEvent e) {
        // Switching buttons fires DESELECTED for one and SELECTED for the other; only the SELECTED
        // event updates the text, so the text is not set twice.
        if (e.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        if (e.getSource() == _newProperty) {
            _explanationText.setText(I18N.Get("EditProperties_1261___Create_a_new_property_step_by_step____n") +
                    I18N.Get("EditProperties_p_463__n") +
                    I18N.Get("EditProperties_1263_This_is_the___beginner_s_mode___for_adding_a_prope") +
                    I18N.Get("EditProperties_1264_to_your_prototype__n") +
                    I18N.Get("EditProperties_p_464__n") +
                    I18N.Get("EditProperties_1266_This_choice_is_recommended_the_first_time_you_crea") +
                    I18N.Get("EditProperties_1267_prototype_"));
        } else if (e.getSource() == _editProperties) {
            _explanationText.setText(I18N.Get("EditProperties_1268___Edit_the_properties_using_a_table____n") +
                    I18N.Get("EditProperties_p_465__n") +
                    I18N.Get("EditProperties_1270_This_is_the___advanced_mode___for_adding,_removing") +
                    I18N.Get("EditProperties_1271_properties__n") +
                    I18N.Get("EditProperties_p_466__n") +
                    I18N.Get("EditProperties_1273_This_choice_is_recommended_once_you_are_familiar_w") +
                    I18N.Get("EditProperties_1274_it_will_allow_you_to_edit_properties_more_efficien"));
        }
    }

    /**
     * Besides choosing the page, this records the chosen mode in the wizard's expert-user flag, so
     * calling it has a side effect.
     */
    @Override
    public String getNextPageName() {
        if (_newProperty.isSelected()) {
            ((PrototypeWizard) getWizard()).setExpertUser(false);
            return "CreateProperty";
        } else {
            ((PrototypeWizard) getWizard()).setExpertUser(true);
            return "AddRemoveProperties";
        }
    }

}
