package ilog.views.composer.prototypes.choosers;

import java.util.EventObject;

/**
 * An event fired by a property selector (such as
 * <code>PropertyChooser</code>), when the selection changes.
 * The old (previous) property name can be acquired with the <code>getOldProperty()</code> method,
 * the new property name with <code>getNewProperty()</code> method.
 * @see PropertyChooser
 * @see PropertyListener
 */
public class PropertyEvent extends EventObject {

private static final long serialVersionUID = 7L;


	String _oldProperty;
	String _newProperty;

	/**
	 * Either name may be null when the selection is cleared or nothing was selected before.
	 */
	PropertyEvent(Object source, String oldProperty, String newProperty) {
		super(source);
		_oldProperty = oldProperty;
		_newProperty = newProperty;
	}

	public String getOldProperty() {
		return _oldProperty;
	}

	public String getNewProperty() {
		return _newProperty;
	}
}
