package ilog.views.composer.prototypes.choosers;

import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeLibrary;

import java.util.EventObject;

/**
 * An event sent by prototype choosers.
 * <P>
 * When selecting a new prototype or library from a prototype chooser, a
 * <code>PrototypeEvent</code> with old and new prototype or library is sent to
 * all registered {@link PrototypeListener PrototypeListener}s.
 */
public class PrototypeEvent extends EventObject {

    /**
     * Immutable record of one selection change; the prototype and library pairs are independent
     * and either side may be null.
     */
    private static final long serialVersionUID = 7L;
    IlvPrototype _oldPrototype;
    IlvPrototype _newPrototype;
    IlvPrototypeLibrary _oldLibrary;
    IlvPrototypeLibrary _newLibrary;

    /**
     * Built only inside this package, so only the choosers here send this event.
     */
    PrototypeEvent(Object source, IlvPrototype oldPrototype,
		   IlvPrototype newPrototype,
		   IlvPrototypeLibrary oldLibrary,
		   IlvPrototypeLibrary newLibrary) {
	super(source);
	_oldPrototype = oldPrototype;
	_newPrototype = newPrototype;
	_oldLibrary = oldLibrary;
	_newLibrary = newLibrary;
    }

    /**
     * Returns the previous selected prototype.
     * @return The previously selected prototype or <code>null</code> if no
     * prototype was selected.
     */
    public IlvPrototype getOldPrototype() {
	return _oldPrototype;	
    }

    /**
     * Returns the newly selected prototype.
     * @return The newly selected prototype or <code>null</code> to unselect.
     */
    public IlvPrototype getNewPrototype() {
	return _newPrototype;	
    }

    /**Returns the previously selected library.
     * @return The previously selected library or <code>null</code> if no
     * library was selected.
     */
    public IlvPrototypeLibrary getOldLibrary() {
	return _oldLibrary;	
    }

    /**Returns the new selected library.
     * @return The newly selected library, <code>null</code> to unselect.
     */
    public IlvPrototypeLibrary getNewLibrary() {
	return _newLibrary;	
    }
}
