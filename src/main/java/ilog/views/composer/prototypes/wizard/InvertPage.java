/*
 * Collects three required parameters: two color properties of the wizard's group, stored as value1
 * and value2, and a period in milliseconds. Each chooser is built on a context that ties it to
 * this page and a parameter name. getParameterName, getPropertyType, getDefaultValue and
 * acceptProperty then answer per chooser component, telling the first color chooser apart from
 * every other component.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.composer.prototypes.choosers.PropertyEvent;
import ilog.views.composer.prototypes.choosers.PropertyListener;
import ilog.views.composer.prototypes.choosers.SubpropertyChooser;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JSeparator;

public class InvertPage
    extends PrototypeWizardPage
    implements PropertyListener
{
    private static final long serialVersionUID = 7;
    
    private SubpropertyChooser _value1Chooser;
    private SubpropertyChooser _value2Chooser;
    private ExpressionField _periodField;
    
    public void init()
    {
        vspace();
        add(I18N.Get("InvertPage_1548_Choose_the_"), I18N.Get("InvertPage_1549_element"), I18N.Get("InvertPage_1550__to_invert_and_the_"),
            I18N.Get("InvertPage_1551_foreground"), I18N.Get("InvertPage_1552__property_"));

        // Value1 property chooser
        ParameterContext context = new ParameterContext(this, "value1",
                                                        Color.class, null, null);
        _value1Chooser = new SubpropertyChooser(context, getGroup());
        // The context is first passed to the chooser it creates, then initialized with that
        // chooser.
        context.init(_value1Chooser);
        add(_value1Chooser);

        vspace(2);
        add(new JSeparator());
        vspace(2);
        
        // Value2 property chooser
        add(I18N.Get("InvertPage_1554_Choose_the_"), I18N.Get("InvertPage_1555_background"), I18N.Get("InvertPage_1556__property_"));
        context = new ParameterContext(this, "value2", Color.class, null, null);
        _value2Chooser = new SubpropertyChooser(context, getGroup());
        context.init(_value2Chooser);
        add(_value2Chooser);

        vspace(2);
        add(new JSeparator());
        vspace(2);

        // Period chooser
        add(I18N.Get("InvertPage_1558_Choose_the_"), I18N.Get("InvertPage_1559_inversion_period"), I18N.Get("InvertPage_1560__(in_milliseconds)_"));
        context = new PeriodContext(this, "period");
        _periodField = new ExpressionField(context, getGroup());
        context.init(_periodField);
        add(_periodField);

        vspace(10);
	
	// Add requirements
	require("value1");
	require("value2");
	require("period");
    }
    

    public void propertySelected(PropertyEvent e)
    {
        // Only the two color choosers store a parameter here. Events from other sources are
        // ignored.
        if (e.getSource() == _value1Chooser)
            setParameter("value1", _value1Chooser.getProperty());
        else if (e.getSource() == _value2Chooser)
            setParameter("value2", _value2Chooser.getProperty());
    }


    public String getParameterName(Component chooser)
    {
        // Any component outside the first chooser is named "background", including the second
        // chooser.
        if (isChildOf(chooser, _value1Chooser))
            return "foreground";
        else
            return "background";
    }

    public Class<?> getPropertyType(Component chooser)
    {
        return Color.class;
    }
    
    public Object getDefaultValue(Component chooser)
    {
        // The first chooser defaults to black, every other component to white.
        if (isChildOf(chooser, _value1Chooser))
            return Color.black;
        else
            return Color.white;
    }




    public boolean acceptProperty(Component chooser, String property)
    {
        // Matching foreground / background and color properties
        if (property.endsWith("ground") || property.endsWith("color"))
            return true;
        return false;
    }


    public String getNextPageName()
    {
        // The wizard then moves to the page named ConfirmAddBehavior.
        return "ConfirmAddBehavior";
    }
}
