package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ElementEvent;
import ilog.views.composer.prototypes.choosers.ElementListener;
import ilog.views.composer.prototypes.choosers.ExpressionField;

import java.awt.Component;

import javax.swing.JSeparator;

/**
 * A wizard page that lets you compose a behavior for which there is no
 * specialized wizard page.
 */
public class DefaultBehaviorPage
	extends PrototypeWizardPage
	implements ElementListener
{
    private static final long serialVersionUID = 7L;

    String _className;
	String[] _params;
	Component[] _choosers;

	/**
	 * Creates a wizard page that lets you compose a behavior for which there is no
	 * specialized wizard page.
	 * @param className The name of the Java class of the behavior you want to add.
	 */
	public DefaultBehaviorPage(String className) {
		_className = className;
	}


	/**
	 * Initializes the wizard page by creating an ElementChooser if necessary.
	 */
	@Override
	public void init() {
		// A null or empty parameter list gets a text-only page whose Next is enabled at once.
		_params = getParameterNames(_className);
		if (_params == null || _params.length == 0) {
			add(I18N.Get("DefaultBehaviorPage_1157_This_behavior_class_has_no_parameters_")); //$NON-NLS-1$
			vspace();
			add(I18N.Get("DefaultBehaviorPage_1158_Click___Next___to_continue_")); //$NON-NLS-1$
			setNextEnabled(true);
		} else {
			// _choosers lines up index by index with _params, and elementSelected relies on this
			// to find which parameter a chooser edits.
			_choosers = new Component[_params.length];
			String behaviorString = getBehaviorString();
			add(I18N.Get("DefaultBehaviorPage_1159_You_have_selected_a_"), behaviorString, I18N.Get("DefaultBehaviorPage_1160__effect_")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$

			vspace(2);
			for (int i=0; i<_params.length; i++) {
				String param = _params[i];
				add(new JSeparator());
				vspace(1);
				Component chooser;
				// Parameters whose names end in "lementName" get an element picker instead of an
				// expression field.
				if (param.endsWith("lementName")) { //$NON-NLS-1$
					add(I18N.Get("DefaultBehaviorPage_1162_Choose_the_"), I18N.Get("DefaultBehaviorPage_1163_element"), I18N.Get("DefaultBehaviorPage_1164__to_which_the_") +	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$
						behaviorString + I18N.Get("DefaultBehaviorPage_1165__will_be_applied_")); //$NON-NLS-1$
					vspace(1);
					ElementChooser elementChooser
						= new ElementChooser(this, getGroup());
					elementChooser.addElementListener(this);
					// The picker starts at the element named by the current value of the
					// parameter.
					elementChooser.setElement(getElement((String)getParameter(param), false));
					chooser = elementChooser;
				} else {
					add(I18N.Get("DefaultBehaviorPage_1166_Enter_the_"), param, I18N.Get("DefaultBehaviorPage_1167__parameter_")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$
					vspace(1);
					ParameterContext context
						= new ParameterContext(this, param, null, null, null);
					chooser = new ExpressionField(context, getGroup(), null);
					context.init(chooser);
				}
				add(chooser);
				_choosers[i] = chooser;
				// Each parameter is required before the page can move on, whichever kind of
				// chooser it has.
				require(param);
				vspace(1);
			}
			vspace(2);
		}

	}

	// from ElementListener
	@Override
	public void elementSelected(ElementEvent e) {
		for (int i=0; i<_choosers.length; i++) {
			if ((_choosers[i] == e.getSource())) {
				String param = _params[i];

				// Only element pickers register as element listeners, so the chooser that matches
				// the event source is always an ElementChooser.
				ElementChooser chooser = (ElementChooser)_choosers[i];
				// The parameter stores the element's path, not the element itself.
				setParameter(param, getPath(chooser.getElement(), false));
				break;
			}
		}
	}

	@Override
	public String getNextPageName() {
		return "ConfirmAddBehavior"; //$NON-NLS-1$
	}

}
