/*
 * Builds a three-step wizard chain for a fill behavior: the first page picks the filled element,
 * FillPage2 the filler element, and FillPage3 the fill angle plus the minimum and the range or
 * maximum of the property value. Each page binds its input to a named wizard parameter through a
 * ParameterContext and marks it required. Later pages read earlier choices back by name
 * ("elementName", "fillerElementName") to validate them. The inner pages store their widgets in
 * the enclosing FillPage's fields, and FillPage3 hands off to the page named "DragAllowedPage".
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ExpressionEvaluator;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.graphic.IlvPolyPoints;
import ilog.views.prototypes.IlvFillBehavior;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvValueConverter;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

/**
 * The 3 pages used to define a filling behavior.
 * 
 */
public class FillPage extends PrototypeWizardPage {
  private static final long serialVersionUID = 7L;

  /**
   * These fields are shared with the inner pages, which assign the filler, angle, minimum and
   * range widgets.
   */
  private ElementChooser _filledElementChooser;
  private ElementChooser _fillerElementChooser;
  private ExpressionField _angleField;
  private ExpressionField _valueMinField;
  private ExpressionField _valueRangeField;

  @Override
  public void init() {
    vspace();
    add(I18N.Get("FillPage_1277_Choose_the_"), I18N.Get("FillPage_1278_filled_element"), "");
    add(I18N.Get("FillPage_1279_(this_is_an_element_that_will_be_partially_covered"));
    add(I18N.Get("FillPage_1280_by_a___filler___element)_"));
    vspace(1);
    // ElementContext defaults to the element this page used before, or else to the group's first
    // acceptable graphic element.
    ParameterContext context = new ElementContext(this, "elementName");
    _filledElementChooser = new ElementChooser(context, getGroup());
    // The context is initialized only after the chooser exists, because it needs the chooser
    // component.
    context.init(_filledElementChooser);
    add(_filledElementChooser);
    vspace(2);
    add(new JSeparator());
    vspace(10);
    add(I18N.Get("FillPage_1282_Click___Next___to_choose_the_filler_element_"));
    vspace(10);
    // Marking the parameter required presumably keeps Next from proceeding until an element name
    // is set.
    require("elementName");
  }

  @Override
  public WizardPage getNextPage() {
    // A new FillPage2 is created on each call, so its fields are rebuilt each time the user moves
    // forward.
    return new FillPage2();
  }

  class FillPage2 extends PrototypeWizardPage {
    private static final long serialVersionUID = 7L;

    @Override
    public void init() {
      vspace();
      add(I18N.Get("FillPage_1284_Choose_the_"), I18N.Get("FillPage_1285_filler_element"), "");
      add(I18N.Get("FillPage_1286_(this_is_another_element_that_will_be_reshaped_so_"));
      add(I18N.Get("FillPage_1287_cover_the___filled___element_partially)_"));
      vspace(1);
      ParameterContext context = new ElementContext(this, "fillerElementName");
      _fillerElementChooser = new ElementChooser(context, getGroup());
      context.init(_fillerElementChooser);
      add(_fillerElementChooser);
      vspace(2);
      add(new JSeparator());
      vspace(10);
      add(I18N.Get("FillPage_1289_Click___Next___to_select_the_other_parameters_of_t"));
      vspace(10);
      require("fillerElementName");
    }

    @Override
    public boolean leavePage() {
      try {
        IlvGroupElement filledElement = GroupUtils.getElement(getGroup(), (String) this.getParameter("elementName"), false);
        IlvGroupElement fillerElement = GroupUtils.getElement(getGroup(), (String) this.getParameter("fillerElementName"), false);
        // Both names are looked up in the same group; if either lookup returns null, the check is
        // skipped and the page can be left.
        if (filledElement != null && fillerElement != null && filledElement == fillerElement) {
          String[] message = { I18N.Get("FillPage_1293_The_filler_and_filled_elements_are_equal_"), I18N.Get("FillPage_1294_You_cannot_fill_an_element_with_itself_"),
              I18N.Get("FillPage_1295_Please_choose_different_elements_") };
          // The message array is shown as three stacked lines in the error dialog.
          JOptionPane.showMessageDialog(this.getWizard(), message, I18N.Get("FillPage_1296_Wrong_Elements"), JOptionPane.ERROR_MESSAGE);
          return false;
        }
      } catch (HeadlessException e) {
      }
      // A HeadlessException from showing the dialog is swallowed, so without a display the page is
      // left despite the duplicate.
      return true;
    }

    @Override
    public WizardPage getNextPage() {
      return new FillPage3();
    }
  };

  class FillPage3 extends PrototypeWizardPage {
    private static final long serialVersionUID = 7L;

    @Override
    public void init() {
      vspace();
      add(I18N.Get("FillPage_1297_Choose_the_"), I18N.Get("FillPage_1298_angle"), I18N.Get("FillPage_1299__at_which_the_element_will_be_filled"));
      add(I18N.Get("FillPage_1300_(for_example,_a_fill_angle_of_90_degrees_will_fill"));
      vspace(1);
      // Preset choices offered by the angle field; the user may still enter another expression,
      // which leavePage then checks.
      String[] angles = new String[] { "0", "90", "180", "270" };
      ParameterContext context = new AngleContext(this, "angle", "0", angles);
      _angleField = new ExpressionField(context, getGroup());
      context.init(_angleField);
      add(_angleField);
      vspace(2);
      add(new JSeparator());
      vspace(2);
      add(I18N.Get("FillPage_1307_Choose_the_"), I18N.Get("FillPage_1308_minimum_and_range"), I18N.Get("FillPage_1309__for_the_"),
          I18N.Get("FillPage_1310_property_s_value_"), "");
      vspace(1);
      Box hbox = BoxUtils.hbox();
      BoxUtils.add(hbox, I18N.Get("FillPage_1311_Minimum_"));
      BoxUtils.hspace(hbox, 1);
      // The minimum is a Double parameter defaulting to "0"; the range or maximum defaults to
      // "100" further down.
      context = new ParameterContext(this, "valueMin", Double.class, "0", null);
      _valueMinField = new ExpressionField(context, getGroup());
      context.init(_valueMinField);
      hbox.add(_valueMinField);
      BoxUtils.hspace(hbox, 2);
      String[] rangeOrMax = new String[] { I18N.Get("FillPage_1314_Range_"), I18N.Get("FillPage_1315_Maximum_") };
      JComboBox<String> valueRangeCombo = new JComboBox<String>(rangeOrMax);
      valueRangeCombo.setFont(BoxUtils.plainFont);
      valueRangeCombo.setBorder(null);
      // Index 0 means the second number is a range added to the minimum, index 1 means it is the
      // maximum; the combo is preset from the edited behavior's current setting.
      boolean max = ((IlvFillBehavior) this.getEditedBehavior()).useRangeAsMax();
      valueRangeCombo.setSelectedIndex(max ? 1 : 0);
      valueRangeCombo.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          ((IlvFillBehavior) getEditedBehavior()).useRangeAsMax(valueRangeCombo.getSelectedIndex() == 1);
        }
      });
      hbox.add(valueRangeCombo);
      BoxUtils.hspace(hbox, 1);
      context = new ParameterContext(this, "valueRange", Double.class, "100", null);
      _valueRangeField = new ExpressionField(context, getGroup());
      context.init(_valueRangeField);
      hbox.add(_valueRangeField);
      BoxUtils.alignLeft(hbox);
      BoxUtils.alignCenterY(hbox);
      add(hbox);
      vspace(10);
      require("angle");
      require("valueMin");
      require("valueRange");
    }

    @Override
    public boolean leavePage() {
      try {
        IlvGroupElement filledElement = GroupUtils.getElement(getGroup(), (String) this.getParameter("elementName"), false);
        IlvGroupElement fillerElement = GroupUtils.getElement(getGroup(), (String) this.getParameter("fillerElementName"), false);
        // When both elements' graphics are poly-point shapes, any angle is accepted without
        // evaluating it.
        if (filledElement instanceof IlvGraphicElement && ((IlvGraphicElement) filledElement).getGraphic() instanceof IlvPolyPoints && fillerElement instanceof IlvGraphicElement
            && ((IlvGraphicElement) fillerElement).getGraphic() instanceof IlvPolyPoints) {
          return true;
        }
        String v = ExpressionEvaluator.eval((String) this.getParameter("angle"), getGroup());
        // The angle is evaluated as an expression and divided by 90; for example 270 gives 3.0,
        // which equals its rint and passes, while 45 gives 0.5, whose rint is 0.0, so the error is
        // shown.
        double angle = IlvValueConverter.convertToDouble(v) / 90.0;
        if (Math.rint(angle) == angle)
          return true;
        // error, an element is not a polygon or polyline and angle is not a multiple of 90
        String[] errmsg = { I18N.Get("FillPage_1324_Elements_that_are_not_polygons_or_polylines_cannot"),
            I18N.Get("FillPage_1325_at_an_angle_that_is_not_a_mutliple_of_90_degrees_"), "",
            I18N.Get("FillPage_1326_Set_the_angle_to_a_multiple_of_90,_or_choose_polyg") };
        JOptionPane.showMessageDialog(this.getWizard(), errmsg, I18N.Get("FillPage_1327_Wrong_Fill_Angle"), JOptionPane.ERROR_MESSAGE);
        return false;
      } catch (Exception e) {
      }
      return true;
    }

    @Override
    public String getNextPageName() {
      // The next page is resolved by name through the wizard instead of being created here.
      return "DragAllowedPage";
    }
  };

}
