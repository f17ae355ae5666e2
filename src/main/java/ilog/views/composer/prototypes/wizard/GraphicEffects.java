package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupTreeRenderer;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.PrototypesExtension;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.ConditionChooser;
import ilog.views.composer.prototypes.choosers.ExpressionEvent;
import ilog.views.composer.prototypes.choosers.ExpressionListener;
import ilog.views.composer.prototypes.choosers.PropertyEvent;
import ilog.views.composer.prototypes.choosers.PropertyListener;
import ilog.views.prototypes.IlvSingleBehavior;
import ilog.views.util.swing.SwingFactories;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Wizard page for choosing a graphic effect.
 * <P>
 * This page enables the user to choose the type of graphic effect he wants to
 * add to his prototype. It has two sections : <br>
 * 1) "Graphic effect". The user chooses the graphic effect he wants to add. The
 * graphic effects are divided into four groups : <br>
 * - Animation effects. They are controlled by boolean properties or
 * conditions, and they start an animation (when the condition is true), or
 * stop it (when the condition is false). <br>
 * - Transformation and graphic operation effects. They perform one particular
 * transformation on the prototype (rotation, translation, scaling), or a
 * graphic operation (fill a polygon with another polygon). <br>
 * - Representation effects. As suggested by their name, those effects affect
 * only the representation of the graphic objects of the prototype. They can
 * set the color of an element, set the new value of any property of an
 * element, show or hide elements, set the text of an element, or choose which
 * representation should be visible. <br>
 * - Custom effect. You can write directly the code of the graphic effect you
 * want to implement. This group contains only one effect, "IlvJavaBehavior", that
 * allows you to write a piece of Java code, which will be executed when the
 * triggering property is set. <br>
 * 2) "Condition". In this section, the user defines, through the Condition
 * Chooser, the property and condition that will control the graphic effect. When
 * the user chooses an animation effect, this property and condition must be a
 * boolean one : when the condition is true, the animation starts ; when the
 * condition is false, the animation stops.
 * <p>
 *
 * @see ConditionChooser
 */
class GraphicEffects
    extends PrototypeWizardPage
    implements ItemListener,
               ListSelectionListener,
               PropertyListener,
               ExpressionListener
{
    private static final long serialVersionUID = 7L;
    
    /** Component for choosing property and condition */
    ConditionChooser _conditionChooser;

    /** Component for choosing the effect type */
    JRadioButton _animation, _transformation, _representation, _coding;

    /** Component for choosing the effect */
    JList<String> _list;
    /** Data source behind _list */
    DefaultListModel<String> _behaviors;
    /** Component for showing an explanation of the selected effect */
    JTextArea _explanationText;
    /** Box for component "Condition" */
    JPanel _conditionBox;
    /** Box for component "Graphic effect" */
    JPanel _effectBox;

    /**
     * Constructor
     */
    GraphicEffects()
    {
        _behaviors = new DefaultListModel<>();
        _animation = new JRadioButton(I18N.Get("GraphicEffects_1405_Start_stop_an_animation"));
        _transformation = new JRadioButton(I18N.Get("GraphicEffects_1406_Apply_a_geometric_transformation_to_an_object"));
        _representation = new JRadioButton(I18N.Get("GraphicEffects_1407_Set_graphic_properties"));
        _coding = new JRadioButton(I18N.Get("GraphicEffects_1408_Code_the_graphic_effect_directly"));
        _list = new JList<String>(_behaviors);
        _list.setVisibleRowCount(5);
        _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _list.addListSelectionListener(this);
        _list.setCellRenderer(new GroupTreeRenderer());
        // The group keeps exactly one effect type selected at a time. Each selection change is
        // handled in itemStateChanged.
        ButtonGroup group = new ButtonGroup();
        group.add(_representation);
        group.add(_transformation);
        group.add(_animation);
        group.add(_coding);
        _animation.addItemListener(this);
        _transformation.addItemListener(this);
        _representation.addItemListener(this);
        _coding.addItemListener(this);
        _explanationText = new JTextArea();
        _explanationText.setEditable(false);
        // The read-only explanation area takes the page background so it reads as a label rather
        // than an input field.
        _explanationText.setBackground(this.getBackground());
        Border etchedBorder = BorderFactory.createEtchedBorder();
        // The preferred width is capped at 250 pixels so that long text or chooser content does
        // not widen the page. The height is left unchanged.
        _conditionBox = new JPanel()
        {
            private static final long serialVersionUID = 7L;
            public Dimension getPreferredSize()
            {
                Dimension s = super.getPreferredSize();
                return new Dimension(Math.min(s.width, 250), s.height);
            }
        };
        _conditionBox.setLayout(new BoxLayout(_conditionBox,
                                              SwingFactories.getBoxLayoutPageAxis()));
        _conditionBox.setAlignmentX(0f);
        _conditionBox.setBorder(BorderFactory.createTitledBorder(etchedBorder,
                                                                 I18N.Get("GraphicEffects_1409_Condition_")));
        BoxUtils.add(_conditionBox,
                     I18N.Get("GraphicEffects_1410_The_graphic_effect_will_be_triggered_when_"));
        BoxUtils.vspace(_conditionBox, 2);
        BoxUtils.alignLeft(_conditionBox);
        // The same 250-pixel width cap as _conditionBox, so both sections keep the same maximum
        // width.
        _effectBox = new JPanel()
        {
            private static final long serialVersionUID = 7L;
            public Dimension getPreferredSize()
            {
                Dimension s = super.getPreferredSize();
                return new Dimension(Math.min(s.width, 250), s.height);
            }
        };
        _effectBox.setLayout(new BoxLayout(_effectBox,
                                           SwingFactories.getBoxLayoutPageAxis()));
        _effectBox.setAlignmentX(0f);
        _effectBox.setBorder(BorderFactory.createTitledBorder(etchedBorder,
                                                              I18N.Get("GraphicEffects_1411_Graphic_effect_")));
        BoxUtils.add(_effectBox,
                     I18N.Get("GraphicEffects_1412_Choose_a_graphic_effect_"));
        BoxUtils.vspace(_effectBox, 2);
        _effectBox.add(_representation);
        _effectBox.add(_transformation);
        _effectBox.add(_animation);
        _effectBox.add(_coding);
        BoxUtils.vspace(_effectBox, 1);
        _effectBox.add(new JScrollPane(_list));
        BoxUtils.vspace(_effectBox, 1);
        _effectBox.add(_explanationText);
        BoxUtils.alignLeft(_effectBox);        
    }

    /**
     * Rebuilds the page content from scratch, so calling this more than once does not add the
     * sections twice.
     */
    public void init()
    {
        removeAll();
        add(_effectBox);
        vspace(2);
        add(_conditionBox);
        vspace(2);
    }

    /**
     * A new effect type button has been selected. Generate a list of effects of
     * the selected type.
     */
    public void itemStateChanged(ItemEvent e)
    {
        // Only the SELECTED event is handled; the button that loses selection in the group also
        // fires a DESELECTED event, and handling it would clear the list twice.
        if(e.getStateChange() == ItemEvent.SELECTED)
        {
            _behaviors.removeAllElements();
            if(e.getSource() == _animation)
            {
                _explanationText.setText(I18N.Get("GraphicEffects_1413_The_graphic_effects_of_this_category_are_periodic_") +
                                         I18N.Get("GraphicEffects_1414_They_are_triggered_by_a_boolean_property_or_condit") +
                                         I18N.Get("GraphicEffects_1415_the_animation_starts_when_the_property_is_set_to_t") +
                                         I18N.Get("GraphicEffects_1416_and_it_stops_when_the_property_is_set_to_false_"));
                _behaviors.addElement(I18N.Get("GraphicEffects_1417_IlvBlinkBehavior__Hide_and_show_an_element_periodi"));
                _behaviors.addElement(I18N.Get("GraphicEffects_1418_IlvInvertBehavior__Invert_foreground_and_backgroun"));
                _behaviors.addElement(I18N.Get("GraphicEffects_1419_IlvRotateBehavior__Rotate_an_element_periodically"));
                _behaviors.addElement(I18N.Get("GraphicEffects_1420_IlvTimerBehavior__Define_a_custom_animation"));
            }
            else if(e.getSource() == _transformation)
            {
                _explanationText.setText(I18N.Get("GraphicEffects_1421_The_graphic_effects_of_this_category_apply_geometr") +
                                         I18N.Get("GraphicEffects_1422_transformations_to_the_elements_of_the_prototype__"));
                _behaviors.addElement(I18N.Get("GraphicEffects_1423_IlvRotationBehavior__Rotate_an_element"));
                _behaviors.addElement(I18N.Get("GraphicEffects_1424_IlvScaleBehavior__Scale_an_element"));
                _behaviors.addElement(I18N.Get("GraphicEffects_1425_IlvTranslateBehavior__Translate_an_element"));
                _behaviors.addElement(I18N.Get("GraphicEffects_1426_IlvFillBehavior__Fill_an_element"));
            }
            else if(e.getSource() == _representation)
            {
                _explanationText.setText(I18N.Get("GraphicEffects_1427_The_graphic_effects_of_this_category_affect_the_n") +
                                         I18N.Get("GraphicEffects_1428_graphic_attributes_of_the_elements_of_the_prototyp") +
                                         I18N.Get("GraphicEffects_1429_color,_visibility,_etc__n"));
                _behaviors.addElement(I18N.Get("GraphicEffects_1430_IlvTriggerBehavior__Set_the_color_of_an_element"));
                _behaviors.addElement(I18N.Get("GraphicEffects_1431_IlvTriggerBehavior__Hide_or_show_an_element"));
                _behaviors.addElement(I18N.Get("GraphicEffects_1432_IlvTriggerBehavior__Set_a_user-specified_property"));
                _behaviors.addElement(I18N.Get("GraphicEffects_1433_IlvMultiRepBehavior__Switch_between_different_repr"));
                _behaviors.addElement(I18N.Get("GraphicEffects_1434_IlvFormatBehavior__Format_the_label_of_an_element"));
            }
            else if(e.getSource() == _coding)
            {
                _explanationText.setText(I18N.Get("GraphicEffects_1435_This_choice_lets_you_write_the_code_of_the_graphic") +
                                         I18N.Get("GraphicEffects_1436_directly,_instead_of_using_a_predefined_graphic_ef"));
                _behaviors.addElement(I18N.Get("GraphicEffects_1437_IlvJavaBehavior__Call_user-specified_Java_code"));
            }
            // Changing the effect type drops the previous choice, so the class name is cleared,
            // the trigger property returns to 0 and Next is disabled until an effect is picked
            // again.
            setBehaviorClassName(null);
            setTriggerProperty(0);
            setNextEnabled(false);
        }
    }

    /**
     * Selects the effect in _effectBox that matches the given behavior class.
     * @param className The name of the behavior class
     * @param setType   This is the type of "set" operation of the behavior.
     *                  Its value can be 0 (user-specified property),
     *                  1 (set color), or 2 (hide/show).
     *                  This information is used only when the
     *                  class is IlvTriggerBehavior.
     */
    private void selectEffect(String className,
                              int setType)
    {
        // The list indices below must match the order in which itemStateChanged adds the entries
        // for each type. Setting the radio button first fires itemStateChanged, which refills the
        // list, so the index is chosen in the refilled list. If the types or their order change,
        // these indices must change with them.
        if(className.equals("IlvBlinkBehavior"))
        {
            _animation.setSelected(true);
            _list.setSelectedIndex(0);
        }
        else if(className.equals("IlvInvertBehavior"))
        {
            _animation.setSelected(true);
            _list.setSelectedIndex(1);
        }
        else if(className.equals("IlvRotateBehavior"))
        {
            _animation.setSelected(true);
            _list.setSelectedIndex(2);
        }
        else if(className.equals("IlvTimerBehavior"))
        {
            _animation.setSelected(true);
            _list.setSelectedIndex(3);
        }
        else if(className.equals("IlvRotationBehavior"))
        {
            _transformation.setSelected(true);
            _list.setSelectedIndex(0);
        }
        else if(className.equals("IlvScaleBehavior"))
        {
            _transformation.setSelected(true);
            _list.setSelectedIndex(1);
        }
        else if(className.equals("IlvTranslateBehavior"))
        {
            _transformation.setSelected(true);
            _list.setSelectedIndex(2);
        }
        else if(className.equals("IlvFillBehavior"))
        {
            _transformation.setSelected(true);
            _list.setSelectedIndex(3);
        }
        else if(className.equals("IlvTriggerBehavior"))
        {
            _representation.setSelected(true);
            // For IlvTriggerBehavior the list order is color, hide/show, user property, so setType
            // 1 maps to index 0, 2 to index 1 and 0 to index 2. Any other setType leaves the list
            // with no selection.
            switch(setType)
            {
            case 0:
                _list.setSelectedIndex(2);
                break;
            case 1:
                _list.setSelectedIndex(0);
                break;
            case 2:
                _list.setSelectedIndex(1);
                break;
            default:
                break;
            }
        }
        else if(className.equals("IlvMultiRepBehavior"))
        {
            _representation.setSelected(true);
            _list.setSelectedIndex(3);
        }
        else if(className.equals("IlvFormatBehavior"))
        {
            _representation.setSelected(true);
            _list.setSelectedIndex(4);
        }
        else if(className.equals("IlvJavaBehavior"))
        {
            _coding.setSelected(true);
            _list.setSelectedIndex(0);
        }
        else
        {
            // An unknown class name falls back to the first representation effect, the same
            // default that enterPage uses for a new effect.
            _representation.setSelected(true);
            _list.setSelectedIndex(0);
        }
    }

    /**
     * Selects an item in the _list component, show documentation on the
     * selected effect.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        // Each list entry has the form "ClassName: description", so the class name is the text
        // before the first colon. For example, an entry "IlvScaleBehavior: Scale an element" gives
        // "IlvScaleBehavior". An entry with no colon is used whole.
        String className = _list.getSelectedValue();
        setBehaviorClassName(className);
        setTriggerProperty(0);
        // className is null when the list is cleared or loses its selection, for example while
        // itemStateChanged refills it. In that case the edited behavior is kept and Next is
        // disabled.
        if(className != null)
        {
            // Choosing another effect discards any behavior already created, so leavePage builds a
            // new one of the chosen class.
            setEditedBehavior(null);
            int i = className.indexOf(':');
            if(i>=0)
            {
                className = className.substring(0, i);
                setBehaviorClassName(className);
            }
            if(className.equals("IlvTriggerBehavior"))
            {
                // Index 0 is "set color" (trigger property 1) and index 1 is "hide or show"
                // (trigger property 2). The user-property entry at index 2 keeps the 0 set just
                // above.
                switch(_list.getSelectedIndex())
                {
                case 0:
                    setTriggerProperty(1);
                    break;
                case 1:
                    setTriggerProperty(2);
                    break;
                default:
                    break;
                }
            }
            
            // Set the explanation text for the selected effect
            if(className.equals("IlvBlinkBehavior"))
            {
                _explanationText.setText(
                    I18N.Get("GraphicEffects_1452_This_animation_effect_makes_an_object_blink_n") +
                    I18N.Get("GraphicEffects_1453_by_hiding_and_showing_an_object_periodically__n"));
            }
            else if(className.equals("IlvInvertBehavior"))
            {
                _explanationText.setText(
                    I18N.Get("GraphicEffects_1455_This_animation_effect_makes_an_object_flash_n") +
                    I18N.Get("GraphicEffects_1456_by_inverting_its_colors_periodically__n"));
            }
            else if(className.equals("IlvRotateBehavior"))
            {
                _explanationText.setText(
                    I18N.Get("GraphicEffects_1458_This_animation_effect_rotates_an_object_n") +
                    I18N.Get("GraphicEffects_1459_periodically_of_a_given_angle__n"));
            }
            else if(className.equals("IlvTimerBehavior"))
            {
                _explanationText.setText(
                    I18N.Get("GraphicEffects_1461_This_choice_lets_you_add_a_timer_that_will_modify_") +
                    I18N.Get("GraphicEffects_1462_any_property_of_your_prototype_periodically__n"));
            }
            else if(className.equals("IlvRotationBehavior"))
            {
                _explanationText.setText(
                    I18N.Get("GraphicEffects_1464_Rotates_an_object_(once)_to_a_given_angle__n"));
            }
            else if(className.equals("IlvScaleBehavior"))
            {
                _explanationText.setText(
                    I18N.Get("GraphicEffects_1466_Scales_an_object_to_a_given_factor__n"));
            }
            else if(className.equals("IlvTranslateBehavior"))
            {
                _explanationText.setText(
                    I18N.Get("GraphicEffects_1468_Translates_an_object_vertically_or_horizontally__n"));
            }
            else if(className.equals("IlvFillBehavior"))
            {
                _explanationText.setText(
                    I18N.Get("GraphicEffects_1470_Fills_a_polygon_with_another_polygon__n"));
            }
            else if(className.equals("IlvTriggerBehavior"))
            {
                if(getTriggerProperty() == 0)
                {
                    _explanationText.setText(
                        I18N.Get("GraphicEffects_1474_Sets_a_property_of_a_graphic_element__n") +
                        I18N.Get("GraphicEffects_1475_You_will_specify_which_property_you_want_to_set_"));
                }
                else if(getTriggerProperty() == 1)
                {
                    _explanationText.setText(
                        I18N.Get("GraphicEffects_1472_Sets_the_color_of_an_element__n"));
                }
                else if(getTriggerProperty() == 2)
                {
                    _explanationText.setText(
                        I18N.Get("GraphicEffects_1473_Hides_or_shows_an_element__n"));
                }
            }
            else if(className.equals("IlvMultiRepBehavior"))
            {
                _explanationText.setText(
                    I18N.Get("GraphicEffects_1477_This_graphic_effect_lets_you_define_a_prototype_n") +
                    I18N.Get("GraphicEffects_1478_that_has_several_representations__Depending_on_an_") +
                    I18N.Get("GraphicEffects_1479_integer_condition_(0,_1,_2,_etc_),_a_different_ele") +
                    I18N.Get("GraphicEffects_1480_of_the_prototype_will_be_visible"));
            }
            else if(className.equals("IlvFormatBehavior"))
            {
                _explanationText.setText(
                    I18N.Get("GraphicEffects_1482_This_effect_lets_you_format_a_numeric_value_(for_e") +
                    I18N.Get("GraphicEffects_1483_the_value_of_the_triggering_property)_into_a_Strin") +
                    I18N.Get("GraphicEffects_1484_and_set_the_text_of_a_graphic_element_to_that_stri"));
            }
            else if(className.equals("IlvJavaBehavior"))
            {
                _explanationText.setText(
                    I18N.Get("GraphicEffects_1486_This_choice_lets_you_write_some_Java_code_n") +
                    I18N.Get("GraphicEffects_1487_that_will_be_executed_when_the_property_is_set_or_"));
            }
        }
        setNextEnabled(className != null && getProperty() != null);
    }

    /**
     * Stores the new property selected in the condition chooser component.
     */ 
    public void propertySelected(PropertyEvent e)
    {
        setProperty();
    }

    private void setProperty()
    {
        setProperty(_conditionChooser.getProperty());
        setNextEnabled(getBehaviorClassName() != null &&
                       getProperty() != null);
    }

    /**
     * Stores the new condition typed into the condition chooser component.
     */
    public void expressionChanged(ExpressionEvent e)
    {
        // The condition is stored as typed. Unlike a property change, it does not affect whether
        // Next is enabled.
        setCondition(_conditionChooser.getExpression());
    }

    public void enterPage()
    {
        // A new chooser is built each time the page is entered, bound to the current group. The
        // old one is removed first so the box holds only one chooser.
        if(_conditionChooser != null)
        {
            _conditionBox.remove(_conditionChooser);
        }
        _conditionChooser = new ConditionChooser(this, getGroup());
        _conditionChooser.addPropertyListener(this);
        _conditionChooser.addExpressionListener(this);             
        _conditionChooser.setProperty(getProperty());
        _conditionChooser.setExpression(getCondition());
        _conditionBox.add(_conditionChooser);
        setProperty();
        // The type selection is cleared before a type button is set, so setting the button always
        // fires an item event that refills the list.
        ((DefaultButtonModel)_representation.getModel()).getGroup().clearSelection();
        if(getBehaviorClassName() != null)
        {
            // A behavior was edited before : select the corresponding effect
            IlvSingleBehavior b = getEditedBehavior();
            selectEffect(getBehaviorClassName(),
                         getTriggerProperty());
            setEditedBehavior(b);
        }
        else
        {
            // Default choice
            _representation.setSelected(true);
        }
    }

    public boolean leavePage()
    {
        // A behavior is created only when none is being edited, so returning through this page
        // keeps an existing behavior unless another effect was chosen.
        if(getEditedBehavior() == null)
        {
            PrototypesExtension gpext = PrototypesExtension.Get();
            setEditedBehavior((IlvSingleBehavior)gpext.createObject(getBehaviorClassName(),
                                                                    getProperty()));
            // If creation fails, the user stays on this page.
            if(getEditedBehavior() == null)
            {
                JOptionPane.showMessageDialog(getWizard(),
                                              I18N.Get("GraphicEffects_1488_Could_not_create_behavior_of_class_") + getBehaviorClassName(),
                                              I18N.Get("GraphicEffects_1489_Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            editedBehaviorIsNew(true);
            // Boolean condition: default trigger and else expressions
            if(getCondition() != null &&
               getPropertyType(_conditionChooser) == Boolean.class)
            {
                setTriggerExpression("true");
                setElseExpression("false");
            }
        }
        return true;
    }

    public WizardPage getNextPage()
    {
        // This assumes the page belongs to a PrototypeWizard. Otherwise the cast fails.
        return ((PrototypeWizard)getWizard()).getBehaviorPage();
    }
    
    public String getPropertyName(Component chooser)
    {
        if(chooser == _conditionChooser)
        {
            String s = getBehaviorString();
            if(s != null && !s.equals(""))
            {
                // The effect name is turned into a property name by lowering its first letter. For
                // example, "Blink" gives "blink". An empty or null string falls back to the
                // superclass.
                s = Character.toLowerCase(s.charAt(0))+s.substring(1);
                return s;
            }
        }
        return super.getPropertyName(chooser);
    }

    public Class<?> getPropertyType(Component chooser)
    {
        if(chooser == _conditionChooser)
        {
            // The property type the condition must have depends on the effect: animations need
            // Boolean, transformations need Double, color needs Color, hide/show needs Boolean and
            // multi-representation needs Integer. Any other case falls back to the superclass.
            if(_animation.isSelected())
            {
                return Boolean.class;
            }
            else if(_transformation.isSelected())
            {
                return Double.class;
            }
            else if(_representation.isSelected())
            {
                if(getTriggerProperty() == 1)
                {
                    return Color.class;
                }
                else if(getTriggerProperty() == 2)
                {
                    return Boolean.class;
                }
                else if(getBehaviorClassName() != null &&
                        getBehaviorClassName().equals("IlvMultiRepBehavior"))
                {
                    return Integer.class;
                }
            }
        }
        return super.getPropertyType(chooser);
    }

    public String getParameterName(Component chooser)
    {
        // Components nested inside the condition chooser, but not the chooser itself, take their
        // parameter name from this rule.
        if(isChildOf(chooser, _conditionChooser) &&
           chooser != _conditionChooser)
        {
            return "condition";
        }
        return super.getParameterName(chooser);
    }
}
