package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.prototypes.IlvFillBehavior;
import ilog.views.prototypes.IlvRotationBehavior;
import ilog.views.prototypes.IlvTranslateBehavior;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JSeparator;

// --------------------------------------------------------------------------
/**
 * This wizard page lets the user set the parameters of a drag
 * behavior. It has a dragAllowed parameter that lets the user decide whether to
 * allow dragging the associated element with the mouse.<br>
 * If the behavior is of type IlvTranslateBehavior or IlvRotationBehavior, this
 * page lets you operate the element by pressing the left mouse button
 * and translating or rotating the element.<br>
 * If the behavior is of type IlvFillBehavior, then the page lets you specify
 * that the filler element fill level will be changed using the mouse.<br><br>
 * The page also gives the user the option of setting an increment value for
 * the property, in which case mouse operations will change the element in
 * steps of the given increment.
 */
class DragAllowedPage
	extends PrototypeWizardPage
	implements ItemListener
{
	private static final long serialVersionUID = 7L;

	JCheckBox _dragAllowedBox;

	ExpressionField _incrementField;

	/**
	 * Updates the behavior's dragAllowed parameter when the user changes the
	 * state of the "allowed" checkbox.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		setParameter("dragAllowed", new Boolean(_dragAllowedBox.isSelected())); //$NON-NLS-1$
	}

	/**
	 * The page is initialized every time the page is entered to reflect the
	 * kind of drag behavior currently being edited. If necessary, the previous
	 * content is removed before the page is updated.
	 */
	@Override
	public void enterPage() {
		// The page is rebuilt on every entry because its text depends on the type of the edited
		// behavior.
		removeAll();

		vspace(5);

		add(I18N.Get("DragAllowedPage_1170_If_you_check_the_box_below,_the_user_will_be_able_")); //$NON-NLS-1$
		String action;
		if (getEditedBehavior() instanceof IlvRotationBehavior) {
			action = I18N.Get("DragAllowedPage_1171_rotate_the_element"); //$NON-NLS-1$
			add(I18N.Get("DragAllowedPage_1172_the_element_and_to_rotate_it_interactively_")); //$NON-NLS-1$
		} else if (getEditedBehavior() instanceof IlvTranslateBehavior) {
			action = I18N.Get("DragAllowedPage_1173_translate_the_element"); //$NON-NLS-1$
			add(I18N.Get("DragAllowedPage_1174_the_element_and_to_translate_it_interactively_")); //$NON-NLS-1$
		} else if (getEditedBehavior() instanceof IlvFillBehavior) {
			action = I18N.Get("DragAllowedPage_1175_change_the_fill_level"); //$NON-NLS-1$
			add(I18N.Get("DragAllowedPage_1176_the_filler_element_and_to_change_the_fill_level_in")); //$NON-NLS-1$
		} else {
			action = I18N.Get("DragAllowedPage_1177_drag_the_element"); //$NON-NLS-1$
			add(I18N.Get("DragAllowedPage_1178_the_element_and_to_drag_it_interactively_")); //$NON-NLS-1$
		}
		add(I18N.Get("DragAllowedPage_1179_The_propertie_s_value_will_be_changed_accordingly_")); //$NON-NLS-1$

		vspace(1);
		_dragAllowedBox = new JCheckBox(I18N.Get("DragAllowedPage_1180_Allow_user_to_") + //$NON-NLS-1$
										action + I18N.Get("DragAllowedPage_1181__with_the_mouse")); //$NON-NLS-1$
		// Assumes dragAllowed already holds a Boolean; a null value would fail to unbox here.
		_dragAllowedBox.setSelected(((Boolean)getParameter("dragAllowed")).booleanValue()); //$NON-NLS-1$
		// The listener is added after the initial setSelected, so loading the current value does
		// not write the parameter back.
		_dragAllowedBox.addItemListener(this);
		add(_dragAllowedBox);
		vspace(20);

		vspace(2);
		add(new JSeparator());
		vspace(2);

		add(I18N.Get("DragAllowedPage_1183_You_can_specify_an_increment_for_the_propertie_s_v")); //$NON-NLS-1$
		add(I18N.Get("DragAllowedPage_1184_If_the_increment_is_non-zero,_the_value_will_alway")); //$NON-NLS-1$
		add(I18N.Get("DragAllowedPage_1185_by_multiples_of_the_increment")); //$NON-NLS-1$

		vspace(1);

		BoxUtils.add(this, I18N.Get("DragAllowedPage_1186_Increment_")); //$NON-NLS-1$
		BoxUtils.vspace(this, 1);

		ParameterContext context
			= new ParameterContext(this, "increment", Double.class, "0", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		_incrementField = new ExpressionField(context, getGroup());
		context.init(_incrementField);
		add(_incrementField);

		vspace(50);

		require("dragAllowed"); //$NON-NLS-1$
		require("increment"); //$NON-NLS-1$
	}

	@Override
	public String getNextPageName() {
		return "ConfirmAddBehavior"; //$NON-NLS-1$
	}

}
