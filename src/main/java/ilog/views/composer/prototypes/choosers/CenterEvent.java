package ilog.views.composer.prototypes.choosers;

import java.util.EventObject;

/**
 * Event that holds information about a new center.
 */
public class CenterEvent
	extends EventObject {

	private static final long serialVersionUID = 7L;
	String _oldCenterX, _newCenterX;
	String _oldCenterY, _newCenterY;
	
	CenterEvent(Object source,
				String oldCenterX, String newCenterX,
				String oldCenterY, String newCenterY) {
		// The source is the chooser that changed its center.
		super(source);
		_oldCenterX = oldCenterX;
		_newCenterX = newCenterX;
		_oldCenterY = oldCenterY;
		_newCenterY = newCenterY;
	}

	/**
	 * Gets the old value of the X coordinate expression.
	 */
	public String getOldCenterX() {
		return _oldCenterX;
	}

	/**
	 * Gets the new value of the X coordinate expression.
	 */
	public String getNewCenterX() {
		return _newCenterX;
	}

	/**
	 * Gets the old value of the Y coordinate expression.
	 */
	public String getOldCenterY() {
		return _oldCenterY;
	}

	/**
	 * Gets the new value of the Y coordinate expression.
	 */
	public String getNewCenterY() {
		return _newCenterY;
	}

}
