/*
 * Builds a wizard page that collects the parameters of a timer animation: the target property, the
 * expression the property is set to, the period in milliseconds and an optional step count. Four
 * shortcut buttons fill the source field with an expression built from the chosen target. They are
 * enabled only while the target chooser reports a property, and propertySelected keeps that state
 * current. The count field is not placed on the page. It appears only inside a ChooserDialog that
 * the synchronization button creates on first use and reuses afterwards. Target, source and period
 * are marked required, but count is not.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ChooserDialog;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.composer.prototypes.choosers.PropertyEvent;
import ilog.views.composer.prototypes.choosers.PropertyListener;
import ilog.views.composer.prototypes.choosers.SubpropertyChooser;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JSeparator;

/**
 * A page that allows the user to choose the target
 * and the source of a timer animation.
 */
public class TimerPage extends PrototypeWizardPage
implements ActionListener, PropertyListener {
	private static final long serialVersionUID = 7L;
		
	public void init() {
		// A single Insets instance is passed to all five buttons, so they all get the same small
		// margin.
		Insets insets = new Insets(2, 2, 2, 2);
		_increment = new JButton(I18N.Get("TimerPage_2038_Increment"));
		_increment.setMargin(insets);
		_decrement = new JButton(I18N.Get("TimerPage_2039_Decrement"));
		_decrement.setMargin(insets);
		_toggle = new JButton(I18N.Get("TimerPage_2040_Toggle"));
		_toggle.setMargin(insets);
		_cycle = new JButton(I18N.Get("TimerPage_2041_Cycle"));
		_cycle.setMargin(insets);
		vspace();
		add(I18N.Get("TimerPage_2042_Choose_the_"),
			I18N.Get("TimerPage_2043_property"),
			I18N.Get("TimerPage_2044__that_will_be_modified_periodically_"));
		vspace(1);
		ParameterContext context = new ParameterContext(this, "target", null, null, null);
		_targetChooser = new SubpropertyChooser(context, getGroup());
		// The target chooser is pointed at the group being edited as its element.
		_targetChooser.setElement(getGroup());
		_targetChooser.addPropertyListener(this);
		context.init(_targetChooser);
		add(_targetChooser);
		vspace(2);
		add(new JSeparator());
		vspace(2);
		add(I18N.Get("TimerPage_2046_Enter_the_"),
			I18N.Get("TimerPage_2047_expression"),
			I18N.Get("TimerPage_2048__to_which_the_property_will_be_set_"));
		vspace(1);
		context = new ParameterContext(this, "source", null, null, null);
		_sourceField = new ExpressionField(context, getGroup());
		context.init(_sourceField);
		add(_sourceField);
		vspace(1);
		add(I18N.Get("TimerPage_2050_You_can_use_one_of_the_buttons_below_for_commonly_"));
		vspace(1);
		Box hbox = BoxUtils.hbox();
		_increment.addActionListener(this);
		// Each shortcut starts enabled only if the chooser already reports a property, because
		// every expression the shortcuts write embeds that property's name.
		_increment.setEnabled(_targetChooser.getProperty() != null);
		hbox.add(_increment);
		BoxUtils.hspace(hbox, 1);
		_decrement.addActionListener(this);
		_decrement.setEnabled(_targetChooser.getProperty() != null);
		hbox.add(_decrement);
		BoxUtils.hspace(hbox, 1);
		_toggle.addActionListener(this);
		_toggle.setEnabled(_targetChooser.getProperty() != null);
		hbox.add(_toggle);
		BoxUtils.hspace(hbox, 1);
		_cycle.addActionListener(this);
		_cycle.setEnabled(_targetChooser.getProperty() != null);
		hbox.add(_cycle);
		BoxUtils.alignCenterY(hbox);
		add(hbox);
		vspace(2);
		add(new JSeparator());
		vspace(2);
		add(I18N.Get("TimerPage_2051_Choose_the_"),
			I18N.Get("TimerPage_2052_timer_period"),				
			I18N.Get("TimerPage_2053__(in_milliseconds)_"));
		vspace(1);
		context = new PeriodContext(this, "period");
		_periodField = new ExpressionField(context, getGroup());
		context.init(_periodField);
		add(_periodField);
		vspace(2);
		add(new JSeparator());
		vspace(2);
		hbox = BoxUtils.hbox();
		BoxUtils.add(hbox, I18N.Get("TimerPage_2055_(Optional)_You_can_specify_how_the_timer_will_be_s"));
		BoxUtils.hspace(hbox, 1);
		_synchronize = new JButton(I18N.Get("TimerPage_2056_Synchronization___"));
		_synchronize.setMargin(insets);
		_synchronize.addActionListener(this);
		hbox.add(_synchronize);
		BoxUtils.alignCenterY(hbox);
		add(hbox);
		// The count context gets Integer.class and "0". Its field is never added to this page, and
		// it becomes visible only through the synchronization dialog.
		context = new ParameterContext(this, "count", Integer.class, "0", null);
		_countField = new ExpressionField(context, getGroup());
		context.init(_countField);
		vspace();
				
		require("target");
		require("source");
		require("period");
	}
		
	/**
	 * Ignores the event contents and recomputes all four buttons from the chooser's current
	 * property.
	 */
	public void propertySelected(PropertyEvent e) {
		_increment.setEnabled(_targetChooser.getProperty() != null);
		_decrement.setEnabled(_targetChooser.getProperty() != null);
		_toggle.setEnabled(_targetChooser.getProperty() != null);
		_cycle.setEnabled(_targetChooser.getProperty() != null);
	}

	/**
	 * The source is dispatched by identity comparison. For a target named level the shortcuts
	 * write "level + 1", "level - 1", "! level" and "(level + 1)%10"; the last one cycles a
	 * non-negative integer through 0 to 9.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == _increment) {
			_sourceField.setExpression(_targetChooser.getProperty() + " + 1");
		} else if (e.getSource() == _decrement) {
			_sourceField.setExpression(_targetChooser.getProperty() + " - 1");
		} else if (e.getSource() == _toggle) {
			_sourceField.setExpression("! " + _targetChooser.getProperty());
		} else if (e.getSource() == _cycle) {
			_sourceField.setExpression("(" + _targetChooser.getProperty() + " + 1)%10");
		} else if (e.getSource() == _synchronize) {
			// The dialog is built once, bound to _countField, and kept in _dialog for later
			// clicks.
			if (_dialog == null) {
				String[] message = {
					I18N.Get("TimerPage_2067_You_can_specify_a_step_count_that_will_be_used_to_"),
					I18N.Get("TimerPage_2068_the_animation_for_different_instances_of_the_proto"),
					I18N.Get("TimerPage_2069_(for_example,_if_you_toggle_a_property_between_tru"),
					I18N.Get("TimerPage_2070__you_can_specify_a_step_count_of_2)_")
				};
				_dialog = new ChooserDialog(this, 
											  _countField,
											  I18N.Get("TimerPage_2071_Synchronization_Count"),
											  message);
			}
			// The current count expression is saved before the dialog opens and written back
			// unless isOK reports confirmation, so a dismissed edit leaves the count as it was.
			String old = _countField.getExpression();
			_dialog.setVisible(true);
			if (!_dialog.isOK()) {
				_countField.setExpression(old);
			}
		}
	}

	public String getNextPageName() {
		return "ConfirmAddBehavior";
	}
	
	private SubpropertyChooser _targetChooser;
	private ExpressionField    _sourceField;
	private ExpressionField    _periodField;
	private ExpressionField    _countField;
	private JButton            _increment;
	private JButton            _decrement;
	private JButton            _toggle;
	private JButton            _cycle;
	private JButton            _synchronize;
	/**
	 * Stays null until the synchronization button is first pressed.
	 */
	private ChooserDialog      _dialog;
}
