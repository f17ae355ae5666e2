/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvExpressionBehavior, written from the
 * project's callers (ilog/views/composer). A value computed from an expression over the group. The stand-in evaluates only the simplest expressions: a number, a quoted string, or the name of a value of the group.
 */
package ilog.views.prototypes;

public class IlvExpressionBehavior extends IlvSingleBehavior {
    private String expression;

    public IlvExpressionBehavior(String name, String expression) {
        super(name);
        this.expression = expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    @Override
    public boolean isOutput() {
        return true;
    }

    /** The value of the expression in group. */
    @Override
    public Object get(IlvGroup group, String valueName) throws IlvValueException {
        String e = expression == null ? "" : expression.trim();
        if (e.length() >= 2 && e.startsWith("\"") && e.endsWith("\"")) {
            return e.substring(1, e.length() - 1);
        }
        try {
            return Double.valueOf(e);
        } catch (NumberFormatException notANumber) {
            if (group == null || e.equals(getName())) {
                throw new IlvValueException("Cannot evaluate " + e);
            }
            return group.get(e);
        }
    }
}
