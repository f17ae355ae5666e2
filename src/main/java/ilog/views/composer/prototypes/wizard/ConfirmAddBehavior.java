/*
 * Shows a summary of the graphic effect just configured in the wizard and commits it to the edited
 * group. reinit rebuilds the whole page from wizard state: property, condition, trigger and else
 * expressions, parameters and the extra triggering properties in `_properties`. It is run on each
 * entry and again after the Advanced dialog. The Test button commits the behavior before testing
 * it. The Advanced dialog edits the extra properties and the trigger expression, and restores both
 * on cancel. leavePage commits through addBehavior and then clears the edited state. addBehavior
 * either wraps a new graphic behavior in a condition or trigger behavior that writes an internal
 * private property, or updates, creates or removes that wrapper for a behavior already in the
 * group.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GraphicEffect;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ChooserDialog;
import ilog.views.composer.prototypes.choosers.PropertyChooser;
import ilog.views.composer.prototypes.choosers.ValueTester;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvConditionBehavior;
import ilog.views.prototypes.IlvExportBehavior;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvTriggerBehavior;
import ilog.views.prototypes.IlvValueBehavior;
import ilog.views.prototypes.IlvValueException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

/**
 * Information panel.
 * Used to give information on the behavior that has been added.
 */
class ConfirmAddBehavior extends PrototypeWizardPage
implements ActionListener, ItemListener {

    private static final long serialVersionUID = 7L;

    private JButton _testButton;
    private JButton _advancedButton;
    /**
     * Extra properties that also trigger the effect. Both producers, findTriggeringProperties and
     * the Advanced dialog, turn an empty result into null, so null means "triggered by
     * getProperty() only".
     */
    private String[] _properties;
    private JCheckBox _continueBox;

    @Override
    public void enterPage() {
        // Recomputed from the group's behaviors on each entry, before reinit renders them.
        _properties = findTriggeringProperties();
        reinit();
    }

    public void reinit() {
        // Removing all components lets reinit be called again after the Advanced dialog without
        // duplicating the page content.
        removeAll();
        add(I18N.Get("ConfirmAddBehavior_1055_You_chose_to_add_a_"),
            getBehaviorString(),
            I18N.Get("ConfirmAddBehavior_1056__effect,"));
        if (_properties == null)
            add(I18N.Get("ConfirmAddBehavior_1057_triggered_by_the_property_"), getProperty(), "");
        else {
            add(I18N.Get("ConfirmAddBehavior_1058_triggered_by_the_properties_"));
            // The main property is listed first, then each extra one, mirroring the order used to
            // fill the property chooser.
            add("    ", getProperty(), "");
            for (int i = 0; i < _properties.length; i++) {
                add("    ", _properties[i], "");
            }
        }
        if (getCondition() != null) {
            vspace(2);
            add(I18N.Get("ConfirmAddBehavior_1059_The_condition_is__"),
                truncate(getCondition(), 40), "");
        }
        if (getTriggerExpression() != null) {
            vspace(2);
            if (getCondition() != null)
                add(I18N.Get("ConfirmAddBehavior_1060_If_the_condition_is_true,_the_value_will_be_set_to"));
            else
                add(I18N.Get("ConfirmAddBehavior_1061_The_value_will_be_set_to_"));
            add("    ", truncate(getTriggerExpression(), 50), "");
        }
        if (getElseExpression() != null) {
            // A whitespace-only else expression is reset to null. It is then neither shown nor
            // used, and addBehavior falls back to "" for the false branch.
            if (getElseExpression().trim().equals(""))
                setElseExpression(null);
            else {
                vspace(2);
                add(I18N.Get("ConfirmAddBehavior_1062_If_the_condition_is_false,_the_value_will_be_set_t"));
                add("    ", truncate(getElseExpression(), 50), "");
            }
        }

        vspace(2);
        add(I18N.Get("ConfirmAddBehavior_1063_You_supplied_the_following_parameters_"));
        vspace(2);
        // Parameter names are looked up by the edited behavior's class name, and each value is
        // shown through toString.
        String[] names = getParameterNames(getEditedBehavior().getClass().getName());
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            add("    ",
                name+I18N.Get("ConfirmAddBehavior_1064__"),
                getParameter(name).toString());
        }

        vspace(1);
        add(new JSeparator());
        vspace(1);
        Box hbox = BoxUtils.hbox();
        BoxUtils.add(hbox,
                     I18N.Get("ConfirmAddBehavior_1065_You_can_click_here_to_test_the_graphic_effect_"));
        BoxUtils.hspace(hbox, 1);
        _testButton = new JButton(I18N.Get("ConfirmAddBehavior_1066_Test___"));
        // This page listens to both buttons; actionPerformed tells them apart by event source.
        _testButton.addActionListener(this);
        hbox.add(_testButton);
        BoxUtils.alignCenterY(hbox);
        add(hbox);

        vspace(1);
        add(new JSeparator());
        vspace(1);
        // do not offer advanced options for IlvExportBehaviors
        if (!(getEditedBehavior() instanceof IlvExportBehavior)) {
            hbox = BoxUtils.hbox();
            BoxUtils.add(hbox, I18N.Get("ConfirmAddBehavior_1067_You_can_click_this_button_to_supply_more_options_"));
            BoxUtils.hspace(hbox, 1);
            _advancedButton = new JButton(I18N.Get("ConfirmAddBehavior_1068_Advanced___"));
            _advancedButton.addActionListener(this);
            hbox.add(_advancedButton);
            BoxUtils.alignCenterY(hbox);
            add(hbox);

            vspace(1);
            add(new JSeparator());
            vspace(1);
        }
        
        add(I18N.Get("ConfirmAddBehavior_1069_Click___Finish___to_apply_these_choices_and_exit_t"));
        add(I18N.Get("ConfirmAddBehavior_1070_click___Back___if_you_want_to_change_your_choices,"));
        add(I18N.Get("ConfirmAddBehavior_1071_or_click___Cancel___to_exit_and_cancel_all_changes"));

        vspace(1);
        add(I18N.Get("ConfirmAddBehavior_1072_You_can_also_continue_adding_graphic_effects__to_d"));
        add(I18N.Get("ConfirmAddBehavior_1073_check_the_box_below_and_click___Next___"));
        vspace(1);
        _continueBox = new JCheckBox(I18N.Get("ConfirmAddBehavior_1074_Add_other_graphic_effects"));
        _continueBox.addItemListener(this);
        add(_continueBox);

        // Finish is always available here, while Next depends only on the checkbox, through
        // itemStateChanged.
        setFinishEnabled(true);
    }

    /* Listener of the test and advanced buttons. */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _testButton) {
            // The behavior is committed before testing so the group really contains the effect.
            // addBehavior also clears the "new" flag, so a later leavePage takes the update path
            // instead of creating the behavior again.
            addBehavior();
            String property = getProperty();
            IlvGroup group = getGroup();
            ValueTester tester = new ValueTester(this, this, group, property);
            Object v = tester.testValue(this,
                                        I18N.Get("ConfirmAddBehavior_1075_Test_Graphic_Effect"),
                                        I18N.Get("ConfirmAddBehavior_1076_Test_the_value_of_the_property_")+property);
            // Remembering the tested value is offered only when the test produced a value and the
            // group is an IlvPrototype, because addInitialValue exists only on that type.
            if (v != null &&
                group instanceof IlvPrototype &&
                tester.getValue() != null) {
                String msg[] = new String [] {
                    I18N.Get("ConfirmAddBehavior_1077_Do_you_want_to_remember_this_value"),
                    I18N.Get("ConfirmAddBehavior_1078_as_the_initial_value_of_the_property_")+
                    property+
                    I18N.Get("ConfirmAddBehavior_1079_?")
                };
                if (JOptionPane.showConfirmDialog
                    (getWizard(),
                     msg,
                     I18N.Get("ConfirmAddBehavior_1080_Remember_Initial_Value?"),
                     JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    ((IlvPrototype) group).addInitialValue(property, v);
            }
        } else if (e.getSource() == _advancedButton) {
            Box vbox = BoxUtils.vbox();
            BoxUtils.add(vbox,
                         I18N.Get("ConfirmAddBehavior_1081_By_default,_the_graphic_effect_will_be_triggered"));
            BoxUtils.add(vbox,
                         I18N.Get("ConfirmAddBehavior_1082_when_the_property_"), getProperty(),
                         I18N.Get("ConfirmAddBehavior_1083__is_set_"));
            BoxUtils.add(vbox,
                         I18N.Get("ConfirmAddBehavior_1084_You_can_select_other_properties_that_will_also"));
            BoxUtils.add(vbox,
                         I18N.Get("ConfirmAddBehavior_1085_trigger_the_graphic_effect_when_they_are_set_"));
            BoxUtils.vspace(vbox, 1);
            PropertyChooser propertyChooser =
                new PropertyChooser(this, getGroup(), true);
            // The chooser is preloaded with the main property first, then the extras. For example,
            // property "value" with extras {"min","max"} gives {"value","min","max"}.
            if (_properties != null) {
                String[] props = new String[_properties.length+1];
                props[0] = getProperty();
                for (int i = 0; i < _properties.length; i++)
                    props[i+1] = _properties[i];
                propertyChooser.setProperties(props);
            }
            else propertyChooser.setProperty(getProperty());
            vbox.add(propertyChooser);
            BoxUtils.vspace(vbox);
            vbox.add(new JSeparator());
            BoxUtils.vspace(vbox);
            BoxUtils.add(vbox,
                         I18N.Get("ConfirmAddBehavior_1086_You_can_enter_an_expression_that_will_be_used"));
            BoxUtils.add(vbox,
                         I18N.Get("ConfirmAddBehavior_1087_to_transform_the_value_of_the_property_"),
                         getProperty(), "");
            BoxUtils.add(vbox,
                         I18N.Get("ConfirmAddBehavior_1088_before_executing_the_graphic_effect_"));
            BoxUtils.vspace(vbox, 1);
            TriggerField field = new TriggerField(this, null);
            vbox.add(field);
            ChooserDialog dialog =
                new ChooserDialog(this,
                                  vbox,
                                  I18N.Get("ConfirmAddBehavior_1089_Graphic_Effect_Advanced_Options"),
                                  "");
            // The current expression and extra properties are saved so that cancelling the dialog
            // restores them exactly.
            String oldExpression = getTriggerExpression();
            String[] oldProperties = _properties;
            dialog.setVisible(true);
            if (dialog.isOK()) {
                // Maybe trigger behaviors should have been created...
                // create them when finish is clicked
                String[] props = propertyChooser.getProperties();
                Vector<String> v = new Vector<String>();
                // The main property always triggers, so it is filtered out. For example, choosing
                // {"value","min"} for property "value" leaves {"min"}, and choosing only {"value"}
                // leaves an empty list, which becomes null.
                if (props != null) {
                    for (int i = 0; i < props.length; i++)
                        if (!props[i].equals(getProperty()))
                            v.addElement(props[i]);
                }
                if (v.size() > 0) {
                    _properties = new String[v.size()];
                    v.copyInto(_properties);
                } else _properties = null;
                // A blank trigger expression is reset to null so addBehavior does not build a
                // trigger behavior for it.
                if (getTriggerExpression() != null &&
                    getTriggerExpression().trim().equals(""))
                    setTriggerExpression(null);
                // The page is rebuilt to show the new choices; validate and repaint are needed
                // because components were replaced after layout.
                reinit();
                validate();
                repaint();
            } else {
                setTriggerExpression(oldExpression);
                _properties = oldProperties;
            }
        }
    }

    /* Listener of the checkbox. */
    public void itemStateChanged(ItemEvent e) {
        // Next becomes enabled only when the user asks to add more graphic effects, leading to
        // "EditProperties".
        setNextEnabled(_continueBox.isSelected());
    }

    /**
     * Adds the behavior to the group and clears the edited graphic effect
     * before leaving the confirmation page.
     */
    @Override
    public boolean leavePage() {
        // The effect is committed first, then the edited behavior and its expressions are cleared
        // so the next graphic effect starts from empty state.
        addBehavior();
        setEditedBehavior(null);
        setCondition(null);
        setTriggerExpression(null);
        setElseExpression(null);
        return true;
    }

    /* Add the behavior to the group. */
    private void addBehavior() {
        IlvBehavior newBehavior = null;
        // There are two paths. A behavior not yet added is wrapped and added. One already added,
        // for example by Test, has its existing wrapper updated, replaced or removed.
        if (editedBehaviorIsNew()) {
            String internalProperty = null;
            // trigger and condition behaviors have been created:
            // take their name
            if (getCondition() != null ||
                getTriggerExpression() != null) {
                if (getEditedBehavior() instanceof IlvTriggerBehavior)
                    internalProperty =
                        ((IlvTriggerBehavior) getEditedBehavior()).getSource();
                else
                    internalProperty = makeInternalPropertyName();
                getEditedBehavior().setName(internalProperty);
            }
            if (getCondition() != null) {
                // The condition behavior watches getProperty() and evaluates the condition. It
                // writes the trigger expression into the internal property when the condition is
                // true, or the property itself when there is no expression. When false, it writes
                // the else expression, or "" when there is none.
                newBehavior =
                    new IlvConditionBehavior(getProperty(),
                                             getCondition(),
                                             internalProperty,
                                             getTriggerExpression() != null ?
                                             getTriggerExpression() :
                                             getProperty(),
                                             getElseExpression() != null ?
                                             getElseExpression() :
                                             "");
            } else if (getTriggerExpression() != null)
                newBehavior =
                    new IlvTriggerBehavior(getProperty(),
                                           internalProperty,
                                           getTriggerExpression());
            else
                newBehavior = getEditedBehavior();
            if (newBehavior != getEditedBehavior() &&
                // avoid to create twice the condition or trigger behavior
                findBehavior(newBehavior) == null)
                getGroup().addBehavior(newBehavior);
            // may have changed the trigger and condition behaviors
            // need to relink graphic behavior...
            if (findBehavior(getEditedBehavior()) == null)
                getGroup().addBehavior(getEditedBehavior());
            // make sure the internal property is private
            if (internalProperty != null)
                getGroup().setPrivate(internalProperty, true);
            ((PrototypeWizard)getWizard()).setModified(true);
            
            // Check the property type to be consistently bound
            // to the graphical behavior.
            try {
            // The runtime class of the property's current value is compared with the declared type
            // of the IlvValueBehavior of the same name. For example, an Integer value against a
            // declared Float type prompts the user to switch the declared type to Integer. A null
            // value skips the check.
            String behaviorType = null;
            String property = getProperty();
            Object v = getGroup().get(property);
            if (v != null)
                behaviorType = v.getClass().getName();
            if (behaviorType != null) {
                Enumeration<IlvBehavior> en = getGroup().getBehaviors();
                while (en.hasMoreElements()) {
                    IlvBehavior b = en.nextElement();
                    if (b instanceof IlvValueBehavior &&
                        ((IlvValueBehavior) b).getName().equals(property)) {
                        String propertyType = ((IlvValueBehavior) b).getType();
                        if (!propertyType.equals(behaviorType)) {
                            String[] msg = new String[] {
                                I18N.Get("ConfirmAddBehavior_1090_The_graphic_effect_that_you_defined_handles_values")
                                + behaviorType ,
                                I18N.Get("ConfirmAddBehavior_1091_whereas_the_property_")+property+
                                I18N.Get("ConfirmAddBehavior_1092__is_of_type_")+propertyType+
                                I18N.Get("ConfirmAddBehavior_1093__"),
                                I18N.Get("ConfirmAddBehavior_1094_Do_you_want_to_change_the_type_of_the_property_to_")+
                                behaviorType+
                                I18N.Get("ConfirmAddBehavior_1095_?")
                            };
                            if (JOptionPane.showConfirmDialog(
                                getWizard(),
                                msg,
                                I18N.Get("ConfirmAddBehavior_1096_Change_Property_Type?"),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE
                                ) == JOptionPane.YES_OPTION) {
                                ((IlvValueBehavior) b).setType(behaviorType);
                            }
                        }
                    }
                }
            }
            } catch (IlvValueException e) {
            }
            // The behavior counts as added from now on, so repeated calls, such as Test followed
            // by Finish, take the update path.
            editedBehaviorIsNew(false);
        } else {
            // we modified the graphic effect: the user changed her mind after
            // having set parameters.
            newBehavior = getEditedBehavior();
            if (getCondition() != null) {
                // An existing condition wrapper is updated in place and named after the public
                // property. Without a trigger expression its true branch becomes its own name, so
                // the property value passes through unchanged.
                IlvConditionBehavior b = findCondition();
                if (b != null) {
                    newBehavior = b;
                    b.setName(getProperty());
                    b.setExpression(getCondition());
                    if (getTriggerExpression() != null)
                        b.setIfTrue(getTriggerExpression());
                    else b.setIfTrue(b.getName());
                    if (getElseExpression() != null)
                        b.setIfFalse(getElseExpression());
                    else b.setIfFalse("");
                } else {
                    String internalProperty;
                    if (getEditedBehavior() instanceof IlvTriggerBehavior)
                        internalProperty =
                            ((IlvTriggerBehavior) getEditedBehavior()).getSource();
                    else
                        internalProperty = makeInternalPropertyName();
                    // No condition wrapper was found, so one is built to write the internal
                    // property. An equal behavior already in the group is reused instead of being
                    // added twice.
                    IlvConditionBehavior conditionBehavior =
                        new IlvConditionBehavior(getProperty(),
                                                 getCondition(),
                                                 internalProperty,
                                                 getTriggerExpression() != null ?
                                                 getTriggerExpression() :
                                                 getProperty(),
                                                 getElseExpression() != null ?
                                                 getElseExpression() :
                                                 "");
                    newBehavior = findBehavior(conditionBehavior);
                    if (newBehavior == null) {
                        getGroup().addBehavior(conditionBehavior);
                        newBehavior = conditionBehavior;
                    }
                    // The graphic behavior now listens to the internal property, which is marked
                    // private.
                    getEditedBehavior().setName(internalProperty);
                    getGroup().setPrivate(internalProperty, true);
                }
            } else if (getTriggerExpression() != null) {
                // Same steps as the condition branch, for a trigger wrapper: update it if found,
                // otherwise build one, or reuse an equal one, writing the internal property.
                IlvTriggerBehavior b = findTrigger();
                if (b != null) {
                    newBehavior = b;
                    b.setName(getProperty());
                    b.setSource(getTriggerExpression());
                } else {
                    String internalProperty;
                    if (getEditedBehavior() instanceof IlvTriggerBehavior)
                        internalProperty =
                            ((IlvTriggerBehavior) getEditedBehavior()).getSource();
                    else
                        internalProperty = makeInternalPropertyName();
                    IlvTriggerBehavior triggerBehavior =
                        new IlvTriggerBehavior(getProperty(),
                                               internalProperty,
                                               getTriggerExpression());
                    newBehavior = findBehavior(triggerBehavior);
                    if (newBehavior == null) {
                        getGroup().addBehavior(triggerBehavior);
                        newBehavior = triggerBehavior;
                    }
                    getEditedBehavior().setName(internalProperty);
                    getGroup().setPrivate(internalProperty, true);
                }
            } else { // no condition, no expression:
                // remove internal property if it existed
                IlvConditionBehavior cb = findCondition();
                if (cb != null) {
                    getEditedBehavior().setName(cb.getName());
                    getGroup().removeBehavior(cb);
                } else {
                    IlvTriggerBehavior tb = findTrigger();
                    if (tb != null) {
                        getEditedBehavior().setName(tb.getName());
                        getGroup().removeBehavior(tb);
                    } else getEditedBehavior().setName(getProperty());
                }
                // make internal property public
                getGroup().setPrivate(getEditedBehavior().getName(), false);
            }            
        }

        // add extra triggering properties
        if (_properties != null) {
            // Each extra property gets a trigger behavior named after it, with getProperty() as
            // both target and source. That is exactly the shape findTriggeringProperties
            // recognises when the page is entered again, and findBehavior prevents duplicates
            // across repeated calls.
            for (int i = 0; i < _properties.length; i++) {
                if (!_properties[i].equals(getProperty())) {
                    IlvBehavior b =
                        new IlvTriggerBehavior(_properties[i],
                                               getProperty(),
                                               getProperty());
                    if (findBehavior(b) == null)
                        getGroup().addBehavior(b);
                }
            }
        }
    }

    /*
     * Find existing condition/expression behavior
     */
    private IlvConditionBehavior findCondition() {
        // The effect around the edited behavior is rebuilt from the group through GraphicEffect;
        // the result is null when no effect is found.
        GraphicEffect ge =
            GraphicEffect.decompile(getGroup(), getEditedBehavior());
        if (ge != null) return ge.getConditionBehavior();
        else return null;
    }

    private IlvTriggerBehavior findTrigger() {
        GraphicEffect ge =
            GraphicEffect.decompile(getGroup(), getEditedBehavior());
        if (ge != null) return ge.getTriggerBehavior();
        else return null;
    }

    /*
     * Find the list of triggering properties if any
     */
    private String[] findTriggeringProperties() {
        // Collects the names of trigger behaviors whose target and source are both getProperty(),
        // which are those added for extra properties. Repeated names are skipped, and an empty
        // result is returned as null.
        Vector<String> v = new Vector<String>();
        Enumeration<IlvBehavior>en = getGroup().getBehaviors();
        while (en.hasMoreElements()) {
            IlvBehavior b = en.nextElement();
            if (b instanceof IlvTriggerBehavior &&
                ((IlvTriggerBehavior) b).getTarget().equals(getProperty()) &&
                ((IlvTriggerBehavior) b).getSource().equals(getProperty()) &&
                !v.contains((((IlvTriggerBehavior) b).getName()))) {
                // different names would imply running simultaneously
                // graphic effects with different parameters:
                // we don't do that here
                v.addElement(((IlvTriggerBehavior) b).getName());
            }
        }
        if (v.isEmpty()) return null;
        String[] properties = new String[v.size()];
        v.copyInto(properties);
        return properties;
    }

    @Override
    public String getNextPageName() {
        return "EditProperties";
    }
    
}
