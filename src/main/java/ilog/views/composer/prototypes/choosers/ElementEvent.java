/*
 * Event given to ElementListener.elementSelected. It carries the chooser's top group, the
 * previously and newly selected elements, and an optional element array that stays null when the
 * four-argument constructor is used.
 */
package ilog.views.composer.prototypes.choosers;

import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;

import java.util.EventObject;

public class ElementEvent
extends EventObject
{
    private static final long serialVersionUID = 7L;

    IlvGroup _group;
    IlvGroupElement _oldElement;
    IlvGroupElement _newElement;

    /**
     * ElementChooser's fireElementSelected always passes null here.
     */
    IlvGroupElement[] _elements;

    ElementEvent(Object source,
	IlvGroup group,
	IlvGroupElement oldElement,
	IlvGroupElement newElement)
    {
	super(source);

	_group = group;
	_oldElement = oldElement;
	_newElement = newElement;
    }

    ElementEvent(Object source,
	IlvGroup group,
	IlvGroupElement oldElement,
	IlvGroupElement newElement,
	IlvGroupElement[] elements)
    {
	super(source);

	_group = group;
	_oldElement = oldElement;
	_newElement = newElement;
	_elements = elements;
    }

    public IlvGroup getGroup()
    {
	return _group;
    }

    public IlvGroupElement getOldElement()
    {
	return _oldElement;
    }

    public IlvGroupElement getNewElement()
    {
	return _newElement;
    }

    public IlvGroupElement[] getElements()
    {
	return _elements;
    }
}
