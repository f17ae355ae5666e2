package ilog.views.composer.prototypes.wizard;

import java.awt.Component;

/**
 * A ParameterContext to ask for a label.
 */
class LabelContext extends ParameterContext
{
  LabelContext(PrototypeWizardPage page) {
    super(page, "target", String.class, null, null);
  }

  /**
   * Matches both "label" and "Label" endings by leaving off the first letter.
   */
  public boolean acceptProperty(Component chooser, String property) {
    return property.endsWith("abel");
  }
}
