/*
 * Provides one page, used for both translation and rotation, where the user picks the group
 * property that will hold a position or an angle. The constructor flag chooses both the wording
 * and the behavior class that leavePage creates through PrototypesExtension for the chosen
 * property. A successful leave stores the new behavior as the edited one, marks it new and sets
 * "dragAllowed" to true. It also adds an IlvOutputBehavior for the property when findBehavior
 * returns null for it. The next page is the wizard's behavior page.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.PrototypesExtension;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.PropertyChooser;
import ilog.views.composer.prototypes.choosers.PropertyEvent;
import ilog.views.composer.prototypes.choosers.PropertyListener;
import ilog.views.prototypes.IlvOutputBehavior;
import ilog.views.prototypes.IlvSingleBehavior;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * A page that allows for choosing the property that holds the position
 * of a translation or the angle of a rotation.
 */
class TranslateOrRotate extends PrototypeWizardPage 
implements PropertyListener {
	private static final long serialVersionUID = 7L;
		
	TranslateOrRotate(boolean translate) {
		_translate = translate;
	}
	
	public void init() {
		vspace();
		add(I18N.Get("AddInteraction_909_Choose_the_"),
			I18N.Get("AddInteraction_910_property"),
			I18N.Get("AddInteraction_911__that_will_hold_the_"),
			(_translate) ? I18N.Get("AddInteraction_912_position") : I18N.Get("AddInteraction_913_angle"),
			"");
		add(I18N.Get("AddInteraction_914_of_the_") +
			((_translate) ? I18N.Get("AddInteraction_915_translated") : I18N.Get("AddInteraction_916_rotated")) +
			I18N.Get("AddInteraction_917__element,"));
		add(I18N.Get("AddInteraction_918_or_choose___New_property______to_create_a_new_prop"));
		vspace();
		_propertyChooser = new PropertyChooser(this, getGroup());
		_propertyChooser.addPropertyListener(this);
		add(_propertyChooser);	
		vspace();				
	}

	/**
	 * Next is enabled only while a property is selected; a null property from the chooser disables
	 * it.
	 */
	public void propertySelected(PropertyEvent e) {
		_property = e.getNewProperty();
		setNextEnabled(_property != null);
	}
	
	/**
	 * A property is accepted only if the group reports it as a behavior value, with false passed
	 * as the second argument.
	 */
	public boolean acceptProperty(Component chooser, String property) {
		return getGroup().isABehaviorValue(property, false);
	}

	/**
	 * The class name has to be set first because createObject reads it back through
	 * getBehaviorClassName.
	 */
	public boolean leavePage() {
		if (_translate)
			setBehaviorClassName("IlvTranslateBehavior");
		else
			setBehaviorClassName("IlvRotationBehavior");
		PrototypesExtension gpext = PrototypesExtension.Get();
		setEditedBehavior((IlvSingleBehavior)gpext.createObject(getBehaviorClassName(),
															   _property));
		// A null result from createObject keeps the page open after an error dialog that names the
		// class.
		if (getEditedBehavior() == null) {
			JOptionPane.showMessageDialog(getWizard(),
								  I18N.Get("AddInteraction_921_Could_not_create_behavior_of_class_") +
								  getBehaviorClassName(),
								  I18N.Get("AddInteraction_922_Error"),
								  JOptionPane.ERROR_MESSAGE);
			return false;
		}
		setProperty(_property);
		editedBehaviorIsNew(true);
		setParameter("dragAllowed", Boolean.TRUE);
		// An output behavior on the same property is added to the group only when findBehavior
		// does not return a match for it.
		IlvOutputBehavior b = new IlvOutputBehavior(_property);
		if (findBehavior(b) == null) {
			getGroup().addBehavior(b);
		}
		return true;
	}

	public WizardPage getNextPage() {
		return ((PrototypeWizard)getWizard()).getBehaviorPage();
	}

	private boolean _translate;
	private PropertyChooser _propertyChooser;
	private String _property;
}
