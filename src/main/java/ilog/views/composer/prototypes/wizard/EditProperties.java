/*
 * Lets the user choose the next wizard step for a prototype from five mutually exclusive radio
 * buttons, then routes to the matching page. The constructor creates and groups the buttons once,
 * so the chosen option survives later calls to init. init rebuilds the page contents, showing the
 * introduction only on the first call and selecting the properties option when none is chosen.
 * itemStateChanged fills an explanation area for the newly selected option, and getNextPage maps
 * the selection to a page: fresh PropertiesChoice or EditBehavior pages are created and
 * registered, and the others are looked up by name.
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
 * The page that lets a user select what he wants to do with his prototype.
 * 
 */
class EditProperties extends WizardPage implements ItemListener {
  private static final long serialVersionUID = 7L;

  JRadioButton _propertiesButton;
  JRadioButton _graphicsButton;
  JRadioButton _importButton;
  JRadioButton _interactionButton;
  JRadioButton _editButton;
  JTextArea _explanationText;
  /**
   * Cleared by the first init, so later visits show the "what do you want to do now" text instead
   * of the introduction.
   */
  boolean _firstTime = true;

  EditProperties() {
    _propertiesButton = new JRadioButton(I18N.Get("EditProperties_1209_Define_the_properties_of_your_prototype"));
    _graphicsButton = new JRadioButton(I18N.Get("EditProperties_1210_Define_a_graphic_effect"));
    _importButton = new JRadioButton(I18N.Get("EditProperties_1211_Import_a_predefined_behavior"));
    _interactionButton = new JRadioButton(I18N.Get("EditProperties_1212_Add_an_interaction"));
    _editButton = new JRadioButton(I18N.Get("EditProperties_1213_Edit_an_existing_graphic_effect_or_interaction"));
    // The ButtonGroup keeps at most one option selected, which getNextPage relies on when it tests
    // the buttons in order.
    ButtonGroup bg = new ButtonGroup();
    bg.add(_propertiesButton);
    bg.add(_graphicsButton);
    bg.add(_importButton);
    bg.add(_interactionButton);
    bg.add(_editButton);

    _explanationText = new JTextArea();
    _explanationText.setEditable(false);
    // Read-only and painted with the page background so it reads as a label rather than an input
    // field.
    _explanationText.setBackground(getBackground());

    // One listener serves all five buttons; itemStateChanged tells them apart by event source.
    _propertiesButton.addItemListener(this);
    _graphicsButton.addItemListener(this);
    _importButton.addItemListener(this);
    _interactionButton.addItemListener(this);
    _editButton.addItemListener(this);

  }

  @Override
  public void init() {
    // init can run again when the page is revisited, so the old contents are removed before the
    // same buttons and text area are added back.
    removeAll();
    if (_firstTime) {
      add(I18N.Get("EditProperties_1214_The_Prototype_Wizard_will_now_help_you_define"));
      add(I18N.Get("EditProperties_1215_the_properties_and_the_behavior_of_your_prototype_"));
      vspace();
      add(I18N.Get("EditProperties_1216_Please_select_an_option_"));
      _firstTime = false;
    } else {
      add(I18N.Get("EditProperties_1217_What_do_you_want_to_do_now_?"));
      vspace();
      add(I18N.Get("EditProperties_1218_To_continue_editing_the_properties_of_your_prototy"));
      add(I18N.Get("EditProperties_1219_select_an_option_below_and_click___Next___"));
      vspace();
      add(I18N.Get("EditProperties_1220_To_exit_the_wizard_and_apply_your_changes,_click__"));
    }
    vspace();
    add(_propertiesButton);
    add(_graphicsButton);
    add(_importButton);
    add(_interactionButton);
    vspace(1);
    add(_editButton);
    vspace();
    add(_explanationText);
    // Selecting a default fires a SELECTED item event, so the explanation area is filled even
    // before the user clicks anything.
    if (!_propertiesButton.isSelected() && !_graphicsButton.isSelected() && !_importButton.isSelected() && !_interactionButton.isSelected()
        && !_editButton.isSelected())
      _propertiesButton.setSelected(true);
    // Next is always enabled because one option is always selected at this point.
    setNextEnabled(true);
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    // Switching options also fires a DESELECTED event for the previous button; ignoring it keeps
    // the text from being set for the option being left.
    if (e.getStateChange() != ItemEvent.SELECTED)
      return;
    if (e.getSource() == _propertiesButton) {
      // Each explanation is built by concatenating several localized fragments; fragments whose
      // keys end in _n appear to carry the line breaks.
      _explanationText.setText(I18N.Get("EditProperties_1221_The_properties_of_your_prototype_define_n") + I18N.Get("EditProperties_1222_its_programmatic_interface__You_manipulate_n")
          + I18N.Get("EditProperties_1223_a_prototype_and_its_instances_by_setting_n") + I18N.Get("EditProperties_1224_or_getting_its_properties__n") + I18N.Get("EditProperties_p_457__n")
          + I18N.Get("EditProperties_1226_This_choice_will_let_you_define_the_set_of_propert") + I18N.Get("EditProperties_1227_of_your_prototype_"));
    } else if (e.getSource() == _graphicsButton) {
      _explanationText.setText(I18N.Get("EditProperties_1228_The_properties_of_a_prototype_are_bound_to_n") + I18N.Get("EditProperties_1229_graphic_effects,_which_are_triggered_when_n")
          + I18N.Get("EditProperties_1230_the_properties_are_set__n") + I18N.Get("EditProperties_1231__n") + I18N.Get("EditProperties_1232_This_choice_will_let_you_choose_a_graphic_effect_n")
          + I18N.Get("EditProperties_1233_and_specify_when_it_will_be_triggered_"));
    } else if (e.getSource() == _importButton) {
      _explanationText.setText(I18N.Get("EditProperties_1234_You_can_reuse_the_set_of_properties_of_an_existing") + I18N.Get("EditProperties_1235_Your_prototype_will_have_the_same_behavior_as_the_")
          + I18N.Get("EditProperties_1236_prototype"));
    } else if (e.getSource() == _interactionButton) {
      _explanationText.setText(I18N.Get("EditProperties_1237_A_prototype_can_be_active__it_can_react_to_user_ev")
          + I18N.Get(
              "EditProperties_p_458__n")
          + I18N.Get("EditProperties_1239_This_choice_will_let_you_define_how_the_prototype_") + I18N.Get("EditProperties_1240_to_mouse_or_keyboard_actions_"));
    } else if (e.getSource() == _editButton) {
      _explanationText.setText(I18N.Get("EditProperties_1241_This_choice_lets_you_change_the_parameters_of_a_gr") + I18N.Get("EditProperties_1242_or_an_interaction_that_you_have_already_defined__n")
          + I18N.Get("EditProperties_p_459__n") + I18N.Get("EditProperties_1244_NOTE__You_can_quickly_edit_a_graphic_effect_or_int")
          + I18N.Get("EditProperties_1245_by_double-clicking_on_a_tree_item_in_the_Prototype"));
    }
  }

  @Override
  public boolean leavePage() {
    ((PrototypeWizard) getWizard()).setInteraction(false);
    return true;
  }

  @Override
  public WizardPage getNextPage() {
    if (_propertiesButton.isSelected()) {
      // Each visit creates a new PropertiesChoice page and adds it to the wizard instead of
      // reusing an earlier instance.
      WizardPage page = new PropertiesChoice();
      getWizard().addPage(page);
      return page;
    }
    if (_graphicsButton.isSelected()) {
      // The graphic-effect, import and interaction choices reuse pages already registered in the
      // wizard under these names.
      return getWizard().getPage("GraphicEffects");
    }
    if (_importButton.isSelected()) {
      return getWizard().getPage("ImportBehavior");
    }
    if (_interactionButton.isSelected()) {
      return getWizard().getPage("AddInteraction");
    }
    if (_editButton.isSelected()) {
      WizardPage page = new EditBehavior();
      getWizard().addPage(page);
      return page;
    }
    // Reached only if no option is selected, which init prevents by choosing the properties option
    // as a default.
    return null;
  }
}
