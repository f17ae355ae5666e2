/*
 * Walks a prototype group through a rotation-behavior wizard. The first page picks the element to
 * rotate, then a traversal of the group checks for a circular scale or arc. If one exists,
 * RotationPage1 offers to derive every rotation parameter from such an object; otherwise the
 * wizard goes to RotationPage2 to pick a center. From RotationPage1, a chosen scale leads straight
 * to RotationPage3, while the manual choice leads to RotationPage2 and then RotationPage3, which
 * sets angle and value limits and can calibrate by trial rotation. The inner pages share the outer
 * radio buttons and the edited behavior's useRangeAsMax flag, so page wording and combo states
 * follow earlier choices.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.IlvGraphic;
import ilog.views.composer.Composer;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.CenterChooser;
import ilog.views.composer.prototypes.choosers.CenterEvent;
import ilog.views.composer.prototypes.choosers.CenterListener;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ElementEvent;
import ilog.views.composer.prototypes.choosers.ElementListener;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.composer.prototypes.choosers.ValueTester;
import ilog.views.graphic.IlvArc;
import ilog.views.graphic.IlvCircularScale;
import ilog.views.graphic.IlvEllipse;
import ilog.views.graphic.IlvIcon;
import ilog.views.graphic.IlvLabel;
import ilog.views.graphic.IlvRectangle;
import ilog.views.graphic.IlvScale;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupTraverser;
import ilog.views.prototypes.IlvRotationBehavior;
import ilog.views.prototypes.IlvValueException;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

/**
 * Prototype wizard page for choosing a rotation behavior.
 */
public class RotationPage extends PrototypeWizardPage
                          implements IlvGroupTraverser
{
  private static final long serialVersionUID = 7L;

  /**
   * Kept as a field so elementSelected can tell its events apart from those of the scale chooser
   * by comparing the event source.
   */
  private ElementChooser _elementChooser;
  /**
   * Outer fields shared with the inner pages. They stay null until RotationPage1.init runs, which
   * is why RotationPage2 and RotationPage3 test _scaleButton for null before reading its state.
   */
  private JRadioButton _scaleButton; // 2-3
  private JRadioButton _paramsButton; // 2-2
  private ElementChooser _scaleChooser; // 2-3

  /**
   * Builds the element-selection step. Next depends only on the elementName parameter being set,
   * as declared by the require call at the end.
   */
  public void init()
  {
    vspace();
    add(I18N.Get("RotationPage_1843_Choose_the_"),
        I18N.Get("RotationPage_1844_element"),
        I18N.Get("RotationPage_1845__to_rotate_"));

    // 1. choose the element
    ParameterContext context = new ElementContext(this, "elementName") {
      // Groups are accepted so the user can navigate into them. Graphics are accepted unless they
      // are ellipses, icons, labels, rectangles or scales; any other kind of group element is
      // refused.
      public boolean acceptElement(Component chooser,
                                   IlvGroupElement element) {
        if (element instanceof IlvGroup) {
          return true;
        } else if (element instanceof IlvGraphicElement) {
          IlvGraphic g = ((IlvGraphicElement)element).getGraphic();
          return (!(g instanceof IlvEllipse) &&
                  !(g instanceof IlvIcon) &&
                  !(g instanceof IlvLabel) &&
                  !(g instanceof IlvRectangle) &&
                  !(g instanceof IlvScale));
        } else {
          return false;
        }
      }
    };
    // The context must be initialized with the chooser after construction so the chooser and the
    // elementName parameter stay linked.
    _elementChooser = new ElementChooser(context, getGroup());
    context.init(_elementChooser);
    add(_elementChooser);
    vspace(10);
    add(new JSeparator());
    vspace(10);
    add(I18N.Get("RotationPage_1847_Click___Next___to_supply_the_parameters_of_the_rot"));
    vspace(10);

    require("elementName");
  }

  /**
   * preOrder returns false on a circular scale or arc element. A false result from traverse leads
   * to RotationPage1, which offers scale or arc-based rotation; true skips that choice and goes
   * directly to the center page.
   */
  public WizardPage getNextPage()
  {
    if (!getGroup().traverse(this))
      return new RotationPage1();
    else
      return new RotationPage2();
  }

  // IlvGroupTraverser interface.
  public boolean preOrder(IlvGroupElement element)
  {
    // Only graphic elements wrapping a circular scale or an arc yield false; groups and all other
    // graphics return true.
    if (element instanceof IlvGraphicElement &&
        (((IlvGraphicElement)element).getGraphic() instanceof IlvCircularScale ||
         ((IlvGraphicElement)element).getGraphic() instanceof IlvArc)) {
      return false;
    } else {
      return true;
    }
  }

  // IlvGroupTraverser interface.
  public boolean postOrder(IlvGroupElement element)
  {
    // Nothing is checked on the way out of an element, so only preOrder affects the traversal
    // result.
    return true;
  }

  // 2-1.
  class RotationPage1 extends PrototypeWizardPage
    implements ItemListener, ElementListener
  {
    private static final long serialVersionUID = 7L;

    /**
     * Card panel holding the "Chooser" card (scale or arc picker) and the "Text" card (explanation
     * for manual entry); itemStateChanged switches between them.
     */
    JPanel _scaleBox;

    public void init()
    {
      vspace();
      add(I18N.Get("RotationPage_1849_How_do_you_want_to_supply_the_rotation_parameters?"));
      vspace();

      // Both buttons go into one ButtonGroup, so selecting one deselects the other. Both notify
      // itemStateChanged, which reads the current selection rather than the event itself.
      _scaleButton = new JRadioButton(I18N.Get("RotationPage_1850_Rotate_the_object_along_a_circular_scale_or_an_arc"));
      _paramsButton = new JRadioButton(I18N.Get("RotationPage_1851_Let_me_supply_the_rotation_parameters_myself"));
      add(_paramsButton);
      add(_scaleButton);
      ButtonGroup bg = new ButtonGroup();
      bg.add(_scaleButton);
      bg.add(_paramsButton);
      _scaleButton.addItemListener(this);
      _paramsButton.addItemListener(this);
      vspace(1);

      // 2-2 and 2-3.
      _scaleBox = new JPanel(new CardLayout());

      // 2-3.
      Box vbox = BoxUtils.vbox();
      BoxUtils.vspace(vbox);
      BoxUtils.add(vbox, I18N.Get("RotationPage_1852_Choose_the_scale_or_arc_object_along_which_the_obj"));
      BoxUtils.vspace(vbox);
      // This page is the chooser's context, so acceptElement below filters its choices, and
      // elementSelected receives its selections.
      _scaleChooser = new ElementChooser(this, getGroup());
      _scaleChooser.addElementListener(this);
      BoxUtils.vspace(vbox);
      vbox.add(_scaleChooser);
      BoxUtils.vspace(vbox);
      BoxUtils.add(vbox, I18N.Get("RotationPage_1853_Click___Next___to_review_and_confirm_the_rotation_"));
      BoxUtils.vspace(vbox);
      _scaleBox.add(vbox, "Chooser");

      // 2-2.
      vbox = BoxUtils.vbox();
      BoxUtils.vspace(vbox);
      BoxUtils.add(vbox, I18N.Get("RotationPage_1855_If_your_prototype_contains_a_circular_scale_or_an_"));
      BoxUtils.add(vbox, I18N.Get("RotationPage_1856_you_can_check_the_choice___Rotate_the_object_along"));
      BoxUtils.add(vbox, I18N.Get("RotationPage_1857_the_scale_or_arc_object_"));
      BoxUtils.vspace(vbox, 1);
      BoxUtils.add(vbox, I18N.Get("RotationPage_1858_This_will_set_the_parameters_of_the_rotation_autom"));
      BoxUtils.add(vbox, I18N.Get("RotationPage_1859_the_object_rotates_from_one_end_of_the_scale_or_ar"));
      BoxUtils.vspace(vbox);
      BoxUtils.add(vbox, I18N.Get("RotationPage_1860_Otherwise,_click___Next___to_supply_the_center_and"));
      BoxUtils.add(vbox, I18N.Get("RotationPage_1861_of_the_rotation_"));
      BoxUtils.vspace(vbox);
      _scaleBox.add(vbox, "Text");

      add(_scaleBox);
      vspace();

      // All six parameters are required on this page. In scale mode checkRequired uses them to
      // gate Next; in manual mode itemStateChanged enables Next regardless, since later pages
      // collect them.
      require("centerX");
      require("centerY");
      require("angleMin");
      require("angleRange");
      require("valueMin");
      require("valueRange");

      // Auto-check the dialog if a previous or automatic choice is likely to
      // have been made.
      IlvGroupElement element = GroupUtils.getElement(getGroup(),
          (String)getParameter("centerX"), true);
      // centerX is resolved back to an element. The scale button is preselected only if all six
      // parameters and useRangeAsMax are exactly what elementSelected would have written for that
      // element; any hand-edited value leaves manual mode selected.
      if (element != null) {
        String path = GroupUtils.getPath(getGroup(), element, true);
        if (element instanceof IlvGraphicElement &&
            ((IlvGraphicElement)element).getGraphic() instanceof IlvCircularScale) {
          if ((path+"centerX").equals(getParameter("centerX")) &&
              (path+"centerY").equals(getParameter("centerY")) &&
              "0".equals(getParameter("angleMin")) &&
              ("-"+path+"range").equals(getParameter("angleRange")) &&
              (path+"min").equals(getParameter("valueMin")) &&
              (path+"max-"+path+"min").equals(getParameter("valueRange")) &&
              !((IlvRotationBehavior)getEditedBehavior()).useRangeAsMax()) {
            _scaleChooser.setElement(element); // 2-3
            _scaleButton.setSelected(true);
          }
        } else if (element instanceof IlvGraphicElement &&
                   ((IlvGraphicElement)element).getGraphic() instanceof IlvArc) {
          // Same check for an arc, matching the fixed value range written by elementSelected:
          // valueMin "0" and valueRange "100".
          if ((path+"centerX").equals(getParameter("centerX")) &&
              (path+"centerY").equals(getParameter("centerY")) &&
              "0".equals(getParameter("angleMin")) &&
              ("-"+path+"deltaAngle").equals(getParameter("angleRange")) &&
              "0".equals(getParameter("valueMin")) &&
              "100".equals(getParameter("valueRange")) &&
              !((IlvRotationBehavior)getEditedBehavior()).useRangeAsMax()) {
            _scaleChooser.setElement(element); // 2-3
            _scaleButton.setSelected(true);
          }
        }
      }

      // Guarantees one button is always selected, so getNextPage and itemStateChanged never see
      // both off.
      if (!_scaleButton.isSelected())
        _paramsButton.setSelected(true);
    }

    /**
     * For a scale or arc pick, every parameter is written as an expression built from the
     * element's path. For a circular scale, the value range is path+"max-"+path+"min", i.e.
     * maximum minus minimum. useRangeAsMax is forced to false because these expressions are
     * ranges, not maxima.
     */
    public void elementSelected(ElementEvent e)
    {
      if (e.getSource() == _elementChooser) {
        // Next is enabled only when elementName is an initialized value.
        setNextEnabled(GroupUtils.isInitialized(getParameter("elementName")));
      } else if (e.getSource() == _scaleChooser) {
        IlvGroupElement element = _scaleChooser.getElement();
        // The explicit null test is redundant with instanceof but harmless; a null or non-matching
        // element falls through to the reset below.
        if (element != null && element instanceof IlvGraphicElement) {
          IlvGraphic obj = ((IlvGraphicElement)element).getGraphic();
          String path = GroupUtils.getPath(getGroup(), element, true);
          if (obj instanceof IlvCircularScale) {
            setParameter("centerX", path+"centerX");
            setParameter("centerY", path+"centerY");
            // The angle range is negated, e.g. a scale range expression R becomes "-R", so the
            // rotation runs opposite to the object's own angle direction.
            setParameter("angleMin", "0");
            setParameter("angleRange", "-"+path+"range");
            setParameter("valueMin", path+"min");
            setParameter("valueRange", path+"max-"+path+"min");
            ((IlvRotationBehavior)getEditedBehavior()).useRangeAsMax(false);
            return;
          } else if (obj instanceof IlvArc) {
            setParameter("centerX", path+"centerX");
            setParameter("centerY", path+"centerY");
            setParameter("angleMin", "0");
            setParameter("angleRange", "-"+path+"deltaAngle");
            setParameter("valueMin", "0");
            setParameter("valueRange", "100");
            ((IlvRotationBehavior)getEditedBehavior()).useRangeAsMax(false);
            return;
          }
        }
        // An empty or unsuitable selection clears all six parameters, so expressions from a
        // previously picked scale do not survive.
        setParameter("centerX", "");
        setParameter("centerY", "");
        setParameter("angleMin", "");
        setParameter("angleRange", "");
        setParameter("valueMin", "");
        setParameter("valueRange", "");
      }
    }

    /**
     * Limits the scale chooser to groups (for navigation) and to arcs or circular scales.
     */
    public boolean acceptElement(Component chooser,
                                 IlvGroupElement element) {
      if (element instanceof IlvGroup) {
        return true;
      } else if (!(element instanceof IlvGraphicElement)) {
        return false;
      } else {
        IlvGraphic obj = ((IlvGraphicElement)element).getGraphic();
        return (obj instanceof IlvArc || obj instanceof IlvCircularScale);
      }
    }

    // ItemListener interface.
    public void itemStateChanged(ItemEvent e)
    {
      // Switching to scale mode re-evaluates Next against the required parameters, which may be
      // empty until a scale is picked. Manual mode enables Next outright.
      if (_scaleButton.isSelected()) { // 2-3
        ((CardLayout)_scaleBox.getLayout()).show(_scaleBox, "Chooser");
        checkRequired();
      } else if (_paramsButton.isSelected()) { // 2-2
        ((CardLayout)_scaleBox.getLayout()).show(_scaleBox, "Text");
        setNextEnabled(true);
      }
    }

    public WizardPage getNextPage()
    {
      // A chosen scale already supplies the center, so the center page is skipped and
      // RotationPage3 only shows the derived limits for confirmation.
      if (_scaleButton.isSelected()) // 2-3
        return new RotationPage3();
      else // 2-2
        return new RotationPage2();
    }
  }

  // 2-2 (continued).
  class RotationPage2 extends PrototypeWizardPage
    implements CenterListener
  {
    private static final long serialVersionUID = 7L;

    private CenterChooser _centerChooser;

    public void init()
    {
      vspace();
      // "Confirm" is shown when the values came from a scale or arc, "Choose" when the user enters
      // them; a null button means RotationPage1 was never shown.
      add(((_scaleButton != null && _scaleButton.isSelected()) ?
           I18N.Get("RotationPage_1935_Confirm") :
           I18N.Get("RotationPage_1936_Choose"))+
          I18N.Get("RotationPage_1937__the_"),
          I18N.Get("RotationPage_1938_center"),
          I18N.Get("RotationPage_1939__of_the_rotation_"));
      vspace(1);
      _centerChooser = new CenterChooser(this, getGroup());
      _centerChooser.addCenterListener(this);
      // The chooser starts from the current centerX and centerY parameters so returning to this
      // page shows the previous choice.
      _centerChooser.setCenter((String)getParameter("centerX", "centerX"),
                               (String)getParameter("centerY", "centerY"));
      add(_centerChooser);
      vspace(20);
      require("centerX");
      require("centerY");
    }

    // CenterListener interface.
    public void centerSelected(CenterEvent e)
    {
      setParameter("centerX", e.getNewCenterX());
      setParameter("centerY", e.getNewCenterY());
    }

    /**
     * Leaving the page depends on checkCenter, given the rotated element's parameter name and
     * centerX.
     */
    public boolean leavePage()
    {
      return checkCenter("elementName", "centerX");
    }

    public WizardPage getNextPage()
    {
      // The limits page always follows, whatever center was chosen.
      return new RotationPage3();
    }
  }

  // 2-2 (continued) or 2-3 (continued).
  class RotationPage3 extends PrototypeWizardPage
                      implements ActionListener
  {
    private static final long serialVersionUID = 7L;

    private ExpressionField _angleMinField;
    private ExpressionField _angleRangeField;
    private ExpressionField _valueMinField;
    private ExpressionField _valueRangeField;
    private JButton _calibrate;

    public void init()
    {
      vspace();
      add(((_scaleButton != null && _scaleButton.isSelected()) ?
           I18N.Get("RotationPage_1950_Confirm") : I18N.Get("RotationPage_1951_Choose"))+
          I18N.Get("RotationPage_1952__the_"),
          I18N.Get("RotationPage_1953_minimum_and_range"),
          I18N.Get("RotationPage_1954__for_the_"),
          I18N.Get("RotationPage_1955_angle_of_rotation_"), "");
      vspace(1);
      add("", I18N.Get("RotationPage_1956_Note_"),
          I18N.Get("RotationPage_1957__the_minimum_and_maximum_angles_are_relative"));
      add(I18N.Get("RotationPage_1958_to_the_initial_position_of_the_rotating_element_"));
      vspace(1);
      Box hbox = BoxUtils.hbox();
      BoxUtils.add(hbox, I18N.Get("RotationPage_1959_Minimum_"));
      BoxUtils.hspace(hbox, 1);
      // The minimum angle defaults to "0" and the angle range to "360", while the value fields
      // below default to "0" and "100".
      ParameterContext context = new AngleContext(this, "angleMin", "0", null);
      _angleMinField = new ExpressionField(context, getGroup());
      context.init(_angleMinField);
      hbox.add(_angleMinField);
      BoxUtils.hspace(hbox, 2);
      // One label array serves both combos. Index 0 means the second field is a range, index 1
      // that it is a maximum, matching useRangeAsMax.
      String[] rangeOrMax = new String[] {
        I18N.Get("RotationPage_1962_Range_"),
        I18N.Get("RotationPage_1963_Maximum_")
      };
      final JComboBox<String> angleRangeCombo = new JComboBox<String>(rangeOrMax);
      final JComboBox<String> valueRangeCombo = new JComboBox<String>(rangeOrMax);
      angleRangeCombo.setFont(BoxUtils.plainFont);
      valueRangeCombo.setFont(BoxUtils.plainFont);
      angleRangeCombo.setBorder(null);
      valueRangeCombo.setBorder(null);
      // Both combos are set from the behavior before their listeners are attached, so this initial
      // selection does not write back to the behavior.
      boolean max = ((IlvRotationBehavior)getEditedBehavior()).useRangeAsMax();
      angleRangeCombo.setSelectedIndex(max ? 1 : 0);
      valueRangeCombo.setSelectedIndex(max ? 1 : 0);
      // Either combo updates useRangeAsMax and mirrors its index into the other. The inequality
      // test stops the echo: when the mirrored combo fires, both indexes already match, so no
      // further change is made.
      angleRangeCombo.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            ((IlvRotationBehavior)getEditedBehavior()).
              useRangeAsMax(angleRangeCombo.getSelectedIndex() == 1);
            if (valueRangeCombo.getSelectedIndex() != angleRangeCombo.getSelectedIndex())
              valueRangeCombo.setSelectedIndex(angleRangeCombo.getSelectedIndex());
          }
        });
      valueRangeCombo.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            ((IlvRotationBehavior)getEditedBehavior()).
              useRangeAsMax(valueRangeCombo.getSelectedIndex() == 1);
            if (angleRangeCombo.getSelectedIndex() != valueRangeCombo.getSelectedIndex())
              angleRangeCombo.setSelectedIndex(valueRangeCombo.getSelectedIndex());
          }
        });
      hbox.add(angleRangeCombo);
      BoxUtils.hspace(hbox, 1);
      context = new AngleContext(this, "angleRange", "360", null);
      _angleRangeField = new ExpressionField(context, getGroup());
      context.init(_angleRangeField);
      hbox.add(_angleRangeField);
      BoxUtils.alignLeft(hbox);
      BoxUtils.alignCenterY(hbox);
      add(hbox);

      vspace();
      add(new JSeparator());
      vspace();

      add(((_scaleButton != null && _scaleButton.isSelected()) ?
           I18N.Get("RotationPage_1966_Confirm") : I18N.Get("RotationPage_1967_Choose"))+
          I18N.Get("RotationPage_1968__the_"),
          I18N.Get("RotationPage_1969_minimum_and_range"),
          I18N.Get("RotationPage_1970__for_the_"),
          I18N.Get("RotationPage_1971_property_s_value_"), "");
      vspace(1);
      hbox = BoxUtils.hbox();
      BoxUtils.add(hbox, I18N.Get("RotationPage_1972_Minimum_"));
      BoxUtils.hspace(hbox, 1);
      // Value limits are parsed as Double, unlike the angle fields, which use AngleContext.
      context = new ParameterContext(this, "valueMin", Double.class, "0", null);
      _valueMinField = new ExpressionField(context, getGroup());
      context.init(_valueMinField);
      hbox.add(_valueMinField);
      BoxUtils.hspace(hbox, 2);
      hbox.add(valueRangeCombo);
      BoxUtils.hspace(hbox, 1);
      context = new ParameterContext(this, "valueRange", Double.class, "100", null);
      _valueRangeField = new ExpressionField(context, getGroup());
      context.init(_valueRangeField);
      hbox.add(_valueRangeField);
      BoxUtils.alignLeft(hbox);
      BoxUtils.alignCenterY(hbox);
      add(hbox);

      vspace();
      add(new JSeparator());
      vspace();

      String s;
      // The property's current value tells the user which value the element's present orientation
      // stands for. If it cannot be read, "0" is displayed instead.
      try {
        s = getGroup().getString(getProperty());
      } catch (IlvValueException ex) {
        s = "0";
      }
      add(I18N.Get("RotationPage_1978_The_"),
          I18N.Get("RotationPage_1979_initial_position"),
          I18N.Get("RotationPage_1980__of_the_rotating_object_must_correspond_to"));
      add(I18N.Get("RotationPage_1981_the_value_"), s,
          I18N.Get("RotationPage_1982__of_the_property_"),
          getProperty(),
          I18N.Get("RotationPage_1983__"));
      vspace(1);
      add(I18N.Get("RotationPage_1984_You_can_click_the_button_below_to_rotate_manually_"));
      add(I18N.Get("RotationPage_1985_so_that_it_matches_the_value_")+s+I18N.Get("RotationPage_1986__"));
      vspace();
      _calibrate = new JButton(I18N.Get("RotationPage_1987_Calibrate___"));
      _calibrate.addActionListener(this);
      add(_calibrate);
      vspace(20);

      require("angleMin");
      require("angleRange");
      require("valueMin");
      require("valueRange");
    }

    // ActionListener interface.
    public void actionPerformed(ActionEvent e)
    {
      // Calibration needs the element, center and limits, so it is refused with an error dialog
      // unless checkRequired leaves Next enabled.
      checkRequired();
      if (!isNextEnabled()) {
        JOptionPane.showMessageDialog((JFrame)Composer.CONTEXT.getMainWindow(),
                                      I18N.Get("RotationPage_1992_Enter_all_the_rotation_parameters_first_"),
                                      I18N.Get("RotationPage_1993_Error"),
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
      String property = I18N.Get("RotationPage_1994_calibration_angle");
      IlvGroup group = getGroup();
      // The temporary behavior maps values 0 to 360 onto angles 0 to 360 under a localized
      // property name. This lets the tester report the rotation in degrees, one unit per degree.
      final IlvRotationBehavior tmpRotation =
        // Temporary behavior, removed again once calibration is done
        new IlvRotationBehavior(property,
                                (String)getParameter("elementName"),
                                "0", "360",
                                "0", "360",
                                (String)getParameter("centerX"),
                                (String)getParameter("centerY"),
                                true, "0");
      // Copies the range-or-maximum mode so the temporary behavior reads its limits the same way
      // the edited one will.
      tmpRotation.useRangeAsMax(((IlvRotationBehavior)getEditedBehavior()).useRangeAsMax());
      group.addBehavior(tmpRotation);
      // When an existing behavior is being edited, its dragging is switched off during the test
      // and restored from this saved value afterwards; a new behavior is left as is.
      boolean drag = ((IlvRotationBehavior)getEditedBehavior()).isDragAllowed();
      if (!editedBehaviorIsNew()) // in edit mode
        ((IlvRotationBehavior)getEditedBehavior()).setDragAllowed(false);
      ValueTester tester =
        new ValueTester(this, this, group, property, true,
                        I18N.Get("RotationPage_2003_The_element_has_been_rotated_by_(degrees)_"));
      tester.testValue(this,
                       I18N.Get("RotationPage_2004_Calibrate_Rotation"),
                       I18N.Get("RotationPage_2005_Click_and_rotate_the_element___")+
                       getParameter("elementName")+I18N.Get("RotationPage_p_850____"));
      // The temporary behavior is removed as soon as testValue returns, so it never remains in the
      // group with the real rotation.
      group.removeBehavior(tmpRotation);
      if (!editedBehaviorIsNew()) // in edit mode
        ((IlvRotationBehavior)getEditedBehavior()).setDragAllowed(drag);
    }

    public String getNextPageName()
    {
      // Moves on to the page registered under this name rather than returning a page instance.
      return "DragAllowedPage";
    }
  }
}
