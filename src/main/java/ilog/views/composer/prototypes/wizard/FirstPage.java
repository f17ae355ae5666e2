/*
 * Builds the opening page of the prototype wizard. The page has a name field bound to the edited
 * group's name and four mutually exclusive start options, with an explanation shown beneath them.
 * Typing in the field goes through the document listener methods to setName, which copies the
 * trimmed text to the group and enables Next only when it is not blank. Selecting an option fires
 * itemStateChanged, which replaces the explanation text. getNextPageName later turns the selected
 * option into the name of the page that follows.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WTextField;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FirstPage extends PrototypeWizardPage implements DocumentListener, ItemListener {

	private static final long serialVersionUID = 7L;
	JTextField _nameField;
	JRadioButton _template;
	JRadioButton _importGraphics;
	JRadioButton _empty;
	JRadioButton _edit;
	JTextArea _explanationText;
	
	FirstPage() {
		add(I18N.Get("FirstPage_1329_Welcome_to_the_"),I18N.Get("FirstPage_1330_Prototype_Wizard"),
				I18N.Get("FirstPage_1331__!"));
		vspace();
		add(I18N.Get("FirstPage_1332_This_wizard_will_help_you_create_a_new_prototype_"));
		vspace();
		add(I18N.Get("FirstPage_1333_First,_enter_the_name_of_your_prototype_"));
		vspace(1);
		_nameField = new WTextField();
		// Every insert, removal or attribute change in the field's document calls setName, so the
		// group name and the Next button follow each keystroke.
		_nameField.getDocument().addDocumentListener(this);
		add(_nameField);
		vspace();
		add(I18N.Get("FirstPage_1334_A_prototype_is_a_composite_graphic_objects_made_of"));
		add(I18N.Get("FirstPage_1335_A_prototype_also_has_properties_that_act_on_the_gr"));
		vspace(1);
		add(I18N.Get("FirstPage_1336_Usually,_you_will_first_draw_or_import_the_graphic"));
		add(I18N.Get("FirstPage_1337_Then,_you_will_define_the_properties_"));
		vspace();
		add(I18N.Get("FirstPage_1338_Please_choose_how_you_want_to_start_"));
		vspace();
		_template = new JRadioButton(I18N.Get("FirstPage_1339_Create_a_new_prototype_based_on_a_template"));
		_importGraphics = new JRadioButton(I18N.Get("FirstPage_1340_Import_graphics_from_a_file"));
		_empty = new JRadioButton(I18N.Get("FirstPage_1341_Start_drawing_my_prototype_myself"));
		_edit = new JRadioButton(I18N.Get("FirstPage_1342_Define_the_properties_of_my_prototype_right_now"));
		add(_template);
		add(_importGraphics);
		add(_empty);
		vspace(1);
		add(_edit);
		// Grouping the four buttons keeps at most one of them selected, which lets getNextPageName
		// test them one after another and stop at the first selected one.
		ButtonGroup bg = new ButtonGroup();
		bg.add(_template);
		bg.add(_importGraphics);
		bg.add(_empty);
		bg.add(_edit);
		_template.addItemListener(this);
		_importGraphics.addItemListener(this);
		_empty.addItemListener(this);
		_edit.addItemListener(this);
		vspace(5);

		_explanationText = new JTextArea();
		_explanationText.setEditable(false);
		_explanationText.setBackground(this.getBackground());
		add(_explanationText);
		// Selecting the template option fires itemStateChanged, so the area starts out filled with
		// the template explanation; this must happen after _explanationText is created, since the
		// listener writes into it.
		_template.setSelected(true);
		setNextEnabled(true);
		setFocus(_nameField);
	}

	public void itemStateChanged(ItemEvent e) {
		// A switch fires DESELECTED for the old button and SELECTED for the new one; only the
		// latter replaces the text, so it is set once per switch.
		if (e.getStateChange()!=ItemEvent.SELECTED)
			return;
		if (e.getSource()==_template)
			_explanationText.setText(
				I18N.Get("FirstPage_1343___Create_a_new_prototype_based_on_a_template____n") +
				I18N.Get("FirstPage_p_492__n") +
				I18N.Get("FirstPage_1345_This_choice_will_let_you_choose_a_predefined_proto") +
				I18N.Get("FirstPage_1346_that_will_be_copied_to_the_edition_buffer__n") +
				I18N.Get("FirstPage_p_493__n") +
				I18N.Get("FirstPage_1348_You_will_then_be_able_modify_the_template_accordin")
			);
		else if (e.getSource()==_importGraphics)
			_explanationText.setText(
				I18N.Get("FirstPage_1349___Import_graphics_from_a_file____n") +
				I18N.Get("FirstPage_p_494__n") +
				I18N.Get("FirstPage_1351_This_choice_allows_you_to_import_the_graphic_eleme") +
				I18N.Get("FirstPage_1352_from_an_existing_JViews_file_containing_one_or_sev") +
				I18N.Get("FirstPage_p_495__n") +
				I18N.Get("FirstPage_1354_You_will_then_have_to_define_the_properties_of_the") +
				I18N.Get("FirstPage_1355_you_just_have_to_call_this_Prototype_Wizard_again_")
			);
		else if (e.getSource()==_empty)
			_explanationText.setText(
				I18N.Get("FirstPage_1356___Start_drawing_my_prototype_myself____n") +
				I18N.Get("FirstPage_p_496__n") +
				I18N.Get("FirstPage_1358_This_choice_will_get_you_to_an_edition_buffer,_whe") +
				I18N.Get("FirstPage_1359_the_graphic_elements_of_the_prototype_(using_the_C") +
				I18N.Get("FirstPage_p_497__n") +
				I18N.Get("FirstPage_1361_After_that,_you_will_call_this_Prototype_Wizard_ag") +
				I18N.Get("FirstPage_1362_properties_of_the_prototype_")
			);
		else if (e.getSource()==_edit)
			_explanationText.setText(
				I18N.Get("FirstPage_1363___Define_the_properties_of_my_prototype_right_now_") +
				I18N.Get("FirstPage_p_498__n") +
				I18N.Get("FirstPage_1365_You_can_decide_to_define_the_properties_of_your_pr") +
				I18N.Get("FirstPage_1366_even_before_you_draw_its_graphic_elements__n") +
				I18N.Get("FirstPage_p_499__n") +
				I18N.Get("FirstPage_1368_Note,_however,_that_you_will_not_be_able_to_define") +
				I18N.Get("FirstPage_1369_actually_do,_because_for_this_you_need_graphic_ele")
			);
	}
	
	public void insertUpdate(DocumentEvent e) {
		setName();
	}
	
	public void removeUpdate(DocumentEvent e) {
		setName();
	}

	public void changedUpdate(DocumentEvent e) {
		setName();
	}
	
	private void setName() {
		// Surrounding blanks are dropped, so "  Gauge " is stored as "Gauge" and a name made only
		// of spaces counts as empty.
		String name = _nameField.getText().trim();
		// An empty name disables Next and leaves the group's current name unchanged.
		if (name.equals(""))
			setNextEnabled(false);
		else {
			getGroup().setName(name);
			setModified(true);
			setNextEnabled(true);
		}
	}
			
	public void enterPage() {
		// setText fires the document listener, so loading the group's name also re-runs setName
		// and sets the Next state for that name.
		_nameField.setText(getGroup().getName());
		_nameField.selectAll();
		setFocus(_nameField);
	}
	
	/**
	 * Template is checked before edit and import; when _empty is selected, or none is, the
	 * fallback is DrawPrototype.
	 */
	public String getNextPageName() {
		if (_template.isSelected()) return "ChooseTemplate";
		if (_edit.isSelected()) return "EditProperties";
		if (_importGraphics.isSelected()) return "ImportGraphics";
		return "DrawPrototype";
	}

}
