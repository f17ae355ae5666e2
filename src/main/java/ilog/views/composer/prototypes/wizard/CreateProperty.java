package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WTextField;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.PropertyEvent;
import ilog.views.composer.prototypes.choosers.PropertyListener;
import ilog.views.composer.prototypes.choosers.SubpropertyChooser;
import ilog.views.composer.prototypes.choosers.ValueTester;
import ilog.views.prototypes.IlvExportBehavior;
import ilog.views.prototypes.IlvOutputBehavior;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvSingleBehavior;
import ilog.views.prototypes.IlvValueBehavior;
import ilog.views.prototypes.IlvValueException;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// --------------------------------------------------------------------------
/**
 * This wizard page extension lets a user create a new property for
 * a prototype.
 * <br>
 * It allows the user to specify:
 * <ul>
 * <li>The name of the property
 * <li>The type of the property
 * <li>The optional link to a property of an object instance
 * <li>The hidden flag
 * </ul>
 */
class CreateProperty
	extends PrototypeWizardPage
	implements DocumentListener
{
	private static final long serialVersionUID = 7L;

	/**
	 * Results shared by every page of this wizard; each inner page reads the values set by the
	 * pages before it.
	 */
	String _propertyName;
	String _linkedProperty;
	Class<?> _type;
	Object _value;
	boolean _hidden;
	boolean _bound;
	/**
	 * The behavior this wizard has added to the group, kept so that going back and leaving a page
	 * again replaces it rather than adding a second one.
	 */
	IlvSingleBehavior _behavior;
	/**
	 * Set only when the property is marked bound, so that unchecking removes the same behavior
	 * that was added.
	 */
	IlvOutputBehavior _outputBehavior;

	// field for choosing a name
	JTextField _nameField;

	/**
	 * Creates a wizard page that lets the user create a new property.
	 */
	CreateProperty() {
	}


	/**
	 * The initialization page adds a text field.
	 */
	@Override
	public void init() {
		vspace(10);
		add(I18N.Get("CreateProperty_1098_Enter_the_"), I18N.Get("CreateProperty_1099_name"), I18N.Get("CreateProperty_1100__of_the_new_property_")); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$

		vspace();
		_nameField = new WTextField();
		_nameField.getDocument().addDocumentListener(this);
		add(_nameField);

		// initialize the name field with a unique name
		String basename = "newProperty"; //$NON-NLS-1$
		String name = basename;
		// Appends _1, _2, ... until the name is free, so a group with newProperty and
		// newProperty_1 starts the field at newProperty_2.
		for (int i = 1; GroupUtils.propertyExists(getGroup(), name); i++) {
			name = basename + "_" + i; //$NON-NLS-1$
		}
		// Setting the text fires the document listener, which stores the name and enables Next
		// before the user types anything.
		_nameField.setText(name);
		_nameField.selectAll();

		setFocus(_nameField);
		vspace(20);
	}

	// from DocumentListener
	@Override
	public void insertUpdate(DocumentEvent e) {
		setName();
	}

	// from DocumentListener
	@Override
	public void removeUpdate(DocumentEvent e) {
		setName();
	}

	// from DocumentListener
	@Override
	public void changedUpdate(DocumentEvent e) {
		setName();
	}

	// enables the next button
	private void setName() {
		// Surrounding blanks are dropped, and a blank name becomes null so that Next stays
		// disabled.
		_propertyName = _nameField.getText().trim();
		if (_propertyName.equals("")) { //$NON-NLS-1$
			_propertyName = null;
		}
		setNextEnabled(_propertyName != null);
	}

	@Override
	public boolean leavePage() {
		// The behavior added on a previous pass is removed so that its own name does not look
		// taken; the later pages add it again.
		if (_behavior != null) {
			getGroup().removeBehavior(_behavior);
			_behavior = null;
		}
		try {
			// A duplicate name is refused here as well as in init, because the user may type over
			// the suggested unique name.
			String[] props = getGroup().getValueNames(false);
			int i = 0;
			for (; i<props.length; i++) {
				if (props[i].equals(_propertyName)) {
					break;
				}
			}
			if (i<props.length) {
				// this name already exists
				String[] errmsg = { I18N.Get("CreateProperty_1103_This_property_already_exists_"), I18N.Get("CreateProperty_1104_please_choose_another_name") }; //$NON-NLS-1$ //$NON-NLS-2$
				JOptionPane.showMessageDialog(getWizard(), errmsg,
											  I18N.Get("CreateProperty_1105_Error"), //$NON-NLS-1$
											  JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		} catch (IlvValueException e) {
			return true;
		}
	}

	@Override
	public WizardPage getNextPage() {
		return new LinkPage();
	}

	// ---------------------------------------------------------------------------
	// The linking page asks if the property should be linked
	// to a property of an object instance and, if yes, asks the user to specify
	// which one.
	// ---------------------------------------------------------------------------

	class LinkPage extends PrototypeWizardPage
		implements ItemListener, PropertyListener
	{
		private static final long serialVersionUID = 7L;

		JRadioButton _yes, _no;
		Box _propertyBox;
		SubpropertyChooser _propertyChooser;

		@Override
		public void init() {
			vspace();
			add(I18N.Get("CreateProperty_1106_The_new_property_can_be_"), I18N.Get("CreateProperty_1107_linked"), I18N.Get("CreateProperty_1108__to_a_property_of_an_element_")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$
			vspace();
			add(I18N.Get("CreateProperty_1109_for_example,_you_can_define_a_property_called___ci"));
			add(I18N.Get("CreateProperty_1110_that_is_linked_to_the_property___foreground___of_t"));
			add(I18N.Get("CreateProperty_1111_Setting___circleColor___to___red___will_then_set_t"));
			add(I18N.Get("CreateProperty_1112_of_the_circle_")); //$NON-NLS-1$

			vspace();
			add(I18N.Get("CreateProperty_1113_Do_you_want_the_property_to_be_linked_to_a_propert")); //$NON-NLS-1$
			vspace(1);
			_no = new JRadioButton(I18N.Get("CreateProperty_1114_No")); //$NON-NLS-1$
			_yes = new JRadioButton(I18N.Get("CreateProperty_1115_Yes")); //$NON-NLS-1$
			_no.addItemListener(this);
			_yes.addItemListener(this);
			ButtonGroup bg = new ButtonGroup();
			bg.add(_no);
			bg.add(_yes);
			add(_no);
			add(_yes);

			vspace();
			_propertyBox = BoxUtils.vbox();
			BoxUtils.add(_propertyBox, I18N.Get("CreateProperty_1116_Select_an_element,_then_select_the_property_to_whi")); //$NON-NLS-1$
			// The name is read when this page is built, so it shows the name accepted on the
			// previous page.
			BoxUtils.add(_propertyBox, I18N.Get("CreateProperty_1117_to_link_the_new_property___") + _propertyName + I18N.Get("CreateProperty_1118____")
						);
			BoxUtils.vspace(_propertyBox, 1);
			_propertyChooser = new SubpropertyChooser(this, getGroup(), true, true);
			_propertyChooser.addPropertyListener(this);
			_propertyBox.add(_propertyChooser);
			add(_propertyBox);
			// Selecting No last fires itemStateChanged, which hides the chooser box and sets the
			// Next state.
			_no.setSelected(true);
		}

		// from PropertyListener
		@Override
		public void propertySelected(PropertyEvent e) {
			_linkedProperty = _propertyChooser.getProperty();
			// With No, Next is always allowed; with Yes, a linked property must be chosen first.
			setNextEnabled(_no.isSelected() || _linkedProperty != null);
		}


		// called whenever the state of the "yes" or "no" radio button changes
		@Override
		public void itemStateChanged(ItemEvent e) {
			boolean b = _yes.isSelected();
			_propertyBox.setVisible(b);
			// The dialog is repacked because showing or hiding the chooser box changes the page's
			// preferred size.
			Window dialog = SwingUtilities.windowForComponent(this);
			if (dialog!=null) {
				dialog.pack();
			}
			setNextEnabled(_no.isSelected() || _linkedProperty != null);
			if (_yes.isSelected()) {
				// Going back to Yes restores the chooser to the last chosen property; choosing No
				// clears it, so getNextPage goes to the type page.
				_propertyChooser.setProperty(_linkedProperty);
			} else {
				_linkedProperty = null;
			}
		}

		@Override
		public boolean leavePage() {
			if (_yes.isSelected()) {
				String elementName = GroupUtils.getPath(getGroup(), GroupUtils.getElement(getGroup(), _linkedProperty, true), false);
				String elementProperty = GroupUtils.getProperty(getGroup(), _linkedProperty);
				// A behavior left from an earlier pass through the wizard is removed before the
				// new one is added, so the group holds only one behavior for this property.
				if (_behavior != null) {
					getGroup().removeBehavior(_behavior);
				}
				_behavior = new IlvExportBehavior(_propertyName, elementName, elementProperty);
				getGroup().addBehavior(_behavior);
			}
			return true;
		}

		@Override
		public WizardPage getNextPage() {
			// A linked property takes its type from the element property, so the type page is
			// skipped.
			if (_linkedProperty != null) {
				return new FlagsPage();
			} else {
				return new TypePage();
			}
		}
	}

	// ---------------------------------------------------------------------------
	// A page that lets the user choose the type of the property
	// ---------------------------------------------------------------------------

	class TypePage
		extends PrototypeWizardPage
		implements ActionListener
	{
		private static final long serialVersionUID = 7L;

		JComboBox<String> _typeCombo;

		@Override
		public void init() {
			vspace(10);
			add(I18N.Get("CreateProperty_1119_Choose_the_"), I18N.Get("CreateProperty_1120_type"), I18N.Get("CreateProperty_1121__of_the_property_")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$
			vspace();

			String[] types = { "Integer", "Short", "Long", "Byte", "Float", "Double", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
							   "Boolean", "String", "Color", "Font" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			_typeCombo = new JComboBox<>(types);
			_typeCombo.addActionListener(this);
			// Selecting the item fires actionPerformed, so _type starts as Double and Next is
			// enabled without user action.
			_typeCombo.setSelectedItem("Double"); //$NON-NLS-1$
			add(_typeCombo);

			vspace(20);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String typeName = (String) _typeCombo.getSelectedItem();
			String className;
			// Color and Font are AWT classes; every other listed name is a class in java.lang.
			if (typeName.equals("Color") || //$NON-NLS-1$
					typeName.equals("Font")) { //$NON-NLS-1$
				className = "java.awt."+typeName; //$NON-NLS-1$
			} else {
				className = "java.lang."+typeName; //$NON-NLS-1$
			}
			try {
				_type = Class.forName(className);
				// Next is enabled only when the class loads; if it fails, _type keeps its previous
				// value.
				setNextEnabled(true);
			} catch (ClassNotFoundException ee) {
			}
		}

		@Override
		public boolean leavePage() {
			// Replaces a value or export behavior added earlier, so the group keeps one behavior
			// for this property.
			if (_behavior != null) {
				getGroup().removeBehavior(_behavior);
			}
			_behavior = new IlvValueBehavior(_propertyName, (Class)_type);
			getGroup().addBehavior(_behavior);
			return true;
		}

		@Override
		public WizardPage getNextPage() {
			return new FlagsPage();
		}
	}

	// ---------------------------------------------------------------------------
	// The flags page asks you whether the property is hidden or bound.
	// ---------------------------------------------------------------------------

	class FlagsPage extends PrototypeWizardPage
		implements ItemListener
	{
		private static final long serialVersionUID = 7L;

		JCheckBox _hiddenButton;
		JCheckBox _boundButton;

		@Override
		public void init() {
			vspace();
			add(I18N.Get("CreateProperty_1137_You_can_mark_the_property_as_"), I18N.Get("CreateProperty_1138_hidden"), I18N.Get("CreateProperty_1139_,_which_means_that_the_property")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$
			add(I18N.Get("CreateProperty_1140_will_not_be_visible_to_users_of_the_prototype__Thi")); //$NON-NLS-1$
			add(I18N.Get("CreateProperty_1141_to_store_a_temporary_value_that_will_be_used_by_ot")); //$NON-NLS-1$

			vspace();
			_hiddenButton = new JCheckBox(I18N.Get("CreateProperty_1142_Mark_the_property_as_hidden")); //$NON-NLS-1$
			_hiddenButton.addItemListener(this);
			add(_hiddenButton);

			vspace(10);
			add(I18N.Get("CreateProperty_1143_The_property_can_be_"), I18N.Get("CreateProperty_1144_bound"), I18N.Get("CreateProperty_1145_,_which_means_that_an_event_will_be_fired")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$
			add(I18N.Get("CreateProperty_1146_each_time_the_property_is_set__A_bound_property_ca")); //$NON-NLS-1$
			add(I18N.Get("CreateProperty_1147_property_of_another_prototype_")); //$NON-NLS-1$

			vspace();
			_boundButton = new JCheckBox(I18N.Get("CreateProperty_1148_Mark_the_property_as_bound")); //$NON-NLS-1$
			_boundButton.addItemListener(this);
			add(_boundButton);

			vspace(20);

			setNextEnabled(true);
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			_hidden = _hiddenButton.isSelected();
			// Both flags are applied to the group on every change of either checkbox.
			getGroup().setPrivate(_propertyName, _hidden);

			_bound = _boundButton.isSelected();
			// An output behavior is added or removed only when the bound state differs from the
			// group's, so repeated events do not stack behaviors.
			if (_bound != getGroup().isOutput(_propertyName)) {
				if (_bound) {
					_outputBehavior = new IlvOutputBehavior(_propertyName);
					getGroup().addBehavior(_outputBehavior);
				} else {
					if (_outputBehavior!=null) {
						getGroup().removeBehavior(_outputBehavior);
					}
				}
			}
		}

		@Override
		public WizardPage getNextPage() {
			return new InitialValuePage();
		}
	}

	// ---------------------------------------------------------------------------
	// The initial value page lets you select an initial value for the new property.
	// ---------------------------------------------------------------------------

	class InitialValuePage extends PrototypeWizardPage {

		private static final long serialVersionUID = 7L;

		ValueTester _tester;

		@Override
		public void init() {
			vspace(10);
			add(I18N.Get("CreateProperty_1149_You_can_modify_the_"), I18N.Get("CreateProperty_1150_initial_value"), I18N.Get("CreateProperty_1151__of_the_property_")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$
			vspace(10);

			_tester = new ValueTester(this, this, getGroup(), _propertyName,
									  _linkedProperty != null);
			add(_tester);

			vspace(70);

			setNextEnabled(true);
		}

		@Override
		public boolean leavePage() {
			_value = _tester.getValue();
			// A null value records no initial value, and only a prototype group can hold initial
			// values.
			if (_value != null && getGroup() instanceof IlvPrototype) {
				((IlvPrototype)getGroup()).addInitialValue(_propertyName, _value);
			}
			return true;
		}

		@Override
		public WizardPage getNextPage() {
			return new DonePage();
		}

	}


	// ---------------------------------------------------------------------------
	// The done page is the last page. It gives the user the choice of either viewing
	// the current properties of the prototype, or not doing anything
	// and simply leaving the wizard.
	// ---------------------------------------------------------------------------

	class DonePage extends PrototypeWizardPage {
		private static final long serialVersionUID = 7L;

		@Override
		public void init() {
			vspace();
			add(I18N.Get("CreateProperty_1152_The_property_"), _propertyName, I18N.Get("CreateProperty_1153__can_now_be_added_to_your_prototype!")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$
			vspace();
			add(I18N.Get("CreateProperty_1154_Click___Finish___to_add_the_property_and_exit_the_")); //$NON-NLS-1$
			vspace();
			add(I18N.Get("CreateProperty_1155_Click___Next___to_view_the_current_properties_of_y")); //$NON-NLS-1$

			vspace(20);
			setNextEnabled(true);
			setFinishEnabled(true);
		}

		@Override
		public boolean leavePage() {
			// Passes the new property's name on to the wizard before moving to the properties
			// overview page.
			setProperty(_propertyName);
			return true;
		}

		@Override
		public String getNextPageName() {
			return "AddRemoveProperties"; //$NON-NLS-1$
		}

	}

}
