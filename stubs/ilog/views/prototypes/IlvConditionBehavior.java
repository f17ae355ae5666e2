/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvConditionBehavior, written from the
 * project's callers (ilog/views/composer). Gives the target one of two values depending on a condition expression; the stand-in keeps the parameters and evaluates no expressions.
 */
package ilog.views.prototypes;

public class IlvConditionBehavior extends IlvSingleBehavior {
    private String expression;
    private final String target;
    private String ifTrue;
    private String ifFalse;

    public IlvConditionBehavior(String name, String expression, String target, String ifTrue, String ifFalse) {
        super(name);
        this.expression = expression;
        this.target = target;
        this.ifTrue = ifTrue;
        this.ifFalse = ifFalse;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getTarget() {
        return target;
    }

    public String getIfTrue() {
        return ifTrue;
    }

    public void setIfTrue(String ifTrue) {
        this.ifTrue = ifTrue;
    }

    public String getIfFalse() {
        return ifFalse;
    }

    public void setIfFalse(String ifFalse) {
        this.ifFalse = ifFalse;
    }
}
