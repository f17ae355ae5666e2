package ilog.views.composer.prototypes.choosers;

import java.util.EventObject;

/**
 * An event sent when an expression changes.
 */
public class ExpressionEvent
    extends EventObject {

	private static final long serialVersionUID = 7L;

	/**
	 * Null when the source had no expression before this change.
	 */
	String _oldExpression;

    /** 
     * The new expression.
     */
    String _newExpression;  
    

    boolean _valid;

    /**
     * Constructor.
     */
    ExpressionEvent(Object source, 
		    String oldExpression, String newExpression, boolean valid) {
	super(source);
	_oldExpression = oldExpression;
	_newExpression = newExpression;
	_valid = valid;
    }
    
    /**
     * Always marks the new expression valid, whatever its evaluation gave.
     */
    ExpressionEvent(Object source, String oldExpression, String newExpression) {
	this(source, oldExpression, newExpression, true);
    }

    /**
     * Get the old Expression .
     */
    public String getOldExpression() { 
	return _oldExpression;
    }
    
    /**
     * Get the new Expression.
     */
    public String getNewExpression() {
	return _newExpression;
    }

    /**
     * Returns true if the new expression is a valid expression.
     */
    public boolean isValid() {
	return _valid;
    }

}
