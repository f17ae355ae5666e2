/*
 * Lets the user pick a property of a group and choose whether the trigger is that the property is
 * set or that it reaches a condition expression. The chooser holds two values. The property is
 * changed through the combo, the new-property button or setProperty. The expression is null in "is
 * set" mode and otherwise mirrors the condition field. Each setter compares the new value with the
 * stored one, pushes it into the widget that did not originate it, stores it and notifies its own
 * listener list; setFiredProperty locks the chooser onto a property that fires an event.
 */
package ilog.views.composer.prototypes.choosers;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvConditionBehavior;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvValueException;
import ilog.views.util.swing.SwingFactories;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

public class ConditionChooser
    extends Box
    implements
    ItemListener,
    ActionListener,
    ExpressionListener
{

    private static final long serialVersionUID = 7L;

    // VARIABLES
    private ChooserContext _context;
    private IlvGroup _group;
    private String _property;
    private String _expression;

    // COMPONENTS
    JComboBox<String> _propertiesCombo;
    /**
     * Backing list of the combo, rebuilt by fillProperties; it never holds the same name twice.
     */
    Vector<String> _properties = new Vector<String>();
    JButton _newPropertyButton;
    JRadioButton _setButton;
    JRadioButton _conditionButton;
    ExpressionField _conditionField;

    // Ctor - base.
    ConditionChooser(ChooserContext context) {
        super(SwingFactories.getBoxLayoutPageAxis()); // Y AXIS
        _context = context;
    }

    // Ctor - actual.
    public ConditionChooser(ChooserContext context,
                            IlvGroup group) {
        this(context);
        init(group);
    }

    void init(IlvGroup group) {

        _group = group;

        // FIRST LINE - property selection

        Box propertyBox = BoxUtils.hbox();
        // 0
        BoxUtils.add(propertyBox,
                     I18N.Get("ConditionChooser_696_The_property_"));
        // 1
        _propertiesCombo = new JComboBox<String>() {

            private static final long serialVersionUID = 7L;

            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                return new Dimension(Math.min(size.width, 250),
                                     size.height);
            }
        };
        _propertiesCombo.addActionListener(this);
        propertyBox.add(_propertiesCombo);
        // 2
        _newPropertyButton = new JButton(I18N
            .Get("ConditionChooser_697_New_property___"));
        _newPropertyButton.setFont(BoxUtils.plainFont);
        _newPropertyButton.addActionListener(this);
        propertyBox.add(_newPropertyButton);
        BoxUtils.alignCenterY(propertyBox);

        // SECOND LINE - SET BUTTON
        _setButton = new JRadioButton(I18N
            .Get("ConditionChooser_698_is_set"));

        // THIRD LINE - CONDITION BUTTON
        _conditionButton = new JRadioButton(I18N
            .Get("ConditionChooser_699_reaches_this_condition_"));
        // The group makes the two radio buttons exclusive, so itemStateChanged can decide purely
        // from which one is selected.
        ButtonGroup bg = new ButtonGroup();
        bg.add(_setButton);
        bg.add(_conditionButton);
        // The listeners are attached before the first setSelected below, so that call already runs
        // itemStateChanged. The condition field must therefore exist by then.
        _setButton.addItemListener(this);
        _conditionButton.addItemListener(this);

        // Condition field
        Enumeration<IlvBehavior> en = group.getBehaviors();
        Vector<String> v = new Vector<String>();
        while (en.hasMoreElements()) {
            IlvBehavior b = en.nextElement();
            if (b instanceof IlvConditionBehavior) {
                String condition = ((IlvConditionBehavior) b)
                    .getExpression();
                if (!v.contains(condition))
                    v.addElement(condition);
            }
        }
        String[] contextChoices = _context.getChoices(this);
        if (contextChoices == null)
            contextChoices = new String[] { };
        String[] choices = new String[v.size() +
            contextChoices.length];
        v.copyInto(choices);
        for (int i = 0; i < contextChoices.length; i++)
            choices[v.size() + i] = contextChoices[i];
        _conditionField = new ExpressionField(_context, _group, choices);
        _conditionField.addExpressionListener(this);

        // PUTTING ALL THIS TOGETHER
        _setButton.setSelected(true);
        removeAll();

        add(propertyBox);
        add(_setButton);
        Box hbox = BoxUtils.hbox();
        hbox.add(_conditionButton);
        BoxUtils.hspace(hbox, 1);
        hbox.add(_conditionField);
        BoxUtils.alignCenterY(hbox);
        add(hbox);

        // After the combo is filled, an earlier property is reselected; otherwise the first one is
        // chosen when the list has any.
        fillProperties();
        if (_property != null)
            _propertiesCombo.setSelectedItem(_property);
        else if (_properties.size() > 0)
            _propertiesCombo.setSelectedIndex(0);

        _setButton.setSelected(true);

        BoxUtils.alignLeft(this);
    }

    // Item listener - enabling it.
    public void itemStateChanged(ItemEvent e) {
        // The handler reads which button is selected rather than the event, so the deselect and
        // select events of one switch lead to the same state. Choosing "is set" drops the
        // expression, firing an event if one was stored. Choosing the condition enables the field
        // and seeds it with the last expression or, failing that, with the property name.
        if (_setButton.isSelected()) {
            _conditionField.setEnabled(false);
            setExpression(null);
        } else if (_conditionButton.isSelected()) {
            _conditionField.setEnabled(true);
            if (_expression != null)
                _conditionField.setExpression(_expression);
            else if (_property != null)
                _conditionField.setExpression(_property);
        }
    }

    // Action listener
    public void actionPerformed(ActionEvent e) {
        // The combo is the source, so setProperty does not push the selection back into it. The
        // radio buttons are re-enabled only for a non-null selection.
        if (e.getSource() == _propertiesCombo) {
            // Property changed
            String property = (String) _propertiesCombo
                .getSelectedItem();
            setProperty(property, _propertiesCombo);
            if (property != null) {
                _setButton.setEnabled(true);
                _conditionButton.setEnabled(true);
            }
        } else if (e.getSource() == _newPropertyButton) {
            newProperty();
        }
    }

    /**
     * The property is cleared to "" while the dialog is open, so listeners see both this interim
     * value and the final one. On success the list is refilled before the new name is selected, so
     * the combo contains it. On cancel the previous property is restored.
     */
    private void newProperty() {
        PropertyBox propertyBox = new PropertyBox(_context,
                                                  this,
                                                  _group);
        String oldProperty = getProperty();
        setProperty("",
                    null);
        if (propertyBox.newProperty()) {
            fillProperties();
            setProperty(propertyBox.getName(),
                        null);
            _propertiesCombo.setSelectedItem(getProperty());
            _propertiesCombo.requestFocus();
        } else {
            setProperty(oldProperty,
                        null);
        }
    }

    // ExpressionListener listener
    public void expressionChanged(ExpressionEvent e) {
        // Edits from the field come back with the field as source, so setExpression neither
        // reselects the button nor rewrites the field.
        setExpression(_conditionField.getExpression(),
                      _conditionField);
    }

    // Filling the property list
    private void fillProperties() {
        // Rebuilt from scratch, keeping only names that are behavior values, do not start with the
        // context's internal prefix and are not yet listed. If the group throws, the names
        // collected so far are kept, and a new model is installed either way.
        _properties.setSize(0);
        try {
            String[] names = _group.getValueNames(false);
            for (int i = 0; i < names.length; i++) {
                String n = names[i];
                if (_group.isABehaviorValue(n,
                                            false) &&
                    !n.startsWith(_context.getInternalPropertyPrefix()) &&
                    !_properties.contains(n))
                    _properties.addElement(n);
            }
        } catch (IlvValueException e) {
        }

        _propertiesCombo.setModel(new DefaultComboBoxModel<String>(
            _properties));
    }

    /********************** EXPRESSION-TYPE OPERATIONS **********************************/

    // setExpression(String expression).
    private void setExpression(String expression,
                               Object source) {
        // An unchanged expression, including null replacing null, returns with no event. A null
        // from another source never selects the set button here; only the radio buttons do that.
        if ((expression == null && _expression == null) ||
            (expression != null && _expression != null && expression
                .equals(_expression)))
            return;

        // Setting boolean expression and pushing to expression field. The button is selected
        // first, so what itemStateChanged puts in the field is replaced by the new expression.
        if (source != _conditionField && expression != null) {
            _conditionButton.setSelected(true);
            _conditionField.setExpression(expression);
        }

        // Fire event.
        String oldExpression = _expression;
        // The value is stored before listeners are called, so getExpression returns it inside
        // their callbacks.
        _expression = expression;
        fireExpressionSelected(oldExpression,
                               expression);
    }

    public void setExpression(String expression) {
        setExpression(expression, null);
    }

    public String getExpression() {
        return _expression;
    }

    /**************************** PROPERTY-RELATED OPERATIONS ***************************/

    // Setting property.
    public void setProperty(String property) {
        setProperty(property, null);
    }

    // Getting property.
    public String getProperty() {
        return _property;
    }

    private void setProperty(String property,
                             Object source) {
        // Only an equal non-null property is ignored; null replacing null still fires an event.
        if (property != null && _property != null && property
            .equals(_property))
            return;
        // When the combo is not the source, it is synced. A given name is selected, and a null is
        // replaced by the first listed property. For example, with [speed, level],
        // setProperty(null) stores "speed" and selects index 0. With an empty list, null stays
        // null.
        if (source != _propertiesCombo)
            if (property != null)
                _propertiesCombo.setSelectedItem(property);
            else if (_properties.size() > 0) {
                property = _properties.elementAt(0);
                _propertiesCombo.setSelectedIndex(0);
            }

        String oldProperty = _property;
        _property = property;
        firePropertySelected(oldProperty,
                             property);
    }

    /********************************* EVENTS *******************************************/

    // PropertyListener listener
    private Vector<PropertyListener> _propertyListeners = new Vector<PropertyListener>();

    public void addPropertyListener(PropertyListener listener) {
        _propertyListeners.addElement(listener);
    }

    public void removePropertyListener(PropertyListener listener) {
        _propertyListeners.removeElement(listener);
    }

    private void firePropertySelected(String oldProperty,
                                      String newProperty) {
        PropertyEvent event = new PropertyEvent(this,
                                                oldProperty,
                                                newProperty);
        // Listeners are called in the order they were added, each with the same event.
        for (int i = 0; i < _propertyListeners.size(); i++)
            _propertyListeners.elementAt(i).propertySelected(event);
    }

    // ExpressionListener listener
    private Vector<ExpressionListener> _expressionListeners = new Vector<ExpressionListener>();

    public void addExpressionListener(ExpressionListener listener) {
        _expressionListeners.addElement(listener);
    }

    public void removeExpressionListener(ExpressionListener listener) {
        _expressionListeners.removeElement(listener);
    }

    /**
     * Fires an expresionSelected event
     */
    private void fireExpressionSelected(String oldExpression,
                                        String newExpression) {

        ExpressionEvent event = new ExpressionEvent(this,
                                                    oldExpression,
                                                    newExpression);
        for (int i = 0; i < _expressionListeners.size(); i++)
            _expressionListeners.elementAt(i).expressionChanged(event);
    }

    @Override
    public float getAlignmentX() { // override Box alignmentX
        return 0.0f;
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        _propertiesCombo.setEnabled(b);
        _newPropertyButton.setEnabled(b);
        _setButton.setEnabled(b);
        _conditionButton.setEnabled(b);
        // The condition field stays disabled while "is set" is chosen, even when the chooser
        // itself is enabled.
        _conditionField.setEnabled(b && _conditionButton.isSelected());
    }

    /**
     * @param firedProperty property that has just been fired.
     */
    public void setFiredProperty(String firedProperty) {
        // A non-null property is reloaded into the combo and selected, the set button is
        // relabelled to describe an event, and the whole chooser is disabled. Null restores the
        // label and enables the chooser again.
        if (firedProperty != null) {
            fillProperties();
            _propertiesCombo.setSelectedItem(firedProperty);
            _setButton.setText(I18N
                .Get("ConditionChooser_700_fires_an_event"));
            setEnabled(false);
        } else {
            _setButton.setText(I18N.Get("ConditionChooser_701_is_set"));
            setEnabled(true);
        }
    }

}
