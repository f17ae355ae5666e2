/*
 * Builds or edits an IlvEventBehavior through three chained wizard pages. AddEvent picks the
 * element, the triggering event type and an optional filter expression. AddEvent2 picks the
 * property to set and its new-value expression. AddAction3 shows a summary, manages an optional
 * output behavior, offers a test, and commits the behavior. The inner pages read and write the
 * outer instance fields, so all three share one element, combo, filter field, expression field and
 * behavior. Event names shown to the user map to AWT event ids through the parallel arrays
 * _idNames and _ids.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.PrototypesExtension;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ElementEvent;
import ilog.views.composer.prototypes.choosers.ElementListener;
import ilog.views.composer.prototypes.choosers.ExpressionEvent;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.composer.prototypes.choosers.ExpressionListener;
import ilog.views.composer.prototypes.choosers.PropertyChooser;
import ilog.views.composer.prototypes.choosers.PropertyEvent;
import ilog.views.composer.prototypes.choosers.PropertyListener;
import ilog.views.composer.prototypes.choosers.ValueTester;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvEventBehavior;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvOutputBehavior;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSeparator;

// --------------------------------------------------------------------------
/**
 * Wizard page to edit an event-triggered interaction.
 */
class AddEvent extends PrototypeWizardPage
                               implements ElementListener {
    private static final long serialVersionUID = 7L;

    // --------------------------------------------------------------------------
    public void enterPage() {
        // Create Prototypes extension
        PrototypesExtension gpext = PrototypesExtension.Get();
        // Asks the Prototypes extension to create an IlvEventBehavior object named "unnamed"; the
        // result is not kept here.
        gpext.createObject("ilog.views.prototypes.IlvEventBehavior", "unnamed");
        
        // When an existing behavior is edited, variables are initialized from it
        if (getEditedBehavior() != null && getEditedBehavior() instanceof IlvEventBehavior) {
            // Keeping the edited behavior makes addInteraction update it in place instead of
            // adding a new one.
            _eventBehavior = (IlvEventBehavior)getEditedBehavior();
            // The behavior's name is the property it sets, as addInteraction shows, so it becomes
            // the page's current property.
            setProperty(_eventBehavior.getName());
            _element = GroupUtils.getElement(getGroup(),_eventBehavior.getElementName(), false);
        }

        // enterPage rebuilds the whole page from scratch, so existing components are cleared
        // first; otherwise entering again would add a second set of widgets.
        removeAll();
        vspace();
        add(I18N.Get("AddEvent_809_Choose_the_element_in_which_the_user_will_click_or"));
        vspace(1);
        // A new chooser is made on each entry and reselects the remembered _element, which
        // elementSelected keeps current.
        _elementChooser = new ElementChooser(this, getGroup());
        _elementChooser.addElementListener(this);
        if (_element != null)
            _elementChooser.setElement(_element);
        add(_elementChooser);
        vspace();

        add(I18N.Get("AddEvent_810_Choose_the_event_type_that_will_trigger_the_intera"));
        vspace(1);
        // The old combo's choice is read before it is replaced, so coming back to this page keeps
        // the user's last selection.
        Object previousEvent = _eventCombo != null ? _eventCombo.getSelectedItem() : null;
        _eventCombo = new JComboBox<>(_idNames);
        add(_eventCombo);
        // Precedence is the previous selection, then the edited behavior's event id turned back
        // into a name, then index 0, the "Any event" entry.
        if (previousEvent != null)
            _eventCombo.setSelectedItem(previousEvent);
        else if (_eventBehavior != null)
            _eventCombo.setSelectedItem(idToString(_eventBehavior.getEventID()));
        else
            _eventCombo.setSelectedIndex(0);
        vspace();
        
        
        add(I18N.Get("AddEvent_811_(Optional)_You_can_specify_a_boolean_expression_to"));
        add(I18N.Get("AddEvent_812___(for_example___button1Down_,_or__controlDown_&&_"));
        vspace(1);
        // The filter text is saved before the field is replaced, with the same precedence as the
        // event combo.
        String previousFilter = _filterField != null ? _filterField.getExpression() : null;
        _filterField = new ExpressionField(this, getGroup(), _filterChoices);
        add(_filterField);
        if (previousFilter != null)
            _filterField.setExpression(previousFilter);
        else if (_eventBehavior != null)
            _filterField.setExpression(_eventBehavior.getFilterExpression());
        vspace(10);
    }

    // --------------------------------------------------------------------------
    /**
     * Implementation of the ElementListener interface
     */
    public void elementSelected(ElementEvent e) {
        // Records the chosen element for addInteraction, which converts it to a path.
        _element = e.getNewElement();
        // Next stays enabled only while an element is chosen; clearing the selection disables it.
        setNextEnabled(_element != null);
    }

    public boolean isNewPropertyAllowed(Component chooser) {
        // Returns false for every chooser, so this page never permits a new property.
        return false;
    }

    // --------------------------------------------------------------------------
    public WizardPage getNextPage() {
        // A new AddEvent2 is created on each call; it reads the shared outer fields rather than
        // keeping its own copies.
        return new AddEvent2();
    }

    // --------------------------------------------------------------------------
    // --------------------------------------------------------------------------
    // Second page: choose the property to set and the output expression
    // --------------------------------------------------------------------------
    // --------------------------------------------------------------------------

    // --------------------------------------------------------------------------
    /**
     * Second page: choose the property to set and the new value
     */
    class AddEvent2 extends PrototypeWizardPage
        implements PropertyListener,
            ExpressionListener,
            ActionListener {
        private static final long serialVersionUID = 7L;
        // -----------------------------------------------------------------------
        public void init() {
            // Create the choosers and the shortcut buttons
            _propertyChooser = new PropertyChooser(this, getGroup());
            // The new-value field is given the same identifier list as the filter field, so event
            // names and modifier flags can be used in the value too.
            _expressionField = new ExpressionField(this, getGroup(), _filterChoices);
            // A 2-pixel margin on every side keeps the four shortcut buttons compact in one row.
            Insets insets = new Insets(2,2,2,2);
            _increment = new JButton(I18N.Get("AddEvent_813_Increment"));
            _increment.setMargin(insets);
            _decrement = new JButton(I18N.Get("AddEvent_814_Decrement"));
            _decrement.setMargin(insets);
            _toggle = new JButton(I18N.Get("AddEvent_815_Toggle"));
            _toggle.setMargin(insets);
            _cycle = new JButton(I18N.Get("AddEvent_816_Cycle"));
            _cycle.setMargin(insets);

            // Create the UI
            vspace();
            add(I18N.Get("AddEvent_817_When_the_event_occurs,_a_property_of_your_prototyp"));
            add(I18N.Get("AddEvent_818_You_must_choose_which_property_will_be_set,_and_th"));
            add(I18N.Get("AddEvent_819_to_which_it_will_be_set_"));

            vspace();
            add(I18N.Get("AddEvent_820_Select_the_"),
                        I18N.Get("AddEvent_821_property_that_will_be_set"),
                                I18N.Get("AddEvent_822__by_the_interaction_"));
            vspace(1);
            _propertyChooser.addPropertyListener(this);
            // When editing, the property chooser is preset to the behavior's name, which is the
            // property it sets.
            if (_eventBehavior != null)
                _propertyChooser.setProperty(_eventBehavior.getName());

            add(_propertyChooser);

            vspace();
            add(I18N.Get("AddEvent_823_Enter_the_"),
                                I18N.Get("AddEvent_824_new_value"),
                                I18N.Get("AddEvent_825__of_the_property_"));

            vspace(1);
            _expressionField.addExpressionListener(this);
            // The edited behavior's data expression fills the field so the current value formula
            // can be changed.
            if (_eventBehavior != null)
                _expressionField.setExpression(_eventBehavior.getDataExpression());
            add(_expressionField);
            vspace(1);

            add(I18N.Get("AddEvent_826_You_can_use_one_of_the_buttons_below_for_commonly_"));
            vspace(1);

            Box hbox = BoxUtils.hbox();

            // Each shortcut needs a property name to build its expression; getProperty may already
            // be set by enterPage when editing.
            _increment.setEnabled(getProperty() != null);
            _increment.addActionListener(this);
            hbox.add(_increment);
            BoxUtils.hspace(hbox, 1);

            _decrement.setEnabled(getProperty() != null);
            _decrement.addActionListener(this);
            hbox.add(_decrement);
            BoxUtils.hspace(hbox, 1);

            _toggle.setEnabled(getProperty() != null);
            _toggle.addActionListener(this);
            hbox.add(_toggle);
            BoxUtils.hspace(hbox, 1);

            _cycle.setEnabled(getProperty() != null);
            _cycle.addActionListener(this);
            hbox.add(_cycle);
            BoxUtils.alignCenterY(hbox);
            add(hbox);
            vspace(1);

            add(I18N.Get("AddEvent_827_The_expression_can_also_contain_the_event_coordina"));
            // A literal hint listing some identifiers the expression may use; it is not localized.
            add("\"eventX\", \"eventY\", \"eventModifiers\",\"controlDown\", \"button1Down\"...");
            vspace(10);
        }
        // -----------------------------------------------------------------------
        /**
         * Implements PropertyListener
         */
        public void propertySelected(PropertyEvent e) {
            // Copies the chooser's choice into the wizard's shared property, which the next page
            // and addInteraction read.
            setProperty(_propertyChooser.getProperty());

            // Next needs both a property and a non-null, non-empty expression; either one missing
            // disables it.
            setNextEnabled(getProperty() != null && _expressionField.getExpression() != null && ! _expressionField.getExpression().equals(""));
            // The shortcut buttons follow the property: they are enabled only when one is
            // selected.
            _increment.setEnabled(getProperty() != null);
            _decrement.setEnabled(getProperty() != null);
            _toggle.setEnabled(getProperty() != null);
            _cycle.setEnabled(getProperty() != null);
        }
        // -----------------------------------------------------------------------
        /**
         * Implements ExpressionListener
         */
        public void expressionChanged(ExpressionEvent e) {
            // Same rule as propertySelected, so typing or clearing the expression updates Next
            // immediately.
            setNextEnabled(getProperty() != null && _expressionField.getExpression() != null && ! _expressionField.getExpression().equals(""));
        }
        // -----------------------------------------------------------------------
        // Buttons actionPerformed
        // -----------------------------------------------------------------------
        /**
         * Implements ActionListener
         */
        public void actionPerformed(ActionEvent e) {
            // Each button replaces the whole expression. For property "value": Increment gives
            // "value + 1", Decrement "value - 1", Toggle "! value", Cycle "(value + 1)%10", so
            // Cycle takes 9 back to 0.
            if (e.getSource() == _increment)
                _expressionField.setExpression(getProperty() + " + 1");
            else if (e.getSource() == _decrement)
                _expressionField.setExpression(getProperty() + " - 1");
            else if (e.getSource() == _toggle)
                _expressionField.setExpression("! " + getProperty());
            else if (e.getSource() == _cycle)
                _expressionField.setExpression("(" + getProperty() + " + 1)%10");
        }
        // -----------------------------------------------------------------------
        public boolean acceptProperty(Component chooser, String property) {
            // Only properties the group reports as behavior values are offered in the chooser.
            return getGroup().isABehaviorValue(property, false);
        }
        // -----------------------------------------------------------------------
        public WizardPage getNextPage() {
            // Always goes on to the summary page; nothing here branches.
            return new AddAction3();
        }

        /**
         * Shortcut buttons, created in init and compared by identity in actionPerformed.
         */
        JButton _increment;
        JButton _decrement;
        JButton _toggle;
        JButton _cycle;
    }

    // --------------------------------------------------------------------------
    // --------------------------------------------------------------------------
    // Third page: final page, to add the interaction
    // --------------------------------------------------------------------------
    // --------------------------------------------------------------------------
    class AddAction3 extends PrototypeWizardPage
        implements ItemListener, ActionListener {

        private static final long serialVersionUID = 7L;
        // -----------------------------------------------------------------------
        public void init() {
            vspace();
            // Summary built from the shared fields: the event name, the filter if any, the
            // property and the new value.
            add(I18N.Get("AddEvent_834_You_have_defined_an_interaction_triggered_by_event"));
            add("    ", (String)_eventCombo.getSelectedItem(), "");
            // The filter line appears only for a non-null, non-empty filter; an empty filter adds
            // nothing.
            if (_filterField.getExpression() != null && !_filterField.getExpression().equals("")) {
                vspace(1);
                add(I18N.Get("AddEvent_835_that_match_the_expression_"));
                add("    ", _filterField.getExpression(), "");
            }
            vspace();
            add(I18N.Get("AddEvent_836_When_the_event_occurs,_the_property_"), getProperty(), "");
            vspace(1);
            add(I18N.Get("AddEvent_837_will_be_set_to__"), _expressionField.getExpression(), "");

            vspace();
            add(new JSeparator());
            vspace();
            add(I18N.Get("AddEvent_838_Check_the_box_below_if_you_want_an_event_to_be_fir"));
            add(I18N.Get("AddEvent_839_that_the_property_was_changed_when_the_interaction"));
            vspace(1);
            _bound = new JCheckBox(I18N.Get("AddEvent_840_Fire_an_event_when_the_interaction_changes_the_pro"));
            // The box starts checked when the group already treats the property as an output, so
            // the page reflects existing state.
            if (getGroup().isOutput(getProperty()))
                _bound.setSelected(true);
            add(_bound);
            vspace();
            add(new JSeparator());

            vspace();
            Box hbox = BoxUtils.hbox();
            BoxUtils.add(hbox, I18N.Get("AddEvent_841_You_can_click_here_to_test_the_interaction_"));
            BoxUtils.hspace(hbox, 1);

            _testButton = new JButton(I18N.Get("AddEvent_842_Test___"));
            _testButton.addActionListener(this);
            hbox.add(_testButton);
            BoxUtils.alignCenterY(hbox);
            add(hbox);

            vspace();
            add(new JSeparator());
            vspace();

            add(I18N.Get("AddEvent_843_Click___Finish___to_add_this_interaction_and_exit_"));
            add(I18N.Get("AddEvent_844_Click___Back___if_you_want_to_change_something_"));
            vspace();

            add(I18N.Get("AddEvent_845_If_you_want_to_add_a_graphic_effect_that_will_be_t"));
            add(I18N.Get("AddEvent_846_when_the_interaction_occurs,_check_the_box_below_a"));
            vspace(1);

            _graphicEffect = new JCheckBox(I18N.Get("AddEvent_847_Add_a_graphic_effect_triggered_by_the_interaction"));
            _graphicEffect.addItemListener(this);
            add(_graphicEffect);
            vspace(10);
            // Finish is enabled as soon as this page is built, since the interaction is complete.
            setFinishEnabled(true);
        }
        // -----------------------------------------------------------------------
        /**
         * Implements ActionListener: test the interaction.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == _testButton) {
                // The test commits the interaction first; because addInteraction stores
                // _eventBehavior, a later commit updates that object instead of adding a second
                // one.
                addInteraction();
                // Output is forced on during the test and then set back to the checkbox state, so
                // the test leaves no output behavior the user did not choose.
                setBound(true);
                String    property = getProperty();
                IlvGroup group = getGroup();

                ValueTester tester = new ValueTester(this, this, group, property);
                tester.testValue(this, I18N.Get("AddEvent_848_Test_Interaction"), I18N.Get("AddEvent_849_Test_the_interaction_on_the_property_")+property);
                setBound(_bound.isSelected());
            }
        }
        // -----------------------------------------------------------------------
        public void itemStateChanged(ItemEvent e) {
            // Next is enabled only while the graphic-effect box is checked; otherwise only Finish
            // moves on.
            setNextEnabled(_graphicEffect.isSelected());
        }
        // -----------------------------------------------------------------------
        public boolean leavePage() {
            // Commits the interaction on every page exit and returns true, so leaving this page is
            // never refused.
            addInteraction();
            return true;
        }
        // -----------------------------------------------------------------------
        /**
         * Adds the event behavior to the group, or updates the edited one
         */
        private void addInteraction() {
            // The chosen element is stored in the behavior as a path relative to the group.
            String elementName = GroupUtils.getPath(getGroup(), _element, false);
            // A null _eventBehavior means a new behavior; otherwise the edited or already-tested
            // one is updated in place.
            if (_eventBehavior == null) {
                _eventBehavior = new IlvEventBehavior(getProperty(),
                                                      elementName,
                                                      stringToId((String)_eventCombo.getSelectedItem()),
                                                      _filterField.getExpression() != null ? _filterField.getExpression() : "",
                                                      _expressionField.getExpression() != null ? _expressionField.getExpression() : "");
                // The new behavior is added only when findBehavior returns null for it, so an
                // equal behavior is not added to the group twice.
                if (findBehavior(_eventBehavior) == null)
                    getGroup().addBehavior(_eventBehavior);
            } else {
                // The behavior is already in the group, so its fields are overwritten and it is
                // not added again.
                _eventBehavior.setName(getProperty());
                _eventBehavior.setElementName(elementName);
                _eventBehavior.setEventID(stringToId((String)_eventCombo.getSelectedItem()));
                _eventBehavior.setFilterExpression(_filterField.getExpression() != null ? _filterField.getExpression() : "");
                _eventBehavior.setDataExpression(_expressionField.getExpression() != null ? _expressionField.getExpression() : "");
            }
            // Applies the checkbox state to the group's output behaviors each time the interaction
            // is committed.
            setBound(_bound.isSelected());
            // Marks the wizard's document as changed.
            setModified(true);
        }
        // -----------------------------------------------------------------------
        // Private methods
        // -----------------------------------------------------------------------
        private void setBound(boolean bound) {
            // Nothing happens when the group's output state for the property already matches the
            // request.
            if (bound != getGroup().isOutput(getProperty())) {
                if (! bound) {
                    // Remove bound behavior
                    Enumeration<IlvBehavior> en = getGroup().getBehaviors();
                    IlvBehavior b;
                    while(en.hasMoreElements()) {
                        b = en.nextElement();
                        // Only the first output behavior named after the property is removed, and
                        // the loop stops right after, so the enumeration is not read again once
                        // the group has changed.
                        if (b instanceof IlvOutputBehavior && ((IlvOutputBehavior)b).getName().equals(getProperty())) {
                            getGroup().removeBehavior(b);
                            return;
                        }
                    }
                } else {
                    // Add bound behavior
                    getGroup().addBehavior(new IlvOutputBehavior(getProperty()));
                }
            }
        }
        // -----------------------------------------------------------------------
        // Continue
        // -----------------------------------------------------------------------
        public String getNextPageName() {
            // Names the page reached by Next, which is enabled only when a graphic effect is
            // requested.
            return "GraphicEffects";
        }
        // -----------------------------------------------------------------------
        // Instance data
        JCheckBox _graphicEffect;
        /**
         * Checked when the property should fire an output event; read by addInteraction and after
         * each test.
         */
        JCheckBox _bound;
        /**
         * Source compared in actionPerformed to start a test.
         */
        JButton _testButton;
    }


    // -----------------------------------------------------------------------
    // Static members
    // -----------------------------------------------------------------------

    private static int stringToId(String s) {
        // Linear search of the parallel arrays. "MOUSE_PRESSED" is at index 1, so it returns
        // MouseEvent.MOUSE_PRESSED. An unknown or null name returns 0, the same id as "Any event".
        for (int i=0;i<_idNames.length;i++)
            if (_idNames[i].equals(s))
                return _ids[i];
        return 0;
    }

    /**
     * Reverse lookup by id; an id not in _ids returns "", which matches no combo entry.
     */
    private static String idToString(int id) {
        for (int i=0;i<_idNames.length;i++)
            if (_ids[i] == id)
                return _idNames[i];
        return "";
    }

    /**
     * Entry i pairs with _ids[i], so both arrays must keep the same order and length. Only the
     * first name is localized; the others match the AWT constant names.
     */
    private static String _idNames[] = {
        I18N.Get("AddEvent_851_Any_event"),
        "MOUSE_PRESSED",
        "MOUSE_RELEASED",
        "MOUSE_DRAGGED",
        "MOUSE_MOVED",
        "KEY_PRESSED",
        "KEY_RELEASED"
    };

    /**
     * Id 0 pairs with "Any event"; the rest are the standard AWT mouse and key event ids.
     */
    private static int _ids[] = {
        0,
        MouseEvent.MOUSE_PRESSED,
        MouseEvent.MOUSE_RELEASED,
        MouseEvent.MOUSE_DRAGGED,
        MouseEvent.MOUSE_MOVED,
        KeyEvent.KEY_PRESSED,
        KeyEvent.KEY_RELEASED
    };


    /**
     * Identifiers offered to both expression fields; quoted entries are string literals of key
     * names, for comparing against eventKey.
     */
    private static String[] _filterChoices = new String[] {
        "button1Down", "button2Down", "button3Down",
        "altDown", "altGraphDown", "controlDown", "metaDown", 
        "shiftDown",
        "eventX", "eventY", "clickCount", "eventKey", "eventModifiers",
        "eventID", "KEY_PRESSED", "KEY_RELEASED", "KEY_TYPED",
        "MOUSE_CLICKED", "MOUSE_DRAGGED", "MOUSE_MOVED", "MOUSE_PRESSED", "MOUSE_RELEASED",
        "\"Enter\"", "\"Left\"", "\"Right\"", "\"Up\"", "\"Down\"", "\"Delete\"",
        "\"A\"", "\"Z\"", "\"0\"", "\"9\""
        };

    // --------------------------------------------------------------------------
    // Instance data
    // --------------------------------------------------------------------------
    private ElementChooser _elementChooser;
    /**
     * Shared with AddAction3, which reads the selected event name for the summary and the
     * behavior.
     */
    private JComboBox<String> _eventCombo;
    private ExpressionField _filterField;
    /**
     * Set by elementSelected or from the edited behavior; converted to a path when committing.
     */
    private IlvGroupElement _element;
    /**
     * Null until an existing behavior is edited or a new one is committed; it decides add versus
     * update.
     */
    private IlvEventBehavior _eventBehavior;

    /**
     * Created by AddEvent2 and kept on the outer page so its state lives alongside the other
     * shared fields.
     */
    private PropertyChooser _propertyChooser;
    private ExpressionField _expressionField;
}
