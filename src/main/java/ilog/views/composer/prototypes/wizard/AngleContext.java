/*
 * Parameter context for Double-valued angle parameters, whose property filter accepts group
 * properties or names with angle-like endings.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.GroupUtils;

import java.awt.Component;

/**
 *  ParameterContext for angle values: accepts properties of the group and
 *  properties whose names look like angles
 */
class AngleContext extends ParameterContext {
    // --------------------------------------------------------------------------
    public AngleContext(PrototypeWizardPage page, final String parameterName, String defaultValue, final String[] choices) {
        // Double.class fixes the parameter's value type; name, default and choices are passed to
        // ParameterContext unchanged.
        super(page, parameterName, Double.class, defaultValue, choices);
    }

    public boolean acceptProperty(Component chooser, String property) {
        // A group property is accepted whatever its name; otherwise suffixes decide, so
        // "startAngle", "range" and "start" pass but "value" does not.
        return GroupUtils.isProperty(getPage().getGroup(), property, true) ||
                            property.endsWith("ngle") ||
                            property.endsWith("ange") ||
                            property.endsWith("tart");
    }
}
