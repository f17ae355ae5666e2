/*
 * Wizard page that sets two required parameters for a blink effect: blinkProperty, the "visible"
 * property of a chosen element, and period, a blinking period in milliseconds. elementSelected
 * turns each element choice into the blinkProperty path, and the period field is bound through a
 * PeriodContext. Next leads to the ConfirmAddBehavior page.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ElementEvent;
import ilog.views.composer.prototypes.choosers.ElementListener;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.prototypes.IlvGroupElement;

import javax.swing.JSeparator;

/**
 * Convenience page to edit blink-related properties.
 */
public class BlinkPage extends PrototypeWizardPage
    implements ElementListener {
        private static final long serialVersionUID = 7L;
        // ------------------------------------------------------------
        /**
         * Init the UI of this page with parameters.
         */
        public void init() {
            vspace();
            add(I18N.Get("BlinkPage_1033_Choose_the_"),
                I18N.Get("BlinkPage_1034_element"),
                I18N.Get("BlinkPage_1035__that_will_blink_"));
            _elementChooser = new ElementChooser(this, getGroup());
            _elementChooser.addElementListener(this);
            
            // Tries to resolve an element from the current blinkProperty parameter, which defaults
            // to "visible"; when none is found, getDefaultElement supplies a guessed element
            // instead.
            IlvGroupElement element = getElement((String)getParameter("blinkProperty", "visible"), true);
            if (element == null) {
                // Get guessed element
                element = getDefaultElement(this, _elementChooser);
            }
            _elementChooser.setElement(element);
            add(_elementChooser);
            vspace(2);
            add(new JSeparator());
            vspace(2);
            
            add(I18N.Get("BlinkPage_1038_Choose_the_"),                
                I18N.Get("BlinkPage_1039_blinking_period"),
                I18N.Get("BlinkPage_1040__(in_milliseconds)_"));
            
            // PeriodContext binds the field to the "period" parameter; context.init is called
            // after the field exists because it needs the field.
            ParameterContext context = new PeriodContext(this, "period");
            _periodField = new ExpressionField(context, getGroup());
            context.init(_periodField);
            add(_periodField);
            vspace(30);
            
            // Register parameters
            require("blinkProperty");
            // Both blinkProperty and period are registered as required parameters of this page.
            require("period");
        }

        // ------------------------------------------------------------
        public void elementSelected(ElementEvent e) {
            IlvGroupElement element = _elementChooser.getElement();
            // The parameter is the element path from getPath followed by "visible"; a null element
            // sets it to an empty string.
            setParameter("blinkProperty", element != null ? getPath(element, true) + "visible" : "");
        }

        public String getNextPageName() {
            // Next always leads to the page named "ConfirmAddBehavior".
            return "ConfirmAddBehavior";
        }

        // ------------------------------------------------------------
        // Instance data
        // ------------------------------------------------------------
        private ElementChooser _elementChooser;
        private ExpressionField _periodField;
}
