/*
 * Builds the form and dialog flow for creating one new property on a group. The form has a name
 * field, a combo of ten fixed value type names, and a value editor that is rebuilt whenever the
 * type changes. newProperty prefills the form from the chooser context through setProperty, shows
 * a ChooserDialog, and on OK calls addProperty, which validates the name and adds a typed value
 * behavior to the group. The initial value lives in _initialValue; it is set when a type is chosen
 * and refreshed by propertyChange as the user edits, so addProperty and getValue see the latest
 * value. init must run before the other methods, since it creates the three input fields.
 */
package ilog.views.composer.prototypes.choosers;

import ilog.views.IlvUtil;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.PropertyEditorComponent;
import ilog.views.composer.prototypes.WTextField;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvValueBehavior;
import ilog.views.prototypes.IlvValueConverter;
import ilog.views.prototypes.IlvValueException;
import ilog.views.util.beans.IlvPropertyEditorManager;
import ilog.views.util.swing.SwingFactories;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Interface part of the Property Composer.
 * Utilities to create a box for acquiring a new property
 * This class is mainly an utility class for the prototype editor,
 * not so usefull in other contexts.
 */
public class PropertyBox extends JPanel
	implements ActionListener, PropertyChangeListener {

	private static final long serialVersionUID = 7L;
	
	/**
	 * Supplies the suggested name, type and default value; every query passes _chooser as the
	 * asking component.
	 */
	private ChooserContext _context;
	private Component _chooser;
	private IlvGroup _group;

	private JTextField _nameField;
	private JComboBox<String> _typeCombo;
	private PropertyEditorComponent _valueEditor;
	/**
	 * Value the new property receives; it stays null until a type selection yields a value.
	 */
	private Object _initialValue;

	/**
	 * Created on the first newProperty call and reused by later calls on the same box.
	 */
	private ChooserDialog _dialog;

	/**
	 * Leaves the form unbuilt; a caller using this constructor must call init before setProperty,
	 * newProperty or addProperty.
	 */
	PropertyBox(ChooserContext context, Component chooser) {
		setLayout(new BoxLayout(this, SwingFactories.getBoxLayoutPageAxis()));
		_context = context;
		_chooser = chooser;
	}

	public PropertyBox(ChooserContext context, Component chooser, IlvGroup group) {
		this(context, chooser);
		init();
		setGroup(group);
	}

	/**
	 * Acquires a new property.
	 * @return <code>true</code> if a new property has been created.
	 */
	public boolean newProperty() {
		// Refills name and type on every call, so a reused box starts from the context's current
		// suggestion, not from what was typed last time.
		setProperty();
		if (_dialog == null) {
			String message[] = {I18N.Get("PropertyBox_756_Enter_the_name,_type_and_initial_value"),
			                    I18N.Get("PropertyBox_757_of_the_new_property_")};
			_dialog =
				new ChooserDialog(_chooser,
						  this,
						  I18N.Get("PropertyBox_758_Create_New_Property"),
						  message);
		}
		// Selecting the whole prefilled name lets the user overwrite it by typing.
		_nameField.setSelectionStart(0);
		_nameField.setSelectionEnd(_nameField.getText().length());
		_nameField.requestFocus();
		_dialog.setVisible(true);
		// isOK is read right after setVisible returns; false means the dialog was not confirmed
		// and nothing is added.
		if (_dialog.isOK()) {
			return addProperty();
		}
		return false;
	}

	public void setGroup(IlvGroup group) {
		_group = group;
	}

	public IlvGroup getGroup() {
		return _group;
	}

	void init() {
		_nameField = new WTextField();
		Box hbox = BoxUtils.hbox();
		// The invisible 30-pixel-high strut gives each row the same minimum height, whatever its
		// editor prefers.
		hbox.add(Box.createRigidArea(new Dimension(0, 30)));
		JLabel label = new JLabel(I18N.Get("PropertyBox_759_Name_"));
		// A fixed 100-pixel label width lines the three editors up in one column.
		label.setPreferredSize(new Dimension(100, 20));
		BoxUtils.addLabel(hbox, label);

		_nameField.setAlignmentX(0.5f);
		hbox.add(_nameField);
		add(hbox);
		BoxUtils.vspace(this,1);

		// -- Type
		String type[] = new String[] {
			"java.lang.Integer",
			"java.lang.Short",
			"java.lang.Long",
			"java.lang.Byte",
			"java.lang.Float",
			"java.lang.Double",
			"java.lang.Boolean",
			"java.lang.String",
			"java.awt.Color",
			"java.awt.Font"
		};
		_typeCombo = new JComboBox<>(type);

		hbox = BoxUtils.hbox();
		hbox.add(Box.createRigidArea(new Dimension(0, 30)));
		label = new JLabel(I18N.Get("PropertyBox_770_Type_"));
		label.setPreferredSize(new Dimension(100, 20));
		BoxUtils.addLabel(hbox, label);

		_typeCombo.setAlignmentX(0.5f);
		hbox.add(_typeCombo);
		add(hbox);
		BoxUtils.vspace(this,1);

		// -- Value
		_valueEditor = new PropertyEditorComponent();
		hbox = BoxUtils.hbox();
		hbox.add(Box.createRigidArea(new Dimension(0, 30)));
		label = new JLabel(I18N.Get("PropertyBox_771_Value_"));
		label.setPreferredSize(new Dimension(100, 20));
		BoxUtils.addLabel(hbox, label);

		_valueEditor.setAlignmentX(0.5f);
		hbox.add(_valueEditor);
		add(hbox);

		// The listener is added before selecting index 0, so that this selection already runs
		// actionPerformed and builds the first value editor and initial value.
		_typeCombo.addActionListener(this);
		_typeCombo.setSelectedIndex(0);
	}

	public void setProperty() {
		// The suggested name is the property name followed by the parameter name with its first
		// letter upper-cased: property "fill" and parameter "color" give "fillColor", and a null
		// property name gives just "Color".
		String s = _context.getPropertyName(_chooser);
		if (s == null)
			s = "";
		String pname = _context.getParameterName(_chooser);
		if (pname.length() > 0)
			pname = Character.toUpperCase(pname.charAt(0)) +
				pname.substring(1);
		s += pname;
		_nameField.setText(s);
		Class<?> type = _context.getPropertyType(_chooser);
		// An Object type names no concrete choice, so Double is offered instead.
		if (type == Object.class)
			type = Double.class;
		// Selecting the type name fires actionPerformed, which rebuilds the value editor and
		// resets the initial value for that type.
		_typeCombo.setSelectedItem(type.getName());
	}

	public boolean addProperty() {
		// Each check below shows an error dialog and returns false without touching the group.
		String s = _nameField.getText().trim();
		if (s.equals("")) {
			String errmsg[] = {I18N.Get("PropertyBox_772_You_must_specify_a_name_for_the_property_")};
			JOptionPane.showMessageDialog(this,
						      errmsg,
						      I18N.Get("PropertyBox_773_Error"),
						      JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// A name such as "a.b" fails here, while "ab" passes.
		if (s.indexOf('.') >= 0) {
			String errmsg[] = {I18N.Get("PropertyBox_774_Property_names_cannot_contain_dots_"),
			                   I18N.Get("PropertyBox_775_please_choose_another_name")};
			JOptionPane.showMessageDialog(this,
						      errmsg,
						      I18N.Get("PropertyBox_776_Error"),
						      JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// If listing the existing names throws, the duplicate check is skipped and creation goes
		// on.
		try {
			String props[] = _group.getValueNames(false);
			for (int i = 0; i < props.length; i++) {
				if (props[i].equals(s)) {
					String errmsg[] = {I18N.Get("PropertyBox_777_This_property_already_exists_"),
					                   I18N.Get("PropertyBox_778_please_choose_another_name")};
					JOptionPane.showMessageDialog(this,
								      errmsg,
								      I18N.Get("PropertyBox_779_Error"),
								      JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		catch (Exception e) {
		}

		// The behavior is created under the validated name and typed from the combo's class name
		// before it is added to the group.
		IlvValueBehavior vb = new IlvValueBehavior(s, null);

		vb.setType((String)_typeCombo.getSelectedItem());

		// If setting the initial value then fails, the behavior added here stays in the group
		// although false is returned.
		_group.addBehavior(vb);
		if (_initialValue != null) {
			try {
				_group.set(s, _initialValue);
				// Prototypes also record the value as the name's initial value, beyond setting its
				// current value.
				if (_group instanceof IlvPrototype)
					((IlvPrototype)_group).addInitialValue(s, _initialValue);
			}
			catch (IlvValueException ex) {
				String errmsg[] = {I18N.Get("PropertyBox_780_The_initial_value_of_the_property_could_not_be_set"),
				                   ex.toString()};
				JOptionPane.showMessageDialog(this,
							      errmsg,
							      I18N.Get("PropertyBox_781_Error"),
							      JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		return true;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == _typeCombo) {
			String typeName = (String)_typeCombo.getSelectedItem();
			if (typeName != null) {
				try {
					// For wrapper types the editor is looked up for the primitive type:
					// "java.lang.Integer" gives vtype Integer and editor type int, while Color,
					// Font and String are looked up as they are.
					Class<?> vtype = Class.forName(typeName);
					Class<?> type  = vtype;
					if (type == Boolean.class)
						type = Boolean.TYPE;
					else if (type == Byte.class)
						type = Byte.TYPE;
					else if (type == Character.class)
						type = Character.TYPE;
					else if (type == Short.class)
						type = Short.TYPE;
					else if (type == Integer.class)
						type = Integer.TYPE;
					else if (type == Long.class)
						type = Long.TYPE;
					else if (type == Float.class)
						type = Float.TYPE;
					else if (type == Double.class)
						type = Double.TYPE;

					PropertyEditor editor =
						IlvPropertyEditorManager.findEditor(type);
					// Without an editor for the type, the String editor is used.
					if (editor == null)
						editor =
							IlvPropertyEditorManager.findEditor(String.class);
					// This box hears the editor's changes through propertyChange, which keeps
					// _initialValue current.
					editor.addPropertyChangeListener(this);
					// Values are tried in order: the context's default, then createValue's
					// zero-like value, then a byte zero; a value of another class is converted, so
					// a Double default for the Integer type goes through IlvValueConverter.
					Object v =
						_context.getDefaultValue(_chooser);
					if (v == null)
						v = createValue(vtype);
					if (v == null)
						v = new Byte((byte)0);
					if (!vtype.isAssignableFrom(v.getClass())) {
						try {
							v = IlvValueConverter.convert(v, vtype);
						}
						catch (IlvValueException ex) {
							// A failed conversion leaves the new editor without a value and
							// _initialValue as it was.
							v = null;
						}
					}
					if (v != null) {
						editor.setValue(v);
						_initialValue = v;
					}
					// The new editor gets a frame found from the chooser; validate and repaint
					// then lay out the replaced editor.
					_valueEditor.setEditor(editor, IlvUtil.GetFrame(_chooser));
					validate();
					repaint();
				}
				catch (Exception ex) {
					// do niente
				}
			}
		}
	}

	public void propertyChange(PropertyChangeEvent e) {
		// The editor's current value is read instead of the event's; while no editor is set,
		// nothing changes.
		if (_valueEditor != null) {
			if (_valueEditor.getEditor() != null)
				_initialValue = _valueEditor.getEditor().getValue();
		}
	}

	/**
	 * Returns a zero, false, empty, black or plain 12-point Dialog value for each combo type, and
	 * null for any other class.
	 */
	private Object createValue(Class<?> typeClass) {
		if (typeClass == Integer.class)
			return new Integer(0);
		if (typeClass == Short.class)
			return new Short((short)0);
		if (typeClass == Long.class)
			return new Long(0);
		if (typeClass == Byte.class)
			return new Byte((byte)0);
		if (typeClass == Float.class)
			return new Float(0);
		if (typeClass == Double.class)
			return new Double(0);
		if (typeClass == Boolean.class)
			return new Boolean(false);
		if (typeClass == String.class)
			return "";
		if (typeClass == Color.class)
			return Color.black;
		if (typeClass == Font.class)
			return new Font("Dialog", Font.PLAIN, 12);
		return null;
	}


	public JTextField getNameField() {
		return _nameField;
	}

	/**
	 * Overrides Component.getName to return the trimmed name field text; PropertyChooser selects
	 * the newly created property by this name.
	 */
	public String getName() {
		return _nameField.getText().trim();
	}

	/**
	 * Returns null when nothing is selected or the class cannot be loaded.
	 */
	public Class<?> getType() {
		String typeName = (String)_typeCombo.getSelectedItem();
		if (typeName != null) {
			try {
				return Class.forName(typeName);
			}
			catch (ClassNotFoundException e) {
			}
		}
		return null;
	}

	/**
	 * Holds the last value from type selection or editing, even when the dialog was not confirmed.
	 */
	public Object getValue() {
		return _initialValue;
	}
}
