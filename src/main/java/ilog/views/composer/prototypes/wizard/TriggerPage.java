/*
 * Builds the trigger step of the behavior wizard from the wizard's shared state each time the page
 * is entered. For visibility it offers an element chooser. Otherwise it offers a property chooser
 * and a value chooser (a color chooser or a free expression field). When a condition exists, it
 * adds an "otherwise" choice between leaving the value unchanged and setting an else expression.
 * Chooser events write back into the shared state: selections set the "target" parameter, edits
 * set the trigger or else expression, and the radio buttons enable or disable the else chooser.
 * The page also answers the choosers' callbacks for parameter name, type and acceptable
 * properties.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ColorChooser;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ElementEvent;
import ilog.views.composer.prototypes.choosers.ElementListener;
import ilog.views.composer.prototypes.choosers.ExpressionEvent;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.composer.prototypes.choosers.ExpressionListener;
import ilog.views.composer.prototypes.choosers.PropertyEvent;
import ilog.views.composer.prototypes.choosers.PropertyListener;
import ilog.views.composer.prototypes.choosers.SubpropertyChooser;
import ilog.views.prototypes.IlvGroupElement;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

/**
 * The behavior wizard page to indicate the trigger of a behavior.
 */
public class TriggerPage
    extends PrototypeWizardPage
    implements ElementListener,
               PropertyListener,
               ExpressionListener,
               ItemListener
{
    private static final long serialVersionUID = 7L;
    
    /**
     * Only one of the element chooser and the property chooser is created on a given entry,
     * depending on the trigger kind.
     */
    private ElementChooser _elementChooser;
    private SubpropertyChooser _propertyChooser;
    private ColorChooser _colorChooser;
    private ExpressionField _triggerChooser;
    /**
     * A ColorChooser in the color case and an ExpressionField otherwise, hence the Component type
     * and the casts where it is configured; it exists only when a condition is set.
     */
    private Component _elseChooser;
    /**
     * Created only in the conditional branches, together with the else chooser; itemStateChanged
     * depends on both buttons and the else chooser being present.
     */
    private JRadioButton _unchangedButton,
        _setButton;

    /**
     * Clearing first lets each entry rebuild the components from the current trigger kind and
     * stored values instead of adding duplicates to the previous layout.
     */
    public void enterPage() {
        removeAll();
        vspace();
        // trigger property 2: visibility, 1: color
        if (getTriggerProperty() == 2) {
            add(I18N.Get("TriggerPage_2130_Choose_the_"),  //$NON-NLS-1$
                I18N.Get("TriggerPage_2131_element"),  //$NON-NLS-1$
                I18N.Get("TriggerPage_2132__to_show_or_hide_")); //$NON-NLS-1$
            vspace(1);

            _elementChooser = new ElementChooser(this,
                                                 getGroup());
            _elementChooser.addElementListener(this);
            // The stored "target" parameter is resolved back to an element of the group; if
            // nothing resolves, the group itself is selected so the chooser never starts empty.
            _elementChooser.setElement(GroupUtils.getElement(getGroup(),
                                                             (String) getParameter("target"),
                                                             true)); //$NON-NLS-1$
            if (_elementChooser.getElement() == null)
                _elementChooser.setElement(getGroup());

            add(_elementChooser);

            // With a condition, visibility needs no value chooser: the trigger and else
            // expressions are fixed to "true" and "false". Without a condition, they keep whatever
            // was stored before.
            if (getCondition() != null) {
                setTriggerExpression("true"); //$NON-NLS-1$
                setElseExpression("false"); //$NON-NLS-1$
            }
        } else {
            String label =
                (getTriggerProperty() == 1) ?
                I18N.Get("TriggerPage_2136_color_property") : //$NON-NLS-1$
                I18N.Get("TriggerPage_2137_property");  //$NON-NLS-1$

            add(I18N.Get("TriggerPage_2138_Choose_the_"),  //$NON-NLS-1$
                I18N.Get("TriggerPage_2139_element"),  //$NON-NLS-1$
                I18N.Get("TriggerPage_2140__and_the_"),  //$NON-NLS-1$
                label,
                I18N.Get("TriggerPage_2141__to_set_")); //$NON-NLS-1$
            vspace(1);

            _propertyChooser = new SubpropertyChooser(this, getGroup());
            _propertyChooser.addPropertyListener(this);

            // An initialized target from an earlier visit is reused. Otherwise the first
            // acceptable property GroupUtils finds in the group is preselected, and if it finds
            // none the chooser is left without a property.
            String target = (String) getParameter("target"); //$NON-NLS-1$
            if (GroupUtils.isInitialized(target))
                _propertyChooser.setProperty(target);
            else {
                String prop = 
                    GroupUtils.getFirstAcceptableProperty(
                        getGroup(),
                        getGroup(),
                        this,
                        _propertyChooser);
                if (prop != null)
                    _propertyChooser.setProperty(prop);
            }
            // Falls back to the group so the chooser always has an element to list properties
            // from.
            if (_propertyChooser.getElement() == null)
                _propertyChooser.setElement(getGroup());

            add(_propertyChooser);
        }
        vspace();

        // optional condition
        add(new JSeparator());
        vspace();

        // The value section is built only for the color and generic kinds, since visibility had
        // its values fixed above.
        if (getTriggerProperty() != 2) {
            if (getTriggerProperty() == 1) {
                // The sentence is phrased around the condition, shortened by truncate with a limit
                // of 40, when one exists.
                if (getCondition() != null)
                    add(I18N.Get("TriggerPage_2143_If_") + //$NON-NLS-1$
                        truncate(getCondition(), 40) +
                        I18N.Get("TriggerPage_2144_,_the_color_of_the_element_will_be_set_to_")); //$NON-NLS-1$
                else
                    add(I18N.Get("TriggerPage_2145_The_color_of_the_element_will_be_set_to_")); //$NON-NLS-1$
                vspace(1);

                _colorChooser = new ColorChooser(this, getGroup(), this);
                _colorChooser.addExpressionListener(this);
                
                // A stored trigger expression wins. If none is initialized and the wizard's
                // property is a Color on the group, that property name is proposed as the value;
                // otherwise the stored, uninitialized value is passed on unchanged.
                String expr = getTriggerExpression();
                if (!GroupUtils.isInitialized(expr) &&
                    GroupUtils.isPropertyOfType(getGroup(),
                                                getProperty(),
                                                Color.class))
                    expr = getProperty();
                _colorChooser.setExpression(expr);
                add(_colorChooser);

                // The "otherwise" block appears only for conditional behaviors, because without a
                // condition the trigger value always applies.
                if (getCondition() != null) {
                    vspace();
                    add(new JSeparator());
                    vspace();

                    add(I18N.Get("TriggerPage_2146_Otherwise,_the_color_of_the_element_will_be_")); //$NON-NLS-1$
                    vspace(1);

                    _unchangedButton = 
                        new JRadioButton
                        (I18N.Get("TriggerPage_2147_left_unchanged")); //$NON-NLS-1$
                    _setButton =
                        new JRadioButton
                        (I18N.Get("TriggerPage_2148_set_to_")); //$NON-NLS-1$
                    _unchangedButton.addItemListener(this);
                    _setButton.addItemListener(this);
                
                    // Created before either button is selected below, because selecting a button
                    // fires itemStateChanged, which uses this chooser.
                    _elseChooser = new ColorChooser(this, getGroup(), this);
                    ((ColorChooser)_elseChooser).setExpression(getElseExpression());
                    ((ColorChooser)_elseChooser).addExpressionListener(this);
                
                    ButtonGroup bg = new ButtonGroup();
                    bg.add(_unchangedButton);
                    bg.add(_setButton);

                    Box hbox = BoxUtils.hbox();
                    hbox.add(_setButton);
                    BoxUtils.hspace(hbox, 1);
                    hbox.add(_elseChooser);
                    BoxUtils.alignCenterY(hbox);
                    
                    add(_unchangedButton);
                    add(hbox);

                    // setSelected fires itemStateChanged, so the else chooser's enabled state
                    // follows the stored value. A null else expression selects "left unchanged"
                    // and disables the chooser; any other value selects "set to" and enables it.
                    if (getElseExpression() == null)
                        _unchangedButton.setSelected(true);
                    else
                        _setButton.setSelected(true);
                }
            } else {
                if (getCondition() != null)
                    add(I18N.Get("TriggerPage_2149_If_") + //$NON-NLS-1$
                        truncate(getCondition(), 40) +
                        I18N.Get("TriggerPage_2150_,_the_property_will_be_set_to_")); //$NON-NLS-1$
                else
                    add(I18N.Get("TriggerPage_2151_The_property_will_be_set_to_")); //$NON-NLS-1$
                vspace(1);

                _triggerChooser = new ExpressionField(this, getGroup());
                _triggerChooser.addExpressionListener(this);

                String expr = getTriggerExpression();
                // Unlike the color case, the wizard's property name is proposed without any type
                // check.
                if (!GroupUtils.isInitialized(expr))
                    expr = getProperty();
                _triggerChooser.setExpression(expr);

                add(_triggerChooser);

                if (getCondition() != null) {
                    vspace();
                    add(new JSeparator());
                    vspace();

                    add(I18N.Get("TriggerPage_2152_Otherwise,_the_property_will_be_")); //$NON-NLS-1$
                    vspace(1);

                    _unchangedButton = 
                        new JRadioButton(I18N.Get("TriggerPage_2153_left_unchanged")); //$NON-NLS-1$
                    _setButton =
                        new JRadioButton(I18N.Get("TriggerPage_2154_set_to_")); //$NON-NLS-1$
                    _unchangedButton.addItemListener(this);
                    _setButton.addItemListener(this);
                
                    _elseChooser = new ExpressionField(this, getGroup());
                    ((ExpressionField)_elseChooser).setExpression(getElseExpression());
                    ((ExpressionField)_elseChooser).addExpressionListener(this);
                
                    ButtonGroup bg = new ButtonGroup();
                    bg.add(_unchangedButton);
                    bg.add(_setButton);

                    Box hbox = BoxUtils.hbox();
                    hbox.add(_setButton);
                    BoxUtils.hspace(hbox, 1);
                    hbox.add(_elseChooser);
                    BoxUtils.alignCenterY(hbox);
                    
                    add(_unchangedButton);
                    add(hbox);

                    if (getElseExpression() == null)
                        _unchangedButton.setSelected(true);
                    else
                        _setButton.setSelected(true);
                }
            }
        }
        vspace();

        require("target");  //$NON-NLS-1$

        // A source name from makeInternalPropertyName is generated only when none is initialized,
        // so re-entering the page keeps the one chosen earlier.
        if (!GroupUtils.isInitialized(getParameter("source")))  //$NON-NLS-1$
            setParameter("source", makeInternalPropertyName());  //$NON-NLS-1$
    }

    /**
     * "Left unchanged" clears the else expression and disables its chooser. "Set to" only
     * re-enables the chooser; the text it still shows is not stored again until the chooser
     * reports another edit.
     */
    public void itemStateChanged(ItemEvent e) {
        if (_unchangedButton.isSelected()) {
            setElseExpression(null);
            _elseChooser.setEnabled(false);
        } else if (_setButton.isSelected())
            _elseChooser.setEnabled(true);
    }

    /**
     * Value edits store the trigger and allow Next only when both the trigger expression and
     * "target" are initialized. Else edits turn blank text into null, for example "   " becomes
     * null, which the page treats as leaving the value unchanged.
     */
    public void expressionChanged(ExpressionEvent e) {
        if (e.getSource() == _colorChooser ||
            e.getSource() == _triggerChooser) {
            setTriggerExpression(e.getNewExpression());
            setNextEnabled(GroupUtils.isInitialized(getTriggerExpression()) &&
                           GroupUtils.isInitialized(getParameter("target"))); //$NON-NLS-1$
        } else if (e.getSource() == _elseChooser) {
            String expr = e.getNewExpression();
            if (expr != null && expr.trim().equals(""))  //$NON-NLS-1$
                expr = null;
            setElseExpression(expr);
        }
    }

    public void propertySelected(PropertyEvent e) {
        setParameter("target", _propertyChooser.getProperty());  //$NON-NLS-1$
    }

    /**
     * The literal "visible" is appended directly to the path GroupUtils returns, without adding a
     * separator here, so the target always names a visibility property.
     */
    public void elementSelected(ElementEvent e) {
        IlvGroupElement element = _elementChooser.getElement();
        setParameter("target",  //$NON-NLS-1$
                     GroupUtils.getPath(getGroup(),
                                        element,
                                        true) + "visible"); //$NON-NLS-1$
    }

    /**
     * Callback telling a chooser which parameter it edits: "color" for kind 1, "visible" for kind
     * 2, and the empty string for any other kind.
     */
    public String getParameterName(Component chooser) {
        switch (getTriggerProperty()) {
        case 1 :
            return "color";  //$NON-NLS-1$
        case 2 :
            return "visible";  //$NON-NLS-1$
        default :
            return "";  //$NON-NLS-1$
        }
    }

    /**
     * The type a chooser should offer: Color for color, Boolean for visibility, and Object for a
     * generic property.
     */
    public Class<?> getPropertyType(Component chooser) {
        if (getTriggerProperty() == 1)
            return Color.class;
        if (getTriggerProperty() == 2)
            return Boolean.class;

        return Object.class;
    }
    
    public Object getDefaultValue(Component chooser) {
        return ""; //$NON-NLS-1$
    }

    /**
     * The wizard's own property is always refused. For color, foreground and background are
     * accepted by name, along with any Color-typed property of the chooser's element, or of the
     * group before _propertyChooser is set. Every other kind accepts the remaining properties.
     */
    public boolean acceptProperty(Component chooser, String property) {
        if (property.equals(((PrototypeWizard)getWizard()).getProperty()))
            return false;
        
        if (getTriggerProperty() == 1)
            return
                property.equals("foreground") ||  //$NON-NLS-1$
                property.equals("background") ||  //$NON-NLS-1$
                GroupUtils.isPropertyOfType(_propertyChooser != null ?
                                            _propertyChooser.getElement() : getGroup(),
                                            property,
                                            Color.class);

        return true;
    }

    public boolean isNewPropertyAllowed(Component chooser) {
        return true;
    }
    
    /**
     * A still-null trigger falls back to the wizard's property name; the page never refuses to be
     * left.
     */
    public boolean leavePage() {
        if (getTriggerExpression() == null)
            setTriggerExpression(getProperty());

        return true;
    }
    
    public String getNextPageName() {
        return "ConfirmAddBehavior"; //$NON-NLS-1$
    }
}
