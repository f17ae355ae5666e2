package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.choosers.ExpressionField;

/**
 * This is an {@link ExpressionField} that is used in
 * {@link PrototypeWizardPage}s to let the user enter property
 * names, boolean properties, etc., for the parameters of the
 * behavior being defined in the wizard.
 */
class ParameterField extends ExpressionField {

    private static final long serialVersionUID = 7L;

    /**
     * Context built with the same page, parameter name and choices. Type and default are null, so
     * both come from the page.
     */
    ParameterContext _context;

    public ParameterField(PrototypeWizardPage page,
    		              String parameterName,
    		              String[] choices) {
        super(page, page.getGroup(), choices);
        _context = new ParameterContext(page, parameterName, null, null, choices);
    }

}
