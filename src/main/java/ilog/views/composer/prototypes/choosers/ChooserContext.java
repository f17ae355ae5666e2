package ilog.views.composer.prototypes.choosers;

import ilog.views.prototypes.IlvGroupElement;

import java.awt.Component;

/**
 * Context for a chooser.
 * Some of the chooser methods require some information
 * that is not available in the chooser itself, such
 * as the list of elements that can be chosen. Such
 * information is obtained from a chooser context
 * that should be implemented by the application.
 */
public interface ChooserContext {

	/**
	 * Gets the property name of a chooser,
	 * or <code>null</code> if there is no associated
	 * property.
	 */
	public String getPropertyName(Component chooser);

	/**
	 * Gets the parameter name of a chooser, or
	 * <code>null</code> if the chooser is not in the
	 * context of a function or transform.
	 */
	public String getParameterName(Component chooser);

	/**
	 * Gets the type of a property chosen in a chooser,
	 * or <code>null</code> if the type is not known.
	 */
	public Class<?> getPropertyType(Component chooser);

	/**
	 * Gets the default value of a chooser if no value
	 * has yet been chosen. Returns <code>null</code>
	 * if there is no such value or it is not known.
	 */
	public Object getDefaultValue(Component chooser);	

	/**
	 * Gets the list of possible choice for a chooser.
	 */
	public String[] getChoices(Component chooser);

	/**
	 * Whether an element can be chosen in a chooser.
	 */
	public boolean acceptElement(Component chooser, IlvGroupElement element);

	/**
	 * Whether a property can be chosen in a chooser.
	 */
	public boolean acceptProperty(Component chooser, String property);

	/**
	 * Whether a new property can be created in a chooser.
	 */
	public boolean isNewPropertyAllowed(Component chooser);

	/**
	 * Whether a new expression that references a new element can be created
	 * in a chooser. Used for expression choosers in which
	 * the user is allowed to specify a property in an undefined element.
	 */
	public boolean isNewPropertyAllowedForElement(Component chooser);

	/**
	 * Gets the prefix for an internal property.
	 */
	public String getInternalPropertyPrefix();

}
