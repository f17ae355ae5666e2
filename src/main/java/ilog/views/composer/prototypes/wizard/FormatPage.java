/*
 * Builds the wizard page that asks for three parameters of a label-formatting behavior: the label
 * property to set, a format string and a maximum number of characters. Each parameter gets its own
 * ParameterContext, initialised on a chooser or expression field for the group. The page then
 * marks target, format and max as required and always leads on to ConfirmAddBehavior.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.composer.prototypes.choosers.SubpropertyChooser;

import javax.swing.JSeparator;

public class FormatPage extends PrototypeWizardPage {

  private static final long serialVersionUID = 7L;
  private SubpropertyChooser _propertyChooser;
  private ExpressionField _formatField;
  private ExpressionField    _maxField;
  
  public void init() {
    add(I18N.Get("FormatPage_1374_Choose_the_"), I18N.Get("FormatPage_1375_label_property"),
      I18N.Get("FormatPage_1376__to_set_"));
    vspace(1);
    ParameterContext context = new LabelContext(this);
    
    _propertyChooser = new SubpropertyChooser(context,getGroup());
    // The default target is the first property of the group that the chooser accepts, and it is
    // set before context.init runs on the chooser.
    context.setDefaultValue(GroupUtils.getFirstAcceptableProperty(getGroup(),getGroup(),context,_propertyChooser));
    context.init(_propertyChooser);
    add(_propertyChooser);
    vspace(2);
    add(new JSeparator());
    vspace(2);
    add(I18N.Get("FormatPage_1377_Choose_the_"), I18N.Get("FormatPage_1378_format_string"), I18N.Get("FormatPage_1379__to_use_to_format_the_property_s_value_"));
    vspace(1);
    // Each choice carries its own double quotes, so it is offered as a quoted string literal; the
    // default "####.##" passed below is written the same way.
    String[] formats = {"\"#\"","\"##\"","\"###\"","\"####\"","\"#.##\"","\"##.##\"","\"###.##\"","\"####.##\"","\"%f\"","\"%.1f\"","\"%.2f\"","\"%g\""};
    context = new ParameterContext(this,"format",String.class,"\"####.##\"",formats);
    _formatField = new ExpressionField(context,getGroup());
    context.init(_formatField);
    add(_formatField);
    vspace(2);
    add(new JSeparator());
    vspace(2);
    add(I18N.Get("FormatPage_1394_Choose_the_"), I18N.Get("FormatPage_1395_maximum_number_of_characters"), I18N.Get("FormatPage_1396__of_the_formatted_string_"));
    vspace(1);
    context = new ParameterContext(this, "max", Integer.class,"100",null);
    _maxField = new ExpressionField(context,getGroup());
    context.init(_maxField);
    add(_maxField);
    vspace(20);
    require("target");
    require("format");
    require("max");
  }
  
  public String getNextPageName() {
    return "ConfirmAddBehavior";
  }
  
}
