package ilog.views.composer.prototypes.choosers;

import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.prototypes.IlvExpressionBehavior;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvValueConverter;
import ilog.views.prototypes.IlvValueException;

/**
 * Evaluates an expression in the context of a group.
 */
public class ExpressionEvaluator extends IlvExpressionBehavior {

	private static final long serialVersionUID = 7L;
	IlvGroup _group;

    /**
     * Constructs a new expression behavior.
     */
    public ExpressionEvaluator(IlvGroup group) {
	// Starts with an empty expression. Each eval call installs the string it evaluates.
	super("", null);
	_group = group;
    }

    /**
     * Sets the group for which expressions are evaluated.
     */
    void setGroup(IlvGroup group) {
	_group = group;
    }

    /**
     * Computes this behavior's value and turns it into a string.
     */
    public String eval(String s) throws IlvValueException {
	// Returns null only when the converted value is null. Uninitialized input yields "".
	Object v = eval(s, String.class);
	if (v == null)
	    return null;
	else
	    return v.toString();
    }

    /**
     * Computes this behavior's value.
     */
    public Object eval(String s, Class<?> type) throws IlvValueException {
	// Uninitialized text and a null value both evaluate to "" instead of failing. Only
	// Object.class skips conversion.
	if (GroupUtils.isInitialized(s)) {
	    setExpression(s);
	    Object v = get(_group, null);
	    if (v == null)
		return "";
	    else if (type == Object.class)
		return v;
	    else
		return IlvValueConverter.convert(v, type);
	} else
	    return "";
    }

    private static ExpressionEvaluator _singleton;

    /** 
     *  Evaluates an expression in the context of the given group.
     *  This method uses an ExpressionEvaluator singleton,
     *  so it is not suitable for multi-threaded usage.
     */
    public static String eval(String s, IlvGroup group) 
	throws IlvValueException {
	// One shared evaluator; its group is replaced on every call, so concurrent calls would
	// evaluate against the wrong group.
	if (_singleton == null)
	    _singleton = new ExpressionEvaluator(group);
	else
	    _singleton.setGroup(group);
	return _singleton.eval(s);
    }

}
