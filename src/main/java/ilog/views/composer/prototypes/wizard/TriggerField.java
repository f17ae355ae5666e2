/*
 * Keeps the wizard page's trigger expression in step with an editable expression field. It shows
 * the page's stored trigger expression, or the page's property name for this field when none is
 * stored. Each edit is written back to the page.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.choosers.ExpressionEvent;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.composer.prototypes.choosers.ExpressionListener;

class TriggerField extends ExpressionField
{
    private static final long serialVersionUID = 7L;

    PrototypeWizardPage _page;
    
    public TriggerField(PrototypeWizardPage page,
                        String[] choices) {
        super(page, page.getGroup(), choices);
        _page = page;
        addExpressionListener(new ExpressionListener() {
                public void expressionChanged(ExpressionEvent e) {
                    String expr = TriggerField.this.getExpression();
                    // If the text, ignoring surrounding spaces, is just the property name, null is
                    // stored instead, so the page sees no explicit trigger. This is the same value
                    // the constructor falls back to.
                    if (expr != null &&
                        expr.trim().equals(_page.getPropertyName(TriggerField.this)))
                        expr = null;
                    _page.setTriggerExpression(expr);
                }           
            }
        );
        String expression = _page.getTriggerExpression();
        if (expression == null)
            expression = _page.getPropertyName(this);
        setExpression(expression);
    }
}
