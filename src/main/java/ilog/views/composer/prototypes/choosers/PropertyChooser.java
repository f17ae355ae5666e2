/*
 * Lists the property names of a group element for selection and reports each change of the chosen
 * name to registered PropertyListener objects as a PropertyEvent. fillProperties rebuilds the list
 * from the element's names, filtered through the ChooserContext unless the show-all check box is
 * ticked, and may put a "New property..." entry first. Choosing that entry opens a PropertyBox on
 * the nearest enclosing prototype; once a property is created, the list is refilled and the new
 * name selected. _selectedProperty holds the current choice and is null when nothing or more than
 * one name is selected.
 */
package ilog.views.composer.prototypes.choosers;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvValueException;
import ilog.views.util.swing.SwingFactories;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Interface part of the Property Composer. Property list component.
 * <p/>
 * This class allows the selection of one of the properties of a <code>IlvGroupElement</code>.
 * New properties can be created with the "New property..." list entry.
 * Filtering depends on the <code>ChooserContext</code> associated with it.
 */
public class PropertyChooser extends Box implements ListSelectionListener, ActionListener {

	private static final long serialVersionUID = 7L;

	/**
	 * Decides which names are shown, whether the creation entry appears, and the expected property
	 * type.
	 */
	private ChooserContext _context;

	private IlvGroupElement _element;

	private JList<String> _propertyList;
	private JScrollPane _scroller;
	private JCheckBox _showAllButton;
	private ListSelectionModel _selectableModel;
	private ListSelectionModel _nonSelectableModel;
	private DefaultListModel<String> _properties;

	/**
	 * Single current choice, reported as the new property of each event.
	 */
	private String _selectedProperty;
	private boolean _multipleSelectionAllowed;
	private String _propertyName = "";
	private String _parameterName = "";
	private Class<?> _parameterType = Object.class;

	/**
	 * Label of the entry that starts property creation; valueChanged compares selections to it by
	 * text.
	 */
	private static final String _newPropertyLabel =
		I18N.Get("PropertyChooser_782_New_property___");

	/**
	 * Builds no children; the public constructors follow it with init.
	 */
	PropertyChooser(ChooserContext context) {
		super(SwingFactories.getBoxLayoutPageAxis());
		_context = context;
	}

	public PropertyChooser(ChooserContext context, IlvGroupElement element) {
		this(context);
		init(element);
	}

	public PropertyChooser(ChooserContext context, IlvGroupElement element, boolean multipleSelectionAllowed) {
		this(context);
		_multipleSelectionAllowed = multipleSelectionAllowed;
		init(element);
	}

	void init(IlvGroupElement element) {
		_element = element;

		_properties = new DefaultListModel<>();
		_propertyList = new JList<>(_properties);
		// With multiple selection, getProperties returns the selected names while getProperty
		// stays null.
		if (_multipleSelectionAllowed) {
			_propertyList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		else {
			_propertyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		_propertyList.addListSelectionListener(this);

		_scroller = new JScrollPane(_propertyList);
		add(_scroller);

		BoxUtils.vspace(this, 1);

		_showAllButton =
			new JCheckBox(I18N.Get("PropertyChooser_783_Show_all_properties"));
		_showAllButton.setFont(BoxUtils.plainFont);

		// the check box gets the height of a small "..." button
		JButton dots = new JButton(I18N.Get("PropertyChooser_p_325____"));
		dots.setMargin(new Insets(2, 2, 2, 2));
		_showAllButton.setPreferredSize(new Dimension(_showAllButton.getPreferredSize().width,
		                                              dots.getPreferredSize().height));
		_showAllButton.addActionListener(this);
		add(_showAllButton);
		BoxUtils.alignLeft(this);

		fillProperties();
	}

	public float getAlignmentX() {
		return 0.0f;
	}

	/**
	 * Called whenever the list selection changes.
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Two or more selected names count as no single choice, so listeners get null as the new
		// property.
		if (_propertyList.getSelectedValuesList().size() > 1) {
			setProperty(null, _propertyList);
			return;
		}

		String property = _propertyList.getSelectedValue();
		// Selecting the creation entry first drops the current choice, then opens the creation
		// dialog.
		if (property != null && property.equals(_newPropertyLabel)) {
			setProperty(null);
			newProperty();
		}
		else {
			setProperty(property, _propertyList);
		}
	}

	/**
	 * Callback for the "Show all properties" check box.
	 */
	public void actionPerformed(ActionEvent e) {
		// keep track of the selected property
		String property = _propertyList.getSelectedValue();
		// Refilling empties the model and so clears the selection; the remembered name is
		// reselected only if it is still listed.
		fillProperties();
		if (property != null)
			_propertyList.setSelectedValue(property, true);
	}

	public String getProperty() {
		return _selectedProperty;

	}

	/**
	 * Copies the selected names in list order; the array is empty when nothing is selected.
	 */
	public String[] getProperties() {
		List<String> values = _propertyList.getSelectedValuesList();
		String[] properties = new String[values.size()];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = values.get(i);
		}
		return properties;
	}

	public void setProperties(String[] properties) {
		int[] indices = new int[properties.length];
		for (int i = 0; i < properties.length; i++) {
			// A name missing from the model gives index -1.
			indices[i] = _properties.indexOf(properties[i]);
		}
		_propertyList.setSelectedIndices(indices);
	}

	public void setProperty(String property) {
		setProperty(property, null);
	}

	private void setProperty(String property, Object source) {
		// Returns without notifying when the name is unchanged, two nulls counting as unchanged.
		if ((property == null && _selectedProperty == null) ||
			(property != null && _selectedProperty != null && property.equals(_selectedProperty)))
			return;

		// Calls from outside the list sync its selection; calls from valueChanged skip this, since
		// the list already shows the choice.
		if (source != _propertyList) {
			if (property != null) {
				_propertyList.setSelectedValue(property, true);
			}
			else {
				_propertyList.clearSelection();
			}
		}

		// The old value is read after the list sync, because that sync can itself run valueChanged
		// and update the field.
		String oldProperty = _selectedProperty;
		_selectedProperty = property;
		firePropertySelected(oldProperty, property);
	}

	private Vector<PropertyListener> _listeners = new Vector<>();

	public void addPropertyListener(PropertyListener listener) {
		_listeners.addElement(listener);
	}

	public void removePropertyListener(PropertyListener listener) {
		_listeners.removeElement(listener);
	}

	/**
	 * Listeners are called in registration order on the calling thread, each with the same event.
	 */
	private void firePropertySelected(String oldProperty, String newProperty) {
		PropertyEvent event = new PropertyEvent(this, oldProperty, newProperty);
		for (int i = 0; i < _listeners.size(); i++) {
			PropertyListener cl = _listeners.elementAt(i);
			cl.propertySelected(event);
		}
	}

	public IlvGroupElement getElement() {
		return _element;
	}

	/**
	 * Replacing the element refills the list at once; the current choice is not reset here.
	 */
	public void setElement(IlvGroupElement element) {
		_element = element;
		fillProperties();
	}

	/**
	 * Fills the property list.
	 */
	protected void fillProperties() {
		_properties.removeAllElements();
		// The entry appears for a prototype when isNewPropertyAllowed agrees, or for any element
		// when isNewPropertyAllowedForElement does, and always comes before the sorted names.
		if ((_element instanceof IlvPrototype &&
			 _context.isNewPropertyAllowed(this))
			|| _context.isNewPropertyAllowedForElement(this))
			_properties.addElement(_newPropertyLabel);
		if (_element != null) {
			try {
				String[] properties = _element.getValueNames(false);
				Arrays.sort(properties);
				Class<?> type = _context.getPropertyType(this);
				boolean showAll = _showAllButton.isSelected();
				for (int i = 0; i < properties.length; i++) {
					String property = properties[i];
					// Names with the internal prefix are always hidden; any other name shows if
					// show-all is ticked, or if the context accepts it and it matches the
					// context's type, where a null type matches every name.
					if (!property.startsWith(_context.getInternalPropertyPrefix()) &&
						(showAll || (_context.acceptProperty(this, property) &&
							(type == null || GroupUtils.isPropertyOfType(_element, property, type))))) {
						_properties.addElement(property);
					}
				}
			}
			catch (IlvValueException ex) {
			}
		}
	}

	/**
	 * Forces to re-fill the property list.
	 */
	public void updateProperties() {
		fillProperties();
	}

	private void newProperty() {
		// The property is created on the nearest prototype at or above the element.
		IlvGroup group = getPrototype(_element);
		PropertyBox propertyBox = new PropertyBox(_context, this, group);
		// On success the list is refilled so the new name appears, and it is then selected by the
		// name the PropertyBox reports.
		if (propertyBox.newProperty()) {
			fillProperties();
			setProperty(propertyBox.getName());
		}
	}

	private IlvPrototype getPrototype(IlvGroupElement current) {
		// Walks parent links upward; returns null when no ancestor is a prototype.
		while (current != null && !(current instanceof IlvPrototype)) {
			current = current.getParent();
		}
		return (IlvPrototype)current;
	}

}
