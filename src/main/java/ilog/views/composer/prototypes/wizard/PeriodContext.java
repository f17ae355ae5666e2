package ilog.views.composer.prototypes.wizard;

/**
 * ParameterContext for periods: an integer number of milliseconds, one second unless the page
 * already holds a value.
 */
class PeriodContext extends ParameterContext {
    public PeriodContext(PrototypeWizardPage page, String parameterName) {
        // 1000 milliseconds gives the one-second default; the Integer type keeps a period in whole
        // milliseconds.
        super(page, parameterName, Integer.class, "1000", null);
    }
}
