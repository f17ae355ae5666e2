/*
 * Binds one wizard parameter to a chooser component. init probes the chooser by reflection for
 * element, property and expression support. For each kind it finds, it registers this object as
 * listener and seeds the chooser with the parameter's current value or a default. The listener
 * callbacks then write each new choice back into the page parameter. For the ChooserContext
 * queries, the name, type, default and choices given to the constructor win when non-null, and
 * every other question goes to the page.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.choosers.ChooserContext;
import ilog.views.composer.prototypes.choosers.ElementEvent;
import ilog.views.composer.prototypes.choosers.ElementListener;
import ilog.views.composer.prototypes.choosers.ExpressionEvent;
import ilog.views.composer.prototypes.choosers.ExpressionListener;
import ilog.views.composer.prototypes.choosers.PropertyEvent;
import ilog.views.composer.prototypes.choosers.PropertyListener;
import ilog.views.prototypes.IlvGroupElement;

import java.awt.Component;
import java.lang.reflect.Method;

/**
 * This is a {@link ChooserContext} class that is used from the wizard pages
 * to let the user use element, property and expression choosers to select
 * parameter values.  In this context, the parameters can take on a small set
 * of pre-defined {@link #_choices}.
 */
class ParameterContext implements ChooserContext,
		                          ElementListener,
		                          PropertyListener,
		                          ExpressionListener {

    Component _chooser;
    /**
     * Owning page, which holds the parameter values and the group and answers every query not
     * overridden here.
     */
    PrototypeWizardPage _page;
    String _parameterName;
    Class<?> _type;
    Object _defaultValue;
    String[] _choices;

    public ParameterContext(PrototypeWizardPage page,
    		                String parameterName,
    		                Class<?> type,
    		                Object defaultValue,
    		                String[] choices) {
        _page = page;
        _parameterName = parameterName;
        _type = type;
        _defaultValue = defaultValue;
        _choices = choices;
    }

    public PrototypeWizardPage getPage() {
        return _page;
    }

    /**
     * Each kind is tried independently and failures are ignored, so a chooser offering only
     * addElementListener and setElement is wired for elements alone.
     */
    public void init(Component chooser) {
        _chooser = chooser;
        init(chooser, "Element", ElementListener.class);
        init(chooser, "Property", PropertyListener.class);
        init(chooser, "Expression", ExpressionListener.class);
    }

    private boolean init(Component chooser,
		                 String methodName,
		                 Class<?> listenerClass) {
        // If chooser has no set<methodName>() method, it does not
        // really matter we just return.
        try {
            // The same argument-type array serves both lookups: first for
            // add<name>Listener(listener), then overwritten for set<name>(IlvGroupElement) or
            // set<name>(String).
            Class<?>[] argTypes = {listenerClass};
            Method addMethod =
                    chooser.getClass().getMethod("add" + methodName + "Listener",
                            argTypes);
            Object[] args = {this};
            // The listener is added before the setter is looked up, so it stays registered even
            // when the setter is missing and this returns false.
            addMethod.invoke(chooser, args);
            if (methodName.equals("Element")) {
                argTypes[0] = IlvGroupElement.class;
            } else {
                argTypes[0] = String.class;
            }
            Method setMethod =
                    chooser.getClass().getMethod("set" + methodName, argTypes);
            Object v = _page.getParameter(_parameterName);
            // An uninitialized parameter falls back to the default, taken from the constructor or
            // else from the page.
            if (!GroupUtils.isInitialized(v)) {
                v = getDefaultValue(chooser);
            }
            if (methodName.equals("Element")) {
                // Element parameters are stored as paths, so the path is resolved to an element of
                // the page's group before it reaches the chooser.
                args[0] = GroupUtils.getElement(_page.getGroup(), v.toString(), false);
            } else {
                args[0] = v.toString();
            }
            setMethod.invoke(chooser, args);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see ilog.views.composer.prototypes.choosers.ElementListener#elementSelected(ilog.views.composer.prototypes.choosers.ElementEvent)
     */
    public void elementSelected(ElementEvent e) {
        // Stores the chosen element as its path relative to the page's group, the same form init
        // resolves back into an element.
        _page.setParameter(_parameterName,
        		GroupUtils.getPath(_page.getGroup(), e.getNewElement(), false));
    }

    /* (non-Javadoc)
     * @see ilog.views.composer.prototypes.choosers.PropertyListener#propertySelected(ilog.views.composer.prototypes.choosers.PropertyEvent)
     */
    public void propertySelected(PropertyEvent e) {
        // Property choices are stored as the property name string.
        _page.setParameter(_parameterName, e.getNewProperty());
    }

    /* (non-Javadoc)
     * @see ilog.views.composer.prototypes.choosers.ExpressionListener#expressionChanged(ilog.views.composer.prototypes.choosers.ExpressionEvent)
     */
    public void expressionChanged(ExpressionEvent e) {
        // Expression edits are stored as the expression text, on every change.
        _page.setParameter(_parameterName, e.getNewExpression());
    }

    /* (non-Javadoc)
     * @see ilog.views.composer.prototypes.choosers.ChooserContext#getPropertyName(java.awt.Component)
     */
    public String getPropertyName(Component chooser) {
        return _page.getPropertyName(chooser);
    }

    /* (non-Javadoc)
     * @see ilog.views.composer.prototypes.choosers.ChooserContext#getParameterName(java.awt.Component)
     */
    public String getParameterName(Component chooser) {
        // The constructor's parameter name takes precedence; only a null name is looked up from
        // the page.
        if (_parameterName != null) {
            return _parameterName;
        }
        return _page.getParameterName(chooser);
    }

    /* (non-Javadoc)
     * @see ilog.views.composer.prototypes.choosers.ChooserContext#getPropertyType(java.awt.Component)
     */
    public Class<?> getPropertyType(Component chooser) {
        if (_type != null) {
            return _type;
        }
        return _page.getPropertyType(chooser);
    }

    /* (non-Javadoc)
     * @see ilog.views.composer.prototypes.choosers.ChooserContext#getDefaultValue(java.awt.Component)
     */
    public Object getDefaultValue(Component chooser) {
        if (_defaultValue != null) {
            return _defaultValue;
        }
        return _page.getDefaultValue(chooser);
    }

    /**
     * Replaces the fallback used by getDefaultValue and later init calls; null hands the default
     * back to the page.
     */
    public void setDefaultValue(Object v) {
        _defaultValue = v;
    }

    /* (non-Javadoc)
     * @see ilog.views.composer.prototypes.choosers.ChooserContext#getChoices(java.awt.Component)
     */
    public String[] getChoices(Component chooser) {
        if (_choices != null) {
            return _choices;
        }
        return _page.getChoices(chooser);
    }

    /* (non-Javadoc)
     * @see ilog.views.composer.prototypes.choosers.ChooserContext#acceptElement(java.awt.Component, ilog.views.prototypes.IlvGroupElement)
     */
    public boolean acceptElement(Component chooser, IlvGroupElement element) {
        // Acceptance checks and the rules for new properties have no override here and always go
        // to the page.
        return _page.acceptElement(chooser, element);
    }

    /* (non-Javadoc)
     * @see ilog.views.composer.prototypes.choosers.ChooserContext#acceptProperty(java.awt.Component, java.lang.String)
     */
    public boolean acceptProperty(Component chooser, String property) {
        return _page.acceptProperty(chooser, property);
    }

    /* (non-Javadoc)
     * @see ilog.views.composer.prototypes.choosers.ChooserContext#isNewPropertyAllowed(java.awt.Component)
     */
    public boolean isNewPropertyAllowed(Component chooser) {
        return _page.isNewPropertyAllowed(chooser);
    }

    /* (non-Javadoc)
     * @see ilog.views.composer.prototypes.choosers.ChooserContext#isNewPropertyAllowedForElement(java.awt.Component)
     */
    public boolean isNewPropertyAllowedForElement(Component chooser) {
        return _page.isNewPropertyAllowedForElement(chooser);
    }

    /* (non-Javadoc)
     * @see ilog.views.composer.prototypes.choosers.ChooserContext#getInternalPropertyPrefix()
     */
    public String getInternalPropertyPrefix() {
        return _page.getInternalPropertyPrefix();
    }

}
