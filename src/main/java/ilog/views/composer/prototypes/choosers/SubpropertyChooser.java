package ilog.views.composer.prototypes.choosers;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.util.swing.SwingFactories;

import java.util.Vector;

import javax.swing.Box;

/**
 * A component to browse and select subproperties of a group or group element.
 * <p>The subproperty chooser consists of an element chooser and a property chooser.
 * You can set the element to select by calling {@link #setElement setElement()}.
 * For each element, the property chooser displays the set of available properties.
 * You can limit the property selection to simple properties by specifying
 * <code>acceptSubproperties=false</code> at construction time.
 * <p>The selected subproperty is simply a selected property in the property chooser.
 * To be notified when the selected property changes, use {@link #addPropertyListener
 * <code>addPropertyListener()</code>}
 * @see #setElement
 * @see #setProperty
 * @see #getProperty
 */
public class SubpropertyChooser extends Box
    implements ElementListener,
               PropertyListener {

    private static final long serialVersionUID = 7L;
    private ChooserContext _context;
    private IlvGroup 	 _group;
    private ElementChooser _elementChooser;
    private PropertyChooser _propertyChooser;
    private String         _selectedProperty;
    private boolean        _acceptSubproperties;
    private boolean        _multipleSelectionAllowed;

    /**Construct a subproperty chooser for a group.
     * @param context  The chooser context.
     * @param group The group with the properties.
     * @param acceptSubproperties If <code>true</code>, a chooser for the
     * elements of <code>group</code> is added and the user can select properties from any element in the group.
     * If <code>false</code>, no element chooser is added and the user can only select
     * properties of <code>group</code>.
     */
    public SubpropertyChooser(ChooserContext context,
			      IlvGroup        group,
			      boolean         acceptSubproperties) {
	this(context);
	_acceptSubproperties = acceptSubproperties;
	init(group);
    }

    /**Construct a subproperty chooser for a group.
     * @param context  The chooser context.
     * @param group The group with the properties.
     * @param acceptSubproperties If <code>true</code>, a chooser for the
     * elements of <code>group</code> is added and the user can select properties from any element in the group.
     * If <code>false</code>, no element chooser is added and the user can only select
     * properties of <code>group</code>.
     * @param multipleSelectionAllowed If <code>true</code>, multiple selection is allowed
     * in the property chooser.
     */
    public SubpropertyChooser(ChooserContext context,
			      IlvGroup        group,
			      boolean         acceptSubproperties,
			      boolean         multipleSelectionAllowed) {
	this(context);
	_acceptSubproperties = acceptSubproperties;
	_multipleSelectionAllowed = multipleSelectionAllowed;
	init(group);
    }

    /**Construct a subproperty chooser for a group.
     * @param context  The chooser context.
     * @param group The group with the properties.
     */
    public SubpropertyChooser(ChooserContext context,
			      IlvGroup        group) {
	this(context, group, true);
    }

    SubpropertyChooser(ChooserContext context) {
	super(SwingFactories.getBoxLayoutLineAxis());
	_context = context;
    }
    /**
     * Sets the group and builds the child components; the constructors call this after they set
     * the selection flags.
     */
    void init(IlvGroup group) {
	_group = group;
	build();
    }

    private void build() {
	if (_acceptSubproperties) {
	    // Choosers are created once and kept, so build() can run again after removeAll() without
	    // losing their state.
	    if (_elementChooser == null) {
		_elementChooser = new ElementChooser(_context, _group);
	    }
	    // A rebuild adds this chooser as a listener again, so toggling acceptSubproperties can
	    // register it more than once and deliver duplicate events.
	    _elementChooser.addElementListener(this);
	    Box vbox = BoxUtils.vbox();
	    BoxUtils.add(vbox, ilog.views.composer.prototypes.I18N.Get("SubpropertyChooser_801_Elements_")); //$NON-NLS-1$
	    vbox.add(_elementChooser);
	    BoxUtils.alignLeft(vbox);
	    add(vbox);
	    BoxUtils.hspace(this, 1);
	}
	if (_propertyChooser == null) {
	    _propertyChooser =
		new PropertyChooser(_context, _group, _multipleSelectionAllowed);
	}
	_propertyChooser.addPropertyListener(this);
	Box vbox = BoxUtils.vbox();
	BoxUtils.add(vbox, ilog.views.composer.prototypes.I18N.Get("SubpropertyChooser_802_Properties_")); //$NON-NLS-1$
	vbox.add(_propertyChooser);
	BoxUtils.alignLeft(vbox);
	add(vbox);
    }

    /**
     * Tests whether this subproperty chooser accepts subproperty selection.
     * @return <code>true</code> if subproperty selection is allowed,
     * <code>false</code> otherwise.
     */
    public boolean acceptSubproperties() {
	return _acceptSubproperties;
    }
    /**
     * Sets whether this subproperty chooser should accepts subproperty selection.
     * @param accept <code>true</code> to allow subproperty selection,
     * <code>false</code> to restrict the selection to simple properties.
     */
    public void acceptSubproperties(boolean accept) {
	// Returns early when the value is unchanged; otherwise all children are removed and the layout
	// is rebuilt.
	if (accept == _acceptSubproperties) return;
	_acceptSubproperties = accept;
	removeAll();
	build();
    }

    // Element selected.
    public void elementSelected(ElementEvent e) {
	_propertyChooser.setElement(_elementChooser.getElement());
	// A new element makes the old property selection meaningless, so it is cleared.
	_propertyChooser.setProperty(null);
    }
    
    // Property selected.
    public void propertySelected(PropertyEvent e) {
	String property = _propertyChooser.getProperty();
	if (property == null) {
	    setProperty(null);
	} else {
	    // The full name is the element path with the property appended, e.g. path "figure." plus
	    // "point1" gives "figure.point1"; the path from getPath is expected to end with the
	    // separator.
	    setProperty(_elementChooser == null ? property :
			GroupUtils.getPath(_group,
						_elementChooser.getElement(),
						true) +
			property);
	}
    }

    public float getAlignmentX() {
	return 0.0f;
    }

    /**Get the selected property.
     * @return The name of the selected property, or <code>null</code> if no
     * property is selected.
     */
    public String getProperty() {
	return _selectedProperty;
    }

    /**Select a property in this chooser.
     * If the property is available, it will become selected.
     * @param property The subproperty name. This can either be a simple property
     * or a complex subproperty (e.g. <code>"figure.point1"</code>).
     */
    public void setProperty(String property) {
	if ((property == null && _selectedProperty == null) ||
	    (property != null && _selectedProperty != null &&
	     property.equals(_selectedProperty)))
	    return;
	if (property != null) {
	    IlvGroupElement element =
		GroupUtils.getElement(_group, property, true);
	    if (element == null) {
		// A property that names no subelement belongs to the group itself.
		element = _group;
	    }
	    // Both this line and propertySelected use _elementChooser, which exists only when
	    // subproperties are accepted.
	    if (_elementChooser != null) {
		_elementChooser.setElement(element);
	    }
	    _propertyChooser.setProperty(GroupUtils.getProperty(_group, property));
	} else {
	    _propertyChooser.setProperty(null);
	}
	String oldProperty = _selectedProperty;
	_selectedProperty = property;
	firePropertySelected(oldProperty, property);
    }

    /**Select an element in the underlying element chooser.
     * @param element The element to select.
     */
    public void setElement(IlvGroupElement element) {
	_elementChooser.setElement(element);
    }

    /**Return the currently selected element.
     * @return The selected element.
     */
    public IlvGroupElement getElement() {
	return _elementChooser.getElement();
    }
    /**Update the subproperties of the selected element.
     */
    public void updateProperties() {
	_propertyChooser.updateProperties();
    }

    /**Get the property names available for the selected element.
     * @return The array of property names available for the selected group.
     */
    public String[] getProperties() {
	if (getElement() == null) return new String[] {};
	String[] properties = _propertyChooser.getProperties();
	String path = GroupUtils.getPath(_group, getElement(), true);
	for (int i = 0; i < properties.length; i++) {
	    // Changes the returned array in place, adding the element path to each name.
	    properties[i] = path + properties[i];
	}
	return properties;
    } 

    /* Property listener notification */

    // PropertyListener list.
    private Vector<PropertyListener> _listeners =
	new Vector<PropertyListener>();
    /**Registers a property listener to receive property events from this chooser.
     * @param listener The property listener to add.
     */
    public void addPropertyListener(PropertyListener listener) { 
	_listeners.addElement(listener);
    }

    /**Unregisters a property listener.
     * @param listener
     * The property listener to be removed.
     */
    public void removePropertyListener(PropertyListener listener) {
	_listeners.removeElement(listener);
    }

    // Fire a new PropertyEvent to all registered listeners.
    private void firePropertySelected(String oldProperty, 
				      String newProperty) {
	PropertyEvent event = new PropertyEvent(this, 
					      oldProperty,
					      newProperty);
	for (int i = 0; i < _listeners.size(); i++) {
	    (_listeners.elementAt(i)).propertySelected(event);
	}	
    }
}
